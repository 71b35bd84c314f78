/*
 * Lets a driver edit the name and car number stored on the device and sends them to a remote
 * update endpoint. onCreate reuses the signup layout, hiding signup-only views, and fills the
 * fields from SignupPreferences, showing a blocking dialog when offline. When the update button is
 * clicked and validator passes, the values are written to the preferences and
 * AccountEditAsyncTaskAccess posts them with the stored phone number and public key. The
 * background task records the outcome in the shared flag field and, on success, saves the values
 * again and opens DriverMainActivity; onPostExecute reports failure with a toast.
 */
package com.selrerex.siirimtech.editaccount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerex.siirimtech.JSONParser;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.SignupPreferences;
import com.selrerex.siirimtech.drivermain.DriverMainActivity;
import com.selrerex.siirimtech.verificationkey.VerificationPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EditDriverAccount extends Activity implements View.OnClickListener {
	
	/**
	 * Static view references are reassigned in every onCreate, so they point at the views of the
	 * most recently created instance; the background task reads the EditText fields through them.
	 */
	private static Button SubmitButton,UpdateAccount,ChangeAccountPhone;
	private static LinearLayout DetailsHead,PhoneEntryLinearLayout,ChangePhoneNumberLinearLayout;
	private static TextView Agree,TnC,SignupPhoneNumberView;
	public static EditText SignupFirstName, SignupLastName, SignupPhoneNumber, SignupCarNumber;
	
	public static final int SENT = 0;
	public static final int DELIVERED = 1;
	
	final Context context = this;

	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Key of the integer status in the server's JSON reply; a value of 1 means the update
	 * succeeded.
	 */
	private static final String TAG_SUCCESS = "success";
	private static TextView PhoneLabelValidation,
							LastNameLabelValidation,
							CarNumberLabelValidation;
	Pattern valname = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");
	Pattern carnumber = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");

	String simserialno,phonetype,operatorname,networktype,subscriberid,
			simoperator,simcountrycode,deviceid,userfirstname,userlastname,
			user_verify_key,user_phone_number,user_public_key ,user_car_number;
	
    /**
     * Endpoint that receives the POST built in doInBackground.
     */
    private static String edit_account_url = "https://api.example/update_driver_registration.php";

    /**
     * Outcome of the last request. doInBackground sets 0 on success and 1 on a non-1 status or an
     * unparsable reply, and onPostExecute shows an error toast when it is 1. It keeps its value
     * between requests.
     */
    int flag = 0;
    
	@Override
	protected void onCreate(Bundle savedState) {
		// Logs, without crashing, any disk read, disk write or network access made on this thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		
		super.onCreate(savedState);
				
		// The signup layout is reused; the visibility calls below hide its signup-only parts
		// (terms, submit button, editable phone row) and show the update button.
		setContentView(R.layout.driver_signup);
		
		SignupFirstName = (EditText)findViewById(R.id.firstname_entry);
		SignupLastName = (EditText)findViewById(R.id.lastname_entry);
		SignupPhoneNumber = (EditText)findViewById(R.id.phone_entry);
		SignupCarNumber = (EditText)findViewById(R.id.carnumber_plate_entry);

		// The phone number cannot be edited here: the entry stays invisible while a read-only text
		// view shows it, yet the hidden entry still holds the number that doInBackground sends as
		// the old phone number.
		SignupPhoneNumber.setVisibility(View.INVISIBLE);
		
		SignupPhoneNumberView = (TextView)findViewById(R.id.phone_text_view);
		SignupPhoneNumberView.setVisibility(View.VISIBLE);
		
		DetailsHead=(LinearLayout)findViewById(R.id.YourDetailsLinearLayout);
		DetailsHead.setVisibility(View.VISIBLE);
		
		PhoneEntryLinearLayout=(LinearLayout)findViewById(R.id.LinearLayout_phone_entry);
		PhoneEntryLinearLayout.setVisibility(View.INVISIBLE);

		ChangePhoneNumberLinearLayout=(LinearLayout)findViewById(R.id.change_account_phone__button_LinearLayout);
		ChangePhoneNumberLinearLayout.setVisibility(View.GONE);

		Agree=(TextView)findViewById(R.id.agree_label);
		Agree.setVisibility(View.GONE);

		TnC=(TextView)findViewById(R.id.termsandcondition_TextView);
		TnC.setVisibility(View.GONE);

		SubmitButton = (Button)findViewById(R.id.submit_button);
		SubmitButton.setVisibility(View.GONE);
		
		UpdateAccount = (Button)findViewById(R.id.update_account_button);
		UpdateAccount.setVisibility(View.VISIBLE);
		
		ChangeAccountPhone = (Button)findViewById(R.id.change_account_phone__button);
		ChangeAccountPhone.setVisibility(View.VISIBLE);
		
		PhoneLabelValidation = (TextView)findViewById(R.id.YourPhonetextView);
		LastNameLabelValidation = (TextView)findViewById(R.id.YourFullNametextView);
		CarNumberLabelValidation = (TextView)findViewById(R.id.carnumberView);
		
		userfirstname = SignupPreferences.readString(EditDriverAccount.this, "first_name");
		userlastname = SignupPreferences.readString(EditDriverAccount.this, "last_name");
		user_phone_number = SignupPreferences.readString(EditDriverAccount.this, "phone_number");
		user_car_number = SignupPreferences.readString(EditDriverAccount.this, "user_car_number");


		// A missing first name leaves the field empty; otherwise the whole stored string is copied
		// in.
		if(userfirstname==null){
			
			SignupFirstName.setText("");
		}
		else{
		SignupFirstName.setText((userfirstname.toCharArray()),0, userfirstname.length());
		}
		SignupLastName.setText(userlastname);
		SignupPhoneNumberView.setText(user_phone_number);
		SignupPhoneNumber.setText(user_phone_number);
		// With no stored car number only a hint is shown, so the field's text stays empty and
		// validator rejects it as shorter than three characters.
		if(user_car_number==null){
			SignupCarNumber.setHint("Enter car number");
		}
		else{
			SignupCarNumber.setText((user_car_number.toCharArray()), 0, user_car_number.length());		
		}
		
		// The public key read here is sent with every update request.
		user_verify_key = VerificationPreference.readString(EditDriverAccount.this, "user_key_name");
		user_public_key = VerificationPreference.readString(EditDriverAccount.this, "user_public_key");
		

		// When offline, a non-cancelable dialog forces a choice: Exit finishes the activity, while
		// Proceed only dismisses the dialog and leaves the form usable; a toast repeats the
		// message.
		if(isOnline(this)==false){
	        
			  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		 
				// set dialog message
				alertDialogBuilder
					.setMessage("No network connection , Please try again later")
					.setCancelable(false)
					.setPositiveButton("Exit",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// if this button is clicked, close
							// current activity
							
							EditDriverAccount.this.finish();
						}
					  })
					.setNegativeButton("Proceed",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// if this button is clicked, just close
							// the dialog box and do nothing
							dialog.cancel();
						}
					});
		 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
		 
					// show it
					alertDialog.show();
			 
		        	Toast.makeText(EditDriverAccount.this, "No network connection , Please try again later", Toast.LENGTH_LONG).show();
		}

				
	}
	// check the internet
	 private boolean isOnline(Context mContext) {
		    // Returns true only when an active network exists and is connected or connecting; with
		    // no active network getActiveNetworkInfo returns null and the result is false.
		    ConnectivityManager cm =  (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		        return true;
		    }
		    return false;
		}		
	
	/**
	 * Saves the current field values under the same keys onCreate reads, so the edits show the
	 * next time the screen opens. It is called before the request starts and again after a
	 * successful reply; the phone number is not written.
	 */
	public void UpdateAccount(){

		SignupPreferences.writeString(EditDriverAccount.this, "first_name", SignupFirstName.getText().toString());
		SignupPreferences.writeString(EditDriverAccount.this, "last_name", SignupLastName.getText().toString());
		SignupPreferences.writeString(EditDriverAccount.this, "user_car_number", SignupCarNumber.getText().toString());
		
	}
	
	// validation check
	public boolean validator(){
		// Each check styles its own field, so both errors can show at once; the result is true
		// only when both checks pass.
		boolean entrycheck = false;
		boolean username=false,carnumber=false;
		// name check
		if(SignupLastName.getText().toString()!=null && SignupLastName.length() > 3){
			username=true;
			SignupLastName.setTextColor(Color.GRAY);
		}
		else{
			Log.v("VALIDATIONS", "INVALID NAME");
			SignupLastName.setTextColor(Color.parseColor("#FF7A4D"));
			SignupLastName.setHint("Enter last name");
			SignupLastName.setTextSize(16);
			SignupLastName.setHintTextColor(Color.parseColor("#FF7A4D"));
			LastNameLabelValidation.setText("Invalid Last name");
			LastNameLabelValidation.setTextColor(Color.parseColor("#FF7A4D"));
		}
		
		// car number plate check
		if(SignupCarNumber.length()>=3 && !SignupCarNumber.getText().toString().equals("Enter car number")){
			Log.v("VALIDATIONS", "VALID CAR NUMBER PLATE");
			carnumber=true;
			SignupCarNumber.setTextColor(Color.GRAY);
		}
		else{
			carnumber=false;
			SignupCarNumber.setTextColor(Color.parseColor("#FF7A4D"));
			SignupCarNumber.setHintTextColor(Color.parseColor("#FF7A4D"));
			SignupCarNumber.setHint("Enter valid car number");
			SignupCarNumber.setTextSize(16);
			CarNumberLabelValidation.setText("Invalid car number");
			CarNumberLabelValidation.setTextColor(Color.parseColor("#FF7A4D"));
		}
		
		if(username && carnumber){
			entrycheck = true;
		}
		
		return entrycheck;
	}

	public void onServiceStateChanged(ServiceState serviceState) {
		switch (serviceState.getState()) {
		case ServiceState.STATE_IN_SERVICE:
		}
	}
	
    /**
     * Maps only the GPRS, EDGE and UMTS codes to names; any other code yields "UNKNOWN".
     */
    private String getNetworkTypeString(int type) {
        String typeString = "UNKNOWN";
        switch (type) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
            typeString = "GPRS";
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            typeString = "EDGE";
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            typeString = "UMTS";
            break;
        }
        return typeString;
    }
    
    /**
     * Only GSM gets its own name; PHONE_TYPE_NONE and every other code give "UNKNOWN".
     */
    private String getPhoneTypeString(int type) {
        String typeString = "UNKNOWN";
        switch (type) {
        case TelephonyManager.PHONE_TYPE_NONE:
            typeString = "UNKNOWN";
            break;
        case TelephonyManager.PHONE_TYPE_GSM:
            typeString = "GSM";
            break;
        }
        return typeString;
    }
	
	// click event
	public void onClick(View v){
		// The && short-circuits, so validator, which recolours the form, runs only for the update
		// button; clicks on other views do nothing.
		if((v.getId()==R.id.update_account_button) && (validator())){			
			
			// update the data on the server

			if (isOnline(this) == false) {
				// Offline: a custom toast inflated from the no_internet layout is shown, and
				// nothing is saved or sent.
				LayoutInflater inflater = getLayoutInflater();

				View layout = inflater.inflate(R.layout.no_internet,
						(ViewGroup) findViewById(R.id.toast_layout_root));

				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			} else {
				
				
				// The edits are stored locally before the request, so they stay in the preferences
				// even if the server then rejects them.
				UpdateAccount();
				
				new AccountEditAsyncTaskAccess().execute();	
			}
			
			
		}
	}
	// Lifecycle events
		@Override
		public void onDestroy(){
			super.onDestroy();
		}
		@Override
		public void onResume(){
			super.onResume();
			Log.v(null, "Registration's onResume Method !!!");
		}
		@Override
		public void onPause(){
			super.onPause();
			Log.v(null, "Registration's onPause Method !!!");
		
		}
		@Override
		protected void onSaveInstanceState(Bundle savedState) {
			super.onSaveInstanceState(savedState);
		}
		@Override
		protected void onRestoreInstanceState(Bundle savedState) {
			super.onRestoreInstanceState(savedState);
		}
		
