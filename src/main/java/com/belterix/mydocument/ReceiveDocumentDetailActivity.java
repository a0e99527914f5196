/*
 * Shows one received shared file. Its basic fields come from the ReceiveFile passed in the intent
 * under "file", while the remark and the receiver names come from a POST to the server. getDetail
 * queues a Volley request with the file id; a non-empty response is parsed with Gson into
 * ReceiveDetail and passed to the handler, which attaches it to the file and fills the two text
 * views. A failed request only shows a toast and leaves those views empty.
 */
package com.belterix.mydocument;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.mydocument.model.ReceiveDetail;
import com.belterix.mydocument.model.ReceiveFile;
import com.belterix.mydocument.model.ReceiverInfo;
import com.belterix.util.CommonUtils;
import com.belterix.util.DateUtil;
import com.belterix.util.StringUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.HashMap;

public class ReceiveDocumentDetailActivity extends BaseActivity {

	private LinearLayout app_back_lin;
	private TextView app_back_title;
	private TextView app_title_titleName;
	private ReceiveFile file;
	private TextView nodata_tv;
	private TextView headview_right_text;
	private TextView receiver;
	private TextView remark;
	/**
	 * Created without a Looper argument, the handler runs on the thread that builds the activity,
	 * so view updates happen there. The message's what value is not read, and obj must be a
	 * ReceiveDetail.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			ReceiveDetail dto = (ReceiveDetail) msg.obj;
			file.setDetail(dto);
			remark.setText(dto.getRemark());
			final StringBuilder receStr = new StringBuilder();
			// Each name is followed by a space, so two receivers "Li" and "Wang" show as "Li Wang
			// " with a trailing space; the list must be non-null.
			for(ReceiverInfo info : dto.getReceivePersonList()){
				receStr.append(info.getName()).append(" ");
			}
			receiver.setText(receStr.toString());
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.receivedoc_detail_layout);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);

		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText("文件详情");

		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel1);
		
		// The extra must be present, since every later step dereferences file.
		file = (ReceiveFile) getIntent().getSerializableExtra("file");
		
		ImageView type=(ImageView) findViewById(R.id.iv_receiver_detail);
		TextView name=(TextView) findViewById(R.id.tv_receiver_detail_name);
		TextView time=(TextView) findViewById(R.id.tv_receiver_detail_time);
		TextView size=(TextView) findViewById(R.id.tv_receiver_detail_size);
		TextView share=(TextView) findViewById(R.id.tv_receiver_detail_share);
		
		receiver=(TextView) findViewById(R.id.tv_receiver_detail_receiver);
		remark=(TextView) findViewById(R.id.tv_receiver_detail_remark);
	
		//查询详情
		getDetail();
		type.setBackgroundResource(file.getDrawableId());
		name.setText(file.getFileName());
		// Reformats the upload date string scrq for display as "yyyy-MM-dd HH:mm".
		time.setText(DateUtil.strToStr(file.getScrq(), "yyyy-MM-dd HH:mm"));
		size.setText(StringUtils.fileSize(file.getFileSize()));
		share.setText(file.getUsername());
		
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiveDocumentDetailActivity.this.finish();
			}
		});
	}
	
	private void getDetail(){
		String url = CommonUtils.getInstance(context).getServerURl()+"/lexueserver/desktop/resource/getDesktopShareDetail.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("fileId", file.getId());
		StringPostRequest request = new StringPostRequest(url,map,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Null, empty, "null" and "[]" bodies are dropped before Gson sees them; such
				// responses update nothing and show no error.
				if(response!=null&&!"[]".equals(response.trim())&&!"null".equals(response)&&!"".equals(response)){
					 Gson gson = new Gson();
					 ReceiveDetail dto = gson.fromJson(response, ReceiveDetail.class);
					 Message m = handler.obtainMessage(1, dto);
					 handler.sendMessage(m);
				}
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ReceiveDocumentDetailActivity.this, "文件详情加载失败", Toast.LENGTH_SHORT).show();
			}
		});
		// Tagging with the activity's simple class name lets the queue cancel these requests as a
		// group.
		VolleyUtils.getInstance().addToRequestQueue(request, ReceiveDocumentDetailActivity.class.getSimpleName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and consumes the event; other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
