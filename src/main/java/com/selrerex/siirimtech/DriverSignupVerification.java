/*
 * Reads the sign-up details from the starting intent, texts the verification code to the given
 * phone, and waits for the user to type it back. A match stores the code and public key in the
 * verification preferences and forwards the details to DriverSignupLinkData under new extra names.
 * A mismatch only shows a toast and keeps the screen open.
 */
package com.selrerex.siirimtech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrerex.siirimtech.verificationkey.VerificationPreference;

/*
 * Phone verification: texts the verification code to the phone and checks the code typed
 */
public class DriverSignupVerification extends Activity {

	/**
	 * Filled once from the intent extras in onCreate and read later by the click handler. Each one
	 * is null when its extra is absent.
	 */
	String VerifyID, PublicKey, UserFullName, UserPhoneNumber, UserCarNumber,
			UserType, UserCountry, UserCountry_CODE, UserCurrency;

	EditText VerificationCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_verification);

		// The extras are read before the text is sent. Because onCreate runs again whenever the
		// activity is recreated, as on rotation, the code is texted again each time.
		Intent intent = getIntent();
		VerifyID = intent.getStringExtra("VerifyID");
		PublicKey = intent.getStringExtra("PublicKey");
		UserFullName = intent.getStringExtra("UserFullName");
		UserPhoneNumber = intent.getStringExtra("UserPhoneNumber");
		UserCarNumber = intent.getStringExtra("UserCarNumber");
		UserType = intent.getStringExtra("UserType");
		UserCountry = intent.getStringExtra("UserCountry");
		UserCountry_CODE = intent.getStringExtra("UserCountry_CODE");
		UserCurrency = intent.getStringExtra("UserCurrency");

		// The code reaches the phone number the user signed up with
		SmsManager.getDefault().sendTextMessage(UserPhoneNumber, null,
				"Your verification code is " + VerifyID, null, null);

		VerificationCode = (EditText) findViewById(R.id.verification_code_entry);

		findViewById(R.id.verify_button).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						// The typed text must equal the code exactly, with no trimming, so a
						// trailing space fails. If no code came with the intent, every entry
						// fails.
						if (!VerificationCode.getText().toString().equals(VerifyID)) {
							Toast.makeText(DriverSignupVerification.this,
									"Wrong verification code", Toast.LENGTH_LONG)
									.show();
							return;
						}

						// Both values are stored before leaving, so later screens can read them
						// from the verification preferences.
						VerificationPreference.writeString(
								DriverSignupVerification.this, "user_key_name",
								VerifyID);
						VerificationPreference.writeString(
								DriverSignupVerification.this, "user_public_key",
								PublicKey);

						Intent i = new Intent(DriverSignupVerification.this,
								DriverSignupLinkData.class);
						// The extras are renamed here, for example UserFullName travels on as
						// FullName, so the next screen must read the new names.
						i.putExtra("FullName", UserFullName);
						i.putExtra("Phone", UserPhoneNumber);
						i.putExtra("CarNumber", UserCarNumber);
						i.putExtra("UserType", UserType);
						i.putExtra("Country", UserCountry);
						i.putExtra("CountryCODE", UserCountry_CODE);
						i.putExtra("Currency", UserCurrency);
						i.putExtra("PublicKey", PublicKey);
						// This screen is not finished, so back returns to it.
						startActivity(i);
					}
				});
	}
}
