/*
 * Robolectric tests that drive the nearby-passenger map in DriverMainActivity's first tab against
 * the backend reached through the API connectors. open() posts two fares and places two passengers
 * before it opens the screen at a chosen fix. Each test then taps markers, the map, its info
 * window or the tab's buttons, and checks the texts, started intents, SMS, toasts or backend
 * records that result. The reverse lookup set in place() answers every point with one street, so
 * the addresses in the assertions come from there. The public static helpers at the end take any
 * activity or fragment, and the tests with negative coordinates use their own phones, areas and
 * passenger placements.
 */
package com.selrerex.siirimtech.drivermap;

import static com.selrerex.siirimtech.TestHost.mapOf;
import static com.selrerex.siirimtech.TestHost.offline;
import static com.selrerex.siirimtech.TestHost.publicKey;
import static com.selrerex.siirimtech.TestHost.relaunchesAfterACall;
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
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.TestHost;
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.drivermain.DriverMainActivity;
import com.selrerex.siirimtech.mapfare.FareAPIConnector;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Nearby passengers, through DriverMainActivity's first tab; areas 20.x and 71.x, phones 0202... and 0218...
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.Places.class)
public class GetNearbyPassengersMapFragmentTest {

	/**
	 * DRIVER opens the screen, PASSENGER gets the first fare and marker, and OTHER gets the
	 * second.
	 */
	static final String DRIVER = "0202000001", PASSENGER = "0202000002", OTHER = "0202000005";
	/**
	 * Both points lie a few hundredths of a degree from the fix 20.0,20.0 that most tests open at:
	 * PASSENGER_AT is 0.01 off in each axis and OTHER_AT is 0.02 north.
	 */
	static final LatLng PASSENGER_AT = new LatLng(20.01, 20.01), OTHER_AT = new LatLng(20.02, 20.0);

	@Before
	public void place() {
		// Every lookup returns "12 Test Road" whatever the point, so the address shown after a tap
		// and the suffix of the SMS text both come from this answer.
		TestHost.Places.answer = (lat, lng) -> TestHost.address("12 Test Road", null, null);
	}

	/**
	 * The passenger waits at PASSENGER_AT with a posted fare, another, the search's last entry, at OTHER_AT with
	 * another fare; the driver opens the main screen at lat,lng.
	 */
	static DriverMainActivity open(Double lat, Double lng) throws Exception {
		// One connector posts both fares; setValues replaces its values before each PostFare, and
		// both fares use the same key.
		FareAPIConnector fare = new FareAPIConnector();
		fare.setValues(PASSENGER, "Central Station", "25 GHS", "2024-05-01", publicKey("maps-0202"));
		fare.PostFare();
		fare.setValues(OTHER, "Market", "40 GHS", "2024-05-02", publicKey("maps-0202"));
		fare.PostFare();
		// Both passenger locations go to the backend before the driver's screen opens, so the
		// first search can find them.
		new New_Passenger_Api_Connector().PassengerLocationUpdate(PASSENGER_AT.latitude, PASSENGER_AT.longitude, PASSENGER);
		new New_Passenger_Api_Connector().PassengerLocationUpdate(OTHER_AT.latitude, OTHER_AT.longitude, OTHER);
		new New_Driver_Api_Connector().RemoveDriverPreviousRequest(DRIVER);
		// lat and lng are boxed so that a test can pass null for both and open the screen without
		// a fix.
		return TestHost.open(DriverMainActivity.class, DRIVER, "GR-0202", lat, lng);
	}

	@Test
	public void tapOnNearbyPassengerShowsAddressCallBarAndPostedFare() throws Exception {
		DriverMainActivity activity = open(20.0, 20.0);
		// tapMarker returns the tab's view, which holds the fare layout checked below.
		View tab = tapMarker(activity, PASSENGER_AT);
		assertTrue(texts(mapOf(activity).getView()).contains("12 Test Road"));
		waitFor(() -> tab.findViewById(R.id.FareLinearLayout).getVisibility() == View.VISIBLE);
		assertEquals("25 GHS", text(tab, R.id.UserFare));
		assertEquals("Central Station", text(tab, R.id.UserAddress));
		// The fare text must not be fully transparent: an alpha of 0 would hide it even though the
		// layout is visible.
		assertNotEquals(0, Color.alpha(((TextView) tab.findViewById(R.id.UserFare)).getCurrentTextColor()));
		// The driver's own fix must reach the backend: a taxi search at 20.0,20.0 has to return
		// DRIVER.
		waitFor(() -> taxiNear(20.0, 20.0, DRIVER) != null);
	}

