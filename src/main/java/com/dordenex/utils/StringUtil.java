package com.dordenex.utils;

/**
 * Null, empty and whitespace-only strings count as blank.
 */
public class StringUtil {

	public static boolean isBlank(CharSequence str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence str) {
		return !isBlank(str);
	}

}
