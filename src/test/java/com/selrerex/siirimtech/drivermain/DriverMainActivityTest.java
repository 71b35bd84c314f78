/*
 * Tests the driver main screen built on a sign-up written into the sign-up preferences before each
 * test. It covers the tabs and title, the theme swatch, the problem report, sharing, quick-contact
 * calls and account settings. Menu items are clicked through the activity's shadow, and dialogs
 * are fetched as the latest shown. Screens started from the menu are built from the started intent
 * so their own behaviour can be checked. The first test also queries the backend, showing that the
 * driver's position is withdrawn once the screen stops.
 */
package com.selrerex.siirimtech.drivermain;

import static com.selrerex.siirimtech.TestHost.signedUp;
import static com.selrerex.siirimtech.TestHost.taxiNear;
import static com.selrerex.siirimtech.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.PagerSlidingTabStrip;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.editaccount.EditDriverAccount;
import com.selrerex.siirimtech.emergency.database.EmergencySQLiteHelper;
import com.selrerex.siirimtech.settings.DriverSettingsActivity;
import com.selrerex.siirimtech.settings.Tell_a_Friend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriverMainActivityTest {

	/**
	 * The driver phone used both in the sign-up preferences and for the backend location record.
	 */
	static final String PHONE = "0203100";

	@Before
	public void signUp() {
		// The first and last name here become the action bar title, Kwame Mensah.
		signedUp(PHONE, "Kwame", "Mensah", "Ghana", "GH", "GHS", "GR 1234");
	}

	@Test
	public void opensWithTabsTitleGhanaRowsAndRemovesOnStop() throws Exception {
		// The position is posted and confirmed before the screen opens, so its later disappearance
		// can come only from stopping the screen.
		new New_Driver_Api_Connector().DriverLocationUpdate(30.1, 30.1, PHONE);
		assertTrue(taxiNear(30.1, 30.1, PHONE) != null);
		ActivityController<DriverMainActivity> controller = Robolectric.buildActivity(DriverMainActivity.class).setup();
		DriverMainActivity activity = controller.get();
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
		// The tab strip holds three tabs, and the third is Emergency.
		assertEquals(3, tabs.getChildCount());
		assertEquals("Emergency", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertEquals("Kwame Mensah", activity.getActionBar().getTitle());
		tabs.getChildAt(2).performClick();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		// Opening the screen leaves four rows in the emergency database; the fourth has an empty
		// phone number.
		assertEquals("[emergency [id=1, phonenumber=191, description=l need help], "
				+ "emergency [id=2, phonenumber=192, description=Fire outbreak , l need help], "
				+ "emergency [id=3, phonenumber=193, description=l need help], "
				+ "emergency [id=4, phonenumber=, description= l need help]]",
				new EmergencySQLiteHelper(activity).getAllEmergency().toString());
		// After pause and stop the driver must drop out of the nearby search; the result is polled
		// because the removal completes only after the call returns.
		controller.pause().stop();
		waitFor(() -> taxiNear(30.1, 30.1, PHONE) == null);
	}

	@Test
	public void swatchRecoloursAndIsRestoredOnNextStart() {
		DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.ThemeChange);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The third swatch closes the dialog and recolours the tab strip. A second activity built
		// afterwards shows the same colour, so the choice outlives the activity.
		dialog.findViewById(R.id.color3).performClick();
		assertFalse(dialog.isShowing());
		int blue = 0xFF1565C0;
		assertEquals(blue, ((ColorDrawable) activity.findViewById(R.id.tabs).getBackground()).getColor());
		DriverMainActivity next = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		assertEquals(blue, ((ColorDrawable) next.findViewById(R.id.tabs).getBackground()).getColor());
	}

	@Test
	public void problemReportNeedsDetailsThenOpensEmailChooser() {
		DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.report_bug);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText details = (EditText) dialog.findViewById(R.id.ErrormessageBody);
		details.setText("bad");
		// A short text such as "bad" is refused with a toast and starts nothing.
		dialog.findViewById(R.id.report_bug_button).performClick();
		assertEquals("Please enter problem details", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		details.setText("The fare panel does not open");
		// A longer text opens a chooser wrapping an email intent whose body is exactly the typed
		// text.
		dialog.findViewById(R.id.report_bug_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertEquals("The fare panel does not open", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tellAFriendOpensShareChooser() {
		DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.Tell_a_Friend);
		Intent tell = shadowOf(activity).getNextStartedActivity();
		// Tell_a_Friend is built from the started intent; it starts a chooser around an
		// ACTION_SEND whose text names the app, and then finishes.
		Tell_a_Friend friend = Robolectric.buildActivity(Tell_a_Friend.class, tell).setup().get();
		Intent chooser = shadowOf(friend).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Taxi Man"));
		assertTrue(friend.isFinishing());
	}

	@Test
	public void quickContactCallsPickedNumber() {
		DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_contact);
		// Idling shows the contact dialog. Item 1 of the four is 192, matching the second row of
		// the emergency table.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(1);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:192", call.getDataString());
	}

	@Test
	public void accountSettingsLeadToEditDriverAccount() {
		DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.AccountSetting);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		DriverSettingsActivity screen = Robolectric.buildActivity(DriverSettingsActivity.class, settings).setup().get();
		// The settings screen's edit button opens EditDriverAccount.
		screen.findViewById(R.id.edit_account_button).performClick();
		assertEquals(EditDriverAccount.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
