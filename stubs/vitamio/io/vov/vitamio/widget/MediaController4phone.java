/*
 * Stand-in for the Vitamio video player's MediaController4phone. Vitamio is not rebuilt here: this
 * is a plain panel with the course title, a WebView for the lecture page and the buttons
 * 上一讲 / 下一讲 / 讲义, which send the broadcasts the app's receivers listen for.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MediaController4phone extends LinearLayout {

	public static final String SWITCH_ACTION = "com.allenex.action.videoswitch";
	public static final String SHOW_ACTION = "com.allenex.action.courseview";

	private TextView mTitle;
	private WebView mWebView;
	private String mVideoUrl;
	private boolean mVideoView = true;
	private boolean mShow = false;

	public MediaController4phone(Context context) {
		super(context);
		setOrientation(VERTICAL);

		mTitle = new TextView(context);
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		// 讲义默认隐藏
		mWebView.setVisibility(View.INVISIBLE);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		buttons.addView(newButton(context, "上一讲", new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSwitch(1);
			}
		}));
		buttons.addView(newButton(context, "下一讲", new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSwitch(2);
			}
		}));
		buttons.addView(newButton(context, "讲义", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SHOW_ACTION);
				intent.putExtra("show", mWebView.getVisibility() == View.VISIBLE ? "false" : "true");
				getContext().sendBroadcast(intent);
			}
		}));
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static Button newButton(Context context, String text, OnClickListener l) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(l);
		return button;
	}

	private void sendSwitch(int state) {
		Intent intent = new Intent(SWITCH_ACTION);
		intent.putExtra("state", state);
		getContext().sendBroadcast(intent);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setVideoUrl(String url) {
		mVideoUrl = url;
	}

	/** Loads the lecture page into the WebView. */
	public void setUrl(String url) {
		if (url != null)
			mWebView.loadUrl(url);
	}

	public WebView getWebView() {
		return mWebView;
	}

	/** Whether the video (rather than the lecture page) is in front; kept, nothing is drawn. */
	public void setVideoView(boolean videoView) {
		mVideoView = videoView;
	}

	/** Shows the panel. The stand-in does not hide it again after the timeout. */
	public void show(int timeout) {
		setVisibility(View.VISIBLE);
	}

	public void setShow(boolean show) {
		mShow = show;
	}
}
