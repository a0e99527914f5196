/*
 * Opens a local file in another app by turning its extension into a MIME type and sending an
 * ACTION_VIEW intent.
 */
package com.belterix.util;

import java.io.File;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * 按扩展名用系统中的应用打开文件
 */
public class MyIntent {

	/**
	 * @return 没有能打开该类型的应用时返回false
	 */
	public static boolean SelectIntent(Context context, String ext, String filePath) {
		// The extension is lowercased before lookup, so PDF and pdf both resolve; a null or
		// unknown extension returns false and starts nothing.
		String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		if (type == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the activity start from a non-activity context, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}
}
