/*
 * Callback pair for a passenger fetch: the list of passengers on success, or an error message on
 * failure.
 */
package com.selrerex.siirimtech.driver;

import com.selrerex.siirimtech.drivergetpassenger.PassengerProperty;

import java.util.List;

public interface FetchPassengerDataListener {

    void onFetchComplete(List<PassengerProperty> data);

    void onFetchFailure(String msgError);
}
