package org.wellatra.refreshnow.widget;

/**
 * Which end of the list a pull may refresh from: START (top), END (bottom) or BOTH.
 */
public enum RefreshMode {

	START, END, BOTH;

	boolean allows(RefreshMode pull) {
		return this == BOTH || this == pull;
	}
}
