/*
 * Builds a plain-text share intent and shows it through a chooser, then finishes at once, so it
 * never shows a screen of its own.
 */
package com.selrerex.siirimtech.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Opens a share chooser with an invitation text, then finishes
public class Tell_a_Friend extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "Taxi Man");
		share.putExtra(Intent.EXTRA_TEXT,
				"Join me on Taxi Man: find a taxi near you, or passengers near your taxi.");
		// The chooser is shown even when a default share app is set. Finishing does not close it,
		// and backing out of it skips this activity.
		startActivity(Intent.createChooser(share, "Tell a friend"));
		finish();
	}
}
