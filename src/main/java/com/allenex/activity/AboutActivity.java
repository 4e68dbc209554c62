/*
 * Shows the about screen from its layout; the back button in the navigation bar only finishes the
 * activity, which returns to the screen that started it.
 */
package com.allenex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 关于软件
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.btnNavBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
