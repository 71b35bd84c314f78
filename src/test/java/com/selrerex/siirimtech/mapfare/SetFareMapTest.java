/*
 * Robolectric tests of the " Set Fare " tab in both main screens. tapDestination stores a backend
 * key, opens the screen, selects the second tab and taps a destination on its map. The tests check
 * that the tapped address appears, what fare is posted, and that a wrong country, a failed lookup
 * or a refused key posts nothing. The reverse lookup set in places() decides the country by
 * latitude, and some tests replace it with their own answer.
 */
package com.selrerex.siirimtech.mapfare;

import static com.selrerex.siirimtech.TestHost.open;
import static com.selrerex.siirimtech.TestHost.publicKey;
import static com.selrerex.siirimtech.TestHost.tab;
import static com.selrerex.siirimtech.TestHost.text;
import static com.selrerex.siirimtech.TestHost.userFare;
import static com.selrerex.siirimtech.TestHost.waitFor;
import static com.selrerex.siirimtech.TestHost.withdrawFare;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.TestHost;
import com.selrerex.siirimtech.drivermain.DriverMainActivity;
import com.selrerex.siirimtech.passengermain.PassengerMainActivity;
import com.selrerex.siirimtech.verificationkey.VerificationPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

// Set fare, through the second tab, " Set Fare ", of both main screens; areas 60.x and 81.x, phones 0206... and 0219...
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.Places.class)
public class SetFareMapTest {

	/**
	 * Each test uses its own phone so that the fares posted on the backend do not overlap.
	 */
	static final String DRIVER = "0206000001", PASSENGER = "0206000002", SLIDER = "0219000001", LOST = "0219000002",
			REFUSED = "0219000003";

	/** A street in Ghana south of latitude 61, in Togo north of it. */
	@Before
	public void places() {
		// For example, a tap at latitude 60.01 gets "6 Fare Street" in Ghana, and one at 61.5 gets
		// "9 Border Road" in Togo.
		TestHost.Places.answer = (lat, lng) -> lat < 61 ? TestHost.address("6 Fare Street", "Ghana", "GH")
				: TestHost.address("9 Border Road", "Togo", "TG");
	}

