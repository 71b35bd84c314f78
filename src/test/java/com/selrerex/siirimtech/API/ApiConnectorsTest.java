/*
 * Each test writes a location through a connector, checks it with TestHost's lookups, then removes
 * it and checks that the lookup gives null. The first test also registers a driver beforehand and
 * checks that the found taxi carries the registered name, car number and stored coordinates.
 */
package com.selrerex.siirimtech.API;

import static com.selrerex.siirimtech.TestHost.passengerNear;
import static com.selrerex.siirimtech.TestHost.publicKey;
import static com.selrerex.siirimtech.TestHost.registerDriver;
import static com.selrerex.siirimtech.TestHost.taxiNear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The location connectors against the backend stand-in; area 10.x, phones 0201...
@RunWith(RobolectricTestRunner.class)
public class ApiConnectorsTest {

	static final String DRIVER = "0201000001", PASSENGER = "0201000002";

	New_Driver_Api_Connector driver = new New_Driver_Api_Connector();
	New_Passenger_Api_Connector passenger = new New_Passenger_Api_Connector();

	@Test
	public void driverLocationIsFoundNearbyWithRegistrationUntilRemoved() throws Exception {
		String key = publicKey("0201-device");
		// The name keeps its run of three spaces, so the check below shows whether the stored name
		// comes back unchanged.
		assertEquals(1, registerDriver(key, "Kofi   Mensah", DRIVER, "GR 2010-20").getInt("success"));

		driver.DriverLocationUpdate(10.50, 10.50, DRIVER);

		// The query point is about 2.5 km from the stored 10.50, 10.50 position: there, 0.02° of
		// latitude is about 2.2 km and 0.01° of longitude about 1.1 km.
		JSONObject taxi = taxiNear(10.52, 10.51, DRIVER);
		assertEquals("Kofi   Mensah", taxi.getString("fullname"));
		assertEquals("GR 2010-20", taxi.getString("carnumber"));
		// Coordinates come back through getDouble, so they are compared within 1e-9 rather than as
		// the text that was sent.
		assertEquals(10.50, taxi.getDouble("latitude"), 1e-9);
		assertEquals(10.50, taxi.getDouble("longitude"), 1e-9);
		// About 8 km away: outside the 5 km radius
		assertNull(taxiNear(10.55, 10.555, DRIVER));

		driver.RemoveDriverPreviousRequest(DRIVER);
		// The lookup now uses the stored position itself, so a null here follows from the removal
		// rather than from distance.
		assertNull(taxiNear(10.50, 10.50, DRIVER));
	}

	@Test
	public void passengerLocationIsFoundByDriverUntilRemoved() throws Exception {
		passenger.PassengerLocationUpdate(10.70, 10.70, PASSENGER);

		// About 2.4 km from 10.70, 10.70: 0.01° of latitude is about 1.1 km and 0.02° of longitude
		// about 2.2 km.
		JSONObject found = passengerNear(10.71, 10.72, PASSENGER);
		assertEquals(10.70, found.getDouble("latitude"), 1e-9);
		assertEquals(10.70, found.getDouble("longitude"), 1e-9);

		passenger.RemovePassengerPreviousRequest(PASSENGER);
		assertNull(passengerNear(10.70, 10.70, PASSENGER));
	}
}
