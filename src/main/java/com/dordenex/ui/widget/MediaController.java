/*
 * Lays out, from left to right, a play text, a seek bar taking the spare width, a time label and a
 * full-screen toggle. SimpleVideoPlayer attaches listeners to these package-private views and
 * calls setPlaying, setPageType and setProgress to keep them in step with playback.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordenex.happy.laugh.R;

/**
 * Control bar of SimpleVideoPlayer: play/pause, progress, time, and full screen on/off.
 */
public class MediaController extends LinearLayout {

	public enum PageType {
		EXPAND, SHRINK
	}

	final TextView play;
	final SeekBar seekBar;
	final TextView time;
	final TextView pageType;

	public MediaController(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x99000000);
		play = addButton(R.string.video_play);
		seekBar = new SeekBar(context);
		// Progress is measured in thousandths of the duration. Both setProgress and the player's
		// seek listener depend on this scale of 1000.
		seekBar.setMax(1000);
		addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		time = addButton(0);
		pageType = addButton(R.string.video_expand);
	}

	private TextView addButton(int textId) {
		TextView view = new TextView(getContext());
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setTextColor(Color.WHITE);
		if (textId != 0) {
			view.setText(textId);
		}
		addView(view);
		return view;
	}

	void setPlaying(boolean playing) {
		play.setText(playing ? R.string.video_pause : R.string.video_play);
	}

	void setPageType(PageType type) {
		pageType.setText(type == PageType.EXPAND ? R.string.video_shrink : R.string.video_expand);
	}

	void setProgress(int position, int duration) {
		// The long product avoids int overflow on long videos. For example, 90,000 ms of 180,000
		// ms gives 500. A duration of zero or less shows 0.
		seekBar.setProgress(duration > 0 ? (int) (position * 1000L / duration) : 0);
		time.setText(format(position) + "/" + format(duration));
	}

	private static String format(int ms) {
		// Negative times clamp to 00:00, and 125,000 ms reads 02:05. Minutes are never folded into
		// hours.
		int s = Math.max(ms, 0) / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}
