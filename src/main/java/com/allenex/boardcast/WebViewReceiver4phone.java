/*
 * Shows or hides the web view of the phone media controller from the global model, driven by the
 * optional "show" extra. With no extra it shows the view, calls show(720000) and marks the
 * controller shown. With "true" it does the same but does not mark it shown.
 */
package com.allenex.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.allenex.model.GlobalModel;

import io.vov.vitamio.widget.MediaController4phone;

public class WebViewReceiver4phone extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MediaController4phone mc = (MediaController4phone) GlobalModel.getInstance().getMediaController();
		WebView webView = mc.getWebView();
		String show = intent.getStringExtra("show");
		if(show == null){
			webView.setVisibility(View.VISIBLE);
			mc.show(720000);
			mc.setShow(true);
		}else{
			if("true".equals(show)){
				webView.setVisibility(View.VISIBLE);
				mc.show(720000);
			}else{
				// Any other value first calls show with the short value and then makes the web
				// view invisible.
				mc.show(100);
				webView.setVisibility(View.INVISIBLE);
			}
		}	
	}

}
