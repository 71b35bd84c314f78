package com.selrerex.siirimtech.emergency.database;

import android.content.Context;

// The first-use mark of the emergency rows, kept in its own preferences file
public class IsfirstUsedPreference {

	private static final String PREFERENCES = "first_used_preferences";

	public static void writeString(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String readString(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(key, null);
	}
}
