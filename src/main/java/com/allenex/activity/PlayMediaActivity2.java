/*
 * Plays one course video in landscape through the Vitamio video view and phone media controller,
 * laid out from activity_playmediaactivity2. onCreate reads the launching intent with initData,
 * builds the view in initView, shows a buffering dialog and calls playVideo, whose prepared
 * callback dismisses it. On completion the course detail screen held by GlobalModel supplies the
 * next video's intent, played in place, or the activity finishes. Lifecycle callbacks other than
 * onCreate and onDestroy only log before handing on to the superclass.
 */
package com.allenex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.allenex.model.GlobalModel;
import com.allenex.model.User;

import io.vov.utils.Log;
import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController4phone;
import io.vov.vitamio.widget.VideoView4phone;

public class PlayMediaActivity2 extends Activity implements MediaPlayer.OnCompletionListener,GestureDetector.OnGestureListener{
	private MediaController4phone mMediaController;
	private VideoView4phone mVideoView;
	private ProgressDialog bufferDialog;
	private String mVideoPath;
	/** 全屏播放时显示的课程名 */
	private String mTitle;
	private String mCwPath;
	private int cwId;
	// 年份
	private String mYear;
	// 班级ID
	private int reclassid;
	// 听课总时长
	private int totalMinutes;
	// 已听时长
	private int listenedMinutes;
	// 已听毫秒
	private int listenedMillisecond;
	private boolean mIslocal = false;

	private GestureDetector mGd = null;
	private int horizontalMinDistance = 80;
	private int minVelocity = 0;
	private long currPos = -1;
	/**
	 * Broadcast action sent on a leftward fling.
	 */
	private String SHOWACTION = "com.allenex.action.courseview";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playmediaactivity2);
		// If the Vitamio libraries are not ready, onCreate returns here and the view, controller,
		// detector and dialog stay null.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Log.i("onCreate", "");
		Intent intent = getIntent();
		initData(intent);
		initView();
		bufferDialog = new ProgressDialog(this);
		bufferDialog.setMessage("正在打开视频,请稍候");
		bufferDialog.show();
		playVideo();
	}

	private void initView() {
		mVideoView = (VideoView4phone) findViewById(R.id.videoView);
		mMediaController = new MediaController4phone(this);
		GlobalModel.getInstance().setMediaController(mMediaController);
		// Registers this activity through GlobalModel; onDestroy clears the entry.
		GlobalModel.getInstance().setPlayMediaActivity(this);
		// 初始化视频手势工具
		mGd = new GestureDetector(this, this);
	}

	private void initData(Intent intent) {
		mVideoPath = intent.getStringExtra("cwVideoUrl");
		mTitle = intent.getStringExtra("title");
		cwId = intent.getIntExtra("cwId", -1);
		mYear = intent.getStringExtra("year");
		reclassid = intent.getIntExtra("reclassid", -1);
		totalMinutes = intent.getIntExtra("totalMinutes", -1);
		// Minute extras default to -1; playVideo treats a -1 listenedMinutes as no saved position.
		listenedMinutes = intent.getIntExtra("listenedMinutes", -1);
		mCwPath = intent.getStringExtra("cwUrl");
		mIslocal = intent.getBooleanExtra("islocal", false);
	}

	/**
	 * Switches to another video in this activity: every field is reloaded from the new intent, so
	 * an absent extra reverts to its default, and the view gets a new path and listeners.
	 */
	public void playVideo(Intent intent) {
		initData(intent);
		playVideo();
	}

	private void playVideo() {
		if (!mIslocal) {
			mVideoView.setVideoPath(mVideoPath);
			mMediaController.setVideoUrl(mVideoPath);
			mMediaController.setUrl(mCwPath);
		} else {
			// Offline files sit in the per-year, per-user, per-course folder from getCoursePath,
			// keeping only the text after the last slash of the URL, or the whole URL when it has
			// none.
			String localpath = getCoursePath(mYear,
					User.getInstance().getUserID_m(), cwId);
			String fileName = mVideoPath.substring(mVideoPath.lastIndexOf("/") + 1);
			mVideoView.setVideoPath(localpath + fileName);
			mMediaController.setVideoUrl(localpath + fileName);
			String cw_localpath = getCoursePath(mYear,
					User.getInstance().getUserID_m(), cwId);
			String cwFileName = mCwPath.substring(mCwPath.lastIndexOf("/")+1);
			// The courseware page is opened from that folder as a file URL.
			mMediaController.setUrl("file://" + cw_localpath + cwFileName);
		}
		
		/** 播放setTitle实现课程名在全屏播放时的显示,无论播放在线还是离线，都出现title */
		mMediaController.setTitle(mTitle);
		mVideoView.setMediaController(mMediaController);

		mVideoView.setUserid(String.valueOf(User.getInstance().getUserID_m()));
		mVideoView.setYear(mYear);
		mVideoView.setCwid(String.valueOf(cwId));
		mVideoView.setReclassid(String.valueOf(reclassid));
		mVideoView.setListenedMinutes(listenedMinutes);

		// Seeks to the saved minute only inside the course length: 10 of 45 minutes seeks to
		// 600000 ms, while 45 of 45 or a -1 starts at zero.
		if (listenedMinutes != -1 && listenedMinutes < totalMinutes)
			mVideoView.seekTo(listenedMinutes * 60 * 1000);

		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer arg0) {
						Log.i("onPrepared", "");
						bufferDialog.dismiss();
					}
				});

		mVideoView.setOnCompletionListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hands each touch that reaches the activity to the gesture detector, which drives
		// onFling; the event is always reported as consumed.
		mGd.onTouchEvent(event);
		return true;

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Only a right-to-left swipe over 80 px, at any nonzero horizontal speed, acts: it passes
		// false to the controller and broadcasts SHOWACTION.
		if ((e1.getX() - e2.getX() > horizontalMinDistance)
				&& (Math.abs(velocityX) > minVelocity)) {
			mMediaController.setVideoView(false);
			Intent intent = new Intent();
			intent.setAction(SHOWACTION);
			sendBroadcast(intent);
		} else if ((e2.getX() - e1.getX() > horizontalMinDistance)
				&& (Math.abs(velocityX) > minVelocity)) {
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 全屏播放结束时回调
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Without a registered course detail screen there is no next video to ask for, so the
		// activity finishes.
		CourseDetailActivity detailActivity = (CourseDetailActivity) GlobalModel.getInstance().getCourseDetailActivity();
		if (detailActivity == null) {
			finish();
			return;
		}
		Intent i = detailActivity.getNextVideoIntent();
		if (i != null)
			playVideo(i);
		else
			finish();
	}

	@Override
	protected void onDestroy() {
		Log.i("onDestroy", "");
		// bufferDialog is null if onCreate returned at the library check.
		if (bufferDialog != null) {
			bufferDialog.dismiss();
		}
		GlobalModel.getInstance().setPlayMediaActivity(null);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		Log.i("onStart", "");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("onStop", "");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.i("onPause", "");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.i("onRestart", "");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i("onResume", "");
		super.onResume();
	}

	private String getCoursePath(String year, int userid, int cwid) {
		// E.g. SD path S, year Y, user 12 and course 7 give S + "Y_12_7/"; the trailing slash lets
		// a file name be appended.
		String path = GlobalModel.getSdPath() + year + "_" + userid + "_"
				+ cwid + "/";
		return path;
	}

	/**
	 * 配置变化交给父类处理，视频控件未初始化时也一样
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
