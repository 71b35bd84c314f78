// A plain stand-in for the Google Maps library: the map's UI settings, kept as set.
package com.google.android.gms.maps;

public class UiSettings {

	private boolean compass, rotateGestures, tiltGestures, zoomControls, myLocationButton;

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}
}
