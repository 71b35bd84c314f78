package com.selrerex.siirimtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.mapfare.FareAPIConnector;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.function.BiFunction;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

// The set-up the tests share: the phone, the backend stand-in and the screens as a user meets them
public class TestHost {

	/** Every Geocoder the app makes answers what answer gives for the point asked for (set it in @Before). */
	@Implements(Geocoder.class)
	public static class Places {
		public static BiFunction<Double, Double, Address> answer;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return Arrays.asList(answer.apply(lat, lng));
		}
	}

	/** An address with this line, and this country and code (null for none). */
	public static Address address(String line, String country, String code) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, line);
		address.setCountryName(country);
		address.setCountryCode(code);
		return address;
	}

	/** Signs up as the sign-up would: phone, first and last name, country, its code, currency, car; as many as given. */
	public static void signedUp(String... values) {
		String[] keys = { "phone_number", "first_name", "last_name", "user_country_code", "user_country",
				"user_country_currency", "user_car_number" };
		for (int i = 0; i < values.length; i++) {
			SignupPreferences.writeString(RuntimeEnvironment.getApplication(), keys[i], values[i]);
		}
	}

	/** Signs up as Kofi Mensah of Ghana, sets a GPS fix at lat,lng (none when null) and opens the screen. */
	public static <T extends FragmentActivity> T open(Class<T> screen, String phone, String car, Double lat, Double lng) {
		signedUp(phone, "Kofi", "Mensah", "Ghana", "GH", "GHS", car);
		LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		if (lat != null) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			shadowOf(locationManager).simulateLocation(fix);
		}
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The fragment in a plain FragmentActivity, opened as open does. */
	public static FragmentActivity host(Fragment fragment, String phone, double lat, double lng) {
		FragmentActivity activity = open(FragmentActivity.class, phone, null, lat, lng);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** The main screen's tab at this index. */
	public static Fragment tab(FragmentActivity activity, int index) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
	}

	public static SupportMapFragment mapOf(FragmentActivity activity) {
		return (SupportMapFragment) tab(activity, 0).getChildFragmentManager().findFragmentById(R.id.mapContainer);
	}

	/** Waits for the nearby search, then taps the marker at the point until the call/SMS bar shows. */
	public static View tapMarker(FragmentActivity activity, LatLng point) throws Exception {
		GoogleMap map = mapOf(activity).getMap();
		View callBar = tab(activity, 0).getView().findViewById(R.id.CallandSMSLinearLayout);
		waitFor(() -> {
			map.tapAt(point);
			return callBar.getVisibility() == View.VISIBLE;
		});
		return tab(activity, 0).getView();
	}

	/** Waits for the one row near, clicks it and waits for its fare; returns the row's phone. */
	public static String selectOnlyRow(FragmentActivity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		TextView fare = (TextView) activity.findViewById(R.id.FarePostedTextView);
		await(() -> list.getChildCount() > 0);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		await(() -> fare.length() > 0);
		assertTrue(list.isItemChecked(0));
		return text(list.getChildAt(0), R.id.UserPhoneNumber);
	}

	/** Calls the selected row twice: the call's end relaunches once; once the fragment goes, no GPS listener and no relaunch. */
	public static void callTwiceThenLeave(FragmentActivity activity, Fragment fragment) throws Exception {
		activity.findViewById(R.id.action_call).performClick();
		activity.findViewById(R.id.action_call).performClick();
		assertEquals(1, relaunchesAfterACall(activity));
		activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
		assertEquals(0, relaunchesAfterACall(activity));
	}

	/** Withdraws that phone's fare, selects the one row anew (off, then on) and waits until it says it has none. */
	public static void reselectOnlyRowWithoutItsFare(FragmentActivity activity, String phone) throws Exception {
		withdrawFare(phone);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> text(activity.findViewById(android.R.id.content), R.id.DestinationTextView)
				.equals("No destination & Fare"));
	}

	/** Runs the main looper, with pauses for the background work, until done answers neither null nor false (10 s at most). */
	public static <T> T await(Callable<T> done) throws Exception {
		T t;
		for (int i = 0; ((t = done.call()) == null || Boolean.FALSE.equals(t)) && i < 200; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return t;
	}

	/** The screen the activity opens next, once the background work has opened it. */
	public static Intent opened(Activity activity) throws Exception {
		return await(() -> shadowOf(activity).getNextStartedActivity());
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		assertTrue(await(done));
	}

	/** Ends a call (off hook, then idle) and counts the screens the app opens after it. */
	public static int relaunchesAfterACall(FragmentActivity activity) {
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		while (shadowOf(activity).getNextStartedActivity() != null);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		int relaunches = 0;
		while (shadowOf(activity).getNextStartedActivity() != null) {
			relaunches++;
		}
		return relaunches;
	}

	/** Runs tap with every connection failing and waits for the progress dialog it shows to close. */
	public static void offline(Runnable tap) throws Exception {
		ProxySelector plain = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			tap.run();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			ProxySelector.setDefault(plain);
		}
	}

	/** A POST to the backend with the given name/value pairs, as the app sends them. */
	public static JSONObject post(String url, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return new JSONParser().makeHttpRequest(url, "POST", params);
	}

	public static String publicKey(String device) throws Exception {
		return post("https://api.example/verifyuser.php", "UserDeviceid", device).getString("userPublicKey");
	}

	public static JSONObject registerDriver(String key, String name, String phone, String car) {
		return post("https://api.example/save_driver_registration.php", "UserPublic", key, "UserSignupName", name,
				"UserSignupPhoneNumber", phone, "UserSignupCarNumber", car);
	}

	public static void withdrawFare(String phone) {
		FareAPIConnector fare = new FareAPIConnector();
		fare.setFareRemovalValues(phone);
		fare.RemoveFare();
	}

	public static JSONObject userFare(String phone) {
		return post("http://fares.example/get_user_fare.php", "ContactID", phone);
	}

	/** The taxi with this phone a passenger at lat,lng finds nearby, or null. */
	public static JSONObject taxiNear(double lat, double lng, String phone) throws Exception {
		return find(new New_Passenger_Api_Connector().getNearbyTaxi(lat, lng), "phonenumber", phone);
	}

	/** The passenger with this phone a driver at lat,lng finds nearby, or null. */
	public static JSONObject passengerNear(double lat, double lng, String phone) throws Exception {
		return find(new New_Driver_Api_Connector().DriverGetNearbyPassenger(lat, lng), "phone", phone);
	}

	private static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (value.equals(list.getJSONObject(i).getString(key))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	public static ShadowSmsManager.TextSmsParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	public static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** Every text in the view, a line each. */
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
}
