/*
 * Binds each PassengerProperty in a list to a row inflated from the taxi_nearby_listview layout,
 * filling in an icon, a phone number and latitude and longitude text. The list passed in goes both
 * to ArrayAdapter and into items, so getCount and getView read the same object the caller holds.
 */
package com.selrerex.siirimtech.driver;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.drivergetpassenger.PassengerProperty;

import java.util.List;

public class PassengerDetailsAdapter extends ArrayAdapter<PassengerProperty> {

    private List<PassengerProperty> items;

    public PassengerDetailsAdapter(Context context, List<PassengerProperty> items) {
        super(context, R.layout.taxi_nearby_listview, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        // Counts from the kept list rather than the superclass; a null list given to the
        // constructor makes this call throw.
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Reuses the recycled row when the list supplies one, and inflates a new row only when it
        // does not.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.taxi_nearby_listview, null);
        }

        PassengerProperty app = items.get(position);

        // A null element skips all binding, so a recycled row keeps the previous passenger's
        // values.
        if (app != null) {

            ImageView UserTaxiicon = (ImageView) v.findViewById(R.id.PassengerIcon);
            TextView phone = (TextView) v.findViewById(R.id.PhoneNumberTxt);
            TextView passenger_latitude = (TextView) v.findViewById(R.id.lat);
            TextView passenger_longitude = (TextView) v.findViewById(R.id.lon);

            // Each view is null-checked, so a layout lacking one of these ids still binds the
            // others.
            if (UserTaxiicon != null) {


                Resources res = getContext().getResources();
                String sIcon = "com.selrerex.siirimtech:drawable/" + app.getIcon();

                UserTaxiicon.setImageDrawable(res.getDrawable(res.getIdentifier(sIcon, null, null)));
            }

            if (phone != null) {
                phone.setText(app.getUserphone());
            }
            if (passenger_latitude != null) {
                // Coordinates are held as Strings, so setText shows them exactly as stored, with
                // no parsing or formatting.
                passenger_latitude.setText(app.getLatitude());
            }
            if (passenger_longitude != null) {
                passenger_longitude.setText(app.getLongitude());
            }
        }
        return v;

    }

}