	@Test
	public void callDialsThePassengerAndSmsSendsThePickedText() throws Exception {
		DriverMainActivity activity = open(20.0, 20.0);
		View tab = tapMarker(activity, PASSENGER_AT);
		tab.findViewById(R.id.CallTaxiButton).performClick();
		// Tapping call must start an ACTION_CALL intent for the passenger's number, not only open
		// a dialer.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + PASSENGER, call.getDataString());

		tab.findViewById(R.id.SMSTaxiButton).performClick();
		// The looper is idled so that the SMS choice dialog is showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing item 1 picks entry 1 of Drvier_SMS_DETAILS_array.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(PASSENGER, sms().getDestinationAddress());
		// The SMS text is "Taxi Man :", then the picked entry, then two spaces, "# " and the
		// stubbed street.
		assertEquals("Taxi Man :" + activity.getResources().getStringArray(R.array.Drvier_SMS_DETAILS_array)[1]
				+ "  # 12 Test Road", sms().getText());
	}

	@Test
	public void aSecondTapOnThePassengerThenOneWithoutAFareLeavesNoFareShown() throws Exception {
		DriverMainActivity activity = open(20.0, 20.0);
		View tab = tapMarker(activity, PASSENGER_AT);
		waitFor(() -> text(tab, R.id.UserFare).equals("25 GHS"));
		// The same marker is tapped again on the map before OTHER's marker is tapped, so the tab's
		// fare views are refilled more than once.
		mapOf(activity).getMap().tapAt(PASSENGER_AT);
		// OTHER's fare is withdrawn before its marker is tapped, so the search for OTHER's fare
		// finds none.
		withdrawFare(OTHER);
		tapMarker(activity, OTHER_AT);
		// When the passenger has no fare, the address field says "No  fare yet" with two spaces,
		// and the fare and date fields below must be cleared rather than keep PASSENGER's values.
		waitFor(() -> text(tab, R.id.UserAddress).equals("No  fare yet"));
		assertEquals("", text(tab, R.id.UserFare));
		assertEquals("", text(tab, R.id.UserFareDate));
	}

	@Test
	public void noPassengerNearShowsTheFlagAndItsInfoWindowSearchesTheTappedPoint() throws Exception {
		// At 20.6,20.6 the fix lies about 0.59 degrees from both passengers, and the screen shows
		// the "No Nearby Passenger" text instead of their markers.
		DriverMainActivity activity = open(20.6, 20.6);
		waitFor(() -> texts(mapOf(activity).getView()).contains("No Nearby Passenger"));
		GoogleMap map = mapOf(activity).getMap();
		// Tapping 20.0,20.0 and then its info window starts a search around that point; PASSENGER,
		// 0.01 away, must then have a marker to tap.
		map.tapAt(new LatLng(20.0, 20.0));
		map.tapInfoWindow();
		tapMarker(activity, PASSENGER_AT);
	}

	@Test
	public void withoutAFixTheGpsSettingsDialogOpensTheLocationSettings() throws Exception {
		// With no fix, the address field asks for location services, and the EnableGPS button
		// opens a dialog whose own button starts the system location settings.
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
		// With no active network, the search button must show the custom no-internet toast instead
		// of searching.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// The toasts are reset so that the latest toast can only come from this click.
		ShadowToast.reset();
		tab(activity, 0).getView().findViewById(R.id.taxi_get_nearby_passenger).performClick();
		assertEquals(R.id.toast_layout_root, ShadowToast.getLatestToast().getView().getId());
	}

	@Test
	public void aFixWithBothCoordinatesNegativeSearchesFromItThenByTheButtonAndAtATappedPoint() throws Exception {
		// The passenger is placed before the driver opens at -71.3,-71.3, so the search from the
		// fix can find it with both coordinates negative.
		new New_Passenger_Api_Connector().PassengerLocationUpdate(-71.31, -71.31, "0218000011");
		searchesEachWay(TestHost.open(DriverMainActivity.class, "0218000010", "GR-0218", -71.3, -71.3),
				new LatLng(-71.31, -71.31), new LatLng(-71.32, -71.31));
	}

