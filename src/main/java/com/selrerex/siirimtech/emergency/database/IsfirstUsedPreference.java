package com.selrerex.siirimtech.emergency.database;

import android.content.Context;

import com.selrerex.siirimtech.SignupPreferences;

// The first-use mark of the emergency rows, kept in its own preferences file
public class IsfirstUsedPreference {

	private static final String PREFERENCES = "first_used_preferences";

	public static void writeString(Context context, String key, String value) {
		SignupPreferences.write(context, PREFERENCES, key, value);
	}

	public static String readString(Context context, String key) {
		return SignupPreferences.read(context, PREFERENCES, key);
	}
}
