/*
 * Pairs a favorited status with its tags and the time it was favorited, stored as plain fields
 * with getters and setters.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户收藏微博实体类
 * 
 */
public class FavoriteEntity implements Serializable {

	/**
	 * A fixed serial version keeps Java-serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private StatusEntity status;

	private List<FavoriteTag> tags;

	private String favorited_time;

	public StatusEntity getStatus() {
		return status;
	}

	public void setStatus(StatusEntity status) {
		this.status = status;
	}

	public List<FavoriteTag> getTags() {
		return tags;
	}

	public void setTags(List<FavoriteTag> tags) {
		this.tags = tags;
	}

	public String getFavorited_time() {
		return favorited_time;
	}

	public void setFavorited_time(String favorited_time) {
		this.favorited_time = favorited_time;
	}

}
