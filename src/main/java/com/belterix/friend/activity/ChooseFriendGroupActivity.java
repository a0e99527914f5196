/*
 * Lets the user pick a friend group from the cached group map in GlobalShared and hands the pick
 * back to the calling activity with result code 100 under the "group" extra. The group passed in
 * under "group" is flagged as chosen before the list is built, so it shows as selected. A dialog
 * lets the user create a group: the name is checked locally, posted to the server, and on success
 * the handler adds the new group to both the adapter and the cache. Backing out by the header or
 * the back key returns the incoming group unchanged.
 */
package com.belterix.friend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belterix.BaseActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialogWithEdit;
import com.belterix.friend.adapter.FriendGroupListAdapter;
import com.belterix.friend.bin.FriendGroup;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择分组页面
 */
public class ChooseFriendGroupActivity extends BaseActivity {

	/**
	 * Holds a copy of the cached map's values, taken once in setManagegroupLin and given to the
	 * adapter; item click positions index into it directly.
	 */
	private List<FriendGroup> groupList = new ArrayList<FriendGroup>();
	private LinearLayout app_back_lin;
	private TextView app_back_title, app_title_titleName;

	private RelativeLayout addgroup_rel;
	private ListView group_lv;
	private FriendGroupListAdapter groupAdapter;
	/**
	 * The group received in the "group" extra and returned unchanged when the user backs out;
	 * setManagegroupLin calls getId() on it, so the extra is expected to be present.
	 */
	private FriendGroup friendgroup;
	/**
	 * Defaults to true when the extra is absent; it only decides which class the result Intent
	 * names.
	 */
	private boolean isAddfriend = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosefriendgroup_main_layout);
		ActivityManagerUtil.addActivity(ChooseFriendGroupActivity.this);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText("选择分组");
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText("");

		friendgroup = (FriendGroup) getIntent().getSerializableExtra("group");
		isAddfriend = getIntent().getBooleanExtra("isAddfriend", true);
		// Must run after friendgroup is read, because the list setup looks that group up in the
		// cache.
		setManagegroupLin();
	}

	/**
	 * Result code 100 with the group under "group"; setResult delivers this to whichever activity
	 * started this one for a result, and the class set on the Intent only fills in its component.
	 */
	private void finishactivity(FriendGroup dto) {
		Intent intent = new Intent();
		if (isAddfriend)
			intent.setClass(context, AddFriendActivity.class);
		else
			intent.setClass(context, PersonalMessage.class);
		intent.putExtra("group", dto);
		setResult(100, intent);
		finish();
	}

	private void setManagegroupLin() {
		addgroup_rel = (RelativeLayout) findViewById(R.id.friendsearch_rel_addgroup);
		group_lv = (ListView) findViewById(R.id.friendsearch_lv_group);
		// Sets the flag on the cached object itself, before the values are copied, so the adapter
		// sees the incoming group as chosen and the flag stays on the cached entry.
		if (GlobalShared.getFriendGroupmap(context).containsKey(
				friendgroup.getId())) {
			GlobalShared.getFriendGroupmap(context)
					.get(friendgroup.getId()).setChoose(true);
		}
		// Row order follows the map's values() iteration order.
		groupList.addAll(GlobalShared.getFriendGroupmap(context).values());

		groupAdapter = new FriendGroupListAdapter(groupList, context, handler,
				true);
		group_lv.setAdapter(groupAdapter);
		group_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				groupAdapter.setChoose(position);
				finishactivity(groupList.get(position));
			}
		});
		addgroup_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialogWithEdit dialog = new AlertDialogWithEdit(
						context, "添加分组", "请输入新的分组名称");
				final EditText edittext = dialog.getEdittext();
				// When the key event is Enter, returning true consumes it; IME actions with a null
				// event fall through and return false.
				edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						// 拦截回车键
						if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							return true;
						}
						return false;
					}
				});

				edittext.setHint("请输入分组名");

				dialog.setCancle("取消", new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Input.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						dialog.dismiss();
					}
				});

				dialog.setOk("确定", new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Checks run in order and the dialog stays open on any failure: blank
						// after trimming, then more than 8 characters as typed (a 9-character
						// entry is refused), then a trimmed name already present in groupList.
						if (edittext.getText().toString().trim().length() == 0)
							IMToast.getInstance(context).showToast("名称不能为空");
						else if (edittext.getText().length() > 8)
							IMToast.getInstance(context).showToast("名称长度不能超过8");
						else if (isSameGroup(edittext.getText().toString()
								.trim()))
							IMToast.getInstance(context).showToast("存在同名分组");
						else {
							addFriendGroup(edittext.getText().toString().trim());
							Input.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							dialog.dismiss();
						}
					}
				});

				dialog.show();
			}
		});

		app_back_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishactivity(friendgroup);
			}
		});
	}

	/**
	 * Case-sensitive exact match of the name against each group's text; stops at the first hit and
	 * returns false for an empty list.
	 */
	private boolean isSameGroup(String name) {
		boolean g = false;
		for (FriendGroup group : groupList) {
			if (group.getText().equals(name)) {
				g = true;
				break;
			}
		}

		return g;
	}

	/**
	 * Posts newGroupName; any reply other than "" or "sessionTimeout" is taken as the new group's
	 * id and sent with the name as message 3, while those two replies and network errors become
	 * -7.
	 */
	private void addFriendGroup(final String name) {
		String url = CommonUtils.getInstance(context).getServerURl()
				+ "/lexueserver/desktop/friend/addFriendGroup.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("newGroupName", name);
		VolleyUtils.getInstance().addToRequestQueue(
				new StringPostRequest(url, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String message) {
						if (!"".equals(message) && !"sessionTimeout".equals(message)) {
							Message m = handler.obtainMessage(3,
									new FriendGroup(message, name));
							handler.sendMessage(m);
						} else
							handler.sendEmptyMessage(-7);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(-7);
					}
				}), SearchWithSchoolActivity.class.getName(), 20 * 1000);
	}

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and its cases can
	 * touch views. Codes 1, 2 and 4 are not sent from this class; the adapter is handed this
	 * handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 删除分组成功
				IMToast.getInstance(context).showToast("删除成功");
				break;
			case 2:// 删除分组失败
				IMToast.getInstance(context).showToast("删除失败");
				break;
			case -7:
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				break;
			case 3:
				// 将新添加的分组通过msg传过来，添加到adapter和分组缓存中
				FriendGroup dto = (FriendGroup) msg.obj;
				groupAdapter.add(dto);
				// Putting the group into the cache as well makes it appear in later lists built
				// from that map, keyed by the server-given id.
				GlobalShared.getFriendGroupmap(context).put(dto.getId(), dto);
				break;
			case 4:
				FriendGroup group = (FriendGroup) msg.obj;
				// Code 4 carries a group and returns it as the result, just like tapping a row.
				finishactivity(group);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key returns the incoming group, matching the header back button, and is
		// consumed so the default finish does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishactivity(friendgroup);
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
}
