package com.dordenex.happy.laugh.db;

import java.io.Serializable;

/**
 * A place near the user: name, address, phone and its longitude (x) and latitude (y).
 */
public class LocationEntity implements Serializable {

	private String name;
	private String addr;
	private String tel;
	private String x;
	private String y;

	public String getName() {
		return name;
	}

	public String getAddr() {
		return addr;
	}

	public String getTel() {
		return tel;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

}
