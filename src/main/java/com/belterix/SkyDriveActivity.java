/*
 * Lets the user browse the server's document or favorites file list and open an item for download.
 * Each of the two buttons posts a first-page request, and the Volley callbacks parse the JSON into
 * SkyDriveInfo lists. The callbacks then post integer codes to the handler, which makes every view
 * change on the main thread. The field isBack tracks which screen is shown (0 for the buttons, 1
 * for a list), isShow picks the document or favorites URLs, and page together with isLoading gates
 * the paging that scrolling triggers. Every request carries the class name as its tag, so the back
 * handlers and onDestroy can cancel them.
 */
package com.belterix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.model.SkyDriveInfo;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.LogManager;
import com.belterix.util.NetWork_Util;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkyDriveActivity extends BaseActivity {

	private Button app_title_back;
	private Button app_title_send;
	private TextView app_title_titleName;
	private ListView skydrive_lv_list;
	private Button skydrive_bt_document;
	private Button skydrive_bt_favorites;

	private LoadingDialog pd;
	private SkyDriveAdapter skyDriveAdapter;
	/**
	 * True after the document button and false after favorites; it picks both the paging URL and
	 * the download URL, so it must match the list on screen.
	 */
	private boolean isShow = false;
	private static SkyDriveInfo skyDriveInfo;

	private List<SkyDriveInfo> listSkyDriveInfo ;
	private List<SkyDriveInfo> allListSkyDriveInfo;
	/**
	 * 0 means the buttons are shown and back finishes the activity; 1 means a list is shown and
	 * back returns to the buttons. A failed first load resets it to 0.
	 */
	private int isBack = 0;

	private String URL;
	private String DOCUMENT_URL;
	private String DOWN_DOCUMENT_URL;
	private String DOWN_FAVORITES_URL;
	private String FAVORITES_URL;

	private LinearLayout linear_notice_downloading;
	/**
	 * Next page number to send when scrolling. The first load always sends 0, so scroll loads
	 * start at 1, and each successful append moves it up, e.g. 1 then 2.
	 */
	private int page = 1;
	/**
	 * Blocks new page requests while one is in flight. Codes 3 and 5 leave it true, so no more
	 * pages are requested until back resets it.
	 */
	private boolean isLoading = false;

	/**
	 * Network callbacks only post these codes, and the views change here. Code 0 shows the loading
	 * dialog, 1 handles the first page, 2 an appended page, 3 the end of the data, 4 a request or
	 * first-page parse failure, and 5 a later-page parse failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialogView(true);
				break;
			// If Gson reads the body as null, the list stays null, so this shows a toast and stays
			// on the buttons screen. Otherwise a new adapter binds the freshly loaded list.
			case 1:
				if (listSkyDriveInfo != null) {
					skydrive_bt_document.setVisibility(View.GONE);
					skydrive_bt_favorites.setVisibility(View.GONE);
					skyDriveAdapter = new SkyDriveAdapter(SkyDriveActivity.this);
					skydrive_lv_list.setAdapter(skyDriveAdapter);
					skydrive_lv_list.setVisibility(View.VISIBLE);
				}else{
					isBack = 0;
					IMToast.getInstance(context).showToast("网络连接异常，请稍后尝试");
				}
				ProgressDialogView(false);
				break;
			// Only sent after a successful addAll into the list the adapter reads, so this refresh
			// shows the new rows.
			case 2:
				isLoading = false;
				page++;
				linear_notice_downloading.setVisibility(View.GONE);
				skyDriveAdapter.notifyDataSetChanged();
				break;
			case 3:
				linear_notice_downloading.setVisibility(View.GONE);
				isLoading = true;
				IMToast.getInstance(context).showToast(R.string.bottom_page);
				break;
			case 4:
				linear_notice_downloading.setVisibility(View.GONE);
				isLoading = false;
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("网络连接异常，请稍后尝试");
				break;
			case 5:
				linear_notice_downloading.setVisibility(View.GONE);
				isLoading = true;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.skydrive);
		// The four endpoints share the configured server base. The getFiles pair lists files, and
		// the download pair is passed on to DownLoadActivity.
		DOCUMENT_URL = CommonUtils.getInstance(this).getServerURl()
				+ "/lexueserver/mobile/dcresource/getFiles/document.do";
		DOWN_DOCUMENT_URL = CommonUtils.getInstance(this).getServerURl()
				+ "/lexueserver/mobile/download.do";
		FAVORITES_URL = CommonUtils.getInstance(this).getServerURl()
				+ "/lexueserver/mobile/dcresource/getFiles/favorites.do";
		DOWN_FAVORITES_URL = CommonUtils.getInstance(this).getServerURl()
				+ "/lexueserver/mobile/resource/download.do";

		// The listeners attach to views looked up in init, so init must run first.
		init();
		onClick();
	}

	private void init() {
		linear_notice_downloading = (LinearLayout) findViewById(R.id.linear_notice_downloading);
		app_title_back = (Button) findViewById(R.id.app_title_back);
		app_title_titleName = (TextView) findViewById(R.id.app_title_titleName);
		app_title_titleName.setTextSize(CommonUtils.getInstance(this)
				.getShareUtils().getInt("TextSize", 18));
		app_title_titleName.setText(R.string.app_info_network_disk);
		skydrive_lv_list = (ListView) findViewById(R.id.skydrive_lv_list);
		skydrive_lv_list.setDividerHeight(0);
		skydrive_lv_list.setCacheColorHint(0);
		skydrive_bt_document = (Button) findViewById(R.id.skydrive_bt_document);
		skydrive_bt_favorites = (Button) findViewById(R.id.skydrive_bt_favorites);
		skydrive_bt_document.setTextSize(CommonUtils.getInstance(this)
				.getShareUtils().getInt("TextSize", 18));
		skydrive_bt_favorites.setTextSize(CommonUtils.getInstance(this)
				.getShareUtils().getInt("TextSize", 18));
	}

	private void onClick() {
		skydrive_bt_document.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWork_Util.hasNet(SkyDriveActivity.this)) {
					IMToast.getInstance(context).showToast(
							"网络连接异常，请检查网络或稍后尝试");
				} else {
					// Set before the request so that later paging and item taps use the document
					// URLs.
					isShow = true;
					isBack = 1;
					LogManager.i("message", "DOCUMENT_URL:" + DOCUMENT_URL);
					handler.sendEmptyMessage(0);
					getInfoByNet(DOCUMENT_URL);
				}
			}
		});
		skydrive_bt_favorites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWork_Util.hasNet(SkyDriveActivity.this)) {
					IMToast.getInstance(context).showToast(
							"网络异常，请检查网络或稍后尝试");
				} else {
					isShow = false;
					isBack = 1;
					handler.sendEmptyMessage(0);
					getInfoByNet(FAVORITES_URL);
				}
			}
		});
		app_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(0==isBack){
					SkyDriveActivity.this.finish();
				}else if(1==isBack){
					isBack = 0;
					linear_notice_downloading.setVisibility(View.GONE);
					skydrive_bt_document.setVisibility(View.VISIBLE);
					skydrive_bt_favorites.setVisibility(View.VISIBLE);
					skydrive_lv_list.setVisibility(View.GONE);
					page = 1;
					isLoading = false;
					// Drops any page request still queued, so its callback cannot append to a list
					// the user has left.
					VolleyUtils.getInstance().cancelPendingRequests(SkyDriveActivity.class.getName());
				}
			}
		});
		skydrive_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!NetWork_Util.hasNet(SkyDriveActivity.this)) {
					IMToast.getInstance(context).showToast(
							"网络异常，请检查网络或稍后尝试");
				} else {
					// The download endpoint follows the list source, not the URL last used for
					// paging.
					if (isShow) {
						URL = DOWN_DOCUMENT_URL;
					} else {
						URL = DOWN_FAVORITES_URL;
					}
					Intent intent = new Intent(SkyDriveActivity.this,
							DownLoadActivity.class);
					Bundle bd = new Bundle();
					// arg2 indexes the same list the adapter shows, including appended pages.
					SkyDriveInfo skyDriveInfo = listSkyDriveInfo.get(arg2);
					bd.putSerializable("skyDriveInfo", skyDriveInfo);
					intent.putExtra("userMail", CommonUtils.getInstance(context).getOwnId()+"/SkyDrive");
					intent.putExtra("downloadURL", URL);
					intent.putExtras(bd);
					startActivity(intent);
				}
			}
		});
		skydrive_lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The next page loads only when scrolling stops with the last row visible.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isLoading) {
							if (isShow) {
								URL = DOCUMENT_URL;
							} else {
								URL = FAVORITES_URL;
							}
							Map<String, String> map = new HashMap<String, String>();
							map.put("page", "" + page);
							LogManager.d("Jiangx", "page   :" + page);
							linear_notice_downloading.setVisibility(View.VISIBLE);
							isLoading = true;
							VolleyUtils.getInstance()
									.addToRequestQueue(new StringPostRequest(URL, map,
											new Response.Listener<String>() {
												@Override
												public void onResponse(String message) {
													LogManager.d("Jiangx", "message   :" + message);
													Gson gson = new Gson();
													// An empty JSON array, the text null or an empty
													// body all mean there are no more pages, and each
													// posts code 3.
													if (message != null&&!"[]".equals(message.trim())
															&& !"null".equals(message)&& !"".equals(message)) {
														Type listType = new TypeToken<List<SkyDriveInfo>>() {}.getType();
														try {
															// This local list shadows the field; only its items
															// are added to the field list.
															List<SkyDriveInfo> listSkyDriveInfo = gson.fromJson(message,listType);
															if (listSkyDriveInfo != null) {
																SkyDriveActivity.this.listSkyDriveInfo.addAll(listSkyDriveInfo);
																handler.sendEmptyMessage(2);
															}else{
																handler.sendEmptyMessage(3);
															}
														} catch (JsonSyntaxException e) {
															e.printStackTrace();
															// A malformed later page posts code 5, which stops
															// further paging without a toast.
															handler.sendEmptyMessage(5);
														}
													}else{
														handler.sendEmptyMessage(3);
													}
												}
											}, new Response.ErrorListener() {
												@Override
												public void onErrorResponse(
														VolleyError arg0) {
													handler.sendEmptyMessage(4);
												}
											}), SkyDriveActivity.class.getName());
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Loads the first page of the given list and replaces the field list instead of appending to
	 * it. A failure resets isBack so that back finishes the activity.
	 */
	private void getInfoByNet(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// Always requests page 0 here, regardless of the page field.
		map.put("page", "0");
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String message) {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<SkyDriveInfo>>() {}.getType();
						try {
							listSkyDriveInfo = gson.fromJson(message, listType);
							handler.sendEmptyMessage(1);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							isBack = 0;
							handler.sendEmptyMessage(4);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						isBack = 0;
						handler.sendEmptyMessage(4);
					}
				}), SkyDriveActivity.class.getName());
	}

	/**
	 * Reads the outer list directly on every call, so getCount and getView follow the items added
	 * by paging.
	 */
	private class SkyDriveAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private boolean isShow;

		public SkyDriveAdapter(Context context) {
			this.context = context;
			isShow = this.isShow;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listSkyDriveInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return listSkyDriveInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView notice_tv_name;
			TextView notice_tv_num;
			RelativeLayout notice_rl_num;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.notice_classify_item,
						null);
				holder = new ViewHolder();
				holder.notice_tv_name = (TextView) convertView.findViewById(R.id.notice_tv_name);
				holder.notice_tv_num = (TextView) convertView.findViewById(R.id.notice_tv_num);
				holder.notice_rl_num = (RelativeLayout) convertView.findViewById(R.id.notice_rl_num);
				// The count box of the shared row layout is hidden once, when the row is created.
				holder.notice_rl_num.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The text size comes from the stored TextSize setting, or 18 if it is unset, on every
			// bind.
			holder.notice_tv_name.setTextSize(CommonUtils
					.getInstance(SkyDriveActivity.this).getShareUtils()
					.getInt("TextSize", 18));
			holder.notice_tv_name.setTextColor(0xFF000000);
			holder.notice_tv_name.setText(listSkyDriveInfo.get(position).getFileName());
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flg = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if(0==isBack){
				 SkyDriveActivity.this.finish();
			 }else if(1==isBack){
				 isBack = 0;
				 linear_notice_downloading.setVisibility(View.GONE);
				 skydrive_bt_document.setVisibility(View.VISIBLE);
				 skydrive_bt_favorites.setVisibility(View.VISIBLE);
				 skydrive_lv_list.setVisibility(View.GONE);
				 page = 1;
				 isLoading = false;
				 VolleyUtils.getInstance().cancelPendingRequests(SkyDriveActivity.class.getName());
			 }
		} else {
			flg = super.onKeyDown(keyCode, event);
		}
		return flg;
	}

	@Override
	public void ProgressDialogView(boolean isVisibility) {
		if (isVisibility) {
			pd = new LoadingDialog(this);
			pd.show();
		} else {
			if(pd != null){
				pd.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels pending requests tagged with this class name when the activity goes away.
		super.onDestroy();
		VolleyUtils.getInstance().cancelPendingRequests(SkyDriveActivity.class.getName());
	}
}
