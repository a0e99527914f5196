/*
 * Lists first-level notice categories with unread counts. getData fetches them once, the inner
 * SortAdapter renders each entry from sortList, and tapping one opens NoticeActivity for a result.
 * When a child returns result code 100, onActivityResult subtracts the returned "unread" count
 * from the chosen category and redraws. sortList is shared by the click handler, the adapter and
 * the result handler, and choosePosition ties a tap to its later result.
 */
package com.belterix.notify;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.belterix.notify.biz.NoticeOneClassify;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.HashMap;
import java.util.List;

/**
 * 校园通知：一级分类列表，点击进入该分类的最新通知/栏目
 */
public class NoticeMainActivty extends BaseActivity {

	/**
	 * Tag used to cancel pending requests in onDestroy.
	 */
	private static final String TAG = "NoticeMainActivty";
	private ListView listview;
	private TextView nodataTv;
	private List<NoticeOneClassify> sortList;
	/**
	 * Created only after a non-empty reply; null until then.
	 */
	private SortAdapter adapter;
	// 当前打开的分类
	private int choosePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManagerUtil.addActivity(this);
		setContentView(R.layout.notice_main_layout);
		LinearLayout app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		((TextView) findViewById(R.id.headview_title_text)).setText("校园通知");
		((TextView) findViewById(R.id.headview_back_text)).setText(R.string.cancel1);
		listview = (ListView) findViewById(R.id.notice_main_listview);
		nodataTv = (TextView) findViewById(R.id.notice_main_nodata);

		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembered so onActivityResult knows which category to adjust.
				choosePosition = position;
				Intent intent = new Intent(context, NoticeActivity.class);
				// The category goes as a Serializable extra under "dto".
				intent.putExtra("dto", sortList.get(position));
				// onActivityResult tests only the result code, not this request code.
				startActivityForResult(intent, 100);
			}
		});
		getData();
	}

	private void getData() {
		String url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mobile/infomation/sorts.do";
		ProgressDialogView(true);
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, new HashMap<String, String>(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String message) {
						ProgressDialogView(false);
						try {
							// On a parse error sortList keeps its previous value, which is null on
							// first load.
							sortList = new Gson().fromJson(message, new TypeToken<List<NoticeOneClassify>>() {
							}.getType());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// Empty or unparsed replies show the no-data text instead of the list.
						if (sortList != null && sortList.size() > 0) {
							adapter = new SortAdapter();
							listview.setAdapter(adapter);
						} else {
							nodataTv.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogView(false);
						// On network failure the no-data text shows and sortList stays unchanged.
						nodataTv.setVisibility(View.VISIBLE);
						IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
					}
				}), TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 减去在分类中新读的通知数
		if (resultCode == 100 && choosePosition != -1) {
			// sortList and adapter exist here, since a category can be tapped only once the
			// adapter is set.
			NoticeOneClassify dto = sortList.get(choosePosition);
			// Counts are strings, and parseInt throws NumberFormatException on a non-numeric
			// value; 5 unread minus 2 read here leaves 3.
			int notreadcount = Integer.parseInt(dto.getNotreadcount()) - data.getIntExtra("unread", 0);
			// Clamped at 0, so 2 minus 3 stores "0", which hides the badge.
			dto.setNotreadcount(Math.max(notreadcount, 0) + "");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleyUtils.getInstance().cancelPendingRequests(TAG);
	}

	private class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the outer sortList, which is non-empty whenever this adapter is set.
			return sortList.size();
		}

		@Override
		public Object getItem(int position) {
			return sortList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A null parent means the item root's layout params are not applied.
				convertView = LayoutInflater.from(context).inflate(R.layout.notice_classify_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.notice_tv_name);
			TextView num = (TextView) convertView.findViewById(R.id.notice_tv_num);
			NoticeOneClassify dto = sortList.get(position);
			name.setText(dto.getText());
			// Only the exact string "0" hides the badge; any other value, null included, is shown
			// followed by "条未读".
			if ("0".equals(dto.getNotreadcount())) {
				num.setVisibility(View.GONE);
			} else {
				num.setVisibility(View.VISIBLE);
				num.setText(dto.getNotreadcount() + "条未读");
			}
			return convertView;
		}
	}
}
