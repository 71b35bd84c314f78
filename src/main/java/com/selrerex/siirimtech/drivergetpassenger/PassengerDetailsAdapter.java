/*
 * Binds each PassengerProperty to a taxi_nearby_listview row, setting its icon from a drawable
 * name and its phone number as text; latitude and longitude are not shown. The same list object
 * goes to ArrayAdapter and into items, which getCount and getView read.
 */
package com.selrerex.siirimtech.drivergetpassenger;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrerex.siirimtech.R;

import java.util.List;

public class PassengerDetailsAdapter extends ArrayAdapter<PassengerProperty> {

    private List<PassengerProperty> items;

    public PassengerDetailsAdapter(Context context, List<PassengerProperty> items) {
        super(context, R.layout.taxi_nearby_listview, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.taxi_nearby_listview, null);
        }

        PassengerProperty app = items.get(position);

        // A null element keeps the recycled row's old content.
        if (app != null) {

            ImageView UserTaxiicon = (ImageView) v.findViewById(R.id.PassengerIcon);
            TextView phone = (TextView) v.findViewById(R.id.PhoneNumberTxt);

            if (UserTaxiicon != null) {


                Resources res = getContext().getResources();
                // getIdentifier returns 0 for a name with no matching drawable, and getDrawable
                // then throws Resources.NotFoundException.
                String sIcon = "com.selrerex.siirimtech:drawable/" + app.getIcon();

                UserTaxiicon.setImageDrawable(res.getDrawable(res.getIdentifier(sIcon, null, null)));
            }

            if (phone != null) {
                phone.setText(app.getUserphone());
            }
        }
        return v;

    }

}
