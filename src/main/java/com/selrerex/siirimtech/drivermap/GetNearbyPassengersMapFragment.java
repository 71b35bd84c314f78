/*
 * Shows the driver's GPS position and the passengers a server reports near it on a Google map, and
 * lets the driver call, text or see the fare of a tapped passenger. onCreateView starts GPS
 * updates into latitude and longitude and, when a cached fix and a network exist, runs
 * GetNearbyPassenger and UpdateDriverLocation through New_Driver_Api_Connector; the
 * nearby-passenger button repeats that pair. Each returned passenger becomes a marker through
 * addMarker, which records it in markersHashMap and installs the map-click, marker-click and
 * info-window handlers that drive address lookup, the call and SMS buttons and GetUserFare. A map
 * tap calls addPassengerLocationMarker, which clears the map and drops a flag whose info window
 * runs GetNearbyPassengerOnMapClick for the tapped point. googleMap is fetched in onResume, and
 * static fields carry the chosen passenger's phone, the message texts and the address to
 * SMSAlertDialogFragment.
 */
package com.selrerex.siirimtech.drivermap;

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
import android.view.View.OnClickListener;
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
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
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
 * This fragment updates the driver position and finds nearby passengers.
 * It opens the GPS settings, calls or sends SMS to a passenger and shows passengers on the map.
 * It uses {@link JSONParser}, {@link DetailsSMSTaxiDriver}
 * , {@link GetNearbyPassenger}, {@link UpdateDriverLocation},{@link SMSAlertDialogFragment}
 * @see SaveThemePreference
 * @see ReverseGeocodingTask
 * 
 * @see CustomMarker
 */
@SuppressLint("NewApi")
public class GetNearbyPassengersMapFragment  extends Fragment  implements DetailsSMSTaxiDriver.listDialogListener {
	
	/**
	 * Progress dialog of both passenger searches; each search's onPreExecute replaces it with a
	 * new one, and its onPostExecute dismisses whichever dialog the field holds at that moment.
	 */
	private CustomProgressDialog DataCustomProgressDialog;
	// GPS
	private static final int UPDATE_ADDRESS = 1;
    /**
     * Handler that receives ReverseGeocodingTask's UPDATE_ADDRESS messages, with the address text
     * as the message object.
     */
    private Handler geoHandler;
	private LocationManager locationManager;
	/**
	 * Registered for GPS updates in onCreateView and removed in onDestroyView; only
	 * onLocationChanged acts, and it passes each non-null fix to updateUILocation.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.v(GetNearbyPassengersMapFragment.TAG, "START ONLOCATIONCHANGED");
			if (location != null) {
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
	 * Registered for call-state events each time a passenger marker's info window is drawn, and
	 * unregistered in onDestroyView.
	 */
	private CallDriverPhoneListener phoneListener = new CallDriverPhoneListener();
	/**
	 * The driver's last GPS fix. Both start at 0.0, which every search path reads as no fix yet.
	 */
	double latitude,longitude;
	/**
	 * Stores only the two coordinates and touches no view, so a new fix reaches the server only
	 * when a search or location update is next started.
	 */
	public void updateUILocation(Location location) {
		Log.v(GetNearbyPassengersMapFragment.TAG, "START UPDATEUILOCATION");
		latitude = location.getLatitude();
		longitude = location.getLongitude();			 
		Log.v(GetNearbyPassengersMapFragment.TAG, "END UPDATEUILOCATION");
	}	

	private static final String TAG = "TAXICAB";		
	//VIEW
	ImageView CallButton,EnableGPS,SendSMSButton,NearbyPassenger,NO_GPS_ENABLE,NodataFound;
	LinearLayout LinearLayoutCallandSMSLinearLayout,LinearLayoutAddressLinearLayout,
	FareLinearLayout,mapsnipperLinearLayout;
	
	/**
	 * Replaced by the saved theme colour whenever an info window is drawn with a theme colour
	 * saved; GetUserFare also uses it as the colour of the fare texts.
	 */
	int ThemeBackgroundColor = Color.GRAY;
	private GoogleMap googleMap;
	SupportMapFragment fragment;
	static StringBuilder userCurrentAddress;// Address Details
	StringBuilder useraddress;
	private String address = "";
	//postfare
	private static String url = "http://fares.example/get_user_fare.php";

	
	/**
	 * JSON keys read from GetUserFare's response: the success code, then the destination, the fare
	 * and the date it was posted.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String userdestination= "userlocation";
	private static final String userfare = "usercurrency";
	private static final String faredate= "faredateadded";
	
	/**
	 * LocationMarker and NoPassengerMarker keep the last marker placed by AddClickMarker and
	 * addPassengerLocationMarker; AvailablePassengerMarker keeps the last one placed by addMarker
	 * or addMarkerClick.
	 */
	private Marker LocationMarker,
	NoPassengerMarker,
	ClickPassengerMarker,
	NearbyPassengerMarker,
	AvailablePassengerMarker;
		
	// Progress Dialog
	ProgressDialog pdialog;
	// JSON parser class
	JSONParser jsonParser = new JSONParser();	
	TextView AddressDetails,PassengerLocation,driverDetailsTextView,passengerlocationdetailsTextView,Destination,Fare,FareDate,DriverLocation;

