/*
 * Drives the driver sign-up path under Robolectric. The launcher chooses either the sign-up form
 * or the main screen. The form is filled and submitted, the texted code is typed on the
 * verification screen, and the link screen registers the device. Each step's screen is built from
 * the intent the previous screen started, so the helpers at the bottom chain in the order form,
 * submitForm, codeTyped, register. Background work is waited for through the TestHost polling
 * helpers. phone() gives every test a Ghana SIM, a GSM cell location and a device id before it
 * runs.
 */
package com.selrerex.siirimtech;

import static com.selrerex.siirimtech.TestHost.await;
import static com.selrerex.siirimtech.TestHost.offline;
import static com.selrerex.siirimtech.TestHost.opened;
import static com.selrerex.siirimtech.TestHost.sms;
import static com.selrerex.siirimtech.TestHost.text;
import static com.selrerex.siirimtech.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrerex.siirimtech.drivermain.DriverMainActivity;
import com.selrerex.siirimtech.verificationkey.VerificationPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

// The launcher, sign-up form, phone verification, registration, terms
@RunWith(RobolectricTestRunner.class)
public class DriverSignupTest {

	/**
	 * The application the screens run in, so preferences written or read through it are the ones
	 * the launcher and forms use.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	// The host's part: a SIM from Ghana in a phone with a cell location and a device id
	@Before
	public void phone() {
		// The shadow sets what the app's TelephonyManager reports; tests that need another SIM
		// country or cell location overwrite one value after this has run.
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimCountryIso("gh");
		phone.setCellLocation(new GsmCellLocation());
		phone.setDeviceId("0204-device");
	}

	/**
	 * With the SIM country gh set in phone(), the launcher starts the form with the country name,
	 * the upper-case code and the currency, and then finishes itself.
	 */
	@Test
	public void launcherOpensTheSignupFormForTheSimCountry() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent form = shadowOf(start).getNextStartedActivity();
		assertEquals(DriverSignupActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("Ghana", form.getStringExtra(DriverSignupActivity.KEY_SIGNUP_COUNTRY));
		assertEquals("GH", form.getStringExtra(DriverSignupActivity.KEY_SIGNUP_COUNTRYCODE));
		assertEquals("GHS", form.getStringExtra(DriverSignupActivity.KEY_SIGNUP_COUNTRY_CURRENCY));
		assertTrue(start.isFinishing());
	}

