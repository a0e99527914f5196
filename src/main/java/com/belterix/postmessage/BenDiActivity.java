/*
 * Offers three upload sources. The camera button starts the system capture intent, the gallery
 * button starts the system image picker, and the video button opens VideoActivity directly.
 * onActivityResult saves the camera thumbnail as a JPEG under external storage and passes both the
 * bitmap and its path to CameraActivity. For a picked image it resolves the Uri to a file path and
 * passes that to GalleryActivity.
 */
package com.belterix.postmessage;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.util.IMToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 投出信息的“本地”页：拍照上传（CameraActivity）、相册图片上传（GalleryActivity）、本地视频上传（VideoActivity）
 */
public class BenDiActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	/**
	 * Relative to the external storage root.
	 */
	private String pathDir = "AppControl/post/camera";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bendi_main);
		findViewById(R.id.bendi_btn_camera).setOnClickListener(this);
		findViewById(R.id.bendi_btn_gallery).setOnClickListener(this);
		findViewById(R.id.bendi_btn_video).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bendi_btn_camera:
			// No output Uri is given, so the camera returns only a small thumbnail in the "data"
			// extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.bendi_btn_gallery:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
			break;
		case R.id.bendi_btn_video:
			startActivity(new Intent(this, VideoActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Without extras there is no thumbnail to save, so nothing happens.
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
			// 相机返回的小图既作预览，也存成文件用于上传
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			File dir = new File(Environment.getExternalStorageDirectory(), pathDir);
			// Returns false if the directory already exists or cannot be made; a real failure
			// shows up as an IOException when the stream opens.
			dir.mkdirs();
			// A millisecond timestamp keeps each saved photo's name distinct.
			File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				// Quality 100 is the highest JPEG setting; resolution stays as the camera returned
				// it.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				IMToast.getInstance(context).showToast("照片保存失败");
				// Stops here, so CameraActivity never opens without a saved file.
				return;
			}
			Intent intent = new Intent(this, CameraActivity.class);
			// Bitmap is Parcelable, so the thumbnail travels in the Intent next to its saved path.
			intent.putExtra("image", bitmap);
			intent.putExtra("cameraPhotosPath", file.getAbsolutePath());
			startActivity(intent);
		} else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
			String path = getImagePath(data.getData());
			// A null path means the Uri could not be resolved, so no screen opens.
			if (path == null) {
				IMToast.getInstance(context).showToast("无法读取该图片");
				return;
			}
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("gallery", path);
			startActivity(intent);
		}
	}

	/** 相册返回的 uri 转成文件路径 */
	private String getImagePath(Uri uri) {
		// file: Uris already carry the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Other Uris are looked up through the DATA column; path stays null if there is no cursor
		// or no row.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}
}
