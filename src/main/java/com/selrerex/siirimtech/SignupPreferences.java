package com.selrerex.siirimtech;

import android.content.Context;

// The sign-up details, kept in their own preferences file
public class SignupPreferences {

	private static final String PREFERENCES = "signup_preferences";

	public static void writeString(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String readString(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(key, null);
	}
}
