/*
 * Removes the album temp directory under external storage, together with everything inside it.
 */
package com.belterix.mail_2.request;

import android.os.Environment;

import java.io.File;

/**
 * 相册选图时的临时文件目录
 */
public class AlbumFileUtils {

	private static final String SDPATH = Environment.getExternalStorageDirectory() + "/belterix/album/";

	/** 删除临时图片目录 */
	public static void deleteDir() {
		deleteFile(new File(SDPATH));
	}

	/**
	 * Deletes the children first, because File.delete fails on a non-empty directory. listFiles is
	 * null for a plain file or a missing path, which ends the recursion.
	 */
	private static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}
}
