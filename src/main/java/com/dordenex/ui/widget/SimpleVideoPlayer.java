/*
 * Stacks a VideoView that fills the frame, the MediaController bar along the bottom and a close
 * text at top right. Listeners set in the constructor send clicks either to the VideoView or to
 * the VideoPlayCallbackImpl. mUpdateProgress pushes the position and duration into the bar and
 * reposts itself while playing. loadAndPlay starts a stream, and close cancels pending progress
 * updates and stops playback.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dordenex.happy.laugh.R;

/**
 * Plays one video stream with a control bar (a tap on the video shows or hides it) and a close
 * button; closing, switching full screen and the end of the video go to the callback.
 */
public class SimpleVideoPlayer extends FrameLayout {

	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();
	}

	private final VideoView mVideoView;
	private final MediaController mController;
	private VideoPlayCallbackImpl mVideoPlayCallback;
	private int mFirstHeight;

	/**
	 * Reposts every 500 ms only while the VideoView is playing. After a pause or the end of the
	 * video the chain stops until a play click or onPrepared posts it again.
	 */
	private final Runnable mUpdateProgress = new Runnable() {
		@Override
		public void run() {
			mController.setProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());
			if (mVideoView.isPlaying()) {
				postDelayed(this, 500);
			}
		}
	};

	public SimpleVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(context);
		addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mController = new MediaController(context);
		addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		TextView close = new TextView(context);
		close.setText(R.string.video_close);
		close.setTextColor(Color.WHITE);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		close.setPadding(pad, pad, pad, pad);
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is optional. Until one is set, the close and full-screen clicks do
				// nothing.
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onCloseVideo();
				}
			}
		});
		mController.pageType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onSwitchPageType();
				}
			}
		});
		mController.play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				} else {
					mVideoView.start();
				}
				// The label follows the VideoView's state after the call, not the state the toggle
				// intended.
				mController.setPlaying(mVideoView.isPlaying());
				// After a resume this restarts the progress loop. After a pause it runs once,
				// showing the paused position.
				post(mUpdateProgress);
			}
		});
		mController.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setProgress from mUpdateProgress also moves the bar, so only user drags seek.
				// Otherwise every progress update would seek.
				if (fromUser) {
					// Maps 0..max onto 0..duration in long arithmetic. For example, 250 of 1000 on
					// a 200,000 ms video seeks to 50,000 ms.
					mVideoView.seekTo((int) ((long) mVideoView.getDuration() * progress / seekBar.getMax()));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Starts the progress loop once the stream is prepared, when its duration can be
				// read.
				post(mUpdateProgress);
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mController.setPlaying(false);
				// A direct call gives a final update showing the end position. It does not repost
				// because playback has stopped.
				mUpdateProgress.run();
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onPlayFinish();
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.setVisibility(mController.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
		mVideoPlayCallback = videoPlayCallback;
	}

	public void loadAndPlay(Uri uri, int seekTime) {
		mVideoView.setVideoURI(uri);
		// Zero or a negative value starts from the beginning.
		if (seekTime > 0) {
			mVideoView.seekTo(seekTime);
		}
		mVideoView.start();
		// Shows the pause label at once, before the stream has prepared.
		mController.setPlaying(true);
	}

	public void close() {
		removeCallbacks(mUpdateProgress);
		mVideoView.stopPlayback();
		mController.setPlaying(false);
	}

	public void setPageType(MediaController.PageType pageType) {
		mController.setPageType(pageType);
	}

	/** The height the player had when first laid out (the portrait height), 0 before that. */
	public int getFirstHeight() {
		return mFirstHeight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps only the first nonzero height, so later resizes such as switching to full screen
		// leave it unchanged.
		if (mFirstHeight == 0) {
			mFirstHeight = h;
		}
	}
}
