/*
 * Collects a driver's name, phone and car plate, checks them on the device, then sends the
 * device's telephony identifiers to a verification endpoint before handing off to the next sign-up
 * screen. onCreate reads country details from the launching Intent, fills the telephony fields
 * through displayTelephonyInfo, and shows a dialog when offline. The submit button runs validator,
 * and on success VerifyAccess posts the identifiers off the UI thread. When the server answers
 * success 1, it builds an Intent from the form views, the Intent-supplied country data and the
 * server's verify id and public key, saves the form to preferences and starts
 * DriverSignupVerification. The flag field carries a failure from the background step to
 * onPostExecute.
 */
package com.selrerex.siirimtech;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Driver sign-up form; verifies the device with the server before continuing
 */
public class DriverSignupActivity extends Activity implements View.OnClickListener {

	public static final int DELIVERED = 1;
	public static final int SENT = 0;

	/**
	 * Intent extra keys. onCreate reads only the country, country code and currency ones from the
	 * launching Intent. save() and VerifyAccess call toString() on those three values, so an
	 * Intent lacking any of them makes a successful verification end in the NullPointerException
	 * branch.
	 */
	public static final String KEY_SIGNUP_USER_FULLNAME = "user_full_name";
	public static final String KEY_SIGNUP_PHONE_NUMBER = "user_phone_number";
	public static final String KEY_SIGNUP_CAR_NUMBER = "user_driver_number";
	public static final String KEY_SIGNUP_USER_TYPE = "user_type";
	public static final String KEY_SIGNUP_COUNTRY = "user_country";
	public static final String KEY_SIGNUP_COUNTRYCODE = "user_country_code";
	public static final String KEY_SIGNUP_COUNTRY_CURRENCY = "user_country_curency";

	/**
	 * Created anew in each VerifyAccess.onPreExecute and dismissed either in onPostExecute or in
	 * the NullPointerException branch.
	 */
	private ProgressDialog pDialog;

	/**
	 * Static, so they hold the views of the most recently created instance of this activity;
	 * validator, save and VerifyAccess all read the current text from them.
	 */
	public static EditText SignupFirstName, SignupLastName, SignupPhoneNumber,
			SignupCarNumber;

	private TextView LastNameLabelValidation, PhoneLabelValidation,
			CarNumberLabelValidation, TermsandConditions;

	final Context context = this;

	// UserType
	String SignupUserType = "Taxi Driver";
	/**
	 * Filled only from the launching Intent in onCreate; getStringExtra leaves them null when a
	 * key is absent.
	 */
	String user_country, user_country_code, user_country_currency;

	// Regex Pattern MATCHERS
	Pattern valname = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");
	/**
	 * Accepts exactly 10 or exactly 7 digits, e.g. 0241234567 or 1234567; an 8-digit string fails
	 * both alternatives.
	 */
	Pattern valphonenumber = Pattern.compile("[0-9]{10}|[0-9]{7}");
	/**
	 * Same rule as the name pattern: letters only, optionally two words split by one whitespace
	 * character, so a plate containing digits such as "GR 1234" does not match.
	 */
	Pattern carnumber = Pattern.compile("[A-Za-z]+|[A-Za-z]+\\s[A-Za-z]+");

	// Telephony Info
	String deviceid, operatorname, simcountrycode, simoperator, simserialno,
			subscriberid, networktype, phonetype;
	/**
	 * Set in VerifyAccess from the car field and passed on as the UserCarNumber extra.
	 */
	String CarNumber;

	/*------------------------------------------------------------ url for validation -----------------------------------------------------------*/

	private static String url = "https://api.example/verifyuser.php";

	/**
	 * Keys read from a successful verify response; their values become the VerifyID and PublicKey
	 * extras.
	 */
	private static final String userverify = "userverify";
	private static final String userpublickey = "userPublicKey";
	private static final String TAG_SUCCESS = "success";

	JSONParser jsonParser = new JSONParser();

	/**
	 * Set to 0 by a success response and to 1 by a non-1 success value or a JSONException;
	 * onPostExecute shows the error toast only when it is 1.
	 */
	int flag = 0;

	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void onCreate(Bundle savedInstanceState) {
		// penaltyLog only logs disk and network use on the main thread, so violations are reported
		// without stopping the app; the request itself runs in VerifyAccess.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_signup);

		// Runs before the views are bound, so the telephony fields are filled before any submit
		// can start VerifyAccess.
		displayTelephonyInfo();

		Intent intent = getIntent();
		if (intent != null) {
			user_country = intent.getStringExtra(KEY_SIGNUP_COUNTRY);
			user_country_code = intent.getStringExtra(KEY_SIGNUP_COUNTRYCODE);
			user_country_currency = intent
					.getStringExtra(KEY_SIGNUP_COUNTRY_CURRENCY);

		}
		SignupFirstName = (EditText) findViewById(R.id.firstname_entry);
		SignupLastName = (EditText) findViewById(R.id.lastname_entry);
		SignupPhoneNumber = (EditText) findViewById(R.id.phone_entry);
		SignupCarNumber = (EditText) findViewById(R.id.carnumber_plate_entry);
		// Forces a phone keypad whatever input type the layout declares.
		SignupPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);

