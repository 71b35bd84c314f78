package com.selrerex.siirimtech.passengermap;

import static com.selrerex.siirimtech.drivermap.GetNearbyPassengersMapFragmentTest.mapOf;
import static com.selrerex.siirimtech.drivermap.GetNearbyPassengersMapFragmentTest.open;
import static com.selrerex.siirimtech.drivermap.GetNearbyPassengersMapFragmentTest.publicKey;
import static com.selrerex.siirimtech.drivermap.GetNearbyPassengersMapFragmentTest.tapMarker;
import static com.selrerex.siirimtech.drivermap.GetNearbyPassengersMapFragmentTest.texts;
import static com.selrerex.siirimtech.drivermap.GetNearbyPassengersMapFragmentTest.waitFor;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.selrerex.siirimtech.JSONParser;
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.drivermap.GetNearbyPassengersMapFragmentTest.AddressGeocoder;
import com.selrerex.siirimtech.passengermain.PassengerMainActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// J17 through PassengerMainActivity's first tab; area 20.3, phones 0202...
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressGeocoder.class)
public class GetNearbyDriversMapFragmentTest {

	static final String TAXI = "0202000003", PASSENGER = "0202000004";

	@Test
	public void tapOnNearbyTaxiShowsItsDriverDetailsAndCallBar() throws Exception {
		new JSONParser().makeHttpRequest("https://api.example/save_driver_registration.php", "POST", Arrays.<NameValuePair> asList(
				new BasicNameValuePair("UserPublic", publicKey()), new BasicNameValuePair("UserSignupName", "Ama Owusu"),
				new BasicNameValuePair("UserSignupPhoneNumber", TAXI), new BasicNameValuePair("UserSignupCarNumber", "GT-2020")));
		new New_Driver_Api_Connector().DriverLocationUpdate(20.31, 20.31, TAXI);
		new New_Passenger_Api_Connector().RemovePassengerPreviousRequest(PASSENGER);

		PassengerMainActivity activity = open(PassengerMainActivity.class, PASSENGER, null, 20.3, 20.3);
		tapMarker(activity, new LatLng(20.31, 20.31));
		assertTrue(texts(mapOf(activity).getView()).contains("12 Test Road\tTaxi  GT-2020"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new New_Driver_Api_Connector().DriverGetNearbyPassenger(20.3, 20.3).toString().contains(PASSENGER);
			}
		});
	}
}
