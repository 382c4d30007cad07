/*
 * A dialog that shows a palette of colour swatches. newInstance puts the title, colours, selected
 * colour, columns and size into the arguments bundle, so they survive when the fragment is
 * recreated. onCreateDialog builds a GridLayout of ColorPickerSwatch views from that bundle and
 * wraps it in an AlertDialog. Each swatch reports to this dialog, which passes the colour to the
 * listener and then dismisses itself. The listener is not in the bundle, so it has to be set again
 * after recreation.
 */
package com.dordenex.ui.widget.colordialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.GridLayout;

/**
 * Dialog with a grid of colour swatches ({@code columns} a row; size 1 = large, 2 = small). Picking
 * one reports it to the listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

	/**
	 * Any size other than 1 gets the small 48dp swatch.
	 */
	private static final int SIZE_LARGE = 1;

	private ColorPickerSwatch.OnColorSelectedListener mListener;

	public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns, int size) {
		ColorPickerDialog dialog = new ColorPickerDialog();
		Bundle args = new Bundle();
		args.putInt("title_id", titleResId);
		args.putIntArray("colors", colors);
		args.putInt("selected_color", selectedColor);
		args.putInt("columns", columns);
		args.putInt("size", size);
		dialog.setArguments(args);
		return dialog;
	}

	public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		float density = getResources().getDisplayMetrics().density;
		// At density 2, a large swatch is 128px and a small one is 96px.
		int swatchSize = (int) ((args.getInt("size") == SIZE_LARGE ? 64 : 48) * density);
		// The margin is 4dp between swatches, and the palette's padding is four times that, 16dp.
		int margin = (int) (4 * density);
		GridLayout palette = new GridLayout(getActivity());
		palette.setColumnCount(args.getInt("columns"));
		palette.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
		int selected = args.getInt("selected_color");
		// The colours array must be present; the for-each loop throws a NullPointerException on a
		// null array.
		for (int color : args.getIntArray("colors")) {
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.width = lp.height = swatchSize;
			lp.setMargins(margin, margin, margin, margin);
			// A swatch is ticked when its colour equals the selected colour, so repeated colours
			// are all ticked.
			palette.addView(new ColorPickerSwatch(getActivity(), color, color == selected, this), lp);
		}
		return new AlertDialog.Builder(getActivity()).setTitle(args.getInt("title_id")).setView(palette).create();
	}

	@Override
	public void onColorSelected(int color) {
		if (mListener != null) {
			mListener.onColorSelected(color);
		}
		// The dialog closes even when no listener is set.
		dismiss();
	}
}
