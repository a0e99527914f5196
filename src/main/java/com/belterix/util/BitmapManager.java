/*
 * Shows contact avatars in ImageViews through BitmapXUtils, which is given a "usericon" folder
 * under the SD card head-icon directory. Each loaded bitmap is drawn with rounded corners. Avatars
 * are requested by the key "username@domain", and buildContactPhotoPath makes the matching ".m"
 * file path under the same folder.
 */
package com.belterix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cysano.foxutils.tool.BitmapUtils;
import com.belterix.Constant;
import com.belterix.R;
import com.belterix.util.xutils.BitmapXUtils;
import com.belterix.util.xutils.bitmap.BitmapDisplayConfig;
import com.belterix.util.xutils.bitmap.callback.BitmapLoadFrom;
import com.belterix.util.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;

public class BitmapManager {

	private Context mContext;
	private BitmapXUtils bitmapUtils;
	private FileUtils fileUtils;
	private String contactAvatarPath;
	private DefaultBitmapLoadCallBack<ImageView> avatarcallback;
	/**
	 * The corner radius is read each time a load completes, so changing this public field affects
	 * later loads.
	 */
	public float DEFAULT_ROUNDPX=8;
	public BitmapManager(Context context) {
		mContext  = context;
		fileUtils = new FileUtils();
		// Holds the directory path, ending in a separator, and is passed to BitmapXUtils.
		contactAvatarPath = fileUtils.getSDCardRoot() + Constant.SdCardConstant.STORAGE_HEADICON_DIR + File.separator + "usericon" + File.separator;
		bitmapUtils = new BitmapXUtils(context, contactAvatarPath);
		avatarcallback =  new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				container.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, BitmapManager.this.DEFAULT_ROUNDPX));
			}
		};
	}
	
	public boolean loadAvatarBitmap(Context ctx, ImageView imageView,String username) {
		// The default icon is decoded on every call and serves as both the loading image and the
		// failure image.
		Bitmap defAvatar = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_icon);
		return loadAvatarBmp(username+"@"+CommonUtils.getDomain(), imageView, defAvatar);
	}
	
	private boolean loadAvatarBmp(String cachename, ImageView imageView, Bitmap defAvatar) {
		if (defAvatar!=null) {
			// These settings stay on the shared bitmapUtils and apply to later display calls. A
			// null default leaves the previous settings in place.
			bitmapUtils.configDefaultLoadingImage(defAvatar);
			bitmapUtils.configDefaultLoadFailedImage(defAvatar);
		}
		bitmapUtils.display(imageView, cachename, avatarcallback);
		// Returns true whatever the load outcome, because display only starts an asynchronous
		// load.
		return true;
	}

	public String getContactAvatarPath(String username) {
		// The constructor already set the directory path, so this fallback runs only when that
		// path is empty. It then caches the first caller's file path for all later calls.
		if (StringUtils.isEmpty(contactAvatarPath)) {
			contactAvatarPath = buildContactPhotoPath(username);
		}
		return contactAvatarPath;
	}

	public String buildContactPhotoPath(String username) {
		String getuser = username + "@" + CommonUtils.getDomain();
		String filename = getuser+".m";
		String filePath = fileUtils.getSDCardRoot() + 
				Constant.SdCardConstant.STORAGE_HEADICON_DIR + File.separator + 
				"usericon"+ File.separator + filename;
		// Creates the parent folders so a later write can succeed. For example, "bob" maps to
		// ".../usericon/bob@" plus the domain plus ".m".
		File dir = new File(filePath).getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return filePath;
	}
}
