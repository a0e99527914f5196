/*
 * Scans external storage for .mp4 files on a background thread while a progress dialog shows, then
 * lists the paths and lets the user upload one as a multipart POST. The scan fills the shared
 * lstFile and sends message 1, which builds the adapter and closes the progress dialog; codes 2 to
 * 5 become toasts for no storage, upload success, upload failure and no connection. Tapping a row
 * opens a dialog with the file name and a checkbox whose state is sent as the sync part. The
 * upload runs on its own thread and closes both dialogs when it ends.
 */
package com.belterix.postmessage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.postmessage.engine.CooperateData;
import com.belterix.adapter.BendiVideoAdapter;
import com.belterix.util.HttpUtils;
import com.belterix.util.IMToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class VideoActivity extends BaseActivity {
	private ListView bendi_video_list;
	private Button bendi_title_back_video;
	private Dialog uploaddialog;
	private List<String> lstFile = new ArrayList<String>();
	private ProgressDialog pd;
	/**
	 * Sent as the sync part; it starts at "1" and changes only when the checkbox is toggled, so an
	 * untouched checkbox uploads "1".
	 */
	private String isVideoCheck = "1";
	/**
	 * Built once per activity instance, when its fields are initialized, from
	 * CooperateData.getServerData().
	 */
	String video_url = CooperateData.getServerData() + "/resource/storenew/uploadFileForAndroid.do";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bendi_video);
		// Back cannot cancel it, but the next line lets a touch outside close it; message 1
		// dismisses it after the scan.
		pd = ProgressDialog.show(VideoActivity.this, "系统提示...", "正在加载...", true,false);
		pd.setCanceledOnTouchOutside(true);
		new Thread() {
			@Override
			public void run() {
				// Scans from the storage root with IsIterative true, so every file in every
				// visited directory is checked.
				GetFiles(Environment.getExternalStorageDirectory().getPath(), ".mp4", true);
				// Also sent when storage is not mounted, after message 2, so the list shows an
				// empty adapter and the progress dialog still closes.
				handler.sendEmptyMessage(1);
			}
		}.start();
		// Runs while the scan thread may still be working; the list gets its adapter only later,
		// from the handler.
		setView();
	}

	private void setView() {
		bendi_video_list = (ListView) findViewById(R.id.bendi_video_list);
		bendi_title_back_video = (Button) findViewById(R.id.bendi_title_back_video);
		bendi_title_back_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bendi_video_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				uploadDialog(pos);
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				BendiVideoAdapter bdVideoAdapter = new BendiVideoAdapter(
						VideoActivity.this, lstFile);
				bendi_video_list.setAdapter(bdVideoAdapter);
				pd.dismiss();
				break;
			case 2:
				IMToast.getInstance(context).showToast("无SD卡，请先插入SD卡");
				break;
			case 3:
				IMToast.getInstance(context).showToast("上传成功");
				break;
			case 4:
				IMToast.getInstance(context).showToast("上传失败，请检查网络");
				break;
			case 5:
				IMToast.getInstance(context).showToast(R.string.audio_no_internet_connect);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Appends to lstFile every file path under Path that ends with Extension, recursing into
	 * subdirectories. The match is a case-sensitive suffix comparison. The mount state is checked
	 * again on each recursive call.
	 */
	public void GetFiles(String Path, String Extension, boolean IsIterative) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File[] files = new File(Path).listFiles();
			// unreadable directories yield no listing
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isFile()) {
					// Compares the last Extension.length() characters of the path; for
					// "/sdcard/a.mp4" that is ".mp4", which matches.
					if (f.getPath().substring(f.getPath().length()
							- Extension.length()).equals(Extension)) {
						lstFile.add(f.getPath());
					}
					// When false, the loop stops at the first plain file in a directory, matched
					// or not; subdirectories listed before it have already been scanned.
					if (!IsIterative) {
						break;
					}
				} else if (f.isDirectory()
						&& f.getPath().indexOf("/.") == -1) {
					// Reached only for directories whose path has no "/." segment, so hidden
					// folders such as "/sdcard/.thumbnails" and everything below them are skipped.
					GetFiles(f.getPath(), Extension, IsIterative);
				}
			}
		} else {
			// Only a toast is shown; this call adds nothing to lstFile.
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Builds a fresh Dialog on each tap and keeps it in uploaddialog, which uploadVideo dismisses
	 * once the attempt ends.
	 */
	private void uploadDialog(final int pos) {
		View view = View.inflate(VideoActivity.this,R.layout.bendi_video_dialog, null);
		uploaddialog = new Dialog(VideoActivity.this);
		TextView tv_video_filename = (TextView) view.findViewById(R.id.tv_video_filename);
		CheckBox cb_video_screen = (CheckBox) view.findViewById(R.id.cb_video_screen);
		Button btn_post_message = (Button) view.findViewById(R.id.btn_post_message);
		Button btn_post_cancel = (Button) view.findViewById(R.id.btn_post_cancel);
		String name = lstFile.get(pos);
		// Shows only the part after the last slash; "/sdcard/DCIM/a.mp4" gives "a.mp4".
		tv_video_filename.setText(name.substring(name.lastIndexOf("/") + 1,name.length()));
		
		btn_post_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces pd with the upload progress dialog; the upload dialog stays open
				// underneath until the upload finishes.
				pd = ProgressDialog.show(VideoActivity.this, "温馨提示...",
						"正在上传请稍后...", true, false);
				pd.setCanceledOnTouchOutside(true);
				uploadVideo(pos);
			}
		});
		btn_post_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploaddialog.dismiss();
			}
		});
		cb_video_screen
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// isVideoCheck is a shared field that the upload thread reads when it
						// builds the request.
						if (isChecked == false) {
							isVideoCheck = "0";
						} else {
							isVideoCheck = "1";
						}
					}
				});
		// Android requires window features to be requested before setContentView, so this order is
		// fixed.
		uploaddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		uploaddialog.setContentView(view);
		Window dialogWindow = uploaddialog.getWindow();
		// The attributes are read and written back unchanged.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
		uploaddialog.show();
	}

	private void uploadVideo(final int position) {
		new Thread() {
			public void run() {
				File file = new File(lstFile.get(position));
				try {
					MultipartEntity entity = new MultipartEntity();
					FileBody fileBody = new FileBody(file);
					Charset charset = Charset.forName("UTF-8");
					// folderId and fileFolderId both carry the same fixed identifier.
					entity.addPart("folderId", new StringBody(
							"75c584efdfc64debbef1b89f653b2ea9", charset));
					entity.addPart("fileFolderId", new StringBody(
							"75c584efdfc64debbef1b89f653b2ea9", charset));
					entity.addPart("fileBody", fileBody);
					// Reads isVideoCheck at send time, so a toggle made after tapping upload but
					// before this line still takes effect.
					entity.addPart("sync", new StringBody(isVideoCheck, charset));
					String videosuccess = HttpUtils.postFileUri(VideoActivity.this,video_url, entity);
					// Success requires the trimmed reply to equal "true" exactly. Any other reply
					// posts message 4. The dialogs are dismissed once the attempt ends, whatever its
					// outcome. An IOException posts message 5 instead, and a missing file posts 4.
					if (videosuccess != null && ("true".equals(videosuccess.trim())
							|| videosuccess.trim().equals("true"))) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				} catch (IOException e) {
					handler.sendEmptyMessage(5);
				} finally {
					pd.dismiss();
					uploaddialog.dismiss();
				}
			}
		}.start();
	}
}
