/*
 * Feeds a ListView from a JSONArray of passenger objects, showing each one's phone, latitude and
 * longitude in a below_ice_cream_sandwich_get_drivers_list_view_cell row. getView inflates or
 * recycles a row, finds its views and then reads the JSON object at that position by key. The
 * phone view is held per row in a ListCell stored as the view's tag. The address, car number and
 * coordinate views are held in adapter fields that each getView call overwrites, so those fields
 * always refer to the row bound last.
 */
package com.selrerex.siirimtech.driver.fragment;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.miscellaneous.BadgeView;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Get_Fragement_Passengers_ListView_Adapter extends BaseAdapter {

    Activity activity;
    JSONArray dataArray;
    /**
     * Static, so every instance shares one inflater, and each new adapter replaces it with one
     * from its own activity.
     */
    private static LayoutInflater inflator = null;
    private LocationManager locationManager;
    private double longitude = -1;
    private double latitude = -1;
    private Handler geoHandler;
    BadgeView KMBadge;
    TextView PassengerAddressName;
    TextView TaxiNumber;

    TextView UserLatitude;
    TextView UserLongitude;
    
    double lat;
    double lng;
    double distanceInMeters;
    double SLat;


    public Get_Fragement_Passengers_ListView_Adapter(JSONArray jsonArray, Activity activity) {
        dataArray = jsonArray;
        this.activity = activity;
        inflator = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // A null array reports zero rows, so getView is never asked for a position.
        return (dataArray != null) ? dataArray.length() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the JSON object, so the row's data must be read from
        // dataArray.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListCell cell = null;
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.below_ice_cream_sandwich_get_drivers_list_view_cell, null);
            cell = new ListCell();

            PassengerAddressName = (TextView) convertView.findViewById(R.id.AddressName);
            TaxiNumber = (TextView) convertView.findViewById(R.id.CarNumber);

            cell.PassengerPhone = (TextView) convertView.findViewById(R.id.UserPhoneNumber);

            UserLatitude = (TextView) convertView.findViewById(R.id.lat);
            UserLongitude = (TextView) convertView.findViewById(R.id.lon);

            convertView.setTag(cell);
        } else {
            // A recycled row carries the ListCell it was given when it was first inflated.
            cell = (ListCell) convertView.getTag();
            // The shared view fields must point at the recycled row's views
            PassengerAddressName = (TextView) convertView.findViewById(R.id.AddressName);
            TaxiNumber = (TextView) convertView.findViewById(R.id.CarNumber);
            UserLatitude = (TextView) convertView.findViewById(R.id.lat);
            UserLongitude = (TextView) convertView.findViewById(R.id.lon);
        }

        try {

            JSONObject jobject = dataArray.getJSONObject(position);

            // getString throws JSONException when a key is absent; the catch below then leaves the
            // remaining views showing whatever the recycled row held.
            UserLatitude.setText(jobject.getString("latitude"));
            UserLongitude.setText(jobject.getString("longitude"));

            cell.PassengerPhone.setText(jobject.getString("phone"));

            // The address is cleared on every bind; the fallback text and the hidden car number
            // apply only if setText itself throws.
            try {
                PassengerAddressName.setText("");

            } catch (Exception e) {
                PassengerAddressName.setText("No address found");
                TaxiNumber.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // Failures are only logged, and the partly filled row is still returned.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Per-row holder kept in the view tag; getView sets only PassengerPhone.
     */
    private class ListCell {
        TextView PassengerPhone;
        TextView TaxiNumber;
    }

}
