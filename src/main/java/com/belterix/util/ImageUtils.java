/*
 * Helpers for showing contacts. ChangeAllUserIcon refetches a user's vCard avatar on a background
 * thread, writes it to a file in the head-icon directory and sets the decoded bitmap on the user.
 * getStatusFormMode and Resource2Pic map a presence mode and a resource name to a label and an
 * icon. toGrayscale makes a desaturated copy for offline heads.
 */
package com.belterix.util;

import java.io.File;
import java.io.InputStream;

import org.jivesoftware.smack.packet.Presence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.belterix.R;
import com.belterix.model.User;

/**
 * 头像与在线状态的显示工具
 */
public class ImageUtils {

	/**
	 * 后台从vCard重新取用户头像，存入头像目录并设到用户上
	 */
	public static void ChangeAllUserIcon(final User user, final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Returns quietly when not logged in to XMPP or when there is no avatar;
					// exceptions are only logged, so the caller gets no signal of failure.
					if (!XmppTool.getInstance(context).isXmppLogin()) {
						return;
					}
					InputStream inputStream = VCardUtils.getUserImageImputStream(
							XmppTool.getInstance(context).getConnection(), user.getUser());
					if (inputStream == null) {
						return;
					}
					FileUtils fileUtils = new FileUtils();
					String dir = CommonUtils.getInstance(context).getOwnHeadIconDir();
					String filename = user.getUserName() + CommonUtils.getDomain() + ".m";
					fileUtils.write2SDFromInput(dir, filename, inputStream);
					fileUtils.closeInputStream(inputStream);
					// Decodes from the written file because the stream was used up by the write; a
					// null decode leaves the user's previous head in place.
					Bitmap bitmap = BitmapFactory.decodeFile(fileUtils.getSDCardRoot() + dir + File.separator + filename);
					if (bitmap != null) {
						user.setHead(bitmap);
					}
				} catch (Exception e) {
					LogManager.e("ImageUtils", "ChangeAllUserIcon: " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 在线模式的文字，离线时为离线
	 */
	public static String getStatusFormMode(Context context, User user) {
		if (!user.isOnline()) {
			return context.getString(R.string.Unavailable);
		}
		// Modes are checked in the order away, dnd, chat; any other mode, including null, reads as
		// available.
		if (Presence.Mode.away.equals(user.getMode())) {
			return context.getString(R.string.Away);
		} else if (Presence.Mode.dnd.equals(user.getMode())) {
			return context.getString(R.string.dnd);
		} else if (Presence.Mode.chat.equals(user.getMode())) {
			return context.getString(R.string.chat);
		}
		return context.getString(R.string.available);
	}

	/**
	 * 在线终端的图标，离线或未知终端为0
	 */
	public static int Resource2Pic(String resource, boolean online) {
		if (!online || resource == null) {
			return 0;
		}
		// This is a case-sensitive substring test in this order, so a resource containing both
		// android and iphone gets the Android icon.
		if (resource.indexOf("android") != -1) {
			return R.drawable.resource_android;
		} else if (resource.indexOf("xiaoneitong") != -1) {
			return R.drawable.resource_pc;
		} else if (resource.indexOf("iphone") != -1 || resource.indexOf("Mac mini") != -1) {
			return R.drawable.resource_iphone;
		}
		return 0;
	}

	/**
	 * 灰度图，用于离线头像
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 reduces each pixel to its luminance; the source is drawn at 0,0 onto a new
		// ARGB_8888 bitmap of the same size, and the input is left unchanged.
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}
}