	public static String Currency;
	//SMS variable MessageArray
	static String MessageArray[];	
	/**
	 * Outcome of the last GetUserFare request: 0 after a success, 1 after a non-1 code, a null
	 * response or a JSON error. Written in doInBackground, read in onPostExecute.
	 */
	int flag = 0;
	/**
	 * Destination, fare and posting date of the last successful GetUserFare request; a failed
	 * request leaves them unchanged.
	 */
	String Location,FarePosted,PostDate;
	final Context context=getActivity();
	/**
	 * Position of the marker the driver last tapped; PassengerAddress geocodes it and
	 * addMarkerClick highlights it.
	 */
	private double PassengerCurrentLatitude,PassengerCurrentLongitude;
	private LatLng PassengerCurrentlatLng;
	/**
	 * Point of the last map tap. Null until the first tap, which the flag's info-window handler
	 * checks before searching there.
	 */
	Double MapClickLatitude,MapClickLongitude;
	String DriverFullName="",CarPlate="";
	/**
	 * HighlightClickMarker marks a tapped marker, PassengerRequestMarker the last tapped map
	 * point, and PassengerMarkerOne the latest passenger or own-position marker.
	 */
	private CustomMarker HighlightClickMarker,PassengerRequestMarker,PassengerMarkerOne;
	/**
	 * Address of the last tapped marker, set by PassengerAddress. It is shown in the info window
	 * and the action bar and appended to every SMS; until the first tap it holds this placeholder
	 * text.
	 */
	static String AddressLocation="Passenger waiting";
	/**
	 * The driver's own phone number, read from SignupPreferences in onCreateView and sent with
	 * each location update.
	 */
	public static String Phone;
	public static String User_Country_Code;
	/**
	 * Static so SMSAlertDialogFragment can read it. Each passenger loop sets it for addMarker, and a
	 * tap on a passenger's marker sets it to that marker's title, the passenger's phone. Every
	 * fragment instance shares the last value written.
	 */
	static String Passenger_Phone_Contact;
	/**
	 * One iterator shared by findMarker and zoomAnimateLevelToFitMarkers; each of them starts a
	 * fresh pass over markersHashMap.
	 */
	private Iterator<Map.Entry<CustomMarker, Marker>> iter;
	/**
	 * Created lazily by setUpMarkersHashMap on the first addMarkerToHashMap, so it is null until
	 * the first marker is added, which is why callers test it first. addPassengerLocationMarker
	 * empties it with googleMap.clear(), and zoomAnimateLevelToFitMarkers fits every position
	 * stored here.
	 */
	private HashMap<CustomMarker, Marker> markersHashMap;
	private CameraUpdate cu;
	/**
	 * Coordinates of the passenger being read in the current step of a search-result loop;
	 * addMarker takes them through the CustomMarker built from them.
	 */
	double Passenger_Latitude,Passenger_Longitude;

