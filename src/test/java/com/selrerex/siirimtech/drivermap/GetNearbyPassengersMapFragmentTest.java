package com.selrerex.siirimtech.drivermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selrerex.siirimtech.JSONParser;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.SignupPreferences;
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.drivermain.DriverMainActivity;
import com.selrerex.siirimtech.mapfare.FareAPIConnector;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// J13 through DriverMainActivity's first tab; area 20.x, phones 0202...
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GetNearbyPassengersMapFragmentTest.AddressGeocoder.class)
public class GetNearbyPassengersMapFragmentTest {

	static final String DRIVER = "0202000001", PASSENGER = "0202000002";
	static final LatLng PASSENGER_AT = new LatLng(20.01, 20.01);

	/** Every Geocoder the app makes answers this one address line. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, "12 Test Road");
			return Arrays.asList(address);
		}
	}

	/** Signs up as the sign-up would, sets a GPS fix at lat,lng (none when null) and opens the screen. */
	public static <T extends FragmentActivity> T open(Class<T> screen, String phone, String car, Double lat, Double lng) {
		Application app = RuntimeEnvironment.getApplication();
		String[][] signup = { { "first_name", "Kofi" }, { "last_name", "Mensah" }, { "phone_number", phone },
				{ "user_country_code", "Ghana" }, { "user_country", "GH" }, { "user_country_currency", "GHS" },
				{ "user_car_number", car } };
		for (String[] pair : signup) {
			SignupPreferences.writeString(app, pair[0], pair[1]);
		}
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		if (lat != null) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			shadowOf(locationManager).simulateLocation(fix);
		}
		return Robolectric.buildActivity(screen).setup().get();
	}

	public static String publicKey() throws Exception {
		List<NameValuePair> device = Arrays.<NameValuePair> asList(new BasicNameValuePair("UserDeviceid", "maps-0202"));
		return new JSONParser().makeHttpRequest("https://api.example/verifyuser.php", "POST", device)
				.getString("userPublicKey");
	}

	/** The passenger waits at PASSENGER_AT with a posted fare; the driver opens the main screen at lat,lng. */
	static DriverMainActivity open(Double lat, Double lng) throws Exception {
		FareAPIConnector fare = new FareAPIConnector();
		fare.setValues(PASSENGER, "Central Station", "25 GHS", "2024-05-01", publicKey());
		fare.PostFare();
		new New_Passenger_Api_Connector().PassengerLocationUpdate(PASSENGER_AT.latitude, PASSENGER_AT.longitude, PASSENGER);
		new New_Driver_Api_Connector().RemoveDriverPreviousRequest(DRIVER);
		return open(DriverMainActivity.class, DRIVER, "GR-0202", lat, lng);
	}

	public static Fragment tab(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
	}

	public static SupportMapFragment mapOf(FragmentActivity activity) {
		return (SupportMapFragment) tab(activity).getChildFragmentManager().findFragmentById(R.id.mapContainer);
	}

	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		boolean ok = done.call();
		for (int i = 0; i < 200 && !ok; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			ok = done.call();
		}
		assertTrue(ok);
	}

	/** Waits for the nearby search, then taps the marker at the point until the call/SMS bar shows. */
	public static View tapMarker(final FragmentActivity activity, final LatLng point) throws Exception {
		final GoogleMap map = mapOf(activity).getMap();
		final View callBar = tab(activity).getView().findViewById(R.id.CallandSMSLinearLayout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				map.tapAt(point);
				return callBar.getVisibility() == View.VISIBLE;
			}
		});
		return tab(activity).getView();
	}

	@Test
	public void tapOnNearbyPassengerShowsAddressCallBarAndPostedFare() throws Exception {
		DriverMainActivity activity = open(20.0, 20.0);
		final View tab = tapMarker(activity, PASSENGER_AT);
		assertTrue(texts(mapOf(activity).getView()).contains("12 Test Road"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tab.findViewById(R.id.FareLinearLayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("25 GHS", ((TextView) tab.findViewById(R.id.UserFare)).getText().toString());
		assertEquals("Central Station", ((TextView) tab.findViewById(R.id.UserAddress)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new New_Passenger_Api_Connector().getNearbyTaxi(20.0, 20.0).toString().contains(DRIVER);
			}
		});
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
		SmsManager sms = SmsManager.getDefault();
		assertEquals(PASSENGER, shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Taxi Man :" + activity.getResources().getStringArray(R.array.Drvier_SMS_DETAILS_array)[1]
				+ "  # 12 Test Road", shadowOf(sms).getLastSentTextMessageParams().getText());
	}

	@Test
	public void noPassengerNearShowsTheFlagAndItsInfoWindowSearchesTheTappedPoint() throws Exception {
		final DriverMainActivity activity = open(20.6, 20.6);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(mapOf(activity).getView()).contains("No Nearby Passenger");
			}
		});
		GoogleMap map = mapOf(activity).getMap();
		map.tapAt(new LatLng(20.0, 20.0));
		map.tapInfoWindow();
		tapMarker(activity, PASSENGER_AT);
	}

	@Test
	public void withoutAFixTheGpsSettingsDialogOpensTheLocationSettings() throws Exception {
		DriverMainActivity activity = open(null, null);
		View tab = tab(activity).getView();
		assertEquals("Enable location services", ((TextView) tab.findViewById(R.id.addressdetails)).getText().toString());
		tab.findViewById(R.id.EnableGPS).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.EnableGPSbutton).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void offlineSearchShowsTheNoInternetNotice() throws Exception {
		DriverMainActivity activity = open(20.0, 20.0);
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		tab(activity).getView().findViewById(R.id.taxi_get_nearby_passenger).performClick();
		assertEquals(R.id.toast_layout_root, ShadowToast.getLatestToast().getView().getId());
	}
}
