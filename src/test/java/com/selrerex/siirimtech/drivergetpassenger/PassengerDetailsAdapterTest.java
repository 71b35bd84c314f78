/*
 * Checks that the adapter turns a PassengerProperty into a row showing the drawable named by its
 * icon and its phone number, inflated fresh under a FrameLayout parent.
 */
package com.selrerex.siirimtech.drivergetpassenger;

import static com.selrerex.siirimtech.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrerex.siirimtech.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A row per PassengerProperty with its icon and phone
@RunWith(RobolectricTestRunner.class)
public class PassengerDetailsAdapterTest {

	@Test
	public void rowShowsTheIconAndPhone() {
		Context app = RuntimeEnvironment.getApplication();
		PassengerProperty passenger = new PassengerProperty();
		passenger.setIcon("map_passenger");
		passenger.setPassengerPhone("0205301");
		// getCreatedFromResId reports the resource the icon was loaded from, so the icon name
		// map_passenger must resolve to R.drawable.map_passenger.
		View row = new PassengerDetailsAdapter(app, Arrays.asList(passenger)).getView(0, null, new FrameLayout(app));
		assertEquals(R.drawable.map_passenger,
				shadowOf(((ImageView) row.findViewById(R.id.PassengerIcon)).getDrawable()).getCreatedFromResId());
		assertEquals("0205301", text(row, R.id.PhoneNumberTxt));
	}
}
