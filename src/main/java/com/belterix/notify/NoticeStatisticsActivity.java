package com.belterix.notify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.notify.adapter.NoticeStatisticsAdapter;
import com.belterix.notify.biz.NoticeStatistics;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名：NoticeStatisticsActivity
 * 简述：阅读统计页面
 */
public class NoticeStatisticsActivity extends BaseActivity {

	private static final String TAG = "NoticeStatisticsActivity";
	private LinearLayout app_back_lin;
	private TextView app_back_title;
	private TextView app_title_titleName;
	private String infomationId;
	private TextView read_num,unread_num;
	private ListView lv;
	private NoticeStatisticsAdapter adapter;
	private NoticeStatistics noticeStatistics;
	private int width;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManagerUtil.addActivity(this);
		setContentView(R.layout.noticedetail_statistics_main_layout);
		infomationId = getIntent().getStringExtra("infomationId");
		// Screen width is read once here and passed to the adapter.
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		init();
		getData();
	}
	
	private void init() {
		app_back_lin=(LinearLayout)findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName=(TextView)findViewById(R.id.headview_title_text);
		app_title_titleName.setText("阅读统计");
		app_back_title=(TextView)findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel1);
		read_num = (TextView)findViewById(R.id.noticestatistics_readednum_tv);
		unread_num = (TextView)findViewById(R.id.noticestatistics_unreadednum_tv);
		lv = (ListView)findViewById(R.id.noticestatistics_lv);
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Closes without setting a result, unlike the comment page.
		        finish();
			}
		});
	}
	/**
	 * 请求阅读统计列表
	 */
	private void getData() {
		String url = CommonUtils.getInstance(this).getServerURl()+"/lexueserver/mobile/infomation/readStatus.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("infomationId", infomationId);
		// The dialog shown here is hidden by code 1, 2 or 6.
		handler.sendEmptyMessage(0);
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, params, 
			new Response.Listener<String>() {
				public void onResponse(final String message) {
					Gson gson = new Gson();
					Type listType= new TypeToken<NoticeStatistics>(){}.getType();
					// A null body sends no message, so the dialog stays up.
					if (message != null) {
						try {
							noticeStatistics = gson.fromJson(message, listType);
							handler.sendEmptyMessage(1);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(6);
						}
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(2);
				}
			}), TAG);
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialogView(true);
				break;
			case 1:
				if (noticeStatistics != null) {
					read_num.setText(noticeStatistics.getReadCount());
					unread_num.setText(noticeStatistics.getNotreadCount());
					// The adapter is only set when the key list has entries. Otherwise the list
					// stays empty and only the two counts show.
					if (noticeStatistics.getKeyList() != null &&  noticeStatistics.getKeyList().size() > 0) {
						adapter = new NoticeStatisticsAdapter(context, noticeStatistics.getKeyList(), noticeStatistics.getGyMap(), width);
						lv.setAdapter(adapter);
					}
				}
				ProgressDialogView(false);
				break;
			case 2:
			// A network error and bad JSON are handled alike: the dialog is hidden and no message
			// is shown.
			case 6:
				ProgressDialogView(false);
				break;
			}
		};
	};
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
		    finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
}
