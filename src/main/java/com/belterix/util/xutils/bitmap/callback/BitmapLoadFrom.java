/*
 * Tells a load callback whether the bitmap came from memory, the file cache or a fresh download.
 */
package com.belterix.util.xutils.bitmap.callback;

/**
 * 图片从哪里取到的
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
