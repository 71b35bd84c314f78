/*
 * Runs the passenger's main screen: a three-page tabbed pager (nearby-drivers map, fare-setting
 * map, emergency page) under an action bar whose color and title come from saved preferences.
 * onCreate copies sign-up preferences into static fields, binds the pager to the tab strip,
 * applies the saved or default theme color through changeColor, and on first use seeds the
 * emergency contact table. changeColor is the single recoloring path: the theme dialog,
 * onColorClicked and state restore all call it, and it keeps currentColor and oldBackground so
 * later calls cross-fade from the last background. Every onStop starts two background tasks that
 * clear the passenger's pending request and set fare on the server, keyed by User_Phone.
 */
package com.selrerex.siirimtech.passengermain;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrerex.siirimtech.API.New_Passenger_Api_Connector;
import com.selrerex.siirimtech.PagerSlidingTabStrip;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.SignupPreferences;
import com.selrerex.siirimtech.drivermain.DriverQuickAccessFragment;
import com.selrerex.siirimtech.emergency.database.EmergencyProperty;
import com.selrerex.siirimtech.emergency.database.EmergencySQLiteHelper;
import com.selrerex.siirimtech.emergency.database.IsfirstUsedPreference;
import com.selrerex.siirimtech.emergencymain.EmergencyFragmentMain;
import com.selrerex.siirimtech.mapfare.FareAPIConnector;
import com.selrerex.siirimtech.mapfare.SetFareMap;
import com.selrerex.siirimtech.passengermap.GetNearbyDriversMapFragment;
import com.selrerex.siirimtech.settings.PassengerSettingsActivity;
import com.selrerex.siirimtech.settings.Tell_a_Friend;
import com.selrerex.siirimtech.themepreference.SaveThemePreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PassengerMainActivity extends FragmentActivity {
	// Declare Variables
	public static String User_Phone;
	/**
	 * These statics are shared by every instance and overwritten on each onCreate; User_Phone,
	 * declared just above, is what onStop passes to both server removals.
	 */
	public static String User_Full_Name;
	/**
	 * Written by changeColor each time it runs; ActionbarNameTitle is the text it puts on the
	 * action bar.
	 */
	private static String ActionbarNameTitle;
	private static String FareCurrency;
	private static String Fullname;
	public static String User_Country_Code;
	public static String User_Country;
	public static String User_Currency;
	public static String user_public_key;
	public static String CountryCheck;
	private int FetchSaveColor;
	final Context context = this;
	private final Handler handler = new Handler();
	/**
	 * Last background layer handed to the action bar; null until the first changeColor on API 11+,
	 * which uses it to choose between setting the background directly and cross-fading.
	 */
	private Drawable oldBackground = null;
	/**
	 * Default color when no theme is saved, and the value carried through onSaveInstanceState.
	 */
	private int currentColor = 0xFF666666;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private PagerAdapter adapter;
	private int color;
	/**
	 * Shared by both async tasks; each onPreExecute replaces it with a new dialog.
	 */
	ProgressDialog pdialog;
	/**
	 * Built at field initialization with this activity as context; used only by the emergency
	 * seeding methods.
	 */
	EmergencySQLiteHelper db = new EmergencySQLiteHelper(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_main);
		User_Full_Name = SignupPreferences.readString(this, "first_name") + " "
				+ SignupPreferences.readString(this, "last_name");
		User_Currency = SignupPreferences.readString(this,
				"user_country_currency");
		User_Country = SignupPreferences
				.readString(this, "user_country_code");

		User_Country_Code = SignupPreferences
				.readString(this, "user_country");
		User_Phone = SignupPreferences.readString(this, "phone_number");
		// Locate the tabs and the viewpager in tab_activity_main.xml
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		// Create the pager adapter
		adapter = new PagerAdapter(getSupportFragmentManager());

		// Binds the Adapter to the ViewPager

		pager.setAdapter(adapter);

		// Converts 4 dp to pixels, e.g. at density 2.0 this gives 8 px, with the int cast
		// truncating any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
		// Null means no theme was ever chosen; otherwise the value is a decimal int string, e.g.
		// 0xFF666666 is stored as "-10066330", which parseInt turns back into the same ARGB int.
		if (SaveThemePreference.readString(this, "color") == null) {

			changeColor(currentColor);
		} else {
			FetchSaveColor = Integer.parseInt(SaveThemePreference.readString(
					this, "color"));
			changeColor(FetchSaveColor);
		}

		// check users isfirsttime;
		if (IsfirstUsedPreference.readString(this, "is_user_first") == null
				&&(SignupPreferences
						.readString(this, "user_country_code").equals("Ghana"))) {

			// Seeding runs only while the is_user_first marker is absent, and saveIsFirst then
			// writes it so the four emergency rows are created once; a stored country equal to
			// "Ghana" gets prefilled numbers and messages, any other gets blank rows.
			setupGhanaEmegency();

			saveIsFirst();
		} else if (IsfirstUsedPreference.readString(this, "is_user_first") == null
				&&(!SignupPreferences
						.readString(this, "user_country_code").equals("Ghana"))) {
			setupEmegency();

			saveIsFirst();
		}

	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// Action bar Listener
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Each handled item returns true to consume the event; unknown ids fall through to the
		// superclass.
		case R.id.ThemeChange:
			ChangeThemeDialog();

			return true;

		case R.id.report_bug:

			ReportBugDialog();

			return true;

		case R.id.action_contact:
			// Shown as a dialog fragment under the tag "Passenger".
			DriverQuickAccessFragment quickcontact = new DriverQuickAccessFragment();
			quickcontact.show(getSupportFragmentManager(), "Passenger");
			return true;
		case R.id.AccountSetting:
			// setup settings activity

			Intent setting = new Intent(this, PassengerSettingsActivity.class);
			startActivity(setting);
			return true;
		case R.id.Tell_a_Friend:
			// open tell a friend activity

					Intent t_friend = new Intent(this, Tell_a_Friend.class);
					startActivity(t_friend);
					return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// report problem
	public void ReportBugDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.report_bug);
		dialog.setTitle("Report a Problem");
		// report button listener
		final Button ReportBugButton = (Button) dialog
				.findViewById(R.id.report_bug_button);
		ReportBugButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				EditText bug_reportdetails = (EditText) dialog
						.findViewById(R.id.ErrormessageBody);

				// length() counts characters, so "help" (4) is rejected with a red hint and a
				// toast, while five or more characters go on to the email step.
				if (bug_reportdetails.length() < 5) {
					bug_reportdetails.setHintTextColor(Color.RED);
					Toast.makeText(PassengerMainActivity.this,
							"Please enter problem details",
							Toast.LENGTH_LONG).show();
				} else {

					String subject = "Taxi Man Problem Report";
					String to = "reports@mail.example";

					// ACTION_SEND with type message/rfc822 makes the chooser list email apps,
					// prefilled with recipient, subject and the typed text; the dialog itself
					// stays open and closes only through the close icon.
					Intent emailActivity = new Intent(Intent.ACTION_SEND);
					emailActivity.putExtra(Intent.EXTRA_EMAIL,
							new String[] { to });
					emailActivity.putExtra(Intent.EXTRA_SUBJECT, subject);

					emailActivity.putExtra(Intent.EXTRA_TEXT,
							bug_reportdetails.getText().toString());
					emailActivity.setType("message/rfc822");
					startActivity(Intent
							.createChooser(emailActivity,
									"Select your Email Provider :"));

				}
			}
		});
		ImageView dissmissDialogButton = (ImageView) dialog
				.findViewById(R.id.dissmissdialogButton);
		dissmissDialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	// ONCLICK DIALOG
	public void ChangeThemeDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.theme_change_dialog);

		// Sizing is applied after setContentView so the dialog spans the full screen width.
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		final ImageView Color1 = (ImageView) dialog.findViewById(R.id.color1);
		Color1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each swatch's tag holds a color string for Color.parseColor, so the palette
				// lives in the layout; the value goes into the field color because SaveThemeColor
				// reads it from there.
				color = Color.parseColor(v.getTag().toString());
				changeColor(color);
				SaveThemeColor();
				dialog.dismiss();

			}
		});
		final ImageView Color2 = (ImageView) dialog.findViewById(R.id.color2);
		Color2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				color = Color.parseColor(v.getTag().toString());
				changeColor(color);
				SaveThemeColor();
				dialog.dismiss();

			}
		});

		final ImageView Color3 = (ImageView) dialog.findViewById(R.id.color3);
		Color3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				color = Color.parseColor(v.getTag().toString());
				changeColor(color);
				SaveThemeColor();
				dialog.dismiss();

			}
		});

		final ImageView Color4 = (ImageView) dialog.findViewById(R.id.color4);
		Color4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				color = Color.parseColor(v.getTag().toString());
				changeColor(color);
				SaveThemeColor();
				dialog.dismiss();

			}
		});
		final ImageView Color5 = (ImageView) dialog.findViewById(R.id.color5);
		Color5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				color = Color.parseColor(v.getTag().toString());
				changeColor(color);
				SaveThemeColor();
				dialog.dismiss();

			}
		});
		final ImageView Color6 = (ImageView) dialog.findViewById(R.id.color6);
		Color6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				color = Color.parseColor(v.getTag().toString());
				changeColor(color);
				SaveThemeColor();
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Persists the field color as a decimal string for onCreate to read back; callers must set
	 * color first.
	 */
	public void SaveThemeColor() {
		SaveThemePreference.writeString(this, "color", String.valueOf(color));
		changeColor(color);
	}

	// method to change Action bar colour
	private void changeColor(int newColor) {

		// change the tab color,
		tabs.setIndicatorColor(Color.WHITE);
		// The indicator is always white; only the strip background follows the chosen color.
		tabs.setBackgroundColor(newColor);
		// changing action bar color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// With no last name stored, a fixed app title is shown; otherwise the title is "first
			// last".
			if (SignupPreferences.readString(this, "last_name") == null) {
				ActionbarNameTitle = "Taxi Man";
				Fullname = SignupPreferences.readString(this, "first_name")
						+ " "
						+ SignupPreferences.readString(this, "last_name");
				FareCurrency = SignupPreferences.readString(this,
						"user_country_currency");
				getActionBar().setTitle(ActionbarNameTitle);

			} else {

				Fullname = SignupPreferences.readString(this, "first_name")
						+ " "
						+ SignupPreferences.readString(this, "last_name");
				FareCurrency = SignupPreferences.readString(this,
						"user_country_currency");
				ActionbarNameTitle = Fullname;
				getActionBar().setTitle(ActionbarNameTitle);
			}
			Drawable colorDrawable = new ColorDrawable(newColor);
			Drawable bottomDrawable = getResources().getDrawable(
					R.drawable.actionbar_bottom);
			// The color layer is drawn first and actionbar_bottom is painted over it.
			LayerDrawable ld = new LayerDrawable(new Drawable[] {
					colorDrawable, bottomDrawable });
			// First call: there is no earlier background to fade from.
			if (oldBackground == null) {

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					ld.setCallback(drawableCallback);
					// title on actionbar
					getActionBar().setTitle(ActionbarNameTitle);
				} else {
					getActionBar().setBackgroundDrawable(ld);
					getActionBar().setTitle(ActionbarNameTitle);
				}

			} else {

				// Cross-fades over 200 ms from the previous layer to the new one; the
				// invalidations this triggers are what reach drawableCallback on APIs below 17.
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						oldBackground, ld });
				// below API 17 the background is applied through the drawable callback
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					td.setCallback(drawableCallback);
					// title on actionbar
					getActionBar().setTitle(ActionbarNameTitle);
				} else {

					getActionBar().setBackgroundDrawable(td);
					getActionBar().setTitle(ActionbarNameTitle);
				}
				td.startTransition(200);
			}
			// Remembered so the next color change fades from this background.
			oldBackground = ld;

			// toggle the title so the action bar redraws with the new background
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(true);
		}
		// Tracked on every API level so onSaveInstanceState can store it.
		currentColor = newColor;
	}

	/**
	 * Routes drawable invalidations to the action bar background and posts animation frames on
	 * handler; the when passed to scheduleDrawable is in uptime milliseconds, which postAtTime
	 * expects.
	 */
	@SuppressLint("NewApi")
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {

			getActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	/**
	 * Click handler for color views whose tag holds a color string; it recolors without saving the
	 * choice.
	 */
	public void onColorClicked(View v) {
		int color = Color.parseColor(v.getTag().toString());
		changeColor(color);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved under "currentColor" so onRestoreInstanceState can reapply it after recreation.
		outState.putInt("currentColor", currentColor);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Reapplies the saved color via changeColor, which also rebuilds the action bar
		// background.
		currentColor = savedInstanceState.getInt("currentColor");
		changeColor(currentColor);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both removals run on every stop, each on its own background task, using User_Phone as
		// the key.
		new RemovePassengerRequest()
				.execute(new New_Passenger_Api_Connector[] { new New_Passenger_Api_Connector() });
		FareAPIConnector removefares = new FareAPIConnector();
		removefares.setFareRemovalValues(PassengerMainActivity.User_Phone);
		new RemoveSetFare().execute(new FareAPIConnector[] { removefares });

	}

	// Main Pager Adapter
	public class PagerAdapter extends FragmentPagerAdapter {

		/**
		 * The array length sets the page count to three, so getItem is only asked for positions 0,
		 * 1 and 2 and the null default is not reached.
		 */
		private final String[] TITLES = { "Taxi ", " Set Fare ", "Emergency" };

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {

			switch (position) {
			case 0: // Fragment # 0 - nearby drivers map
				return new GetNearbyDriversMapFragment();
			case 1: // Fragment # 1 - set fare map
				return new SetFareMap();
				
			case 2:
				return new EmergencyFragmentMain();
			default:
				return null;
			}
		}

	}

	// this class removes the passenger's previous request
	private class RemovePassengerRequest
			extends
			AsyncTask<New_Passenger_Api_Connector, Long, JSONArray> {

		/**
		 * Configures the shared pdialog before the removal request runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Creating progress dialog

			pdialog = new ProgressDialog(PassengerMainActivity.this);
			pdialog.setMessage("Please wait..");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(false);
			pdialog.dismiss();
		}

		@Override
		protected JSONArray doInBackground(
				New_Passenger_Api_Connector... data) {

			// Runs off the UI thread; only the first connector is used, and the returned array is
			// not read by onPostExecute.
			return data[0].RemovePassengerPreviousRequest(User_Phone);
		}

		@Override
		protected void onPostExecute(JSONArray transactionResult) {
			pdialog.dismiss();
		}
	}

	/**
	 * Async task class to get json by making RemoveFare
	 * */
	private class RemoveSetFare extends
			AsyncTask<FareAPIConnector, Long, JSONObject> {
		/**
		 * Same dialog setup as RemovePassengerRequest, replacing whichever dialog pdialog held.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Creating progress dialog

			pdialog = new ProgressDialog(PassengerMainActivity.this);
			pdialog.setMessage("Please wait..");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(false);
			pdialog.dismiss();
		}

		@Override
		protected JSONObject doInBackground(FareAPIConnector... params) {
			// Getting JSON result after sending request

			return params[0].RemoveFare();
		}

		@Override
		protected void onPostExecute(JSONObject jsonobject) {
			try {

				// Reads and logs the "success" field; a missing key throws JSONException, and a
				// null response from RemoveFare throws NullPointerException, which is caught and
				// dismisses the dialog.
				String result = jsonobject.getString("success");

				Log.d("Remove fare Operation Result", result);

				pdialog.dismiss();

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
				pdialog.dismiss();
			}

		}

	}

	// setup Emergency table
	public void setupEmegency() {


		// Seeds ids 1 to 4 with empty number and message so the emergency page has four editable
		// rows.
		db.createEmergency(new EmergencyProperty(1,"", ""));
		db.createEmergency(new EmergencyProperty(2, "", ""));

		db.createEmergency(new EmergencyProperty(3, "", ""));

		db.createEmergency(new EmergencyProperty(4, "", ""));
		
	

	

	}
	// setup Emergency table
		public void setupGhanaEmegency() {


			// Same ids 1 to 4, prefilled with numbers and messages; row 4 has a message but no
			// number.
			db.createEmergency(new EmergencyProperty(1,"191", "l need help"));
			db.createEmergency(new EmergencyProperty(2, "192", "Fire outbreak , l need help"));

			db.createEmergency(new EmergencyProperty(3, "193", "l need help"));

			db.createEmergency(new EmergencyProperty(4, "", " l need help"));
			
		

		

		}
	
	
	
		
		// mark the emergency contacts as set up
	public void saveIsFirst() {
		// Any non-null value counts as set up, so onCreate skips seeding from then on.
		IsfirstUsedPreference.writeString(this, "is_user_first", "set_up_now");
	}

}