/**
 * As an inner class it reads the activity's pDialog, flag and jsonParser directly; an AsyncTask
 * instance can be executed only once, so onClick creates a new one per click.
 */
class AccountEditAsyncTaskAccess extends AsyncTask<String, String, String> {

		
		@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// onPreExecute runs on the UI thread before the request. The user can cancel
					// the dialog, which only hides it and does not stop the request.
					pDialog = new ProgressDialog(EditDriverAccount.this);
					pDialog.setMessage("Please wating ...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(true);
					pDialog.show();				
				}

				@Override
				protected String doInBackground(String... arg0) {
															
					// getting user entered credentials
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// First and last name are joined with one space, e.g. "Ann" and "Lees" become
					// "Ann Lees".
					String FullName = SignupFirstName.getText().toString()+" "+SignupLastName.getText().toString();
					String Phone = SignupPhoneNumber.getText().toString();
					String CarNumber = SignupCarNumber.getText().toString();
					String Public = user_public_key.toString();
					

					params.add(new BasicNameValuePair("UserSignupName", FullName));
					// The phone number comes from the hidden entry, which onCreate filled with the
					// stored number.
					params.add(new BasicNameValuePair("OldUserSignupPhoneNumber", Phone));
					params.add(new BasicNameValuePair("UserCarNumber", CarNumber));	

					params.add(new BasicNameValuePair("UserPublic", Public));
					// sending modified data through http request
					JSONObject json = jsonParser.makeHttpRequest(
							edit_account_url, "POST", params);
					// check json success tag
					Log.d("Create Response", String.valueOf(json));

					// A reply without a success key raises JSONException, and a null reply makes
					// getInt throw NullPointerException; both are handled below.
					try {
						int success = json.getInt(TAG_SUCCESS);
						
						if (success == 1) {
							flag=0;
							
				        	// On success the values are saved again and DriverMainActivity is
				        	// started from this background thread; the edit screen itself is not
				        	// finished.
				        	UpdateAccount();	
				        	// successfully updated
							Intent i = new Intent(getApplicationContext(),DriverMainActivity.class);
							startActivity(i);
												
						} else {
							flag=1;
							// failed to update
						}
					} catch (JSONException e) {
						e.printStackTrace();
						flag=1;
					} catch (NullPointerException e) {
						// The null-reply path dismisses the dialog and posts its toast through
						// runOnUiThread because toasts need the UI thread. flag is left unchanged,
						// so onPostExecute adds the failure toast only if an earlier request set
						// it to 1.
						e.printStackTrace();
						pDialog.dismiss();
						runOnUiThread(new Runnable() { public void run() {
						Toast.makeText(getApplicationContext(), "ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
						}});
					}
					
				return null;
			}

			/**
			 * After completing background task Dismiss the progress dialog
			 * **/
			protected void onPostExecute(String file_url) {
				// dismiss the dialog once the request is done
				pDialog.dismiss();
				// onPostExecute runs on the UI thread, so the toast can be shown directly; pDialog
				// is dismissed in every outcome.
				if(flag==1){
					Toast.makeText(EditDriverAccount.this, "ERROR: Account edit unsuccessful", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		
}
