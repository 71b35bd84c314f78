package com.selrerex.siirimtech.passengermap;

import static com.selrerex.siirimtech.TestHost.mapOf;
import static com.selrerex.siirimtech.TestHost.offline;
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
import static com.selrerex.siirimtech.drivermap.GetNearbyPassengersMapFragmentTest.detachBeforeResume;
import static com.selrerex.siirimtech.drivermap.GetNearbyPassengersMapFragmentTest.leaving;
import static com.selrerex.siirimtech.drivermap.GetNearbyPassengersMapFragmentTest.searchesEachWay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.TestHost;
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.mapfare.FareAPIConnector;
import com.selrerex.siirimtech.passengermain.PassengerMainActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// Nearby taxis, through PassengerMainActivity's first tab; areas 20.3, 20.5 and 71.x, phones 0202... and 0218...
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

	@Test
	public void aFixWithBothCoordinatesNegativeSearchesFromItThenByTheButtonAndAtATappedPoint() throws Exception {
		new New_Driver_Api_Connector().DriverLocationUpdate(-71.01, -71.01, "0218000001");
		searchesEachWay(open(PassengerMainActivity.class, "0218000002", null, -71.0, -71.0),
				new LatLng(-71.01, -71.01), new LatLng(-71.02, -71.01));
	}

	@Test
	public void aSearchAroundATappedPointFitsOnlyTheTaxisOnTheMap() throws Exception {
		new New_Driver_Api_Connector().DriverLocationUpdate(71.31, 71.31, "0218000003");
		new New_Driver_Api_Connector().DriverLocationUpdate(71.28, 71.3, "0218000004");
		new New_Driver_Api_Connector().DriverLocationUpdate(71.35, 71.31, "0218000005");
		PassengerMainActivity activity = open(PassengerMainActivity.class, "0218000006", null, 71.3, 71.3);
		tapMarker(activity, new LatLng(71.31, 71.31));
		GoogleMap map = mapOf(activity).getMap();
		map.tapAt(new LatLng(71.32, 71.3));
		map.tapAt(new LatLng(71.33, 71.31));
		map.tapInfoWindow();
		// That search finds the taxis at 71.31 and 71.35; the one at 71.28 and the flag at 71.32, 71.3 are gone
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Field camera = GoogleMap.class.getDeclaredField("camera");
		camera.setAccessible(true);
		LatLng target = ((CameraPosition) camera.get(map)).target;
		assertEquals(71.33, target.latitude, 1e-9);
		assertEquals(71.31, target.longitude, 1e-9);
	}

	@Test
	public void aFailedSearchAroundATappedPointClosesItsProgressDialog() throws Exception {
		PassengerMainActivity activity = open(PassengerMainActivity.class, "0218000007", null, 71.9, 71.9);
		waitFor(() -> texts(mapOf(activity).getView()).contains("No Nearby Taxi"));
		mapOf(activity).getMap().tapAt(new LatLng(71.91, 71.9));
		offline(() -> mapOf(activity).getMap().tapInfoWindow());
	}

	@Test
	public void callsAfterTwoTapsRelaunchOnceAndClosingTheTabReleasesGpsAndCalls() throws Exception {
		new New_Driver_Api_Connector().DriverLocationUpdate(71.61, 71.61, "0218000008");
		leaving(open(PassengerMainActivity.class, "0218000009", null, 71.6, 71.6), new LatLng(71.61, 71.61));
	}

	@Test
	public void aTabDetachedBeforeItsMapThenOneResumedShowTheMapSettings() throws Exception {
		detachBeforeResume(new GetNearbyDriversMapFragment(), new GetNearbyDriversMapFragment());
	}
}
