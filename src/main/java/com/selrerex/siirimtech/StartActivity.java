package com.selrerex.siirimtech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.selrerex.siirimtech.drivermain.DriverMainActivity;
import com.selrerex.siirimtech.verificationkey.VerificationPreference;

import java.util.Currency;
import java.util.Locale;

// Launcher: the driver main screen once registered, otherwise the sign-up form for the SIM's country
// (the locale's when the SIM gives none)
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i;
		if (VerificationPreference.readString(this, "is_user_registered") != null) {
			i = new Intent(this, DriverMainActivity.class);
		} else {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String iso = tm.getSimCountryIso();
			// No SIM country (no SIM): the phone's own locale gives it
			Locale country = new Locale("", iso.isEmpty() ? Locale.getDefault().getCountry() : iso.toUpperCase(Locale.US));
			i = new Intent(this, DriverSignupActivity.class);
			i.putExtra(DriverSignupActivity.KEY_SIGNUP_COUNTRY,
					country.getDisplayCountry(Locale.ENGLISH));
			i.putExtra(DriverSignupActivity.KEY_SIGNUP_COUNTRYCODE, country.getCountry());
			i.putExtra(DriverSignupActivity.KEY_SIGNUP_COUNTRY_CURRENCY,
					Currency.getInstance(country).getCurrencyCode());
		}
		startActivity(i);
		finish();
	}
}
