/*
 * Holds app-wide state in one shared object reached through getInstance: the current activity and
 * fragments, course lists and indices, download files, task and runnable, and login and area
 * settings, plus a few static fields used without any instance. Screens store references here with
 * the setters and other screens read them back with the getters, so a value is only present after
 * some caller has set it. Until then object fields are null, ints are 0 and booleans are false,
 * except isVideoView, which starts true. The setters only assign what they are given, and no
 * method here clears it.
 */
package com.allenex.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import com.allenex.download.DownloadTask;
import com.allenex.newdownload.DownloadRunable;

import java.util.ArrayList;

/**
 * Silences the lint check for calls newer than the minimum API level across the whole class.
 */
@SuppressLint("NewApi")
public class GlobalModel {
	
	private boolean isSync;
	
	public boolean isSync() {
		return isSync;
	}
	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}
	
	private Activity currentActivity;
	
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
	
	
	
	public boolean isNotify() {
		return isNotify;
	}
	public void setNotify(boolean isNotify) {
		this.isNotify = isNotify;
	}
	/**
	 * Declared after its accessors, which Java allows; the explicit false is the same as the
	 * default.
	 */
	private boolean isNotify = false;
	
	
	private String areaname;
	public String getAreaname() {
		return areaname;
	}
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
	private boolean isLogin;
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	/**
	 * Only getDownLoadState and setDownLoadState further down touch this; it starts at 0.
	 */
	private int DownLoadState;
	
	
	private int LoginType;
	public int getLoginType() {
		return LoginType;
	}
	public void setLoginType(int loginType) {
		LoginType = loginType;
	}
	/**
	 * Values of an area's login type (Area.getLoginType, LoginActivity1's mLoginType).
	 */
	public static final int NAME_PASSWORD = 1;
	public static final int IDCARD = 2;
	public static final int IDCARD_NAME = 3;
	public static final int ACCOUNTING_IDCARD = 4;
	public static final int NUMBER_IDCARD = 5;
	public static final int CARD_PASSSWOED = 6;

	/**
	 * The single shared instance, created by the first getInstance call.
	 */
	private static GlobalModel globalModel = null;
	private ArrayList<Course> courses;
	private WebView courseWebView;
	private ViewGroup mediaController;
	private String  areaCode;
	
	/**
	 * These are static rather than instance fields, so they are read and written as
	 * GlobalModel.year and so on without calling getInstance; they start at 0.
	 */
	public static int year;
	public static int cwid;
	public static int reclassid;
	
	
	private int courseIndex;
	private int reclassIndex;
	private int coursewareIndex;
	
	
	private Activity dlManagerActivity;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * state set by one caller is seen by all.
	 */
	public static GlobalModel getInstance() {
		if (globalModel == null) {
			globalModel = new GlobalModel();
		}
		return globalModel;
	}
	
	public  ArrayList<Course> getCourses() {
		return  courses;
	}
	public  void setCourses(ArrayList<Course>  courses) {
		this. courses =  courses ;
	}
	public  WebView getCourseWebView() {
		return  courseWebView;
	}
	public  void setCourseWebView(WebView  courseWebView) {
		this. courseWebView =  courseWebView ;
	}
	public  ViewGroup getMediaController() {
		return  mediaController;
	}
	public  void setMediaController(ViewGroup  mediaController) {
		this. mediaController =  mediaController ;
	}
	public  String getAreaCode() {
		return  areaCode;
	}
	public  void setAreaCode(String  areaCode) {
		this. areaCode =  areaCode ;
	}
	
	
	/**
	 * Computed once when the class loads, by appending "/courseware/" to the external storage
	 * directory path; unlike SD_PATH it has no setter.
	 */
	private static final String SD_PATH_OLD = Environment.getExternalStorageDirectory()+"/courseware/";
	private ArrayList<DownloadFile> downloadFiles;
	public ArrayList<DownloadFile> getDownloadFiles() {
		return downloadFiles;
	}
	public void setDownloadFiles(ArrayList<DownloadFile> downloadFiles) {
		this.downloadFiles = downloadFiles;
	}
	private Fragment mainFragment;
	@SuppressLint("NewApi")
	public Fragment getMainFragment() {
		return mainFragment;
	}
	public void setMainFragment(Fragment mainFragment) {
		this.mainFragment = mainFragment;
	}
	private View navigationBar;
	public View getNavigationBar() {
		return navigationBar;
	}
	public void setNavigationBar(View navigationBar) {
		this.navigationBar = navigationBar;
	}
	private DownloadFile currDownLoadFile;
	public DownloadFile getCurrDownLoadFile() {
		return currDownLoadFile;
	}
	public void setCurrDownLoadFile(DownloadFile currDownLoadFile) {
		this.currDownLoadFile = currDownLoadFile;
	}
	
	public int getDownLoadState() {
		return DownLoadState;
	}
	public void setDownLoadState(int downLoadState) {
		DownLoadState = downLoadState;
	}
	/**
	 * Starts true, unlike the other boolean flags here, which start false.
	 */
	private boolean isVideoView = true;
	public boolean isVideoView() {
		return isVideoView;
	}
	public void setVideoView(boolean isVideoView) {
		this.isVideoView = isVideoView;
	}
	
	/**
	 * areaType, LoginType and the static AREA_LOGINTYPE each have their own setter, and setting
	 * one does not update the others.
	 */
	private int areaType;
	
	
	/**
	 * Values for LoginType. A fresh instance has LoginType 0, so it reads as ONLINE until it is set.
	 */
	public static final int ONLINE = 0;
	public static final int OFFLINE = 1;
	
	
	public int getAreaType() {
		return areaType;
	}
	public void setAreaType(int areaType) {
		this.areaType = areaType;
	}
	
	private DownloadTask downloadTask;
	
	public DownloadTask getDownloadTask() {
		return downloadTask;
	}
	public void setDownloadTask(DownloadTask downloadTask) {
		this.downloadTask = downloadTask;
	}
	
	// 状态 1 学习记录 2 我的课程 3 bdkc 
	public static final int PLAY_FROM_XXJL = 1;
	public static final int PLAY_FROM_MYCOURSE = 2;
	public static final int PLAY_FROM_BDKC = 3;
	
	  /**
	   * Public and static with no accessor; its initial 0 matches none of the login type values
	   * NAME_PASSWORD to CARD_PASSSWOED, which run from 1 to 6.
	   */
	  public static  int AREA_LOGINTYPE = 0;
	   
	// 播放课件 从哪来   
	public static int PLAY_FROM_WHERE = 0;
	
	private BaseAdapter localCourseSingleApader;
	
	public BaseAdapter getLocalCourseSingleApader() {
		return localCourseSingleApader;
	}
	public void setLocalCourseSingleApader(BaseAdapter localCourseSingleApader) {
		this.localCourseSingleApader = localCourseSingleApader;
	}
	
	private Activity playMediaActivity;
	
	public Activity getPlayMediaActivity() {
		return playMediaActivity;
	}
	public void setPlayMediaActivity(Activity playMediaActivity) {
		this.playMediaActivity = playMediaActivity;
	}
	/**
	 * Holds whatever setSd_PATH last stored; nothing in this class fills it in, unlike
	 * SD_PATH_OLD.
	 */
	private static String SD_PATH = "";
	public static String getSdPath() {
		return SD_PATH;
	}
	public static void setSd_PATH(String sD_PATH) {
		SD_PATH = sD_PATH;
	}
	public static String getSdPath_OLD() {
		return SD_PATH_OLD;
	}
	private String uuid;
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	private Activity courseDetailActivity;
	public Activity getDlManagerActivity() {
		return dlManagerActivity;
	}
	public void setDlManagerActivity(Activity dlManagerActivity) {
		this.dlManagerActivity = dlManagerActivity;
	}
	public Activity getCourseDetailActivity() {
		return courseDetailActivity;
	}
	public void setCourseDetailActivity(Activity courseDetailActivity) {
		this.courseDetailActivity = courseDetailActivity;
	}
	/**
	 * PLAY_FROM_WHERE is also public, so it can change without these accessors; its initial 0 is
	 * none of the PLAY_FROM_ constants, which run from 1 to 3.
	 */
	public static int getPLAY_FROM_WHERE() {
		return PLAY_FROM_WHERE;
	}
	public static void setPLAY_FROM_WHERE(int pLAY_FROM_WHERE) {
		PLAY_FROM_WHERE = pLAY_FROM_WHERE;
	}
	private BaseAdapter mDlAdapter;
	public BaseAdapter getmDlAdapter() {
		return mDlAdapter;
	}
	public void setmDlAdapter(BaseAdapter mDlAdapter) {
		this.mDlAdapter = mDlAdapter;
	}
	private DownloadRunable mDownloadRunable;
	/**
	 * Pairs with getmDownloadRunable below, even though the two names differ in form.
	 */
	public void setDownloadRunable(DownloadRunable mDownloadRunable) {
		this.mDownloadRunable =  mDownloadRunable;
	}
	
	public DownloadRunable getmDownloadRunable() {
		return mDownloadRunable;
	}
	private Fragment localFragment;
	public Fragment getLocalFragment() {
		return localFragment;
	}
	public void setLocalFragment(Fragment localFragment) {
		this.localFragment = localFragment;
	}
	private Fragment currentFragment;
	public Fragment getCurrentFragment() {
		return currentFragment;
	}
	public void setCurrentFragment(Fragment currentFragment) {
		this.currentFragment = currentFragment;
	}
	/**
	 * The three indices are stored independently: setting one neither resets the others nor checks
	 * it against the courses list.
	 */
	public int getCourseIndex() {
		return courseIndex;
	}
	public void setCourseIndex(int courseIndex) {
		this.courseIndex = courseIndex;
	}
	public int getReclassIndex() {
		return reclassIndex;
	}
	public void setReclassIndex(int reclassIndex) {
		this.reclassIndex = reclassIndex;
	}
	public int getCoursewareIndex() {
		return coursewareIndex;
	}
	public void setCoursewareIndex(int coursewareIndex) {
		this.coursewareIndex = coursewareIndex;
	}
	
	
}
