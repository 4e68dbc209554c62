/*
 * Plays one course video in landscape through the Vitamio video view and its phone media
 * controller, and records how far the user got. onCreate reads the launching intent into fields
 * with initData, builds the view and gesture detector in initView, shows a buffering dialog and
 * then calls playVideo, whose prepared callback dismisses that dialog. When a video finishes, the
 * course detail screen held by GlobalModel is asked for the next video's intent, which is played
 * in place; otherwise the activity finishes. A listen-history row goes to ModelDao on destroy and
 * before each move to another video.
 */
package com.allenex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.allenex.dao.ModelDao;
import com.allenex.model.GlobalModel;
import com.allenex.model.ListenHistory;
import com.allenex.model.User;
import com.allenex.util.DateUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController4phone;
import io.vov.vitamio.widget.VideoView4phone;

public class PlayMediaActivity extends Activity
		implements
		MediaPlayer.OnCompletionListener,
		GestureDetector.OnGestureListener {
	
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
	/**
	 * A fling must travel more than this many pixels along x to count; with minVelocity at 0, any
	 * nonzero horizontal speed passes.
	 */
	private int horizontalMinDistance = 80;
	private int minVelocity = 0;
	private long currPos = -1;
	/**
	 * Broadcast action sent when the user flings leftward across the video.
	 */
	private String SHOWACTION = "com.allenex.action.courseview";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playmedia);
		// If the Vitamio libraries are not ready, onCreate returns here, leaving the view,
		// controller, gesture detector and dialog null.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		// 设置横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Intent intent = getIntent();
		initData(intent);
		initView();
		bufferDialog = new ProgressDialog(this);
		bufferDialog.setMessage("正在打开视频,请稍候");
		bufferDialog.show();
		playVideo();
		Log.i("onCreate!!!!!!!!!!!!!!", "");

	}

	/**
	 * 初始化页面相关数据
	 * @param intent
	 */
	private void initData(Intent intent) {
		mVideoPath = intent.getStringExtra("cwVideoUrl");
		mTitle = intent.getStringExtra("title");
		cwId = intent.getIntExtra("cwId", -1);
		mYear = intent.getStringExtra("year");
		reclassid = intent.getIntExtra("reclassid", -1);
		// Both minute extras default to -1; playVideo reads a -1 listenedMinutes as no saved
		// position.
		totalMinutes = intent.getIntExtra("totalMinutes", -1);
		listenedMinutes = intent.getIntExtra("listenedMinutes", -1);
		mCwPath = intent.getStringExtra("cwUrl");
		mIslocal = intent.getBooleanExtra("islocal", false);
	}
	
	/**
	 * 初始化页面
	 */
	private void initView() {
		mVideoView = (VideoView4phone) findViewById(R.id.videoView);
		mMediaController = new MediaController4phone(this);
		// Publishes the controller and this activity through the GlobalModel singleton; onDestroy
		// clears the activity entry.
		GlobalModel.getInstance().setMediaController(mMediaController);
		GlobalModel.getInstance().setPlayMediaActivity(this);
		// 初始化视频手势工具
		mGd = new GestureDetector(this, this);
	}
	
	/**
	 * 切换下一个视频，需要重新加载页面数据
	 * @param intent
	 */
	public void playVideo(Intent intent) {
		// Moves to another video in the same activity, after storing the history of the one left.
		// Every field is overwritten, so an extra missing from the new intent falls back to its
		// default.
		insertHistory();
		initData(intent);
		playVideo();
	}

	/**
	 * 播放视频
	 */
	private void playVideo() {
		
		// 判断视频来源，设置视频路径
		if (!mIslocal) {
			mVideoView.setVideoPath(mVideoPath);
			mMediaController.setVideoUrl(mVideoPath);
			mMediaController.setUrl(mCwPath);
		} else {
			// Offline copies live in a per-year, per-user, per-course folder under the SD path,
			// and only the last segment of the stored URL is kept as the file name; a URL with no
			// slash is used whole because lastIndexOf returns -1.
			String localpath = getCoursePath(mYear,
					User.getInstance().getUserID_m(), cwId);
			String fileName = mVideoPath.substring(mVideoPath.lastIndexOf("/") + 1);
			mVideoView.setVideoPath(localpath + fileName);
			mMediaController.setVideoUrl(localpath + fileName);
			String cw_localpath = getCoursePath(mYear,
					User.getInstance().getUserID_m(), cwId);
			String cwFileName = mCwPath.substring(mCwPath.lastIndexOf("/")+1);
			// The courseware page is loaded from the same folder as a file URL.
			mMediaController.setUrl("file://" + cw_localpath + cwFileName);
		}
		
		// 播放setTitle实现课程名在全屏播放时的显示,无论播放在线还是离线，都出现title
		mMediaController.setTitle(mTitle);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setUserid(String.valueOf(User.getInstance().getUserID_m()));
		mVideoView.setYear(mYear);
		mVideoView.setCwid(String.valueOf(cwId));
		mVideoView.setReclassid(String.valueOf(reclassid));
		mVideoView.setListenedMinutes(listenedMinutes);

		// Resumes at the saved minute only when it lies inside the course, e.g. 3 listened of 40
		// total seeks to 3 * 60 * 1000 = 180000 ms, while 40 of 40 starts from the beginning.
		if (listenedMinutes != -1 && listenedMinutes < totalMinutes)
			mVideoView.seekTo(listenedMinutes * 60 * 1000);

		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer arg0) {
						Log.i("onPrepared", "");
						// Closes the buffering dialog shown in onCreate once the media is ready.
						bufferDialog.dismiss();
					}
				});

		mVideoView.setOnCompletionListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity is fed to the gesture detector, which calls back
		// onFling below; returning true marks the event as handled.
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

		// A right-to-left swipe of more than 80 px passes false to the controller and broadcasts
		// SHOWACTION; a left-to-right swipe is matched but does nothing.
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
	 * 播放完毕回调函数
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// The course detail screen supplies the next video; with no such screen registered, or no
		// next video, playback ends by finishing.
		CourseDetailActivity detailActivity = (CourseDetailActivity) GlobalModel.getInstance().getCourseDetailActivity();
		if (detailActivity == null){
			finish();
		}else{
			Intent i = detailActivity.getNextVideoIntent();
			if (i != null)
				playVideo(i);
			else
				finish();
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bufferDialog != null) {
			bufferDialog.dismiss();
		}
		// 清空播放页面指针
		GlobalModel.getInstance().setPlayMediaActivity(null);
		// 插入历史记录
		insertHistory();
		Log.i("onDestroy!!!!!!!!!!!!!!", "");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("onStart!!!!!!!!!!!!!!", "");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("onStop!!!!!!!!!!!!!!", "");
	}

	@Override
	protected void onPause() {
		if (mVideoView != null) {
			// Pauses playback when the activity leaves the foreground; the null check covers an
			// onCreate that stopped at the library check.
			mVideoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	/**
	 * Stores one history record per destroy and per move to another video, with the playback
	 * position in milliseconds narrowed to int. Nothing is stored while the view is null.
	 */
	private void insertHistory() {
		ListenHistory lh = new ListenHistory();
		lh.setCwId(cwId);
		lh.setReclassId(reclassid);
		lh.setLastListenTime(DateUtil.getCurrDate());
		// The view is null only when onCreate stopped at the library check.
		if (mVideoView != null) {
			long currPos = mVideoView.getCurrentPosition();
			lh.setListenedMillisecond((int) currPos);
			lh.setUserId(User.getInstance().getUserID_m());
			lh.setAreaCode(GlobalModel.getInstance().getAreaCode());
			lh.setYear(mYear);
			lh.setLastListenTime(DateUtil.getCurrDate());
			ModelDao dao = new ModelDao(this);
			dao.insertListenHistory(lh);
		}
	}
	

	private String getCoursePath(String year, int userid, int cwid) {
		// E.g. an SD path S, year Y, user 12 and course 7 give S + "Y_12_7/"; the trailing slash
		// lets callers append a file name directly.
		String path = GlobalModel.getSdPath() + year + "_" + userid + "_"
				+ cwid + "/";
		return path;
	}

}
