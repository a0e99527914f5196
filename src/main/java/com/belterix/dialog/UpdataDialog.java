/*
 * Builds an untitled dialog of fixed width that either offers an app update or reports that the
 * installed version is current, depending on the flag given to the constructor. The constructor
 * builds the whole dialog at once, so the version and handler must be ready before it is called.
 * show and dismiss act only on that one instance. Choosing later sends the version back through
 * the handler, choosing download passes the download URL and a file name to DownLoadActivity, and
 * the single button in the current-version case sends an empty message.
 */
package com.belterix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belterix.DownLoadActivity;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.model.SkyDriveInfo;
import com.belterix.model.Version;
import com.belterix.util.CommonUtils;

public class UpdataDialog {
	private Context context;
	private Dialog updatadialog;
	private TextView title;
	private TextView tv_message;
	private Button bt_download;
	private Button bt_cancel;
	private Handler handler;
	private Version version;
	/**
	 * The true default is replaced by the constructor argument before initdialog reads it.
	 */
	private boolean isUpdate = true;

	public UpdataDialog(Context context, Version version,
			Handler handler, boolean isUpdate) {
		this.context = context;
		this.version = version;
		this.handler = handler;
		this.isUpdate = isUpdate;
		initdialog();
	}

	public void show() {
		if (updatadialog != null) {
			// A dialog on an activity in the background shows when that activity comes back.
			updatadialog.show();
		}
	}

	public void dismiss() {
		if (updatadialog != null) {
			updatadialog.dismiss();
		}
	}

	private void initdialog() {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.dialog_alert, null);
		updatadialog = new Dialog(context, R.style.dialog);
		updatadialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updatadialog.setContentView(view);
		updatadialog.setCanceledOnTouchOutside(false);

		Window win = updatadialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setWindowAnimations(R.style.seacherAnimation);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is the shared width less 60 pixels, so 720 gives 660; the height wraps the
		// content.
		lp.width = GlobalShared.width - 60;
		win.setAttributes(lp);

		title = (TextView) view.findViewById(R.id.dialog_title);
		tv_message = (TextView) view.findViewById(R.id.dialog_msg);
		bt_download = (Button) view
				.findViewById(R.id.dialog_button_ok);
		bt_cancel = (Button) view
				.findViewById(R.id.dialog_button_cancel);
		// The version string is appended straight after the title text, with no separator.
		title.setText(context.getResources().getString(
				R.string.dialog_updata_title)
				+ version.getVersion());
		
		if (isUpdate) {
			//有版本更新
			//更新信息
			tv_message.setText(Html.fromHtml(version.getInfo()));
			bt_cancel.setText(R.string.dialog_updata_download_nexttime);
			bt_download.setText(R.string.dialog_updata_download_atonce);
			bt_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					// The Version object travels in the message's obj field, so the handler knows
					// which update was put off.
					Message msg = handler.obtainMessage(11, version);
					handler.sendMessage(msg);
				}
			});
			bt_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DownLoadActivity.class);
					Bundle bd = new Bundle();
					SkyDriveInfo skyDriveInfo = new SkyDriveInfo();
					// The saved file name joins the app name, the version and .apk, so App and 2.1
					// give App2.1.apk.
					String fileName = context.getString(R.string.app_name)
							+ version.getVersion() + ".apk";
					skyDriveInfo.setFileName(fileName);
					bd.putSerializable("skyDriveInfo", skyDriveInfo);
					intent.putExtra("downloadURL", version.getUrl());
					// The own id gets /UpdataDialog appended before it is passed on.
					intent.putExtra("userMail", CommonUtils.getInstance(
							context).getOwnId()
							+ "/UpdataDialog");
					intent.putExtras(bd);
					context.startActivity(intent);
					dismiss();
				}
			});
		} else {
			//已是最新版本
			//提示版本最新..
			tv_message.setText(R.string.update_lexue_info);
			// With the download button gone, the cancel button is the only button left, and taps
			// outside the dialog are ignored.
			bt_download.setVisibility(View.GONE);
			bt_cancel.setText(R.string.yes);
			bt_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					handler.sendEmptyMessage(12);
				}
			});
		}
	}

}
