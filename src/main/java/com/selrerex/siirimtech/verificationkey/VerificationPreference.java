package com.selrerex.siirimtech.verificationkey;

import android.content.Context;

// The verification keys and the registered mark, kept in their own preferences file
public class VerificationPreference {

	private static final String PREFERENCES = "verification_preferences";

	public static void writeString(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String readString(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(key, null);
	}
}
