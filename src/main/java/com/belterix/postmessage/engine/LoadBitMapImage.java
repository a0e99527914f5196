/*
 * Downloads one image off the main thread. onPreExecute calls beforeImageLoaded, doInBackground
 * fetches params[0] and decodes it, and onPostExecute hands the Bitmap, or null on any failure, to
 * onImageLoaded. Both callbacks run on the UI thread, and callback must be non-null.
 */
package com.belterix.postmessage.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belterix.util.HttpUtils;

import java.io.InputStream;

/**
 * 类描述：后台下载一张图片（缩略图），前后通过回调通知
 */
public class LoadBitMapImage extends AsyncTask<String, Void, Bitmap> {

	private LoadImageCallback callback;

	public interface LoadImageCallback {
		void beforeImageLoaded();

		/** 失败时 bitmap 为 null */
		void onImageLoaded(Bitmap bitmap);
	}

	/** flag：调用方都传 false，不起作用 */
	public LoadBitMapImage(LoadImageCallback callback, boolean flag) {
		// flag is not stored.
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.beforeImageLoaded();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			// Only the first URL is used; a null stream returns null before decoding.
			InputStream in = HttpUtils.getInputStreamByPost(params[0], null);
			if (in == null) {
				return null;
			}
			// decodeStream also returns null when the data is not an image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any exception becomes a null bitmap rather than a crash.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		callback.onImageLoaded(bitmap);
	}
}
