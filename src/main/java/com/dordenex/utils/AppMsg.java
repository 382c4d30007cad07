package com.dordenex.utils;

/**
 * The look of a message that an activity shows with showMsg.
 */
public class AppMsg {

	public static final Style STYLE_INFO = new Style();

	public static class Style {
	}
}
