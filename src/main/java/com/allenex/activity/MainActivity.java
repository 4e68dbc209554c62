/*
 * Hosts the four main pages as tabs switched by a radio group, and binds to DownloadService for as
 * long as it lives. The start tab depends on the login type in GlobalModel: an offline login
 * starts on the local course tab, and choosing the online course tab while offline offers to go
 * back to area selection. It registers itself with ActivityTaskManager so closeAllActivity can
 * finish it, and pressing back twice within two seconds closes all registered activities.
 */
package com.allenex.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.allenex.model.GlobalModel;
import com.allenex.service.DownloadController;
import com.allenex.service.DownloadService;
import com.allenex.util.ActivityTaskManager;
import com.allenex.util.UUIDUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private TabHost mTabHost;
	private RadioGroup mRadioGroup;
	public static final String TAB_ITEM_1 = "tabItem1";
	public static final String TAB_ITEM_2 = "tabItem2";
	public static final String TAB_ITEM_3 = "tabItem3";
	public static final String TAB_ITEM_4 = "tabItem4";
	private RadioButton mRadioButton1, mRadioButton2, mRadioButton3, mRadioButton4;

	/**
	 * Radio id of the last tab chosen from buttons 2 to 4, or of tab 2 after an offline start; the
	 * cancel button of the offline prompt re-checks it.
	 */
	private int mLastTab;

	/** 下载控制Service */
	private DownloadController downloadCtrl;
	/** 下载控制Service的连接, 在onCreate 执行 bindService 之前初始化 */
	private ServiceConnection downloadServiceConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			// Null until the service connects and again after it disconnects.
			downloadCtrl = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder returned by DownloadService is used directly as the controller.
			downloadCtrl = ((DownloadController) service);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		ActivityTaskManager.getInstance().putActivity(this.getClass().getName(),
				MainActivity.this);
		
		GlobalModel.getInstance().setUuid(UUIDUtil.getUUID(this));
		
		// BIND_AUTO_CREATE starts the service if needed; onDestroy unbinds with the same
		// connection.
		bindService(new Intent(this, DownloadService.class),
				downloadServiceConn, Context.BIND_AUTO_CREATE);

		mRadioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
		this.mRadioGroup.setOnCheckedChangeListener(this);
		mTabHost = this.getTabHost();

		// 设置属性
		TabHost.TabSpec mTabItem1 = mTabHost.newTabSpec(TAB_ITEM_1);
		TabHost.TabSpec mTabItem2 = mTabHost.newTabSpec(TAB_ITEM_2);
		TabHost.TabSpec mTabItem3 = mTabHost.newTabSpec(TAB_ITEM_3);
		TabHost.TabSpec mTabItem4 = mTabHost.newTabSpec(TAB_ITEM_4);
		// 设置指示器，设置内容
		mTabItem1.setIndicator(TAB_ITEM_1).setContent(new Intent(this, CourseActivity.class));
		mTabItem2.setIndicator(TAB_ITEM_2).setContent(new Intent(this, LocalCourseActivity.class));
		mTabItem3.setIndicator(TAB_ITEM_3).setContent(new Intent(this, StudyLogActivity.class));
		mTabItem4.setIndicator(TAB_ITEM_4).setContent(new Intent(this, SettingActivity.class));

		// 加入TabHost
		mTabHost.addTab(mTabItem1);
		mTabHost.addTab(mTabItem2);
		mTabHost.addTab(mTabItem3);
		mTabHost.addTab(mTabItem4);

		mRadioButton1 = (RadioButton) findViewById(R.id.radio_button1);
		// Tab 1 is the default, so its button starts highlighted.
		mRadioButton1.setBackgroundResource(R.color.tabselectbackground);
		mRadioButton2 = (RadioButton) findViewById(R.id.radio_button2);
		mRadioButton3 = (RadioButton) findViewById(R.id.radio_button3);
		mRadioButton4 = (RadioButton) findViewById(R.id.radio_button4);
		
		//离线登录时跳转到本地界面
		int loginType=GlobalModel.getInstance().getLoginType();
		
		// Offline logins cannot show online courses, so the start tab and highlights move to tab
		// 2.
		if(loginType == GlobalModel.OFFLINE){
			mTabHost.setCurrentTabByTag(TAB_ITEM_2);
			mRadioButton1.setBackgroundResource(R.color.allenex_orange);
			mRadioButton2.setBackgroundResource(R.color.tabselectbackground);
			
			mLastTab = R.id.radio_button2;
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	public void onDestroy() {
		unbindService(downloadServiceConn);
		tExit.cancel();
		super.onDestroy();
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Resets every button background and then highlights the checked one, keeping exactly one
		// highlighted.
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			mRadioGroup.getChildAt(i).setBackgroundResource(R.color.allenex_orange);
		}
		findViewById(checkedId).setBackgroundResource(R.color.tabselectbackground);

		switch (checkedId) {
		case R.id.radio_button1:
			// 在线登录时加载在线课程页面，离线时提示是否在线登录
			int loginType=GlobalModel.getInstance().getLoginType();
			
			// Only tab 1 depends on login type; while offline it opens a prompt instead of
			// switching tab.
			if(loginType==GlobalModel.ONLINE){
				mTabHost.setCurrentTabByTag(TAB_ITEM_1);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("目前为离线状态,是否在线登录?");
				builder.setTitle(getString(R.string.notify));
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Finishes all registered activities, this one included, before
								// opening area selection for a new login.
								ActivityTaskManager.getInstance().closeAllActivity();
								Intent intent = new Intent();
								intent.setClass(MainActivity.this, AreaActivity.class);
								MainActivity.this.startActivity(intent);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 取消时回到上一个标签
								((RadioButton) findViewById(mLastTab)).setChecked(true);
							}
						});
				builder.create().show();
			}

			break;
		case R.id.radio_button2:
			mTabHost.setCurrentTabByTag(TAB_ITEM_2);
			mLastTab=R.id.radio_button2;
			break;
		case R.id.radio_button3:
			mTabHost.setCurrentTabByTag(TAB_ITEM_3);
			mLastTab=R.id.radio_button3;
			break;
		case R.id.radio_button4:
			mTabHost.setCurrentTabByTag(TAB_ITEM_4);
			mLastTab=R.id.radio_button4;
			break;
		}

	}

	/**
	 * True during the two seconds after a first back press.
	 */
	private volatile Boolean isExit = false;

	Timer tExit = new Timer();

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// 每次新建任务：TimerTask 只能执行一次
				tExit.schedule(new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				ActivityTaskManager.getInstance().closeAllActivity();
			}
		}
		return false;

	}


}
