package com.selrerex.siirimtech.driver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrerex.siirimtech.JSONParser;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.SignupPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Test host of the list fragments (J18, J19): area 50.x, phones 0205...
public class ListHost {

	/** Every Geocoder the app makes names the road by the point asked for. */
	@Implements(Geocoder.class)
	public static class Road {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, "Road at " + lat + "," + lng);
			return Arrays.asList(address);
		}
	}

	/** A POST to the backend with the given name/value pairs, as the app sends them. */
	public static JSONObject post(String endpoint, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return new JSONParser().makeHttpRequest("https://api.example/" + endpoint, "POST", params);
	}

	/** Signed up as phone with a GPS fix at lat,lng: the fragment in a plain FragmentActivity. */
	public static FragmentActivity host(Fragment fragment, String phone, double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		SignupPreferences.writeString(app, "phone_number", phone);
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf(locationManager).simulateLocation(fix);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** Waits for the one row near, clicks it and waits for its fare; returns the row's phone. */
	public static String selectOnlyRow(FragmentActivity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		TextView fare = (TextView) activity.findViewById(R.id.FarePostedTextView);
		for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
			idle();
		}
		assertEquals(1, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		for (int i = 0; i < 100 && fare.length() == 0; i++) {
			idle();
		}
		assertTrue(list.isItemChecked(0));
		return text(list.getChildAt(0), R.id.UserPhoneNumber);
	}

	public static void idle() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
