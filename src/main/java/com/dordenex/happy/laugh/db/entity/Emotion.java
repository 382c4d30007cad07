package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

/**
 * An emotion: key is its text such as [xx], value its picture's asset file name.
 */
public class Emotion implements Serializable {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public Emotion(String key, String value) {
		this.key = key;
		this.value = value;
	}

}
