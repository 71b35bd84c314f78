package com.selrerex.siirimtech.passenger.fragment;

import static com.selrerex.siirimtech.driver.fragment.ListHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;

import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.driver.fragment.ListHost;
import com.selrerex.siirimtech.mapfare.FareAPIConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// J19: the passenger's list of nearby taxis
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListHost.Road.class)
public class PassengerListFragmentTest {

	@Test
	public void listsTheTaxiNearAndSelectingShowsItsCarAddressDistanceFareForCallAndSms() throws Exception {
		String key = ListHost.post("verifyuser.php", "UserDeviceid", "lists-0205").getString("userPublicKey");
		ListHost.post("save_driver_registration.php", "UserPublic", key, "UserSignupName", "Ama Owusu",
				"UserSignupPhoneNumber", "0205201", "UserSignupCarNumber", "GR-0205");
		FareAPIConnector fare = new FareAPIConnector();
		fare.setValues("0205201", "Airport", "45", "2024-06-02", key);
		fare.PostFare();
		new New_Driver_Api_Connector().DriverLocationUpdate(50.52, 50.5, "0205201");
		FragmentActivity activity = ListHost.host(new PassengerListFragment(), "0205200", 50.5, 50.5);

		assertEquals("0205201", ListHost.selectOnlyRow(activity));
		View screen = activity.getWindow().getDecorView();
		assertEquals("Ama Owusu", text(screen, R.id.DriverName));
		assertEquals("Taxi GR-0205", text(screen, R.id.taxi_number_TextView));
		assertEquals("Road at 50.52,50.5", text(screen, R.id.user_current_address));
		assertEquals("2.2 km", text(screen, R.id.locationInKMTextView));
		assertEquals("Airport", text(screen, R.id.DestinationTextView));
		assertEquals("45", text(screen, R.id.FarePostedTextView));
		assertEquals("2024-06-02", text(screen, R.id.FareDateTextView));

		screen.findViewById(R.id.call_taxi_Button).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0205201", call.getDataString());

		screen.findViewById(R.id.action_sms).performClick();
		ListHost.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("0205201", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Taxi Man :Please pick me up  # Road at 50.52,50.5",
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void withNoTaxiNearItSaysSoAndShowsTheNoDataImage() throws Exception {
		FragmentActivity activity = ListHost.host(new PassengerListFragment(), "0205200", 50.9, 50.9);
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			ListHost.idle();
		}
		assertEquals("NO  DATA", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nodatafound).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
	}
}
