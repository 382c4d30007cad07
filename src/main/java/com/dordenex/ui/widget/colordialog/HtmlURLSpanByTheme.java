package com.dordenex.ui.widget.colordialog;

import android.text.TextPaint;

import com.dordenex.ui.widget.HtmlURLSpan;

/**
 * A link drawn in a given colour instead of the current theme's, for the theme preview.
 */
public class HtmlURLSpanByTheme extends HtmlURLSpan {
	private final int mColor;

	public HtmlURLSpanByTheme(String url, int color) {
		super(url);
		mColor = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mColor);
	}
}
