/*
 * Holds coordinates as strings; the getter returns the array itself, not a copy.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

public class GeoEntity implements Serializable {

	private String[] coordinates;

	public String[] getCoordinates() {
		return coordinates;
	}

}
