/*
 * Holds the two placeholder bitmaps shown while an avatar loads and after it fails. Either may
 * stay null, and BitmapXUtils then leaves the view unchanged at that stage.
 */
package com.belterix.util.xutils.bitmap;

import android.graphics.Bitmap;

/**
 * 显示配置：加载中、加载失败时显示的图片
 */
public class BitmapDisplayConfig {

	private Bitmap loadingBitmap;
	private Bitmap loadFailedBitmap;

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadFailedBitmap() {
		return loadFailedBitmap;
	}

	public void setLoadFailedBitmap(Bitmap loadFailedBitmap) {
		this.loadFailedBitmap = loadFailedBitmap;
	}
}
