package com.selrerex.siirimtech.passengermain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.PagerSlidingTabStrip;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.SignupPreferences;
import com.selrerex.siirimtech.editaccount.EditPassengerAccount;
import com.selrerex.siirimtech.emergency.database.EmergencySQLiteHelper;
import com.selrerex.siirimtech.settings.PassengerSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PassengerMainActivityTest {

	static final String PHONE = "0203200";

	static void signUp(String phone) {
		String[][] prefs = { { "first_name", "Ada" }, { "last_name", "Okafor" }, { "phone_number", phone },
				{ "user_country_code", "Nigeria" }, { "user_country", "NG" }, { "user_country_currency", "NGN" } };
		for (String[] p : prefs) {
			SignupPreferences.writeString(RuntimeEnvironment.getApplication(), p[0], p[1]);
		}
	}

	static boolean passengerFound() {
		return new New_Driver_Api_Connector().DriverGetNearbyPassenger(30.2, 30.2).toString()
				.contains("\"" + PHONE + "\"");
	}

	@Test
	public void opensWithTabsTitleEmptyRowsAndRemovesOnStop() throws Exception {
		signUp(PHONE);
		new New_Passenger_Api_Connector().PassengerLocationUpdate(30.2, 30.2, PHONE);
		assertTrue(passengerFound());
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
		for (int i = 0; i < 100 && passengerFound(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertFalse(passengerFound());
	}
}
