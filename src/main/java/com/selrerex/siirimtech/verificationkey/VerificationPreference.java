package com.selrerex.siirimtech.verificationkey;

import android.content.Context;

import com.selrerex.siirimtech.SignupPreferences;

// The verification keys and the registered mark, kept in their own preferences file
public class VerificationPreference {

	private static final String PREFERENCES = "verification_preferences";

	public static void writeString(Context context, String key, String value) {
		SignupPreferences.write(context, PREFERENCES, key, value);
	}

	public static String readString(Context context, String key) {
		return SignupPreferences.read(context, PREFERENCES, key);
	}
}
