/*
 * Lets a passenger change the name on their account by reusing the passenger_signup layout, with
 * the signup-only widgets hidden and the update and change-phone buttons shown. onCreate fills the
 * fields from SignupPreferences, reads the keys from VerificationPreference, and warns when there
 * is no network. A click on the update button runs validator, saves the names locally and starts
 * AccountEditAsyncTaskAccess. That task posts the full name, stored phone number and public key to
 * edit_account_url. On success it saves the names again and opens PassengerMainActivity; otherwise
 * it sets flag, which onPostExecute reads to show a failure toast.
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
import com.selrerex.siirimtech.passengermain.PassengerMainActivity;
import com.selrerex.siirimtech.verificationkey.VerificationPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPassengerAccount extends Activity implements View.OnClickListener
{
    
	final Context context = this;
	/**
	 * Matches one run of ASCII letters, or two runs split by exactly one whitespace character:
	 * "Ann" and "Mary Jane" match, while "Mary  Jane", "O'Neil" and "" do not.
	 */
	Pattern valname = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");
	/**
	 * Written by the background task: 1 when the server's success value is not 1 or is missing,
	 * and 0 when it is 1. onPostExecute reads it to decide whether to show the failure toast.
	 */
	int flag=0 ;
    public static final int SENT = 0;
    public static final int DELIVERED = 1;
    /**
     * Static, so they are shared by every instance: onCreate assigns them, and validator and the
     * background task read them.
     */
    public static EditText SignupFirstName,SignupLastName,SignupPhoneNumber,SignupCarNumber;
    private static TextView SignupPhoneNumberView ;
    private static final String TAG_SUCCESS = "success";
    private static Button SubmitButton,UpdateAccount,ChangeAccountPhone;
    private static TextView TnC,Agree;
    private static String edit_account_url ="https://api.example/update_passenger_registration.php";
    private ProgressDialog pDialog;
    private static LinearLayout  ChangePhoneNumberLinearLayout,DetailsHead;
    /**
     * Read once in onCreate; user_public_key is sent as UserPublic with each update request.
     */
    String user_public_key,user_verify_key;
	String deviceid,phonetype,networktype;
	String simoperator,operatorname,simcountrycode,subscriberid,simserialno,user_phone_number,userlastname,userfirstname;

    JSONParser jsonParser = new JSONParser();

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The policy only logs disk and network use on the main thread (penaltyLog), so a
    	// violation is reported without stopping the app; the HTTP request itself runs in the
    	// AsyncTask.
    	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
        .detectDiskWrites()
        .detectNetwork()
        .penaltyLog()
        .build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_signup);
        
        SignupFirstName = (EditText) findViewById(R.id.firstname_entry);
        SignupLastName = (EditText) findViewById(R.id.lastname_entry);
        SignupPhoneNumber =(EditText) findViewById(R.id.phone_entry);
        // Hidden but still filled with the stored number, because doInBackground reads its text as
        // OldUserSignupPhoneNumber; the TextView below is what the user sees.
        SignupPhoneNumber.setVisibility(View.INVISIBLE);
        SignupPhoneNumberView =(TextView) findViewById(R.id.phone_text_view);
        SignupPhoneNumberView.setVisibility(View.VISIBLE);
        DetailsHead =(LinearLayout) findViewById(R.id.YourDetailsLinearLayout);
        DetailsHead.setVisibility(View.VISIBLE);	        
        ChangePhoneNumberLinearLayout=(LinearLayout) findViewById(R.id.change_account_phone__button_LinearLayout);
        ChangePhoneNumberLinearLayout.setVisibility(View.GONE);	        
        Agree = (TextView) findViewById(R.id.agree_label);
        Agree.setVisibility(View.INVISIBLE);
        TnC = (TextView) findViewById(R.id.termsandcondition_TextView);
        TnC.setVisibility(View.INVISIBLE);
        SubmitButton = (Button) findViewById(R.id.submit_button); 
        SubmitButton.setVisibility(View.INVISIBLE);
        UpdateAccount = (Button) findViewById(R.id.update_account_button); 
        UpdateAccount.setVisibility(View.VISIBLE);
        ChangeAccountPhone = (Button) findViewById(R.id.change_account_phone__button); 
        ChangeAccountPhone.setVisibility(View.VISIBLE);
   
        // Only the first name is checked for null below; the last name and phone number go
        // straight to setText.
        userfirstname = SignupPreferences.readString(this, "first_name");
        userlastname = SignupPreferences.readString(this,"last_name");
        user_phone_number = SignupPreferences.readString(this, "phone_number");
        
        if (userfirstname != null) { 

            // Copies the whole string, from offset 0 over its full length, into the field.
            SignupFirstName.setText(userfirstname.toCharArray(), 0,userfirstname.length());
        }
        else{
        	SignupFirstName.setText("");
        }
        SignupLastName.setText(userlastname);
        
        SignupPhoneNumberView.setText(user_phone_number);
        SignupPhoneNumber.setText(user_phone_number);
	    
        // Read here rather than in the task, so the values are fixed for the life of this screen.
        user_public_key = VerificationPreference.readString(this, "user_public_key");
        user_verify_key = VerificationPreference.readString(this, "user_key_name");
    	
        // When offline, "Exit" closes the screen and "Proceed" only dismisses the dialog, so the
        // user can still edit; the toast repeats the message.
        if (!isOnline(this)) {
        	
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
     	 		alertDialogBuilder
     	 			.setMessage("No network connection , Please try again later")
      	    		.setCancelable(false)
      	    		.setPositiveButton("Exit",new DialogInterface.OnClickListener() {
      	    			public void onClick(DialogInterface dialog,int id) {
      	    			  EditPassengerAccount.this.finish();
      	    			}
      	    		  })
      	    		.setNegativeButton("Proceed",new DialogInterface.OnClickListener() {
      	    			public void onClick(DialogInterface dialog,int id) {
      	    				dialog.cancel();
      	    			}
      	    		});
      	    	AlertDialog alertDialog = alertDialogBuilder.create();
      	    	alertDialog.show();
        	Toast.makeText(EditPassengerAccount.this, "No network connection , Please try again later", Toast.LENGTH_LONG).show();}
        }   
    /**
     * Returns true only when an active network exists and is connected or connecting; no active
     * network, as in airplane mode, gives false.
     */
    private  boolean isOnline(Context mContext) {
	    ConnectivityManager cm =
	        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	
	}
	/**
	 * Called before the request and again on success, so the locally stored names are replaced as
	 * soon as the request starts, whatever the server answers.
	 */
	public void UpdateAccount(){
		
        SignupPreferences.writeString(this, "first_name", SignupFirstName.getText().toString());
        SignupPreferences.writeString(this,"last_name", SignupLastName.getText().toString());
        
	}
   	/**
   	 * Only the last name is tested; the first name is sent without a check. Returns true only when
   	 * valname matches the whole last name, and colours that field green on a match or red
   	 * otherwise.
   	 */
   	public boolean validator (){
		   
		   boolean entrycheck = false;
		   boolean username = false;

	       // An empty last name still reaches the matcher, fails the pattern and turns the field
	       // red.
	       if (SignupLastName.getText().toString() != null) {
	       	  Matcher validatefname = valname.matcher(SignupLastName.getText().toString());
	             if (validatefname.matches()) {
	             	username = true;
	             	SignupLastName.setTextColor(Color.GREEN);
	             }
	             else{
	             	username = false;
	             	Log.v("VALIDATIONS", "INVALID NAME");
	             	SignupLastName.setTextColor(Color.RED);
	             	SignupLastName.setHintTextColor(Color.RED);
	             }
	         }

       if (username) {
           entrycheck = true;
       }
      	return entrycheck;
	}
  	public void onServiceStateChanged(android.telephony.ServiceState serviceState){
  		
  		switch(serviceState.getState()) {
       	case ServiceState.STATE_EMERGENCY_ONLY:
       		break;
       	case ServiceState.STATE_OUT_OF_SERVICE:
       		break;
       	case ServiceState.STATE_POWER_OFF:
       		break;
		}	
	}
  	/**
  	 * Names three network types and maps every other value to "UNKNOWN"; for example,
  	 * NETWORK_TYPE_EDGE gives "EDGE" and NETWORK_TYPE_LTE gives "UNKNOWN".
  	 */
  	private String getNetworkTypeString(int type) {
  		String typeString = "UNKNOWN";
  		switch (type) {
  		    case TelephonyManager.NETWORK_TYPE_UMTS:
  		    	typeString = "UMTS";
  		    	break;
  		    case TelephonyManager.NETWORK_TYPE_GPRS:
  		    	typeString = "GPRS";
  		    	break;
  		    case TelephonyManager.NETWORK_TYPE_EDGE:
  		    	typeString = "EDGE";
  		    	break;
  		    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
  		    default:
  		    	typeString = "UNKNOWN";        
  		}
  		return typeString;
  	}
  	/**
  	 * Only PHONE_TYPE_GSM gets its own name; CDMA, SIP and all other types give "UNKNOWN".
  	 */
  	private String getPhoneTypeString(int type) {
  		String typeString = "UNKNOWN";
  		switch (type) {
  		    case TelephonyManager.PHONE_TYPE_GSM:
  		    	typeString = "GSM";        
  		    	break;
  		    case TelephonyManager.PHONE_TYPE_NONE:
  		    default:
  		    	typeString = "UNKNOWN";        
  		}
  		return typeString;
  	}

	@Override
	public void onClick(View v) {
 		// The && short-circuits, so validator runs only for the update button, and a failed check
 		// stops here with only the field colours changed.
 		if (v.getId() == R.id.update_account_button && validator())
		{
	        if (!isOnline(this))
	        {
	        	
				LayoutInflater inflater = getLayoutInflater();			
				// The no_internet layout is inflated against toast_layout_root, which supplies its
				// layout parameters, and is shown as a custom centred toast.
				View layout = inflater.inflate(R.layout.no_internet, (ViewGroup) findViewById(R.id.toast_layout_root));
		
				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();}
	        else{
	        	// The names are saved locally before the request starts; the task then reads the
	        	// same fields on its worker thread.
	        	UpdateAccount();
	        	new AccountEditAsyncTaskAccess().execute();
	        }
		}
	}	
    /** background Async Task to Edit Account Details */
    class AccountEditAsyncTaskAccess extends AsyncTask<String, String, String> {

        
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so the user can dismiss it, but dismissing it does not
            // stop the request.
            pDialog = new ProgressDialog(EditPassengerAccount.this);
            pDialog.setMessage("Wating ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
   
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Joins the two fields with one space, e.g. "Mary" and "Jones" become "Mary Jones";
            // the server receives the full name as a single value.
            String FullName = SignupFirstName.getText().toString()+" "+SignupLastName.getText().toString();
            
            String Phone = SignupPhoneNumber.getText().toString();
            String Public = user_public_key.toString();
            	
            params.add(new BasicNameValuePair("UserSignupName",FullName));
            // Sends the stored number from the hidden field, so the server can find the account by
            // its current phone.
            params.add(new BasicNameValuePair("OldUserSignupPhoneNumber", Phone));
            params.add(new BasicNameValuePair("UserPublic", Public));

            // sending modified data through http request
            JSONObject json = jsonParser.makeHttpRequest(edit_account_url,"POST", params);
			Log.d("Create Response", String.valueOf(json));

            // check json success tag
            
			try {
                // getInt throws JSONException when "success" is missing or not a number; a null
                // response from makeHttpRequest instead throws NullPointerException, which the
                // second catch handles.
                int success = json.getInt(TAG_SUCCESS);
            	
                // Only the value 1 counts as success: the names are saved again and the main
                // passenger screen is started from this worker thread.
                if (success == 1) {
                	flag = 0;
                	UpdateAccount();
                	Intent i = new Intent(getApplicationContext(), PassengerMainActivity.class);
                	startActivity(i);
         
                } 
                else {
                	flag = 1;
                }
			} catch (JSONException e) {
				e.printStackTrace();
				flag = 1;
			}catch (NullPointerException e) {
				e.printStackTrace();
				// doInBackground runs off the UI thread, so the toast is posted to the UI thread
				// to be shown.
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(getApplicationContext(), "ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
				}});
			}

            return null;
        }
        
        /**
         * Runs on the UI thread once doInBackground returns; it always closes the progress dialog
         * before checking flag.
         */
        protected void onPostExecute(String file_url) {
             // dismiss the dialog once done
           pDialog.dismiss();
           if (flag == 1){
        	   Toast.makeText(EditPassengerAccount.this, "ERROR: Account edit unsccessful",  Toast.LENGTH_LONG).show();
           }
        	   
           }
    }
 
 
   	@Override
   	public void onDestroy(){
   		super.onDestroy();
   	}
    @Override
    public void onResume(){
    	super.onResume();
		// The log tag is null, so these lines show with no tag.
		Log.v(null, "Registration's onResume Method !!!");
    }
    
    @Override
	public void onPause(){
		super.onPause();
		Log.v(null, "Registration's onPause Method !!!");
	} 
    @Override
    protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
    }
 
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    }
   	     	
}
