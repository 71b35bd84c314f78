/*
 * Shows a passenger's map, asks a server for taxis near the passenger's GPS fix or a tapped map
 * point, and draws each returned taxi as a marker whose title is the driver's phone number.
 * onCreateView starts GPS updates and, when a cached fix exists, runs GetNearbyTaxi and
 * UpdatePassengerLocation; onResume obtains googleMap, which every marker method needs. Tapping a
 * taxi reverse-geocodes it into AddressLocation, builds an info window, copies the marker title
 * into Driver_Phone_Contact and starts GetUserFare; the call button, SMS dialog and fare request
 * all read that shared field. markersHashMap mirrors the markers on the map and is cleared
 * together with it. onStop sends RemovePassengerRequest, and onDestroyView unregisters the GPS and
 * call-state listeners.
 */
package com.selrerex.siirimtech.passengermap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.JSONParser;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.SignupPreferences;
import com.selrerex.siirimtech.calltaxi.DetailsSMSTaxiDriver;
import com.selrerex.siirimtech.customprogressbar.CustomProgressDialog;
import com.selrerex.siirimtech.mapcontroller.CustomMarker;
import com.selrerex.siirimtech.themepreference.SaveThemePreference;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list-dialog callback required by DetailsSMSTaxiDriver is implemented with an empty onClick;
 * the SMS picker below sends its message itself from the chosen row.
 */
