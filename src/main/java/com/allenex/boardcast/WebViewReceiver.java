/*
 * Receives a broadcast and does nothing, because onReceive has an empty body.
 */
package com.allenex.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WebViewReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
