/*
 * Uses SignupPreferences' generic read and write with its own file name, so theme keys cannot
 * clash with keys in the other preference files. readString gives null for a key never written.
 */
package com.selrerex.siirimtech.themepreference;

import android.content.Context;

import com.selrerex.siirimtech.SignupPreferences;

// The chosen theme colour, kept in its own preferences file
public class SaveThemePreference {

	private static final String PREFERENCES = "theme_preferences";

	public static void writeString(Context context, String key, String value) {
		SignupPreferences.write(context, PREFERENCES, key, value);
	}

	public static String readString(Context context, String key) {
		return SignupPreferences.read(context, PREFERENCES, key);
	}
}
