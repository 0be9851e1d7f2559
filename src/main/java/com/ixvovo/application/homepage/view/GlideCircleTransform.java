/*
 * Glide transformation that crops bitmaps to a circle with TransformationUtils.circleCrop. All
 * instances are equal and share one hash and one disk-cache key derived from ID, so Glide can
 * reuse cached results across instances.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 圆形裁剪
 */
public class GlideCircleTransform extends BitmapTransformation {
	private static final String ID = "com.ixvovo.application.homepage.view.GlideCircleTransform";

	public GlideCircleTransform(Context context) {
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GlideCircleTransform;
	}

	@Override
	public int hashCode() {
		return ID.hashCode();
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		// Changing ID changes the cache key, so circle crops cached earlier stop matching.
		messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
	}
}
