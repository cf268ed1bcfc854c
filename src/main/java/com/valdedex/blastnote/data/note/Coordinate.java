/*
 * Position values held as strings and written as Simple XML elements, all of them required when
 * reading.
 */
package com.valdedex.blastnote.data.note;

import org.simpleframework.xml.Element;

public class Coordinate {
	/**
	 * Latitude and Longitude start with a fixed text default until the two-argument constructor
	 * sets them, while the other five fields default to "NaN".
	 */
	@Element
	public String Latitude = "id dari content";

	@Element
	public String Longitude = "id dari content";

	@Element
	public String Altitude = "NaN";

	@Element
	public String HorizontalAccuracy = "NaN";

	@Element
	public String VerticalAccuracy = "NaN";

	@Element
	public String Speed = "NaN";

	@Element
	public String Course = "NaN";

	public Coordinate() {

	}

	public Coordinate(String latitude, String longitude) {
		Latitude = latitude;
		Longitude = longitude;
	}

}
