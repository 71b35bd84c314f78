// A plain stand-in for the Google Maps library: a move of the camera to a target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	/** Below 0 keeps the current zoom. */
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition apply(CameraPosition current) {
		return CameraPosition.fromLatLngZoom(target, zoom < 0 ? current.zoom : zoom);
	}
}
