/*
 * Serializable wrapper carrying one list of LocationEntity objects in the field p, with a getter
 * and setter.
 */
package com.dordenex.happy.laugh.db;

import java.io.Serializable;
import java.util.List;

/**
 * 获取地址信息
 * 
 */
public class LocationsInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<LocationEntity> p;

	public List<LocationEntity> getP() {
		return p;
	}

	public void setP(List<LocationEntity> p) {
		this.p = p;
	}
}