	/** Signs up with a key the backend issued, opens the screen at from,from, selects " Set Fare " and taps lat,from+0.01. */
	static SetFareMap tapDestination(Class<? extends FragmentActivity> screen, String phone, String car, double from,
			double lat) throws Exception {
		// The key is written before the screen opens so that the screen has it when it is created.
		VerificationPreference.writeString(RuntimeEnvironment.getApplication(), "user_public_key", publicKey("maps-0202"));
		FragmentActivity activity = open(screen, phone, car, from, from);
		((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SetFareMap fare = (SetFareMap) tab(activity, 1);
		// The fare panel stays invisible until a destination has been tapped.
		assertEquals(View.INVISIBLE, fare.getView().findViewById(R.id.DriverFareSetLinearLayout).getVisibility());
		((SupportMapFragment) fare.getChildFragmentManager().findFragmentById(R.id.mapContainer)).getMap()
				.tapAt(new LatLng(lat, from + 0.01));
		return fare;
	}

	@Test
	public void tappedDestinationShowsItsAddressAndTheFareSetOnTheSeekBarIsPosted() throws Exception {
		FareAPIConnector earlier = new FareAPIConnector();
		// Any fare DRIVER still has on the backend is removed first, so the fare read back later
		// must be the one this test posts.
		earlier.setFareRemovalValues(DRIVER);
		earlier.RemoveFare();
		SetFareMap fare = tapDestination(DriverMainActivity.class, DRIVER, "GR-0206", 60.0, 60.01);
		View tab = fare.getView();
		// The tapped destination's street becomes the action bar title.
		assertEquals("6 Fare Street", fare.getActivity().getActionBar().getTitle());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.DriverFareSetLinearLayout).getVisibility());

		SeekBar bar = (SeekBar) tab.findViewById(R.id.DriverFareSeekBar);
		// setProgress does not call onStopTrackingTouch, so the listener is called by hand to
		// update the fare text.
		bar.setProgress(40);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("GHS 40", text(tab, R.id.DriverFareTextView));

		tab.findViewById(R.id.submitfare).performClick();
		// The test waits for the confirmation dialog before it reads the fare from the backend.
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && "Fare Submitted ,Get Request Now !!!".equals(shadowOf(dialog).getMessage());
		});
		JSONObject posted = userFare(DRIVER);
		assertEquals("6 Fare Street", posted.getString("userlocation"));
		assertEquals("GHS 40", posted.getString("usercurrency"));
	}

	@Test
	public void aDestinationInAnotherCountryIsRefused() throws Exception {
		// The screen opens at 60.0 in Ghana, but the tap at 61.5 lands in Togo, so the submit is
		// refused with a toast and nothing is posted.
		SetFareMap fare = tapDestination(PassengerMainActivity.class, PASSENGER, null, 60.0, 61.5);
		fare.getView().findViewById(R.id.submitfare).performClick();
		assertEquals("Error: invalid location", ShadowToast.getTextOfLatestToast());
		assertEquals(0, userFare(PASSENGER).getInt("success"));
	}

	@Test
	public void aFareSubmittedWithTheSliderUntouchedIsTheSlidersFare() throws Exception {
		TestHost.Places.answer = (lat, lng) -> TestHost.address("8 Slider Lane", "Ghana", "GH");
		withdrawFare(SLIDER);
		// Nothing moves the slider before submit, so the fare posted is the slider's initial
		// amount, read back as "GHS 0".
		tapDestination(PassengerMainActivity.class, SLIDER, null, 81.0, 81.01).getView().findViewById(R.id.submitfare)
				.performClick();
		waitFor(() -> userFare(SLIDER).getInt("success") == 1);
		assertEquals("GHS 0", userFare(SLIDER).getString("usercurrency"));
	}

	@Test
	public void aSecondTapWhoseAddressLookupFailsCannotBePosted() throws Exception {
		TestHost.Places.answer = (lat, lng) -> {
			// Only lookups north of 81.015 fail, so the first tap at 81.01 resolves and the second
			// tap at 81.02 throws.
			if (lat > 81.015) {
				throw new IllegalStateException("geocoder unreachable");
			}
			return TestHost.address("8 Slider Lane", "Ghana", "GH");
		};
		withdrawFare(LOST);
		SetFareMap fare = tapDestination(PassengerMainActivity.class, LOST, null, 81.0, 81.01);
		((SupportMapFragment) fare.getChildFragmentManager().findFragmentById(R.id.mapContainer)).getMap()
				.tapAt(new LatLng(81.02, 81.01));
		// The submit after the failed second tap must not fall back to the first address: it is
		// refused and nothing is posted.
		fare.getView().findViewById(R.id.submitfare).performClick();
		assertEquals("Error: invalid location", ShadowToast.getTextOfLatestToast());
		assertEquals(0, userFare(LOST).getInt("success"));
	}

	@Test
	public void aFareTheServerRefusesIsNotShownAsSubmitted() throws Exception {
		TestHost.Places.answer = (lat, lng) -> TestHost.address("8 Slider Lane", "Ghana", "GH");
		SetFareMap fare = tapDestination(PassengerMainActivity.class, REFUSED, null, 81.0, 81.01);
		// The static key is swapped after the screen opened and before submit, so the backend
		// refuses the post and the error dialog must appear instead of the success one.
		SetFareMap.user_public_key = "0219-never-issued";
		fare.getView().findViewById(R.id.submitfare).performClick();
		waitFor(() -> "Error: request unsuccessfully".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/** Opened and left before it shows: its GPS updates stop and the leaving does not crash. */
	@Test
	public void leavingTheScreenStopsItsGpsUpdates() {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).create();
		// The commit runs when the activity starts, which is why the listener count is read after
		// start().
		screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SetFareMap()).commit();
		ShadowLocationManager gps = shadowOf(screen.start().get().getSystemService(LocationManager.class));
		// Exactly one GPS listener is registered while the screen is started, and stopping and
		// destroying it must remove that listener.
		assertEquals(1, gps.getRequestLocationUpdateListeners().size());
		screen.stop().destroy();
		assertEquals(0, gps.getRequestLocationUpdateListeners().size());
	}
}
