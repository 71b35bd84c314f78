/*
 * Mirrors the driver connector for passengers. Each method builds its POST pairs, sends them
 * through its own JSONParser to a passenger endpoint, and returns the parsed array, or null on any
 * network or parse failure. No state is kept between calls.
 */
package com.selrerex.siirimtech.API;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import com.selrerex.siirimtech.JSONParser;

// The passenger's calls to the backend: nearby taxis, location update, request removal
public class New_Passenger_Api_Connector {

	private static String url_nearby_taxis = "https://api.example/get_nearby_taxis.php";
	private static String url_location_update = "https://api.example/update_passenger_location.php";
	private static String url_remove_request = "https://api.example/remove_passenger_request.php";

	JSONParser jsonParser = new JSONParser();

	// Taxis within the search radius of the point, or null without an answer
	public JSONArray getNearbyTaxi(double lat, double lng) {
		// Latitude and longitude are sent as Double.toString text, for example 10.7 as "10.7".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserLatitude", String.valueOf(lat)));
		params.add(new BasicNameValuePair("UserLongitude", String.valueOf(lng)));
		return jsonParser.makeHttpArrayRequest(url_nearby_taxis, "POST", params);
	}

	/**
	 * The keys match the driver's location update, but the endpoint differs. The phone number goes
	 * with the position, and a null phone would be sent as a name without a value.
	 */
	public JSONArray PassengerLocationUpdate(double lat, double lng, String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserLatitude", String.valueOf(lat)));
		params.add(new BasicNameValuePair("UserLongitude", String.valueOf(lng)));
		params.add(new BasicNameValuePair("UserPhoneNumber", phone));
		return jsonParser.makeHttpArrayRequest(url_location_update, "POST", params);
	}

	/**
	 * Only the phone number is posted, the same value PassengerLocationUpdate sent.
	 */
	public JSONArray RemovePassengerPreviousRequest(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserPhoneNumber", phone));
		return jsonParser.makeHttpArrayRequest(url_remove_request, "POST", params);
	}
}
