/*
 * Stand-in for the Vitamio video player's MediaPlayer. Vitamio is not rebuilt here; only the
 * listener interfaces that the app implements are kept.
 */
package io.vov.vitamio;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}
}
