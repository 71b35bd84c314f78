package com.selrerex.siirimtech.drivermap;

import static com.selrerex.siirimtech.TestHost.mapOf;
import static com.selrerex.siirimtech.TestHost.publicKey;
import static com.selrerex.siirimtech.TestHost.sms;
import static com.selrerex.siirimtech.TestHost.tab;
import static com.selrerex.siirimtech.TestHost.taxiNear;
import static com.selrerex.siirimtech.TestHost.tapMarker;
import static com.selrerex.siirimtech.TestHost.text;
import static com.selrerex.siirimtech.TestHost.texts;
import static com.selrerex.siirimtech.TestHost.waitFor;
import static com.selrerex.siirimtech.TestHost.withdrawFare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.TestHost;
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.drivermain.DriverMainActivity;
import com.selrerex.siirimtech.mapfare.FareAPIConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// J13 through DriverMainActivity's first tab; area 20.x, phones 0202...
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.Places.class)
public class GetNearbyPassengersMapFragmentTest {

	static final String DRIVER = "0202000001", PASSENGER = "0202000002", OTHER = "0202000005";
	static final LatLng PASSENGER_AT = new LatLng(20.01, 20.01), OTHER_AT = new LatLng(20.02, 20.0);

	@Before
	public void place() {
		TestHost.Places.answer = (lat, lng) -> TestHost.address("12 Test Road", null, null);
	}

	/**
	 * The passenger waits at PASSENGER_AT with a posted fare, another, the search's last entry, at OTHER_AT with
	 * another fare; the driver opens the main screen at lat,lng.
	 */
	static DriverMainActivity open(Double lat, Double lng) throws Exception {
		FareAPIConnector fare = new FareAPIConnector();
		fare.setValues(PASSENGER, "Central Station", "25 GHS", "2024-05-01", publicKey("maps-0202"));
		fare.PostFare();
		fare.setValues(OTHER, "Market", "40 GHS", "2024-05-02", publicKey("maps-0202"));
		fare.PostFare();
		new New_Passenger_Api_Connector().PassengerLocationUpdate(PASSENGER_AT.latitude, PASSENGER_AT.longitude, PASSENGER);
		new New_Passenger_Api_Connector().PassengerLocationUpdate(OTHER_AT.latitude, OTHER_AT.longitude, OTHER);
		new New_Driver_Api_Connector().RemoveDriverPreviousRequest(DRIVER);
		return TestHost.open(DriverMainActivity.class, DRIVER, "GR-0202", lat, lng);
	}

	@Test
	public void tapOnNearbyPassengerShowsAddressCallBarAndPostedFare() throws Exception {
		DriverMainActivity activity = open(20.0, 20.0);
		View tab = tapMarker(activity, PASSENGER_AT);
		assertTrue(texts(mapOf(activity).getView()).contains("12 Test Road"));
		waitFor(() -> tab.findViewById(R.id.FareLinearLayout).getVisibility() == View.VISIBLE);
		assertEquals("25 GHS", text(tab, R.id.UserFare));
		assertEquals("Central Station", text(tab, R.id.UserAddress));
		assertNotEquals(0, Color.alpha(((TextView) tab.findViewById(R.id.UserFare)).getCurrentTextColor()));
		waitFor(() -> taxiNear(20.0, 20.0, DRIVER) != null);
	}

	@Test
	public void callDialsThePassengerAndSmsSendsThePickedText() throws Exception {
		DriverMainActivity activity = open(20.0, 20.0);
		View tab = tapMarker(activity, PASSENGER_AT);
		tab.findViewById(R.id.CallTaxiButton).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + PASSENGER, call.getDataString());

		tab.findViewById(R.id.SMSTaxiButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(PASSENGER, sms().getDestinationAddress());
		assertEquals("Taxi Man :" + activity.getResources().getStringArray(R.array.Drvier_SMS_DETAILS_array)[1]
				+ "  # 12 Test Road", sms().getText());
	}

	@Test
	public void aSecondTapOnThePassengerThenOneWithoutAFareLeavesNoFareShown() throws Exception {
		DriverMainActivity activity = open(20.0, 20.0);
		View tab = tapMarker(activity, PASSENGER_AT);
		waitFor(() -> text(tab, R.id.UserFare).equals("25 GHS"));
		mapOf(activity).getMap().tapAt(PASSENGER_AT);
		withdrawFare(OTHER);
		tapMarker(activity, OTHER_AT);
		waitFor(() -> text(tab, R.id.UserAddress).equals("No  fare yet"));
		assertEquals("", text(tab, R.id.UserFare));
		assertEquals("", text(tab, R.id.UserFareDate));
	}

	@Test
	public void noPassengerNearShowsTheFlagAndItsInfoWindowSearchesTheTappedPoint() throws Exception {
		DriverMainActivity activity = open(20.6, 20.6);
		waitFor(() -> texts(mapOf(activity).getView()).contains("No Nearby Passenger"));
		GoogleMap map = mapOf(activity).getMap();
		map.tapAt(new LatLng(20.0, 20.0));
		map.tapInfoWindow();
		tapMarker(activity, PASSENGER_AT);
	}

	@Test
	public void withoutAFixTheGpsSettingsDialogOpensTheLocationSettings() throws Exception {
		DriverMainActivity activity = open(null, null);
		View tab = tab(activity, 0).getView();
		assertEquals("Enable location services", text(tab, R.id.addressdetails));
		tab.findViewById(R.id.EnableGPS).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.EnableGPSbutton).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void offlineSearchShowsTheNoInternetNotice() throws Exception {
		DriverMainActivity activity = open(20.0, 20.0);
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		tab(activity, 0).getView().findViewById(R.id.taxi_get_nearby_passenger).performClick();
		assertEquals(R.id.toast_layout_root, ShadowToast.getLatestToast().getView().getId());
	}
}
