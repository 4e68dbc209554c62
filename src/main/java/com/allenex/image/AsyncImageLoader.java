/*
 * Fetches each image on a new background thread and delivers it to an ImageCallback on the main
 * thread through a Handler bound to the main looper. Any failure reaches the callback as a null
 * drawable.
 */
package com.allenex.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程中下载图片，在主线程中回调
 */
public class AsyncImageLoader {

	/**
	 * Bound to the main looper rather than the caller's, so loadDrawable may be called from any
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback callback) {
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		}.start();
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Drawable drawable = Drawable.createFromStream(is, "src");
			is.close();
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
