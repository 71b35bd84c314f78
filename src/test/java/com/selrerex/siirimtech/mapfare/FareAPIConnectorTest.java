/*
 * Round trip of one fare through FareAPIConnector: setValues and PostFare create it, userFare
 * reads each stored field back, and setFareRemovalValues and RemoveFare delete it. The success
 * field of each reply is the only status checked.
 */
package com.selrerex.siirimtech.mapfare;

import static com.selrerex.siirimtech.TestHost.publicKey;
import static com.selrerex.siirimtech.TestHost.userFare;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Posting and removing a fare against the backend stand-in; phones 0201...
@RunWith(RobolectricTestRunner.class)
public class FareAPIConnectorTest {

	static final String PHONE = "0201000003";

	@Test
	public void postedFareIsServedUntilRemoved() throws Exception {
		String key = publicKey("0201-device");
		FareAPIConnector connector = new FareAPIConnector();
		// The values are passed as phone, location, amount text, date text and key, and each one
		// returns unchanged in the fields read below.
		connector.setValues(PHONE, "Ring Road", "GHS 25", "Dec 17, 2026 10:00:00 AM", key);
		assertEquals(1, connector.PostFare().getInt("success"));

		JSONObject fare = userFare(PHONE);
		assertEquals(1, fare.getInt("success"));
		assertEquals("Ring Road", fare.getString("userlocation"));
		assertEquals("GHS 25", fare.getString("usercurrency"));
		assertEquals("Dec 17, 2026 10:00:00 AM", fare.getString("faredateadded"));

		connector.setFareRemovalValues(PHONE);
		assertEquals(1, connector.RemoveFare().getInt("success"));
		// After the removal, a lookup for the phone reports success 0.
		assertEquals(0, userFare(PHONE).getInt("success"));
	}
}
