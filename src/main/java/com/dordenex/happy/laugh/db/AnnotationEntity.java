/*
 * Serializable bean pairing an optional PlaceEntity with a client_mblogid string, both read and
 * written through plain getters and setters.
 */
package com.dordenex.happy.laugh.db;

import java.io.Serializable;

public class AnnotationEntity implements Serializable {

	/**
	 * Kept fixed so stored bytes still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private PlaceEntity place;

	private String client_mblogid;

	public String getClient_mblogid() {
		return client_mblogid;
	}

	public void setClient_mblogid(String client_mblogid) {
		this.client_mblogid = client_mblogid;
	}

	public PlaceEntity getPlace() {
		return place;
	}

	public void setPlace(PlaceEntity place) {
		this.place = place;
	}

}
