/*
 * Fetches a contact's vCard avatar on a background thread and passes the bitmap to a callback on
 * the main thread. The task adds itself to GlobalShared.taskCollection in onPreExecute and removes
 * itself when it finishes or is cancelled, so the collection tracks running loads. execute takes
 * the user name first and the domain second.
 */
package com.belterix.util.images;

import java.io.ByteArrayInputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.util.VCardUtils;
import com.belterix.util.XmppTool;

/**
 * 后台从vCard加载用户头像（参数：用户名、域名），完成后回调；任务登记在 GlobalShared.taskCollection 中以便取消
 */
public class LoadBitMapImage extends AsyncTask<String, Void, Bitmap> {

	public interface LoadImageCallback {
		void onImageLoaded(Bitmap bitmap, Context context, String username, ImageView container);

		void beforeImageLoaded();
	}

	private LoadImageCallback callback;
	private Context context;
	private String username;
	private ImageView container;

	public LoadBitMapImage(LoadImageCallback callback, Context context, String username, ImageView container) {
		this.callback = callback;
		this.context = context;
		this.username = username;
		this.container = container;
	}

	@Override
	protected void onPreExecute() {
		GlobalShared.taskCollection.add(this);
		callback.beforeImageLoaded();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			// Any failure, whether not logged in, no avatar or an exception, gives null, and that
			// null is still passed to onImageLoaded.
			if (!XmppTool.getInstance(context).isXmppLogin()) {
				return null;
			}
			ByteArrayInputStream in = VCardUtils.getUserImageImputStream(XmppTool.getInstance(context).getConnection(),
					params[0] + "@" + params[1]);
			return in == null ? null : VCardUtils.getUserImage(in);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		GlobalShared.taskCollection.remove(this);
		callback.onImageLoaded(result, context, username, container);
	}

	@Override
	protected void onCancelled() {
		// A cancelled task only unregisters; the callback is not told.
		GlobalShared.taskCollection.remove(this);
	}
}
