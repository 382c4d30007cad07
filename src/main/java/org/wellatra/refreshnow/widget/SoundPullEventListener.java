/*
 * Maps pull states to raw sound resources and plays the matching one whenever a state change is
 * reported. Adding a state again replaces its sound. Each play builds its own MediaPlayer and
 * releases it when playback ends.
 */
package org.wellatra.refreshnow.widget;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a raw sound when the pull reaches a given state.
 */
public class SoundPullEventListener implements OnPullEventListener {

	private final Context context;
	private final Map<RefreshState, Integer> sounds = new HashMap<RefreshState, Integer>();

	public SoundPullEventListener(Context context) {
		this.context = context;
	}

	public void addSoundEvent(RefreshState state, int rawRes) {
		sounds.put(state, rawRes);
	}

	@Override
	public void onPullEvent(RefreshState state) {
		Integer sound = sounds.get(state);
		if (sound == null)
			return;
		// create returns null when the resource cannot be prepared, and then nothing plays.
		MediaPlayer player = MediaPlayer.create(context, sound);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}
}
