/*
 * Reads all emergency contacts once, when the dialog is built, and shows each one as its number
 * over its message. The items array follows the order of the contacts, so the tapped index picks
 * the same contact for the call. An empty table gives a dialog with only its title.
 */
package com.selrerex.siirimtech.drivermain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selrerex.siirimtech.emergency.database.EmergencyProperty;
import com.selrerex.siirimtech.emergency.database.EmergencySQLiteHelper;

import java.util.List;

// Quick contact dialog of both main screens: lists the emergency contacts, a pick calls that number
public class DriverQuickAccessFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final List<EmergencyProperty> contacts = new EmergencySQLiteHelper(
				getActivity()).getAllEmergency();
		String[] items = new String[contacts.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = contacts.get(i).getPhone() + "\n"
					+ contacts.get(i).getMessage();
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle("Quick contact")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials at once, without the dialer's confirmation, and this
						// needs the call permission at run time.
						startActivity(new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + contacts.get(which).getPhone())));
					}
				}).create();
	}
}
