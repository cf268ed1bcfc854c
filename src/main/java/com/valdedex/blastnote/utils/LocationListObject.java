package com.valdedex.blastnote.utils;

/**
 * One venue of the location search list.
 */
public class LocationListObject {
	public String name;
	public String latitude;
	public String longitude;

	public LocationListObject(String name, String latitude, String longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
