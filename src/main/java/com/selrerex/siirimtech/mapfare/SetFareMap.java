/*
 * Lets a user pick a destination on a Google map and post a fare for it. onCreateView reads the
 * stored profile and theme, wires the fare seek bar and submit button, and starts GPS updates that
 * only record the latest coordinates. onResume obtains the map once, drops a marker at those
 * coordinates and installs the tap, marker-click and info window listeners. A map tap clears the
 * map, places a flag and reverse-geocodes the point into addressLocation and countryCheck; a
 * usable address reveals the fare panel. Submit then checks connectivity, key and country and
 * sends the fare through InserSetFare on a background thread.
 */
package com.selrerex.siirimtech.mapfare;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrerex.siirimtech.JSONParser;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.SignupPreferences;
import com.selrerex.siirimtech.customprogressbar.CustomProgressDialog;
import com.selrerex.siirimtech.mapcontroller.CustomMarker;
import com.selrerex.siirimtech.themepreference.SaveThemePreference;
import com.selrerex.siirimtech.verificationkey.VerificationPreference;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFareMap extends Fragment{

	public static String Currency;
	public static String Phone;
	public static String checkAddress;
	LinearLayout LinearLayoutAddressLinearLayout;
	private Marker NearbyPassengerMarker;
	SupportMapFragment fragment;
	private String DateAdded;
	private Button SubmitFare;
	private LinearLayout FareLinearLayout;
	private TextView UserFareTextView;
	private SeekBar UserFareSeekBar;
	private CustomMarker PassengerRequestMarker;
	ImageView NodataFound;
	String Location;
	private Animation animation;
	/**
	 * Country name of the last geocoded tap; null before any tap and after a failed lookup, and
	 * compared with User_Country on submit.
	 */
	private String countryCheck;
	/**
	 * These static fields are filled from preferences in each onCreateView, so every instance of
	 * this fragment shares the last values read.
	 */
	public  static String User_Full_Name;
	public	static String User_Currency;
	public  static String User_Country;
	public	static String  User_Country_Code;
	public	static String User_Phone;
	private StringBuilder useraddress;
	private StringBuilder usercountry;
	private String currentPickedAddress;
	TextView Destination;
	TextView AddressDetails;
	TextView PassengerLocation;
	private Marker LocationMarker;
	private Marker currentMarker;
	private Handler geoHandler;
	private CameraUpdate cu;
	private Marker ClickPassengerMarker;
	private Marker DestinationMarker;
	private double PassengerCurrentLatitude;
	private double PassengerCurrentLongitude;
	private LatLng PassengerCurrentlatLng;
	String pickedaddress;
	TextView PickLocation;
	private String Passenger_Phone_Contact;
	public static String user_public_key;
	String PostDate;
	private CustomMarker PassengerMarkerOne;
	/**
	 * Reused by zoomAnimateLevelToFitMarkers for each walk over markersHashMap.
	 */
	private Iterator<Entry<CustomMarker, Marker>> iter; 
	/**
	 * Null until the seek bar is first released, then the currency followed by the chosen amount,
	 * e.g. "KES 250"; the tap info window appends it to the address.
	 */
	private String fareset;
	/**
	 * Created lazily by setUpMarkersHashMap; googleMap.clear() does not empty it, so entries from
	 * earlier markers stay here.
	 */
	private HashMap<CustomMarker, Marker> markersHashMap;
	private String address="";
    private CustomMarker LocationPickMarker;
	private CustomMarker HighlightClickMarker;
	private LinearLayout mapsnipperLinearLayout;
    private int ThemeBackgroundColor;
    int flag=0;
	TextView DriverLocation;
    private CustomProgressDialog DataCustomProgressDialog;
    /**
     * Text posted as the fare's location: starts as the placeholder, then holds the first geocoded
     * address line or "No address found".
     */
    private String addressLocation="Tap Destination";
	private static final int UPDATE_ADDRESS = 1;
	private static final String TAG = "TAXICAB";
    /**
     * Boxed and null until the first map tap; PassengerAddress reads them and is only called after
     * a tap has set them.
     */
    Double  MapClickLatitude,MapClickLongitude;
    double Passenger_Latitude,Passenger_Longitude;

	private LocationManager locationManager;
	/**
	 * Only onLocationChanged does anything; provider and status changes are ignored.
	 */
	private LocationListener locationListener = new LocationListener() {
	    
			@Override
			public void onLocationChanged(Location location) {
				Log.v(TAG,"START ONLOCATIONCHANGED");
				if (location != null) {
					updateUILocation(location);
				}	
				Log.v(TAG,"END ONLOCATIONCHANGED");
			}
		
		@Override
		public void onProviderDisabled(String provider) { }
		
		@Override
		public void onProviderEnabled(String provider) { }
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }
		
	};

    /**
     * Both stay 0.0 until a last-known or live GPS fix has been stored.
     */
    double latitude,longitude;
	
	/**
	 * Only stores the coordinates; the marker placed in onResume is not moved by later fixes.
	 */
	public void updateUILocation(Location location) {
		Log.v(TAG,"START UPDATEUILOCATION");
		latitude  = location.getLatitude();
    	longitude = location.getLongitude();
    	
		Log.v(TAG,"END UPDATEUILOCATION");
	}
	
	final Context context = getActivity();
	String FarePosted;
	String DriverFullName="";
	String CarPlate="";
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflated without a parent; the fragment framework attaches the returned view itself.
			View view = inflater.inflate(R.layout.set_fare_fragment_main, null, false);
		
			// The map lives in the child fragment manager; looking it up first avoids adding a
			// second map fragment when the view is recreated.
			FragmentManager fm = getChildFragmentManager();
			fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapContainer);
			if (fragment == null) 
			{
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();
			    
			}

			UserFareSeekBar = (SeekBar)view.findViewById(R.id.DriverFareSeekBar);
			UserFareTextView = (TextView)view.findViewById(R.id.DriverFareTextView);
		
			SubmitFare = (Button)view.findViewById(R.id.submitfare);
			
	        FareLinearLayout = (LinearLayout) view.findViewById(R.id.DriverFareSetLinearLayout);
	        // Hidden until a tap geocodes to a usable address in PassengerAddress.
	        FareLinearLayout.setVisibility(View.INVISIBLE);
	        // The theme colour is stored as a decimal integer string; a value that is not an
	        // integer makes Integer.parseInt throw NumberFormatException.
	        if(SaveThemePreference.readString(getActivity(),"color")==null){
	        	FareLinearLayout.setBackgroundResource(R.drawable.card_no_border);
	        	UserFareTextView.setTextColor(Color.GRAY);
	        	SubmitFare.setTextColor(Color.GRAY);
	        	SubmitFare.setBackgroundColor(Color.TRANSPARENT);
	        }else{
	        	ThemeBackgroundColor = Integer.parseInt(SaveThemePreference.readString(getActivity(),"color"));
	         	FareLinearLayout.setBackgroundColor(ThemeBackgroundColor);
	         	UserFareTextView.setTextColor(Color.WHITE);
	         	SubmitFare.setTextColor(Color.WHITE);
	         	SubmitFare.setBackgroundColor(Color.TRANSPARENT);
	        }
	        
	        // String concatenation turns a missing name part into the text "null".
	        User_Full_Name = SignupPreferences.readString(getActivity(), "first_name")+" "+ SignupPreferences.readString(getActivity(), "last_name");
	  		User_Currency= SignupPreferences.readString(getActivity(), "user_country_currency");
	  		User_Country= SignupPreferences.readString(getActivity(), "user_country_code");
	  		User_Country_Code= SignupPreferences.readString(getActivity(), "user_country") ;
	  	 	User_Phone=SignupPreferences.readString(getActivity(), "phone_number");
	  		user_public_key	 =VerificationPreference.readString(getActivity(), "user_public_key");

	        

		
		// Before any drag the label shows the bare progress number; onStopTrackingTouch later adds
		// the currency.
		UserFareTextView.setText(""+UserFareSeekBar.getProgress());
		
		UserFareSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
        // Tracks the latest value during a drag so the label and fareset are only rebuilt once,
        // when the finger lifts.
        int progress = 0;
           
        @Override
        public void onProgressChanged(SeekBar siekbar, int progresValue, boolean UserSelect) {
            progress = progresValue;
           
        }

        @Override
        public void onStartTrackingTouch(SeekBar siekbar) {
        
        }

        @Override
        public void onStopTrackingTouch(SeekBar siekbar) {
        	fareset = User_Currency+" "+ progress;
        	UserFareTextView.setText(fareset);
        }
		   });
		SubmitFare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!isOnline(getActivity())){
	            
					no_internet();
	            }else{
	            	FareAPIConnector apiconnector= new FareAPIConnector();
	            	// Formatted with the device's default locale and style, so the posted date
	            	// text differs between devices.
	            	DateAdded = DateFormat.getDateTimeInstance().format(new Date());
	            	// The fare is rebuilt from the seek bar's current progress, so it matches
	            	// fareset after a drag and is the initial progress otherwise.
	            	apiconnector.setValues(User_Phone, addressLocation,User_Currency+" "+UserFareSeekBar.getProgress(),DateAdded,user_public_key);
	            	// Posting needs a stored public key and a tapped point whose geocoded country
	            	// name equals User_Country. countryCheck is null until a tap geocodes
	            	// successfully and again after a tap whose geocoding fails, so then equals() is
	            	// false and the "invalid location" toast shows.
	            	if(user_public_key!=null && User_Country.equals(countryCheck)){
	            	new InserSetFare().execute(apiconnector);
	            	FareLinearLayout.setVisibility(View.INVISIBLE);
		           
	            	}else if(!User_Country.equals(countryCheck)){
	            		Toast.makeText(getActivity(), "Error: invalid location",Toast.LENGTH_SHORT).show();
	            	}else if(pickedaddress==null || user_public_key==null){
	            		Toast.makeText(getActivity(), "Error: request unsuccessfully",Toast.LENGTH_SHORT).show();
	
	            	}
	            }				
			}
		});

		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	      
        // Zero minimum time and distance ask for every GPS fix; the listener is removed in
        // onDestroyView.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
      
        // The last known fix seeds latitude and longitude so onResume can centre the map before
        // any live update arrives.
        Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if(loc!=null){
        	updateUILocation(loc);
	           
	        // The offline notice is only shown here when a last known fix existed.
	        if(!isOnline(getActivity())){
	            
	        no_internet();
            }
            else if(!(latitude > 0.0)){
            	
            }
        }
		return view;
	}
	
	/**
	 * Inflates the custom no_internet layout and shows it as a long toast centred horizontally.
	 */
	public void no_internet(){
    	LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.no_internet,
		(ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
     	Toast toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
    }
    /**
     * A null active network counts as offline; a connection still being set up counts as online.
     */
    private boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
    /**
     * The enable button opens the system location settings and leaves the dialog open; only the
     * cancel button dismisses it.
     */
    public void showGPSSettingsAlert(){
    	
		final Dialog dialog = new Dialog(getActivity());
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.below_ice_cream_sandwich_gps_settings_dialog);
	
	       Button EnableGPSDialogButton = (Button) dialog.findViewById(R.id.EnableGPSbutton);
	       EnableGPSDialogButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					getActivity().startActivity(intent);

				}
			});
	        Button DissableGPSDialogButton = (Button) dialog.findViewById(R.id.CancelGPSButton);
	        DissableGPSDialogButton.setOnClickListener(new OnClickListener() {
				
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
	        // The null check makes the map setup below run only once per fragment instance, not on
	        // every resume.
	        if (googleMap == null) {
	            googleMap = fragment.getMap();
	            // Applied once, as soon as the map is obtained, so they hold while it is visible.
	            initializeUiSettings();
	            initializeMapLocationSettings();
	            initializeMapTraffic();
	            initializeMapType();
	            initializeMapViewSettings();

	            // Uses whatever coordinates are stored at this moment, 0.0 and 0.0 if no fix has
	            // been recorded yet.
	            PassengerMarkerOne = new CustomMarker( "Current Location",latitude,longitude);
				addLocationMarker(PassengerMarkerOne);
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(latitude,longitude), 17));
				
		// Each tap stores its coordinates for PassengerAddress, replaces all markers with a flag
		// at the tap, geocodes it and zooms the camera there at level 17.
		GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng MapPoint) {
			MapClickLatitude = MapPoint.latitude;
			MapClickLongitude = MapPoint.longitude;
				
				LocationPickMarker = new CustomMarker( "Current Location",MapClickLatitude,MapClickLongitude);

				addMarkerToPickLocation(LocationPickMarker);
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(MapClickLatitude,MapClickLongitude), 17));
				PickLocation.setText(addressLocation+ "asante");

				// Replaces the adapter set below for info windows drawn from now on, showing the
				// geocoded address and, once a fare was chosen, the fare after it.
				googleMap
				.setInfoWindowAdapter(new InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						return null;
					}

					@Override
					public View getInfoContents(Marker marker) {
						View v = getActivity().getLayoutInflater().inflate(
								R.layout.set_fare_info_window ,
								null);
						
						PickLocation = (TextView) v
								.findViewById(R.id.locationname);
			 			mapsnipperLinearLayout = (LinearLayout) v.findViewById(R.id.mapsnipperLinearLayout);
			 			
			 	        if(SaveThemePreference.readString(getActivity(),"color")==null){
			 	        	mapsnipperLinearLayout.setBackgroundColor(Color.WHITE);
			 	        	PickLocation.setTextColor(Color.GRAY);
			 	        	
			 	        }else{
			 	        	ThemeBackgroundColor = Integer.parseInt(SaveThemePreference.readString(getActivity(),"color"));
			 	           	mapsnipperLinearLayout.setBackgroundColor(ThemeBackgroundColor);
			 	        	PickLocation.setTextColor(Color.WHITE);
			 	        }
			 	        
			 	        // fareset is null until the seek bar has been released at least once.
			 	        if(fareset==null){
			 	        	PickLocation.setText(addressLocation);
			 	        }else{
			 	        	PickLocation.setText(addressLocation +"	"+" "+fareset );
			 	        }
						return v;

					}
				});

			}
		};


		// Returning false keeps the map's default click handling, which centres the marker and
		// opens its info window.
		googleMap
				.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
					
						return false;
						
					}
						
					
				});

		// Initial adapter: every info window shows the fixed prompt until the first tap installs
		// the address adapter above. Returning null from getInfoWindow keeps the default frame
		// around getInfoContents.
		googleMap
				.setInfoWindowAdapter(new InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						return null;
					}

					@Override
					public View getInfoContents(Marker marker) {
						View v = getActivity().getLayoutInflater().inflate(
								R.layout.set_fare_info_window ,
								null);

						
						marker.getPosition();
						PickLocation = (TextView) v.findViewById(R.id.locationname);
						PickLocation.setText("Tap Destination");
						
			 			mapsnipperLinearLayout = (LinearLayout) v.findViewById(R.id.mapsnipperLinearLayout);
			 			
			 	        if(SaveThemePreference.readString(getActivity(),"color")==null){
			 	        	mapsnipperLinearLayout.setBackgroundColor(Color.WHITE);
			 	        	PickLocation.setTextColor(Color.GRAY);
			 	        	
			 	        }else{
			 	        	ThemeBackgroundColor = Integer.parseInt(SaveThemePreference.readString(getActivity(),"color"));
			 	           	mapsnipperLinearLayout.setBackgroundColor(ThemeBackgroundColor);
			 	        	PickLocation.setTextColor(Color.WHITE);
			 	        }

						return v;

					}
				});

		
		googleMap.setOnMapClickListener(onMapClickListener);
		
		}

	    }

	    /**
	     * Reflection on the support Fragment's private field; if that field does not exist,
	     * NoSuchFieldException is rethrown as a RuntimeException during detach.
	     */
	    @Override
	    public void onDetach() {
	        super.onDetach();
	        try {
	            // Clear the support library's child fragment manager so it is not reused after detach
	            Field childFragmentManager =
	                    Fragment.class.getDeclaredField("mChildFragmentManager");
	            childFragmentManager.setAccessible(true);
	            childFragmentManager.set(this, null);

	        } catch (NoSuchFieldException e) {
	            throw new RuntimeException(e);
	        } catch (IllegalAccessException e) {
	            throw new RuntimeException(e);
	        }
	    }

	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        // Pairs with requestLocationUpdates in onCreateView so GPS fixes stop once the view is
	        // gone.
	        locationManager.removeUpdates(locationListener);
	    }

	    /**
	     * Compass, rotate and tilt gestures on; built-in zoom buttons and the my-location button
	     * off.
	     */
	    public void initializeUiSettings(){
			googleMap.getUiSettings().setCompassEnabled(true);      
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.getUiSettings().setTiltGesturesEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
	}

	private GoogleMap googleMap;

	
	public void initializeMapLocationSettings(){
		googleMap.setMyLocationEnabled(false);
	}


	public void initializeMapTraffic(){
		googleMap.setTrafficEnabled(true);
	}


	public void initializeMapType(){
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}


	public void initializeMapViewSettings(){
		googleMap.setIndoorEnabled(true);
		googleMap.setBuildingsEnabled(false);
	}

	/**
	 * Bounds come from each CustomMarker's stored coordinates, not from the Marker objects. With
	 * no entries LatLngBounds.Builder.build throws IllegalStateException, and a map never filled
	 * leaves markersHashMap null.
	 */
	public void zoomAnimateLevelToFitMarkers(int padding) {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		CustomMarker key;
		iter = markersHashMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<CustomMarker, Marker> mEntry = iter.next();
			key = mEntry.getKey();
			LatLng ll = new LatLng(key.getCustomMarkerLatitude(), key.getCustomMarkerLongitude());
			b.include(ll);
		}
		LatLngBounds bounds = b.build();
		cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		googleMap.animateCamera(cu);
	}
	
		
	/**
	 * Lazy creation lets addMarkerToHashMap be called before any other setup.
	 */
	public void setUpMarkersHashMap() {
		if (markersHashMap == null) {
			markersHashMap = new HashMap<CustomMarker, Marker>();
		}
	}
	
	/**
	 * A key equal to one already stored replaces its Marker.
	 */
	public void addMarkerToHashMap(CustomMarker customMarker, Marker marker) {
		setUpMarkersHashMap();
		markersHashMap.put(customMarker, marker);
	}
	/**
	 * Clearing removes every marker, including the current-location marker, so only the new flag
	 * remains. PassengerAddress then geocodes on the same thread that delivered the tap, after the
	 * flag's info window is opened.
	 */
	public void addMarkerToPickLocation(CustomMarker customMarker) {
		 googleMap.clear();
		 MarkerOptions markerOption = null;

				markerOption = new MarkerOptions().position(new LatLng(customMarker.getCustomMarkerLatitude(), customMarker.getCustomMarkerLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.address_flag_small));
			
			DestinationMarker = googleMap.addMarker(markerOption);
			addMarkerToHashMap(customMarker, DestinationMarker);	
			DestinationMarker.showInfoWindow();	
			PassengerAddress();

		}
	
	/**
	 * A stored car number selects the taxi icon, otherwise the passenger icon; both carry the same
	 * title and snippet and open their info window at once.
	 */
	public void addLocationMarker(CustomMarker customMarker) {
				
		MarkerOptions markerOption = null;
		
		 if(SignupPreferences.readString(getActivity(), "user_car_number")!=null){
				markerOption = new MarkerOptions().position(new LatLng(customMarker.getCustomMarkerLatitude(), customMarker.getCustomMarkerLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_taxi)).title("Hi there").snippet("Tap Destination");
		    	currentMarker = googleMap.addMarker(markerOption);
		    	addMarkerToHashMap(customMarker, currentMarker);
		    }else{
		    	markerOption = new MarkerOptions().position(new LatLng(customMarker.getCustomMarkerLatitude(), customMarker.getCustomMarkerLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_passenger)).title("Hi there").snippet("Tap Destination");
				currentMarker = googleMap.addMarker(markerOption);
	        	addMarkerToHashMap(customMarker, currentMarker);
	        }
		 currentMarker.showInfoWindow();
		}

	/**
	 * Geocoder.getFromLocation blocks the calling thread until it answers. Only the first address
	 * is used: its first line and its country name. An empty result or any exception, such as no
	 * network or no geocoder backend, sets "No address found" and clears countryCheck, so that
	 * point cannot be posted; the fare panel is left unchanged.
	 */
	@SuppressLint("NewApi")
	public void PassengerAddress() {
		try{
			
		useraddress=new StringBuilder();
		usercountry=new StringBuilder();
		// Cleared first so a country from an earlier tap can never pass the submit check for this
		// point.
		countryCheck=null;
		Log.v("Taxi MAN",MapClickLatitude+","+MapClickLongitude);
		Geocoder geocoder = new Geocoder(getActivity().getApplicationContext(),Locale.getDefault()); 
				Log.v("Taxi MAN", "Locale: "+Locale.getDefault().toString());
				// A maximum of one result is requested, matching the single address used below.
				List <Address> geo_adresses = geocoder.getFromLocation(MapClickLatitude, MapClickLongitude, 1);      
				if(geo_adresses.size()>0) {
					Address add = geo_adresses.get(0);

					for(int i=0;i<=add.getMaxAddressLineIndex(); i++){
					}

					// StringBuilder appends a null line or country name as the text "null", which
					// then fails the country comparison on submit.
					useraddress.append(add.getAddressLine(0));
					usercountry.append(add.getCountryName());
					

				countryCheck=usercountry.toString();
					addressLocation = useraddress.toString();

					// A real address updates the action bar title and icon and the info window
					// text, then reveals and animates the fare panel.
					if (!addressLocation.isEmpty() && !addressLocation.equals("Tap Destination")) {
					getActivity().getActionBar().setTitle(addressLocation);
				    getActivity().getActionBar().setIcon(R.drawable.address_flag_white);
					PickLocation.setText(addressLocation);
					FareLinearLayout.setVisibility(View.VISIBLE);
					AddressAnimation();
					} else if(addressLocation.equalsIgnoreCase("Unnamed Rd")){
						addressLocation = "Tap Destination";
					}
				} else {
					addressLocation = "No address found";
				}
	
			
			
			
		}catch(Exception e){
			// countryCheck keeps whatever it held when the exception arose: null if geocoding
			// itself failed, the country name if a later step threw.
			addressLocation = "No address found";
		}
			
	
	}
	/**
	 * Reloads the move_content animation and plays it on the fare panel each time an address is
	 * found.
	 */
	private void AddressAnimation() {
		animation=AnimationUtils.loadAnimation(getActivity(),R.anim.move_content);
		FareLinearLayout.startAnimation(animation);

		
	}
	ProgressDialog pdialog; 
	JSONParser jsonParser = new JSONParser(); 	 
	/**
	 * Posts one fare: the progress dialog opens on the UI thread, PostFare runs on a background
	 * thread with the connector passed to execute, and the result is shown back on the UI thread.
	 */
	private class InserSetFare extends AsyncTask<FareAPIConnector, Long, JSONObject> {
		
		ProgressDialog pdialog;

		           @Override
	               protected void onPreExecute() {
	                       super.onPreExecute();
	                       pdialog = new ProgressDialog(getActivity());
	                       pdialog.setMessage("Please wait..");
	                       pdialog.setIndeterminate(false);
	                       // Not cancelable, so the user cannot dismiss it before onPostExecute
	                       // closes it.
	                       pdialog.setCancelable(false);
	                       pdialog.show();
	               }

		@Override
		protected JSONObject doInBackground(FareAPIConnector... params) {
			
			
		// Only the first connector passed to execute is used.
		return params[0].PostFare();
		} 

		@Override
		protected void onPostExecute(JSONObject jsonobject) {
			try {
				
				// "success" 1 shows the confirmation, any other value the error message. A
				// missing key raises JSONException, which dismisses the progress dialog and shows
				// the error toast.
				String result = jsonobject.getString("success");
				Log.d("Operation Result", result);
				pdialog.dismiss();
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setMessage(result.equals("1") ? "Fare Submitted ,Get Request Now !!!" : "Error: request unsuccessfully");
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				});

			    AlertDialog dialog = alert.create();
				dialog.show();
			}catch (JSONException e){
					e.printStackTrace();
					pdialog.dismiss();
					Toast.makeText(getActivity(), "Error: request unsuccessfully",Toast.LENGTH_SHORT).show();
			}catch (NullPointerException e){
				
				e.printStackTrace();
				pdialog.dismiss();
				Toast.makeText(getActivity(), "ERROR: couldn't connect ",Toast.LENGTH_SHORT).show();
        	
			}

		}

	}
}
