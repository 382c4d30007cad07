/*
 * Tints all layers with one colour through a SRC_ATOP filter. On each state change it rebuilds
 * that filter from the colour: the full colour normally, and the same hue and saturation at 70%
 * brightness while pressed or focused, keeping the alpha.
 */
package com.dordenex.ui.widget.colordialog;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers tinted with one colour, drawn darker while pressed or focused.
 */
public class ColorStateDrawable extends LayerDrawable {

	private final int mColor;

	public ColorStateDrawable(Drawable[] layers, int color) {
		super(layers);
		mColor = color;
		setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean pressed = false;
		for (int state : states) {
			if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
				pressed = true;
			}
		}
		float[] hsv = new float[3];
		Color.colorToHSV(mColor, hsv);
		if (pressed) {
			// For example, a colour at full brightness 1.0 drops to 0.7.
			hsv[2] *= 0.7f;
		}
		setColorFilter(Color.HSVToColor(Color.alpha(mColor), hsv), PorterDuff.Mode.SRC_ATOP);
		return super.onStateChange(states);
	}

	@Override
	public boolean isStateful() {
		// Always true, so the framework calls onStateChange even when no layer is stateful itself.
		return true;
	}
}
