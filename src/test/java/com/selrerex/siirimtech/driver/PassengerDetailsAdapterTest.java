/*
 * Checks that the driver package's passenger adapter builds a row showing the drawable named by
 * the property's icon, with the phone, latitude and longitude exactly as given. getView is called
 * with no view to reuse and a FrameLayout parent, so the row is inflated fresh.
 */
package com.selrerex.siirimtech.driver;

import static com.selrerex.siirimtech.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.drivergetpassenger.PassengerProperty;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The driver package's row adds the passenger's position
@RunWith(RobolectricTestRunner.class)
public class PassengerDetailsAdapterTest {

	@Test
	public void rowShowsTheIconPhoneAndPosition() {
		Context app = RuntimeEnvironment.getApplication();
		PassengerProperty passenger = new PassengerProperty();
		passenger.setIcon("map_passenger_picked");
		passenger.setPassengerPhone("0205401");
		passenger.setLatitude("50.9");
		passenger.setLongitude("50.8");
		// getCreatedFromResId tells which resource the drawable was loaded from, so the name
		// map_passenger_picked must resolve to R.drawable.map_passenger_picked.
		View row = new PassengerDetailsAdapter(app, Arrays.asList(passenger)).getView(0, null, new FrameLayout(app));
		assertEquals(R.drawable.map_passenger_picked,
				shadowOf(((ImageView) row.findViewById(R.id.PassengerIcon)).getDrawable()).getCreatedFromResId());
		assertEquals("0205401", text(row, R.id.PhoneNumberTxt));
		assertEquals("50.9", text(row, R.id.lat));
		assertEquals("50.8", text(row, R.id.lon));
	}
}