	/**
	 * The empty SIM country makes the launcher fall back to the locale country, which the
	 * qualifier sets to Kenya, giving Kenya, KE and KES.
	 */
	@Test
	@Config(qualifiers = "en-rKE")
	public void launcherOpensTheSignupFormForTheLocaleCountryWhenTheSimGivesNone() {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
		Intent form = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getNextStartedActivity();
		assertEquals(DriverSignupActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("Kenya", form.getStringExtra(DriverSignupActivity.KEY_SIGNUP_COUNTRY));
		assertEquals("KE", form.getStringExtra(DriverSignupActivity.KEY_SIGNUP_COUNTRYCODE));
		assertEquals("KES", form.getStringExtra(DriverSignupActivity.KEY_SIGNUP_COUNTRY_CURRENCY));
	}

	/**
	 * Once the registration flag holds Yes_Registered, the launcher skips the form; this is the
	 * value the registration test below expects the link screen to write.
	 */
	@Test
	public void launcherOpensTheDriverMainScreenOnceRegistered() {
		VerificationPreference.writeString(context, "is_user_registered", "Yes_Registered");
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(DriverMainActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signupVerifiesTheDeviceSavesTheFormAndOpensVerification() throws Exception {
		// opened polls until the form's registration starts the verification screen. The full name
		// is the first and last name joined by three spaces, and VerifyID and PublicKey arrive
		// non-empty.
		Intent verification = opened(submitForm("Mensah", "0204000001"));
		assertEquals(DriverSignupVerification.class.getName(), verification.getComponent().getClassName());
		assertEquals("Kofi   Mensah", verification.getStringExtra("UserFullName"));
		assertEquals("0204000001", verification.getStringExtra("UserPhoneNumber"));
		assertEquals("GHS", verification.getStringExtra("UserCurrency"));
		assertTrue(verification.getStringExtra("VerifyID").length() > 0);
		assertTrue(verification.getStringExtra("PublicKey").length() > 0);
		// The form has also saved its fields in the sign-up preferences before leaving.
		assertEquals("Mensah", SignupPreferences.readString(context, "last_name"));
		assertEquals("0204000001", SignupPreferences.readString(context, "phone_number"));
		// The progress dialog is checked last, once the task has closed it.
		assertEquals("Registering ...", shownThenDismissed());
	}

	@Test
	public void aCdmaPhoneSignsUpToo() throws Exception {
		// Replacing the GSM cell location with a CDMA one must still reach the verification
		// screen.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setCellLocation(new CdmaCellLocation());
		assertEquals(DriverSignupVerification.class.getName(),
				opened(submitForm("Mensah", "0216000001")).getComponent().getClassName());
	}

	@Test
	public void aServerThatCannotBeReachedShowsTheConnectionError() throws Exception {
		// A one-element array lets the lambda passed to offline hand back the form it built, since
		// a lambda can only assign to captured arrays, not to local variables.
		Activity[] form = new Activity[1];
		offline(() -> form[0] = submitForm("Mensah", "0216000002"));
		// await polls because the toast appears only after the failed request has returned.
		assertEquals("ERROR: couldn't connect ", await(ShadowToast::getTextOfLatestToast));
		assertEquals("Registering ...", shownThenDismissed());
		// After the connection error the form stays where it is and starts no screen.
		assertNull(shadowOf(form[0]).getNextStartedActivity());
	}

	@Test
	public void aShortLastNameAndPhoneAreRefusedWithTheirLabels() {
		// Both values fail the form's checks, and the error text replaces the labels above the
		// fields.
		Activity form = submitForm("Abc", "0204");
		assertEquals("Invalid Last name", text(form.getWindow().getDecorView(), R.id.YourFullNametextView));
		assertEquals("Invalid phone number", text(form.getWindow().getDecorView(), R.id.YourPhonetextView));
		// Idling the main looper first lets any posted start run, so the null afterwards means
		// nothing was started at all, not merely nothing yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void theCodeTextedToThePhoneStoresTheKeysAndOpensTheLastStep() throws Exception {
		// codeTyped reads the code from the last SMS the app sent, so the first check confirms
		// that SMS went to the phone entered.
		Activity verification = codeTyped("0204000002");
		assertEquals("0204000002", sms().getDestinationAddress());
		Intent link = shadowOf(verification).getNextStartedActivity();
		assertEquals(DriverSignupLinkData.class.getName(), link.getComponent().getClassName());
		String key = verification.getIntent().getStringExtra("PublicKey");
		assertEquals(key, link.getStringExtra("PublicKey"));
		assertEquals("0204000002", link.getStringExtra("Phone"));
		assertEquals("Ghana", link.getStringExtra("Country"));
		// Verifying stores the public key, and stores the VerifyID as the key name, in the
		// verification preferences; both values come from the form's intent.
		assertEquals(key, VerificationPreference.readString(context, "user_public_key"));
		assertEquals(verification.getIntent().getStringExtra("VerifyID"),
				VerificationPreference.readString(context, "user_key_name"));
	}

	@Test
	public void aWrongCodeIsRefused() {
		// The screen is built with VerifyID 4321 but 1234 is typed. The mismatch gives a toast,
		// starts nothing and leaves no key name stored.
		Activity verification = Robolectric.buildActivity(DriverSignupVerification.class,
				new Intent().putExtra("VerifyID", "4321").putExtra("UserPhoneNumber", "0204000003"))
				.setup().get();
		((TextView) verification.findViewById(R.id.verification_code_entry)).setText("1234");
		verification.findViewById(R.id.verify_button).performClick();
		assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(verification).getNextStartedActivity());
		assertNull(VerificationPreference.readString(context, "user_key_name"));
	}

	@Test
	public void registrationMarksTheDeviceRegisteredAndOpensTheDriverMainScreen() throws Exception {
		// Chains the whole flow: the form, the typed code, then the link screen built from the
		// intent the verification screen started.
		Activity link = register(shadowOf(codeTyped("0204000004")).getNextStartedActivity());
		Intent main = opened(link);
		assertEquals(DriverMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("0204000004", main.getStringExtra("mobile_number"));
		assertEquals("Yes_Registered", VerificationPreference.readString(context, "is_user_registered"));
		// The link screen finishes itself, and its progress dialog said Please wait.
		assertTrue(link.isFinishing());
		assertEquals("Please wait ...", shownThenDismissed());
	}

	@Test
	public void aRegistrationTheServerRefusesShowsTheErrorToast() throws Exception {
		Intent data = shadowOf(codeTyped("0204000005")).getNextStartedActivity();
		// A public key the server does not know makes registration fail. The registered flag stays
		// unset, so the launcher would open the form again.
		register(data.putExtra("PublicKey", "0204-unknown-key"));
		assertEquals("ERROR: Registration unsuccessful ", await(ShadowToast::getTextOfLatestToast));
		assertNull(VerificationPreference.readString(context, "is_user_registered"));
	}

	@Test
	public void theTermsLinkShowsTheTerms() {
		Activity form = form();
		form.findViewById(R.id.termsandcondition_TextView).performClick();
		Activity terms = Robolectric.buildActivity(DriverTermsandConditions.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		// The terms screen's content view holds a single TextView as its first child, showing the
		// terms string resource.
		TextView shown = (TextView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(context.getString(R.string.terms_and_conditions), shown.getText().toString());
	}

	// The message of the progress dialog that was shown last, once the task has dismissed it
	private String shownThenDismissed() throws Exception {
		// The latest dialog is taken before waiting; waitFor fails the test if the dialog is still
		// showing when polling stops.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return shadowOf(progress).getMessage().toString();
	}

	// The sign-up form the launcher opens
	private Activity form() {
		// The launcher's started intent carries the SIM country extras, so the form is built as
		// the app itself would open it.
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		return Robolectric.buildActivity(DriverSignupActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
	}

	/**
	 * Fills the first name, the car plate and the given last name and phone, then submits. It
	 * returns right after the click, so callers that need the outcome wait with opened or offline.
	 */
	private Activity submitForm(String lastName, String phone) {
		Activity form = form();
		((TextView) form.findViewById(R.id.firstname_entry)).setText("Kofi");
		((TextView) form.findViewById(R.id.lastname_entry)).setText(lastName);
		((TextView) form.findViewById(R.id.phone_entry)).setText(phone);
		((TextView) form.findViewById(R.id.carnumber_plate_entry)).setText("GR 0204");
		form.findViewById(R.id.submit_button).performClick();
		return form;
	}

	// Signs up with this phone and types the code it was texted; returns the verification screen
	private Activity codeTyped(String phone) throws Exception {
		// Built from the intent the form opened, so the screen carries the VerifyID and the public
		// key.
		Activity verification = Robolectric.buildActivity(DriverSignupVerification.class,
				opened(submitForm("Mensah", phone))).setup().get();
		// The code is the text after the last space of the SMS body; for example, a body ending in
		// " 5812" gives 5812.
		String text = sms().getText();
		((TextView) verification.findViewById(R.id.verification_code_entry))
				.setText(text.substring(text.lastIndexOf(' ') + 1));
		verification.findViewById(R.id.verify_button).performClick();
		return verification;
	}

	private Activity register(Intent data) {
		Activity link = Robolectric.buildActivity(DriverSignupLinkData.class, data).setup().get();
		// The click starts registration. The activity is returned so callers can wait for the
		// screen it opens or for its toast.
		link.findViewById(R.id.link_entry).performClick();
		return link;
	}
}