@SuppressLint("NewApi")
public class GetNearbyDriversMapFragment extends Fragment implements
		DetailsSMSTaxiDriver.listDialogListener {

	SupportMapFragment fragment;
	private GoogleMap googleMap;
	/**
	 * AvailableTaxiMarker is reassigned by addMarker and addMarkerClick, and NoTaxiMarker by
	 * addPassengerLocationMarker, so each holds only the latest marker of its kind.
	 */
	private Marker AvailableTaxiMarker, LocationMarker,
			NearbyPassengerMarker, NoTaxiMarker, ClickPassengerMarker;
	/**
	 * Holds the last camera update built by zoomAnimateLevelToFitMarkers.
	 */
	private CameraUpdate cu;
	/**
	 * Shared by the search and removal tasks; each onPreExecute replaces it with a new dialog, and
	 * onPostExecute dismisses whichever dialog the field holds at that moment.
	 */
	private CustomProgressDialog DataCustomProgressDialog;
	/**
	 * DriverAvailableMarker is rebuilt for every driver in a search result and again for the
	 * passenger flag when a search returns nothing.
	 */
	private CustomMarker DriverAvailableMarker, HighlightClickMarker;
	/**
	 * Null until the first addMarkerToHashMap call creates it; keys are the CustomMarker objects
	 * used to draw, and values are the map's Marker handles.
	 */
	private HashMap<CustomMarker, Marker> markersHashMap;
	/**
	 * Reused by both zoomAnimateLevelToFitMarkers and findMarker, each of which overwrites it and
	 * runs its loop to the end on the main thread before returning.
	 */
	private Iterator<Map.Entry<CustomMarker, Marker>> iter;
	/**
	 * Message code that ReverseGeocodingTask attaches to every address message it posts.
	 */
	private static final int UPDATE_ADDRESS = 1;
	private Handler geoHandler;
	private TextView driverDetailsTextView, driverlocationdetailsTextView;
	/**
	 * Position of the last tapped marker; PassengerAddress reverse-geocodes it and addMarkerClick
	 * draws the highlight there.
	 */
	private double driverCurrentLatitude, driverCurrentLongitude;
	private LatLng PassengerCurrentlatLng;
	ImageView CallButton, SendSMSButton, NearbyPassenger, EnableGPS,
			NO_GPS_ENABLE, NodataFound;
	private CustomMarker PassengerRequestMarker;
	private static final String TAG = "TAXICAB";
	static StringBuilder userCurrentAddress;
	StringBuilder useraddress;
	/**
	 * latitude and longitude hold the latest GPS fix; 0,0 is read as no fix, and both search tasks
	 * read these fields on their background thread.
	 */
	double latitude;
	double longitude;
	double Driver_Latitude;
	double Driver_Longitude;
	/**
	 * Static so the static SMS dialog can read it; starts as Passenger waiting, is overwritten by
	 * PassengerAddress on each marker tap, and ends both the SMS text and the info window snippet.
	 */
	static String AddressLocation = "Passenger waiting";
	/**
	 * Boxed so that null can mean no tap has happened yet; the info window click checks for null
	 * before GetNearbyTaxiOnMapClick unboxes them.
	 */
	Double MapClickLatitude;
	Double MapClickLongitude;
	TextView AddressDetails, DriverLocation, PassengerLocation, Destination,
			Fare, FareDate;
	private LocationManager locationManager;
	LinearLayout LinearLayoutCallandSMSLinearLayout,
			LinearLayoutAddressLinearLayout, FareLinearLayout;
	final Context context = getActivity();
	/**
	 * Phone is loaded from the phone_number sign-up preference in onCreateView and identifies the
	 * passenger to the location-update and removal requests.
	 */
	public static String Phone, Currency, User_Country_Code;
	/**
	 * Set for each driver while a result is drawn, so each taxi marker takes that driver's number
	 * as its title; a later marker tap sets it again from the title, and it then serves as SMS
	 * destination, tel: target and fare ContactID.
	 */
	static String Driver_Phone_Contact;
	/**
	 * Loaded from the same array resource the SMS dialog lists, so the dialog's row index picks
	 * the matching message text.
	 */
	static String[] MessageArray;
	ProgressDialog pdialog;
	/**
	 * Gray until an info window parses a theme colour from preferences; GetUserFare also uses it
	 * as the text colour of the fare fields.
	 */
	int ThemeBackgroundColor = Color.GRAY;
	JSONParser jsonParser = new JSONParser();
	// flag 0 means a fare was found
	// flag 1 means no fare found
	int flag = 0;

	// url to get the driver's posted fare
	private static String url = "http://fares.example/get_user_fare.php";

	// JSON response node name
	private static final String TAG_SUCCESS = "success";
	private static final String userfare = "usercurrency";
	private static final String userdestination = "userlocation";
	private static final String faredate = "faredateadded";
	/**
	 * Written by GetUserFare on its background thread and shown by its onPostExecute.
	 */
	String Location, FarePosted, PostDate;

	/**
	 * Registered for GPS in onCreateView and removed in onDestroyView; only onLocationChanged does
	 * any work.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			Log.v(TAG, "START ONLOCATIONCHANGED");

			if (location != null) {

				// Stores the fix without starting a search; the next search button press uses it.
				updateUILocation(location);

			}

			Log.v(TAG, "END ONLOCATIONCHANGED");
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};
	/**
	 * Registered for call-state events each time a taxi info window is built, and unregistered in
	 * onDestroyView.
	 */
	private CallDriverPhoneListener phoneListener = new CallDriverPhoneListener();
	String DriverFullName = "", CarPlate = "";
	private String address = "";

	@Override
	public void onClick(int index) {
	}

	/**
	 * Static nested dialog, so it reaches the outer class only through the static fields
	 * Driver_Phone_Contact, MessageArray and AddressLocation.
	 */
	public static class SMSAlertDialogFragment extends DialogFragment {

		public interface listDialogListener {
			void onClick(int index);
		}

		listDialogListener dialogListener;

		/**
		 * Puts the title resource id in the arguments bundle, which the framework keeps when it
		 * recreates the fragment.
		 */
		public static SMSAlertDialogFragment newInstance(int title) {
			SMSAlertDialogFragment frag = new SMSAlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Lists the SMS_DETAILS_array rows; tapping row which sends that row's text to the
			// selected driver at once, with no confirmation.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.send_driver_sms)
					.setIcon(R.drawable.sms_taxi_now_small)
					.setItems(R.array.SMS_DETAILS_array,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										SmsManager smsManager = SmsManager
												.getDefault();
										// With row 0 reading Pick me up and the default address,
										// the text is Taxi Man :Pick me up  # Passenger waiting;
										// the null intents mean no sent or delivered reports come
										// back, so the success toast only means the send call
										// returned.
										smsManager
												.sendTextMessage(
														Driver_Phone_Contact
																.toString(),
														null,
														"Taxi Man :"
																+ MessageArray[which]
																+ "  # "
																+ AddressLocation,
														null, null);

										Toast.makeText(getActivity(),
												"Taxi Alerted !",
												Toast.LENGTH_LONG).show();

									} catch (Exception ex) {
										Toast.makeText(
												getActivity(),
												"Your passenger SMS request has failed...",
												Toast.LENGTH_LONG).show();
										ex.printStackTrace();
									}

								}
							});
			return builder.create();
		}

		/**
		 * Runs when the picker is dismissed by back or an outside tap, not after a row is chosen.
		 */
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			Toast.makeText(getActivity(), "SMS Request cancel",
					Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent; the fragment machinery attaches the returned view itself.
		View viewRoot = inflater.inflate(R.layout.fragment_nearby_by_passengers,
				null, false);

		// The map fragment is looked up in the child manager first and created only if absent, so
		// a recreated view reuses the existing one.
		FragmentManager fm = getChildFragmentManager();
		fragment = ((SupportMapFragment) fm.findFragmentById(R.id.mapContainer));

		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			// The commit runs asynchronously; the map itself is fetched later in onResume.
			fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();
		}

		EnableGPS = (ImageView) viewRoot.findViewById(R.id.EnableGPS);

		CallButton = (ImageView) viewRoot.findViewById(R.id.CallTaxiButton);
		SendSMSButton = (ImageView) viewRoot.findViewById(R.id.SMSTaxiButton);
		NearbyPassenger = (ImageView) viewRoot
				.findViewById(R.id.taxi_get_nearby_passenger);
		LinearLayoutCallandSMSLinearLayout = (LinearLayout) viewRoot
				.findViewById(R.id.CallandSMSLinearLayout);

		LinearLayoutAddressLinearLayout = (LinearLayout) viewRoot
				.findViewById(R.id.AddressLinearLayout);
		FareLinearLayout = (LinearLayout) viewRoot
				.findViewById(R.id.FareLinearLayout);
		// Hidden at first and made visible only when there is no cached GPS fix, to show the
		// prompt.
		LinearLayoutAddressLinearLayout.setVisibility(View.INVISIBLE);

		AddressDetails = (TextView) viewRoot.findViewById(R.id.addressdetails);

		Destination = (TextView) viewRoot.findViewById(R.id.UserAddress);
		Fare = (TextView) viewRoot.findViewById(R.id.UserFare);
		FareDate = (TextView) viewRoot.findViewById(R.id.UserFareDate);

		NO_GPS_ENABLE = (ImageView) viewRoot.findViewById(R.id.noGPSEnable);
		NodataFound = (ImageView) viewRoot.findViewById(R.id.noResultFound);
		MessageArray = getResources().getStringArray(R.array.SMS_DETAILS_array);
		Phone = SignupPreferences.readString(getActivity(), "phone_number");
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		// Zero minimum time and distance deliver every GPS fix to locationListener; without
		// location permission this call throws SecurityException.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
				0, locationListener);

		// Null when GPS has no cached fix, which chooses between an immediate search and the
		// enable-location prompt.
		Location loc = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc != null) {
			updateUILocation(loc);
			LinearLayoutAddressLinearLayout.setVisibility(View.GONE);
			if (!isOnline(getActivity())) {
				no_internet();
			} else if (latitude != 0 || longitude != 0) {
				// Both tasks read latitude and longitude from the fields when they run, not values
				// copied here.
				new GetNearbyTaxi().execute(new New_Passenger_Api_Connector());
				new UpdatePassengerLocation()
						.execute(new New_Passenger_Api_Connector());
			}

		} else if (loc == null) {
			// EnableGPS gets its click listener only in this branch, so with a cached fix the icon
			// does nothing.
			LinearLayoutAddressLinearLayout.setVisibility(View.VISIBLE);
			AddressDetails.setText("Enable location services");
			EnableGPS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showGPSSettingsAlert();

				}
			});
		}

		// Repeats the start-up search with the latest fix from locationListener; before any fix,
		// or when offline apart from the toast, the press does nothing.
		NearbyPassenger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOnline(getActivity())) {
					no_internet();
				} else if (latitude != 0 || longitude != 0) {
					new GetNearbyTaxi().execute(new New_Passenger_Api_Connector());
					new UpdatePassengerLocation()
							.execute(new New_Passenger_Api_Connector());
				}
			}
		});

		return viewRoot;
	}

	public void no_internet() {
		// Builds a custom long toast from the no_internet layout, centred horizontally.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.no_internet,
				(ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
		Toast toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	public void updateUILocation(Location location) {

		Log.v(TAG, "START UPDATEUILOCATION");

		// Called both for the cached fix and from locationListener; it only copies the two
		// coordinates.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		Log.v(TAG, "END UPDATEUILOCATION");
	}

	private boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online, so a request may start before it is
		// usable.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * The enable button opens the system location settings but leaves the dialog open; only the
	 * cancel button dismisses it.
	 */
	public void showGPSSettingsAlert() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.below_ice_cream_sandwich_gps_settings_dialog);

		Button EnableGPSDialogButton = (Button) dialog
				.findViewById(R.id.EnableGPSbutton);
		EnableGPSDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getActivity().startActivity(intent);
			}
		});

		Button DissableGPSDialogButton = (Button) dialog
				.findViewById(R.id.CancelGPSButton);
		DissableGPSDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The map is fetched once and kept; when getMap returns null the settings below are
		// skipped and tried again on the next resume.
		if (googleMap == null) {
			googleMap = fragment.getMap();

		}
		if (googleMap != null) {
			/** Map Setting - controlling */
			/** UI Setting - controlling */
			initializeUiSettings();

			/** Location Setting - controlling */
			initializeMapLocationSettings();

			/** Traffic Setting - controlling */
			initializeMapTraffic();

			/** Type Setting - controlling */
			initializeMapType();

			/** View Setting - controlling */
			initializeMapViewSettings();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs on every stop, including when the user leaves for a phone call or the settings
		// screen, and withdraws the passenger's request by Phone.
		new RemovePassengerRequest()
				.execute(new New_Passenger_Api_Connector());

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The GPS updates asked for in onCreateView and the call-state listener end with the view.
		locationManager.removeUpdates(locationListener);
		((TelephonyManager) getActivity().getApplicationContext().getSystemService(
				Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the support Fragment's private mChildFragmentManager to null through reflection; if
		// the field cannot be found or written, the exception is rethrown unchecked from onDetach.
		try {
			Field childFragmentManager = android.support.v4.app.Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 
	 * Initialize the Google map TAXICAB UI settings
	 * 
	 */

	public void initializeUiSettings() {
		// Also called after each driver marker in GetNearbyTaxi; repeat calls just reapply the
		// same values.
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setRotateGesturesEnabled(true);
		googleMap.getUiSettings().setTiltGesturesEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
	}

	/**
	 * 
	 * Initialize the Google map Location settings
	 * 
	 */
	public void initializeMapLocationSettings() {
		// The built-in location dot stays off; the passenger's fix appears only as the flag marker
		// drawn when a search finds no taxi.
		googleMap.setMyLocationEnabled(false);
	}

	/**
	 * 
	 * Initialize the Google map TRAFFIC settings
	 * 
	 */
	public void initializeMapTraffic() {
		// Turns on the live traffic layer over the map.
		googleMap.setTrafficEnabled(true);
	}

	/**
	 * 
	 * Initialize the Google map Type settings
	 * 
	 */
	public void initializeMapType() {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}

	/**
	 * 
	 * Initialize the Google map View Setting
	 * 
	 */
	public void initializeMapViewSettings() {
		// Indoor floor plans are on and 3D buildings off.
		googleMap.setIndoorEnabled(true);
		googleMap.setBuildingsEnabled(false);
	}

	/**
	 * Includes every marker in markersHashMap in one bounds box; markers at 10.0,20.0 and
	 * 10.2,20.5 give a box from 10.0,20.0 to 10.2,20.5, animated into view with padding pixels of
	 * margin on each side.
	 */
	public void zoomAnimateLevelToFitMarkers(int padding) {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		CustomMarker customMarker;
		LatLng ll;
		iter = markersHashMap.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<CustomMarker, Marker> mEntry = iter.next();
			customMarker = mEntry.getKey();
			ll = new LatLng(customMarker.getCustomMarkerLatitude(),
					customMarker.getCustomMarkerLongitude());
			b.include(ll);

		}

		// LatLngBounds.Builder.build throws when nothing was included, so callers run this only
		// right after adding a marker.
		LatLngBounds bounds = b.build();
		// Change the padding as per needed
		cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		googleMap.animateCamera(cu);

	}

	/**
	 * Creates the map lazily, so markersHashMap stays null until the first marker is recorded.
	 */
	public void setUpMarkersHashMap() {
		if (markersHashMap == null)
			markersHashMap = new HashMap<CustomMarker, Marker>();
	}

	/**
	 * Creates the hash map if needed, so callers never have to check for null before adding.
	 */
	public void addMarkerToHashMap(CustomMarker customMarker, Marker marker) {
		setUpMarkersHashMap();
		markersHashMap.put(customMarker, marker);
	}

	/**
	 * Scans linearly and compares CustomMarker ids with equals rather than relying on key
	 * equality; returns the first match, or null when none matches.
	 */
	public Marker findMarker(CustomMarker customMarker) {
		CustomMarker tempCustomMarker;
		iter = markersHashMap.entrySet().iterator();
		Marker value = null;

		while (iter.hasNext()) {
			Map.Entry<CustomMarker, Marker> mEntry = iter.next();
			tempCustomMarker = mEntry.getKey();
			// A null customMarker throws here; callers check that markersHashMap is non-null
			// before calling.
			if (customMarker.getCustomMarkerId().equals(
					tempCustomMarker.getCustomMarkerId())) {
				value = mEntry.getValue();
				break;
			}

		}

		return value;
	}

	/**
	 * Draws one taxi marker titled with the current Driver_Phone_Contact, which the info window
	 * later reads back as the number to call; every call also reinstalls the map and marker click
	 * listeners, so the last call's listeners are the ones in force.
	 */
	@SuppressLint("NewApi")
	public void addMarker(CustomMarker customMarker) {

		MarkerOptions markerOption = new MarkerOptions()

				.position(
						new LatLng(customMarker.getCustomMarkerLatitude(),
								customMarker.getCustomMarkerLongitude()))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_taxi))
				.title(Driver_Phone_Contact).snippet("Taxi waiting");

		AvailableTaxiMarker = googleMap.addMarker(markerOption);
		addMarkerToHashMap(customMarker, AvailableTaxiMarker);

		// Listen and catch all map click
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng MapPoint) {

				LinearLayoutCallandSMSLinearLayout
						.setVisibility(View.INVISIBLE);
				MapClickLatitude = MapPoint.latitude;
				MapClickLongitude = MapPoint.longitude;
				PassengerRequestMarker = new CustomMarker("Place Request",
						MapClickLatitude, MapClickLongitude);
				addPassengerLocationMarker(PassengerRequestMarker);
				LinearLayoutCallandSMSLinearLayout
						.setVisibility(View.INVISIBLE);
			}
		});

		// Listen and catch all marker click
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			Marker CurrentShow;

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Runs before the info window is built, so PassengerAddress has set
				// AddressLocation by the time getInfoContents reads it.
				driverCurrentLatitude = marker.getPosition().latitude;
				driverCurrentLongitude = marker.getPosition().longitude;

				// Geocodes synchronously on the main thread, so a slow lookup delays the tap.
				PassengerAddress();

				// Draws the highlighted taxi icon over the tapped marker; it stays until the next
				// clear.
				HighlightClickMarker = new CustomMarker("Curent Location",
						driverCurrentLatitude, driverCurrentLongitude);
				addMarkerClick(HighlightClickMarker);

				// The adapter is replaced on every tap; getInfoWindow returns null, so the map
				// keeps its default frame and asks getInfoContents for the inner view.
				googleMap
						.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
							@Override
							public View getInfoWindow(Marker marker) {
								return null;
							}

							@Override
							public View getInfoContents(Marker marker) {

								// Getting view from the layout file

								View v = getActivity().getLayoutInflater()
										.inflate(
												R.layout.driver_nearby_map_snipper_info,
												null);

								v.setBackgroundColor(Color.TRANSPARENT);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,

										ViewGroup.LayoutParams.MATCH_PARENT);

								// set 1dp margins
								int margin = (int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 1,
										getResources().getDisplayMetrics());
								params.setMargins(margin, margin, margin,
										margin);
								v.setLayoutParams(params);

								v.setLayoutParams(params);

								marker.getPosition();

								// Getting reference to the TextView to set
								// Driver Details
								driverDetailsTextView = (TextView) v
										.findViewById(R.id.driverdetails);
								driverlocationdetailsTextView = (TextView) v
										.findViewById(R.id.driverlocationdetails);
								LinearLayout mapsnipperLinearLayout = (LinearLayout) v
										.findViewById(R.id.map_snipper_infoBackgroundLinearLayout);

								// With no saved colour the window is white with gray text;
								// otherwise the preference is parsed as a decimal integer colour,
								// and text that parseInt cannot read throws NumberFormatException
								// out of this method.
								if (SaveThemePreference.readString(
										getActivity(), "color") == null) {
									mapsnipperLinearLayout
											.setBackgroundColor(Color.WHITE);
									driverlocationdetailsTextView
											.setTextColor(Color.GRAY);
									driverDetailsTextView
											.setTextColor(Color.GRAY);
								} else {

									// Also replaces the colour GetUserFare later uses for the fare
									// text.
									ThemeBackgroundColor = Integer
											.parseInt(SaveThemePreference
													.readString(getActivity(),
															"color"));
									mapsnipperLinearLayout
											.setBackgroundColor(ThemeBackgroundColor);

									driverlocationdetailsTextView
											.setTextColor(Color.WHITE);
									driverDetailsTextView
											.setTextColor(Color.WHITE);

								}

								// With an address of Main St and a CarPlate of ABC1, the text view
								// shows Main St, a tab, then Taxi  ABC1.
								marker.setSnippet(AddressLocation + "\t" + "Taxi  " +CarPlate);
								driverDetailsTextView.setText(marker
										.getSnippet());

								getActivity().getActionBar().setTitle(
										AddressLocation);
								getActivity().getActionBar().setIcon(
										R.drawable.address_flag_white);

								// When AddressLocation is set, the snippet is cut back to the bare
								// address after the text view has already taken the longer string.
								if (AddressLocation != null) {

									marker.setSnippet(AddressLocation);

								} else {
									driverDetailsTextView
											.setText(marker.getSnippet());

								}

								String NoTaxi = "No Nearby Taxi";
								String NearbyTaxi = "Nearby Taxi";

								// The passenger flag has the title No Nearby Taxi, the highlight
								// marker has no title, and a taxi added while the number was null
								// has none either; these, or the literal text null, hide the call,
								// address and fare panels.
								if (marker.getTitle() == null

										|| marker.getTitle().equals(NoTaxi)

										|| marker.getTitle()
												.equals(NearbyTaxi)

										|| marker.getTitle().equals("null")) {

									LinearLayoutCallandSMSLinearLayout
											.setVisibility(View.INVISIBLE);
									LinearLayoutAddressLinearLayout
											.setVisibility(View.INVISIBLE);
									FareLinearLayout
											.setVisibility(View.INVISIBLE);

								} else {
									LinearLayoutCallandSMSLinearLayout
											.setVisibility(View.VISIBLE);
									LinearLayoutAddressLinearLayout
											.setVisibility(View.INVISIBLE);
									// Any other title is taken to be the driver's phone number and
									// becomes the number that the call, SMS and fare request use.
									Driver_Phone_Contact = marker.getTitle();
									if (Driver_Phone_Contact != null) {
										new GetUserFare().execute();
									}
								}

								// Registered here so call-state tracking is active before
								// CallButton can place a call.
								TelephonyManager telephonyManager = (TelephonyManager) getActivity()
										.getApplicationContext()
										.getSystemService(
												Context.TELEPHONY_SERVICE);
								telephonyManager.listen(phoneListener,
										PhoneStateListener.LISTEN_CALL_STATE);

								// Replaced on every info window; the number is read when the
								// button is clicked, so it calls whichever taxi's window was built
								// last.
								CallButton
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												CallTaxiDriver();

											}

											public void CallTaxiDriver() {
												try {
													// ACTION_CALL dials without asking; a denied phone
													// permission or a null number raises an exception
													// that the catch turns into a toast.
													String uri = "tel:"
															+ Driver_Phone_Contact
																	.toString();

													Intent callIntent = new Intent(
															Intent.ACTION_CALL,
															Uri.parse(uri));
													startActivity(callIntent);

												} catch (Exception ex) {
													Toast.makeText(
															getActivity(),
															"Your call has failed...",
															Toast.LENGTH_LONG)
															.show();
													ex.printStackTrace();
												}
											}
										});

								SendSMSButton
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ShowSMSDialog();

											}

										});

								// Returning the view containing InfoWindow
								// contents
								return v;

							}
						});
				// Returning false keeps the map's default handling, which centres the marker and
				// opens its info window, and that is what calls getInfoContents.
				return false;
			}

		});

	}

	/***
	 * Adds a Passanger CURRENT LOCATION Marker to the map
	 * 
	 ***/

	public void addPassengerLocationMarker(CustomMarker customMarker) {

		// clear() removes every marker from the map, and markersHashMap is emptied with it, so
		// zoomAnimateLevelToFitMarkers and findMarker see only the markers drawn from here on.
		googleMap.clear();
		if (markersHashMap != null)
			markersHashMap.clear();

		// MARKER
		MarkerOptions markerOption = new MarkerOptions()
				.position(
						new LatLng(customMarker.getCustomMarkerLatitude(),
								customMarker.getCustomMarkerLongitude()))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.address_flag_small))
				.title("No Nearby Taxi").snippet("Please click for nearby taxi");

		// The window opens at once with the click-for-taxi prompt; if a taxi tap has already
		// installed the adapter, its getInfoContents hides the call and fare panels for this
		// title.
		NoTaxiMarker = googleMap.addMarker(markerOption);
		addMarkerToHashMap(customMarker, NoTaxiMarker);
		NoTaxiMarker.showInfoWindow();
		LinearLayoutCallandSMSLinearLayout.setVisibility(View.INVISIBLE);

		// Listen and catch all map click
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

					@Override
					public void onMapClick(LatLng MapPoint) {

					
						MapClickLatitude = MapPoint.latitude;
						MapClickLongitude = MapPoint.longitude;
						PassengerRequestMarker = new CustomMarker("Place Request",
								MapClickLatitude, MapClickLongitude);
						LinearLayoutCallandSMSLinearLayout
								.setVisibility(View.INVISIBLE);
					}
				});
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {

				// The Double fields are null until the first tap. At least one coordinate must be
				// non-zero for a search to start.
				if (MapClickLatitude != null && MapClickLongitude != null
						&& (MapClickLatitude != 0 || MapClickLongitude != 0)) {
					// The taxi search uses the tapped point, while UpdatePassengerLocation still
					// sends the GPS fields latitude and longitude.
					new GetNearbyTaxiOnMapClick()
							.execute(new New_Passenger_Api_Connector());
					new UpdatePassengerLocation()
							.execute(new New_Passenger_Api_Connector());
				}
				LinearLayoutCallandSMSLinearLayout.setVisibility(View.INVISIBLE);
			}
		});
		// Replaces the taxi marker listener with one that does nothing extra, so marker taps get
		// only default behaviour until addMarker installs its listener again.
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}
		});

	}

	/*
	 * 
	 * Adds the highlight marker for a clicked taxi
	 */
	public void addMarkerClick(CustomMarker customMarker) {

		// MARKER
		MarkerOptions markerOption = new MarkerOptions()
				.position(
						new LatLng(customMarker.getCustomMarkerLatitude(),
								customMarker.getCustomMarkerLongitude()))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_taxi_picked));

		// Has no title, so the info window treats it as a non-taxi; being in the hash map, it is
		// also included in later camera fits until the next clear.
		AvailableTaxiMarker = googleMap.addMarker(markerOption);
		addMarkerToHashMap(customMarker, AvailableTaxiMarker);

	}

	private void ShowSMSDialog() {
		// Shown through the activity's fragment manager under the tag dialog.
		DialogFragment newFragment = SMSAlertDialogFragment
				.newInstance(R.string.send_driver_sms);
		newFragment.show(getFragmentManager(), "dialog");
	}

	/*
	 * Reverse geocodes the clicked marker position into AddressLocation
	 */

	public void PassengerAddress() {
		// Looks up one address for the tapped marker position; an empty result sets No address
		// found, and any thrown exception, such as a network IOException, sets the error text.
		try {

			StringBuilder useraddress = new StringBuilder();
			Log.v("Taxi MAN", driverCurrentLatitude + "," + driverCurrentLongitude);

			Geocoder geocoder = new Geocoder(getActivity().getApplicationContext(),
					Locale.getDefault());

			Log.v("Taxi MAN", "Locale: " + Locale.getDefault().toString());
			List<Address> geo_adresses = geocoder.getFromLocation(
					driverCurrentLatitude, driverCurrentLongitude, 1);
			if (geo_adresses.size() > 0) {

				Address add = geo_adresses.get(0);

				for (int i = 0; i <= add.getMaxAddressLineIndex(); i++) {

				}

				// Only the first address line is kept; StringBuilder turns a null line into the
				// text null.
				useraddress.append(add.getAddressLine(0));

				getActivity().getActionBar().setTitle(AddressLocation);
				AddressLocation = useraddress.toString();

			} else {

				AddressLocation = "No address found";

			}
		} catch (Exception e) {
			AddressLocation = "Error: We are unable to determine taxi address";
		}

	}

	/**
	 * Started without arguments; it reads Driver_Phone_Contact when its background work runs.
	 */
	class GetUserFare extends AsyncTask<String, String, String> {

		/**
		 * Sets up the fare progress dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Getting Fare...");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(true);
			pdialog.dismiss();
		}

		/**
		 * Posts the driver's contact id and reads back the fare
		 * */
		protected String doInBackground(String... args) {
			// Check for success tag
			int success;

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The driver's number is sent as the form field ContactID in a POST to the fare URL.
			params.add(new BasicNameValuePair("ContactID",
					Driver_Phone_Contact));

			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

			// Check your log cat for JSON reponse
			Log.d("post fare", String.valueOf(json));

			try {
				// Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);

				// success 1 fills the three fare fields and clears flag. Any other value, a missing
				// answer or a JSON error sets flag 1.
				if (success == 1) {
					// fare found
					flag = 0;
					// The destination comes from userlocation, the fare from usercurrency and the
					// date from faredateadded; a missing key throws JSONException after the
					// earlier fields may already be overwritten, but flag 1 makes onPostExecute
					// replace them on screen.
					Location = json.getString(userdestination);
					FarePosted = json.getString(userfare);
					PostDate = json.getString(faredate);

				} else {
					// no fare found
					flag = 1;
				}
			} catch (NullPointerException e) {
				// A null response from makeHttpRequest reaches here through json.getInt.
				flag = 1;
				e.printStackTrace();
			} catch (JSONException e) {
				flag = 1;
				e.printStackTrace();
			} catch (ParseException e) {

				e.printStackTrace();
			}
			return null;

		}

		/**
		 * After completing background task
		 **/
		protected void onPostExecute(String file_url) {
			// When no fare is found, Destination says so and Fare and FareDate are cleared.
			Destination.setText(Location);
			// The fare fields are coloured with ThemeBackgroundColor, gray by default or the theme
			// colour last parsed in an info window.
			Fare.setText(FarePosted);
			FareDate.setText(PostDate);

			Destination.setTextColor(ThemeBackgroundColor);
			Fare.setTextColor(ThemeBackgroundColor);
			FareDate.setTextColor(ThemeBackgroundColor);

			FareLinearLayout.setVisibility(View.VISIBLE);
			if (flag == 1) {
				Destination.setText("No  fare yet");
				Fare.setText("");
				FareDate.setText("");
				FareLinearLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/*
	 * FETCH NEARBY TAXIS AROUND THE PASSENGER
	 */

	private class GetNearbyTaxi extends
			AsyncTask<New_Passenger_Api_Connector, Long, JSONArray> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown for the whole search and dismissed in every branch of onPostExecute.
			DataCustomProgressDialog = new CustomProgressDialog(getActivity());
			DataCustomProgressDialog.show("");
		}

		@Override
		protected JSONArray doInBackground(
				New_Passenger_Api_Connector... connectors) {

			// Reads the GPS fields at run time on the background thread and returns the server's
			// JSON array, or null, unchanged.
			return connectors[0].getNearbyTaxi(latitude,

			longitude);

		}

		@Override
		protected void onPostExecute(JSONArray jarray) {

			JSONObject jobject = null;
			int i = 0;
			try {
				// A null jarray raises NullPointerException, which is caught after the dialog is
				// dismissed. Each driver is drawn and the camera re-fitted in turn, so the last
				// zoom covers them all. CarPlate ends up holding the last entry's value; a tap on a
				// taxi's marker sets Driver_Phone_Contact from its title for the call, SMS and fare.
				for (; i < jarray.length(); i++) {

					jobject = jarray.getJSONObject(i);

					Driver_Phone_Contact = jobject.getString("phonenumber");
					CarPlate = jobject.getString("carnumber");

					DriverFullName = jobject.getString("fullname");
					Driver_Latitude = jobject.getDouble("latitude");
					Driver_Longitude = jobject.getDouble("longitude");

					DriverAvailableMarker = new CustomMarker("Taxi",
							Driver_Latitude, Driver_Longitude);
					addMarker(DriverAvailableMarker);
					// Called after each driver, so with three drivers the camera animates three
					// times and ends on the box that covers all of them.
					zoomAnimateLevelToFitMarkers(120);
					initializeUiSettings();

				}

				DataCustomProgressDialog.dismiss("");

				// jobject stays null only when the array was empty, because the loop never ran.
				if (jobject == null) {

					Toast.makeText(getActivity().getApplicationContext(),
							"No Taxi Nearby, Please try again",
							Toast.LENGTH_LONG).show();
					// With no taxi, the map is cleared down to a flag at the passenger's own fix,
					// and the camera zooms to level 17 there.
					DriverAvailableMarker = new CustomMarker(
							"Taxi Location", latitude,
							longitude);
					addPassengerLocationMarker(DriverAvailableMarker);

					googleMap.animateCamera(CameraUpdateFactory
							.newLatLngZoom(new LatLng(latitude, longitude), 17.0f));
					DataCustomProgressDialog.dismiss("");

				}

			} catch (JSONException e) {
				DataCustomProgressDialog.dismiss("");
				e.printStackTrace();
			} catch (NullPointerException e) {

				e.printStackTrace();
				DataCustomProgressDialog.dismiss("");

			}

		}

	}

	/*
	 * FETCH NEARBY TAXIS AROUND THE CLICKED MAP POINT
	 */

	private class GetNearbyTaxiOnMapClick extends
			AsyncTask<New_Passenger_Api_Connector, Long, JSONArray> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Same flow as GetNearbyTaxi but centred on the last tapped point; the call and SMS
			// panel is hidden while it runs.
			DataCustomProgressDialog = new CustomProgressDialog(getActivity());
			DataCustomProgressDialog.show("");

			LinearLayoutCallandSMSLinearLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		protected JSONArray doInBackground(
				New_Passenger_Api_Connector... connectors) {

			// Unboxes the tapped coordinates, which is why the info window click checks them for
			// null before starting this task.
			return connectors[0].getNearbyTaxi(MapClickLatitude,

			MapClickLongitude);

		}

		@Override
		protected void onPostExecute(JSONArray jarray) {

			JSONObject jobject = null;
			int i = 0;
			try {
				for (; i < jarray.length(); i++) {

					jobject = jarray.getJSONObject(i);

					Driver_Phone_Contact = jobject.getString("phonenumber");
					CarPlate = jobject.getString("carnumber");

					DriverFullName = jobject.getString("fullname");
					Driver_Latitude = jobject.getDouble("latitude");
					Driver_Longitude = jobject.getDouble("longitude");

					DriverAvailableMarker = new CustomMarker(
							"Taxi Location", Driver_Latitude,
							Driver_Longitude);
					addMarker(DriverAvailableMarker);
					zoomAnimateLevelToFitMarkers(120);

					// After each taxi is drawn, the flag found for PassengerRequestMarker is taken
					// off both the map and the hash map; the first taxi's fit has already included
					// the flag, and later fits cover taxis only.
					if (markersHashMap != null
							&& findMarker(PassengerRequestMarker) != null) {

						findMarker(PassengerRequestMarker).remove();

						// Collection.remove on the values view drops the first entry holding that
						// Marker, which takes out its key too.
						markersHashMap.values().remove(findMarker(PassengerRequestMarker));

					}

				}

				DataCustomProgressDialog.dismiss("");

				// An empty result keeps the camera where it is and only removes the flag and shows
				// a toast.
				if (jobject == null) {

					Toast.makeText(getActivity().getApplicationContext(),
							"No Taxi Nearby, Please try again",
							Toast.LENGTH_LONG).show();
					DataCustomProgressDialog.dismiss("");
					if (markersHashMap != null
							&& findMarker(PassengerRequestMarker) != null) {

						findMarker(PassengerRequestMarker).remove();

						markersHashMap.values().remove(findMarker(PassengerRequestMarker));

					}

				}

			} catch (JSONException e) {
				DataCustomProgressDialog.dismiss("");
				e.printStackTrace();
			} catch (NullPointerException e) {

				e.printStackTrace();
				DataCustomProgressDialog.dismiss("");

			}

		}

	}

	/**
	 * Async task to get Passenger Address
	 * */
	public class ReverseGeocodingTask extends AsyncTask<Location, Void, Void> {
		/**
		 * Geocodes the given Location off the main thread and posts the text to geoHandler under
		 * UPDATE_ADDRESS.
		 */
		Context mContext;

		public ReverseGeocodingTask(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected Void doInBackground(Location... params) {
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

			Location loc = params[0];
			List<Address> addresses = null;
			try {
				addresses = geocoder.getFromLocation(loc.getLatitude(),
						loc.getLongitude(), 1);
			} catch (IOException e) {
				// On an IOException the no-address message is posted, and addresses stays null, so
				// no second message follows.
				e.printStackTrace();

				// Update address field with the obtained value from geocoding
				// resultant addres
				Message.obtain(geoHandler, UPDATE_ADDRESS, "no address")
						.sendToTarget();
			}
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);

				// The single %s takes only the first argument, so locality and country are
				// ignored; the text is the first address line when the highest line index is above
				// 0, otherwise empty.
				String addressText = String.format(
						"%s",
						address.getMaxAddressLineIndex() > 0 ? address
								.getAddressLine(0) : "",

						address.getLocality(), address.getCountryName());

				// Update address field with the obtained value from geocoding
				// resultant addres
				Message.obtain(geoHandler, UPDATE_ADDRESS, addressText)
						.sendToTarget();

			}
			return null;
		}
	}

	/***
	 * 
	 * 
	 * 
	 * 
	 * Call Driver Taxi class
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 ***/

	private class CallDriverPhoneListener extends PhoneStateListener {

		/**
		 * Set when a call goes off-hook, so the later return to idle can tell a finished call from
		 * the idle state reported when the listener is registered.
		 */
		private boolean onCall = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Shows the incoming caller's number in a toast; onCall is unchanged.
			case TelephonyManager.CALL_STATE_RINGING:
				// phone ringing...
				Toast.makeText(getActivity(), incomingNumber + " calling you",
						Toast.LENGTH_LONG).show();
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				// one call exists that is dialing, active, or on hold
				Toast.makeText(getActivity(), " Calling Taxi...",
						Toast.LENGTH_LONG).show();

				onCall = true;
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				// in initialization of the class and at the end of phone call

				// detect flag from CALL_STATE_OFFHOOK
				if (onCall == true) {
					// restart app
					Toast.makeText(getActivity(), "resuming after call",
							Toast.LENGTH_LONG).show();

					// After a call ends, the app's own launch intent is started with CLEAR_TOP,
					// and onCall is reset so one call gives one relaunch.
					Intent restart = getActivity()
							.getBaseContext()
							.getPackageManager()
							.getLaunchIntentForPackage(
									getActivity().getPackageName());

					restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(restart);

					onCall = false;
				}
				break;
			default:
				break;
			}
		}
	}

	private class RemovePassengerRequest extends
			AsyncTask<New_Passenger_Api_Connector, Long, JSONArray> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			DataCustomProgressDialog = new CustomProgressDialog(getActivity());
			DataCustomProgressDialog.dismiss("");

		}

		@Override
		protected JSONArray doInBackground(
				New_Passenger_Api_Connector... connectors) {
			// Sends the passenger's Phone so the server drops any earlier request; the returned
			// array is not used.
			return connectors[0].RemovePassengerPreviousRequest(Phone);
		}

		@Override
		protected void onPostExecute(JSONArray jarray) {
			DataCustomProgressDialog.dismiss("");

		}

	}

	/***
	 * 
	 * 
	 * 
	 * 
	 * 
	 * UPDATE PASSENGER GPS POSITION
	 ***/

	private class UpdatePassengerLocation
			extends
			AsyncTask<New_Passenger_Api_Connector, Long, JSONArray> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Waiting.....");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(false);
			pdialog.dismiss();

		}

		@Override
		protected JSONArray doInBackground(
				New_Passenger_Api_Connector... connectors) {

			// Posts the current GPS fix together with the passenger's Phone; the returned array is
			// not used.
			return connectors[0].PassengerLocationUpdate(latitude, longitude, Phone);

		}

		@Override
		protected void onPostExecute(JSONArray list) {
			// Dismisses whichever dialog pdialog holds now, which GetUserFare may have replaced.
			pdialog.dismiss();

		}

	}

}
