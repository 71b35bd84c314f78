/*
 * Runs the driver's main screen: a three-tab ViewPager with a sliding tab strip, an options menu,
 * a theme color picker and a bug-report dialog. onCreate copies sign-up preferences into static
 * fields and builds the pager. It then applies the saved or default theme color through
 * changeColor, and on first launch seeds four emergency contact rows, with preset numbers when the
 * stored country is Ghana. changeColor tints the tab strip and, on API 11 and up, the ActionBar,
 * crossfading from the background kept in oldBackground. Each onStop starts two background tasks
 * that ask the server to remove the driver's previous request and set fare, keyed by the static
 * User_Phone.
 */
package com.selrerex.siirimtech.drivermain;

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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrerex.siirimtech.API.New_Driver_Api_Connector;
import com.selrerex.siirimtech.PagerSlidingTabStrip;
import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.SignupPreferences;
import com.selrerex.siirimtech.drivermap.GetNearbyPassengersMapFragment;
import com.selrerex.siirimtech.emergency.database.EmergencyProperty;
import com.selrerex.siirimtech.emergency.database.EmergencySQLiteHelper;
import com.selrerex.siirimtech.emergency.database.IsfirstUsedPreference;
import com.selrerex.siirimtech.emergencymain.EmergencyFragmentMain;
import com.selrerex.siirimtech.mapfare.FareAPIConnector;
import com.selrerex.siirimtech.mapfare.SetFareMap;
import com.selrerex.siirimtech.settings.DriverSettingsActivity;
import com.selrerex.siirimtech.settings.Tell_a_Friend;
import com.selrerex.siirimtech.themepreference.SaveThemePreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DriverMainActivity extends FragmentActivity {

	/**
	 * The activity itself, used as the context for the dialogs built below.
	 */
	final Context context = this;
	private MyPagerAdapter adapter;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	/**
	 * Last color picked in the theme dialog; SaveThemeColor persists this field, so it must be set
	 * before that call.
	 */
	private int color;

	/**
	 * These public statics are filled from preferences in onCreate and can be read from elsewhere
	 * without an activity reference.
	 */
	public static String User_Full_Name;
	public static String User_Country;
	public static String User_Country_Code;
	public static String User_Phone;
	public static String CountryCheck;
	private static String Fullname;
	public static String User_Currency;
	private int FetchSaveColor;

	/**
	 * Created on the thread that builds the activity; drawableCallback uses it to schedule the
	 * ActionBar background animation frames.
	 */
	private final Handler handler = new Handler();
	/**
	 * Null until the first changeColor call on API 11 and up, which decides whether the new
	 * background is applied directly or crossfaded.
	 */
	private Drawable oldBackground = null;
	/**
	 * Opaque gray in ARGB, used when no theme color has been saved; it is also what
	 * onSaveInstanceState stores.
	 */
	private int currentColor = 0xFF666666;

	/**
	 * Shared with RemoveDriverRequest, which creates and dismisses it.
	 */
	ProgressDialog pdialog;

	/**
	 * Used by the emergency setup methods to insert the initial contact rows.
	 */
	EmergencySQLiteHelper db = new EmergencySQLiteHelper(this);
	private static String FareCurrency;
	private static String ActionbarNameTitle;

	public static String user_public_key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_main);

		// Java string concatenation turns a missing preference into the text "null", so an absent
		// last name gives "John null".
		User_Full_Name = SignupPreferences.readString(this, "first_name")
				+ " " + SignupPreferences.readString(this, "last_name");
		User_Currency = SignupPreferences.readString(this,
				"user_country_currency");
		User_Country = SignupPreferences
				.readString(this, "user_country_code");
		User_Country_Code = SignupPreferences.readString(this,
				"user_country");
		User_Phone = SignupPreferences.readString(this, "phone_number");

		// Initialize the ViewPager and set an adapter
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		// Converts 4 dp to pixels for the current density, e.g. 8 px at density 2.0; the cast
		// truncates any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// The adapter is set before the strip is bound, so the strip can read the page titles from
		// it.
		tabs.setViewPager(pager);
		// The color is stored as a decimal string of the signed int (see SaveThemeColor), so
		// parseInt round-trips it, e.g. the default gray is stored as "-10066330".
		if (SaveThemePreference.readString(this, "color") == null) {
			changeColor(currentColor);
		} else {
			FetchSaveColor = Integer.parseInt(SaveThemePreference.readString(
					this, "color"));
			changeColor(FetchSaveColor);
		}

		// On first use, fill the emergency contacts table
		if (IsfirstUsedPreference.readString(this, "is_user_first") == null
				&& SignupPreferences.readString(this, "user_country_code")
						.equals("Ghana")) {
			setupGhanaEmegency();
			saveIsFirst();

		} else if (IsfirstUsedPreference.readString(this, "is_user_first") == null
				&& !SignupPreferences.readString(this, "user_country_code")
						.equals("Ghana")) {
			setupEmegency();
			saveIsFirst();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.drivermain, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true to mark the selection consumed; anything else goes to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.action_contact:
			DriverQuickAccessFragment dialog = new DriverQuickAccessFragment();
			dialog.show(getSupportFragmentManager(), "Driver");
			return true;
		case R.id.ThemeChange:
			ChangeThemeDialog();
			return true;
		case R.id.AccountSetting:
			Intent intent = new Intent(this, DriverSettingsActivity.class);
			startActivity(intent);
			return true;
		case R.id.report_bug:
			ReportBugDialog();
			return true;

		case R.id.Tell_a_Friend:
			Intent i = new Intent(this, Tell_a_Friend.class);
			startActivity(i);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void ReportBugDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.report_bug);
		dialog.setTitle("Report a Problem");

		Button ReportBugButton = (Button) dialog
				.findViewById(R.id.report_bug_button);

		ReportBugButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				EditText bug_reportdetails = (EditText) dialog
						.findViewById(R.id.ErrormessageBody);

				// Fewer than 5 characters is rejected, e.g. "help" (4) turns the hint red and
				// shows a toast instead of sending.
				if (bug_reportdetails.length() < 5) {
					bug_reportdetails.setHintTextColor(Color.RED);
					Toast.makeText(DriverMainActivity.this,
							"Please enter problem details", Toast.LENGTH_LONG)
							.show();
				} else {

					String subject = "Taxi Man Problem Report";
					String to = "reports@support.example";

					// The message/rfc822 type limits the send targets to email apps, and the
					// chooser lets the user pick one each time.
					Intent emailActivity = new Intent(Intent.ACTION_SEND);
					emailActivity.putExtra(Intent.EXTRA_EMAIL,
							new String[] { to });
					emailActivity.putExtra(Intent.EXTRA_SUBJECT, subject);
					emailActivity.putExtra(Intent.EXTRA_TEXT, bug_reportdetails
							.getText().toString());
					emailActivity.setType("message/rfc822");
					startActivity(Intent.createChooser(emailActivity,
							"Select your Email Provider :"));
				}
			}
		});

		// The close icon dismisses the dialog without sending.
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

	public void ChangeThemeDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.theme_change_dialog);
		Window window = dialog.getWindow();
		// Stretches the dialog to full screen width, since a plain Dialog otherwise wraps its
		// content.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		ImageView Color1 = (ImageView) dialog.findViewById(R.id.color1);
		Color1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each swatch's tag holds a color string in a form Color.parseColor accepts, such
				// as "#RRGGBB". The six listeners are identical: apply the color, save it, then
				// close.
				color = Color.parseColor(v.getTag().toString());
				changeColor(color);
				SaveThemeColor();
				dialog.dismiss();
			}
		});
		ImageView Color2 = (ImageView) dialog.findViewById(R.id.color2);
		Color2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				color = Color.parseColor(v.getTag().toString());
				changeColor(color);
				SaveThemeColor();
				dialog.dismiss();
			}
		});
		ImageView Color3 = (ImageView) dialog.findViewById(R.id.color3);
		Color3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				color = Color.parseColor(v.getTag().toString());
				changeColor(color);
				SaveThemeColor();
				dialog.dismiss();
			}
		});
		ImageView Color4 = (ImageView) dialog.findViewById(R.id.color4);
		Color4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				color = Color.parseColor(v.getTag().toString());
				changeColor(color);
				SaveThemeColor();
				dialog.dismiss();
			}
		});
		ImageView Color5 = (ImageView) dialog.findViewById(R.id.color5);
		Color5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				color = Color.parseColor(v.getTag().toString());
				changeColor(color);
				SaveThemeColor();
				dialog.dismiss();
			}
		});
		ImageView Color6 = (ImageView) dialog.findViewById(R.id.color6);
		Color6.setOnClickListener(new View.OnClickListener() {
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
	 * Writes the int as a decimal string, which onCreate parses back with Integer.parseInt.
	 */
	public void SaveThemeColor() {
		SaveThemePreference.writeString(this, "color", String.valueOf(color));
		changeColor(color);
	}

	/**
	 * Set the color of ActionBar, tab strip and other backgrounds.
	 * 
	 * @param newColor
	 *            - color to set to
	 */
	private void changeColor(int newColor) {
		// The indicator stays white whatever the background color.
		tabs.setIndicatorColor(Color.WHITE);

		tabs.setBackgroundColor(newColor);

		// The tab strip is tinted on every version, but the ActionBar work below runs only where
		// getActionBar exists (API 11 and up).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// Without a stored last name the title falls back to the app name; otherwise the full
			// name is shown.
			if (SignupPreferences.readString(this, "last_name") == null) {
				ActionbarNameTitle = "Taxi Man";
				Fullname = SignupPreferences.readString(this, "first_name")
						+ " " + SignupPreferences.readString(this, "last_name");
				FareCurrency = SignupPreferences.readString(this,
						"user_country_currency");
				getActionBar().setTitle(ActionbarNameTitle);

			} else {
				Fullname = SignupPreferences.readString(this, "first_name")
						+ " " + SignupPreferences.readString(this, "last_name");
				FareCurrency = SignupPreferences.readString(this,
						"user_country_currency");
				ActionbarNameTitle = Fullname;
				getActionBar().setTitle(ActionbarNameTitle);
			}

			// change ActionBar color just if an ActionBar is available
			Drawable colorDrawable = new ColorDrawable(newColor);
			Drawable bottomDrawable = getResources().getDrawable(
					R.drawable.actionbar_bottom);
			LayerDrawable ld = new LayerDrawable(new Drawable[] {
					colorDrawable, bottomDrawable });

			if (oldBackground == null) {

				// Below API 17 the background is not set directly; drawableCallback sets it when
				// the drawable invalidates itself.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					ld.setCallback(drawableCallback);
					getActionBar().setTitle(ActionbarNameTitle);
				} else {
					getActionBar().setBackgroundDrawable(ld);
					getActionBar().setTitle(ActionbarNameTitle);
				}

			} else {

				// Crossfades from the previous background to the new one; startTransition(200)
				// runs the fade over 200 ms.
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						oldBackground, ld });
				// below API 17 the drawable is applied through its callback
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					td.setCallback(drawableCallback);
					getActionBar().setTitle(ActionbarNameTitle);
				} else {
					getActionBar().setBackgroundDrawable(td);
					getActionBar().setTitle(ActionbarNameTitle);
				}
				td.startTransition(200);

			}

			// The plain layer, not the transition, is kept, so the next color change fades from
			// this color only.
			oldBackground = ld;

			// toggle the title so the ActionBar redraws its background
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(true);

		}

		// Updated on every version so the color can be saved across recreation.
		currentColor = newColor;
	}

	/**
	 * Applies a swatch color from the view's tag without saving it to preferences.
	 */
	public void onColorClicked(View v) {
		int color = Color.parseColor(v.getTag().toString());

		changeColor(color);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("currentColor", currentColor);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Reapplies the saved color, e.g. after a rotation, with oldBackground set by onCreate so
		// the change crossfades.
		currentColor = savedInstanceState.getInt("currentColor");
		changeColor(currentColor);
	}

	/**
	 * Lets drawables animate on versions where the ActionBar does not redraw them itself. An
	 * invalidation re-sets the drawable as the background, and scheduled frames go through handler
	 * at the uptime the drawable asks for.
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

	// MyPagerAdapter Class
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The number of titles fixes the page count at 3, and each index matches a case in
		 * getItem.
		 */
		private final String[] TITLES = { "Passengers ", " Set Fare ",
				"Emergency" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions come from the pager and stay within 0 to 2 because getCount returns
			// TITLES.length.
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment for the position yet;
			// positions outside 0 to 2 return null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new GetNearbyPassengersMapFragment();
				break;
			case 1:
				fragment = new SetFareMap();
				break;
			case 2:
				fragment = new EmergencyFragmentMain();
				break;
			}

			return fragment;
		}
	}

	// Remove the driver's previous request
	private class RemoveDriverRequest extends
			AsyncTask<New_Driver_Api_Connector, Long, JSONArray> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stores the dialog in the activity's shared pdialog field so that onPostExecute can
			// dismiss it.
			pdialog = new ProgressDialog(DriverMainActivity.this);
			pdialog.setMessage("Please wait..");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(false);
			pdialog.dismiss();

		}

		@Override
		protected JSONArray doInBackground(New_Driver_Api_Connector... data) {
			// Uses only the first connector passed to execute and sends the static phone number
			// read in onCreate.
			return data[0].RemoveDriverPreviousRequest(User_Phone);
		}

		@Override
		protected void onPostExecute(JSONArray json) {
			pdialog.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs each time the activity stops, e.g. when the user leaves the app or opens the
		// settings screen, so both server removals are sent then.
		new RemoveDriverRequest()
				.execute(new New_Driver_Api_Connector[] { new New_Driver_Api_Connector() });

		// Remove SetFare
		FareAPIConnector removeFareApiConnector = new FareAPIConnector();
		// The phone number is set on the connector before execute, since RemoveFare runs on a
		// background thread.
		removeFareApiConnector.setFareRemovalValues(User_Phone);
		new RemoveSetFare()
				.execute(new FareAPIConnector[] { removeFareApiConnector });
	}

	private class RemoveSetFare extends
			AsyncTask<FareAPIConnector, Long, JSONObject> {

		/**
		 * This field shadows the activity's pdialog, so the two tasks never dismiss each other's
		 * dialog.
		 */
		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(DriverMainActivity.this);
			pdialog.setMessage("Please wait..");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(false);
			pdialog.dismiss();

		}

		@Override
		protected JSONObject doInBackground(FareAPIConnector... params) {
			return params[0].RemoveFare();
		}

		@Override
		protected void onPostExecute(JSONObject jsonobject) {
			// Logs the "success" value. A null response raises NullPointerException, whose handler
			// still dismisses the dialog; a JSONException path only prints the trace.
			try {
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

	/**
	 * Creates four empty contact rows with ids 1 to 4 so the emergency screen has fixed slots to
	 * edit.
	 */
	public void setupEmegency() {

		db.createEmergency(new EmergencyProperty(1, "", ""));
		db.createEmergency(new EmergencyProperty(2, "", ""));
		db.createEmergency(new EmergencyProperty(3, "", ""));
		db.createEmergency(new EmergencyProperty(4, "", ""));

	}

	/**
	 * Same four ids as setupEmegency, prefilled with numbers and messages; the fourth row has a
	 * message but no number.
	 */
	public void setupGhanaEmegency() {

		db.createEmergency(new EmergencyProperty(1, "191", "l need help"));
		db.createEmergency(new EmergencyProperty(2, "192",
				"Fire outbreak , l need help"));
		db.createEmergency(new EmergencyProperty(3, "193", "l need help"));
		db.createEmergency(new EmergencyProperty(4, "", " l need help"));

	}

	/**
	 * Any non-null value here makes both first-use checks in onCreate false on later launches.
	 */
	public void saveIsFirst() {
		IsfirstUsedPreference.writeString(this, "is_user_first", "set_up_now");
	}

}
