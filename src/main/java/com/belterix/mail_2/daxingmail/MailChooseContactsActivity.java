/*
 * Lets the user pick mail recipients from the current user's school department tree and returns
 * them to the caller. getData posts the school id to the server, parses the reply into a
 * LevelWithSchool tree, and the MailHandler shows it. The handler also indexes every node in
 * allTeacherMap and applies the recipients passed in through the intent. Checking a row goes
 * through setCheck and setCheckOtherDto, which keep lisId (the chosen members) and
 * saveSonAndfatherMap (checked children per parent) in step. The checked state also spreads up to
 * parent departments. A breadcrumb bar of TextViews lets the user walk back up the tree. saveData
 * puts the lisId values into the result with code 200.
 */
package com.belterix.mail_2.daxingmail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.BaseActivity;
import com.belterix.Constant;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.mail_2.daxingmail.bin.DxReceiverDTO;
import com.belterix.mail_2.daxingmail.bin.LevelWithSchool;
import com.belterix.model.User;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WeakHandler;
import com.belterix.util.WindowsUtils;
import com.belterix.view.hlv.HListView;
import com.belterix.volley.StringPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MailChooseContactsActivity extends BaseActivity{
	
	private static final int UPADTEUP_DATA = 101;
	private static final int UPADTEUP_UI = 102;
	
	/**
	 * Cache of loaded school trees keyed by school name, so switching back to a school in
	 * onActivityResult skips the network request.
	 */
	private Map<String, LevelWithSchool> schoolmap=new HashMap<String, LevelWithSchool>();
	private RelativeLayout chooseschool_rel;
	private TextView schoolname_tv;
	
	

	/** 标题栏控件
	 */
	private LinearLayout app_back_lin;
	
	/** 标题栏控件
	 */
	private TextView app_back_title;
	
	/** 标题栏控件<br>
	 * 	标题的名称
	 */
	private TextView app_title_titleName;
	
	/** 标题栏控件<br>
	 * 	右边设置按钮
	 */
	private TextView app_right_text;
	
	private HorizontalScrollView hs_act_mail_tree;
	private LinearLayout ll_act_mail_tree;
	private ListView lv_act_mail_tree;
	private  MailChooseContactsAdapter adapter;
	
	
	private LinearLayout linear_title_bar_group;
	private EditText et_search_keyword;
	
	/**添加联系人容器
	 */
	private HListView hlv_chooseman;
	
	/**
	 * Root of the tree most recently parsed by getData or taken from schoolmap; message 101 reads
	 * it.
	 */
	private LevelWithSchool currentschool;

	
	private String schoolid="";
	private String schoolname="";
	/**
	 * Label of the first breadcrumb, which leads back to the top level of the tree.
	 */
	private String treeboot="";
	private SearchContactsDialog searchDialog;
	/**
	 * Department id to the child list shown for it, so a breadcrumb click can restore that level;
	 * Constant.ConValue.firstId holds the top level.
	 */
	public Map<String, List<LevelWithSchool>> mapLinked=new HashMap<String, List<LevelWithSchool>>();
	/**
	 * Node id to a map of father id to node, because the same id can sit under several
	 * departments; each entry is one instance of that node in the tree.
	 */
	private Map<String, HashMap<String, LevelWithSchool>> allTeacherMap=new HashMap<String, HashMap<String,LevelWithSchool>>();
	/**
	 * Father id to the checked children recorded under it, keyed by child id; comparing its size
	 * with the father's child count decides whether the father is fully checked.
	 */
	private Map<String, HashMap<String, LevelWithSchool>> saveSonAndfatherMap=new HashMap<String, HashMap<String,LevelWithSchool>>();
	/**
	 * Selected receivers keyed by id; its size is shown as "完成(n)" and its values are returned by
	 * saveData.
	 */
	private HashMap<String, DxReceiverDTO> lisId=new HashMap<String, DxReceiverDTO>();
	/**
	 * Receivers passed in by the caller or picked in search that are not yet matched in a loaded
	 * tree; message 101 removes each one once it is found.
	 */
	private ArrayList<DxReceiverDTO> startid=new ArrayList<DxReceiverDTO>();
	private boolean isfirst=true;
	
	/**
	 * Sets the checked flag on every instance in the given map but leaves lisId and
	 * saveSonAndfatherMap alone; message 101 pairs it with choosefather.
	 */
	private void setCheckedMapDTO(HashMap<String, LevelWithSchool> dtoMap,boolean isChecked){
		Set<Entry<String, LevelWithSchool>> set=dtoMap.entrySet();
		for (Iterator<Entry<String, LevelWithSchool>> it = set.iterator(); it.hasNext();) {
			Entry<String, LevelWithSchool> entry=it.next();
			entry.getValue().setChecked(isChecked);
		}
	}
	/**
	 * Records node goid as a checked child under each of its fathers, then marks a father instance
	 * checked when its child count equals the number of children recorded for it. It then repeats
	 * the step for the father id, so the recursion climbs until a father id has no entry in
	 * allTeacherMap. For example, with department D holding members m1 and m2, and both
	 * preselected, the second call leaves two entries under D, which matches D's two children, so
	 * D is checked.
	 */
	private void choosefather(String goid) {
		//加入map
		Set<Entry<String, LevelWithSchool>> set=allTeacherMap.get(goid).entrySet();
		for (Iterator<Entry<String, LevelWithSchool>> it = set.iterator(); it.hasNext();) {
			Entry<String, LevelWithSchool> entry=it.next();
			String fatherId=entry.getValue().getFatherId();
			if(isNotNull(fatherId)){
				
				if(saveSonAndfatherMap.get(fatherId)!=null&&saveSonAndfatherMap.get(fatherId).size()>0){
					saveSonAndfatherMap.get(fatherId).put(goid, entry.getValue());
				}else{
					HashMap<String, LevelWithSchool> myhashMap=new HashMap<String, LevelWithSchool>();
					myhashMap.put(goid, entry.getValue());
					saveSonAndfatherMap.put(fatherId, myhashMap);
				}
				if(allTeacherMap.containsKey(fatherId)){
					//父节点的子节点全部选中时，父节点也设为选中
					
					Set<Entry<String, LevelWithSchool>> setfather=allTeacherMap.get(fatherId).entrySet();
					for (Iterator<Entry<String, LevelWithSchool>> itfather = setfather.iterator(); itfather.hasNext();) {
						Entry<String, LevelWithSchool> entryfather=itfather.next();
						if(entryfather.getValue().getChildren()!=null&&entryfather.getValue().getChildren().size()>0){
							if(entryfather.getValue().getChildren().size()==saveSonAndfatherMap.get(fatherId).size()){
								entryfather.getValue().setChecked(true);	
							}
						}
					}
					
					// Recurses even when the father was not checked, so the father is recorded
					// under its own father as well.
					choosefather(fatherId);
				}	
				
			}
		}
	}

	/**
	 * Toggles a node and its whole subtree; only "member" nodes are added to or removed from
	 * lisId, and a member already in lisId is not replaced.
	 */
	private void setCheck(boolean isChecked ,LevelWithSchool dto) {
		dto.setChecked(isChecked);
		if(dto.getType().equals("member")){
			if(isChecked){
				if (!lisId.containsKey(dto.getId())) {
					lisId.put(dto.getId(),
							new DxReceiverDTO(dto.getId(), "member", schoolname, dto
									.getText(), "normal"));
				}
			}else if (lisId.containsKey(dto.getId())) {
				lisId.remove(dto.getId());
			}
		}
		// Syncs the other instances of the same id and updates the saved counts of their fathers.
		if(allTeacherMap!=null&&dto!=null&&allTeacherMap.get(dto.getId())!=null){
			setCheckOtherDto(isChecked, dto);
		}
		// Expects getChildren to be non-null even on members.
		if (dto.getChildren().size() > 0) {
			for (LevelWithSchool d : dto.getChildren()) {
				setCheck(isChecked, d);
			}
		}
	}

	/**
	 * Back cancels any pending department request tagged with this class name and consumes the
	 * key, so it is not passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean isTrue = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				VolleyUtils.getInstance().cancelPendingRequests(MailChooseContactsActivity.class.getName());
				isTrue = true;
				break;
		}
		if (!isTrue)
			isTrue = super.onKeyDown(keyCode, event);
		return isTrue;
	}
	
	/**
	 * 同步同一节点的所有副本的选中状态，并向上更新父节点
	 */
	private void setCheckOtherDto(boolean isChecked, LevelWithSchool dto) {
		// Runs once per instance of dto, that is once per father; each father id gets its own
		// entry in saveSonAndfatherMap.
		Set<Entry<String, LevelWithSchool>> setcheck=allTeacherMap.get(dto.getId()).entrySet();
		for (Iterator<Entry<String, LevelWithSchool>> itcheck = setcheck.iterator(); itcheck.hasNext();) {
			Entry<String, LevelWithSchool> entrycheck=itcheck.next();
			entrycheck.getValue().setChecked(isChecked);
			
			String fatherId=entrycheck.getValue().getFatherId();
			
			// On check the child is recorded under the father; if that makes the father full, the
			// method recurses on the father, so the checked state can climb several levels.
			if(isChecked){
				if(saveSonAndfatherMap.get(fatherId)!=null&&saveSonAndfatherMap.get(fatherId).size()>0){
					if(!saveSonAndfatherMap.get(fatherId).containsKey(dto.getId())){
						saveSonAndfatherMap.get(fatherId).put(dto.getId(), dto);
						
						//通过fatherId,查找父节点
						if(allTeacherMap.get(fatherId)!=null&&allTeacherMap.get(fatherId).values()!=null&&allTeacherMap.get(fatherId).values().size()>0){
							// Takes any one instance of the father; they share the id, so their
							// saved children are the same.
							LevelWithSchool fatherdto=allTeacherMap.get(fatherId).values().iterator().next();
							int num=0;
							// Counts the distinct members checked under the father; see
							// getSavesonmapSize.
							num=this.getSavesonmapSize(fatherdto, null, num);
							fatherdto.setCheckNum(num);
							if(fatherdto!=null&&fatherdto.getChildren()!=null){
								if(saveSonAndfatherMap.get(fatherId)!=null){
									// The father counts as full when its child count equals either
									// the number of checked direct children or the member count in
									// checkNum.
									if((fatherdto.getChildren().size()==saveSonAndfatherMap.get(fatherId).size())||(fatherdto.getChildren().size()==saveSonAndfatherMap.get(fatherId).size())||(fatherdto.getChildren().size()==fatherdto.getCheckNum())){
										setCheckOtherDto(isChecked, fatherdto);
									}
								}
							}
						}
					}
				}else{
					HashMap<String, LevelWithSchool> myhashMap=new HashMap<String, LevelWithSchool>();
					myhashMap.put(dto.getId(), dto);
					saveSonAndfatherMap.put(fatherId, myhashMap);
					
					if(allTeacherMap.get(fatherId)!=null&&allTeacherMap.get(fatherId).values()!=null&&allTeacherMap.get(fatherId).values().size()>0){
						LevelWithSchool fatherdto=allTeacherMap.get(fatherId).values().iterator().next();
						int num=0;
						num=this.getSavesonmapSize(fatherdto, null, num);
						fatherdto.setCheckNum(num);
						if(fatherdto!=null&&fatherdto.getChildren()!=null){
							if(saveSonAndfatherMap.get(fatherId)!=null){
								if((fatherdto.getChildren().size()==saveSonAndfatherMap.get(fatherId).size())||(fatherdto.getChildren().size()==saveSonAndfatherMap.get(fatherId).size())||(fatherdto.getChildren().size()==fatherdto.getCheckNum())){
									setCheckOtherDto(isChecked, fatherdto);
								}
							}
						}
					}
				}
			}else{
				
				// On uncheck the child is only removed from its father's record, and any father
				// instance left with fewer recorded children is unchecked. This step does not
				// recurse, so only the immediate father is cleared here.
				if(saveSonAndfatherMap.get(fatherId)!=null)
				{
					
					if(saveSonAndfatherMap.get(fatherId).containsKey(dto.getId())){
						saveSonAndfatherMap.get(fatherId).remove(dto.getId());
					}
				
				   if(allTeacherMap.get(fatherId)!=null){
					   Set<Entry<String, LevelWithSchool>> setfather=allTeacherMap.get(fatherId).entrySet();
						for (Iterator<Entry<String, LevelWithSchool>> itfather = setfather.iterator(); itfather.hasNext();) {
							Entry<String, LevelWithSchool> entryfather=itfather.next();
							if(entryfather.getValue().getChildren()!=null&&saveSonAndfatherMap.get(fatherId)!=null){
								if(entryfather.getValue().getChildren().size()>0){
									if(entryfather.getValue().getChildren().size()!=saveSonAndfatherMap.get(fatherId).size()){
										entryfather.getValue().setChecked(false);	
									}
								}
								
							}
						}
				   }
				}
			}
		}
	}
	
	/**
	 * Counts distinct member ids reachable through saveSonAndfatherMap from fatherdto, descending
	 * into recorded children that are not members. alllist carries the ids already seen across the
	 * recursion. For example, D records m1, m2 and sub-department S, and S records m1 and m3: the
	 * count is m1 and m2, then m3 from S, giving 3.
	 */
	private int getSavesonmapSize(LevelWithSchool fatherdto,List<String> alllist,int all_size){
		if(alllist==null){
			alllist=new ArrayList<String>();
		}
		if(fatherdto!=null&&fatherdto.getId()!=null&&saveSonAndfatherMap.get(fatherdto.getId())!=null){
			for(LevelWithSchool child:saveSonAndfatherMap.get(fatherdto.getId()).values()){
				if(child.getType().equals("member")){
					if(!alllist.contains(child.getId())){
						alllist.add(child.getId());
						all_size=alllist.size();
					}		
				}else{
					all_size=getSavesonmapSize(child, alllist, all_size);
				}
			}
		}

		return all_size;
	}
	
	
	/**
	 * Same count as getSavesonmapSize, then adds members recorded under any non-member child in
	 * the tree, even one that is not itself recorded under its father. The adapter uses this count
	 * for its "checked/total" label.
	 */
	private int getSavesonmapSizeNew(LevelWithSchool fatherdto,List<String> alllist,int all_size){
		if(alllist==null){
			alllist=new ArrayList<String>();
		}
		if(fatherdto!=null&&fatherdto.getId()!=null&&saveSonAndfatherMap.get(fatherdto.getId())!=null){
			for(LevelWithSchool child:saveSonAndfatherMap.get(fatherdto.getId()).values()){
				if(child.getType().equals("member")){
					if(!alllist.contains(child.getId())){
						alllist.add(child.getId());
						all_size=alllist.size();
					}		
				}else{
					all_size=getSavesonmapSize(child, alllist, all_size);
				}
			}
		}

		// Reuses the same alllist, so members already counted are not counted twice.
		all_size=getChildSavesonmapSize(fatherdto, alllist, all_size);
		
		return all_size;
	}
	
	/**
	 * Walks every non-member descendant of fatherdto and adds the distinct member ids recorded
	 * directly under each; fatherdto's children list must be non-null.
	 */
	private int getChildSavesonmapSize(LevelWithSchool fatherdto,List<String> alllist,int all_size){
		
		for(LevelWithSchool child:fatherdto.getChildren()){
			if(!child.getType().equals("member")){
				if(child!=null&&child.getId()!=null&&saveSonAndfatherMap.get(child.getId())!=null){
					for(LevelWithSchool childtwo:saveSonAndfatherMap.get(child.getId()).values()){
						if(childtwo.getType().equals("member")){
							if(!alllist.contains(childtwo.getId())){
								alllist.add(childtwo.getId());
								all_size=alllist.size();
							}		
						}
					}
				}
				all_size=getChildSavesonmapSize(child, alllist, all_size);
			}
		
		
		}

		
		return all_size;
	}
	
	/**
	 * 添加导航路径项，点击后返回对应层级
	 */
	private void addLinearLayoutView(String groupname,String id,int position){
		// Each crumb stores its department id and list position in a Bundle tag, which the click
		// handler reads back.
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(10, 0, 0, 0);
		layoutparams.gravity=Gravity.CENTER_VERTICAL;
		TextView tv=new TextView(this);
		tv.setLayoutParams(layoutparams);
		tv.setTextSize(16F);
		Bundle bundle=new Bundle();
		bundle.putString("id", id);
		bundle.putInt("position", position);
		tv.setTag(bundle);
		tv.setText(groupname+" 〉  ");
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=(Bundle) v.getTag();
				String id=bundle.getString("id");
				int position=bundle.getInt("position");
				adapter.updatelist(mapLinked.get(id));
				// Position -1 means no scroll; otherwise the list jumps to the row the user had
				// tapped to go deeper.
				if(position!=-1){
					lv_act_mail_tree.setSelection(position);
				}
				int index=ll_act_mail_tree.indexOfChild(v);
				// The first crumb is the top level, so clicking it clears the whole bar and hides
				// it; any other crumb keeps itself and drops only the crumbs after it.
				if(index==0){
					ll_act_mail_tree.removeViews(index, ll_act_mail_tree.getChildCount());
					hs_act_mail_tree.setVisibility(View.GONE);
				}else{
					ll_act_mail_tree.removeViews(index+1, ll_act_mail_tree.getChildCount()-index-1);
				}
			}
		});
		ll_act_mail_tree.addView(tv);
	}

	/**
	 * startid must be read before setview, because setview shows its size on the done button;
	 * getData runs last, once the views and listeners exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mailchoosecontacts_main_layout);
		treeboot=getResources().getString(R.string.treeboot);
		String username =CommonUtils.getInstance(context).getShareUtils().getString("accountId");
		
		// Looks up the logged-in account's user record to get the school whose tree is loaded
		// first.
		schoolid = ((User)GlobalShared.getAllUserMap(context).get(username)).getSchoolId();
		schoolname = ((User)GlobalShared.getAllUserMap(context).get(username)).getSchoolName();
		// Expects the caller to pass an "id" list, possibly empty; each entry is preselected under
		// its receiver id.
		startid=(ArrayList<DxReceiverDTO>) getIntent().getSerializableExtra("id");
		for(DxReceiverDTO dto:startid){
			lisId.put(dto.getReceiver(), dto);
		}
		setview();
		onclick();
		getData();
	};
	private MailHandler handler=new MailHandler(this);
	
	/**
	 * Runs server results and search picks on the main thread; it reads the activity through the
	 * weak owner.
	 */
	private class MailHandler extends WeakHandler<MailChooseContactsActivity>{
		
		public MailHandler(MailChooseContactsActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			MailChooseContactsActivity act = getOwner();
			switch (msg.what) {
				// Covers any failed load (network error, empty or "sessionTimeout" reply, bad
				// JSON, or a tree with no children): it shows a toast and closes the screen.
				case -7:
					IMToast.getInstance(act.context).showToast("网络连接异常，请检查网络或稍后再次尝试");
					act.ProgressDialogView(false);
					act.finish();
					break;
				// currentschool is ready: the handler caches it, shows its top level and resets
				// the breadcrumbs.
				case 101:
					act.ProgressDialogView(false);
					if(!act.schoolmap.containsKey(act.currentschool.getText())){
						act.schoolmap.put(act.currentschool.getText(), act.currentschool);
					}
					if(act.adapter==null){
						act.adapter = new MailChooseContactsAdapter(act.context, act.currentschool.getChildren(), act.handler);
						act.lv_act_mail_tree.setAdapter(act.adapter);
					}else{
						act.adapter.updatelist(act.currentschool.getChildren());
					}
					act.lv_act_mail_tree.setSelection(0);
					act.mapLinked.clear();
					act.ll_act_mail_tree.removeAllViews();
					act.hs_act_mail_tree.setVisibility(View.GONE);
					act.mapLinked.put(Constant.ConValue.firstId, act.currentschool.getChildren());
					// The index is rebuilt for the new tree before preselection, because the
					// lookups below depend on it.
					act.allTeacherMap.clear();
					act.setAllTeacherMap(act.currentschool);
					// Only ids found in this tree are applied and removed; the rest stay in
					// startid for a later school.
					if(act.startid.size()>0){
						ArrayList<DxReceiverDTO> removelist=new ArrayList<DxReceiverDTO>();
						for(DxReceiverDTO dto:act.startid){
							if(act. allTeacherMap.get(dto.getReceiver())!=null){
								act. setCheckedMapDTO(act.allTeacherMap.get(dto.getReceiver()), true);
								act. choosefather(dto.getReceiver());
								removelist.add(dto);
							}
						}
						act.startid.removeAll(removelist);
					}
					act.ProgressDialogView(false);
					break;
				// Sent when the search view is closed; it brings back the title bar hidden when
				// search opened.
				case 402:
					act.linear_title_bar_group.setVisibility(View.VISIBLE);
					WindowsUtils.HideInputManager(act);
					break;
				// A search pick: if the id is in the loaded tree, one instance is checked through
				// setCheck, which syncs the others and lisId.
				case 403:
				{
					final DxReceiverDTO ReceiverDTO= (DxReceiverDTO) msg.obj;
					if(act.allTeacherMap!=null&&act.allTeacherMap.containsKey(ReceiverDTO.getReceiver())){
						Iterator<LevelWithSchool> it = act.allTeacherMap.get(ReceiverDTO.getReceiver()).values().iterator();
						if(it.hasNext()){
							final LevelWithSchool dto = it.next();
							if(dto!=null){
								act.setCheck(true, dto);
								act.adapter.notifyDataSetChanged();
								if (act.lisId.size() > 0) {
									act.app_right_text.setText("完成(" + act.lisId.size() + ")");
								}else{
									act.app_right_text.setText("完成");
								}
							}
						}
						
					}
					else{
						// Not in this tree: the pick is stored straight into lisId, and into
						// startid so it is checked if a school containing it loads.
						act.lisId.put(ReceiverDTO.getReceiver(),ReceiverDTO);
						act.startid.add(ReceiverDTO);
					}
					if (act.lisId.size() > 0) {
						act.app_right_text.setText("完成(" + act.lisId.size() + ")");
					}else{
						act.app_right_text.setText("完成");
					}
				}
					break;
			}
			
		}
	}
	private void setview() {
		linear_title_bar_group=(LinearLayout) findViewById(R.id.linearlayout_title_bar);
		
		app_right_text=(TextView) findViewById(R.id.headview_right_text);
		app_right_text.setVisibility(View.VISIBLE);
		app_right_text.setClickable(true);
		// Uses startid here because lisId holds the same entries at this point.
		if(startid.size()>0){
			app_right_text.setText("完成("+startid.size()+")");
		}else{
			app_right_text.setText("完成");
		}
		
		
		app_back_lin = (LinearLayout)findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		
		app_title_titleName=(TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText("选择收件人");
		
		app_back_title = (TextView)findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel1);
		
		et_search_keyword=(EditText) findViewById(R.id.et_search_keyword);
		// Not focusable, so a tap opens SearchContactsDialog instead of the keyboard.
		et_search_keyword.setFocusable(false);
		
		chooseschool_rel=(RelativeLayout) findViewById(R.id.mailchoosecontacts_rel_chooseschool);
		schoolname_tv=(TextView) findViewById(R.id.mailchoosecontacts_tv_schoolname);
		hlv_chooseman=(HListView) findViewById(R.id.mailchoosecontacts_hlv_chooseman);
		hs_act_mail_tree = (HorizontalScrollView) findViewById(R.id.hs_mailchoosecontacts_tree);
		ll_act_mail_tree = (LinearLayout) findViewById(R.id.ll_mailchoosecontacts_tree);
		lv_act_mail_tree = (ListView) findViewById(R.id.lv_mailchoosecontacts_tree);
		
		schoolname_tv.setText(schoolname);
	}
	
	
	private void onclick() {

		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		et_search_keyword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(searchDialog==null){
					// The dialog is created once and reused; it gets the handler so it can post
					// messages 402 and 403.
					searchDialog=new SearchContactsDialog(context,handler);
				}
				searchDialog.show();
				linear_title_bar_group.setVisibility(View.GONE);
			}
		});

        app_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveData();

            }
        });
        chooseschool_rel.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, MailChooseSchoolActivity.class);
				// Result is handled in onActivityResult, which does not check the request code.
				startActivityForResult(intent, 100);
			}
		});
    }
	
	/**
	 * Indexes every node of the subtree under its id and father id; a node with a blank father id
	 * is not indexed, but its children still are.
	 */
	private void setAllTeacherMap(LevelWithSchool dto) {
		String fatherId=dto.getFatherId();
		String id= dto.getId();
		if(isNotNull(fatherId)){
			if(allTeacherMap.get(id)!=null&&allTeacherMap.get(id).size()>0){
				allTeacherMap.get(id).put(fatherId, dto);
			}else{
				HashMap<String, LevelWithSchool> myhashMap=new HashMap<String, LevelWithSchool>();
				myhashMap.put(fatherId, dto);
				allTeacherMap.put(id, myhashMap);
			}	
		}
		if(dto.getChildren()!=null&&dto.getChildren().size()>0){
			for(LevelWithSchool d:dto.getChildren()){
				setAllTeacherMap(d);
			}
		}
	}
	
	/**
	 * True only for a non-null string with non-whitespace content.
	 */
	private boolean isNotNull(String str){
		return str != null && !"".equals(str.trim());
	}
	
	
	/**
	 * Shows one tree level. A row click on a department goes one level down, while a click on a
	 * member or on the check box toggles selection.
	 */
	class MailChooseContactsAdapter extends BaseAdapter{
		private Context context;
		private List<LevelWithSchool> list;
		private Handler handler;
		public MailChooseContactsAdapter(Context context,
				List<LevelWithSchool> list, Handler handler) {
			this.context = context;
			this.list = list;
			this.handler = handler;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Swaps the shown level; the list is used as given, not copied.
		 */
		public void updatelist(List<LevelWithSchool> list){
			this.list=list;
			notifyDataSetChanged();
		}
		public List<LevelWithSchool> getlist(){
			return this.list;
		}
		
		private void setCheckBackGroud(ImageButton ib,LevelWithSchool dto) {
			if(dto.isChecked()){
				ib.setBackgroundResource(R.drawable.btn_check_on_normal_holo_light);
			}else{
				ib.setBackgroundResource(R.drawable.btn_check_off_normal_holo_light);
			}
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.mailroster_item, parent, false);
				holder=new ViewHolder();
				holder.name=(TextView)convertView.findViewById(R.id.tv_mailrost_name);
				holder.ib_check=(ImageButton)convertView.findViewById(R.id.ib_mailrost_name);
				holder.ivflag=(ImageView) convertView.findViewById(R.id.iv_mailrost_group_image);
				holder.lin =(LinearLayout) convertView.findViewById(R.id.lin_mailrost_name);
				holder.num=(TextView) convertView.findViewById(R.id.tv_mailrost_num);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			
			// Reads the indexed instance for this id and father; every listed node needs an
			// allTeacherMap entry, which message 101 builds before the list is filled.
			final LevelWithSchool dto=allTeacherMap.get(list.get(position).getId()).get(list.get(position).getFatherId());
			if(dto.getType().equals("member")){
				holder.ivflag.setImageResource(R.drawable.icon_contacts_choosecontacts);
				holder.num.setVisibility(View.GONE);
			}else if(dto.getType().equals("department")){
				holder.ivflag.setImageResource(R.drawable.group_off);
				holder.num.setVisibility(View.VISIBLE);
				// Recomputed on every redraw so the "(checked/total)" label follows setCheck
				// changes after notifyDataSetChanged.
				int num = 0;
				num=getSavesonmapSizeNew(dto, null, num);
				dto.setCheckNum(num);
				holder.num.setText("("+num+"/"+dto.getTotalSize(context,allTeacherMap)+")");
			}
			
			final ViewHolder holder1=holder;
			holder.lin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dto.getType().equals("member")){
						// The background is painted from the state before the toggle; the
						// notifyDataSetChanged redraw then shows the new state.
						setCheckBackGroud(holder1.ib_check,dto);
						setCheck(!dto.isChecked(), dto);
						if (lisId.size() > 0) {
							app_right_text.setText("完成(" + lisId.size() + ")");
						}else{
							app_right_text.setText("完成");
						}
						notifyDataSetChanged();
					}else if(dto.getType().equals("department")){
						if (dto.getChildren() != null && dto.getChildren().size() > 0) {
							String groupName = dto.getText();
							String adapid = dto.getId();
							mapLinked.put(adapid, dto.getChildren());
							updatelist(dto.getChildren());
							// The top-level crumb is added when the bar holds fewer than two: the
							// first drill-down adds top level plus department (2), and later ones
							// add only the department.
							if (ll_act_mail_tree != null && ll_act_mail_tree.getChildCount() < 2) {
								hs_act_mail_tree.setVisibility(View.VISIBLE);
								addLinearLayoutView(treeboot, Constant.ConValue.firstId, position);
							}
							addLinearLayoutView(groupName, adapid, position);
							
						}
					}
					
				}
			});
			holder.name.setText(dto.getText());
			
			setCheckBackGroud(holder.ib_check, dto);

			holder.ib_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A department with no children has nothing to select, so its check box does
					// nothing.
					if (dto.getType().equals("department")) {
						if (dto.getChildren() == null || dto.getChildren().size() == 0) {
							return;
						}
					}
					setCheckBackGroud(holder1.ib_check, dto);
					setCheck(!dto.isChecked(), dto);
					if (lisId.size() > 0) {
						app_right_text.setText("完成(" + lisId.size() + ")");
					}else{
						app_right_text.setText("完成");
					}
					notifyDataSetChanged();
				}
			});

			return convertView;
		}
		
		private class ViewHolder{
			ImageView ivflag;
			TextView name;
			ImageButton ib_check;
			LinearLayout lin;
			TextView num;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both extras must be present; a cancelled picker returns nothing and the current school
		// stays.
		if(data!=null&&data.getStringExtra("schoolid")!=null&&data.getStringExtra("schoolname")!=null){
			schoolid=data.getStringExtra("schoolid");
			schoolname=data.getStringExtra("schoolname");
			schoolname_tv.setText(schoolname);
			// A school not yet cached is fetched; a cached one is shown again through message 101
			// without a request.
			if(!schoolmap.containsKey(schoolname)){
				getData();
			}else{
				currentschool=schoolmap.get(schoolname);
				handler.sendEmptyMessage(101);
			}
		}
	}
	
	/**
	 * Returns the lisId values as the "id" extra with result code 200 and closes the screen.
	 */
	private void saveData(){

		Intent intent=new Intent();
		Bundle bd=new Bundle();
		intent.setClass(context, DxSendMailActivity.class);
		ArrayList<DxReceiverDTO> list=new ArrayList<DxReceiverDTO>();
		list.addAll(lisId.values());
		bd.putSerializable("id", list);
		intent.putExtras(bd);
		this.setResult(200, intent);
		finish();
	}
	
	/**
	 * 获取当前学校的部门及成员数据
	 */
	private void getData() {

		ProgressDialogView(true);
		// Posts schoolId to the department list endpoint; the reply is parsed as one
		// LevelWithSchool root.
		String url = CommonUtils.getInstance(context).getServerURl() + "/lexueserver/department/list.do";
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("schoolId", schoolid);
		StringPostRequest request = new StringPostRequest(url, map,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String message) {
					// An empty body or "sessionTimeout" is treated as a failure and sends -7.
					if(!"".equals(message) && !"sessionTimeout".equals(message)){
						Gson gson = new Gson();
						try {
							currentschool=gson.fromJson(message, LevelWithSchool.class);
							// A root without children is also treated as a failure.
							if(currentschool!=null&&currentschool.getChildren()!=null&&currentschool.getChildren().size()>0){
								handler.sendEmptyMessage(UPADTEUP_DATA);
							}
							else{
								handler.sendEmptyMessage(-7);
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-7);
						}
					} else {
						handler.sendEmptyMessage(-7);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(-7);
				}
			});
		
		// Tagged with the class name so the back key can cancel it; 20000 is passed as the
		// request's timeout argument.
		VolleyUtils.getInstance().addToRequestQueue(request, MailChooseContactsActivity.class.getName(), 20000);
	}
}
