/*
 * Starts the app in Robolectric the way the launcher does, steps through each screen that forwards
 * and finishes, and stops at the first one that stays open. The telephony and location shadows are
 * set before the first activity is built, since onCreate reads them at once. The final screen's
 * visible texts go to standard output and its drawing to a PNG file.
 */
package com.selrerex.siirimtech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The host's part of the README's start command: Robolectric, set up as a phone with a SIM and a
 * GPS fix, opens the app as a tap on its icon does and follows it to the screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// A non-empty SIM country makes StartActivity's unregistered branch use the SIM value
		// rather than the locale.
		phone.setSimCountryIso("gh");
		phone.setDeviceId("356938035643809");
		phone.setCellLocation(new GsmCellLocation());
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(5.6037);
		fix.setLongitude(0.1870);
		shadowOf(locationManager).simulateLocation(fix);

		// The launch intent names the activity that the manifest marks as launcher, so the walk
		// begins where a tap on the icon would.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity;
		do {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup runs the lifecycle through resume and makes the window visible, so the
			// screen's views exist and have been laid out when the loop ends.
			activity = Robolectric.buildActivity(screen, intent).setup().get();
			System.out.println("Activity: " + screen.getName());
			// Takes the intent the screen just started. StartActivity, for example, starts the
			// next screen and calls finish, so isFinishing is true and the loop builds that screen
			// next.
			intent = shadowOf(activity).getNextStartedActivity();
		} while (activity.isFinishing() && intent != null);

		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		// createBitmap throws if the decor view has zero width or height, so this step relies on
		// the layout done during setup.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and try-with-resources closes the stream
		// even when compress fails.
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first and prints each visible TextView's text, or its hint in
	 * brackets when the text is empty. For example, an empty field with the hint "Phone" prints "
	 * [Phone]".
	 */
	private static void printTexts(View view) {
		// An invisible or gone view hides its whole subtree, so none of its children are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView is tested first, so buttons and edit fields, which extend it, are printed and
		// never descended into.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0 || hint != null) {
				System.out.println("  " + (text.length() > 0 ? text : "[" + hint + "]"));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
