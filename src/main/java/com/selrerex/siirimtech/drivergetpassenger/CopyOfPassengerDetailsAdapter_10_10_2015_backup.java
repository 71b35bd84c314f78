/*
 * Binds each PassengerProperty to a taxi_nearby_listview row showing only its icon and phone
 * number, reusing the recycled row when one is given. The list given to the constructor is kept in
 * items, and both getCount and getView read it.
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

public class CopyOfPassengerDetailsAdapter_10_10_2015_backup extends ArrayAdapter<PassengerProperty> {

	private List<PassengerProperty> items;

	public CopyOfPassengerDetailsAdapter_10_10_2015_backup(Context context, List<PassengerProperty> items) {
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
		
		PassengerProperty app=items.get(position);

		// Null elements are skipped, leaving a recycled row's old icon and phone in place.
		if (app != null) {
 
			ImageView UserTaxiicon = (ImageView) v.findViewById(R.id.PassengerIcon);
			TextView phone=(TextView)v.findViewById(R.id.PhoneNumberTxt);

			if (UserTaxiicon != null) {


				Resources res = getContext().getResources();
				// The drawable is resolved by name at bind time, so the icon value must name a
				// drawable in this package.
				String sIcon = "com.selrerex.siirimtech:drawable/"+app.getIcon();
				UserTaxiicon.setImageDrawable(res.getDrawable(res.getIdentifier(sIcon, null, null)));
			}

			if (phone != null) {
				phone.setText(app.getUserphone());
			}
		}
		return v;

	}
	
}
