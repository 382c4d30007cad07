/*
 * Wraps the lists array of a group-listing response, one UserGroupEntity per group.
 */
package com.dordenex.happy.laugh.db.entity;

import java.util.List;

public class UserGroupInfo {

	private List<UserGroupEntity> lists;

	public List<UserGroupEntity> getLists() {
		return lists;
	}

}
