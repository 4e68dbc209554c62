/*
 * Settings screen that opens the about, question list and message screens, starts an update check,
 * toggles a per-user 3G notification flag and handles logout. A single onClick dispatches on which
 * view was pressed. The three screen launchers disable their row before starting the child for a
 * result, and onActivityResult re-enables them when a child returns, which stops a second tap from
 * opening a duplicate. The activity registers itself with ActivityTaskManager on creation, so
 * logout's closeAllActivity can close it with the rest.
 */
package com.allenex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.allenex.model.GlobalModel;
import com.allenex.model.User;
import com.allenex.update.UpdateManager4phone;
import com.allenex.util.ActivityTaskManager;

/**
 * 功能:设置窗口
 */
public class SettingActivity extends RootActivity implements View.OnClickListener{
	private RelativeLayout mBtnAbout,//关于软件
			mBtnSendMsg,//发表留言
			mBtnQA;//问题库
	private Button mBtnUpdate,//更新版本
			mBtnExit,//退出
			mBtn3G;//3G
	/**
	 * Mirrors both the stored flag and the switch image; onClick flips it and writes it back.
	 */
	private boolean btn3gClick;//3G按钮是否打开

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		//把当前Activity加入栈中
		ActivityTaskManager.getInstance().putActivity(this.getClass().getName(), this);
		initView();
	}
	
	/**
	 * 获取界面控件
	 */
	private void initView(){
		mBtnAbout=(RelativeLayout)findViewById(R.id.layout2);
		mBtnAbout.setOnClickListener(this);
		
		mBtnQA=(RelativeLayout)findViewById(R.id.layout4);
		mBtnQA.setOnClickListener(this);
		
		mBtnSendMsg=(RelativeLayout)findViewById(R.id.layout3);
		mBtnSendMsg.setOnClickListener(this);
		
		mBtnUpdate=(Button)findViewById(R.id.btnUpdateApp);
		mBtnUpdate.setOnClickListener(this);
		
		mBtnExit=(Button)findViewById(R.id.btnExitSetting);
		mBtnExit.setOnClickListener(this);
		
		//3G按钮
		btn3gClick=false;
		mBtn3G = (Button)findViewById(R.id.btn3G);
		mBtn3G.setOnClickListener(this);
		SharedPreferences sp=getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
		// The key is prefixed with the current user id, so id 42 gives "42_3gnotify" and each user
		// keeps their own setting; a key never written reads as false, showing the switch off.
		boolean isCheck=sp.getBoolean(String.valueOf(User.getInstance().getUserID_m())+"_3gnotify", false);
		btn3gClick=isCheck;
		if (isCheck) {
			mBtn3G.setBackgroundResource(R.drawable.switch_on);
		} else {
			mBtn3G.setBackgroundResource(R.drawable.switch_off);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		if (v==mBtn3G) {
			SharedPreferences sp=getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			if(btn3gClick){
				mBtn3G.setBackgroundResource(R.drawable.switch_off);
				btn3gClick=false;
			}else{
				mBtn3G.setBackgroundResource(R.drawable.switch_on);
				btn3gClick=true;
			}
			// Written after the flip, so the stored value matches the image just set; commit()
			// writes synchronously before returning.
			editor.putBoolean(String.valueOf(User.getInstance().getUserID_m())+"_3gnotify",btn3gClick);
			editor.commit();
		}
		else if (v==mBtnAbout) {
			
			// Stays disabled until onActivityResult runs, so repeated taps cannot start the about
			// screen twice.
			v.setEnabled(false);
			intent.setClass(SettingActivity.this, AboutActivity.class);
			SettingActivity.this.startActivityForResult(intent, 0);
		}
		else if (v==mBtnQA) {
			
			v.setEnabled(false);
			intent.setClass(SettingActivity.this, QAActivity.class);
			SettingActivity.this.startActivityForResult(intent, 0);
		}
		
		else if (v==mBtnSendMsg) {
		
			v.setEnabled(false);
			intent.setClass(SettingActivity.this, SendMsgActivity.class);
			SettingActivity.this.startActivityForResult(intent, 0);
		}
		else if (v==mBtnUpdate) {
			
			UpdateManager4phone manager = new UpdateManager4phone(this);
			manager.checkUpdate(true);
		}
		else if (v==mBtnExit) {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("是否退出登录?");
			builder.setTitle(getString(R.string.notify));
			builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 退出登录时关闭下载模块正在下载的任务
					GlobalModel.getInstance().getDownloadTask().removeAllTast();
					//app退出
					ActivityTaskManager.getInstance().closeAllActivity();
					// Once every registered activity has been asked to close, the area screen is
					// started as the new entry point, using this activity as the launching
					// context.
					Intent intent=new Intent();
					intent.setClass(SettingActivity.this, AreaActivity.class);
					SettingActivity.this.startActivity(intent);
				}
			});
			// Cancel needs no action of its own; the dialog dismisses itself when either button is
			// pressed.
			builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.create().show();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code and result are ignored, so returning from any of the three children
		// re-enables all three rows at once.
		mBtnAbout.setEnabled(true);
		mBtnQA.setEnabled(true);
		mBtnSendMsg.setEnabled(true);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
