package com.selrerex.siirimtech.editaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.JSONParser;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.SignupPreferences;
import com.selrerex.siirimtech.drivermain.DriverMainActivity;
import com.selrerex.siirimtech.passengermain.PassengerMainActivity;
import com.selrerex.siirimtech.verificationkey.VerificationPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditAccountTest {

	final Context app = RuntimeEnvironment.getApplication();

	// A driver registered on the backend stand-in and signed up on this device
	void registered(String phone) throws Exception {
		JSONParser parser = new JSONParser();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserDeviceid", "device-" + phone));
		JSONObject keys = parser.makeHttpRequest("https://api.example/verifyuser.php", "POST", params);
		params.clear();
		params.add(new BasicNameValuePair("UserSignupName", "Kofi Asante"));
		params.add(new BasicNameValuePair("UserSignupPhoneNumber", phone));
		params.add(new BasicNameValuePair("UserSignupCarNumber", "GR 1234"));
		params.add(new BasicNameValuePair("UserPublic", keys.getString("userPublicKey")));
		assertEquals(1, parser.makeHttpRequest("https://api.example/save_driver_registration.php", "POST", params)
				.getInt("success"));
		VerificationPreference.writeString(app, "user_public_key", keys.getString("userPublicKey"));
		VerificationPreference.writeString(app, "user_key_name", keys.getString("userverify"));
		SignupPreferences.writeString(app, "first_name", "Kofi");
		SignupPreferences.writeString(app, "last_name", "Asante");
		SignupPreferences.writeString(app, "phone_number", phone);
		SignupPreferences.writeString(app, "user_car_number", "GR 1234");
	}

	// Clicks update and waits for the screen it opens; then the taxi as a passenger nearby finds it
	JSONObject updatedTaxi(Activity screen, Class<?> opens, String phone) throws Exception {
		screen.findViewById(R.id.update_account_button).performClick();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(opens.getName(), next.getComponent().getClassName());
		new New_Driver_Api_Connector().DriverLocationUpdate(30.3, 30.3, phone);
		JSONArray taxis = new New_Passenger_Api_Connector().getNearbyTaxi(30.3, 30.3);
		for (int i = 0; i < taxis.length(); i++) {
			if (taxis.getJSONObject(i).getString("phonenumber").equals(phone)) {
				return taxis.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void driverUpdateIsSavedByServer() throws Exception {
		registered("0203400");
		EditDriverAccount screen = Robolectric.buildActivity(EditDriverAccount.class).setup().get();
		((EditText) screen.findViewById(R.id.lastname_entry)).setText("Boateng");
		((EditText) screen.findViewById(R.id.carnumber_plate_entry)).setText("GT 4242");
		JSONObject taxi = updatedTaxi(screen, DriverMainActivity.class, "0203400");
		assertEquals("Kofi Boateng", taxi.getString("fullname"));
		assertEquals("GT 4242", taxi.getString("carnumber"));
		assertEquals("Boateng", SignupPreferences.readString(app, "last_name"));
	}

	@Test
	public void driverShortLastNameIsRefused() {
		SignupPreferences.writeString(app, "last_name", "Asante");
		SignupPreferences.writeString(app, "phone_number", "0203401");
		EditDriverAccount screen = Robolectric.buildActivity(EditDriverAccount.class).setup().get();
		((EditText) screen.findViewById(R.id.lastname_entry)).setText("Bo");
		screen.findViewById(R.id.update_account_button).performClick();
		assertEquals("Invalid Last name", ((TextView) screen.findViewById(R.id.YourFullNametextView)).getText().toString());
		assertEquals("Asante", SignupPreferences.readString(app, "last_name"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void passengerUpdateIsSavedByServer() throws Exception {
		registered("0203410");
		EditPassengerAccount screen = Robolectric.buildActivity(EditPassengerAccount.class).setup().get();
		((EditText) screen.findViewById(R.id.firstname_entry)).setText("Kofi");
		((EditText) screen.findViewById(R.id.lastname_entry)).setText("Owusu");
		JSONObject taxi = updatedTaxi(screen, PassengerMainActivity.class, "0203410");
		assertEquals("Kofi Owusu", taxi.getString("fullname"));
	}
}
