/*
 * Lists postable pictures in a grid and publishes one on request. onCreate fetches the list on a
 * worker thread, and Handler code 1 then builds the adapter on the UI thread. Tapping a cell opens
 * a confirm dialog. Confirming calls postToServer, which skips pictures already marked sync "1"
 * and otherwise posts the id on another worker thread. Results come back as codes 0 to 3 and are
 * shown as toasts. onDestroy stops the adapter if one was made.
 */
package com.belterix.postmessage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.dialog.AlertDialog;
import com.belterix.model.PossPicInfo;
import com.belterix.postmessage.adapter.PostMessagePicAdapter;
import com.belterix.postmessage.engine.CooperateData;
import com.belterix.util.IMToast;

import java.util.List;

public class PostMessagePicActivity extends BaseActivity {

	private GridView gv_pic;

	private List<PossPicInfo> list;

	private PostMessagePicAdapter mPostMessagePicAdapter;
	
	/**
	 * Written by the posting thread and read right after on that same thread.
	 */
	String success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postmessage_pic);

		gv_pic = (GridView) findViewById(R.id.gv_pic);

		new Thread(new Runnable() {
			public void run() {
				try {
					// Assigned before code 1 is sent, and the grid only gets an adapter on code 1,
					// so item clicks can only read a filled list.
					list = CooperateData.getNetPossPicInfoList(PostMessagePicActivity.this);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in the fetch leaves the grid without an adapter and shows the
					// no-connection toast.
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
		
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PossPicInfo mPossPicInfo = list.get(position);
				postDialog(mPossPicInfo);
			}
		});
	}
	void postDialog(final PossPicInfo mPossPicInfo){
		final AlertDialog alert = new AlertDialog(PostMessagePicActivity.this,
				"系统提示：", "是否发布选中的图片");
		alert.setOk(getResources().getString(R.string.yes),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						postToServer(mPossPicInfo);
						alert.dismiss();
					}
				});
		alert.setCancle(getResources().getString(R.string.cancle),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
		alert.show();
	}

	private void postToServer(final PossPicInfo mPossPicInfo){
		String sync = mPossPicInfo.getSync();
		// A sync value of "1" marks a picture already published, so no request is sent. Any other
		// value, including null, goes on to post.
		if("1".equals(sync)){
			IMToast.getInstance(context).showToast("该图片已发布");
		}else{
				
				new Thread(new Runnable() {
					public void run() {
						try {
							success = CooperateData.PostPicToServer(PostMessagePicActivity.this, mPossPicInfo.getId());
							// Only a trimmed reply of exactly "success" counts as published. A
							// null reply throws here and is caught below as code 0.
							if("success".equals(success.trim())){
								handler.sendEmptyMessage(2);
							}else{
								handler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						}
					}
				}).start();
		}
	}
	
	/**
	 * Code 0 is a network error, 1 means the list is loaded, 2 means published and 3 means the
	 * server refused.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				IMToast.getInstance(context).showToast(
						R.string.audio_no_internet_connect);
				break;
			case 1:
				mPostMessagePicAdapter = new PostMessagePicAdapter(
						PostMessagePicActivity.this, list);
				gv_pic.setAdapter(mPostMessagePicAdapter);
				break;
			case 2:
				IMToast.getInstance(context).showToast(
						"发布成功");				
				break;
			case 3:
				IMToast.getInstance(context).showToast(
						"发布失败");				
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only if the list loaded, so the null check covers a failed or
		// unfinished fetch.
		if (mPostMessagePicAdapter != null)
			mPostMessagePicAdapter.stop();
	}
}
