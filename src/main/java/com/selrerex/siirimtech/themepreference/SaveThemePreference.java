package com.selrerex.siirimtech.themepreference;

import android.content.Context;

// The chosen theme colour, kept in its own preferences file
public class SaveThemePreference {

	private static final String PREFERENCES = "theme_preferences";

	public static void writeString(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String readString(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(key, null);
	}
}
