/*
 * Shows the work-app grid. The fixed app list and its adapter are built on the first onCreateView,
 * and later calls return the same root view. Each onResume refreshes the bottom tab and requests
 * unread counts from the server. The counts are written into the notice and mail entries in place,
 * and the grid is redrawn. A tap maps the entry's id to a target screen and starts it. Count
 * requests are tagged with this class name and cancelled in onDestroy.
 */
package com.belterix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.Constant;
import com.belterix.ConstantUrl;
import com.belterix.R;
import com.belterix.SkyDriveActivity;
import com.belterix.adapter.AppAdapter;
import com.belterix.capture.MainActivity;
import com.belterix.leaveapply.PhoneGapEngine;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.daxingmail.DxMailMessageListAcitvity;
import com.belterix.mobilecalendar.activity.MobileCalendarActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarWeekActivity;
import com.belterix.mobilecalendar.activity.MoblieCalendarListActivity;
import com.belterix.model.AppDTO;
import com.belterix.model.AppNumber;
import com.belterix.mydocument.MyDocumentActivity;
import com.belterix.notify.NoticeMainActivty;
import com.belterix.postmessage.PostMessageActivity;
import com.belterix.util.CommonUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用tab：每个应用一个图标，通知和邮件显示未读数，点击打开对应应用
 */
public class WorkappFragment extends TabBaseFragment {

	/**
	 * Ids for the document and post-message entries, compared in openApp alongside the
	 * Constant.ConValue ids.
	 */
	private static final String APP_MYDOCUMENT_ID = "mydocument";
	private static final String APP_POSTMESSAGE_ID = "postmessage";

	/**
	 * Kept across onCreateView calls, so the grid and list are built only once per fragment
	 * instance.
	 */
	private View view;
	private AppAdapter appAdapter;
	private List<AppDTO> appList = new ArrayList<AppDTO>();
	/**
	 * Held separately so the count response can update these two entries inside appList without
	 * searching for them.
	 */
	private AppDTO noticeApp;
	private AppDTO mailApp;

