/*
 * Holds one emergency entry as a plain value object: an integer id, a contact phone string and a
 * message text. The three-argument constructor fills all three, getPhone and setPhone read and
 * replace the contact field, and toString labels the values id, phonenumber and description.
 */
package com.selrerex.siirimtech.emergency.database;

public class EmergencyProperty {
    private int id;
    private String contact; 
    private String messagedetails;
    
    public EmergencyProperty(){
    	
    }
    public EmergencyProperty(int id, String phone, String details){
    	this.id = id;
    	this.contact = phone;
    	this.messagedetails = details;
    }
    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return contact;
	}

	public void setPhone(String phone) {
		this.contact = phone;
	}

	public String getMessage() {
		return messagedetails;
	}

	public void setMessage(String details) {
		this.messagedetails = details;
	}
	
	

	@Override
	public String toString() {
		return "emergency [id=" + id + ", phonenumber=" + contact
				+ ", description=" + messagedetails + "]";
	}


}