	/**
	 * Inflates the layout, attaches a map fragment, binds the views and starts GPS. An immediate
	 * search runs only when a cached GPS fix exists and the device is online.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);		       

		View viewRoot = inflater.inflate(R.layout.fragment_nearby_by_drivers, null, false);
		// Looking the map up in the child manager first lets a recreated view reuse the
		// SupportMapFragment restored with it instead of adding a second one to mapContainer.
		FragmentManager fm = getChildFragmentManager();
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapContainer);
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();
		}
			
		EnableGPS = (ImageView) viewRoot.findViewById(R.id.EnableGPS);
		CallButton = (ImageView) viewRoot.findViewById(R.id.CallTaxiButton);
		SendSMSButton = (ImageView) viewRoot.findViewById(R.id.SMSTaxiButton);
		NearbyPassenger = (ImageView) viewRoot.findViewById(R.id.taxi_get_nearby_passenger);
		LinearLayoutCallandSMSLinearLayout = (LinearLayout) viewRoot.findViewById(R.id.CallandSMSLinearLayout);
		LinearLayoutAddressLinearLayout = (LinearLayout) viewRoot.findViewById(R.id.AddressLinearLayout);
		FareLinearLayout = (LinearLayout) viewRoot.findViewById(R.id.FareLinearLayout);		
		// The address bar stays hidden unless there is no GPS fix to show the enable-location
		// prompt.
		LinearLayoutAddressLinearLayout.setVisibility(View.INVISIBLE);
		AddressDetails = (TextView) viewRoot.findViewById(R.id.addressdetails);
		Destination = (TextView) viewRoot.findViewById(R.id.UserAddress);
		Fare = (TextView) viewRoot.findViewById(R.id.UserFare);
		FareDate = (TextView) viewRoot.findViewById(R.id.UserFareDate);
		NO_GPS_ENABLE = (ImageView) viewRoot.findViewById(R.id.noGPSEnable);
		NodataFound = (ImageView) viewRoot.findViewById(R.id.noResultFound);

		//SMS  message array
		MessageArray = getResources().getStringArray(R.array.Drvier_SMS_DETAILS_array);
		// The driver's phone identifies this driver in every DriverLocationUpdate call.
		Phone = SignupPreferences.readString(getActivity(), "phone_number");
		
		
//Getting GPS Current Locations
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		
		
// Asks for every GPS change, with no minimum time or distance; each update only refreshes latitude
// and longitude.
locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,0, locationListener);
		
		// The cached GPS fix picks the start-up path: with one, an immediate search; without one,
		// a prompt and a working GPS button.
		Location loc = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		
		
		if (loc != null) {
			updateUILocation(loc);			
			LinearLayoutAddressLinearLayout.setVisibility(View.INVISIBLE);
			//Check Device Network is online	
			   if (!isOnline(getActivity())) { 
							
					no_internet();
					}else {
						
				   // Requests run only when at least one coordinate is non-zero. The fields start
				   // at 0.0, so 0,0 means no fix yet.
				   if (latitude != 0 || longitude != 0) {
				   // Get Nearby Passenger
					new GetNearbyPassenger().execute(new New_Driver_Api_Connector());
				    // Reports the same fix to the server alongside the search; each task gets its
				    // own connector.
				    new UpdateDriverLocation().execute(new New_Driver_Api_Connector());
				}
			}			
			
		} else if (loc == null) {
			// The GPS button gets its handler only on this path, so when a cached fix exists the
			// button does nothing.
			LinearLayoutAddressLinearLayout.setVisibility(View.VISIBLE);
			AddressDetails.setText("Enable location services");
						
			EnableGPS.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					showGPSSettingsAlert();
				}});
			
		}
					
		//Nearby Passenger			
		NearbyPassenger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Check Device Network is online	
				   if (!isOnline(getActivity())) { 
								
						no_internet();
						}else {							 
							// Same non-zero rule as at start-up, so before any fix arrives a tap
							// on the button does nothing.
							if (latitude != 0 || longitude != 0) {
							   // Get Nearby Passenger
								new GetNearbyPassenger().execute(new New_Driver_Api_Connector());												
							    new UpdateDriverLocation().execute(new New_Driver_Api_Connector());
							}
							}					
			}
		});
		return viewRoot;
	}

	
	/**
	 * Shows the no_internet layout as a long toast centred horizontally; it is called whenever a
	 * search is skipped for lack of a network.
	 */
	public void no_internet(){		
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		//Inflate the custom layout and/or view
		View layout = inflater.inflate(R.layout.no_internet,
		  			(ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
		//Create a new toast and set the view and duration of the Toast			
		Toast toast = new Toast(getActivity().getApplicationContext());		
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	//Check Network availability
		private boolean isOnline(Context mContext) {
			// A network that is still connecting also counts as online, so a request may start
			// before the link carries data.
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
			return false;
		}
	

/**
 * Dialog whose enable button opens the system location settings. It stays open after that, and
 * only the cancel button dismisses it.
 */
public void showGPSSettingsAlert(){
	
	final Dialog dialog = new Dialog(getActivity());      
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.below_ice_cream_sandwich_gps_settings_dialog);
	Button EnableGPSDialogButton =(Button)dialog.findViewById(R.id.EnableGPSbutton);
	
	 EnableGPSDialogButton.setOnClickListener(new OnClickListener(){

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		getActivity().startActivity(intent);
	}
   });
	Button DissableGPSDialogButton =(Button)dialog.findViewById(R.id.CancelGPSButton);
	
	DissableGPSDialogButton.setOnClickListener(new OnClickListener(){

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
});	
		dialog.show();
}

	
//LOADING MAP	   
	@Override
public void onResume() {
	  super.onResume();
	  
  
	// Load map if it is not already loaded
	if (googleMap == null) {
		// getMap returns null while the map is not ready, so the fetch is retried on each resume
		// until it succeeds; the map settings are applied again on every resume once googleMap is
		// set.
		googleMap = fragment.getMap();    
	}  
	if (googleMap != null) {
		//get uisettings
		initializeUiSettings();
		//getMapLocationSettings
		initializeMapLocationSettings();
		//gettraffic
		initializeMapTraffic();
		//getmaptype
		initializeMapType();
		//getmapviewsettings
		initializeMapViewSettings();
	}
}

@Override
public void onDestroyView()
{
	super.onDestroyView();
	// The GPS updates asked for in onCreateView and the call-state listener end with the view.
	locationManager.removeUpdates(locationListener);
	((TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
}

@Override
public void onDetach()
{
	super.onDetach();
	try {
        // Clears the Fragment class's private child-manager field by reflection so a later attach
        // starts with a new child manager. If the field does not exist, the NoSuchFieldException
        // is rethrown as a RuntimeException.
        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
        childFragmentManager.setAccessible(true);
        childFragmentManager.set(this, null);		

    } catch (NoSuchFieldException e) {
        throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
    }
	
}


/**
 * GetNearbyPassenger calls this again for each passenger it adds, so these settings are reapplied
 * after every search.
 */
public void initializeUiSettings() {
		
	googleMap.getUiSettings().setCompassEnabled(true);   
	googleMap.getUiSettings().setRotateGesturesEnabled(true);
	googleMap.getUiSettings().setTiltGesturesEnabled(true);
	googleMap.getUiSettings().setZoomControlsEnabled(false);
	googleMap.getUiSettings().setMyLocationButtonEnabled(false);       
}
//Map Location
public void initializeMapLocationSettings() {
	// The built-in my-location layer stays off; the driver's position appears on the map only as
	// the flag placed when a search finds no passengers.
	googleMap.setMyLocationEnabled(false);
}
//Show Traffic
public void initializeMapTraffic() {
	googleMap.setTrafficEnabled(true);
}
//Map Type
public void initializeMapType() {
	googleMap
	.setMapType(GoogleMap.MAP_TYPE_NORMAL);

}
public void initializeMapViewSettings() {
	googleMap.setIndoorEnabled(true);
	googleMap.setBuildingsEnabled(false);	
}

/**
 * Find nearby passengers around the clicked map point
 */

private class  GetNearbyPassengerOnMapClick extends AsyncTask<New_Driver_Api_Connector, Long, JSONArray> {
			
		/**
		 * The call and SMS bar is hidden while the search at the tapped point runs.
		 */
		@Override
		protected void onPreExecute() {
		
		super.onPreExecute();				
		DataCustomProgressDialog = new CustomProgressDialog(	
		getActivity() );
		DataCustomProgressDialog.show( ""  );

		LinearLayoutCallandSMSLinearLayout.setVisibility(View.INVISIBLE);		
		}
		@Override
		protected JSONArray doInBackground(New_Driver_Api_Connector... params) {			
		// Searches around the tapped point rather than the driver's fix. The info-window handler
		// starts this task only when both tap coordinates are set.
		return params[0].DriverGetNearbyPassenger( MapClickLatitude,MapClickLongitude);
		}

	
@Override
protected void onPostExecute(JSONArray jsonArray) {
		{
		 // jobject stays null unless the array has at least one element, which is how the empty
		 // case is detected after the loop.
		 int i = 0;
		 JSONObject jobject=null;
		
			try {
				for (i = 0; i < jsonArray.length(); i++) {
					jobject = jsonArray.getJSONObject(i);
					
					Passenger_Phone_Contact = jobject.getString("phone");
					Passenger_Latitude =  jobject.getDouble("latitude");
					Passenger_Longitude = jobject.getDouble("longitude");
							
				PassengerMarkerOne = new CustomMarker("Passenger", Passenger_Latitude, Passenger_Longitude);
				 addMarker(PassengerMarkerOne);
								
			     zoomAnimateLevelToFitMarkers(120);
				   
				    //remove requested marker after passengers found
				    if(markersHashMap != null && findMarker(PassengerRequestMarker) != null){
			        	
			        	// The request flag is removed from the map first and then from
			        	// markersHashMap. findMarker locates it by id both times, and dropping it
			        	// through values() removes its whole entry, so the next camera fit no
			        	// longer includes it.
			        	findMarker(PassengerRequestMarker).remove();
			        	markersHashMap.values().remove(findMarker(PassengerRequestMarker));	
			        }
		}
		DataCustomProgressDialog.dismiss( "" );
		// Reached with an empty array: the request flag is removed so only the toast remains.
		if (jobject == null) {
			Toast.makeText(getActivity().getApplicationContext(),
					"No Passenger Nearby, Please try again",
					Toast.LENGTH_LONG).show();	
			DataCustomProgressDialog.dismiss( "" );
			if(markersHashMap != null && findMarker(PassengerRequestMarker) != null){
	        	
	        	findMarker(PassengerRequestMarker).remove();
	        	markersHashMap.values().remove(findMarker(PassengerRequestMarker));	
	        }
			return;
		}

		} catch (JSONException e) {	
			DataCustomProgressDialog.dismiss( "" );
			e.printStackTrace();
		} catch (NullPointerException e) {			
			// A null result array throws NullPointerException at length() and ends here with the
			// dialog dismissed and no markers added.
			e.printStackTrace();
			DataCustomProgressDialog.dismiss( "" );
		}
		

		}
		
}
}

/**
 * Find nearby passenger
 */
private class GetNearbyPassenger extends
		AsyncTask<New_Driver_Api_Connector, Long, JSONArray> {
			
	@Override
	protected void onPreExecute() {
		super.onPreExecute();				
		DataCustomProgressDialog = new CustomProgressDialog(	
		getActivity() );
		DataCustomProgressDialog.show( ""  );	
	}

	@Override
	protected JSONArray doInBackground(New_Driver_Api_Connector... data) {
		// Searches around the driver's own fix.
		return data[0].DriverGetNearbyPassenger(latitude,longitude);
	}

	@Override
	protected void onPostExecute(JSONArray jsonArray) {
		{
		 // Each passenger adds a marker and refits the camera, so the last fit spans every marker
		 // in markersHashMap, including those left from earlier searches unless
		 // addPassengerLocationMarker has cleared them.
		 JSONObject jobject=null;		
		 int i = 0;
			try {				
				for (i = 0; i < jsonArray.length(); i++) {
					jobject = jsonArray.getJSONObject(i);					
					Passenger_Phone_Contact = jobject.getString("phone");
					Passenger_Latitude =  jobject.getDouble("latitude");
					Passenger_Longitude = jobject.getDouble("longitude");						
					PassengerMarkerOne = new CustomMarker("Passenger", Passenger_Latitude, Passenger_Longitude);
					 addMarker(PassengerMarkerOne);
								
					 zoomAnimateLevelToFitMarkers(120);

					//google map properties				
					 initializeUiSettings();
				}
				DataCustomProgressDialog.dismiss( "" );
				// No passengers came back, so the driver's fix becomes a flag marker instead.
				if (jobject == null) {
					Toast.makeText(getActivity().getApplicationContext(),
							"No Passenger Nearby, Please try again",
							Toast.LENGTH_LONG).show();				
				// addPassengerLocationMarker clears the map before placing this flag, and the
				// camera then centres on the fix at zoom level 17.
				PassengerMarkerOne = new CustomMarker("Passenger Location", latitude,longitude);
				 addPassengerLocationMarker(PassengerMarkerOne);
				 googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), 17));
				 DataCustomProgressDialog.dismiss( "" );
				}

				} catch (JSONException e) {	
					
					DataCustomProgressDialog.dismiss( "" );
					e.printStackTrace();
				} catch (NullPointerException e) {			
					e.printStackTrace();
					DataCustomProgressDialog.dismiss( "" );
				}

		}
}

}

/**
 * Send the driver's current position to the server
 */	
private class UpdateDriverLocation extends
AsyncTask<New_Driver_Api_Connector, Long, JSONArray> {

/**
 * The dialog is built and dismissed at once, so the location update runs without a visible dialog;
 * pdialog is shared with GetUserFare.
 */
protected void onPreExecute() {
			
	super.onPreExecute();
	// creating a dialog
	pdialog = new ProgressDialog(getActivity());
	pdialog.setMessage("Waiting.....");
	pdialog.setIndeterminate(false);
	pdialog.setCancelable(false);
	pdialog.dismiss();
}

@Override
protected JSONArray doInBackground(New_Driver_Api_Connector... data) {
	// Sends the fix and the driver's phone; onPostExecute does not read the returned array.
	return data[0].DriverLocationUpdate(latitude,longitude,Phone);
}

@Override
protected void onPostExecute(JSONArray jsonArray) {
	{
		pdialog.dismiss();	
	}
}

}


/**
 * Function to add marker on the map
 * 
 */

public void AddClickMarker() {
    
	  // Places a taxi icon centred on the last tapped marker position (anchor 0.5, 0.5 puts the
	  // icon's middle on the point), then reopens NoPassengerMarker's info window.
	  PassengerCurrentlatLng = new LatLng(PassengerCurrentLatitude, PassengerCurrentLongitude);
     // create marker
     LocationMarker =  googleMap.addMarker(new MarkerOptions()
      .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_taxi))
      .position(PassengerCurrentlatLng)
      .anchor(0.5f, 0.5f));
      BitmapDescriptorFactory.fromResource(R.drawable.address_flag_small);
      NoPassengerMarker.showInfoWindow();          
         
}



