/*
 * Keeps rows, the list last read from the database, and builds the adapter strings from it in the
 * same order, so a list position indexes rows directly. Both click listeners read rows by that
 * position. Saving an edit writes the changed row and calls showRows, which re-reads the table and
 * replaces the adapter so that rows and screen stay aligned.
 */
package com.selrerex.siirimtech.emergencymain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selrerex.siirimtech.R;
import com.selrerex.siirimtech.emergency.database.EmergencyProperty;
import com.selrerex.siirimtech.emergency.database.EmergencySQLiteHelper;

import java.util.ArrayList;
import java.util.List;

// Emergency tab: a tap texts a row's message to its number; a long press, or a tap on a row without one, edits it
public class EmergencyFragmentMain extends Fragment {

	private EmergencySQLiteHelper db;
	private List<EmergencyProperty> rows;
	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emergency_fragment_main,
				container, false);
		db = new EmergencySQLiteHelper(getActivity());
		list = (ListView) view.findViewById(R.id.emergency_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				EmergencyProperty row = rows.get(position);
				// An empty number opens the edit dialog instead of texting; a null number would
				// throw here.
				if (row.getPhone().length() == 0) {
					EditEmergencyDialog(row);
				} else {
					// Both delivery callbacks are null, so the toast only reports that the message
					// was handed to the SMS service, not that it arrived.
					SmsManager.getDefault().sendTextMessage(row.getPhone(),
							null, row.getMessage(), null, null);
					Toast.makeText(getActivity(),
							"Message sent to " + row.getPhone(),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				EditEmergencyDialog(rows.get(position));
				// Returning true consumes the long press, so the tap listener does not also fire
				// for it.
				return true;
			}
		});
		showRows();
		return view;
	}

	/**
	 * Must run after db and list are set. It replaces the adapter rather than updating the old
	 * one.
	 */
	private void showRows() {
		rows = db.getAllEmergency();
		List<String> items = new ArrayList<String>();
		for (EmergencyProperty row : rows) {
			items.add(row.getPhone() + "\n" + row.getMessage());
		}
		list.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, items));
	}

	/**
	 * The dialog is filled from the row, and only Save changes anything; Cancel leaves both the
	 * row object and the database untouched.
	 */
	public void EditEmergencyDialog(final EmergencyProperty row) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.emergency_edit_dialog, null);
		final EditText number = (EditText) view
				.findViewById(R.id.emergency_number);
		final EditText message = (EditText) view
				.findViewById(R.id.emergency_message);
		number.setText(row.getPhone());
		message.setText(row.getMessage());
		new AlertDialog.Builder(getActivity())
				.setTitle("Emergency contact")
				.setView(view)
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The row object held in rows is changed in place before the database
						// update, and showRows then reloads all rows from the table.
						row.setPhone(number.getText().toString());
						row.setMessage(message.getText().toString());
						db.updateEmergency(row);
						showRows();
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