	public WorkappFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first creation adds entries; adding them again on later calls would duplicate
		// the grid.
		if (view == null) {
			view = inflater.inflate(R.layout.tab_fragment_app, null);
			TextView title_tab = (TextView) view.findViewById(R.id.title_tab);
			title_tab.setText(R.string.app_appname);
			// The order in which entries are added is the grid order.
			noticeApp = new AppDTO(Constant.ConValue.APP1_ID, R.drawable.workapp_icon_notice, R.string.workapp_notice, 0, 0);
			mailApp = new AppDTO(Constant.ConValue.APP2_ID, R.drawable.workapp_icon_mail, R.string.workapp_mail, 0, 0);
			appList.add(noticeApp);
			appList.add(mailApp);
			appList.add(new AppDTO(Constant.ConValue.APP3_ID, R.drawable.workapp_icon_calendar, R.string.workapp_calendar, 0, 0));
			appList.add(new AppDTO(Constant.ConValue.APP4_ID, R.drawable.workapp_icon_library, R.string.workapp_library, 0, 0));
			appList.add(new AppDTO(Constant.ConValue.APP5_ID, R.drawable.workapp_icon_zichan, R.string.workapp_zichan, 0, 0));
			appList.add(new AppDTO(Constant.ConValue.APP6_ID, R.drawable.workapp_icon_leave, R.string.workapp_leave, 0, 0));
			appList.add(new AppDTO(Constant.ConValue.APP7_ID, R.drawable.workapp_icon_applyplace, R.string.workapp_applyplace, 0, 0));
			appList.add(new AppDTO(Constant.ConValue.APP8_ID, R.drawable.workapp_icon_repair, R.string.workapp_repair, 0, 0));
			appList.add(new AppDTO(APP_MYDOCUMENT_ID, R.drawable.workapp_icon_mydocument, R.string.workapp_mydocument, 0, 0));
			appList.add(new AppDTO(APP_POSTMESSAGE_ID, R.drawable.workapp_icon_postmessage, R.string.workapp_postmessage, 0, 0));
			GridView gv_workapp = (GridView) view.findViewById(R.id.gv_workapp);
			appAdapter = new AppAdapter(activity, appList);
			gv_workapp.setAdapter(appAdapter);
			gv_workapp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The position indexes appList directly, so the grid and the list must stay in
					// the same order.
					openApp(appList.get(position));
				}
			});
		} else {
			removeViewSParent(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		tabFragmentCallBack.reflashBottomItem(404);
		// Counts are fetched again on every resume, so returning from the notice or mail screen
		// shows fresh numbers.
		loadAppNumber();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any count request still queued under this class's tag, so its listener does not
		// run after the fragment is gone.
		VolleyUtils.getInstance().cancelPendingRequests(WorkappFragment.class.getName());
	}

	/** 通知和邮件的未读数 */
	private void loadAppNumber() {
		// The request carries no form parameters.
		String url = CommonUtils.getInstance(context).getServerURl() + ConstantUrl.MAIL_AILL_ALLNUM;
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, null,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String message) {
						// An empty body or the literal "sessionTimeout" is ignored, leaving the
						// previous counts in place.
						if (!"".equals(message) && !"sessionTimeout".equals(message)) {
							try {
								// A malformed body is only logged and also leaves the counts
								// unchanged.
								AppNumber appNumber = new Gson().fromJson(message, AppNumber.class);
								// Counts are applied only once the adapter exists. infoCount goes
								// to the notice entry and notReadCount to the mail entry, each
								// through toNum.
								if (appNumber != null && appAdapter != null) {
									noticeApp.setAppNum(toNum(appNumber.getInfoCount()));
									mailApp.setAppNum(toNum(appNumber.getNotReadCount()));
									appAdapter.notifyDataSetChanged();
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}), WorkappFragment.class.getName());
	}

	/**
	 * Trims, then parses. Null, empty or non-numeric text gives 0. For example, " 12 " gives 12
	 * and "12a" gives 0.
	 */
	private int toNum(String count) {
		try {
			return Integer.parseInt(count.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private void openApp(AppDTO app) {
		String appId = app.getAppId();
		Intent intent = new Intent();
		// Ids are compared in turn. Any id not matched falls through to the last branch, which is
		// also where APP_POSTMESSAGE_ID lands.
		if (Constant.ConValue.APP1_ID.equals(appId)) {
			intent.setClass(context, NoticeMainActivty.class);
		} else if (Constant.ConValue.APP2_ID.equals(appId)) {
			// With Constant.isDaxing set, mail opens a message list with type 0 and the entry's
			// current unread count.
			if (Constant.isDaxing) {
				intent.setClass(context, DxMailMessageListAcitvity.class);
				intent.putExtra("type", 0);
				intent.putExtra("unread", app.getAppNum());
			} else {
				intent.setClass(context, MailMainActivity.class);
			}
		} else if (Constant.ConValue.APP3_ID.equals(appId)) {
			// 按上次选择的视图打开日程
			String key = CommonUtils.getInstance(context).getShareUtils().getString("startactivity", "month");
			// A saved key of "week" or "list" picks that view. Any other value, including the
			// default "month", opens the month calendar.
			if ("week".equals(key)) {
				intent.setClass(context, MobileCalendarWeekActivity.class);
			} else if ("list".equals(key)) {
				intent.setClass(context, MoblieCalendarListActivity.class);
			} else {
				intent.setClass(context, MobileCalendarActivity.class);
			}
		} else if (Constant.ConValue.APP4_ID.equals(appId)) {
			intent.setClass(context, SkyDriveActivity.class);
		} else if (Constant.ConValue.APP5_ID.equals(appId)) {
			intent.setClass(context, MainActivity.class);
		} else if (Constant.ConValue.APP6_ID.equals(appId)) {
			// APP6, APP7 and APP8 all open PhoneGapEngine and differ only in the url extra.
			intent.setClass(context, PhoneGapEngine.class);
			intent.putExtra("url", ConstantUrl.LEAVE_ADDRESS);
		} else if (Constant.ConValue.APP7_ID.equals(appId)) {
			intent.setClass(context, PhoneGapEngine.class);
			intent.putExtra("url", ConstantUrl.APPLY_ADDRESS);
		} else if (Constant.ConValue.APP8_ID.equals(appId)) {
			intent.setClass(context, PhoneGapEngine.class);
			intent.putExtra("url", ConstantUrl.REPAIR_ADDRESS);
		} else if (APP_MYDOCUMENT_ID.equals(appId)) {
			intent.setClass(context, MyDocumentActivity.class);
		} else {
			intent.setClass(context, PostMessageActivity.class);
		}
		startActivity(intent);
	}
}
