/*
 * Loads avatars into views from the shared memory map, then a file cache, then a vCard download
 * over XMPP. display runs on the main thread and queues the file and network work on one
 * background thread. The result is posted back to the main looper. The static viewUris map keeps
 * the latest uri asked for each view. A result that arrives after the view was rebound to another
 * uri is cached but not shown.
 */
package com.belterix.util.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.util.VCardUtils;
import com.belterix.util.XmppTool;
import com.belterix.util.xutils.bitmap.BitmapDisplayConfig;
import com.belterix.util.xutils.bitmap.callback.BitmapLoadFrom;
import com.belterix.util.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.belterix.util.xutils.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 头像加载：uri 是 "用户名@域名"。先取内存缓存（GlobalShared.headsMap，键为用户名），
 * 再取磁盘缓存 diskCachePath/uri.m，都没有时从 XMPP 取 vCard 头像并存入磁盘缓存。
 */
public class BitmapXUtils {

	/** VCardUtils 共用一张 VCard，所以只用一个线程依次加载 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Main-looper handler through which every background result is delivered.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	/** 控件当前要显示的 uri，列表行复用后旧的结果不再显示（只在主线程读写） */
	private static Map<View, String> viewUris = new WeakHashMap<View, String>();

	private Context context;
	private String diskCachePath;
	/**
	 * One config object is shared by every display call on this instance. A later
	 * configDefaultLoadFailedImage call therefore also changes the failure image for loads already
	 * queued.
	 */
	private BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();

	public BitmapXUtils(Context context, String diskCachePath) {
		this.context = context;
		this.diskCachePath = diskCachePath;
	}

	public void configDefaultLoadingImage(Bitmap bitmap) {
		defaultDisplayConfig.setLoadingBitmap(bitmap);
	}

	public void configDefaultLoadFailedImage(Bitmap bitmap) {
		defaultDisplayConfig.setLoadFailedBitmap(bitmap);
	}

	public <T extends View> void display(final T container, final String uri, final DefaultBitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = defaultDisplayConfig;
		// Recorded before the memory check, so that even a memory hit replaces an older pending
		// request for this view.
		viewUris.put(container, uri);
		// The memory cache is keyed by the text before the first @, e.g. "u1@host" becomes "u1",
		// while the file cache uses the whole uri.
		final String userName = uri.split("@")[0];
		if (GlobalShared.headsMap != null && GlobalShared.headsMap.get(userName) != null) {
			callBack.onLoadCompleted(container, uri, GlobalShared.headsMap.get(userName), config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		// A null loading bitmap leaves the view showing whatever it had before.
		setBitmap(container, config.getLoadingBitmap());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(diskCachePath, uri + ".m");
				BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
				// from switches to URI only when a download is attempted. A download that writes
				// nothing leaves no file, so bitmap ends up null.
				if (!file.exists()) {
					from = BitmapLoadFrom.URI;
					downloadAvatar(uri, file);
				}
				final Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
				if (bitmap == null) {
					file.delete(); // 写坏的缓存下次重取
				}
				final BitmapLoadFrom loadFrom = from;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The memory cache is filled even if the view has moved on, so the next
						// display for this user is served from memory.
						if (bitmap != null && GlobalShared.headsMap != null) {
							GlobalShared.headsMap.put(userName, bitmap);
						}
						// Skips showing the result once the view has been bound to a different uri
						// by a later display call.
						if (!uri.equals(viewUris.get(container))) {
							return;
						}
						if (bitmap != null) {
							callBack.onLoadCompleted(container, uri, bitmap, config, loadFrom);
						} else {
							// On failure the callback is not called; only the failed placeholder
							// is set, and only when one is configured.
							setBitmap(container, config.getLoadFailedBitmap());
						}
					}
				});
			}
		});
	}

	/** 从 XMPP 取 vCard 头像写到 file；未登录或没有头像时不写 */
	private void downloadAvatar(String uri, File file) {
		XmppTool xmppTool = XmppTool.getInstance(context);
		if (!xmppTool.isXmppLogin()) {
			return;
		}
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = VCardUtils.getUserImageImputStream(xmppTool.getConnection(), uri);
			if (in != null) {
				// Creates the cache directory on first use, then copies the stream to the file in
				// 4 KB chunks.
				file.getParentFile().mkdirs();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
		} catch (Exception e) {
			// An error mid-copy can leave a partial file, and display deletes that file when it
			// does not decode.
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Null bitmaps are ignored; an ImageView gets the bitmap as its image, and any other view gets
	 * it as its background.
	 */
	private static void setBitmap(View container, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
		}
	}
}