/**
 * Builds the smallest bounds that hold every stored marker position and animates the camera to
 * them, with padding pixels on each side. For markers at (10, 20) and (11, 21) the bounds run from
 * (10, 20) to (11, 21). markersHashMap must hold at least one marker: it is null before the first
 * one, and LatLngBounds.Builder.build throws IllegalStateException with no points.
 */
public void zoomAnimateLevelToFitMarkers(int padding) {
LatLngBounds.Builder b = new LatLngBounds.Builder();
iter = markersHashMap.entrySet().iterator();

// loop through HashMap of makers
while(iter.hasNext()){
Map.Entry<CustomMarker, Marker> mEntry = iter.next();
CustomMarker key = mEntry.getKey();
LatLng ll = new LatLng(key.getCustomMarkerLatitude(), key.getCustomMarkerLongitude());
b.include(ll);
}

LatLngBounds bounds = b.build();
// Change the padding as per needed
cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
googleMap.animateCamera(cu);
}

public void setUpMarkersHashMap(){
if(markersHashMap == null){
markersHashMap = new HashMap<CustomMarker, Marker>();
}
}

public void addMarkerToHashMap(CustomMarker customMarker, Marker marker){
setUpMarkersHashMap();
markersHashMap.put(customMarker, marker);
}

/**
 * Linear search that compares getCustomMarkerId values rather than key identity, so a different
 * CustomMarker object with the same id still finds the stored marker. Returns null when nothing
 * matches; markersHashMap must already exist, which is why callers test it first.
 */
