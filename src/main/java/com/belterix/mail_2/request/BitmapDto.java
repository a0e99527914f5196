/*
 * Shared static state and helpers for picked images: lists of decoded bitmaps and their paths, a
 * list of temporary camera files, and a size-capped decoder. destory releases all of it at once,
 * so anything added to the lists is expected to be cleaned up there.
 */
package com.belterix.mail_2.request;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belterix.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BitmapDto {

	// 数据量上限（500M）
	public static long maxsize = 524288000;
	public static int count = 0;
	public static long size = 0;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>(); // 位图对象
	public static List<String> drr = new ArrayList<String>(); // 路径

	/**
	 * 需要清理的临时图片文件路径
	 */
	public static List<String> oricCamePics = new ArrayList<String>();

	// 压缩原图为最长不超过1000的图片压缩
	public static Bitmap revitionImageSize(String path) throws IOException {
		// Decodes in two passes. The first pass reads only the width and height; the second
		// decodes with a power-of-two sample size, so each side ends up at 1000 pixels or less.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Finds the smallest shift that brings both sides to 1000 or less. For 3000x2000, i=1
		// gives 1500x1000, which is still too wide, and i=2 gives 750x500, so inSampleSize becomes
		// 4.
		while (true) {
			if ((options.outWidth >> i <= 1000)
					&& (options.outHeight >> i <= 1000)) {
				break;
			}
			i += 1;
		}
		in = new BufferedInputStream(
				new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
	
	/**
	 * Recycles every stored bitmap before clearing the list, so the pixel memory is freed and the
	 * recycled bitmaps must not be used afterwards.
	 */
	public static void destory(Context context) {
		if (bmp.size() > 0) {
			for (Bitmap bitmap : bmp) {
				bitmap.recycle();
			}
			bmp.clear();
		}
		drr.clear();
		AlbumFileUtils.deleteDir();
		for (String path : oricCamePics) {
			FileUtils.deleteFile(path); // 删除临时图片
			// Scanning after the delete lets the media scanner find the file missing and drop it
			// from the gallery.
			scanPhoto(context, path); // 将该图片从相册中删除
		}
		oricCamePics.clear();
	}
	
	public static void scanPhoto(Context ctx,String imgFileName){
		// Asks the media scanner, through a broadcast, to rescan the single file at this path.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgFileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
	}
}
