/*
 * Provides a full-width search dialog. Typed text filters one of three lists: schools, mail
 * schools, or users. Constructor flags pick the mode before initdialog builds the views and the
 * matching adapter. Every text change passes the keyword to that adapter and toggles the list,
 * clear button and no-result hint. Picking a row either sends message 403 with the chosen item to
 * the caller's handler or opens a chat screen. Every dismissal sends message 402 to the same
 * handler, so the caller can react to the dialog closing.
 */
package com.belterix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.Constant;
import com.belterix.OneToGroup;
import com.belterix.OneToOneActivity;
import com.belterix.R;
import com.belterix.adapter.SearchFilterAdapter;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.friend.adapter.SearchSchoolFilterAdapter;
import com.belterix.friend.bin.SchoolWithDepartment;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.mail_2.daxingmail.adapter.SearchMailSchoolFilterAdapter;
import com.belterix.mail_2.daxingmail.bin.LevelWithSchool;
import com.belterix.model.GroupcohortclusterInfo;
import com.belterix.model.User;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.DateUtil;
import com.belterix.util.IMToast;

import java.util.List;

public class SearchDialog {
	private Context context;
	private Handler handler;
	private Dialog searchdialog;
	private EditText et_search;
	private Button btn_cancel;
	private ImageButton ib_clear;
	private ListView searchList;
	private SearchFilterAdapter adapter;
	private TextView no_result;
	private DataBaseManager dataBaseManager;
	private boolean isforWard = false;
	private boolean isfriend = false;
	private boolean isContactlist = false;
	private boolean isSchool = false;
	private boolean isMailSchool = false;
	private RelativeLayout result_layout;
	private SearchSchoolFilterAdapter schoolAdapter;
	private SearchMailSchoolFilterAdapter mailschoolAdapter;
	private List<SchoolWithDepartment> schoolList;
	private List<LevelWithSchool> mailschoolList;
	/**
	 * Each constructor sets its mode fields first and calls initdialog last, because initdialog
	 * reads those flags and lists to choose the adapter.
	 */
	public SearchDialog(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		dataBaseManager = DataBaseManager.getInstance(context);
		initdialog();
	}
	/**
	 * Mail-school mode filters the given LevelWithSchool list.
	 */
	public SearchDialog(Context context, Handler handler,List<LevelWithSchool> list) {
		super();
		this.context = context;
		this.handler = handler;
		this.isMailSchool = true;
		mailschoolList = list;
		dataBaseManager = DataBaseManager.getInstance(context);
		initdialog();
	}
	public SearchDialog(Context context, Handler handler,boolean isforWard) {
		super();
		this.context = context;
		this.handler = handler;
		this.isforWard = isforWard;
		dataBaseManager = DataBaseManager.getInstance(context);
		initdialog();
	}
	/**
	 * School mode filters the given list only when isSchool is true; with false, the list is
	 * ignored and the user adapter is used.
	 */
	public SearchDialog(Context context, Handler handler,boolean isSchool,List<SchoolWithDepartment> list) {
		super();
		this.context = context;
		this.handler = handler;
		this.isSchool = isSchool;
		this.schoolList = list;
		dataBaseManager = DataBaseManager.getInstance(context);
		initdialog();
	}
	public SearchDialog(Context context, Handler handler,boolean isforWard,boolean isfriend) {
		super();
		this.context = context;
		this.handler = handler;
		this.isforWard = isforWard;
		this.isfriend = isfriend;
		dataBaseManager = DataBaseManager.getInstance(context);
		initdialog();
	}
	/**
	 * The three flags are passed on to SearchFilterAdapter, and isfriend also goes into the chat
	 * intent in goToOneToOne.
	 */
	public SearchDialog(Context context, Handler handler,boolean isforWard,boolean isfriend,boolean isContactlist) {
		super();
		this.context = context;
		this.handler = handler;
		this.isforWard = isforWard;
		this.isfriend = isfriend;
		this.isContactlist = isContactlist;
		dataBaseManager = DataBaseManager.getInstance(context);
		initdialog();
	}
	public void dismiss(){
		if(searchdialog!=null){
			searchdialog.dismiss();
		}
	}
	/**
	 * Returns the dialog to its empty state so the same instance can be shown again. The branch
	 * order matches the one used to create the adapter, so only the active adapter is cleared.
	 */
	public void clearData(){
		et_search.setText("");
		ib_clear.setVisibility(View.GONE);
		if(isSchool){
			if(schoolAdapter != null)
				schoolAdapter.clearData();
		}else if(isMailSchool){
			if(mailschoolAdapter != null)
				mailschoolAdapter.clearData();
		}else{
			if(adapter != null)
				adapter.clearData();
		}
	}
	public void show(){
		if(searchdialog!=null){
			searchdialog.show();
		}
	}
	
