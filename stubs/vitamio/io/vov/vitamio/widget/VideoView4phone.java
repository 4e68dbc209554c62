/*
 * Stand-in for the Vitamio video player's VideoView4phone. Vitamio is not rebuilt here: nothing is
 * decoded or drawn. The view reads the HLS playlist it is given, takes the video's length from the
 * #EXTINF durations and runs a play clock on the main thread, so that the app's listeners, its
 * resume position and its study log (a broadcast every 10 s of play) work as with the real player.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import io.vov.vitamio.MediaPlayer;

public class VideoView4phone extends View {

	public static final String STUDYLOG_ACTION = "com.allenex.action.studylog";
	/** 每播放10秒记录一次学习日志 */
	private static final long LOG_INTERVAL = 10000;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer = new MediaPlayer();
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	private String mUserid;
	private String mYear;
	private String mCwid;
	private String mReclassid;
	private int mListenedMinutes;

	/** 每次setVideoPath加一，旧的读取结果据此丢弃 */
	private int mLoadId = 0;
	private boolean mPrepared = false;
	private boolean mPlaying = false;
	/** 视频长度(毫秒) */
	private long mDuration = 0;
	/** 上次结算时的播放位置(毫秒) */
	private long mPosition = 0;
	/** 上次结算的时刻(SystemClock.uptimeMillis) */
	private long mClockAt = 0;
	/** 距上次学习日志已播放的毫秒 */
	private long mPlayedSinceLog = 0;

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public VideoView4phone(Context context) {
		super(context);
	}

	public VideoView4phone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView4phone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reads the playlist at an http(s) URL or a local path off the main thread; when it has a
	 * length, prepares on the main thread and plays from the seekTo position.
	 */
	public void setVideoPath(final String path) {
		stopClock();
		mPrepared = false;
		mDuration = 0;
		mPosition = 0;
		mPlayedSinceLog = 0;
		final int loadId = ++mLoadId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long duration = readDuration(path);
				// A real player would report an unreadable playlist through an error callback;
				// here the view just never prepares, and no listener hears of it.
				if (duration <= 0)
					return;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loadId == mLoadId)
							onPrepared(duration);
					}
				});
			}
		}).start();
	}

	public void setMediaController(MediaController4phone controller) {
		if (controller.getParent() != null)
			return;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).addView(controller, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void seekTo(int msec) {
		updateClock();
		mPosition = msec < 0 ? 0 : msec;
		if (mPrepared && mPosition > mDuration)
			mPosition = mDuration;
		if (mPlaying)
			scheduleTick();
	}

	public void pause() {
		stopClock();
	}

	public long getCurrentPosition() {
		updateClock();
		return mPosition;
	}

	public void setUserid(String userid) {
		mUserid = userid;
	}

	public void setYear(String year) {
		mYear = year;
	}

	public void setCwid(String cwid) {
		mCwid = cwid;
	}

	public void setReclassid(String reclassid) {
		mReclassid = reclassid;
	}

	public void setListenedMinutes(int listenedMinutes) {
		mListenedMinutes = listenedMinutes;
	}

	@Override
	protected void onDetachedFromWindow() {
		// 页面关闭后不再计时
		stopClock();
		super.onDetachedFromWindow();
	}

	private void onPrepared(long duration) {
		mPrepared = true;
		mDuration = duration;
		if (mPosition > mDuration)
			mPosition = mDuration;
		if (mOnPreparedListener != null)
			mOnPreparedListener.onPrepared(mPlayer);
		// 准备好后自动播放
		mPlaying = true;
		mClockAt = SystemClock.uptimeMillis();
		scheduleTick();
	}

	/** Moves the position on by the play time since the last update. */
	private void updateClock() {
		if (!mPlaying)
			return;
		long now = SystemClock.uptimeMillis();
		long played = Math.min(now - mClockAt, mDuration - mPosition);
		if (played > 0) {
			mPosition += played;
			mPlayedSinceLog += played;
		}
		mClockAt = now;
	}

	private void stopClock() {
		updateClock();
		mPlaying = false;
		mHandler.removeCallbacks(mTick);
	}

	/** Wakes at the next 10 s of play or at the end, whichever comes first. */
	private void scheduleTick() {
		mHandler.removeCallbacks(mTick);
		long delay = Math.min(LOG_INTERVAL - mPlayedSinceLog, mDuration - mPosition);
		mHandler.postDelayed(mTick, Math.max(delay, 0));
	}

	private void tick() {
		if (!mPlaying)
			return;
		updateClock();
		while (mPlayedSinceLog >= LOG_INTERVAL) {
			mPlayedSinceLog -= LOG_INTERVAL;
			sendStudyLog();
		}
		if (mPosition >= mDuration) {
			stopClock();
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mPlayer);
		} else {
			scheduleTick();
		}
	}

	private void sendStudyLog() {
		Intent intent = new Intent(STUDYLOG_ACTION);
		intent.putExtra("userid", mUserid);
		intent.putExtra("year", mYear);
		intent.putExtra("reclassid", mReclassid);
		intent.putExtra("cwid", mCwid);
		intent.putExtra("listenedPos", (int) (LOG_INTERVAL / 1000));
		getContext().sendBroadcast(intent);
	}

	/** The sum of the playlist's #EXTINF durations in ms, or 0 when it cannot be read. */
	private static long readDuration(String path) {
		if (path == null)
			return 0;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(path).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return 0;
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			double seconds = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					String value = line.substring(8);
					int comma = value.indexOf(',');
					if (comma >= 0)
						value = value.substring(0, comma);
					seconds += Double.parseDouble(value.trim());
				}
			}
			return Math.round(seconds * 1000);
		} catch (IOException e) {
			return 0;
		} catch (NumberFormatException e) {
			return 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}
}
