/*
 * Wraps one picture's thumbnail URL and is the element type of a status's pic_urls list, read from
 * JSON by field name.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

public class ThumbnailPic implements Serializable {

	private String thumbnail_pic;

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

}
