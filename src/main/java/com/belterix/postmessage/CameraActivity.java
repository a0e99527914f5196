/*
 * Shows a captured photo and uploads the photo file to the server as a multipart request. onCreate
 * reads the preview bitmap and the file path from the intent extras, then setView wires the sync
 * checkbox and the upload button. The upload runs on a worker thread. It posts one of three codes
 * to a Handler made on the UI thread, and that Handler shows the matching toast: 1 for a failed
 * reply or missing file, 2 for success, 3 for any other I/O error.
 */
package com.belterix.postmessage;

import android.graphics.Bitmap;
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

public class CameraActivity extends BaseActivity {
	private String cameraPhotosPath;
	private ImageView bendi_camera_img;
	private CheckBox bendi_camera_cb;
	private Button btn_upload;
	private Bitmap bitmap;
	/**
	 * Sent as the "sync" form part. It stays "1" until the checkbox is changed, and the listener
	 * then sets "0" or "1".
	 */
	private String isCameraCheck = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bendi_camera);

		// Requires extras carrying both "image" and "cameraPhotosPath". The preview uses the
		// bitmap, while the upload reads the file at the path, so the two can differ.
		Bundle bundle = getIntent().getExtras();
		bitmap = (Bitmap) bundle.getParcelable("image");
		cameraPhotosPath = bundle.getString("cameraPhotosPath");
		setView();
	}

	private void setView() {
		bendi_camera_img = (ImageView) findViewById(R.id.bendi_camera_img);
		bendi_camera_cb = (CheckBox) findViewById(R.id.bendi_camera_cb);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraImage_upload();
			}
		});
		bendi_camera_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == false) {
							isCameraCheck = "0";
						} else {
							isCameraCheck = "1";
						}
					}
				});

		bendi_camera_img.setImageBitmap(bitmap);

	}

	/**
	 * Field initializer, so the server base is read once when the activity object is built, not on
	 * each upload.
	 */
	String cameraimage_url = CooperateData.getServerData() + "/resource/storenew/uploadFileForAndroid.do";

	private void cameraImage_upload() {

		// Network I/O runs off the UI thread. isCameraCheck is read here at upload time, so it
		// reflects the checkbox state when the button was pressed.
		new Thread() {
			public void run() {
				File file = new File(cameraPhotosPath);
				try {
					MultipartEntity entity = new MultipartEntity();
					FileBody fileBody = new FileBody(file);
					Charset charset = Charset.forName("UTF-8");
					// Both folder parts carry the same fixed id string, encoded as UTF-8 like the
					// other text parts.
					entity.addPart("folderId", new StringBody(
							"75c584efdfc64debbef1b89f653b2ea9", charset));

					entity.addPart("fileFolderId", new StringBody(
							"75c584efdfc64debbef1b89f653b2ea9", charset));
					entity.addPart("fileBody", fileBody);
					entity.addPart("sync", new StringBody(isCameraCheck, charset));
					String camerasuccess = HttpUtils.postFileUri(
							CameraActivity.this, cameraimage_url, entity);
					// Only a reply of exactly "true" after trimming counts as success. Any other
					// text, or none, reports an upload failure.
					if (camerasuccess != null && ("true".equals(camerasuccess.trim())
							|| camerasuccess.trim().equals("true"))) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(1);
					}

				} catch (FileNotFoundException e) {

					// A missing file reports an upload failure.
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
