package com.dordenex.happy.laugh.db;

import java.util.List;

/**
 * Wraps a list of users near a place, and getUsers returns null when nothing has filled it.
 */
public class NearbyUserListInfo {

	private List<PlaceUserEntity> users;

	public List<PlaceUserEntity> getUsers() {
		return users;
	}

}
