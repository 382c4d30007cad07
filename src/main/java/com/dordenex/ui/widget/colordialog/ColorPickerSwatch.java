/*
 * Draws one colour of the picker as a TextView. Its background is the swatch drawable tinted
 * through ColorStateDrawable, and it shows a tick when checked. The tick is black or white
 * depending on how bright the colour is, so it stays readable. A click reports the swatch's colour
 * to the listener.
 */
package com.dordenex.ui.widget.colordialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dordenex.happy.laugh.R;

/**
 * One colour of the picker: a round swatch, ticked when it is the current colour; a tap reports
 * the colour.
 */
public class ColorPickerSwatch extends TextView implements View.OnClickListener {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private final int mColor;
	private final OnColorSelectedListener mOnColorSelectedListener;

	public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
		super(context);
		mColor = color;
		mOnColorSelectedListener = listener;
		Drawable[] layers = {context.getResources().getDrawable(R.drawable.calendar_color_picker_swatch)};
		setBackgroundDrawable(new ColorStateDrawable(layers, color));
		setGravity(Gravity.CENTER);
		// The channel weights add up to 1000, so 150000 means a weighted average of 150 out of
		// 255. Yellow (255,255,0) scores 225930 and gets a black tick; pure blue scores 29070 and
		// gets a white one.
		boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 150000;
		setTextColor(light ? Color.BLACK : Color.WHITE);
		// An unchecked swatch shows empty text.
		setText(checked ? "\u2713" : "");
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With a null listener the click is ignored.
		if (mOnColorSelectedListener != null) {
			mOnColorSelectedListener.onColorSelected(mColor);
		}
	}
}
