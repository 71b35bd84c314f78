/*
 * Robolectric tests of the emergency contacts. One test edits an empty row of the list in
 * PassengerMainActivity's third tab through a dialog and then clicks the row again to send its
 * message by SMS with a toast. The other checks that EmergencySQLiteHelper reads a contact back by
 * id and returns null for an id never created.
 */
package com.selrerex.siirimtech.emergencymain;

import static com.selrerex.siirimtech.TestHost.signedUp;
import static com.selrerex.siirimtech.TestHost.sms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.emergency.database.EmergencyProperty;
import com.selrerex.siirimtech.emergency.database.EmergencySQLiteHelper;
import com.selrerex.siirimtech.passengermain.PassengerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmergencyFragmentMainTest {

	@Test
	public void emptyRowIsEditedThenTextsItsMessage() {
		signedUp("0203300", "Ada", "Okafor", "Nigeria");
		PassengerMainActivity activity = Robolectric.buildActivity(PassengerMainActivity.class).setup().get();
		((android.view.ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.emergency_list);
		// A click at position 1 with id 2 on an empty row opens the edit dialog read below.
		list.performItemClick(null, 1, 2);

		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.emergency_number)).setText("0203777");
		((EditText) edit.findViewById(R.id.emergency_message)).setText("Help, I am at the station");
		// After the positive button the looper is idled so that the list shows the saved row,
		// which reads as number, newline, message.
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0203777\nHelp, I am at the station", list.getAdapter().getItem(1));

		// The same row is now filled, so clicking it sends its message instead of opening the
		// editor.
		list.performItemClick(null, 1, 2);
		assertEquals("0203777", sms().getDestinationAddress());
		assertEquals("Help, I am at the station", sms().getText());
		assertEquals("Message sent to 0203777", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aContactIsReadByItsIdAndAMissingIdReadsAsNone() {
		EmergencySQLiteHelper db = new EmergencySQLiteHelper(RuntimeEnvironment.getApplication());
		// A contact is created with id 1; 5 is never created, so reading it returns null.
		db.createEmergency(new EmergencyProperty(1, "191", "l need help"));
		assertEquals("191", db.readEmergency(1).getPhone());
		assertNull(db.readEmergency(5));
	}
}
