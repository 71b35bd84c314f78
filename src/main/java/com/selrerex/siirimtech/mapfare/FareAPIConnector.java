/*
 * Holds the last values set and builds POST pairs from them, so setValues must come before
 * PostFare and setFareRemovalValues before RemoveFare. The fields persist between calls on one
 * instance. setFareRemovalValues changes only the phone and leaves the other four as they were.
 */
package com.selrerex.siirimtech.mapfare;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.selrerex.siirimtech.JSONParser;

// Posts a user's fare to the backend and removes it again
public class FareAPIConnector {

	private static String url_post_fare = "https://api.example/post_fare.php";
	private static String url_remove_fare = "https://api.example/remove_fare.php";

	JSONParser jsonParser = new JSONParser();
	private String phone, address, fare, date, publicKey;

	public void setValues(String phone, String address, String fare,
			String date, String publicKey) {
		this.phone = phone;
		this.address = address;
		this.fare = fare;
		this.date = date;
		this.publicKey = publicKey;
	}

	public void setFareRemovalValues(String phone) {
		this.phone = phone;
	}

	// The answer's "success", or null without an answer
	public JSONObject PostFare() {
		// A field left null, as on a fresh instance, is sent as its bare name without "=", for
		// example UserFare alone. The result is the whole parsed object, or null when the request
		// or parsing fails.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserPhoneNumber", phone));
		params.add(new BasicNameValuePair("UserDestination", address));
		params.add(new BasicNameValuePair("UserFare", fare));
		params.add(new BasicNameValuePair("UserFareDate", date));
		params.add(new BasicNameValuePair("UserPublic", publicKey));
		return jsonParser.makeHttpRequest(url_post_fare, "POST", params);
	}

	/**
	 * Sends only the phone; the other stored fields play no part in removal.
	 */
	public JSONObject RemoveFare() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserPhoneNumber", phone));
		return jsonParser.makeHttpRequest(url_remove_fare, "POST", params);
	}
}
