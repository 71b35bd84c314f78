/*
 * Robolectric tests of PassengerListFragment hosted on its own at a passenger fix. taxi()
 * registers a driver, posts a fare and places the taxi, so a search from the fix lists it. The
 * tests select the row and check its details, the call and SMS actions, the empty result and the
 * later search, negative coordinates, and what leaving releases.
 */
package com.selrerex.siirimtech.passenger.fragment;

import static com.selrerex.siirimtech.TestHost.await;
import static com.selrerex.siirimtech.TestHost.callTwiceThenLeave;
import static com.selrerex.siirimtech.TestHost.waitFor;
import static com.selrerex.siirimtech.TestHost.host;
import static com.selrerex.siirimtech.TestHost.publicKey;
import static com.selrerex.siirimtech.TestHost.registerDriver;
import static com.selrerex.siirimtech.TestHost.reselectOnlyRowWithoutItsFare;
import static com.selrerex.siirimtech.TestHost.selectOnlyRow;
import static com.selrerex.siirimtech.TestHost.sms;
import static com.selrerex.siirimtech.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.TestHost;
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.mapfare.FareAPIConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The passenger's list of nearby taxis
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.Places.class)
public class PassengerListFragmentTest {

	@Before
	public void roads() {
		// Each address names its own point, so a displayed or sent address shows which location
		// was looked up.
		TestHost.Places.answer = (lat, lng) -> TestHost.address("Road at " + lat + "," + lng, null, null);
	}

	/** Ama Owusu's taxi with this phone and car, at lat,lng, with a fare to the airport posted. */
	static void taxi(String phone, String car, String amount, double lat, double lng) throws Exception {
		// All taxis share one issued key, which registers the driver and also signs its fare.
		String key = publicKey("lists-0205");
		registerDriver(key, "Ama Owusu", phone, car);
		FareAPIConnector fare = new FareAPIConnector();
		fare.setValues(phone, "Airport", amount, "2024-06-02", key);
		fare.PostFare();
		new New_Driver_Api_Connector().DriverLocationUpdate(lat, lng, phone);
	}

	@Test
	public void listsTheTaxiNearAndSelectingShowsItsCarAddressDistanceFareForCallAndSms() throws Exception {
		taxi("0205201", "GR-0205", "45", 50.52, 50.5);
		FragmentActivity activity = host(new PassengerListFragment(), "0205200", 50.5, 50.5);

		assertEquals("0205201", selectOnlyRow(activity));
		View screen = activity.getWindow().getDecorView();
		assertEquals("Ama Owusu", text(screen, R.id.DriverName));
		assertEquals("Taxi GR-0205", text(screen, R.id.taxi_number_TextView));
		assertEquals("Road at 50.52,50.5", text(screen, R.id.user_current_address));
		// The taxi is 0.02 degrees of latitude north of the passenger; at about 111.2 km per
		// degree that is 2.22 km, shown as "2.2 km".
		assertEquals("2.2 km", text(screen, R.id.locationInKMTextView));
		assertEquals("Airport", text(screen, R.id.DestinationTextView));
		assertEquals("45", text(screen, R.id.FarePostedTextView));
		assertEquals("2024-06-02", text(screen, R.id.FareDateTextView));

		screen.findViewById(R.id.call_taxi_Button).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0205201", call.getDataString());

		screen.findViewById(R.id.action_sms).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("0205201", sms().getDestinationAddress());
		// The SMS text is "Taxi Man :", then item 0's text, then two spaces, "# " and the taxi's
		// address.
		assertEquals("Taxi Man :Please pick me up  # Road at 50.52,50.5", sms().getText());

		// The fare withdrawn, the row selected anew: nothing of the old fare stays
		reselectOnlyRowWithoutItsFare(activity, "0205201");
		assertEquals("", text(screen, R.id.FarePostedTextView));
		assertEquals("", text(screen, R.id.FareDateTextView));
	}

	@Test
	public void withNoTaxiNearItSaysSoThenTheSearchIconShowsTheOneThatCameWithDetailsAndCallBar() throws Exception {
		// Any earlier request of 0205202 is removed so that the first search at 50.9 finds no
		// taxi.
		new New_Driver_Api_Connector().RemoveDriverPreviousRequest("0205202");
		FragmentActivity activity = host(new PassengerListFragment(), "0205200", 50.9, 50.9);
		// The test waits until a toast exists before it checks its text.
		await(ShadowToast::getTextOfLatestToast);
		assertEquals("NO  DATA", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nodatafound).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());

		taxi("0205202", "GR-0905", "50", 50.91, 50.9);
		// The taxi is placed only after the empty result, so the search icon has to run a new
		// search to list it.
		activity.findViewById(R.id.passenger_get_nearby_taxi).performClick();
		assertEquals("0205202", selectOnlyRow(activity));
		assertTrue(activity.findViewById(R.id.listView).isShown());
		assertTrue(activity.findViewById(R.id.CallandSMSLinearLayout).isShown());
		assertEquals("Taxi GR-0905", text(activity.getWindow().getDecorView(), R.id.taxi_number_TextView));
	}

	@Test
	public void whereLatitudeAndLongitudeAreNegativeItListsTheTaxiAndSendsThePassengersPlace() throws Exception {
		taxi("0217201", "GR-0217", "40", -61.41, -61.4);
		FragmentActivity activity = host(new PassengerListFragment(), "0217200", -61.4, -61.4);
		assertEquals("0217201", selectOnlyRow(activity));
		// Listing the taxi also sends the passenger's own fix: a passenger search at -61.4,-61.4
		// must find 0217200.
		waitFor(() -> TestHost.passengerNear(-61.4, -61.4, "0217200") != null);
	}

	@Test
	public void callingTwiceRelaunchesOnceAfterTheCallAndLeavingReleasesTheCallListenerAndTheGps() throws Exception {
		taxi("0217202", "GR-0218", "40", 61.61, 61.6);
		PassengerListFragment fragment = new PassengerListFragment();
		FragmentActivity activity = host(fragment, "0217200", 61.6, 61.6);
		selectOnlyRow(activity);
		// Two calls after selecting the row, then the fragment's removal, are run and checked by
		// callTwiceThenLeave.
		callTwiceThenLeave(activity, fragment);
	}
}
