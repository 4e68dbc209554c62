/*
 * Receives a loaded drawable together with the view and url it was requested for.
 */
package com.allenex.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片加载完成回调，在主线程中调用，加载失败时 imageDrawable 为 null
 */
public interface ImageCallback {
	void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
}
