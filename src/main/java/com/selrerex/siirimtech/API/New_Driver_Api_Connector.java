/*
 * Builds form pairs for three driver endpoints and hands each list to the shared JSONParser as a
 * POST, returning its parsed JSON array. Nothing is cached between calls, so each call is one
 * network round trip and blocks until the answer arrives.
 */
package com.selrerex.siirimtech.API;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import com.selrerex.siirimtech.JSONParser;

// The driver's calls to the backend: nearby passengers, location update, request removal
public class New_Driver_Api_Connector {

	private static String url_nearby_passengers = "https://api.example/get_nearby_passengers.php";
	private static String url_location_update = "https://api.example/update_driver_location.php";
	private static String url_remove_request = "https://api.example/remove_driver_request.php";

	/**
	 * Each connector instance has its own parser; the endpoint addresses are shared statics.
	 */
	JSONParser jsonParser = new JSONParser();

	// Passengers within the search radius of the point, or null without an answer
	public JSONArray DriverGetNearbyPassenger(double lat, double lng) {
		// Coordinates go out as String.valueOf text, so 10.5 is sent as "10.5", and very small
		// values take exponent form, for example 0.0001 as "1.0E-4".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserLatitude", String.valueOf(lat)));
		params.add(new BasicNameValuePair("UserLongitude", String.valueOf(lng)));
		return jsonParser.makeHttpArrayRequest(url_nearby_passengers, "POST", params);
	}

	/**
	 * Sends the driver's current position together with the phone number. The result is the parsed
	 * array, or null when the request or parsing fails. A null phone is sent as a bare name with
	 * no "=".
	 */
	public JSONArray DriverLocationUpdate(double lat, double lng, String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserLatitude", String.valueOf(lat)));
		params.add(new BasicNameValuePair("UserLongitude", String.valueOf(lng)));
		params.add(new BasicNameValuePair("UserPhoneNumber", phone));
		return jsonParser.makeHttpArrayRequest(url_location_update, "POST", params);
	}

	/**
	 * The phone number is the only pair sent, so removal is keyed on the same value that
	 * DriverLocationUpdate sent.
	 */
	public JSONArray RemoveDriverPreviousRequest(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserPhoneNumber", phone));
		return jsonParser.makeHttpArrayRequest(url_remove_request, "POST", params);
	}
}
