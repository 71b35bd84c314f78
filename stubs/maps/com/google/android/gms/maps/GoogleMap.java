// A plain stand-in for the Google Maps library: keeps markers, listeners, adapter, settings and camera.
// In place of touch it offers tapAt(LatLng) and tapInfoWindow().
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/** The map's own view, set by SupportMapFragment; the open info window is shown inside it. */
	FrameLayout view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private Marker infoWindowMarker;
	private View infoWindowView;
	private int mapType;
	private boolean myLocationEnabled, trafficEnabled, indoorEnabled, buildingsEnabled;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options) {
			@Override
			public void showInfoWindow() {
				openInfoWindow(this);
			}

			@Override
			public void remove() {
				markers.remove(this);
				if (this == infoWindowMarker) {
					hideInfoWindow();
				}
			}
		};
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
		hideInfoWindow();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	/**
	 * Applies the update at once, as moveCamera does; Google Maps instead moves the camera there
	 * over a short animation.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/**
	 * This and the setters below only store the value, which nothing here reads; Google Maps
	 * changes what it draws.
	 */
	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setIndoorEnabled(boolean enabled) {
		indoorEnabled = enabled;
	}

	public void setBuildingsEnabled(boolean enabled) {
		buildingsEnabled = enabled;
	}

	/** Stands for a tap at a point: on the top marker there, else on the bare map. */
	public void tapAt(LatLng point) {
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (marker.getPosition().latitude == point.latitude
					&& marker.getPosition().longitude == point.longitude) {
				if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
					camera = CameraPosition.fromLatLngZoom(marker.getPosition(), camera.zoom);
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	/** Stands for a tap on the open info window. */
	public void tapInfoWindow() {
		if (infoWindowMarker != null && onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
		}
	}

	private void openInfoWindow(Marker marker) {
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null && marker.getTitle() != null && view != null) {
			TextView text = new TextView(view.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle()
					: marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		hideInfoWindow();
		if (window != null) {
			infoWindowMarker = marker;
			infoWindowView = window;
			if (view != null) {
				// The window's view is added live to the map's layout; Google Maps instead draws
				// the window as a picture, so later changes to that view do not show on the map.
				view.addView(window);
			}
		}
	}

	private void hideInfoWindow() {
		if (infoWindowView != null && view != null) {
			view.removeView(infoWindowView);
		}
		infoWindowMarker = null;
		infoWindowView = null;
	}
}
