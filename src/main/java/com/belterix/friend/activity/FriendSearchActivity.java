/*
 * Runs the friend screen's two tabs: an add-friend search form and a friend-group manager. The
 * search form collects a keyword, a school picked in SearchWithSchoolActivity and an optional
 * department picked on a wheel, then opens SearchFriendListActivity with those ids. The group tab
 * lists groups from GlobalShared's group map and adds, renames or deletes them with Volley POSTs.
 * Network callbacks report back through `handler` by message code, and the UI is updated there.
 * The department wheel needs a school chosen first, and `groupList` is the list the duplicate-name
 * checks scan.
 */
package com.belterix.friend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belterix.BaseActivity;
import com.belterix.Constant;
import com.belterix.R;
import com.belterix.broadcast.TabReceiverManager;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialogWithEdit;
import com.belterix.friend.adapter.FriendGroupListAdapter;
import com.belterix.friend.bin.Department;
import com.belterix.friend.bin.FriendAuthentification;
import com.belterix.friend.bin.FriendGroup;
import com.belterix.friend.bin.Friend_Delete_MsgRecord;
import com.belterix.friend.bin.SchoolWithDepartment;
import com.belterix.friend.bin.SearchFriend;
import com.belterix.friend.view.wheel.widget.OnWheelChangedListener;
import com.belterix.friend.view.wheel.widget.WheelView;
import com.belterix.friend.view.wheel.widget.adapters.ArrayWheelAdapter;
import com.belterix.model.User;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.util.XmppTool;
import com.belterix.volley.StringPostRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.MessageEvent;

/**
 * 好友搜索页面
 */
public class FriendSearchActivity extends BaseActivity 
{
	private ListView group_lv;//分组列表
			
	private RelativeLayout addgroup_rel;//添加分组入口
	private RelativeLayout searchdepartment_rel;//查询部门
	/**
	 * Tab labels, each with an underline image that turns blue for the active tab.
	 */
	private TextView addfriend_tv,managegroup_tv;
	private ImageView addfriend_iv,managegroup_iv;
		
	/**
	 * Panels for the two tabs; the tab click handlers keep only one of them visible.
	 */
	private LinearLayout addfriend_lin,managegroup_lin;
	
	private EditText search_edit;//查询关键字
	private TextView schoolname_tv;//查询学校名称
	private TextView departmentname_tv;//查询部门名称
		
	private RelativeLayout searchschool_rel;//查询学校
	private Button search_bt;//查询按钮
	/**
	 * Panel holding the department wheel; the search button is hidden while it shows.
	 */
	private LinearLayout department_rel;//部门列表
	private WheelView department_wv;//部门列表
	/**
	 * Taken from the chosen school; when it is non-empty, onActivityResult inserts a "不限" entry at
	 * index 0, so wheel index 0 means no department filter.
	 */
	private List<Department>  departMentList;//部门信息
	private TextView  department_complete_tv;//完成选择
	
	/**
	 * Null means no school filter; set in onActivityResult and cleared by setAddfriendLin.
	 */
	private SchoolWithDepartment searchSchool;//学校对象
	/**
	 * Null means no department filter; the wheel listener sets it to null for index 0.
	 */
	private Department department;/*选择的部门对象*/
	private List<SearchFriend> searchFriendList;//查询结果
	
	//标题栏
	private LinearLayout app_back_lin;
	private TextView app_back_title,app_title_titleName;
	
	private FriendGroupListAdapter groupAdapter;
	/**
	 * Rebuilt from the global group map each time the group tab opens; the adapter shows it and
	 * both isSameGroup overloads scan it.
	 */
	private List<FriendGroup> groupList=new ArrayList<FriendGroup>();
	private int selectDepartmentIndex=0;//记录部门滚轮的位置
	
	/**
	 * Teacher id of the logged-in account, found in onCreate and sent as currentTeacherId when a
	 * friend is removed.
	 */
	private String currentteacherid;
	private DataBaseManager dataBaseManager;
 
