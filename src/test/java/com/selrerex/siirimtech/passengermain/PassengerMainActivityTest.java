package com.selrerex.siirimtech.passengermain;

import static com.selrerex.siirimtech.TestHost.passengerNear;
import static com.selrerex.siirimtech.TestHost.signedUp;
import static com.selrerex.siirimtech.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.PagerSlidingTabStrip;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.editaccount.EditPassengerAccount;
import com.selrerex.siirimtech.emergency.database.EmergencySQLiteHelper;
import com.selrerex.siirimtech.settings.PassengerSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PassengerMainActivityTest {

	static final String PHONE = "0203200";

	@Test
	public void opensWithTabsTitleEmptyRowsAndRemovesOnStop() throws Exception {
		signedUp(PHONE, "Ada", "Okafor", "Nigeria", "NG", "NGN");
		new New_Passenger_Api_Connector().PassengerLocationUpdate(30.2, 30.2, PHONE);
		assertTrue(passengerNear(30.2, 30.2, PHONE) != null);
		ActivityController<PassengerMainActivity> controller = Robolectric.buildActivity(PassengerMainActivity.class).setup();
		PassengerMainActivity activity = controller.get();
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
		assertEquals(3, tabs.getChildCount());
		assertEquals("Taxi ", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Ada Okafor", activity.getActionBar().getTitle());
		assertEquals("[emergency [id=1, phonenumber=, description=], emergency [id=2, phonenumber=, description=], "
				+ "emergency [id=3, phonenumber=, description=], emergency [id=4, phonenumber=, description=]]",
				new EmergencySQLiteHelper(activity).getAllEmergency().toString());

		shadowOf(activity).clickMenuItem(R.id.action_contact);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog quickContact = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, quickContact.getListView().getCount());
		quickContact.dismiss();

		shadowOf(activity).clickMenuItem(R.id.AccountSetting);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		PassengerSettingsActivity screen = Robolectric.buildActivity(PassengerSettingsActivity.class, settings).setup().get();
		screen.findViewById(R.id.edit_account_button).performClick();
		assertEquals(EditPassengerAccount.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		controller.pause().stop();
		waitFor(() -> passengerNear(30.2, 30.2, PHONE) == null);
	}
}
