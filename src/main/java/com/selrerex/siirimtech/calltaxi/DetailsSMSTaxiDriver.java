// Holds the list-dialog callback that the map fragments implement.
package com.selrerex.siirimtech.calltaxi;

public class DetailsSMSTaxiDriver {

	public interface listDialogListener {
		void onClick(int index);
	}
}
