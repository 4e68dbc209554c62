/*
 * Splash screen that waits DelayTime milliseconds, optionally fading its image first. It then
 * reads a "FirstUse" preference, which defaults to true, and opens IntroduceActivity on the first
 * launch or AreaActivity afterwards. It stores false before navigating and closes itself.
 */
package com.allenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

/**
 * 欢迎界面
 * */

public class WELCOMEActivity extends Activity {
	private ImageView imageView;
	//界面停留时间
	private int DelayTime = 2000;
	//渐隐动画时长
	private int alphaAnimTime = 2000;
	private SharedPreferences preferences;
	/**
	 * Initialised false and never set in this class, so the fade block in onCreate is skipped as
	 * written.
	 */
	private boolean isAnim = false;		//是否进行动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		imageView = (ImageView) findViewById(R.id.image);
		
		if (isAnim) {
			AnimationSet as = new AnimationSet(true);
			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			alphaAnim.setDuration(alphaAnimTime);
			as.addAnimation(alphaAnim);
			imageView.startAnimation(as);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				preferences = getSharedPreferences("FirstUse", MODE_PRIVATE);
				Boolean firstUse = preferences.getBoolean("FirstUse", true);
				Intent intent;
				if(firstUse) {
					intent = new Intent(WELCOMEActivity.this,
							IntroduceActivity.class);
				} else {
					//不是第一次进应用
					intent = new Intent(WELCOMEActivity.this,
							AreaActivity.class);
				}
				
				// Writing false here means every later launch goes to AreaActivity; commit writes
				// synchronously before the next screen starts.
				SharedPreferences.Editor editor = preferences.edit();
				//将第一次使用的标志改成false
				editor.putBoolean("FirstUse", false);
				editor.commit();
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back does not return to it.
				finish();
			}
		}, DelayTime);
	}
}
