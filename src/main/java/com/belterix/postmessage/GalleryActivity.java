/*
 * Shows a picture chosen from the gallery and uploads its file to the server as a multipart
 * request. It reuses the camera screen layout and adds a back button that finishes the activity.
 * onCreate reads the path from the "gallery" extra, and setView decodes that file for the preview
 * and wires the controls. The upload runs on a worker thread and reports to a UI-thread Handler
 * with code 1 for failure or a missing file, 2 for success and 3 for other I/O errors. Each code
 * shows its toast.
 */
package com.belterix.postmessage;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.postmessage.engine.CooperateData;
import com.belterix.util.HttpUtils;
import com.belterix.util.IMToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class GalleryActivity extends BaseActivity {
	private String picturePath;
	private ImageView bendi_camera_img;
	private CheckBox bendi_camera_cb;
	private Button btn_upload;
	private Button bendi_title_back;
	/**
	 * Value of the "sync" part. It starts as "1" and follows the checkbox after any change:
	 * unchecked gives "0", checked gives "1".
	 */
	private String isGalleryCheck = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bendi_camera);

		// Requires extras with a "gallery" string. The same path feeds both the preview and the
		// upload.
		picturePath = getIntent().getExtras().getString("gallery");
		setView();
	}

	private void setView() {
		bendi_camera_img = (ImageView) findViewById(R.id.bendi_camera_img);
		bendi_camera_cb = (CheckBox) findViewById(R.id.bendi_camera_cb);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		bendi_title_back = (Button) findViewById(R.id.bendi_title_back);
		bendi_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadImage();
			}
		});
		bendi_camera_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == false) {
							isGalleryCheck = "0";
						} else {
							isGalleryCheck = "1";
						}
					}
				});

		// BitmapFactory.decodeFile returns null when the file cannot be decoded, and the image
		// view then shows nothing. The upload still tries the same path.
		bendi_camera_img
				.setImageBitmap(BitmapFactory.decodeFile(picturePath));

	}

	/**
	 * Evaluated once when the activity object is created, from the same base and endpoint as the
	 * camera upload.
	 */
	String photo_url = CooperateData.getServerData() + "/resource/storenew/uploadFileForAndroid.do";

	private void uploadImage() {

		// The request runs on a new thread each time the button is pressed. Pressing twice starts
		// two independent uploads.
		new Thread() {
			public void run() {
				File file = new File(picturePath);
				try {
					MultipartEntity entity = new MultipartEntity();
					FileBody fileBody = new FileBody(file);
					Charset charset = Charset.forName("UTF-8");
					// Both folder parts get the same fixed id, and text parts are encoded as
					// UTF-8.
					entity.addPart("folderId", new StringBody(
							"75c584efdfc64debbef1b89f653b2ea9", charset));

					entity.addPart("fileFolderId", new StringBody(
							"75c584efdfc64debbef1b89f653b2ea9", charset));
					entity.addPart("fileBody", fileBody);
					entity.addPart("sync",
							new StringBody(isGalleryCheck, charset));
					// The reply is trimmed here, so surrounding whitespace or newlines still
					// match "true"; no reply is a failure.
					String galleryImageSuccess = HttpUtils.postFileUri(
							GalleryActivity.this, photo_url, entity);
					if (galleryImageSuccess != null && "true".equals(galleryImageSuccess.trim())) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(1);
					}

				} catch (FileNotFoundException e) {

					// A missing file shows the upload-failed message.
					e.printStackTrace();
					handler.sendEmptyMessage(1);

				} catch (IOException e) {
					handler.sendEmptyMessage(3);
				}
			}
		}.start();

	}

	// 上传结果返回
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				IMToast.getInstance(context).showToast("上传失败，请检查网络");
				break;
			case 2:
				IMToast.getInstance(context).showToast("上传成功");
				break;
			case 3:
				IMToast.getInstance(context).showToast(
						R.string.audio_no_internet_connect);
				break;
			}
		}
	};
}
