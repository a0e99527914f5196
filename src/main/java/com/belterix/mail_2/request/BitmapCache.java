/*
 * Loads album thumbnails off the main thread and caches them by path. A cache hit is answered at
 * once; a miss blanks the view and decodes a scaled bitmap on a two-thread pool. The result is
 * then posted to the main looper, which stores it and calls the callback.
 */
package com.belterix.mail_2.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册缩略图的异步加载与缓存
 */
public class BitmapCache {

	private Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService pool = Executors.newFixedThreadPool(2);
	/**
	 * Soft references let the collector drop bitmaps under memory pressure, so a hit needs a
	 * non-null referent, not just a key that is present.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * 显示图片：有缩略图用缩略图，否则把原图缩小后显示；回调的params[0]为原图路径
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback, Context context) {
		final String path = thumbPath != null ? thumbPath : sourcePath;
		if (path == null) {
			return;
		}
		SoftReference<Bitmap> reference = imageCache.get(path);
		if (reference != null && reference.get() != null) {
			callback.imageLoad(iv, reference.get(), sourcePath);
			return;
		}
		// Cleared first so a reused view does not show an old image during the decode; if decoding
		// fails, the callback never runs and the view stays blank.
		iv.setImageBitmap(null);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(path, new SoftReference<Bitmap>(bitmap));
						callback.imageLoad(iv, bitmap, sourcePath);
					}
				});
			}
		});
	}

	/** 按不超过256像素的边长缩小解码 */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size until both sides fit within 256: a 1000 by 600 image tries 2
		// (500 by 300) and stops at 4 (250 by 150).
		while (options.outWidth / sample > 256 || options.outHeight / sample > 256) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