public Marker findMarker(CustomMarker customMarker){
iter = markersHashMap.entrySet().iterator();
while(iter.hasNext()){
Map.Entry<CustomMarker, Marker> mEntry = iter.next();
CustomMarker key = mEntry.getKey();
if(customMarker.getCustomMarkerId().equals(key.getCustomMarkerId())){
return mEntry.getValue();
}
}
return null;
}




	/**
	 * Adds a passenger pin titled with the current Passenger_Phone_Contact, so callers set that
	 * field first; the marker-click code later reads the title back as the number to call. Each
	 * call also reinstalls the map-click and marker-click handlers, replacing any that
	 * addPassengerLocationMarker set.
	 */
	@SuppressLint("NewApi") 
	public void addMarker(CustomMarker customMarker) {

		// create marker
		 MarkerOptions markerOption = new MarkerOptions().position(new LatLng(customMarker.getCustomMarkerLatitude(), customMarker.getCustomMarkerLongitude()))
				 .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_passenger))
				 .title(Passenger_Phone_Contact).
				 snippet("Passenger waiting");
		 // The Marker returned by the map is kept as the value for this CustomMarker key, so
		 // findMarker can later hand it back for removal.
		 AvailablePassengerMarker = googleMap.addMarker(markerOption);		 		 		 		 		       
		 addMarkerToHashMap(customMarker, AvailablePassengerMarker);  
		 		
		 //Marker on map click
			// Setting event handler for the map
			googleMap.setOnMapClickListener(new OnMapClickListener() {
				
				@Override
				public void onMapClick(LatLng MapPoint) {
					
					// A map tap drops a request flag at the point through
					// addPassengerLocationMarker, which wipes every passenger marker; tapping the
					// flag's info window then starts the search at that point.
					LinearLayoutCallandSMSLinearLayout.setVisibility(View.INVISIBLE);
					MapClickLatitude = MapPoint.latitude;
					MapClickLongitude=MapPoint.longitude;																			
					PassengerRequestMarker = new CustomMarker("Place Request", MapClickLatitude, MapClickLongitude);
		    	    addPassengerLocationMarker(PassengerRequestMarker);
		    	    LinearLayoutCallandSMSLinearLayout.setVisibility(View.INVISIBLE);
				}
			});
			
			
					// Show the passenger details on marker click
					googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
						Marker CurrentShow;	

						@SuppressLint("NewApi") 
						@Override
						public boolean onMarkerClick(Marker marker) {		
							
							// Every tapped marker is handled the same way here, whether it is a
							// passenger, a flag or a highlight.
							PassengerCurrentLatitude = marker.getPosition().latitude;
							PassengerCurrentLongitude = marker.getPosition().longitude;
							
							// The Geocoder lookup runs synchronously, so AddressLocation already
							// holds the new address when getInfoContents reads it.
							PassengerAddress();
							
							// Each tap adds another highlight marker and stores it in
							// markersHashMap, so later camera fits include it too.
							HighlightClickMarker = new CustomMarker("Curent Location", PassengerCurrentLatitude,PassengerCurrentLongitude);
							addMarkerClick(HighlightClickMarker);
							
							//Setting Custom InfoWindow-Windows Show On Marker Click
							googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {
							@Override
							public View getInfoContents(Marker marker) {
								
								// A fresh view is inflated for each window, so the text views and
								// the theme colour are looked up again each time.
								View v = getActivity().getLayoutInflater().inflate(R.layout.passenger_nearby_map_snipper_info, null);
								//set background 
								v.setBackgroundColor(Color.TRANSPARENT);
								//Transparency
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
								
								// custom margins, in dp
								int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
								params.setMargins(margin, margin, margin, margin);
								v.setLayoutParams(params);
					
												
								v.setLayoutParams(params);
								
								marker.getPosition();
								
								driverDetailsTextView = (TextView) v.findViewById(R.id.driverdetails);
								passengerlocationdetailsTextView = (TextView) v.findViewById(R.id.passengerlocationdetails);							
								//change infowindow background color on marker click
								LinearLayout mapsnipperLinearLayout = (LinearLayout) v.findViewById(R.id.map_snipper_info);
								// The saved colour must parse as a decimal int, since
								// Integer.parseInt reads it; the parsed value also becomes
								// ThemeBackgroundColor for GetUserFare's text.
								if(SaveThemePreference.readString(getActivity(), "color") == null){									
									//default colors when no theme color is saved
									mapsnipperLinearLayout.setBackgroundColor(Color.WHITE);
									passengerlocationdetailsTextView.setTextColor(Color.GRAY);
									driverDetailsTextView.setTextColor(Color.GRAY);
								}else{
									//theme background color
									 ThemeBackgroundColor = Integer.parseInt(SaveThemePreference.readString(getActivity(), "color"));	
									//setting theme color using color picker
									mapsnipperLinearLayout.setBackgroundColor(ThemeBackgroundColor);
									passengerlocationdetailsTextView.setTextColor(Color.WHITE);
									driverDetailsTextView.setTextColor(Color.WHITE);
								}
									
								// The snippet is replaced by the geocoded address before it is
								// copied into the text view, so the window shows AddressLocation
								// and not the marker's own snippet.
								marker.setSnippet(AddressLocation);
								driverDetailsTextView.setText(marker.getSnippet());
								//set show the address on action bar
								getActivity().getActionBar().setTitle(AddressLocation);
								getActivity().getActionBar().setIcon(R.drawable.address_flag_white);
								if(AddressLocation != null){
								marker.setSnippet(AddressLocation);	
								}else{
								 driverDetailsTextView.setText(marker.getSnippet());
								}
								
								// Flags, highlights and markers titled with the text "null" are
								// not passengers. addMarker's title comes from the JSON phone
								// field, which org.json returns as "null" for a JSON null; any
								// other title is taken as a passenger phone number.
								String NoPassengerTitle = "No Nearby Passenger";
								String NearbyPassengerTitle = "Nearby Passenger";
								// Show sms and call button LinearLayout if a passenger marker
								// was clicked
								if (marker.getTitle() == null || marker.getTitle().equals(NoPassengerTitle)
										|| marker.getTitle().equals(NearbyPassengerTitle)
										|| marker.getTitle().equals("null")) {
																	
				
									// A non-passenger marker hides the call, address and fare
									// panels.
									LinearLayoutCallandSMSLinearLayout.setVisibility(View.INVISIBLE);
									LinearLayoutAddressLinearLayout.setVisibility(View.INVISIBLE);
									FareLinearLayout.setVisibility(View.INVISIBLE);
									
								} else {
									
									// The tapped title becomes the number used by the call button,
									// the SMS dialog and the fare request.
									Passenger_Phone_Contact = marker.getTitle();
									LinearLayoutCallandSMSLinearLayout.setVisibility(View.VISIBLE);
									LinearLayoutAddressLinearLayout.setVisibility(View.INVISIBLE);
									if (Passenger_Phone_Contact != null) {
										// Each tap on a passenger marker starts one GetUserFare
										// request for that number.
										new GetUserFare().execute(); //fare 
										}								
								}
								
								// CALL PASSENGER
				   TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
				   // Call-state events let CallDriverPhoneListener see the end of a call started
				   // with the call button.
				   telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);

				 // The call and SMS handlers are rebound whenever a window is drawn; they read
				 // Passenger_Phone_Contact when clicked, not when bound.
				 CallButton.setOnClickListener(new OnClickListener() {
					 @Override
					public void onClick(View v) {
					 
					CallPassenger();
					}

					
				public void CallPassenger() {
					 try {
									// ACTION_CALL dials at once. A null number throws on toString,
									// and a refused call throws from startActivity; both end in
									// the failure toast.
									String uri = "tel:" + Passenger_Phone_Contact.toString();
									Intent callIntent = new Intent(
											android.content.Intent.ACTION_CALL,
											Uri.parse(uri));
									startActivity(callIntent);

								} catch (Exception ex) {
									Toast.makeText( getActivity(),
									"Your call has failed...",
									Toast.LENGTH_LONG) .show();
									ex.printStackTrace();
								}

							}
			   });
				 //Call
								
				 //SMS
				 // Sending SMS To Passengers		
				 SendSMSButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						 ShowSMSDialog();


					}
				});
                 //SMS
								 	
				 return v;
				}
				 
				// Default info-window frame; the contents come from getInfoContents
				@Override
					public View getInfoWindow(Marker marker) {
						return null;
					}
				
				});
							
			// Returning false keeps the map's default behaviour, which centres the camera on the
			// marker and opens its info window through the adapter set above.
			return false;
		}

	});
					
	}
	
	//AddMarker
	public void addPassengerLocationMarker(CustomMarker customMarker){
		// Removes every marker from the map, passenger markers included, and their
		// markersHashMap entries.
		googleMap.clear();
		if(markersHashMap != null){
			markersHashMap.clear();
		}
		
  		// create marker
  		 MarkerOptions markerOption = new MarkerOptions().position(new LatLng(customMarker.getCustomMarkerLatitude(), customMarker.getCustomMarkerLongitude()))
  				 .icon(BitmapDescriptorFactory.fromResource(R.drawable.address_flag_small))
  				 .title("No Nearby Passenger").
  				 snippet("Please click for nearby passenger");
  		 // The flag and its CustomMarker become the only entry in markersHashMap, so a later
  		 // camera fit starts from this point.
  		 NoPassengerMarker = googleMap.addMarker(markerOption);		 		 		 		 		       
  		 addMarkerToHashMap(customMarker, NoPassengerMarker); 
  		 // Opening the window at once lets the driver tap it to search without first tapping the
  		 // flag.
  		 NoPassengerMarker.showInfoWindow();
  		 //hide linear layout call  list sms buttons linear layout
		 LinearLayoutCallandSMSLinearLayout.setVisibility(View.INVISIBLE);
		// Setting event handler for the map
  		 googleMap.setOnMapClickListener(new OnMapClickListener() {
				
				@Override
				public void onMapClick(LatLng MapPoint) {
					
					// Later map taps only record the point and a new PassengerRequestMarker
					// without drawing a flag, so the info-window search uses the newest tapped
					// point while the flag stays where it was drawn.
					MapClickLatitude = MapPoint.latitude;
					MapClickLongitude=MapPoint.longitude;																			
					PassengerRequestMarker = new CustomMarker("Place Request", MapClickLatitude, MapClickLongitude);
		    	    LinearLayoutCallandSMSLinearLayout.setVisibility(View.INVISIBLE);
				}
			});
  		 
  		 
  		 //Marker onInfoWindowClick
  		googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
               
                 @Override
                 public void onInfoWindowClick(Marker marker) {
                 
                	 
             		// A search needs a prior map click and the same non-zero-coordinate rule as
             		// the driver's own search.
             		if (MapClickLatitude != null && MapClickLongitude != null
             				&& (MapClickLatitude != 0 || MapClickLongitude != 0)) {
        				// Get Nearby Passenger
        				new GetNearbyPassengerOnMapClick().execute(new New_Driver_Api_Connector());														
        				new UpdateDriverLocation().execute(new New_Driver_Api_Connector());
        			}
        			
                     LinearLayoutCallandSMSLinearLayout.setVisibility(View.INVISIBLE);
    
                     }
                  
            });
  		 
  		// Marker clicks keep the default behaviour
  		 googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Replaces addMarker's handler, so taps no longer geocode or show the call and SMS bar
			// until addMarker runs again.
			return false;
		}
     });
  		
					 
	}
	

	//Add Marker Click
	public void addMarkerClick(CustomMarker customMarker) {
			
		// create marker
		 MarkerOptions markerOption = new MarkerOptions().position(new LatLng(customMarker.getCustomMarkerLatitude(), customMarker.getCustomMarkerLongitude()))
				 .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_passenger_picked));
		 // Highlight markers have no title, which the info-window code treats as a non-passenger
		 // marker.
		 AvailablePassengerMarker = googleMap.addMarker(markerOption);
		 addMarkerToHashMap(customMarker, AvailablePassengerMarker);
		 
		 
	}

	
	/**
	 * Shows the SMS dialog for the passenger
	 */
	private void ShowSMSDialog() {
		// Builds the dialog with the SMS title resource as its argument; onCreateDialog sets the
		// same title from the resource directly.
		DialogFragment newFragment = GetNearbyPassengersMapFragment.SMSAlertDialogFragment.newInstance(R.string.send_driver_sms);
	    newFragment.show(getFragmentManager(),"dialog");
		
	}
	
	// implements a method with signature void onClick(int index) 
	//in order for the list click to work
		@Override
		public void onClick(int index) {
		}
	
	public static class SMSAlertDialogFragment extends DialogFragment {
		
	    // Listener is declared to be of interface listDialogListener
	    listDialogListener dialogListener;
	    
	    	//newInstance constructor for creating fragment with arguments
		public static SMSAlertDialogFragment newInstance(int title) {
			// The title id goes into the arguments Bundle, which the framework keeps when it
			// recreates the dialog.
			SMSAlertDialogFragment frag = new SMSAlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			return frag;
		}
		
		   // An interface listDialogListener is defined
			// The onClick method has signature
			// void onClick (int index) 
		   public interface listDialogListener {
		      public void onClick(int index);
		  }

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Choosing a list item sends that message at once and closes the dialog; the phone,
			// the texts and the address all come from the outer class's static fields.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.send_driver_sms)
					       .setIcon(R.drawable.sms_taxi_now_small)
					       .setItems(R.array.Drvier_SMS_DETAILS_array,
							new DialogInterface.OnClickListener() {
							//send sms
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
										  
									try {
             	
						
										SmsManager smsManager = SmsManager.getDefault();
										// `which` is the index of the chosen item in
										// Drvier_SMS_DETAILS_array. MessageArray was loaded from
										// the same array, so the indices line up. Picking item 2
										// sends "Taxi Man :" + MessageArray[2] + "  # " +
										// AddressLocation. A null phone throws here and ends in
										// the failure toast.
										smsManager.sendTextMessage(Passenger_Phone_Contact.toString(), null, "Taxi Man :"
												+ MessageArray[which]
												+ " "
												+ " # "
												+ AddressLocation, null, null);

										Toast.makeText(
												getActivity(),
												"Passenger Alerted !",
												Toast.LENGTH_LONG).show();

									} catch (Exception ex) {
										Toast.makeText(
												getActivity(),
												"Your passenger SMS request has failed...",
												Toast.LENGTH_LONG) .show();
										ex.printStackTrace();
									}

								}
							});

			return builder.create();

		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancel comes from the back key or a touch outside the dialog; choosing an item
			// dismisses it without this toast.
			super.onCancel(dialog);
			Toast.makeText(getActivity(), "SMS Request cancel", Toast.LENGTH_SHORT).show();
		}
	}

	// Call
	
	private class CallDriverPhoneListener extends PhoneStateListener {
		/**
		 * Set when a call goes off-hook, so the next idle state, the end of that call, relaunches
		 * the app. The idle report sent on registration finds it false and does nothing.
		 */
		private boolean onCall = false;

		public CallDriverPhoneListener() {

		}
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// phone ringing
				Toast.makeText(getActivity(), incomingNumber + " calling you", Toast.LENGTH_LONG) .show();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// active
				Toast.makeText(getActivity(),
						" Calling Passenger...",
						Toast.LENGTH_LONG).show();
				onCall = true;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// run when class initial and phone call ended, need detect flag from CALL_STATE_OFFHOOK
				if (onCall == true) {
					// restart our application
					Toast.makeText(getActivity(), "resuming after call",Toast.LENGTH_LONG).show();
					// Starts the package's launch activity with FLAG_ACTIVITY_CLEAR_TOP, which
					// closes any activities above it when it is already running, and clears the
					// flag so a later idle state does nothing.
					Intent restart = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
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
		
	//Get Passenger address
	public void PassengerAddress(){
			
		////get address and display on screen
		 try {
			 // Only the first address line of the first Geocoder result is used, and it replaces
			 // AddressLocation for the window and any later SMS.
			 StringBuilder useraddress = new StringBuilder();
	        	 Log.v("Taxi MAN", PassengerCurrentLatitude + "," + PassengerCurrentLongitude);
	             Geocoder geocoder = new Geocoder(getActivity().getApplicationContext(),	Locale.getDefault());
	             Log.v("Taxi MAN", "Locale: " + Locale.getDefault().toString());
	             // Asks for at most one address; an empty list sets the fixed no-address text
	             // instead.
	             List<Address> geo_adresses = geocoder.getFromLocation(PassengerCurrentLatitude, PassengerCurrentLongitude, 1);

	             if (geo_adresses.size() > 0) {
	   			 
					Address add = geo_adresses.get(0);
					for(int i=0; i<= add.getMaxAddressLineIndex(); i++){
					}
					useraddress.append(add.getAddressLine(0));					
					// The title is set before AddressLocation changes, so it shows the previous
					// address until getInfoContents sets it again with the new one.
					getActivity().getActionBar().setTitle(AddressLocation);
					AddressLocation = useraddress.toString();		
					
				} else {					
					AddressLocation = "No address found";
				}
			} catch (Exception e) {			
				// Any failure, such as a Geocoder IOException when no backend or network answers,
				// sets a fixed message that then appears in the window and in SMS texts.
				AddressLocation = "Error: We unable to determine taxi address";
			}

	        }
		
		/**
		 * Fetch the passenger's destination and fare from the server
		 */	
		class GetUserFare extends AsyncTask<String, String, String> {
			
		
			 // Prepares the progress dialog
		protected void onPreExecute() {
			// Builds pdialog and dismisses it at once, replacing the dialog that
			// UpdateDriverLocation may have put in the same field.
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Getting Fare...");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(true);
			pdialog.dismiss();
		}

		/**
		 * Requesting the fare posted by the passenger
		 */
		protected String doInBackground(String... arg0) {

			// The server gets the passenger's phone as ContactID, read from the shared static when
			// the task runs.
			List<NameValuePair> params = new ArrayList<NameValuePair>();	
			params.add(new BasicNameValuePair("ContactID", Passenger_Phone_Contact));
				
			// getting JSON Object
			JSONObject json = jsonParser.makeHttpRequest(url, "POST",	params);
			// check log cat for response
			Log.d("post fare", String.valueOf(json));

			// check for success tag
			try {
				// A null response from makeHttpRequest makes getInt throw NullPointerException,
				// which is caught below and counted as a failure.
				int success = json.getInt(TAG_SUCCESS);

				// A success of 1 fills the fare fields and clears flag. Any other value, a missing
				// answer or a JSON error sets flag to 1.
				if (success == 1) {
					flag = 0;
					Location = json.getString(userdestination);
				    FarePosted = json.getString(userfare);
					PostDate = json.getString(faredate);
				} else {
					flag = 1;
				}
			} catch (NullPointerException e) {		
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
		 *
		 */
		protected void onPostExecute(String file_url) {

			// When flag is 1, Destination says so and Fare and FareDate are cleared.
			Destination.setText(Location);
			Fare.setText(FarePosted);
			FareDate.setText(PostDate);
			// ThemeBackgroundColor is set only when a theme colour is saved. Otherwise it keeps
			// its earlier value, Color.GRAY if it was never set.
			Destination.setTextColor(ThemeBackgroundColor);
			Fare.setTextColor(ThemeBackgroundColor);
			FareDate.setTextColor(ThemeBackgroundColor);
			FareLinearLayout.setVisibility(View.VISIBLE);
				if (flag == 1) {						
					Destination.setText("No  fare yet");
					Fare.setText("");
					FareDate.setText("");
					Destination.setTextColor(ThemeBackgroundColor);
					FareLinearLayout.setVisibility(View.VISIBLE);
				} 
				}						
		}
		
		// AsyncTask <Params, Progress, Result>
		public class ReverseGeocodingTask extends AsyncTask<Location, Void, Void> {
			Context mContext;

			/**
			 * Keeps the context for its Geocoder; the result goes to geoHandler as an
			 * UPDATE_ADDRESS message instead of a return value.
			 */
			public ReverseGeocodingTask(Context context) {
				super();
				mContext = context;
			}

			@Override
			protected Void doInBackground(Location... params) {
				// Geocoder lookups block on the network, which is why this runs in doInBackground.
				Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

				// Only the first Location passed to execute is geocoded.
				Location loc = params[0];
				List<Address> addresses = null;
				try {
					addresses = geocoder.getFromLocation(loc.getLatitude(),
							loc.getLongitude(), 1);
				} catch (IOException e) {
					e.printStackTrace();
					// Update address field with the exception.
					Message.obtain(geoHandler, UPDATE_ADDRESS, "no address")
							.sendToTarget();
				}
				// After an IOException addresses is still null, so only the failure message is
				// sent and this block is skipped.
				if (addresses != null && addresses.size() > 0) {
					// The message text is the first address line when getMaxAddressLineIndex is
					// above 0, and an empty string when it is 0.
					Address address = addresses.get(0);
					// Format the first line of address (if available),
					// city, and country name.
					String addressText = String.format(
							"%s",
							// If there's a street address, add it
							address.getMaxAddressLineIndex() > 0 ? address
									.getAddressLine(0) : ""

					, address.getLocality()
							// Locality is usually a city
							, address.getCountryName());
					// Update address field on UI thread
					Message.obtain(geoHandler, UPDATE_ADDRESS, addressText)
							.sendToTarget();
				}
				return null;
			}
		}

}
