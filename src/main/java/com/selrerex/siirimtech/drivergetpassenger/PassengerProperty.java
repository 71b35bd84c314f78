/*
 * Mutable holder of four passenger strings that the adapters read to fill a row; coordinates stay
 * as text.
 */
package com.selrerex.siirimtech.drivergetpassenger;

/**
 * Holds one passenger's icon drawable name, phone, latitude and longitude. All start null.
 */
public class PassengerProperty {

    
	private String passengericon;
	private String phone;
	private String latitude;
	private String longitude;
	
	public String getIcon() {
		return passengericon;
	}
	
	public void setIcon(String icon) {
		this.passengericon = icon;
	}
	/**
	 * The getter and setter for the phone field have different names, getUserphone and
	 * setPassengerPhone.
	 */
	public String getUserphone() {
		return phone;
	}
	
	public void setPassengerPhone(String userphone) {
		this.phone = userphone;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
}
