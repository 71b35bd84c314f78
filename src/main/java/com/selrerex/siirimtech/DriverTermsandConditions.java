package com.selrerex.siirimtech;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

// Shows the terms and conditions of the sign-up form
public class DriverTermsandConditions extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView terms = new TextView(this);
		terms.setPadding(24, 24, 24, 24);
		terms.setText(R.string.terms_and_conditions);
		setContentView(terms);
	}
}
