/*
 * Holds one user's profile as parsed from JSON by field name: names, pictures in several sizes,
 * verification, relationship flags and counters. OAuthFragment builds one from the user lookup,
 * copies its screen name into the token and saves it to UserTable. A status carries one in its
 * user field. Fields without a setter, such as idstr, location, the cover images and
 * friends_count, can only be filled by parsing.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

/**
 * A user as the API sends it; field names are the JSON keys.
 */
public class UserEntity implements Serializable {

	/**
	 * Only id has a setter. The account list passes a row's id to switchUser as the uid to make
	 * current.
	 */
	private String id;
	private String idstr;
	/**
	 * OAuthFragment copies this into the token's user name when an account signs in.
	 */
	private String screen_name;
	private String remark;
	private String description;
	private String gender;
	private String location;
	private String profile_image_url;
	private String profile_url;
	private String avatar_large;
	private String avatar_hd;
	private String cover_image;
	private String cover_image_phone;
	/**
	 * Gson leaves booleans false and ints 0 when their keys are missing, so an absent verified,
	 * verified_type or count looks the same as a sent false or 0.
	 */
	private boolean verified;
	private int verified_type;
	private String verified_reason;
	private boolean following;
	private boolean follow_me;
	/**
	 * The counters are ints kept as sent. friends_count has no setter, so only parsing fills it.
	 */
	private int followers_count;
	private int friends_count;
	private int statuses_count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdstr() {
		return idstr;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getProfile_url() {
		return profile_url;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public String getAvatar_hd() {
		return avatar_hd;
	}

	public String getCover_image() {
		return cover_image;
	}

	public String getCover_image_phone() {
		return cover_image_phone;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public int getVerified_type() {
		return verified_type;
	}

	public void setVerified_type(int verified_type) {
		this.verified_type = verified_type;
	}

	public String getVerified_reason() {
		return verified_reason;
	}

	public void setVerified_reason(String verified_reason) {
		this.verified_reason = verified_reason;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public boolean isFollow_me() {
		return follow_me;
	}

	public void setFollow_me(boolean follow_me) {
		this.follow_me = follow_me;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(int followers_count) {
		this.followers_count = followers_count;
	}

	public int getFriends_count() {
		return friends_count;
	}

	public int getStatuses_count() {
		return statuses_count;
	}

	public void setStatuses_count(int statuses_count) {
		this.statuses_count = statuses_count;
	}

}