		PhoneLabelValidation = (TextView) findViewById(R.id.YourPhonetextView);
		LastNameLabelValidation = (TextView) findViewById(R.id.YourFullNametextView);
		CarNumberLabelValidation = (TextView) findViewById(R.id.carnumberView);
		TermsandConditions = (TextView) findViewById(R.id.termsandcondition_TextView);

		// if network is not available show no network connection and try to
		// connect
		if (!isOnline(this)) {

			// Offline branch: the dialog can only be closed through its buttons. The terms link
			// listener is attached only in the online branch, so it stays inactive when the screen
			// opens offline.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);
			alertDialogBuilder
					.setMessage("No network connection , Please try again later")
					.setCancelable(false)
					.setPositiveButton("Exit",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									DriverSignupActivity.this.finish();
								}
							})
					.setNegativeButton("Proceed",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									// Only closes the dialog; the form stays usable and
									// connectivity is not checked again.
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			// Alert display
			alertDialog.show();
			Toast.makeText(this,
					"No network connection , Please try again later",
					Toast.LENGTH_LONG).show();

		} else {
			// clickable terms and conditions text view
			TermsandConditions.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Launching new Activity
					Intent termsIntent = new Intent(
							DriverSignupActivity.this,
							DriverTermsandConditions.class);

					// Starting new activity
					startActivity(termsIntent);

				}

			});

		}

	}

	/*
	 * Network connection available if true
	 */
	private boolean isOnline(Context mContext) {
		// Counts a network that is still connecting as online; null active network info means
		// there is no network.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/*
	 * Saves the sign-up fields to the preferences
	 */
	public void save() {
		// Each value goes under its own key through SignupPreferences; the last three call
		// toString() on Intent-supplied fields, so a null one throws here.
		SignupPreferences.writeString(this, "first_name",
				SignupFirstName.getText().toString());
		SignupPreferences.writeString(this, "last_name",
				SignupLastName.getText().toString());
		SignupPreferences.writeString(this,
				"user_car_number", SignupCarNumber
						.getText().toString());
		SignupPreferences.writeString(this, "user_type",
				SignupUserType.toString());
		SignupPreferences.writeString(this, "phone_number",
				SignupPhoneNumber.getText().toString());
		SignupPreferences.writeString(this,
				"user_country_code",
				user_country.toString());
		SignupPreferences.writeString(this, "user_country",
				user_country_code.toString());
		SignupPreferences.writeString(this,
				"user_country_currency",
				user_country_currency.toString());
	}

	/*
	 * Input text validations
	 */
	public boolean validator() {
		// entrycheck ends up true only when both lname and phone are true.
		boolean lname = false, phone = false, entrycheck = false;

		// Input text validations
		if (SignupLastName.getText().toString() == null
				|| SignupLastName.length() <= 3) {

			// Reached when the last name has at most 3 characters: "Lee" fails, "Ross" passes.
			lname = false;

			// Changing text view colour
			SignupLastName.setTextColor(Color.parseColor("#FF7A4D"));
			SignupLastName.setHint("Enter last name");
			SignupLastName.setTextSize(16);
			SignupLastName.setHintTextColor(Color.parseColor("#FF7A4D"));
			LastNameLabelValidation.setText("Invalid Last name");
			LastNameLabelValidation.setTextColor(Color.parseColor("#FF7A4D"));

		} else {
			SignupLastName.setTextColor(Color.GRAY);
			lname = true;

		}

		// CHECK VALIDATION FOR THE CAR NUMBER PLATE

		if (SignupCarNumber.length() < 3) {

			// Changing text view colour
			SignupCarNumber.setTextColor(Color.parseColor("#FF7A4D"));
			// Fewer than 3 characters, e.g. "AB", recolours the field and shows the label; this
			// branch sets no boolean.
			SignupCarNumber.setHintTextColor(Color.parseColor("#FF7A4D"));
			SignupCarNumber.setHint("Enter valid car number");
			SignupCarNumber.setTextSize(16);
			CarNumberLabelValidation.setText("Invalid car number");
			CarNumberLabelValidation.setTextColor(Color.parseColor("#FF7A4D"));
		} else {
			// Log message
			Log.v("VALIDATIONS", "VALID CAR NUMBER PLATE");

			// Changing text view colour
			SignupCarNumber.setTextColor(Color.GRAY);

		}

		// Only the length is checked here, not valphonenumber: "1234" is rejected and "12345" is
		// accepted.
		if (SignupPhoneNumber.getText().toString() == null
				|| SignupPhoneNumber.length() < 5) {

			// Log message
			Log.v("VALIDATIONS", "INVALID NUMBER");
			phone = false;

			// Changing text view colour
			SignupPhoneNumber.setTextColor(Color.parseColor("#FF7A4D"));
			SignupPhoneNumber.setHint("Enter valid phone number");
			SignupPhoneNumber.setTextSize(12);
			SignupPhoneNumber.setHintTextColor(Color.parseColor("#FF7A4D"));
			PhoneLabelValidation.setText("Invalid phone number");
			PhoneLabelValidation
					.setTextColor(Color.parseColor("#FF7A4D"));

		} else {
			phone = true;

			// Changing text view colour
			SignupPhoneNumber.setTextColor(Color.GRAY);

		}

		// For example, "Ross" with "12345" passes, while "Ross" with "1234" keeps submit from
		// starting VerifyAccess.
		if (lname && phone) {
			entrycheck = true;

		}

		return entrycheck;
	}

	/*
	 * Network details 
	 */
	public void onServiceStateChanged(ServiceState serviceState) {
		// Every case only breaks, so the method leaves all state unchanged whatever the service
		// state.
		switch (serviceState.getState()) {
		case ServiceState.STATE_EMERGENCY_ONLY:
			break;

		case ServiceState.STATE_IN_SERVICE:

			break;

		case ServiceState.STATE_OUT_OF_SERVICE:

			break;

		case ServiceState.STATE_POWER_OFF:

			break;
		}
	}

	/**
	 * Names only EDGE, GPRS and UMTS; any other network type falls through to the default
	 * "UNKNOWN".
	 */
	private String getNetworkTypeString(int type) {
		String typeString = "UNKNOWN";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_EDGE:
			typeString = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			typeString = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			typeString = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			typeString = "UNKNOWN";
			break;
		}
		return typeString;
	}

	/**
	 * Only GSM gets its own name; CDMA and every other value yield "UNKNOWN".
	 */
	private String getPhoneTypeString(int type) {
		String typeString = "UNKNOWN";
		switch (type) {
		case TelephonyManager.PHONE_TYPE_GSM:
			typeString = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			typeString = "UNKNOWN";
		}
		return typeString;
	}

	/*
	 * Get device telephony information
	 */
	private void displayTelephonyInfo() {
		// Fills the fields that VerifyAccess later posts. If getCellLocation returns null, loc is
		// null and every field stays null.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation cell = tm.getCellLocation();
		// A CDMA phone has no GSM cell; an empty one (cell id -1) stands for it.
		GsmCellLocation loc = cell instanceof CdmaCellLocation ? new GsmCellLocation() : (GsmCellLocation) cell;

		// Check for null values
		if (loc != null) {
			int cellid = loc.getCid();
			loc.getLac();
			// getDeviceId and the SIM identifiers need the phone-state permission; without it
			// these calls throw SecurityException.
			deviceid = tm.getDeviceId();
			operatorname = tm.getNetworkOperatorName();
			simcountrycode = tm.getSimCountryIso();
			simoperator = tm.getSimOperatorName();
			simserialno = tm.getSimSerialNumber();
			subscriberid = tm.getSubscriberId();
			networktype = getNetworkTypeString(tm.getNetworkType());
			phonetype = getPhoneTypeString(tm.getPhoneType());
			String deviceinfo = "";
			deviceinfo += "CellID: " + cellid + "\n";

			// getNeighboringCellInfo can return null, hence the check before the loop.
			List<NeighboringCellInfo> cellinfo = tm.getNeighboringCellInfo();
			if (cellinfo != null) {
				for (NeighboringCellInfo info : cellinfo) {
					deviceinfo += "\tCellID: " + info.getCid() + ", RSSI: "
							+ info.getRssi() + "\n";
				}
			}
		}

	}

	/*
	 * On click for buttons
	 */
	public void onClick(View v) {
		// Only the submit button is handled. Its click starts VerifyAccess only when validator
		// passes; otherwise the invalid fields have already been recoloured.
		switch (v.getId()) {
		case R.id.submit_button:

			// Input validation
			if (validator()) {

				/*
				 * Entry checks passed validated successfully then proceed to
				 * next activity sync data asynchroniously to server
				 */
				new VerifyAccess().execute();

				break;

			}
			break;

		}

	}

	// Closing activity
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * Logs when the activity resumes
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.v(null, "Registration's onResume Method !!!");

	}

	/*
	 * Pause internal activity - lifecycle
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.v(null, "Registration's onPause Method !!!");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}

	/*
	 * Restore current state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

	}

	/*
	 * Sends the device details to the server through JSONParser
	 */
	class VerifyAccess extends AsyncTask<String, String, String> {

		// Before any activity takes place
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pDialog is replaced on each run. It is cancellable, so a back press hides it while
			// the request keeps running.
			pDialog = new ProgressDialog(DriverSignupActivity.this);
			pDialog.setMessage("Registering ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/*
		 * Create Verification
		 */
		protected String doInBackground(String... arg0) {

			// Checking for success
			int success = 0;
			// Posts only the six telephony identifiers gathered by displayTelephonyInfo; no form
			// field is sent at this step.
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Pass name-value pair
			// Parameters sent in the url

			params.add(new BasicNameValuePair("UserDeviceid", deviceid));
			params.add(new BasicNameValuePair("UserOperatorname",
					operatorname));
			params.add(new BasicNameValuePair("UserSimCountryCode",
					simcountrycode));
			params.add(new BasicNameValuePair("UserSimOperator",
					simoperator));
			params.add(new BasicNameValuePair("UserSimSerialNo",
					simserialno));
			params.add(new BasicNameValuePair("UserSubscriberID",
					subscriberid));

			// Send the request and get the JSON response
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

			// Show response
			Log.d("Create Response", String.valueOf(json));

			// A null json makes getInt throw NullPointerException. The second catch handles it by
			// dismissing the dialog and posting its toast to the UI thread, and it does not change
			// flag.
			try {

				// A missing "success" key throws JSONException, which sets flag to 1 so that
				// onPostExecute shows the error toast.
				success = json.getInt(TAG_SUCCESS);

				// Only a success value of exactly 1 continues; 0 or any other number sets flag to
				// 1.
				if (success == 1) {
					// Collects the extras from the live form views; FullName joins first and last
					// names with three spaces, so "Ann" and "Lee" give "Ann   Lee".
					flag = 0;

					// Collecting required information for user
					// creation

					String FullName = SignupFirstName.getText().toString()
							+ "   " + SignupLastName.getText().toString();
					String Phone = SignupPhoneNumber.getText().toString();

					if (SignupCarNumber.getText().toString() != null) {
						CarNumber = SignupCarNumber.getText().toString();
					} else {
						CarNumber = "None";
					}

					String Usertype = SignupUserType.toString();
					String Country = user_country.toString();
					String CountryCODE = user_country_code.toString();
					String Currency = user_country_currency.toString();

					// Getting this users verify user id
					String CheckID = json.getString(userverify);
					String PublicKeyID = json.getString(userpublickey);

					/* Sending verify id and other information for validation */
					Intent i = new Intent(getApplicationContext(),
							DriverSignupVerification.class);

					// The receiving screen must read these exact extra names, which differ from
					// the KEY_SIGNUP_ constants above.
					i.putExtra("VerifyID", CheckID);
					i.putExtra("PublicKey", PublicKeyID);
					i.putExtra("UserFullName", FullName);
					i.putExtra("UserPhoneNumber", Phone);
					i.putExtra("UserCarNumber", CarNumber);
					i.putExtra("UserType", Usertype);
					i.putExtra("UserCountry", Country);
					i.putExtra("UserCountry_CODE", CountryCODE);
					i.putExtra("UserCurrency", Currency);

					// Sending data to shared preference
					save();

					// starting new activity
					startActivity(i);

				} else {
					// verification failed
					flag = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				flag = 1;
			}

			catch (NullPointerException e) {

				e.printStackTrace();

				pDialog.dismiss();
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(getApplicationContext(),
						"ERROR: couldn't connect ", Toast.LENGTH_SHORT).show();
				}});

			}

			// The result is not used; onPostExecute relies on flag instead.
			return null;
		}

		// After completing background task
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			pDialog.dismiss();

			// Toast for reporting unsuccessful operation
			if (flag == 1) {

				// Shown when the server's success value is not 1, or its answer lacks success,
				// the verify id or the public key.
				Toast.makeText(DriverSignupActivity.this,
						"ERROR 504 ", Toast.LENGTH_LONG).show();

			}
		}

	}

}
