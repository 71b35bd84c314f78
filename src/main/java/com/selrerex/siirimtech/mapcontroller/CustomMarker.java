package com.selrerex.siirimtech.mapcontroller;

// A map point with an id, the key under which the map fragments keep their markers.
public class CustomMarker {

	private String id;
	private double latitude;
	private double longitude;

	public CustomMarker(String id, double latitude, double longitude) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getCustomMarkerId() {
		return id;
	}

	public double getCustomMarkerLatitude() {
		return latitude;
	}

	public double getCustomMarkerLongitude() {
		return longitude;
	}
}
