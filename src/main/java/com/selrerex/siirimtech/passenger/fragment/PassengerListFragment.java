/*
 * Shows the passenger the taxis near them in a list with a map above it, and lets the passenger
 * pick one taxi to view, call or text. onCreateView reads the last GPS fix into latitude and
 * longitude. When online and the fix is not exactly zero, it runs GetNearbyTaxi, which fills the
 * list through setListAdapter, and UpdatePassengerLocation; the refresh button repeats this.
 * Tapping a row starts an action mode and copies the driver's plate, phone and coordinates from
 * the row's child views into shared static fields. It then marks the taxi on the map,
 * reverse-geocodes its address and distance, and runs GetUserFare. callDriver and the SMS dialog
 * read those static fields, and mMap is only assigned in onResume, so map calls depend on onResume
 * having run first.
 */
package com.selrerex.siirimtech.passenger.fragment;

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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.version_1_1_taxi_man_below_api_16_slideexpandable.ActionSlideExpandableListView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.JSONParser;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.SignupPreferences;
import com.selrerex.siirimtech.themepreference.SaveThemePreference;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own row click listener. With NewApi suppressed, lint does not flag platform
 * calls that need a newer API level than the project minimum.
 */
@SuppressLint("NewApi")
public class PassengerListFragment
extends Fragment
implements AdapterView.OnItemClickListener {    

	private static final String TAG = "TAXICAB";
	private static final int UPDATE_ADDRESS = 1;
	/**
	 * Written by GetUserFare on its background thread: 0 after a fare is read, 1 when the server
	 * reports failure or the response is missing or malformed. onPostExecute reads it to choose
	 * the fallback text.
	 */
	int flag = 0;
	/**
	 * Keys read from the fare response: this success flag, then the destination, fare and date
	 * strings declared below.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String userdestination = "userlocation";
	private static final String userfare = "usercurrency";
	private static final String faredate = "faredateadded";
	JSONParser jsonParser = new JSONParser();
	/**
	 * A field named Location sits beside the imported Location type. Java resolves each use by
	 * context, so new Location(...) elsewhere still builds the platform type.
	 */
	String FarePosted, Location;
	String PostDate;
	/**
	 * Endpoint that GetUserFare posts to, with the selected driver's phone number sent as
	 * ContactID.
	 */
	private static String url = "http://api.example/get_user_fare.php";
	Get_Fragment_Drivers_ListView_Adapter adapter;
	/**
	 * Theme colour parsed as an int from the saved preference string and used to highlight the
	 * selected row.
	 */
	private int FetchSaveColor; 

	/**
	 * Straight-line distance in kilometres between the selected taxi and the passenger, computed
	 * in DriverAddress.
	 */
	double distanceInKm;
	/**
	 * Shared by all three tasks. Each onPreExecute replaces it, so it always refers to the dialog
	 * of the task started last.
	 */
	ProgressDialog pdialog;
	/**
	 * Passenger position from the latest GPS fix. Both stay 0 until a fix arrives, and the code
	 * treats exactly (0, 0) as no position.
	 */
	private double longitude, latitude;

	private LinearLayout callandSMSLinearLayoutView;
	/**
	 * Read from signup preferences and sent along with every passenger location update.
	 */
	public static String User_Phone;
	/**
	 * Holds the first address line geocoded for the selected taxi. It is static so the static SMS
	 * dialog fragment can append it to the message.
	 */
	static StringBuilder  userCurrentAddress;
	/**
	 * Row most recently highlighted; its background is reset to white when the action mode ends.
	 */
	private View currentSelectedView;
	SupportMapFragment fragment;
	/**
	 * Fix read once at view creation. Location updates do not refresh it, so null here means there
	 * was no fix at startup.
	 */
	Location loc;
	// Google Map
	GoogleMap mMap; 
	/**
	 * Single taxi marker kept by moveMarker, removed before a new one is added.
	 */
	private Marker mLocationMarker;
	private LatLng mLocation;
	private ArrayAdapter<Get_Fragment_Drivers_ListView_Adapter> mAdapter;

	private ActionSlideExpandableListView listView;
	private String address = "";
	private String AddressLocation ="Taxi waiting";
	private ListView mListView;
	private TextView Destination;
	private TextView FareDate;
	private TextView Fare;
	/**
	 * These static fields are set when a row is picked and read by callDriver and the nested
	 * static SMS fragment. They stay null until the first selection.
	 */
	static String DriverPhoneNumber;
	static String MessageArray[];
	static String TaxiNumberPlate;
	private ImageView callTaxiButtonImageView;
	private ImageView smsTaxiButtonImageView;
	private TextView km_TextView;
	private TextView user_taxi_number_TextView;
	private ImageView noDataImageView;
	private ActionMode mActionMode;
	/**
	 * Coordinates of the selected driver, parsed from hidden text views in the tapped row.
	 */
	Double driver_latitude,driver_longitude;
	private LatLng PassengerlatLng;
	private TextView user_current_addressTextView;
	private RelativeLayout viewScroll_view_head;
	private LocationManager locationManager;
	/**
	 * Registered when the call action is used and unregistered in onDestroyView.
	 */
	private CallDriverPhoneListener phoneListener = new CallDriverPhoneListener();
	private Handler geoHandler;
	private Animation animation; 
	private ImageView getNearbyTaxi;

	@Override
	public View onCreateView( LayoutInflater inflater,
			ViewGroup container,  Bundle savedInstanceState) {

		// The view is inflated without a parent; the fragment system attaches the returned view to
		// the container itself.
		View result = inflater.inflate(R.layout.passenger_fragment_list, null);


		// The map lives in the child fragment manager. An existing map fragment is looked up by
		// container id first, so a recreated view does not add a second one.
		FragmentManager fm = this.getChildFragmentManager();
		fragment =(SupportMapFragment) fm
				.findFragmentById(R.id.mapContainer);
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();

		}


		// Loaded from the same array resource the SMS dialog lists, so the dialog's clicked index
		// selects the matching message text.
		MessageArray= getResources().getStringArray(R.array.SMS_DETAILS_array);

		mListView = (ListView) result.findViewById(R.id.listView);
		Destination = (TextView) result.findViewById(R.id.DestinationTextView);
		Fare = (TextView) result.findViewById(R.id.FarePostedTextView);
		FareDate = (TextView) result.findViewById(R.id.FareDateTextView);
		viewScroll_view_head = (RelativeLayout) result.findViewById(R.id.scroll_view_head);
		noDataImageView = (ImageView) result.findViewById(R.id.nodatafound);
		km_TextView = (TextView) result.findViewById(R.id.locationInKMTextView);
		user_taxi_number_TextView = (TextView) result.findViewById(R.id.taxi_number_TextView);
		user_current_addressTextView = (TextView) result.findViewById(R.id.user_current_address);
		callTaxiButtonImageView = (ImageView) result.findViewById(R.id.call_taxi_Button);
		smsTaxiButtonImageView = (ImageView) result.findViewById(R.id.sms_taxi_Button);
		callandSMSLinearLayoutView = (LinearLayout)result.findViewById(R.id.CallandSMSLinearLayout);
		callandSMSLinearLayoutView .setVisibility(View.GONE);

		getNearbyTaxi = (ImageView) result.findViewById(R.id.passenger_get_nearby_taxi);
		// In multiple-choice mode a click toggles the row's checked state before onItemClick runs.
		// The action mode itself is started by hand in onItemClick with the same callback object.
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE); 
		mListView.setOnItemClickListener(this);
		mListView.setMultiChoiceModeListener(mMultiChoiceModeListener);

		User_Phone = SignupPreferences.readString(getActivity(), "phone_number");

		locationManager= (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Zero time and distance thresholds, so every GPS fix updates latitude and longitude
		// through locationListener until onDestroyView removes it.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		
		
	    // Gives an immediate position instead of waiting for the first update. It can be null if
	    // GPS has no cached fix.
	    loc =locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if(loc != null){

			updateUILocation(loc);  

			// When offline, a custom toast is shown and the list header is swapped for the no-data
			// image.
			if(isOnline(getActivity())==false)
			{
				no_internet();
				viewScroll_view_head.setVisibility(View.GONE);
				noDataImageView.setVisibility(View.VISIBLE);  

			}else if(latitude != 0 || longitude != 0){

				// Both tasks start only when the fix is not exactly (0, 0), and each gets its own
				// connector instance.
				new GetNearbyTaxi().execute(new New_Passenger_Api_Connector());
				new UpdatePassengerLocation().execute(new New_Passenger_Api_Connector());
			}
		}

		else if (loc == null){
			// No fix at startup: the header is hidden and the no-data image is shown in its place.
			viewScroll_view_head.setVisibility(View.GONE);
			noDataImageView.setVisibility(View.VISIBLE);
		}

		callTaxiButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callDriver();
			}
		});

		smsTaxiButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showSMSDialog();
			}
		});


		getNearbyTaxi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Repeats the startup check using latitude and longitude, which the listener may
				// have filled in since creation.
				if(isOnline(getActivity())==false)
				{
					no_internet();
					viewScroll_view_head.setVisibility(View.GONE);
					noDataImageView.setVisibility(View.VISIBLE);
				}else if(latitude != 0 || longitude != 0){

					new GetNearbyTaxi().execute(new New_Passenger_Api_Connector());
					new UpdatePassengerLocation().execute(new New_Passenger_Api_Connector());
					// The list is being reloaded, so the call/SMS bar stays hidden until a row is
					// picked again.
					callandSMSLinearLayoutView.setVisibility(View.GONE);

				}else{

					// With a zero position, the no-data state is shown only if the startup fix was
					// also null.
					if  (loc == null){
						viewScroll_view_head.setVisibility(View.GONE);
						noDataImageView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			}
		});


		return result;
	}


	/**
	 * Returns true for an active network that is connected or connecting. With no active network,
	 * netInfo is null and the result is false.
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
	 * Builds a long, horizontally centred toast from the no_internet layout instead of a plain
	 * text toast.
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
	 * Requires mMap to be set. It is called once the map is obtained and again after taxiMarker
	 * clears the map.
	 */
	public void initializeUiSettings() {

		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setTiltGesturesEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
	}

	/**
	 * Only stores the coordinates; it neither redraws the map nor reloads the list.
	 */
	public void updateUILocation( Location location) {
		Log.v(TAG, "START UPDATEUILOCATION");
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		Log.v(TAG, "END UPDATEUILOCATION");
	}


	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			Log.v(TAG, "START ONLOCATIONCHANGED");
			// Null locations are ignored, so the last good position stays in place.
			if(location != null) {
				updateUILocation(location);
			}
			Log.v(TAG, "END ONLOCATIONCHANGED");
		}
		public void onStatusChanged(String provider, int status, Bundle extras) { }
		public void onProviderEnabled(String provider) { }
		public void onProviderDisabled(String provider) { }

	};

	@Override  public void onResume() { 
		super.onResume(); 
		// The map is fetched and set up only once. If no fix has arrived yet, the passenger marker
		// and camera go to (0, 0) at zoom 14.
		if (mMap == null) { 
			mMap =  fragment.getMap(); 
			initializeUiSettings();

			//coordinates of passenger
			LatLng userlatLng = new LatLng(latitude, longitude);
			mMap.addMarker(new MarkerOptions().position(
					new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_passenger)).anchor(0.5f, 0.5f));
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(userlatLng, 14))); 
		}
	}

	@Override
	public void onDestroyView() {
		// Stops GPS updates and call-state callbacks so they no longer reach this fragment after
		// its view is gone. Listening with LISTEN_NONE unregisters the phone listener.
		locationManager.removeUpdates(locationListener);
		((TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Uses reflection to null the support Fragment's private child fragment manager after
		// detach. If the field is missing or cannot be accessed, it fails with a RuntimeException
		// rather than continuing.
		try {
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
	 * Serves as the callback for the action mode that onItemClick starts, and is also registered
	 * on the list.
	 */
	private AbsListView.MultiChoiceModeListener mMultiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {


		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The inflated menu supplies the call and SMS items handled in onActionItemClicked.
			mode.getMenuInflater().inflate(R.menu.spinner, menu);

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode paramActionMode) {
			// Clearing the reference lets the next row click open a new mode. Unchecking every row
			// and hiding the bar return the screen to its unselected state.
			mActionMode = null;
			for(int pos = 0; pos < mListView.getCount(); pos++) {
				mListView.setItemChecked(pos, false);
				
			}
			if (currentSelectedView != null) {
				currentSelectedView.setBackgroundColor(Color.WHITE);
			}
			callandSMSLinearLayoutView.setVisibility(View.GONE);



		}

		@Override
		public boolean onPrepareActionMode(ActionMode paramActionMode, Menu paramMenu) {

			// The mode is captured here because startActionMode's return value is not kept.
			// Returning false tells the system the menu was not changed.
			mActionMode = paramActionMode;
			return false;

		}

		@Override
		public boolean onActionItemClicked(ActionMode paramActionMode,
				MenuItem item) {
			switch (item.getItemId()) {

			case R.id.action_call:

				TelephonyManager telephonyManager = (TelephonyManager) getActivity()
						.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);
				// Registered before dialling so the listener sees the off-hook and then idle
				// transitions of this call.
				telephonyManager.listen(phoneListener,
						PhoneStateListener.LISTEN_CALL_STATE);

				callDriver();
				return true;

			case R.id.action_sms:

				showSMSDialog();

				return true;

			default:
				break;
			}

			return false;
		}

	}; 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// While a mode is open, a click only ends the mode once no row remains checked. A new taxi
		// is read only on the click that opens the mode.
		if(mActionMode != null) {

			if(mListView.getCheckedItemCount() == 0)
			{
				mActionMode.finish();
			}
		
		}else {

			getActivity().startActionMode(mMultiChoiceModeListener);
			
			// The checked state was already toggled by the list, so this is true when the click
			// checked the row.
			if (mListView.isItemChecked(position)){

				currentSelectedView = view;

				// With no saved colour the row turns gray. Otherwise the stored string is parsed
				// as an int, and a non-numeric value would throw NumberFormatException.
				if (SaveThemePreference.readString(getActivity(), "color") == null){

					view.setBackgroundColor(Color.GRAY);       	
				}else{
					FetchSaveColor = Integer.parseInt(SaveThemePreference.readString(getActivity() , "color"));
					view.setBackgroundColor(FetchSaveColor);

				}
				
				view.setSelected(true);
				
				//Get drivers phone number in the selected list

				LinearLayout linearLayoutChild = (LinearLayout)((LinearLayout) view).getChildAt(0);
				// The row must be a LinearLayout whose first child holds the plate at index 5, the
				// phone at 7, latitude at 8 and longitude at 9. parseDouble throws on non-numeric
				// text.
				TextView TaxiNumber = (TextView)linearLayoutChild.getChildAt(5);
				TextView TaxiPhoneNumber = (TextView)linearLayoutChild.getChildAt(7);
				TextView Userlat = (TextView) linearLayoutChild.getChildAt(8);
				TextView Userlon = (TextView) linearLayoutChild.getChildAt(9);
				DriverPhoneNumber = TaxiPhoneNumber.getText().toString();

				driver_latitude = Double.parseDouble(Userlat.getText().toString());
				driver_longitude = Double.parseDouble(Userlon.getText().toString());

				TaxiNumberPlate = TaxiNumber.getText().toString();
				user_taxi_number_TextView.setText("Taxi "+ TaxiNumberPlate);
				// Runs after the coordinates are parsed, because both taxiMarker and DriverAddress
				// read driver_latitude and driver_longitude.
				taxiMarker();
				DriverAddress();


				if(DriverPhoneNumber != null){

					callandSMSLinearLayoutView.setVisibility(View.VISIBLE);
					// Fetches the fare posted under this driver's phone number. The bar is made
					// visible first so the fare fields show once the task finishes.
					new GetUserFare().execute();

				}

			}

			view.setSelected(true);

		} 
	}


	/**
	 * ACTION_CALL dials immediately instead of opening the dialler. Any exception, including a
	 * null number before any row is chosen, ends in the failure toast.
	 */
	public void callDriver() {
		try {
			String uri = "tel:" + DriverPhoneNumber.toString();
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			startActivity(callIntent);
		} catch (Exception ex) {
			Toast.makeText(getActivity().getApplicationContext(),
					"Your call has failed...",
					Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
	}

	void showSMSDialog() {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.
		DialogFragment newFragment = SMSAlertDialogFragment.newInstance(
				R.string.send_driver_sms);
		// Shown through the activity's fragment manager under the tag "dialog".
		newFragment.show(getFragmentManager(), "dialog"); 

	}

	/**
	 * Runs on the UI thread from onPostExecute. An empty array still sets an empty adapter, then
	 * shows a toast and swaps the list for the no-data image.
	 */
	public void setListAdapter(JSONArray jsonarray) {

		adapter = new Get_Fragment_Drivers_ListView_Adapter(jsonarray, getActivity());
		mListView.setAdapter(adapter);
		mListView.setVisibility(View.VISIBLE);
		pdialog.dismiss();

		if (jsonarray.length() == 0){  
			Toast.makeText(getActivity(), "NO  DATA", Toast.LENGTH_SHORT).show();
			viewScroll_view_head.setVisibility(View.GONE);
			noDataImageView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} 	
	}



	//GET NEARBY TAXIS
	private class GetNearbyTaxi extends AsyncTask<New_Passenger_Api_Connector, Long, JSONArray > {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Getting nearby taxi ...");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(false); 
			pdialog.dismiss();
		}

		@Override
		protected JSONArray doInBackground(New_Passenger_Api_Connector... params) {
			// Runs off the UI thread with whatever position latitude and longitude hold when the
			// task starts.
			return params[0].getNearbyTaxi(latitude, longitude);
		}

		protected void onPostExecute(JSONArray result) {

			setListAdapter(result);
			pdialog.dismiss();

		}

	} 

	 /**
	  * Results travel through the outer fields Location, FarePosted, PostDate and flag rather than
	  * through the task's return value.
	  */
	 class GetUserFare extends AsyncTask<String, String, String> {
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
		  * Fetches the fare posted for the selected driver
		  * */
		 @Override
		 protected String doInBackground(String... args) {

			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("ContactID", DriverPhoneNumber));
			 // getting JSON string from URL
			 
			 JSONObject json = jsonParser.makeHttpRequest(url, "POST",
					 params);

			 // Check your log cat for JSON response
			 Log.d("post fare", String.valueOf(json));

			 try {
				 // A null response makes getInt throw NullPointerException, which is caught and
				 // sets flag to 1, the same as a server failure.
				 int success = json.getInt(TAG_SUCCESS);  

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
		  * Shows the fare details
		  * **/
		 protected void onPostExecute(String file_url) {

			 // The fields are applied first and replaced on failure. When flag is 1 they may still
			 // hold an earlier driver's fare, so the fallback text overwrites them.
			 Destination.setText(Location);
			 Fare.setText(FarePosted);
			 FareDate.setText(PostDate);


			 if(flag == 1){
				 Destination.setText("No destination & Fare");
				 Fare.setText("");
				 FareDate.setText("");
			 }
		 }

	 }

	 /**
	  * onCall remembers whether an off-hook state was seen. An idle report with onCall false does
	  * nothing, so only the return to idle after a call relaunches the app.
	  */
	 private class CallDriverPhoneListener extends PhoneStateListener {
			private boolean onCall = false;
			

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					Toast.makeText(getActivity(),
							incomingNumber + " calling you",
							Toast.LENGTH_LONG).show();
					
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:

					Toast.makeText(getActivity(), " Calling Passenger...",
							Toast.LENGTH_LONG).show();
					onCall = true;
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					if (onCall == true) {

						Toast.makeText(getActivity(), "resuming after call",
								Toast.LENGTH_LONG).show();
						// Relaunches the package's launch activity with CLEAR_TOP, so existing
						// activities above it in the task are cleared.
						Intent restart = getActivity().getBaseContext()
							.getPackageManager()
							.getLaunchIntentForPackage(
							getActivity().getPackageName());
							restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(restart);
							//restart passenger activity
						onCall = false;
					}
					break;
				default:
				break;

			}
		}
	 }


	 //SMS dialog - passenger
	 public static class SMSAlertDialogFragment extends DialogFragment {

		 /**
		  * Factory that stores the title resource id in the fragment's arguments, so it survives
		  * the fragment being recreated.
		  */
		 public static SMSAlertDialogFragment newInstance(int title) {
			 SMSAlertDialogFragment frag = new SMSAlertDialogFragment();
			 Bundle args = new Bundle();
			 args.putInt("title", title);
			 frag.setArguments(args);
			 return frag;
		 }

		 listDialogListener dialogListener;
		 public interface listDialogListener {
			 void onClick(int position);
		 }

		 @Override
		 public Dialog onCreateDialog(Bundle savedInstanceState) {

			 AlertDialog.Builder builder = new AlertDialog.Builder(
					 getActivity());
			 // The items come from the same array as MessageArray. For example, picking the first
			 // item sends MessageArray[0], then " # ", then the taxi's geocoded address.
			 builder.setTitle(R.string.send_driver_sms)
			 .setIcon(R.drawable.sms_taxi_now_small)
			 .setItems(R.array.SMS_DETAILS_array,

					 new DialogInterface.OnClickListener() {

				 @Override
				 public void onClick(DialogInterface dialogInterface, int which) {


					 try {  

						 SmsManager smsManager = SmsManager.getDefault();
						 // Sent to the selected driver's number. A null number or a send failure
						 // is caught and reported with a toast.
						 smsManager.sendTextMessage(DriverPhoneNumber.toString(),
								 null, 
								 "Taxi Man :"+ PassengerListFragment.MessageArray[which]+"  #"+" "+userCurrentAddress, null,
								 null);
						 Toast.makeText(getActivity(),
								 "Taxi Driver Alerted !",
								 Toast.LENGTH_LONG).show();
					 } catch (Exception ex) {
						 Toast.makeText(getActivity(),
								 "Your Taxi Request has failed...",
								 Toast.LENGTH_LONG).show();
						 ex.printStackTrace();
					 }
				 }
			 });

			 return builder.create();
		 }

		 /**
		  * Runs when the dialog is dismissed by back or an outside tap, not when an item is
		  * picked.
		  */
		 public void onCancel(DialogInterface dialog) {
			 super.onCancel(dialog); 
			 Toast.makeText(getActivity(), "SMS Request cancel", Toast.LENGTH_SHORT)
			 .show();
		 }


	 }
	 
	 public void setSlider(){
		 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Converts 8 dp to pixels for the current screen; at a density of 2.0 this gives 16 px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8 , getResources().getDisplayMetrics());
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
			
		final TextView v = new TextView(getActivity());
		// The frame and the text share one params object, so the margins set here apply to both.
		params.setMargins(margin, margin, margin, margin);
		v.setLayoutParams(params);
		v.setLayoutParams(params);
		v.setGravity(Gravity.CENTER);
		v.setTextSize(16);
		v.setBackgroundResource(R.drawable.background_card);
		v.setText(" SWIPE LEFT");
                    
		fl.addView(v);
	 }

	 
	 public void setColor(){
	 }

	 
	 //move taxi marker to the given position
		private void moveMarker(LatLng latLng) {
			// Removing the old marker first keeps only one taxi marker from this method on the
			// map.
			if (mLocationMarker != null) {
				mLocationMarker.remove();
			}

			mLocationMarker = mMap.addMarker(
					new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_taxi))
					.position(latLng).anchor(0.5f, 0.5f)

					);

			// The camera is centred on the mLocation field at zoom 14, not on the latLng passed
			// in.
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(
					CameraPosition.fromLatLngZoom(mLocation, 14)));

		} 

	 //Display the selected taxi on the map
	 public void taxiMarker(){

		 // Clearing removes every marker, including the passenger's, so only the selected taxi is
		 // left. The UI settings are then applied again.
		 mMap.clear();
		 initializeUiSettings();
		 LatLng TaxilatLng = new LatLng(driver_latitude, driver_longitude);		 
		 mMap.addMarker(new MarkerOptions().position(
				 new LatLng(driver_latitude, driver_longitude)).icon(BitmapDescriptorFactory
						 .fromResource(R.drawable.map_taxi)).anchor(0.5f, 0.5f));
		 mMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(TaxilatLng, 14)));
	 }




	 public void DriverAddress(){    
		 Geocoder geocoder;
		 try {
			 // A fresh builder on each call, so the address of an earlier taxi is never carried
			 // over.
			 userCurrentAddress = new StringBuilder();

			 double lat  = driver_latitude;
			 double lng  = driver_longitude;
			 Log.v("Taxi MAN", lat+","+lng);

			 geocoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
			 Log.v("Taxi MAN", "Locale: "+Locale.getDefault().toString());

			 // Asks for at most one result. Any exception, such as a geocoder failure, ends in the
			 // error text in the catch block.
			 List<Address> geo_adresses = geocoder.getFromLocation(driver_latitude, driver_longitude,1);
			 if (geo_adresses.size()>0){
				 Address add = geo_adresses.get(0);
				 for (int i=0; i<=add.getMaxAddressLineIndex(); i++)  {
				 }


								// Only the first address line is used. The same text goes to the
								// address view and to the SMS dialog through userCurrentAddress.
								userCurrentAddress.append(add.getAddressLine(0));

				 user_current_addressTextView.setText(userCurrentAddress.toString());
			 Location taxiLocation = new Location("");

				 taxiLocation.setLatitude(lat);
				 taxiLocation.setLongitude(lng);

				 Location passengerLocation = new Location("");
				 passengerLocation.setLatitude(latitude);
				 passengerLocation.setLongitude(longitude);

			 // distanceTo returns metres as a float, so dividing by 1000 gives kilometres. For
			 // example, 2345 m gives 2.345, shown as "2.3 km".
			 distanceInKm = taxiLocation.distanceTo(passengerLocation)/1000;

			 // Locale.US forces a dot as the decimal separator whatever the device locale is.
			 String KM =String.format(Locale.US, "%.1f", distanceInKm);
			 km_TextView.setText(KM + " km");

			 }else {
				 // The distance is computed only when an address was found; otherwise the distance
				 // text is left unchanged.
				 user_current_addressTextView.setText("No address found");
			 }

		 } catch (Exception e) {
			 user_current_addressTextView.setText("Error: We unable to determine taxi address");
		 }
	 }
	 
	 
	//UPDATE PASSENGER LOCATION
		private class UpdatePassengerLocation  extends  AsyncTask<New_Passenger_Api_Connector, Long, JSONArray > {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pdialog = new ProgressDialog(getActivity());
				pdialog.setMessage("Waiting ...");
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(false); 
				pdialog.dismiss(); 
			}
 
			@Override 
			protected JSONArray doInBackground(New_Passenger_Api_Connector... data) { 
				// Sends the passenger's current coordinates and phone number. The returned array
				// is not used; onPostExecute only dismisses the dialog.
				return data[0].PassengerLocationUpdate(latitude, longitude, User_Phone);  
			} 
			protected void onPostExecute(JSONArray jsonArray) {  
				
				pdialog.dismiss();
					
			}
			
		}
}
