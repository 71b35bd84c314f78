package com.selrerex.siirimtech.calltaxi;

// Holds the list-dialog callback that the map fragments implement.
public class DetailsSMSTaxiDriver {

	public interface listDialogListener {
		void onClick(int index);
	}
}
