/*
 * Shows the same account_settings layout as the driver settings. Its only behaviour is onClick,
 * which opens EditPassengerAccount.
 */
package com.selrerex.siirimtech.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.editaccount.EditPassengerAccount;

// Passenger's account settings: its entry opens the passenger account edit screen
public class PassengerSettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_settings);
	}

	/**
	 * Ignores which view was clicked. This screen stays on the back stack beneath the edit screen.
	 */
	public void onClick(View v) {
		startActivity(new Intent(this, EditPassengerAccount.class));
	}
}