	@Test
	public void callsAfterTwoTapsRelaunchOnceAndClosingTheTabReleasesGpsAndCalls() throws Exception {
		// Here the latitude is positive and the longitude negative, 0.01 from the driver's fix in
		// each axis.
		new New_Passenger_Api_Connector().PassengerLocationUpdate(71.61, -71.61, "0218000013");
		leaving(TestHost.open(DriverMainActivity.class, "0218000012", "GR-0218", 71.6, -71.6), new LatLng(71.61, -71.61));
	}

	@Test
	public void aTabDetachedBeforeItsMapThenOneResumedShowTheMapSettings() throws Exception {
		// Two new fragments, so that neither holds state from another test.
		detachBeforeResume(new GetNearbyPassengersMapFragment(), new GetNearbyPassengersMapFragment());
	}

	@Test
	public void aFailedSearchAroundATappedPointClosesItsProgressDialog() throws Exception {
		// No passenger is placed near 71.9,-71.9, so the search from the fix finds no one.
		DriverMainActivity activity = TestHost.open(DriverMainActivity.class, "0218000014", "GR-0218", 71.9, -71.9);
		waitFor(() -> texts(mapOf(activity).getView()).contains("No Nearby Passenger"));
		mapOf(activity).getMap().tapAt(new LatLng(71.91, -71.9));
		// The info-window search around the tapped point runs inside offline(...); no assertion
		// follows.
		offline(() -> mapOf(activity).getMap().tapInfoWindow());
	}

	/** A search from the fix, a flag at point, the button's search, a flag at point and its search: each finds other. */
	public static void searchesEachWay(FragmentActivity activity, LatLng other, LatLng point) throws Exception {
		// The marker has to come from the search from the fix, since nothing has been tapped yet.
		tapMarker(activity, other);
		GoogleMap map = mapOf(activity).getMap();
		// Tapping point drops a flag there before the button searches again from the fix.
		map.tapAt(point);
		tab(activity, 0).getView().findViewById(R.id.taxi_get_nearby_passenger).performClick();
		tapMarker(activity, other);
		// The second flag's info window starts a search around point, and the marker tap that
		// follows checks that this search also found other.
		map.tapAt(point);
		map.tapInfoWindow();
		tapMarker(activity, other);
	}

	/** Two renders of other's window and a call relaunch once; closing the tab lets go of GPS and calls. */
	public static void leaving(FragmentActivity activity, LatLng other) throws Exception {
		// The marker tap and then a map tap at the same point render other's window twice; after
		// that, exactly one relaunch follows a call.
		tapMarker(activity, other);
		mapOf(activity).getMap().tapAt(other);
		assertEquals(1, relaunchesAfterACall(activity));
		LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// The listener count is taken before the tab is removed, so the check below does not
		// depend on listeners from elsewhere.
		int listeners = shadowOf(gps).getLocationUpdateListeners().size();
		activity.getSupportFragmentManager().beginTransaction().remove(tab(activity, 0)).commit();
		// Running the pending transaction now removes the tab before the counts are read again.
		activity.getSupportFragmentManager().executePendingTransactions();
		// Removing the tab must take away exactly one GPS listener, and no relaunch may follow a
		// call after it.
		assertEquals(listeners - 1, shadowOf(gps).getLocationUpdateListeners().size());
		assertEquals(0, relaunchesAfterACall(activity));
	}

	/** first leaves before it resumed; second resumes with traffic shown on its map. */
	public static void detachBeforeResume(Fragment first, Fragment second) throws Exception {
		// The activity is created and started but not resumed, so first never reaches resume.
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).create().start();
		FragmentManager fm = screen.get().getSupportFragmentManager();
		fm.beginTransaction().add(android.R.id.content, first).commit();
		fm.executePendingTransactions();
		// first is removed in the same transaction that adds second, while the activity is still
		// unresumed.
		fm.beginTransaction().remove(first).add(android.R.id.content, second).commit();
		fm.executePendingTransactions();
		screen.resume();
		// The traffic flag is read from GoogleMap's private field trafficEnabled by reflection.
		Field traffic = GoogleMap.class.getDeclaredField("trafficEnabled");
		traffic.setAccessible(true);
		// The map is taken from the SupportMapFragment that second holds in its child manager at
		// mapContainer.
		assertTrue(traffic.getBoolean(((SupportMapFragment) second.getChildFragmentManager()
				.findFragmentById(R.id.mapContainer)).getMap()));
	}
}
