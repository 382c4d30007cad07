/*
 * Holds the thumbnail, middle and original URLs of one status picture. Its identity rests on the
 * original URL alone, so lookups in a set or list treat two entries with the same original as one.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

/**
 * One picture of a status in three sizes; equal when the original picture is the same.
 */
public class StatusPhotoEntity implements Serializable {

	private String thumbnail_pic;
	private String bmiddle_pic;
	private String original_pic;

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}

	@Override
	public boolean equals(Object o) {
		// Returns false whenever original_pic here is null, whatever o is; the thumbnail and
		// middle URLs play no part.
		return o instanceof StatusPhotoEntity && original_pic != null && original_pic.equals(((StatusPhotoEntity) o).original_pic);
	}

	@Override
	public int hashCode() {
		// Hashes the same field that equals compares, so equal entries share a hash; a null
		// original gives 0.
		return original_pic == null ? 0 : original_pic.hashCode();
	}

}
