/*
 * Exercises the driver's nearby-passenger list against the backend reached through the API
 * connectors. A passenger is placed by posting a fare and a location, the fragment is hosted with
 * a GPS fix beside it, and rows are selected through TestHost helpers. The Geocoder shadow turns
 * every lookup into an address line naming its coordinates, so the address shown reveals which
 * point was looked up. Each test uses its own phones and coordinates, and the row checks expect
 * exactly one passenger near the driver.
 */
package com.selrerex.siirimtech.driver.fragment;

import static com.selrerex.siirimtech.TestHost.callTwiceThenLeave;
import static com.selrerex.siirimtech.TestHost.host;
import static com.selrerex.siirimtech.TestHost.publicKey;
import static com.selrerex.siirimtech.TestHost.reselectOnlyRowWithoutItsFare;
import static com.selrerex.siirimtech.TestHost.selectOnlyRow;
import static com.selrerex.siirimtech.TestHost.sms;
import static com.selrerex.siirimtech.TestHost.text;
import static com.selrerex.siirimtech.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.TestHost;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.mapfare.FareAPIConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// The driver's list of nearby passengers
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.Places.class)
public class DriversListFragmentTest {

	@Before
	public void roads() {
		// Runs before every test and sets the answer the Places shadow gives; the country and
		// country code stay null.
		TestHost.Places.answer = (lat, lng) -> TestHost.address("Road at " + lat + "," + lng, null, null);
	}

	@Test
	public void listsThePassengerNearAndSelectingShowsAddressDistanceFareForCallAndSms() throws Exception {
		// The fare is posted under a public key fetched for a device id, so the selected row later
		// shows a destination, a fare and a date.
		FareAPIConnector fare = new FareAPIConnector();
		fare.setValues("0205101", "Harbour", "30", "2024-06-01",
				publicKey("lists-0205"));
		fare.PostFare();
		new New_Passenger_Api_Connector().PassengerLocationUpdate(50.01, 50.0, "0205101");
		// The driver is at 50.0,50.0 and the passenger is 0.01 degree of latitude north, which is
		// about 1.11 km and is shown as 1.1 km.
		FragmentActivity activity = host(new DriversListFragment(), "0205100", 50.0, 50.0);

		assertEquals("0205101", selectOnlyRow(activity));
		View screen = activity.getWindow().getDecorView();
		assertEquals("Road at 50.01,50.0", text(screen, R.id.user_current_address));
		assertEquals("1.1 km", text(screen, R.id.locationInKMTextView));
		assertEquals("Harbour", text(screen, R.id.DestinationTextView));
		assertEquals("30", text(screen, R.id.FarePostedTextView));
		assertEquals("2024-06-01", text(screen, R.id.FareDateTextView));

		// The call action dials the selected row's phone.
		screen.findViewById(R.id.action_call).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0205101", call.getDataString());

		screen.findViewById(R.id.sms_taxi_Button).performClick();
		// Idling lets the SMS choice dialog show before it is fetched. Item 2 sends the arrival
		// message, which carries the passenger's looked-up address after the #.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("0205101", sms().getDestinationAddress());
		assertEquals("Taxi Man :I have arrived at your location  # Road at 50.01,50.0", sms().getText());

		// The fare withdrawn, the row selected anew: nothing of the old fare stays
		reselectOnlyRowWithoutItsFare(activity, "0205101");
		// After reselection, the fare and date views are empty rather than keeping the withdrawn
		// fare's values.
		assertEquals("", text(screen, R.id.FarePostedTextView));
		assertEquals("", text(screen, R.id.FareDateTextView));
	}

	@Test
	public void afterAnEmptySearchTheSearchIconShowsTheOneWhoCameWithDetailsAndCallBar() throws Exception {
		// The passenger's earlier request is removed first, so the first search finds nothing and
		// shows the no-data view.
		new New_Passenger_Api_Connector().RemovePassengerPreviousRequest("0205102");
		FragmentActivity activity = host(new DriversListFragment(), "0205100", 50.3, 50.3);
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> screen.findViewById(R.id.nodatafound).isShown());

		FareAPIConnector fare = new FareAPIConnector();
		fare.setValues("0205102", "Stadium", "20", "2024-06-03", publicKey("lists-0205"));
		fare.PostFare();
		new New_Passenger_Api_Connector().PassengerLocationUpdate(50.31, 50.3, "0205102");
		// The passenger is added only after the empty result, so the search icon must run the
		// search again to list them.
		screen.findViewById(R.id.taxi_get_nearby_passenger).performClick();
		assertEquals("0205102", selectOnlyRow(activity));
		assertTrue(screen.findViewById(R.id.listView).isShown());
		assertTrue(screen.findViewById(R.id.CallandSMSLinearLayout).isShown());
		assertEquals("Road at 50.31,50.3", text(screen, R.id.user_current_address));
		assertEquals("Stadium", text(screen, R.id.DestinationTextView));
	}

	@Test
	public void whereLatitudeAndLongitudeAreNegativeItListsThePassengerAndSendsTheDriversPlace() throws Exception {
		// Negative coordinates are checked both ways: the list shows the passenger, and the
		// driver's own position is sent, so a passenger searching there finds the driver's phone.
		new New_Passenger_Api_Connector().PassengerLocationUpdate(-61.01, -61.0, "0217101");
		ListView list = host(new DriversListFragment(), "0217100", -61.0, -61.0).findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals("0217101", text(list.getChildAt(0), R.id.UserPhoneNumber));
		waitFor(() -> TestHost.taxiNear(-61.0, -61.0, "0217100") != null);
	}

	@Test
	public void callingTwiceRelaunchesOnceAfterTheCallAndLeavingReleasesTheCallListenerAndTheGps() throws Exception {
		new New_Passenger_Api_Connector().PassengerLocationUpdate(61.01, 61.0, "0217102");
		DriversListFragment fragment = new DriversListFragment();
		FragmentActivity activity = host(fragment, "0217100", 61.0, 61.0);
		ListView list = activity.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() > 0);
		// The item click selects the row so the call action has a number to dial.
		// callTwiceThenLeave then expects one relaunch after the call ends and none once the
		// fragment is removed.
		list.performItemClick(list.getChildAt(0), 0, 0);
		callTwiceThenLeave(activity, fragment);
	}
}
