/*
 * Loads a list of video records on a background thread, shows them in a list, and lets the user
 * confirm posting one of them to the server. The worker thread stores its result in the shared
 * field list and then signals the main-thread handler: message 1 builds the adapter, 0 shows a
 * no-connection toast, and 2 shows a success toast. Tapping a row opens a confirmation dialog
 * whose yes button calls postToServer, which posts the record's id on another thread. onDestroy
 * stops the adapter if one was created.
 */
package com.belterix.postmessage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.dialog.AlertDialog;
import com.belterix.model.PossVideoInfo;
import com.belterix.postmessage.adapter.PostMessageVideoAdapter;
import com.belterix.postmessage.engine.CooperateData;
import com.belterix.util.IMToast;
import com.belterix.util.LogManager;

import java.util.List;

public class PostMessageVideoActivity extends BaseActivity{
	private List<PossVideoInfo> list;
	private ListView lv_video;
	private PostMessageVideoAdapter mPostMessageVideoAdapter;
	String success;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postmessage_video);
		Log.i("PostVideo", "PostMessageVideoActivity:onCreate");

		lv_video=(ListView) findViewById(R.id.lv_video);
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					list=CooperateData.getNetPossVideoInfoList(PostMessageVideoActivity.this);
					LogManager.d("PostVideo", "list===="+list);
					// Sent only after list is assigned, so the handler never builds the adapter
					// from an unset list.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
		
		lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows exist only once message 1 has set the adapter, so position indexes the same
				// list that adapter shows.
				final PossVideoInfo  mPossVideoInfo= list.get(position);
				PostDialog(mPossVideoInfo);
			}
					
		});
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				 IMToast.getInstance(context).showToast(R.string.audio_no_internet_connect);
				break;
			case 1:
				mPostMessageVideoAdapter= new PostMessageVideoAdapter(PostMessageVideoActivity.this,list);
				lv_video.setAdapter(mPostMessageVideoAdapter);
				break;
			case 2:
				IMToast.getInstance(context).showToast("发布成功");
				break;
			default:
				break;
			}
		}	
	};
	
	void PostDialog(final PossVideoInfo mPossVideoInfo) {
		final AlertDialog alert = new AlertDialog(PostMessageVideoActivity.this, "系统提示：", "是否发布选中的视频");
		alert.setOk(getResources().getString(R.string.yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						postToServer(mPossVideoInfo);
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
	
	void postToServer(final PossVideoInfo mPossVideoInfo) {
		// A sync value of "1" marks the record as already posted, so only a toast is shown and no
		// request is made.
		if ("1".equals(mPossVideoInfo.getSync())) {
			IMToast.getInstance(context).showToast("该视频已发布");
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						success = CooperateData.PostPicToServer(PostMessageVideoActivity.this,mPossVideoInfo.getId());
						// Only the exact reply "success" counts; any other reply, or an exception,
						// posts 0, the same no-connection toast a failed load shows.
						if ("success".equals(success)) {
							handler.sendEmptyMessage(2);
						}else {
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is still null if loading failed or had not finished.
		if (mPostMessageVideoAdapter != null)
			mPostMessageVideoAdapter.stop();
	}
}
