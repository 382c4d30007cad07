/*
 * Holds one group of followed users as read from JSON. Its name and description can be changed
 * locally, while id, idstr, member_count and the image URL come only from parsing.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

/**
 * A group (list) of followed users; field names are the JSON keys.
 */
public class UserGroupEntity implements Serializable {

	private String id;
	private String idstr;
	private String name;
	private String description;
	/**
	 * Stored as an int; a missing key leaves 0.
	 */
	private int member_count;
	private String profile_image_url;

	public String getId() {
		return id;
	}

	public String getIdstr() {
		return idstr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMember_count() {
		return member_count;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

}
