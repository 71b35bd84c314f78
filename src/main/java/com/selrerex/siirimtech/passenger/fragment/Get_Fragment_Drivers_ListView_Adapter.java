/*
 * Builds list rows from a JSONArray held by reference; getCount and getView read it on every call,
 * so nothing is copied. Each row view is inflated once, and its five TextViews are cached in a
 * ListCell kept as the view's tag, so recycled rows skip findViewById.
 */
package com.selrerex.siirimtech.passenger.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrerex.siirimtech.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one row per taxi in the JSONArray, from its "fullname", "carnumber", "phonenumber",
 * "latitude" and "longitude" values; positions are array indexes.
 */
public class Get_Fragment_Drivers_ListView_Adapter extends BaseAdapter {

    JSONArray dataArray;
    private LayoutInflater inflator;

    /**
     * The array must not be null, since getCount calls length on it. The activity only supplies
     * the inflater service.
     */
    public Get_Fragment_Drivers_ListView_Adapter(JSONArray jsonArray, Activity activity) {
        dataArray = jsonArray;
        inflator = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the JSON object, so callers of getItem receive an
        // Integer index into the array.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListCell cell;
        // A null convertView means no recycled row is available. Otherwise its tag holds the
        // ListCell set up when that row was first inflated.
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.get_taxis_list_view_cell, null);
            cell = new ListCell();
            cell.DriverName = (TextView) convertView.findViewById(R.id.DriverName);
            cell.TaxiNumber = (TextView) convertView.findViewById(R.id.CarNumber);
            cell.TaxiDriverPhone = (TextView) convertView.findViewById(R.id.UserPhoneNumber);
            cell.DriverLatitude = (TextView) convertView.findViewById(R.id.lat);
            cell.DriverLongitude = (TextView) convertView.findViewById(R.id.lon);
            convertView.setTag(cell);
        } else {
            cell = (ListCell) convertView.getTag();
        }

        try {
            // getString turns numbers into text, so a latitude of 10.5 shows as "10.5".
            JSONObject jobject = dataArray.getJSONObject(position);

            cell.DriverName.setText(jobject.getString("fullname"));
            cell.TaxiNumber.setText(jobject.getString("carnumber"));
            cell.TaxiDriverPhone.setText(jobject.getString("phonenumber"));
            cell.DriverLatitude.setText(jobject.getString("latitude"));
            cell.DriverLongitude.setText(jobject.getString("longitude"));

        } catch (JSONException e) {
            // A missing key throws at that field, which leaves it and every field after it showing
            // whatever a recycled cell last held; the row is still returned.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Per-row holder that keeps the looked-up TextViews, so each bind only sets text.
     */
    private class ListCell {
        TextView DriverName;
        TextView TaxiNumber;
        TextView TaxiDriverPhone;
        TextView DriverLatitude;
        TextView DriverLongitude;
    }

}
