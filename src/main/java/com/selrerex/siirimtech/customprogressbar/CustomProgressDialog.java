package com.selrerex.siirimtech.customprogressbar;

import android.app.ProgressDialog;
import android.content.Context;

// The progress dialog the map screens show while they load.
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public void show(String message) {
		setMessage(message);
		show();
	}

	public void dismiss(String message) {
		dismiss();
	}
}