	private void initdialog(){
		View view = LayoutInflater.from(context).inflate(R.layout.search_layout, null);
		searchdialog = new Dialog(context,R.style.dialog);
		searchdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		searchdialog.setContentView(view);
		searchdialog.setCanceledOnTouchOutside(true);// 点击空白处可关闭
		Window win = searchdialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		
		win.setWindowAnimations(R.style.seacherAnimation);//设置窗口弹出动画
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//始终显示软键盘
		et_search = (EditText)view.findViewById(R.id.et_search_keyword);
		btn_cancel = (Button)view.findViewById(R.id.btn_cancel_search);
		ib_clear = (ImageButton)view.findViewById(R.id.ib_clear_text);
		searchList = (ListView)view.findViewById(R.id.searchList);
		no_result = (TextView)view.findViewById(R.id.no_result);
		result_layout = (RelativeLayout)view.findViewById(R.id.result_layout);
		// Any close sends 402, whether it comes from the cancel button, Back, a row pick or a
		// touch outside.
		searchdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.sendEmptyMessage(402);
			}
		});
		searchdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Both key down and key up reach here; returning false keeps the default Back
				// handling.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					// Clearing before dismissing means a reopened dialog starts with an empty box;
					// this may run once for the key down and once for the key up.
					clearData();
					dismiss();
				}
				return false;
			}
		});
		btn_cancel.setVisibility(View.VISIBLE);
		// All three views share listener l, which tells them apart by view id.
		ib_clear.setOnClickListener(l);
		btn_cancel.setOnClickListener(l);
		result_layout.setOnClickListener(l);
		// isSchool is tested before isMailSchool, and every later branch uses the same order, so
		// the adapter created here is the one used everywhere.
		if(isSchool){
			schoolAdapter = new SearchSchoolFilterAdapter(context, schoolList);
			searchList.setAdapter(schoolAdapter);
		}else if(isMailSchool){
			mailschoolAdapter = new SearchMailSchoolFilterAdapter(context, mailschoolList);
			searchList.setAdapter(mailschoolAdapter);
		}else{
			adapter = new SearchFilterAdapter(context, isforWard, dataBaseManager, isfriend,isContactlist);
			searchList.setAdapter(adapter);
		}
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text, even a single character, is passed whole to the active
				// adapter as the filter keyword.
				if(s.length()>0){
					searchList.setVisibility(View.VISIBLE);
					ib_clear.setVisibility(View.VISIBLE);
					if(isSchool){
						schoolAdapter.setFilterKeywords(s.toString());
					}else if(isMailSchool){
						mailschoolAdapter.setFilterKeywords(s.toString());
					}else{
						adapter.setFilterKeywords(s.toString());
					}
				}else{
					// Empty text hides the clear button and empties the results instead of
					// filtering with an empty keyword.
					ib_clear.setVisibility(View.GONE);
					if(isSchool){
						if(schoolAdapter != null)
							schoolAdapter.clearData();
					}else if(isMailSchool){
						if(mailschoolAdapter != null)
							mailschoolAdapter.clearData();
					}else{
						if(adapter != null)
							adapter.clearData();
					}
					// isShown is true only when the list and all its ancestors are visible.
					if(searchList.isShown()){
						searchList.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(isSchool){
					if(schoolAdapter.getAdapterList().size()==0){
						no_result.setVisibility(View.VISIBLE);
					}else{
						no_result.setVisibility(View.GONE);
					}
				}else if(isMailSchool){
					if(mailschoolAdapter.getAdapterList().size()==0){
						no_result.setVisibility(View.VISIBLE);
					}else{
						no_result.setVisibility(View.GONE);
					}
				}else{
					if(adapter.getAdapterList().size()==0){
						no_result.setVisibility(View.VISIBLE);
					}else{
						no_result.setVisibility(View.GONE);
					}
				}
				// An empty box also leaves the list empty; this step hides the hint so it only
				// appears when a real keyword matched nothing.
				if(s.toString()!=null&&s.toString().length()==0){
					no_result.setVisibility(View.GONE);
				}
			}
		});
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The size check guards against a click reaching an empty list.
				if(isSchool){
					if(schoolAdapter != null && schoolAdapter.getAdapterList().size()>0){
						dismiss();
						// what 403 carries the picked item in obj: a SchoolWithDepartment, a
						// LevelWithSchool, or in forward mode the user's name.
						Message msg = new Message();
						msg.obj = schoolAdapter.getAdapterList().get(position);
						msg.what = 403;
						handler.sendMessage(msg);
						// The text is cleared after the item is read, because clearing also
						// empties the adapter list that position indexes.
						clearData();
					}
				}else if(isMailSchool){
					if(mailschoolAdapter != null && mailschoolAdapter.getAdapterList().size()>0){
						dismiss();
						Message msg = new Message();
						msg.obj = mailschoolAdapter.getAdapterList().get(position);
						msg.what = 403;
						handler.sendMessage(msg);
						clearData();
					}
				}else{
					if(adapter != null && adapter.getAdapterList().size()>0){
						// Forward mode hands the user back to the caller; otherwise the dialog
						// opens a chat with that user itself.
						if(isforWard){
							dismiss();
							Message msg = new Message();
							msg.obj = ((User)adapter.getAdapterList().get(position)).getUserName();
							msg.what = 403;
							handler.sendMessage(msg);
							clearData();
						}else{
							dismiss();
							goToOneToOne((User)adapter.getAdapterList().get(position));
							clearData();
						}
					}
				}
			}
		});
		// This dialog takes the full GlobalShared.width, unlike the alert dialogs, which subtract
		// 60.
		lp.width = GlobalShared.width;//设置宽度
		win.setAttributes(lp);
	}
	
	/**
	 * Field initializers run before the constructor body, so l already exists when initdialog
	 * attaches it.
	 */
	View.OnClickListener l = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel_search:
				clearData();
				dismiss();
				break;
			case R.id.ib_clear_text:
				et_search.setText("");
				break;
			// A tap on the result area closes the dialog only when the list is empty and the
			// no-result hint is hidden, which happens while the box is empty. With results or the
			// hint showing, the tap does nothing.
			case R.id.result_layout:
				if(isSchool){
					if(schoolAdapter != null && schoolAdapter.getAdapterList().size()==0 && !no_result.isShown()){
						clearData();
						dismiss();
					}
				}else if(isMailSchool){
					if(mailschoolAdapter != null && mailschoolAdapter.getAdapterList().size()==0 && !no_result.isShown()){
						clearData();
						dismiss();
					}
				}else{
					if(adapter != null && adapter.getAdapterList().size()==0 && !no_result.isShown()){
						clearData();
						dismiss();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Opens a group chat when the user has a non-empty group id and neither a teacher id nor a
	 * user id. Otherwise it opens a one-to-one chat keyed by getFrom, and when that value is empty
	 * or null it shows a toast and opens nothing.
	 */
	private void goToOneToOne(User user) {
		Intent intent = new Intent();
		String groupId = "";
		if(user.getGroupId()!=null&&!"".equals(user.getGroupId())&&user.getTeacherId()==null&&user.getUserId()==null){
			groupId = user.getGroupId();
			intent.setClass(context,OneToGroup.class);
			Bundle bd = new Bundle();
			bd.putSerializable("groupcohortclusterInfo", new GroupcohortclusterInfo(user.getName(), groupId,DateUtil.getCurrentDate(), 1));
			intent.putExtras(bd);
		}else{
			groupId = user.getFrom();
			if("".equals(groupId)||groupId==null){
				IMToast.getInstance(context).showToast("该用户不存在");
			}else{
				intent.setClass(context,OneToOneActivity.class);
				intent.putExtra("touser", GetPersonalInfo.getid(user.getFrom()));
				intent.putExtra("name", user.getName());
				intent.putExtra("ownId", CommonUtils.getInstance(context).getOwnId());
				intent.putExtra("groupId", user.getGroup());
				intent.putExtra("sign", user.getStatus());
				intent.putExtra("ismyfriend", isfriend);
			}
		}
		// An empty groupId here means no screen was chosen, so nothing is started and no counts
		// change.
		if(!"".equals(groupId) && groupId != null){
			// The user's unread count is removed from the global total, so 10 unread overall with
			// 3 from this user leaves 7. It is then zeroed in memory and in the database under the
			// same groupId.
			Constant.ConValue.ALL_MESSAGE-=user.getMsgCount();
			CommonUtils.getInstance(context).callBackRetMsgCountShowMsgState();
			user.setMsgCount(0);
			dataBaseManager.cleanMsgCount(groupId);
			context.startActivity(intent);
		}
	}
}
