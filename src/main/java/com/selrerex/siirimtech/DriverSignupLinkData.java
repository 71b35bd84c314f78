/*
 * Last step of driver sign-up: takes the name, phone, car number, country data and public key from
 * the launching Intent and posts them from a background task when the button is pressed while
 * online. A success value of 1 in the JSON reply records the device as registered through
 * VerificationPreference, opens DriverMainActivity with the phone number and finishes this screen.
 * A non-1 value or a JSONException shows an error toast and leaves the user here. Back presses are
 * ignored, so the button is the only way forward.
 */
package com.selrerex.siirimtech;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selrerex.siirimtech.drivermain.DriverMainActivity;
import com.selrerex.siirimtech.verificationkey.VerificationPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Final sign-up step: sends the driver's registration data to the server
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class DriverSignupLinkData extends Activity {

	/**
	 * Filled from the Intent extras in onCreate; a missing extra leaves its field null. The extra
	 * names FullName, Phone, CarNumber and the rest must match what the starting screen puts in.
	 */
	@SuppressLint("NewApi")
	String user_phone_number, user_fullname, user_country, user_type,
			user_country_code, user_country_currency,user_public_key, user_carnumber;

	// Button
	Button signin, login;
	
	/*
	 * Progress Dialog
	 */
	private ProgressDialog pDialog;

	/*------------------------------------------------------------ url for validation -----------------------------------------------------------*/

	private static String url = "https://api.example/save_driver_registration.php";

	private static final String TAG_SUCCESS = "success";

	JSONParser jsonParser = new JSONParser();

	/**
	 * Set to 1 by a non-1 success value or a JSONException so that onPostExecute shows the failure
	 * toast; the NullPointerException path leaves it unchanged.
	 */
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// On create instantiation
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		// Only logs main-thread disk and network use; the POST itself runs in SignupDataSync.
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_data_link);

		// Retrieve sign-up data from Intent
		Intent intent = getIntent();
		if (intent != null) {
			user_fullname = intent.getStringExtra("FullName");
			user_phone_number = intent.getStringExtra("Phone");
			user_carnumber = intent.getStringExtra("CarNumber");
			user_type = intent.getStringExtra("UserType");
			user_country = intent.getStringExtra("Country");
			user_country_code = intent.getStringExtra("CountryCODE");
			user_country_currency = intent.getStringExtra("Currency");
			user_public_key = intent.getStringExtra("PublicKey");
		}

		signin = (Button) findViewById(R.id.link_entry);

		/*
		 * Responds to on click listener from the final button to complete
		 * registration
		 */
		signin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Connectivity is checked on each press, so the user can retry after reconnecting;
				// each press that passes starts a new SignupDataSync.
				if (!isOnline(DriverSignupLinkData.this)) {

					Toast.makeText(DriverSignupLinkData.this,
							"No network connection", Toast.LENGTH_LONG)
							.show();

				} else {
					new SignupDataSync().execute();
				}

			}

			// Treats a network that is still connecting as online.
			private boolean isOnline(Context mContext) {
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					return true;
				}
				return false;
			}

		});

	}

	/**
	 * The "Yes_Registered" value under "is_user_registered" marks sign-up as done; it is written
	 * only after the server confirms.
	 */
	public void SaveCompleteRegistrationPreference() {
		VerificationPreference.writeString(
				DriverSignupLinkData.this,
				"is_user_registered",
				"Yes_Registered");
	}

	/*
	 * Disables the back button
	 */
	@Override
	public void onBackPressed() {
		// Disabling back button
	}

	/*
	 * Sends the registration data to the server through JSONParser
	 */
	class SignupDataSync extends AsyncTask<String, String, String> {

		// Before any activity
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DriverSignupLinkData.this);
			pDialog.setMessage("Please wait ...");
			pDialog.setIndeterminate(false);
			// Not cancellable, so the dialog covers the screen until onPostExecute or the
			// NullPointerException path dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/*
		 * Send registration
		 */
		@SuppressWarnings("deprecation")
		protected String doInBackground(String... arg0) {

			// Checking for success
			int success = 0;
			// Sends seven values, including the public key from the verify step as UserPublic.
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Pass name-value pair

			// Parameters sent in the url
			params.add(new BasicNameValuePair("UserSignupName",
					user_fullname));
			params.add(new BasicNameValuePair("UserSignupPhoneNumber",
					user_phone_number));
			params.add(new BasicNameValuePair("UserSignupCarNumber",
					user_carnumber));
			params.add(new BasicNameValuePair("UserSignupCountry",
					user_country));
			params.add(new BasicNameValuePair("UserSignupCountryCode",
					user_country_code));
			params.add(new BasicNameValuePair("UserSignupCurrency",
					user_country_currency));
			params.add(new BasicNameValuePair("UserPublic",
					user_public_key));

			// Send the request and get the JSON response
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

			// Show response
			Log.d("Create Response", String.valueOf(json));

			try {

				// A null reply makes this call throw NullPointerException, caught below; a reply
				// without success throws JSONException and sets flag to 1.
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					flag = 0;
					
					// Written before moving on, so the registered mark is stored before this
					// screen finishes.
					SaveCompleteRegistrationPreference();
					
					/* CONNECT TO THE MAIN MENU FINALLY */
					Intent i = new Intent(getApplicationContext(),
							DriverMainActivity.class);
					i.putExtra("mobile_number", user_phone_number);

					// starting new activity
					startActivity(i);
					// Finishing removes this screen from the back stack, so going back from the
					// main screen does not return here.
					DriverSignupLinkData.this.finish();

				} else {
					// registration failed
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
						"ERROR: can't connect ", Toast.LENGTH_SHORT).show();
				}});

			}

			return null;
		}

		/*
		 * After completing background task
		 */
		protected void onPostExecute(String file_url) {
			// Dismiss the dialog
			pDialog.dismiss();

			// Only flag 1 shows this toast; the NullPointerException path has already posted its
			// own message.
			if (flag == 1) {

				Toast.makeText(DriverSignupLinkData.this,
						"ERROR: Registration unsuccessful ", Toast.LENGTH_LONG)
						.show();

			}
		}
	}
}
