package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

/**
 * Wraps one status; the field name must match the JSON key for Gson to fill it.
 */
public class FavoriteEntity implements Serializable {

	private StatusEntity status;

	public StatusEntity getStatus() {
		return status;
	}

}
