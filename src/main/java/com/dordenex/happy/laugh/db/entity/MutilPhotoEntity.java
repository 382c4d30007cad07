package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

/**
 * A picture chosen for a post; selected is 1 when chosen.
 */
public class MutilPhotoEntity implements Serializable {

	private String photoPath;

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	private int selected;

	public int isSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

}
