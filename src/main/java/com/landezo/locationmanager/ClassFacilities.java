/*
 * Holds one facility's data: icon resource id, UID, name, three local coordinates and latitude and
 * longitude. It has no setters, and the coordinates are kept as the strings given, with no parsing
 * or checks.
 */
package com.landezo.locationmanager;

public class ClassFacilities {
	private int facilitiesIcon;
	private String facilitiesUid;
	private String facilitiesName;
	private String facilitiesLocX;
	private String facilitiesLocY;
	private String facilitiesLocZ;
	private String facilitiesLat;
	private String facilitiesLng;

	/**
	 * Argument order is icon, uid, name, then x, y, z, lat, lng. These are the same seven text
	 * fields the spreadsheet import reads from columns 1 to 7.
	 */
	public ClassFacilities(int icon, String uid, String name, String locx, String locy, String locz, String lat, String lng){
		facilitiesIcon 	= icon;
		facilitiesUid 	= uid;
		facilitiesName 	= name;
		facilitiesLocX	= locx;
		facilitiesLocY	= locy;
		facilitiesLocZ	= locz;
		facilitiesLat	= lat;
		facilitiesLng	= lng;
	}
	public int getIcon(){
		return facilitiesIcon;
	}
	public String getUID(){
		return facilitiesUid;
	}
	public String getName(){
		return facilitiesName;
	}
	public String getLocX(){
		return facilitiesLocX;
	}
	public String getLocY(){
		return facilitiesLocY;
	}
	public String getLocZ(){
		return facilitiesLocZ;
	}
	public String getLat(){
		return facilitiesLat;
	}
	public String getLng(){
		return facilitiesLng;
	}
}
