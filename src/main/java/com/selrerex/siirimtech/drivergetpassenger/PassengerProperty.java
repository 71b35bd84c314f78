package com.selrerex.siirimtech.drivergetpassenger;

/**
 * Holds one passenger's icon drawable name and phone. Both start null.
 */
public class PassengerProperty {

    
	private String passengericon;
	private String phone;
	
	public String getTaxiIcon() {
		return passengericon;
	}
	
	public void setIcon(String icon) {
		this.passengericon = icon;
	}
	public String getUserphone() {
		return phone;
	}
	
	public void setPassengerPhone(String userphone) {
		this.phone = userphone;
	}
	
}