	/**
	 * Handles the codes posted by the network callbacks and by FriendGroupListAdapter, which gets
	 * this handler in setManagegroupLin. Created with no Looper argument, so it runs on the thread
	 * that built the activity.
	 */
	Handler handler=new Handler(){
		
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Shared failure code, sent for network errors, session timeouts and unexpected
			// replies; it also closes the progress dialog.
			case -7://网络连接异常
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				break;
				
			case 1:
				// arg1 is the deleted group's list position. The broadcast carries the same type
				// string that sendDeleteMessage uses as a message prefix.
				groupAdapter.delete(msg.arg1);
				Intent intent=new Intent("com.belterix.myfriend_updatefriend");
				intent.putExtra("type", "*+-@=-*d*e*l*f*r*i*e*n*d");
				sendBroadcast(intent);
				IMToast.getInstance(context).showToast("删除成功");
				break;
						
			case 2://失败
				IMToast.getInstance(context).showToast("删除失败");
				break;
			
			case 3://添加成功
				// obj is a group whose id is the server's reply. It also goes into the global map
				// keyed by id, so it is still there when setManagegroupLin rebuilds the list.
				FriendGroup dto2=(FriendGroup) msg.obj;
				groupAdapter.add(dto2);
				GlobalShared.getFriendGroupmap(context).put(dto2.getId(), dto2);
				Intent intent2=new Intent("com.belterix.myfriend_updatefriend");
				intent2.putExtra("type", "*+-@=-*d*e*l*f*r*i*e*n*d");
				sendBroadcast(intent2);
				IMToast.getInstance(context).showToast("添加成功");
				break;
				
			case 4:
				/*用于跳转填加好友页面*/
				Intent intent1=new Intent(context,SearchFriendListActivity.class);
				// Passes searchFriendList to the result list; it is cast to Serializable for the
				// intent extra.
				intent1.putExtra("friends", (Serializable)searchFriendList);
				startActivity(intent1);
				ProgressDialogView(false);
				break;
				
			case 5:
				/*未查到匹配结果*/
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("未搜到匹配结果");
				break;
				
			case 6:
				//删除分组
				FriendGroup dto1=(FriendGroup) msg.obj;
				if(dto1.getText().equals("我的好友")){
					IMToast.getInstance(context).showToast("默认分组不能删除");
					break;
				}
				deletegroup(dto1,msg.arg1);
				break;
			case 9:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("删除失败");
				break;	
				
			case 10:
				// Rename request from a row, with the same guard on the default group as code 6.
				FriendGroup dto=(FriendGroup) msg.obj;
				int position=msg.arg1;
				
				if(dto.getText().equals("我的好友")){
					IMToast.getInstance(context).showToast("默认分组不能重命名");
					break;
				}
				
				updateGroupDialog(dto,position);
				break;		
		 	case 11:
				// Posted by updateFriendGroup on success, with the new name and the row position
				// in a Bundle.
				Bundle bundle=(Bundle) msg.obj;
				groupAdapter.updateGroupname(bundle.getInt("position"), bundle.getString("name"));
				break;			
			}
		}
	};

	/**
	 * @Description: 修改分组名称
	 */
	private void updateGroupDialog(final FriendGroup dto,final int position) {

		// Builds the rename dialog, prefilled with the current name. The editor listener returns
		// true for Enter key events and so consumes them. On OK, checks run in order: blank after
		// trimming, then raw length over 8, then a duplicate name. Only a name that passes all
		// three is sent. For example, "Family" → "Friends" is sent unless another group is already
		// called "Friends".
		final AlertDialogWithEdit dialog = new AlertDialogWithEdit(context,"编辑分组","请输入新的分组名称");
		final EditText edittext=	dialog.getEdittext();
		edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(event!=null&&event.getKeyCode()== android.view.KeyEvent.KEYCODE_ENTER)//屏蔽回车
				{
				     return true;
				}
				return false;
			}
		});
		edittext.setText(dto.getText());
		
		dialog.setCancle("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				hideinput();
			}
		});
		dialog.setOk("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Blank check uses the trimmed text; the length check on the next branch counts
				// the raw text, spaces included.
				if(edittext.getText().toString().trim().length()==0){
					IMToast.getInstance(context).showToast("名称不能为空");
				}else if(edittext.getText().length()>8){
					IMToast.getInstance(context).showToast("名称长度不能超过8");
				}else if(isSameGroup(edittext.getText().toString().trim(), dto.getText())){
					IMToast.getInstance(context).showToast("存在同名分组");
				}else{
					updateFriendGroup(edittext.getText().toString(),dto.getId(),position); 
					 dialog.dismiss();
					 hideinput();
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendsearch_main_layout);
		
		ActivityManagerUtil.addActivity(this);
		dataBaseManager=DataBaseManager.getInstance(context);
		// Looks up the logged-in user in the global user map by the stored accountId. The account
		// must already be in that map, or getTeacherId throws a NullPointerException.
		currentteacherid=((User)GlobalShared.getAllUserMap(context).get(CommonUtils.getInstance(context).getShareUtils().getString("accountId"))).getTeacherId();
		
		/**数据赋值*/
		setview();
		/**绑定事件*/
		onclick();
	}
	
	/**
	 * @Title: setview 
	 * @Description: 数据赋值
	 */
	private void setview()
	{
		// Header: back area is clickable, title is the friend string resource, and the back text
		// is emptied.
		app_back_lin=(LinearLayout)findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName=(TextView)findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.app_myfriend);
		app_back_title=(TextView)findViewById(R.id.headview_back_text);
		app_back_title.setText("");
		
		
		addfriend_tv=(TextView)findViewById(R.id.friendsearch_tv_addfriend);
		managegroup_tv=(TextView)findViewById(R.id.friendsearch_tv_managegroup);
		addfriend_iv=(ImageView)findViewById(R.id.friendsearch_iv_addfriend);
		managegroup_iv=(ImageView)findViewById(R.id.friendsearch_iv_managegroup);
		
		schoolname_tv=(TextView)findViewById(R.id.friendsearch_shcool_tv_name);
		departmentname_tv=(TextView)findViewById(R.id.friendsearch_department_tv_name);
		
		search_edit=(EditText)findViewById(R.id.friendsearch_edit_search);
		searchschool_rel=(RelativeLayout)findViewById(R.id.friendsearch_rel_shcool);
		searchdepartment_rel=(RelativeLayout)findViewById(R.id.friendsearch_rel_department);
		search_bt=(Button)findViewById(R.id.friendsearch_bt_search);
		addfriend_lin=(LinearLayout)findViewById(R.id.friendsearch_lin_addfriend);
		managegroup_lin=(LinearLayout)findViewById(R.id.friendsearch_lin_managegroup);
		
		addgroup_rel=(RelativeLayout)findViewById(R.id.friendsearch_rel_addgroup);
		group_lv=(ListView)findViewById(R.id.friendsearch_lv_group);
		
		department_rel=(LinearLayout)findViewById(R.id.friendsearch_department_searchlin);
		department_complete_tv=(TextView)findViewById(R.id.friendsearch_department_bt_complete);
		department_wv=(WheelView)findViewById(R.id.friendsearch_department_wheel);
	}
	
	/**
	 * Resets the search form to "不限" for school and department and drops the chosen school, so a
	 * later search sends an empty school id.
	 */
	private void setAddfriendLin()
	{
		search_edit.setText("");
		schoolname_tv.setText("不限");
		departmentname_tv.setText("不限");
		searchSchool=null;
	}
	
	private void  setManagegroupLin()
	{
		// Copies the values of the global group map into the list and creates a new adapter given
		// the handler, so row actions come back as codes 6 and 10.
		groupList.clear();
		groupList.addAll(GlobalShared.getFriendGroupmap(context).values());
		groupAdapter = new FriendGroupListAdapter(groupList, context,handler,false);
		group_lv.setAdapter(groupAdapter);
	}

	
	private void  updateFriendGroup(final String name,final String groupId,final int position)
	{
		// POSTs the new name and group id. An empty reply body means success and posts code 11. A
		// null reply or "sessionTimeout" posts -7. Any other reply posts nothing.
		String url = CommonUtils.getInstance(context).getServerURl()+ "/lexueserver/desktop/friend/modifyFriendGroup.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("newGroupName", name);
		map.put("groupId", groupId);
		
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url,map,
				new Response.Listener<String>() {

					public void onResponse(String message) {
						if(message==null||"sessionTimeout".equals(message)){
							handler.sendEmptyMessage(-7);
						}else
						{
							if("".equals(message))
							{
								Message m=handler.obtainMessage(11);
								Bundle bundle=new Bundle();
								bundle.putString("name", name);
								bundle.putInt("position", position);
								m.obj=bundle;
								handler.sendMessage(m);
							}
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(-7);
					}
				}), SearchWithSchoolActivity.class.getName(), 20000);

	}
	
	/**
	 * @Title: addFriendGroup 
	 * @Description: 添加分组
	 * @param name 分组名称
	 */
	private void addFriendGroup(final String name)
	{
		// POSTs the new group name. A non-empty reply is taken as the new group's id and posted
		// with code 3. An empty reply or "sessionTimeout" posts -7.
		String url = CommonUtils.getInstance(context).getServerURl() + "/lexueserver/desktop/friend/addFriendGroup.do";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("newGroupName", name);

		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, map,
		new Response.Listener<String>() {
			public void onResponse(String message) {

				if ("".equals(message)
						|| "sessionTimeout".equals(message)) {
					handler.sendEmptyMessage(-7);

				} else {

					Message m = handler.obtainMessage(3, new FriendGroup(message, name));
					handler.sendMessage(m);
					
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(-7);
			}
		}), SearchWithSchoolActivity.class.getName(), 20000);
	}
	
	private void setDepartmentLin()
	{
		// Shows five rows of departMentList. Index 0 is the "不限" entry added in onActivityResult.
		department_wv.setViewAdapter(new ArrayWheelAdapter<Department>(context, departMentList));
		department_wv.setVisibleItems(5);
		department_wv.addChangingListener(new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index 0 clears the department filter; any other index selects that department.
				// The label shows the entry's name either way, so "不限" is shown for index 0.
				if(department_wv.getCurrentItem()==0){
					department=null;
				}else
				{
					department=departMentList.get(department_wv.getCurrentItem());
				}
				departmentname_tv.setText(departMentList.get(department_wv.getCurrentItem()).getDepartmentName());
			}
		});
			
	}
	
	/**
	 * @Title: onclick 
	 * @Description: 绑定事件
	 */
	private void onclick()
	{
		// Back area closes the screen, the same as the back key in onKeyDown.
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		addfriend_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to the search tab is ignored while the department wheel is open.
				// Opening the tab clears the form through setAddfriendLin.
				if(department_rel.getVisibility()!=View.VISIBLE)
				{
						if(addfriend_lin.getVisibility()!=View.VISIBLE)
						{
							addfriend_lin.setVisibility(View.VISIBLE);
							managegroup_lin.setVisibility(View.GONE);
							addfriend_iv.setBackgroundResource(R.drawable.img_line_blue);
							managegroup_iv.setBackgroundResource(R.drawable.img_line_gray);
							setAddfriendLin();
						}
				}
			}
		});
		
		managegroup_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					// Opening the group tab first closes an open department wheel and brings back
					// the search button, then reloads the groups.
					if(managegroup_lin.getVisibility()!=View.VISIBLE)
					{
						if(department_rel.getVisibility()==View.VISIBLE)
						{
							department_rel.setVisibility(View.GONE);
							search_bt.setVisibility(View.VISIBLE);
						}
						addfriend_lin.setVisibility(View.GONE);
						managegroup_lin.setVisibility(View.VISIBLE);
						addfriend_iv.setBackgroundResource(R.drawable.img_line_gray);
						managegroup_iv.setBackgroundResource(R.drawable.img_line_blue);
						setManagegroupLin();
					}
			}
		});
		
		searchschool_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*
				 * 选择学校
				 */
				startActivityForResult(new Intent(context, SearchWithSchoolActivity.class), 100);
			}
		});
		
		searchdepartment_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*
				 * 选择部门
				 */
								if(searchSchool==null||departMentList==null||departMentList.size()<=0){
									if(searchSchool==null)
									{
										IMToast.getInstance(context).showToast("请先选择学校");
									}else if(departMentList==null||departMentList.size()==0)
									{
										IMToast.getInstance(context).showToast("此学校无部门");
									}
								}else
								{
									department_rel.setVisibility(View.VISIBLE);
									search_bt.setVisibility(View.GONE);
									selectDepartmentIndex=0;
									setDepartmentLin();
								}
			}
		});
		
		addgroup_rel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Same Enter-blocking dialog and checks as the rename flow. Here the duplicate check
			// compares against every group, because there is no current name to exclude.
			final AlertDialogWithEdit dialog = new AlertDialogWithEdit(context,"添加分组","请输入新的分组名称");
			final EditText edittext=	dialog.getEdittext();
			edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(event!=null&&event.getKeyCode()== android.view.KeyEvent.KEYCODE_ENTER)//屏蔽回车
					{
					     return true;
					}
					return false;
				}
			});
			edittext.setHint("请输入分组名");
			
			dialog.setCancle("取消", new View.OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();
					hideinput();
				}
			});
			dialog.setOk("确定", new View.OnClickListener() {
				
				public void onClick(View v) {

					if(edittext.getText().toString().trim().length()==0){
						IMToast.getInstance(context).showToast("名称不能为空");
					}else if(edittext.getText().length()>8){
						IMToast.getInstance(context).showToast("名称长度不能超过8");
					}else if(isSameGroup(edittext.getText().toString().trim())){
						IMToast.getInstance(context).showToast("存在同名分组");
					}else{
						 // The trimmed name is sent, so " Work " is created as "Work".
						 addFriendGroup(edittext.getText().toString().trim());
						 dialog.dismiss();
						 hideinput();
					}
				}
			});
			dialog.show();
		}
	});
		
		search_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				/**
				 * 开始搜索好友操作
				 */
				String schoolid="",departmentid="";
				if(searchSchool!=null)
				{
					schoolid=searchSchool.getId();
				}
				
				if(department!=null)
				{
					departmentid=department.getId();
				}
				
				Intent intent=new Intent(context,SearchFriendListActivity.class);
				intent.putExtra("schoolid", schoolid);
				intent.putExtra("departmentid", departmentid);
				intent.putExtra("searchkey", search_edit.getText().toString());
				
	
				startActivity(intent);
			}
		});
		
		department_complete_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Only hides the wheel; the department was already applied by the wheel listener
				// as it scrolled.
				department_rel.setVisibility(View.GONE);
				search_bt.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Rename duplicate check. Keeping the same name never counts as a duplicate. For example,
	 * renaming "A" to "A" returns false, and renaming "A" to "B" while a group "B" exists returns
	 * true. The match is exact and case-sensitive.
	 */
	private boolean isSameGroup(String name,String currentname){
		boolean isSame=false;
		if(!name.equals(currentname)){
			for(FriendGroup group:groupList){
				if(group.getText().equals(name)&&!group.getText().equals(currentname)){
					isSame=true;
					break;
				}
			}
		}
		return isSame;
	}
	
	/**
	 * True if any group in groupList has exactly this name (case-sensitive).
	 */
	private boolean isSameGroup(String name){
	boolean isSame=false;
	for(FriendGroup group:groupList){
		if(group.getText().equals(name)){
			isSame=true;
			break;
		}
	}
	return isSame;
}
	
	private void hideinput(){
		Input.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Switches on resultCode, not requestCode, so SearchWithSchoolActivity must finish with
		// result code 100. Choosing a school always resets the department to "不限". A school with
		// departments [X, Y] gives the wheel ["不限", X, Y].
		switch (resultCode) {
		case 100:
			
			searchSchool=(SchoolWithDepartment) data.getSerializableExtra("school");
			departmentname_tv.setText("不限");
			department=null;
			if(searchSchool!=null){
				schoolname_tv.setText(searchSchool.getName());
				departMentList=searchSchool.getAqDepartMent();
				if(departMentList!=null&&departMentList.size()>0){
					departMentList.add(0, new Department("不限"));
				}
			}else{
				schoolname_tv.setText("不限");
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key closes the screen and consumes the event; other keys go to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void  sendDeleteAuthentification(final String address,final String loginAddress,final String name,final String type)
	{
		// POSTs a record with the address, login address, name and type; deletefriend passes type
		// "5". The reply is parsed as FriendAuthentification JSON, and if parsing yields null,
		// code 9 is posted.
		String url = CommonUtils.getInstance(context).getServerURl()+ "/lexueserver/latest/addAuthentification.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("address", address);
		map.put("type", type);
		map.put("loginAddress", loginAddress);
		map.put("name", name);
		
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url,map,
				new Response.Listener<String>() {

					public void onResponse(String message) {
						if(message==null||"".equals(message)||"sessionTimeout".equals(message))
						{
							handler.sendEmptyMessage(-7);
						}else{
							Gson gson=new Gson();
							FriendAuthentification authen=gson.fromJson(message, FriendAuthentification.class);
							if(authen==null)
							{
								handler.sendEmptyMessage(9);
							}
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(-7);
					}
				}), FriendSearchActivity.class.getName(), 20000);
	}
	
	private void  sendDeleteMessage(final User user)
	{
		// First sends a subscribe presence with property type "REMOVE" to the friend's
		// username@domain address. A failure here posts code 9, but the chat message below is
		// still built and sent.
		Presence per = new Presence(Presence.Type.subscribe);
        per.setTo(user.getUserName()+"@"+CommonUtils.getDomain());
        per.setProperty("name",user.getName());
        per.setProperty("type","REMOVE");
        try 
        {
			XmppTool.getInstance(context).getConnection().sendPacket(per);
		} catch (XMPPException e) {
			handler.sendEmptyMessage(9);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(9);
			e.printStackTrace();
		}
        
        
        // The payload is the JSON of a record holding this account's id and user name, prefixed
        // with the same type string used in the handler broadcasts.
        String username=CommonUtils.getInstance(context).getShareUtils().getString("accountId");
        Friend_Delete_MsgRecord record=new Friend_Delete_MsgRecord();
        record.setDeleteUserName(username);
        record.setDeleteName(CommonUtils.getInstance(context).getShareUtils().getString("userName"));
        Gson gson=new Gson();
        String recordstring=gson.toJson(record);
        
        String msg="*+-@=-*d*e*l*f*r*i*e*n*d"+recordstring;
     
     	String currentTime = GlobalShared.getServerTime();
 		// The message is stored locally as outgoing before it is sent. The returned uuid becomes
 		// both the packet id and the "id" property, which ties the stored row to the sent packet.
 		String id=dataBaseManager.insertSendMessage(null, Constant.ConValue.TEMP_USER, msg, currentTime, "OUT", CommonUtils.getInstance(context).getOwnId(), 0, -1).getAsString("uuid");
 		
 		try {
			ChatManager chatManager = XmppTool.getInstance(context).getChatManager();
			// With no chat manager, nothing is sent and no failure code is posted; the stored row
			// stays.
			if (chatManager != null) {
				Chat newchat = chatManager.createChat(user.getUserName() + "@"+ CommonUtils.getDomain(), null);
				org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message();
				m.setFrom(CommonUtils.getInstance(context).getShareUtils().getString("ownId")+ "/" + "iphone-feedback");
				m.setTo(user.getUserName() + "@" + CommonUtils.getDomain());
				m.setType(org.jivesoftware.smack.packet.Message.Type.chat);
				m.setBody(msg);
				m.setPacketID(id);
				
				// Marks the chat state as active and asks for an offline message event before
				// sending.
				ChatStateExtension extension = new ChatStateExtension(ChatState.active);
				m.addExtension(extension);
				
				MessageEvent e = new MessageEvent();
				e.setOffline(true);
				m.addExtension(e);
				
				m.setProperty("id", id);
				String name = CommonUtils.getInstance(context).getShareUtils().getString("userName");
				
				m.setProperty("name", name);
				m.setProperty("type", 0);
				newchat.sendMessage(m);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(9);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(9);
		}
	}

	/**
	 * Does nothing for a null user. POSTs the removal with the friend's username, group id and
	 * teacher id plus this account's teacher id. Only an empty reply counts as success. On success
	 * it notifies the friend over XMPP and records the removal on the server. It then takes the
	 * friend's unread count off the global total and deletes the stored messages, then drops the
	 * friend from the user map.
	 */
	private void deletefriend(final User user) {
		if(user!=null){
			String url = CommonUtils.getInstance(context).getServerURl()+ "/lexueserver/desktop/friend/removeFriend.do";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("removeUserName", user.getUserName());
			map.put("currentTeacherId", currentteacherid);
			map.put("groupId", user.getGroupId());//分组id
			map.put("teacherId", user.getTeacherId());//老师id
			
			VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url,map,
					new Response.Listener<String>() {
						public void onResponse(String message) {
							if(message==null||"sessionTimeout".equals(message))
							{
								handler.sendEmptyMessage(-7);
							}else
							{
								if("".equals(message))
								{
									sendDeleteMessage(user); 
									String address=CommonUtils.getInstance(context).getShareUtils().getString("accountId");
									String username=CommonUtils.getInstance(context).getShareUtils().getString("userName");
									sendDeleteAuthentification(address, user.getUserName(), username, "5");
									
									/** 修改消息数量 */
									Constant.ConValue.ALL_MESSAGE=Constant.ConValue.ALL_MESSAGE-user.getMsgCount();
									CommonUtils.getInstance(context).callBackRetMsgCountShowMsgState();//刷新消息数量
									user.setMsgCount(0);
									TabReceiverManager.sendTabReflashBroadcast(context);
									
									dataBaseManager.deleteMessage(user, true);
									if(GlobalShared.getAllUserMap(context).containsKey(user.getUserName())){
										GlobalShared.getAllUserMap(context).remove(user.getUserName());
									}
									
								}else
								{
									handler.sendEmptyMessage(9);
								}
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							handler.sendEmptyMessage(-7);
						}
					}), FriendSearchActivity.class.getName(), 20000);
		}
	}

	private void deletegroup(final FriendGroup dto,final int position) {
		// Sends the delete request straight away; the code 6 handler has already refused the
		// default group.
		sendDelGroupHttp(dto,position);
	}
	
	private void sendDelGroupHttp(final FriendGroup dto,final int position) {
		String url = CommonUtils.getInstance(context).getServerURl() + "/lexueserver/desktop/friend/removeFriendGroup.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("groupId",dto.getId());
		
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, map,
		new Response.Listener<String>() {

			public void onResponse(String message) {
				// Only an empty reply body counts as success and posts code 1 with the row
				// position. A null reply, "sessionTimeout" or any other text posts -7.
				if(message==null||!"".equals(message)||"sessionTimeout".equals(message)){
					handler.sendEmptyMessage(-7);
				}else{
					Message msg=handler.obtainMessage(1);
					msg.arg1=position;
					handler.sendMessage(msg);
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(-7);
			}
		}), FriendSearchActivity.class.getName(), 20000);
	}
}
