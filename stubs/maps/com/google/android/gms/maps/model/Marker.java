// A plain stand-in for the Google Maps library: a marker; the map it sits on supplies showInfoWindow and remove.
package com.google.android.gms.maps.model;

public abstract class Marker {

	private final MarkerOptions options;

	protected Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void setSnippet(String snippet) {
		options.snippet = snippet;
	}

	public abstract void showInfoWindow();

	public abstract void remove();
}
