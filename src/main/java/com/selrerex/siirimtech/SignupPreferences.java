package com.selrerex.siirimtech;

import android.content.Context;

// The sign-up details, kept in their own preferences file; write and read serve every preferences file of the app
public class SignupPreferences {

	private static final String PREFERENCES = "signup_preferences";

	public static void writeString(Context context, String key, String value) {
		write(context, PREFERENCES, key, value);
	}

	public static String readString(Context context, String key) {
		return read(context, PREFERENCES, key);
	}

	public static void write(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String read(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE)
				.getString(key, null);
	}
}
