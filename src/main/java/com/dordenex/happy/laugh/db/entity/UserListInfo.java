package com.dordenex.happy.laugh.db.entity;

import java.util.List;

/**
 * next_cursor is 0 on the last page.
 */
public class UserListInfo {

	private List<UserEntity> users;
	private int next_cursor;

	public List<UserEntity> getUsers() {
		return users;
	}

	public int getNext_cursor() {
		return next_cursor;
	}

}
