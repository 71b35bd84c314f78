package com.selrerex.siirimtech.API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selrerex.siirimtech.JSONParser;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The location connectors against the backend stand-in; area 10.x, phones 0201...
@RunWith(RobolectricTestRunner.class)
public class ApiConnectorsTest {

	static final String DRIVER = "0201000001", PASSENGER = "0201000002";

	New_Driver_Api_Connector driver = new New_Driver_Api_Connector();
	New_Passenger_Api_Connector passenger = new New_Passenger_Api_Connector();

	@Test
	public void driverLocationIsFoundNearbyWithRegistrationUntilRemoved() throws Exception {
		JSONParser parser = new JSONParser();
		String key = parser.makeHttpRequest("https://api.example/verifyuser.php", "POST",
				Arrays.asList(new BasicNameValuePair("UserDeviceid", "0201-device")))
				.getString("userPublicKey");
		assertEquals(1, parser.makeHttpRequest("https://api.example/save_driver_registration.php", "POST",
				Arrays.asList(new BasicNameValuePair("UserSignupName", "Kofi   Mensah"),
						new BasicNameValuePair("UserSignupPhoneNumber", DRIVER),
						new BasicNameValuePair("UserSignupCarNumber", "GR 2010-20"),
						new BasicNameValuePair("UserPublic", key))).getInt("success"));

		driver.DriverLocationUpdate(10.50, 10.50, DRIVER);

		JSONObject taxi = find(passenger.getNearbyTaxi(10.52, 10.51), "phonenumber", DRIVER);
		assertEquals("Kofi   Mensah", taxi.getString("fullname"));
		assertEquals("GR 2010-20", taxi.getString("carnumber"));
		assertEquals(10.50, taxi.getDouble("latitude"), 1e-9);
		assertEquals(10.50, taxi.getDouble("longitude"), 1e-9);
		// About 8 km away: outside the 5 km radius
		assertNull(find(passenger.getNearbyTaxi(10.55, 10.555), "phonenumber", DRIVER));

		driver.RemoveDriverPreviousRequest(DRIVER);
		assertNull(find(passenger.getNearbyTaxi(10.50, 10.50), "phonenumber", DRIVER));
	}

	@Test
	public void passengerLocationIsFoundByDriverUntilRemoved() throws Exception {
		passenger.PassengerLocationUpdate(10.70, 10.70, PASSENGER);

		JSONObject found = find(driver.DriverGetNearbyPassenger(10.71, 10.72), "phone", PASSENGER);
		assertEquals(10.70, found.getDouble("latitude"), 1e-9);
		assertEquals(10.70, found.getDouble("longitude"), 1e-9);

		passenger.RemovePassengerPreviousRequest(PASSENGER);
		assertNull(find(driver.DriverGetNearbyPassenger(10.70, 10.70), "phone", PASSENGER));
	}

	// The entry whose key has that value, or null
	static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (value.equals(list.getJSONObject(i).getString(key))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}
}
