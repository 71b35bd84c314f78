/*
 * Shows a driver's map and a list of nearby passenger requests, and lets the driver call or text a
 * chosen passenger. onCreateView reads the driver's phone number and starts GPS updates. When a
 * last known fix and a network are both present, it starts GetNearbyPassenger, which fills the
 * list through setListAdapter, and UpdateDriverLocation, which sends the driver's position.
 * Tapping a row copies its phone number and coordinates into fields, draws the passenger marker,
 * geocodes the passenger's address and distance, and loads the fare with GetUserFare. The call and
 * SMS actions read that stored phone number, so a row must be tapped before they have a number to
 * use.
 */
package com.selrerex.siirimtech.driver.fragment;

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
import android.view.MenuInflater;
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
import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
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
 * The GPS listener keeps latitude and longitude current. PassengerPhoneNumber, MessageArray and
 * userCurrentAddress are static so the static SMSAlertDialogFragment can read them without a
 * fragment instance.
 */
@SuppressLint("NewApi")
public class DriversListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ArrayAdapter<Get_Fragement_Passengers_ListView_Adapter> mAdapter;
	SupportMapFragment fragment;
	Get_Fragement_Passengers_ListView_Adapter adapter;
	private ImageView NearbyPassenger;
	private ActionSlideExpandableListView listView;
	ProgressDialog pdialog;
	/**
	 * Straight-line distance from driver to passenger in kilometres, written by PassengerAddress.
	 */
	double distanceInKm;
	Location loc;
	private ImageView callTaxiButtonImageView;
	private ImageView smsTaxiButtonImageView;
	private TextView user_current_addressTextView;
	private TextView km_TextView;
	/**
	 * Rebuilt on each PassengerAddress call and appended after the "#" of every SMS sent from the
	 * dialog.
	 */
	static StringBuilder userCurrentAddress;
    /**
     * Driver's own number, read from SignupPreferences in onCreateView and sent with each location
     * update.
     */
    public static String User_Phone;
	/**
	 * Outcome of the last fare lookup: 0 on success, 1 on a failed response. It is written on the
	 * background thread and read in onPostExecute.
	 */
	int flag = 0;
	JSONParser jsonParser = new JSONParser();

	/**
	 * Endpoint that GetUserFare posts the passenger's ContactID to.
	 */
	private static String url = "http://api.example/get_user_fare.php";
	// JSON NODE
	private static final String TAG_SUCCESS = "success";
	/**
	 * Keys of the fare response; their values are copied into Location, FarePosted and PostDate
	 * respectively.
	 */
	private static final String userdestination = "userlocation";
	private static final String userfare = "usercurrency";
	private static final String faredate = "faredateadded";

	/**
	 * Set in onPrepareActionMode and cleared in onDestroyActionMode; onItemClick uses it to tell
	 * whether an action mode is already running.
	 */
	private ActionMode mActionMode;
	private LinearLayout callandSMSLinearLayoutView;
	private Handler geoHandler;
	private LatLng mLocation;
	private ListView mListView;
	private Marker mLocationMarker;
	GoogleMap mMap;
	private RelativeLayout viewScroll_view_head;
	private TextView FareDate;
	private TextView Fare;
	private TextView Destination;
	private int FetchSaveColor;
	private LatLng PassengerlatLng;
	/**
	 * Row last highlighted by a tap; its background is reset to white when the action mode ends.
	 */
	private View currentSelectedView;
	private Animation animation;
	private static final String TAG = "TAXICAB";
	private static final int UPDATE_ADDRESS = 1;
	private String address = "";
	/**
	 * Passenger coordinates parsed from the tapped row's text views; passengerMarker and
	 * PassengerAddress both read them.
	 */
	Double passenger_latitude;
	Double passenger_longitude;
	/**
	 * Fare details filled by GetUserFare.doInBackground and shown in its onPostExecute.
	 */
	String FarePosted;
	String Location;
	String PostDate;

	/**
	 * Loaded from the same array resource the SMS dialog lists, so the dialog's item index selects
	 * the matching message text.
	 */
	static String[] MessageArray;
	private ImageView noDataImageView;
	/**
	 * Set on each row tap; callPassenger, the SMS dialog and GetUserFare all read it.
	 */
	static String PassengerPhoneNumber;
	private String AddressLocation = "Passenger waiting";
	/**
	 * Driver position. The guards before each server request treat 0,0 as "no fix yet".
	 */
	private double latitude;
	private double longitude;
	private LocationManager locationManager;
	/**
	 * The same instance is registered in the call action and unregistered in onDestroyView, so
	 * LISTEN_NONE there stops the listener that was added.
	 */
	private PhoneStateListener phoneListener = new CallDriverPhoneListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.driver_fragment_list, null);

		// After recreation the child manager still holds the map fragment, so a new one is created
		// and committed only when none is found.
		FragmentManager fm = getChildFragmentManager();
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapContainer);
		if (fragment == null) {
			// Create a new one
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();
		}
		// Kept in a static field so the SMS dialog can turn the tapped item index into message
		// text.
		MessageArray = getResources().getStringArray(
				R.array.Drvier_SMS_DETAILS_array);
		mListView = (ListView) result.findViewById(R.id.listView);
		Destination = (TextView) result.findViewById(R.id.DestinationTextView);
		Fare = (TextView) result.findViewById(R.id.FarePostedTextView);
		FareDate = (TextView) result.findViewById(R.id.FareDateTextView);
		viewScroll_view_head = (RelativeLayout) result
				.findViewById(R.id.scroll_view_head);

		noDataImageView = (ImageView) result
				.findViewById(R.id.nodatafound);
		km_TextView = (TextView) result
				.findViewById(R.id.locationInKMTextView);
		user_current_addressTextView = (TextView) result
				.findViewById(R.id.user_current_address);
		callTaxiButtonImageView = (ImageView) result
				.findViewById(R.id.call_taxi_Button);
		smsTaxiButtonImageView = (ImageView) result
				.findViewById(R.id.sms_taxi_Button);
		callandSMSLinearLayoutView = (LinearLayout) result
				.findViewById(R.id.CallandSMSLinearLayout);
		callandSMSLinearLayoutView
				.setVisibility(android.view.View.GONE);
		NearbyPassenger = (ImageView) result
				.findViewById(R.id.taxi_get_nearby_passenger);
		// Multiple choice with a MultiChoiceModeListener lets the contextual call/SMS bar work;
		// onItemClick also starts that mode itself on the first tap.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(this);
		mListView.setMultiChoiceModeListener(mMultiChoiceModeListener);
		mListView.setFastScrollAlwaysVisible(false);

		User_Phone=SignupPreferences.readString(getActivity(),"phone_number");
		locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
    	// Zero minimum time and distance send every GPS fix to locationListener, which overwrites
    	// latitude and longitude; onDestroyView removes these updates.
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0, 0, locationListener);
    	// Can be null when GPS has no cached fix; the list is then hidden and nothing is fetched
    	// until the refresh button is pressed.
    	loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc != null) {
			updateUILocation(loc);
			
			/* Check network connection */
			if (!isOnline(getActivity())){
				no_internet();
				viewScroll_view_head
				.setVisibility(android.view.View.GONE);
		noDataImageView
				.setVisibility(android.view.View.VISIBLE);
		}else{
			// Either coordinate being nonzero is enough, e.g. 0.0, 32.5 passes while 0.0, 0.0
			// skips both requests.
			if(latitude!=0||longitude!=0){
			// Two independent tasks, each with its own connector: one loads nearby passengers, the
			// other reports this driver's position.
			new GetNearbyPassenger().execute(new New_Driver_Api_Connector());	
			new UpdateDriverLocation().execute(new New_Driver_Api_Connector());
			}
			
			}
	}else{
			if (loc == null) {
				viewScroll_view_head
						.setVisibility(android.view.View.GONE);
				noDataImageView
						.setVisibility(android.view.View.VISIBLE);
			}
		}

		callTaxiButtonImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callPassenger();

			}
		});

		smsTaxiButtonImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSMSDialog();
			}
		});

		// The refresh button repeats the startup sequence with whatever position the GPS listener
		// has stored since then. On success it also hides the call/SMS bar until a new row is
		// tapped.
		NearbyPassenger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/* Check network connection */
				if (!isOnline(getActivity())){
					no_internet();
					viewScroll_view_head
							.setVisibility(android.view.View.GONE);
					noDataImageView
							.setVisibility(android.view.View.VISIBLE);
				}else{
					if(latitude!=0||longitude!=0){
				new GetNearbyPassenger().execute(new New_Driver_Api_Connector());	
				new UpdateDriverLocation().execute(new New_Driver_Api_Connector());
				callandSMSLinearLayoutView
				.setVisibility(android.view.View.GONE);
			
				}else{
				// Reached only when latitude and longitude are both zero.
				if (loc == null) {
					viewScroll_view_head
							.setVisibility(android.view.View.GONE);
					noDataImageView
							.setVisibility(android.view.View.VISIBLE);
				}
				}
				}
			}
		});

		return result;
	}

	/**
	 * Returns false when there is no active network, since getActiveNetworkInfo gives null. A
	 * connecting network counts as online.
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
	 * Shows the no_internet layout as a long, horizontally centred toast.
	 */
	public void no_internet() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(
				R.layout.no_internet,
				(ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

		Toast toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Called after the map is first obtained and again after passengerMarker clears it. Rotation
	 * gestures, zoom controls and the my-location button are turned off.
	 */
	public void initializeUiSettings() {
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setTiltGesturesEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
	}

	/**
	 * Only onLocationChanged does anything; a null location is ignored, so the previous
	 * coordinates stay in place.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.v(TAG, "START ONLOCATIONCHANGED");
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

	// update user current location latitude and longitude
	public void updateUILocation(Location location) {
		// This only stores the coordinates; nothing is redrawn. Later server requests and the
		// distance calculation read the new values.
		Log.v(TAG, "START UPDATEUILOCATION");
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		Log.v(TAG, "END UPDATEUILOCATION");
	}

	// we need to re attach myLocation on map when user navigate on other fragment
	@Override
	public void onResume() {
		super.onResume();
		// mMap is fetched only on the first resume. That call places the taxi marker at the
		// driver's current coordinates, e.g. 0,0 if no fix exists yet, with the camera at zoom 14.
		// Later resumes leave the map unchanged.
		if (mMap == null) {
			mMap = fragment.getMap();
			initializeUiSettings(); // seting up the map
			LatLng DriverlatLng = new LatLng(latitude,longitude);		
			mMap.addMarker(new MarkerOptions()
			.position(new LatLng(latitude,longitude))
			.icon(BitmapDescriptorFactory
			.fromResource(R.drawable.map_taxi))
			.anchor(0.5f, 0.5f));
			mMap.moveCamera(CameraUpdateFactory
			.newCameraPosition(CameraPosition
			.fromLatLngZoom(DriverlatLng,14)));
		}
	}

	@Override
	public void onDestroyView() {
		// Stops GPS updates and the call-state listener so neither keeps calling into a fragment
		// whose views are gone.
		locationManager.removeUpdates(locationListener);
		((TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Through reflection, sets the support Fragment's private mChildFragmentManager field to
		// null, so the next getChildFragmentManager call builds a new manager. It throws
		// RuntimeException if that field does not exist in the support library in use.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/* setOnItemClickListener */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While an action mode is active, a tap only ends the mode, and only once no rows remain
		// checked.
		if (mActionMode != null) {
			// add/remove selection
			if (mListView.getCheckedItemCount() == 0) {
				mActionMode.finish();
			}

		} else {
			// start the contextual action mode with the call and sms actions
			getActivity().startActionMode(mMultiChoiceModeListener);

			if (mListView.isItemChecked(position)) {
				// keep the selected view so its background colour can be
				// reset when the action mode ends
				currentSelectedView = view;
				// Without a saved theme colour the row turns gray. Otherwise the stored string is
				// parsed as an int colour, and a non-numeric value would throw
				// NumberFormatException.
				if (SaveThemePreference.readString(getActivity(),
						"color") == null) {
					view.setBackgroundColor(Color.GRAY);
				} else {
					// fetch out the user defined color from
					// SaveThemePreference
					FetchSaveColor = Integer.parseInt(SaveThemePreference
							.readString(getActivity(), "color"));
					view.setBackgroundColor(FetchSaveColor);
				}

				view.setSelected(true);

				// Depends on the row layout: the row's first child is a LinearLayout whose
				// children at indexes 5, 6 and 7 hold the phone, latitude and longitude.
				// parseDouble throws if those texts are not numbers.
				LinearLayout linearLayoutParent = (LinearLayout) view;
				LinearLayout linearLayoutChild = (LinearLayout) linearLayoutParent
						.getChildAt(0); // selects layout(header)=0 or
										// (subview)=1
				TextView PassengerPhone = (TextView) linearLayoutChild
						.getChildAt(5);
				TextView Userlat = (TextView) linearLayoutChild.getChildAt(6);
				TextView Userlon = (TextView) linearLayoutChild.getChildAt(7);
				PassengerPhoneNumber = PassengerPhone
						.getText().toString();
				passenger_latitude = Double.parseDouble(Userlat
						.getText().toString());
				passenger_longitude = Double.parseDouble(Userlon
						.getText().toString());
				// The coordinates must be parsed first, because both the marker and the
				// address/distance lookup read passenger_latitude and passenger_longitude.
				passengerMarker();
				PassengerAddress(); 

				if (PassengerPhoneNumber != null) {
					callandSMSLinearLayoutView
							.setVisibility(android.view.View.VISIBLE);
					// Loads destination, fare and date for this passenger in the background and
					// writes them into the header text views.
					new GetUserFare().execute();
				}

			}
			view.setSelected(true);
		}
	}

	public void callPassenger() {

		// ACTION_CALL dials immediately instead of opening the dialer. Any failure, such as a
		// missing permission or a null PassengerPhoneNumber, is caught and reported with a toast.
		try {
			String uri = "tel:" + PassengerPhoneNumber.toString();

			Intent callIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse(uri));
			startActivity(callIntent);

		} catch (Exception ex) {
			Toast.makeText(getActivity().getApplicationContext(),
					"Your call has failed...", Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}

	}

	private AbsListView.MultiChoiceModeListener mMultiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {

			// The listener is registered before dialing so the OFFHOOK and IDLE states of this
			// call reach CallDriverPhoneListener.
			case R.id.action_call:
					//register the fragment's one PhoneStateListener
				    TelephonyManager telephonyManager =  ((TelephonyManager) 
				    getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)); 
				    telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE); 

				callPassenger();
				return true;
				
			case R.id.action_sms:

				showSMSDialog();
				return true;

			}
			// Any other menu item is not handled here.
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater mInflater = mode.getMenuInflater();
			// The contextual menu comes from R.menu.spinner, whose items action_call and
			// action_sms are handled in onActionItemClicked.
			mInflater.inflate(R.menu.spinner, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Unchecks every row, restores the highlighted row to white and hides the call/SMS
			// bar, so a new tap starts from a clean state.
			mActionMode = null;
			for (int pos = 0; pos < mListView.getCount(); pos++) {
				mListView.setItemChecked(pos, false);
			}
			if (currentSelectedView != null) {
				currentSelectedView.setBackgroundColor(Color.WHITE);
			}
			callandSMSLinearLayoutView
					.setVisibility(android.view.View.GONE);

		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {

		}

		// Only records the mode; returning false reports that the menu was not changed.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			mActionMode = mode;
			return false;
		}
	};
	
	 /**
	  * onCall records that an OFFHOOK state has been seen. On the next IDLE state the app's launch
	  * activity is started with CLEAR_TOP and the flag is reset, so an IDLE with no prior call
	  * does nothing.
	  */
	 private class CallDriverPhoneListener extends PhoneStateListener {
		  private boolean onCall = false;

		  @Override
		  public void onCallStateChanged(int state, String incomingNumber) {
		   switch (state) {
		   case TelephonyManager.CALL_STATE_RINGING:
		    // phone ringing...
		    Toast.makeText(getActivity(), incomingNumber + " calling you",
		      Toast.LENGTH_LONG).show();
		    break;

		   case TelephonyManager.CALL_STATE_OFFHOOK:
		    // one call exists that is dialing, active, or on hold
		    Toast.makeText(getActivity(), " Calling Passenger...", Toast.LENGTH_LONG)
		      .show();
		    onCall = true;
		    break;

		   case TelephonyManager.CALL_STATE_IDLE:
		    // in initialization of the class and at the end of phone call

		    // detect flag from CALL_STATE_OFFHOOK
		    if (onCall == true) {
		     // restart our application
		     Toast.makeText(getActivity(), "resuming after call",
		       Toast.LENGTH_LONG).show();

		     Intent restart = getActivity().getBaseContext().getPackageManager().
		             getLaunchIntentForPackage( getActivity().getPackageName() );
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

	/**
	 * sending sms to passenger
	 * */
	void showSMSDialog() {
		// The dialog is shown through the activity's fragment manager with tag "dialog".
		DialogFragment newFragment = SMSAlertDialogFragment
				.newInstance(R.string.send_driver_sms);
		newFragment.show(getFragmentManager(), "dialog");

	}

	/**
	 * Being static, it cannot reach the outer fragment's instance fields and reads only the static
	 * PassengerPhoneNumber, MessageArray and userCurrentAddress.
	 */
	public static class SMSAlertDialogFragment extends DialogFragment {
		listDialogListener dialogListener;

		/**
		 * Stores the title resource id in the arguments bundle under "title".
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

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.send_driver_sms)
					.setIcon(R.drawable.sms_taxi_now_small)
					.setItems(R.array.Drvier_SMS_DETAILS_array,
							new DialogInterface.OnClickListener() {
								// which is the index of the tapped item in
								// Drvier_SMS_DETAILS_array, the same array loaded into
								// MessageArray. For example, which 0 sends "Taxi Man :" + first
								// message + "  # " + address. No sent or delivery intents are
								// passed, so the toast only means sendTextMessage did not throw.
								public void onClick(DialogInterface dialogInterface, int which) {
									try {
										SmsManager smsManager = SmsManager.getDefault();
										smsManager
												.sendTextMessage(
														PassengerPhoneNumber
																.toString(),
														null,
														"Taxi Man :"
																+ MessageArray[which]
																+ "  # "
																+ userCurrentAddress,
														null, null);
										Toast.makeText(getActivity(),
												"Passenger Alerted !",
												Toast.LENGTH_LONG).show();

									} catch (Exception ex) {
										Toast.makeText(
												getActivity(),
												"Your Taxi Request has failed...",
												Toast.LENGTH_LONG).show();
										ex.printStackTrace();
									}

								}
							});

			return builder.create();

		}

		public interface listDialogListener {
			void onClick(int position);

		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Back or an outside touch closes the list without sending and shows a short toast.
			super.onCancel(dialog);
			Toast.makeText(getActivity(), "SMS Request cancel", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * getting nearby passenger request
	 * */
	private class GetNearbyPassenger extends
			AsyncTask<New_Driver_Api_Connector, Long, JSONArray> {
		/**
		 * Before starting background thread prepare the Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pdialog is one shared field, so each task's onPreExecute replaces the instance that
			// the other running tasks later dismiss.
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Getting nearby passenger ...");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(false);
			  pdialog.dismiss();
			

		}

		/**
		 * getting all nearby passenger from server
		 * */
		protected JSONArray doInBackground(New_Driver_Api_Connector... params) {
			// Reads latitude and longitude when the background thread runs, not when the task was
			// created.
			return params[0].DriverGetNearbyPassenger(latitude, longitude);

		}

		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(JSONArray result) {

			// Runs on the UI thread, so the adapter and visibility changes in setListAdapter are
			// allowed here.
			setListAdapter(result);
			pdialog.dismiss();
		}

	}

	/**
	 * Background Async Task to get User Request and Fare
	 * */
	class GetUserFare extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread prepare the Progress Dialog
		 * */

		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Getting Fare...");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(true);
			  pdialog.dismiss();
			

		}

		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The passenger's phone number is posted as ContactID.
			params.add(new BasicNameValuePair("ContactID", PassengerPhoneNumber));
			// getting JSON Object
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
			// check log cat for response
			Log.d("post fare", String.valueOf(json));
			// check for success tag
			try {
				// A null response makes json.getInt throw NullPointerException, which is caught
				// and sets flag to 1, as do missing keys and any success value other than 1.
				// ParseException leaves flag as it was.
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

		protected void onPostExecute(String file_url) {

			// Fare fields from any earlier lookup are written first. When flag is 1 they are
			// replaced by the placeholder, so a failed lookup never shows an older passenger's
			// fare.
			Destination.setText(Location);
			Fare.setText(FarePosted);
			FareDate.setText(PostDate);
			// if taxicab fare not found
			if (flag == 1) {
				Destination.setText("No destination & Fare");
				Fare.setText("");
				FareDate.setText("");
			}

		}

	}

	/**
	 * Background Async Task to send the driver location to the server
	 * */
	private class UpdateDriverLocation extends
			AsyncTask<New_Driver_Api_Connector, Long, JSONArray> {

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
		protected JSONArray doInBackground(New_Driver_Api_Connector... data) {
			// The server reply is not used; onPostExecute only dismisses the shared dialog.
			return data[0].DriverLocationUpdate(latitude, longitude, User_Phone);
		}

		@Override
		protected void onPostExecute(JSONArray jsonArray) {
			pdialog.dismiss();
		}

	}

	public void setListAdapter(JSONArray jsonarray) {

		// The list always shows the new adapter. An empty array then hides the list and header and
		// shows the no-data image.
		adapter = new Get_Fragement_Passengers_ListView_Adapter(jsonarray,
				getActivity());
		mListView.setAdapter(adapter);
		mListView.setVisibility(android.view.View.VISIBLE);
		  pdialog.dismiss();
		
		
		if(jsonarray.length()==0){
			viewScroll_view_head
					.setVisibility(android.view.View.GONE);
			noDataImageView
					.setVisibility(android.view.View.VISIBLE);
			mListView.setVisibility(android.view.View.GONE);	
		}

	}

	public void setSlider() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Converts 8 dp to pixels, e.g. 16 px at a display density of 2.0. The same params object
		// is given to both fl and v, so setMargins changes the layout params of both.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				8, getResources().getDisplayMetrics());

		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);

		TextView v = new TextView(getActivity());
		params.setMargins(margin, margin, margin, margin);
		v.setLayoutParams(params);
		v.setLayoutParams(params);
		v.setGravity(Gravity.CENTER);
		v.setTextSize(16);
		v.setBackgroundResource(R.drawable.background_card);
		v.setText(" SWIPE LEFT");
		fl.addView(v);
	}

	public void setColor() {
	}

	// moving the Marker and redrawing....
	private void moveMarker(LatLng latLng) {
		// Removes the previous marker so only one taxi marker stays on the map.
		if (mLocationMarker != null) {
			mLocationMarker.remove();
		}

		mLocationMarker = mMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_taxi)).position(latLng)
				.anchor(0.5f, 0.5f));

		// move the camera
		mMap.moveCamera(CameraUpdateFactory
				.newCameraPosition(CameraPosition.fromLatLngZoom(mLocation, 14)));
	}

	public void passengerMarker() {
		// clear removes every marker, including the taxi marker added in onResume, so only the
		// selected passenger's marker remains, centred at zoom 14.
		mMap.clear();
		initializeUiSettings(); // seting up the map
		LatLng PassengerlatLng = new LatLng(passenger_latitude,passenger_longitude);		
		mMap.addMarker(new MarkerOptions()
		.position(new LatLng(passenger_latitude,passenger_longitude))
		.icon(BitmapDescriptorFactory
		.fromResource(R.drawable.map_passenger))
		.anchor(0.5f, 0.5f));
		mMap.moveCamera(CameraUpdateFactory
		.newCameraPosition(CameraPosition
		.fromLatLngZoom(PassengerlatLng,14)));

	}

	/*
	 * look up the passenger address and calculate KM between passenger latitude and longitude and driver latitude and longitude
	 */
	public void PassengerAddress() {

		try {
			// A new builder on every call means the SMS carries only the latest passenger's
			// address. If geocoding fails it stays empty.
			userCurrentAddress = new StringBuilder();
			double lat = passenger_latitude;
			double lng = passenger_longitude;
			Log.v("Taxi MAN", lat + "," + lng);
			Geocoder geocoder = new Geocoder(getActivity()
					.getApplicationContext(), Locale.getDefault());
			Log.v("Taxi MAN", "Locale: " + Locale.getDefault().toString());

			// Asks for at most one address. The geocoder can throw, e.g. IOException when its
			// service is unavailable, and the catch below then shows the error text.
			List<Address> geo_adresses = geocoder.getFromLocation(
					passenger_latitude, passenger_longitude, 1);

			if (geo_adresses.size() > 0) {

				Address add = geo_adresses.get(0);

				int i = 0;

				while (i <= add.getMaxAddressLineIndex()) {
					i++;
				}

				// Only the first address line is used, whatever getMaxAddressLineIndex reports.
				userCurrentAddress.append(add.getAddressLine(0));
				user_current_addressTextView
						.setText(userCurrentAddress.toString());
				Location passengerLocation = new Location("");

				passengerLocation.setLatitude(lat);
				passengerLocation.setLongitude(lng);// this is the user location

				Location driverLocation = new Location("");
				driverLocation.setLatitude(latitude);
				driverLocation.setLongitude(longitude); // this is for taxi location

				// distanceTo returns metres, so dividing by 1000 gives kilometres; e.g. 2345 m
				// gives 2.345, shown as "2.3 km". Locale.US keeps a dot as the decimal separator.
				distanceInKm = (passengerLocation.distanceTo(driverLocation) / 1000);
				String KM = String.format(Locale.US, "%.1f", distanceInKm);
				km_TextView.setText(KM + " km");

			} else {
				user_current_addressTextView.setText("No address found");
			}

		} catch (Exception e) {

			user_current_addressTextView
					.setText("Error: We unable to determine taxi address");
		}

	}

}
