/*
 * Robolectric tests of the driver and passenger edit-account screens. registered() gets keys from
 * the backend, registers a driver with them, stores them and signs up on the device. updatedTaxi()
 * clicks update, checks which screen is opened and then reads the taxi record back through a taxi
 * search at one point. The tests check the server record, the stored sign-up values and what a
 * refused edit leaves unchanged.
 */
package com.selrerex.siirimtech.editaccount;

import static com.selrerex.siirimtech.TestHost.opened;
import static com.selrerex.siirimtech.TestHost.post;
import static com.selrerex.siirimtech.TestHost.registerDriver;
import static com.selrerex.siirimtech.TestHost.signedUp;
import static com.selrerex.siirimtech.TestHost.taxiNear;
import static com.selrerex.siirimtech.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.SignupPreferences;
import com.selrerex.siirimtech.drivermain.DriverMainActivity;
import com.selrerex.siirimtech.passengermain.PassengerMainActivity;
import com.selrerex.siirimtech.verificationkey.VerificationPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditAccountTest {

	/**
	 * The application context that the preference helpers read and write.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	// A driver registered on the backend stand-in and signed up on this device
	void registered(String phone) throws Exception {
		// The device id is posted to the verifyuser endpoint, and its reply supplies both
		// userPublicKey and userverify.
		JSONObject keys = post("https://api.example/verifyuser.php", "UserDeviceid", "device-" + phone);
		// Registration must report success 1 with the key that was just issued.
		assertEquals(1, registerDriver(keys.getString("userPublicKey"), "Kofi Asante", phone, "GR 1234").getInt("success"));
		// Both keys are stored under user_public_key and user_key_name before the screen opens.
		VerificationPreference.writeString(app, "user_public_key", keys.getString("userPublicKey"));
		VerificationPreference.writeString(app, "user_key_name", keys.getString("userverify"));
		signedUp(phone, "Kofi", "Asante", null, null, null, "GR 1234");
	}

	// Clicks update and waits for the screen it opens; then the taxi as a passenger nearby finds it
	JSONObject updatedTaxi(Activity screen, Class<?> opens, String phone) throws Exception {
		screen.findViewById(R.id.update_account_button).performClick();
		// The intent from opened(screen) must name the expected activity class, so a wrong target
		// fails here.
		assertEquals(opens.getName(), opened(screen).getComponent().getClassName());
		// The record is moved to 30.3,30.3 so that a taxi search at the same point returns it with
		// its fullname and carnumber.
		new New_Driver_Api_Connector().DriverLocationUpdate(30.3, 30.3, phone);
		return taxiNear(30.3, 30.3, phone);
	}

	@Test
	public void driverUpdateIsSavedByServer() throws Exception {
		registered("0203400");
		EditDriverAccount screen = Robolectric.buildActivity(EditDriverAccount.class).setup().get();
		((EditText) screen.findViewById(R.id.lastname_entry)).setText("Boateng");
		((EditText) screen.findViewById(R.id.carnumber_plate_entry)).setText("GT 4242");
		JSONObject taxi = updatedTaxi(screen, DriverMainActivity.class, "0203400");
		// Only the last name changed, so the full name joins the signed-up first name "Kofi" with
		// "Boateng".
		assertEquals("Kofi Boateng", taxi.getString("fullname"));
		assertEquals("GT 4242", taxi.getString("carnumber"));
		// The edit must also reach the device's stored last_name.
		assertEquals("Boateng", SignupPreferences.readString(app, "last_name"));
	}

	@Test
	public void driverShortLastNameIsRefused() {
		signedUp("0203401", null, "Asante");
		EditDriverAccount screen = Robolectric.buildActivity(EditDriverAccount.class).setup().get();
		((EditText) screen.findViewById(R.id.lastname_entry)).setText("Bo");
		screen.findViewById(R.id.update_account_button).performClick();
		// "Bo" has two letters and is refused: the error appears in YourFullNametextView, the
		// stored last name stays "Asante" and no screen is started.
		assertEquals("Invalid Last name", text(screen.getWindow().getDecorView(), R.id.YourFullNametextView));
		assertEquals("Asante", SignupPreferences.readString(app, "last_name"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void passengerScreenOpensWithNoStoredNameOrPhone() {
		// Nothing is signed up in this test, so both fields must open empty.
		EditPassengerAccount screen = Robolectric.buildActivity(EditPassengerAccount.class).setup().get();
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.lastname_entry));
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.phone_text_view));
	}

	@Test
	public void passengerUpdateIsSavedByServer() throws Exception {
		registered("0203410");
		EditPassengerAccount screen = Robolectric.buildActivity(EditPassengerAccount.class).setup().get();
		((EditText) screen.findViewById(R.id.firstname_entry)).setText("Kofi");
		((EditText) screen.findViewById(R.id.lastname_entry)).setText("Owusu");
		// Both update tests use the same DriverLocationUpdate path, so the passenger's new name is
		// also read back from the taxi record made by registered().
		JSONObject taxi = updatedTaxi(screen, PassengerMainActivity.class, "0203410");
		assertEquals("Kofi Owusu", taxi.getString("fullname"));
	}
}
