/*
 * makeHttpRequest and makeHttpArrayRequest both call getResponseText for the raw answer and differ
 * only in parsing it as an object or an array. Every failure, whether network or parse, is logged
 * under one tag and becomes null, so callers must check for null.
 */
package com.selrerex.siirimtech;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

// Sends form-encoded requests to the backend with HttpURLConnection and parses the JSON answer.
public class JSONParser {

	/**
	 * "POST" sends the pairs in the body, any other method in the query. Returns null when no
	 * answer could be had or it is no JSON object.
	 */
	public JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		String json = getResponseText(url, method, params);
		try {
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			return null;
		}
	}

	/**
	 * The same request for an answer that is a JSON array.
	 */
	public JSONArray makeHttpArrayRequest(String url, String method,
			List<NameValuePair> params) {
		String json = getResponseText(url, method, params);
		try {
			// An answer that is a JSON object, or an empty body, throws here and so also yields
			// null.
			return json == null ? null : new JSONArray(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			return null;
		}
	}

	private String getResponseText(String url, String method,
			List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			// Names and values are URL-encoded as UTF-8 and joined with "&". For example, a car
			// number "GR 2010-20" becomes "GR+2010-20". params must not be null.
			StringBuilder query = new StringBuilder();
			for (NameValuePair pair : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				// A null value leaves just the encoded name, with no "=".
				if (pair.getValue() != null) {
					query.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}

			// Only the exact string "POST" sends a body; any other method, including lower-case
			// "post", appends the query after "?" and uses the default GET.
			if ("POST".equals(method)) {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream os = connection.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			} else {
				connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			}

			// getInputStream throws for an HTTP error status, so such answers also end in the
			// catch and give null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line endings, so each line gets "\n" back. The text therefore ends
			// with a newline, which the JSON parsers accept as trailing whitespace.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			reader.close();
			return sb.toString();
		} catch (IOException e) {
			Log.e("JSON Parser", "Error getting answer " + e.toString());
			return null;
		} finally {
			// Runs on success and failure alike, releasing the connection after the body has been
			// read.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
