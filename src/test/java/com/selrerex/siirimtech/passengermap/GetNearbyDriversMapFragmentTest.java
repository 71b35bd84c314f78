package com.selrerex.siirimtech.passengermap;

import static com.selrerex.siirimtech.TestHost.mapOf;
import static com.selrerex.siirimtech.TestHost.open;
import static com.selrerex.siirimtech.TestHost.passengerNear;
import static com.selrerex.siirimtech.TestHost.publicKey;
import static com.selrerex.siirimtech.TestHost.registerDriver;
import static com.selrerex.siirimtech.TestHost.tapMarker;
import static com.selrerex.siirimtech.TestHost.texts;
import static com.selrerex.siirimtech.TestHost.sms;
import static com.selrerex.siirimtech.TestHost.text;
import static com.selrerex.siirimtech.TestHost.waitFor;
import static com.selrerex.siirimtech.TestHost.withdrawFare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.TestHost;
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.mapfare.FareAPIConnector;
import com.selrerex.siirimtech.passengermain.PassengerMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// J17 through PassengerMainActivity's first tab; areas 20.3 and 20.5, phones 0202...
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.Places.class)
public class GetNearbyDriversMapFragmentTest {

	static final String TAXI = "0202000003", PASSENGER = "0202000004";

	@Before
	public void place() {
		TestHost.Places.answer = (lat, lng) -> TestHost.address("12 Test Road", null, null);
	}

	@Test
	public void tapOnNearbyTaxiShowsItsDriverDetailsAndCallBar() throws Exception {
		registerDriver(publicKey("maps-0202"), "Ama Owusu", TAXI, "GT-2020");
		new New_Driver_Api_Connector().DriverLocationUpdate(20.31, 20.31, TAXI);
		new New_Passenger_Api_Connector().RemovePassengerPreviousRequest(PASSENGER);

		PassengerMainActivity activity = open(PassengerMainActivity.class, PASSENGER, null, 20.3, 20.3);
		tapMarker(activity, new LatLng(20.31, 20.31));
		assertTrue(texts(mapOf(activity).getView()).contains("12 Test Road\tTaxi  GT-2020"));
		waitFor(() -> passengerNear(20.3, 20.3, PASSENGER) != null);
	}

	@Test
	public void callSmsAndFareReachTheTappedTaxiAndATaxiWithoutAFareShowsNone() throws Exception {
		String tapped = "0202000006", last = "0202000007";
		FareAPIConnector fare = new FareAPIConnector();
		fare.setValues(tapped, "Airport", "35 GHS", "2024-05-03", publicKey("maps-0202"));
		fare.PostFare();
		withdrawFare(last);
		new New_Driver_Api_Connector().DriverLocationUpdate(20.51, 20.51, tapped);
		new New_Driver_Api_Connector().DriverLocationUpdate(20.52, 20.5, last);

		PassengerMainActivity activity = open(PassengerMainActivity.class, PASSENGER, null, 20.5, 20.5);
		View tab = tapMarker(activity, new LatLng(20.51, 20.51));
		waitFor(() -> text(tab, R.id.UserFare).equals("35 GHS"));
		assertNotEquals(0, Color.alpha(((TextView) tab.findViewById(R.id.UserFare)).getCurrentTextColor()));
		tab.findViewById(R.id.CallTaxiButton).performClick();
		assertEquals("tel:" + tapped, shadowOf(activity).getNextStartedActivity().getDataString());
		tab.findViewById(R.id.SMSTaxiButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(tapped, sms().getDestinationAddress());

		tapMarker(activity, new LatLng(20.52, 20.5));
		waitFor(() -> text(tab, R.id.UserAddress).equals("No  fare yet"));
		assertEquals("", text(tab, R.id.UserFare));
		assertEquals("", text(tab, R.id.UserFareDate));
	}
}
