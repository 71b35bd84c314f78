package com.selrerex.siirimtech.passengermap;

import static com.selrerex.siirimtech.TestHost.mapOf;
import static com.selrerex.siirimtech.TestHost.open;
import static com.selrerex.siirimtech.TestHost.passengerNear;
import static com.selrerex.siirimtech.TestHost.publicKey;
import static com.selrerex.siirimtech.TestHost.registerDriver;
import static com.selrerex.siirimtech.TestHost.tapMarker;
import static com.selrerex.siirimtech.TestHost.texts;
import static com.selrerex.siirimtech.TestHost.waitFor;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.selrerex.siirimtech.TestHost;
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.passengermain.PassengerMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// J17 through PassengerMainActivity's first tab; area 20.3, phones 0202...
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
}
