/*
 * Lets the user pick people from a contact tree of groups and persons, then shares a file with
 * them through a server request. The tree comes from GlobalShared, and setAllTeacherMap indexes
 * every node copy by its id and parent id. The list adapter shows one level at a time, and a
 * breadcrumb bar leads back up. setCheck and setCheckOtherDto keep the checked flags, the
 * chosen-people strip and a per-parent record of checked children in step. The complete button
 * runs saveData, which turns that record into user ids and opens the share dialog; the send thread
 * reports back through the handler, which shows a toast and finishes.
 */
package com.belterix.mydocument;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belterix.BaseActivity;
import com.belterix.Constant;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.SearchDialog;
import com.belterix.mail_2.adapter.ShowChoosemanAdapter;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.model.User;
import com.belterix.mydocument.model.SharePerson;
import com.belterix.util.CommonUtils;
import com.belterix.util.HttpUtils;
import com.belterix.util.IMToast;
import com.belterix.util.LogManager;
import com.belterix.util.WindowsUtils;
import com.belterix.view.hlv.HListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;

public class ShareFriendsActivity extends BaseActivity { 
  /**
   * Root level of the tree as GlobalShared returns it; onDestroy walks it to reset the checked
   * flags.
   */
  private LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist;
  /**
   * Current list adapter. MailRosterAdapter.update replaces this field with a new instance, so
   * reads of adapter.getTeacherList() always give the level on screen.
   */
  private MailRosterAdapter adapter;
  private HorizontalScrollView hs_act_mail_tree;
  private LinearLayout ll_act_mail_tree;
  private ListView lv_act_mail_tree;
  private ImageView app_back_icon;
  private TextView headview_right_text;
  private TextView app_back_title;
  private TextView app_title_titleName;
  private EditText et_search_keyword;
  private LinearLayout app_back_lin;
  private SearchDialog searchDialog;
  /**
   * Maps a group id to the list shown for it, so a breadcrumb tap can show that level again. The
   * root list sits under Constant.ConValue.firstId, and each group is added when the user opens
   * it.
   */
  public Map<String, LinkedList<TeacherTreeNodeDTO>> mapLinked = new HashMap<String, LinkedList<TeacherTreeNodeDTO>>();
  /**
   * Node id to (parent id to node). A person listed under several groups has one node per group,
   * and this index lets a change on one copy reach all of them. A root node is stored under its
   * own parent id, which may be null.
   */
  private Map<String, HashMap<String, TeacherTreeNodeDTO>> allTeacherMap = new HashMap<String, HashMap<String, TeacherTreeNodeDTO>>();
  /**
   * treeboot is the label of the first breadcrumb.
   */
  private String treeboot, ownId;
  private HListView hlv_chooseman;
  private LinearLayout linear_title_bar;
  private ShowChoosemanAdapter showchoosemanAdapter;
  private static final String TAG = "ShareFriendsActivity";
  /**
   * Parent id to (child id to node) for each checked child. setCheckOtherDto fills and empties it;
   * the counting methods read it for the (n/total) labels, and saveData reads it to collect
   * recipients.
   */
  private Map<String, HashMap<String, TeacherTreeNodeDTO>> saveSonAndfatherMap = new HashMap<String, HashMap<String, TeacherTreeNodeDTO>>();
  
  public void setSoftInputMode() {
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }
  public void HidenInputSoft() {
    WindowsUtils.HideInputManager(this);
  }
  
  /**
   * Parallel lists of names and user ids: saveData builds them, showDialog shows and sends them,
   * and closing the dialog clears them.
   */
  private ArrayList<String>unames=new ArrayList<String>();
  private ArrayList<String>uids=new ArrayList<String>();
  private String fileid;
  private String filename;
  private String alert;
  private boolean ischooseall = true;
  /**
   * Number of 70dp cells that fit across the screen, passed to ShowChoosemanAdapter.
   */
  private int hlvCount = 0;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.act_mailroster);
    // fileid is sent as fileIds and filename is shown in the dialog. alert labels the send button
    // and starts both result toasts.
    fileid=getIntent().getStringExtra("fileid");
    filename=getIntent().getStringExtra("filename");
    alert=getIntent().getStringExtra("alert");
    //计算每行显示的人数
    float scale = context.getResources().getDisplayMetrics().density;
    // Rounds 70dp to pixels. At density 2.0 this is 140, and a screen width of 1080 gives 1080 /
    // 140 = 7 by integer division.
    int width = (int) (70 * scale + 0.5f);
    hlvCount = GlobalShared.width/width;
    // InitView must run first, because IntiData attaches the adapter and the listeners to the
    // views it finds.
    InitView();
    IntiData();
  }
  
  @Override
  public void onPause(){
      super.onPause();
      // Closes the search dialog, if one was ever created, when the screen pauses.
      if (searchDialog != null) {
          searchDialog.dismiss();
      }
	}
  private void InitView(){
	  hlv_chooseman = (HListView) findViewById(R.id.mailroster_hlv_chooseman);
	  linear_title_bar = (LinearLayout) findViewById(R.id.rel_title_bar_mailroster);
	  et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
	  // The field is not focusable, so a tap opens SearchDialog rather than the keyboard. The
	  // dialog is made once with this activity's handler and then reused, and the title bar stays
	  // hidden until message 402 brings it back.
	  et_search_keyword.setFocusable(false);
	  et_search_keyword.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		  if(null == searchDialog){
			searchDialog = new SearchDialog(ShareFriendsActivity.this, handler, true);
		  }searchDialog.show();
		  linear_title_bar.setVisibility(View.GONE);
		}
	  });
      app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
      app_back_lin.setClickable(true);
      app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
      app_title_titleName.setText(R.string.contact_persons);
      app_back_title = (TextView) findViewById(R.id.headview_back_text);
      app_back_title.setText(R.string.task_list_complete);
      headview_right_text = (TextView) findViewById(R.id.headview_right_text);
      headview_right_text.setClickable(true);
      app_back_icon = (ImageView) findViewById(R.id.headview_back_btn);
      app_back_icon.setVisibility(View.GONE);
      hs_act_mail_tree = (HorizontalScrollView) findViewById(R.id.hs_act_mail_tree);
      ll_act_mail_tree = (LinearLayout) findViewById(R.id.ll_act_mail_tree);
      lv_act_mail_tree = (ListView) findViewById(R.id.lv_act_mail_tree);
      lv_act_mail_tree.setDivider(null);
      lv_act_mail_tree.setCacheColorHint(Color.TRANSPARENT);
  }
  
  /**
   * Sets the flag on every node in the map, which means on all copies of one node; the map must
   * not be null. Besides the flag, it logs the id of entries with one particular display name.
   */
  private void setCheckedMapDTO(HashMap<String,TeacherTreeNodeDTO> map,boolean ischecked){
    Set<Entry<String, TeacherTreeNodeDTO>> set = map.entrySet();
	Iterator<Entry<String, TeacherTreeNodeDTO>> it = set.iterator();
	while (it.hasNext()) {
	  Entry<String, TeacherTreeNodeDTO> entry = it.next();
	  if("张三".equals(entry.getValue().getText())){
    	 LogManager.e(TAG, "entry.getValue().getId()  " + "张三:     " + entry.getValue().getId());
	  }
	  entry.getValue().setChecked(ischecked);
	}
  }
  
  /**
   * Loads the tree, shows its root level, indexes all nodes, then wires the header buttons. The
   * right header text keeps a Boolean tag: true means the next tap checks the whole level, false
   * means it clears it.
   */
  private void IntiData(){
    ownId = CommonUtils.getInstance(context).getOwnId();
	treeboot = getResources().getString(R.string.treeboot);
    TeacherTreeNodeDTOlist = GlobalShared.getTeacherTreeNodeDTOlist(this);
    mapLinked.put(Constant.ConValue.firstId, TeacherTreeNodeDTOlist);
    adapter = new MailRosterAdapter(context, TeacherTreeNodeDTOlist);
    lv_act_mail_tree.setAdapter(adapter);
     
    for (TeacherTreeNodeDTO rootItem : TeacherTreeNodeDTOlist) {
      setAllTeacherMap(rootItem);
	}headview_right_text.setOnClickListener(new OnClickListener() {
	  @Override
	  public void onClick(View v) {
	      boolean ischeck = (Boolean) v.getTag();
	      if(ischeck){
	          headview_right_text.setText(R.string.cancle);
	      }else{
	          headview_right_text.setText(R.string.app_choose_all);
	      }
	      // Checks or clears every row of the level on screen, together with their subtrees,
	      // through setCheck.
	      for(TeacherTreeNodeDTO dto : adapter.getTeacherList()) {
	          setCheck(ischeck, dto);
      	}if (adapter.getTeacherList().get(0).getFatherId() != null && !"".equals(adapter.getTeacherList().get(0).getFatherId()) && !"[]".equals(adapter.getTeacherList().get(0).getFatherId())){
    	  	setCheckedMapDTO(allTeacherMap.get(adapter.getTeacherList().get(0).getFatherId()),ischeck);
      	}adapter.notifyDataSetChanged();
      	// Flips the tag, so the next tap does the opposite.
      	headview_right_text.setTag(!ischeck);
	  }
	});app_back_lin.setOnClickListener(new OnClickListener() {
	  @Override
	  public void onClick(View v) {
	    // The left header button, titled complete, collects the selection. It opens the share
	    // dialog, or finishes when no usable user was chosen.
	    saveData();
	  }
    });headview_right_text.setText(R.string.app_choose_all);
    // Starts in select-all mode to match the text set above.
    headview_right_text.setTag(true);
  }
  
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg){
          switch(msg.what){
          		case 0:
          			ProgressDialogView(false);
    		        IMToast.getInstance(context).showToast(alert+"失败");
                  break;
                  case 1:
                      ProgressDialogView(false);
            	      IMToast.getInstance(context).showToast(alert+"成功");
            	      finish();
                  break;
	              case 402:
	          		setSoftInputMode();
	          		linear_title_bar.setVisibility(View.VISIBLE);
	          		HidenInputSoft();
	          		break;
	              case 403:
	        		// Looks up the user's name, then the nodes filed under that name by class id.
	        		// The first node whose class id is a node in this tree is checked, and the
	        		// loop stops, so only one copy is ticked directly; setCheck then reaches the
	        		// other copies.
	        		String name = GlobalShared.getAllUserMap(context).get((String)msg.obj).getUserName();
	        		if(GlobalShared.getFilterUserMap(context).get(name).values().size() >0){
	              	  	Set<String> classId = GlobalShared.getFilterUserMap(context).get(name).keySet();
				        Iterator<String> it = classId.iterator(); 
	                  	while (it.hasNext()) {
	                  		String it_id = it.next();
	                  		if(null != allTeacherMap && null != allTeacherMap.get(it_id)){
	                  			TeacherTreeNodeDTO teacher = GlobalShared.getFilterUserMap(context).get(name).get(it_id);
	                  			if(null != teacher){
	                  				setCheck(true, teacher);
	                  	          	adapter.notifyDataSetChanged(); 
	                  	          	break;
	                  			}
	                  		}
	                  	}
	              	}break;
          }
		}
      
  };
  private boolean isNotNull(String str)
  {
	  // Returns false for null, blank text, "[]" and "0", after trimming; for example " 0 " counts
	  // as empty.
	  return str != null && !"".equals(str.trim()) && !"[]".equals(str.trim()) && !"0".equals(str.trim());
  }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	  LogManager.e(TAG, TAG+"  onDestroy()");
    	// Clears the checked flag on every node and on every copy of it, since the nodes come from
    	// GlobalShared and this screen does not create them.
    	for (TeacherTreeNodeDTO rootItem : TeacherTreeNodeDTOlist) {
		    setonDestroyCheck(false, rootItem);
		}
    }
	/**
	 * Recursive reset. It expects getChildren() to be non-null, and every node to have an entry in
	 * allTeacherMap from setAllTeacherMap.
	 */
	private void setonDestroyCheck(boolean flag,TeacherTreeNodeDTO dto){
		dto.setChecked(flag);
		setCheckedMapDTO(allTeacherMap.get(dto.getId()), flag);
		if(dto.getChildren().size() > 0){
	        List<TeacherTreeNodeDTO> list = dto.getChildren();
	        for(TeacherTreeNodeDTO item: list) {
	        	setonDestroyCheck(flag, item);
			}
	    }
	}
    
    
    
 
    private void setAllTeacherMap(TeacherTreeNodeDTO dto) 
    {
    	String fatherId = dto.getFatherId();
    	String id = dto.getId();
    	if("张三".equals(dto.getText())){
    		LogManager.e(TAG, "id:" + dto.getText() + "   " + id);
	    }
		// A node with a usable parent id joins its id's existing inner map. Otherwise, or on the
		// first sighting, a new inner map replaces any old one. Example: a person under groups A
		// and B ends as {A: copy1, B: copy2}; a root with a null parent id gets {null: root}.
		if(isNotNull(fatherId) && allTeacherMap.get(id) != null && allTeacherMap.get(id).size() > 0){
			allTeacherMap.get(id).put(fatherId, dto);
		}else{
			HashMap<String , TeacherTreeNodeDTO> map = new HashMap<String, TeacherTreeNodeDTO>();
			map.put(fatherId, dto);
			allTeacherMap.put(id, map);
		}
		if(dto.getChildren() != null && dto.getChildren().size() > 0){
			for(TeacherTreeNodeDTO item: dto.getChildren()) 
			{
				setAllTeacherMap(item);
			}
		}
	}
    
    /**
     * Appends one breadcrumb. Its tag Bundle keeps the group id, which is a key in mapLinked, and
     * the row position to scroll back to.
     */
    private void addLinearLayoutView(String groupname, String id, int position)
    {
    	LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(10, 0, 0, 0);
		layoutparams.gravity = Gravity.CENTER_VERTICAL;
		TextView tv = new TextView(this);
		tv.setLayoutParams(layoutparams);
		tv.setTextSize(16);
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putInt("position", position);
		tv.setTag(bundle);
		tv.setText(groupname + " 〉  ");
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = (Bundle) v.getTag();
				String id = bundle.getString("id");
				int position = bundle.getInt("position");
				// update ignores a null or empty list, so the current level then stays. A position
				// of -1 would skip the scroll.
				adapter.update(mapLinked.get(id));
				if(position != -1) lv_act_mail_tree.setSelection(position);
				final int index = ll_act_mail_tree.indexOfChild(v);
				// Tapping the root crumb clears the whole bar and hides it; any other crumb drops
				// only the crumbs after it. With [root, A, B] and a tap on A, index 1 removes 3 -
				// 1 - 1 = 1 view, which leaves [root, A].
				if (index == 0) {
					ll_act_mail_tree.removeViews(index, ll_act_mail_tree.getChildCount());
					hs_act_mail_tree.setVisibility(View.GONE);
				} else {
					ll_act_mail_tree.removeViews(index + 1, ll_act_mail_tree.getChildCount()
							- index - 1);
				}headview_right_text.setTag(false);
				headview_right_text.setText(R.string.cancel);
				for(TeacherTreeNodeDTO dd : adapter.getTeacherList()) {
					if(!dd.isChecked()){
						headview_right_text.setTag(true);
						headview_right_text.setText(R.string.app_choose_all);
						break;
					}
				}
			}
		});
		ll_act_mail_tree.addView(tv);
    }
    
    /**
     * Counts the distinct checked persons under dto for its (n/total) label. Direct checked
     * children come from saveSonAndfatherMap: persons are added by username, and checked groups
     * are walked by getSavesonmapSize. getChildSavesonmapSize then adds persons from subgroups
     * that are only partly checked, since those are not recorded under dto. The shared list
     * removes duplicates, so a person in two subgroups counts once.
     */
    private int getSavesonmapSizeNew(TeacherTreeNodeDTO dto, List<String> alllist, int all_size){
    	
    	if(alllist == null){
    		alllist = new ArrayList<String>();
		}
    	if(dto != null && dto.getId() != null && saveSonAndfatherMap.get(dto.getId()) != null){
			
	  	    for(TeacherTreeNodeDTO child : saveSonAndfatherMap.get(dto.getId()).values()){
	            if(child.getType()== 0){
	            	if(!alllist.contains(child.getUsername())){
	                	alllist.add(child.getUsername());
	                	// The running total is always the list size, so it only grows when a new
	                	// username is added.
	                	all_size = alllist.size();
	                }
	            } else{
					all_size = getSavesonmapSize(child, alllist, all_size);
	            }
	        }
		}
    	return getChildSavesonmapSize(dto, alllist, all_size);
    }
    
    
    /**
     * Walks group children whose stored checkNum differs from their total, adds their directly
     * checked persons, and recurses. Fully checked groups are skipped, because setCheckOtherDto
     * already records them under their parent. Example: with p1 and p2 already counted, a subgroup
     * that records {p2, p3} adds only p3, and the result is 3.
     */
    private int getChildSavesonmapSize(TeacherTreeNodeDTO dto, List<String> alllist, int all_size)
    {
      for(TeacherTreeNodeDTO child : dto.getChildren()){
        if(child.getType() == 1 && (child.getCheckNum() != child.getTotalSize(context,GlobalShared.getAllUserMap(context)))){
        	
			if(child != null && child.getId() != null && saveSonAndfatherMap.get(child.getId()) != null ){
				for(TeacherTreeNodeDTO childtwo : saveSonAndfatherMap.get(child.getId()).values()){
		            if(childtwo.getType() == 0){
		            	if(!alllist.contains(childtwo.getUsername())){
		                	alllist.add(childtwo.getUsername());
		                	all_size = alllist.size();
		                }
		            }
		        }
			}
			all_size = getChildSavesonmapSize(child, alllist, all_size);
        }
      }
      return all_size;
    }

    /**
     * Gives the same count as the first half of getSavesonmapSizeNew: the checked persons recorded
     * under dto, plus those under its recorded checked groups, found recursively. Partly checked
     * subgroups are not walked. For a null or unrecorded dto it returns all_size unchanged.
     */
    private int getSavesonmapSize(TeacherTreeNodeDTO dto, List<String> alllist, int all_size){
    	if(alllist == null){
    		alllist = new ArrayList<String>();
		}
    	if(dto != null && dto.getId() != null && saveSonAndfatherMap.get(dto.getId()) != null){
			
	  	    for(TeacherTreeNodeDTO child : saveSonAndfatherMap.get(dto.getId()).values()){
	            if(child.getType()== 0){
	            	if(!alllist.contains(child.getUsername())){
	                	alllist.add(child.getUsername());
	                	all_size = alllist.size();
	                }
	            } else{
					all_size = getSavesonmapSize(child, alllist, all_size);
	            }
	        }
			return all_size;
		}
    	return all_size;
    }
    
    /**
     * Shows one tree level. Each row is drawn from the node copy indexed for its parent, and row
     * and checkbox clicks drive selection and moving down a level.
     */
    class MailRosterAdapter extends BaseAdapter
    {
    	
    	private Context context;
    	private LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist = new LinkedList<TeacherTreeNodeDTO>();
    	
    	/**
    	 * Leaves this instance unchanged: it builds a new adapter for the list, installs it on the
    	 * list view and stores it in the activity's adapter field. A null or empty list leaves the
    	 * display as it is.
    	 */
    	public void update(LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist)
    	{
    		if(TeacherTreeNodeDTOlist != null && !TeacherTreeNodeDTOlist.isEmpty()) {
    			adapter = new MailRosterAdapter(context, TeacherTreeNodeDTOlist);
        		lv_act_mail_tree.setAdapter(adapter);
    		}
    	}
    	
    	public MailRosterAdapter(Context ctx, LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist)  
        {       
    		context = ctx;  
            // A null list keeps the empty default, so getCount returns 0.
            if (TeacherTreeNodeDTOlist != null) this.TeacherTreeNodeDTOlist = TeacherTreeNodeDTOlist;
        }

    	public LinkedList<TeacherTreeNodeDTO> getTeacherList()
    	{
    		return this.TeacherTreeNodeDTOlist;
    	}

    	
		@Override
		public int getCount() 
		{
			return this.TeacherTreeNodeDTOlist.size();
		}

		@Override
		public Object getItem(int pos) 
		{
			return this.TeacherTreeNodeDTOlist.get(pos);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		private class ViewHolder
        {
        	private LinearLayout lin;
        	private TextView name;
        	private ImageView ivflag;
        	private ImageButton ib_check;
        	private TextView num;
        }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
		    final ViewHolder holder;
		    if (convertView == null) {
		        convertView = LayoutInflater.from(context).inflate(R.layout.mailroster_item, parent,false);
		        holder = new ViewHolder();
		        holder.name = (TextView) convertView.findViewById(R.id.tv_mailrost_name);
		        holder.ib_check = (ImageButton) convertView.findViewById(R.id.ib_mailrost_name);
		        holder.ivflag = (ImageView) convertView.findViewById(R.id.iv_mailrost_group_image);
		        holder.lin = (LinearLayout) convertView.findViewById(R.id.lin_mailrost_name);
		        holder.num = (TextView) convertView.findViewById(R.id.tv_mailrost_num);
	            convertView.setTag(holder);
	        } else {
                holder = (ViewHolder) convertView.getTag();
	        }final TeacherTreeNodeDTO dto = allTeacherMap.get(TeacherTreeNodeDTOlist.get(position).getId()).get(TeacherTreeNodeDTOlist.get(position).getFatherId());
	        // Type 0 is a person: no folder icon and no count.
	        if(dto.getType() == 0){
	            holder.ivflag.setVisibility(View.INVISIBLE);
	            holder.num.setVisibility(View.GONE);
	        }else{
	          	holder.ivflag.setVisibility(View.VISIBLE);	//显示有子节点的文件夹
	          	holder.num.setVisibility(View.VISIBLE);
	          	int num = 0;
	          	// Recomputes the checked count on every draw and stores it. getChildSavesonmapSize
	          	// and setCheckOtherDto later compare this stored value with getTotalSize. The
	          	// label reads, for example, (2/5).
	          	num = getSavesonmapSizeNew(dto, null, num);
	          	dto.setCheckNum(num);
	      	    holder.num.setText("("+num+"/"+dto.getTotalSize(context,GlobalShared.getAllUserMap(context))+")");
	        }holder.lin.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	if(dto.getType() == 0){
		    		// For persons, the account id read from the share utils is refused with a
		    		// toast saying you cannot forward to yourself; any other person toggles.
		    		if(CommonUtils.getInstance(context).getShareUtils().getString("accountId").equals(dto.getUsername())){
		    			IMToast.getInstance(context).showToast("不能转发给自己");
		    		}else{
					    setCheckBackGroud(holder.ib_check, dto);
					    setCheck(!dto.isChecked(), dto);
					    MailRosterAdapter.this.notifyDataSetChanged(); 
		    		}
		    	}else{
		    		// A group opens one level down. The header starts in cancel mode and turns to
		    		// select-all when any direct child is unchecked.
		    		headview_right_text.setTag(false);
			    	headview_right_text.setText(R.string.cancle);
		    		if(dto.getChildren() != null && dto.getChildren().size() > 0) {
				        for(TeacherTreeNodeDTO d : dto.getChildren()) {
				            if(!d.isChecked()){
				            	headview_right_text.setTag(true);
				        		headview_right_text.setText(R.string.app_choose_all);
				                break;
				            }
				        }String groupName = dto.getText();
					    String adapid = dto.getId();
					    // The children go into mapLinked before update, so the crumb added below
					    // can bring this level back.
					    mapLinked.put(adapid, dto.getChildren());
					    update(dto.getChildren());
					    // Fewer than two crumbs means the user is at the root, so the bar is shown
					    // and the root crumb is added before this group's crumb. Both crumbs keep
					    // this row position.
					    if(ll_act_mail_tree != null && ll_act_mail_tree.getChildCount() < 2){
						    hs_act_mail_tree.setVisibility(View.VISIBLE);
						    addLinearLayoutView(treeboot, Constant.ConValue.firstId, position);
					    }
					    addLinearLayoutView(groupName, adapid, position);
				    }
		    	}
		      }
		    });holder.name.setText(dto.getText());
			setCheckBackGroud(holder.ib_check, dto);
		    // The checkbox toggles any row, so on a group it checks or clears the whole subtree
		    // through setCheck. Only the signed-in account is refused.
		    holder.ib_check.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	if(CommonUtils.getInstance(context).getShareUtils().getString("accountId").equals(dto.getUsername())){
		    		IMToast.getInstance(context).showToast("不能转发给自己");
		    	}else{
				    setCheckBackGroud(holder.ib_check, dto);
				    setCheck(!dto.isChecked(), dto);
				    MailRosterAdapter.this.notifyDataSetChanged();
		    	}
		      }
		    });
		    return convertView;
		}
    }
    
    private void setCheckBackGroud(ImageButton ib_check, TeacherTreeNodeDTO dto) {
    	if(dto.isChecked()) {
    		ib_check.setBackgroundResource(R.drawable.btn_check_on_normal_holo_light);
    	} else{
    		ib_check.setBackgroundResource(R.drawable.btn_check_off_normal_holo_light);
    	}
	}
    
    /**
     * Sets one node's flag, updates the chosen-people strip for persons, and syncs all copies and
     * the parent record through setCheckOtherDto. It then recurses into the children in list
     * order. Checking a leaf that is the signed-in account returns at once; clearing it is
     * allowed.
     */
    private void setCheck(boolean flag, TeacherTreeNodeDTO dto) {
    	if((flag == true && (dto.getChildren() == null || dto.getChildren().size() == 0)) && CommonUtils.getInstance(context).getShareUtils().getString("accountId").equals(dto.getUsername())){
    		return ;
    	}dto.setChecked(flag);
    	// 更新选择人员显示列表
		if (dto.getChildren() == null || (dto.getChildren().size() == 0 && dto.getType() == 0)) {
			if (flag) {
                dto.setSearchAddFlag(0);
	            // 首次给已选择人员部分添加数据
    			if (showchoosemanAdapter == null) {
    				hlv_chooseman.setVisibility(View.VISIBLE);
    				ArrayList<TeacherTreeNodeDTO> mChoiseArr = new ArrayList<TeacherTreeNodeDTO>();
    				mChoiseArr.add(dto);
    				showchoosemanAdapter = new ShowChoosemanAdapter(mChoiseArr, context, hlvCount);
    				hlv_chooseman.setAdapter(showchoosemanAdapter);
    				hlv_chooseman.setSelection(showchoosemanAdapter.getCount() - 1);
    			} else {
    			    if(hlv_chooseman.getVisibility() == View.GONE){
    			        hlv_chooseman.setVisibility(View.VISIBLE);
    			    }
	                showchoosemanAdapter.addUser(dto);
	                hlv_chooseman.setSelection(showchoosemanAdapter.getCount() - 1);
		        }
			} else {
				// 从已选择人员部分中删除当前选中的条目
				showchoosemanAdapter.deleUser(dto);
				if(showchoosemanAdapter.getCount() == 0){//如果已选择人员没有数据刷新布局
				    hlv_chooseman.setVisibility(View.GONE);
				}else{
				    hlv_chooseman.setSelection(showchoosemanAdapter.getCount() - 1);
				}
			}
		}
		
		// Nodes missing from allTeacherMap skip the copy and parent bookkeeping.
		if(null != allTeacherMap && null != dto && allTeacherMap.get(dto.getId()) != null){
			setCheckOtherDto(flag,dto);
        }
        // Children are handled after the node itself, so a group is recorded under its parent
        // before its members are recorded under it.
        if(dto.getChildren().size() > 0) {
	        List<TeacherTreeNodeDTO> list = dto.getChildren();
	        for(TeacherTreeNodeDTO item: list) {
	            setCheck(flag,item);
            }
        }
      }
      
      /**
       * Applies the flag to every copy of dto, one per parent, and keeps saveSonAndfatherMap and
       * the parents' flags in step for each parent id. Checking records dto under the parent. If
       * that entry was new, the parent's checkNum is recounted, and the parent itself is checked
       * the same way once its record is full, which carries a full selection upward. Clearing
       * removes dto from the parent's record and clears the parent's flag; that branch stays at
       * the immediate parent.
       */
      private void setCheckOtherDto(boolean flag, TeacherTreeNodeDTO dto){
          Set<Entry<String, TeacherTreeNodeDTO>> setcheck = allTeacherMap.get(dto.getId()).entrySet();
          Iterator<Entry<String, TeacherTreeNodeDTO>> itcheck = setcheck.iterator();
          while (itcheck.hasNext()) {
              Entry<String, TeacherTreeNodeDTO> entrycheck = itcheck.next();//取其中一个值
              entrycheck.getValue().setChecked(flag);
        	  String fatherId = entrycheck.getValue().getFatherId();
        	  if(flag){
        	      if(saveSonAndfatherMap.get(fatherId) != null && saveSonAndfatherMap.get(fatherId).size() > 0){
        	          if(!saveSonAndfatherMap.get(fatherId).containsKey(dto.getId())){
        	              saveSonAndfatherMap.get(fatherId).put(dto.getId(), dto);
	      	 	      	  if(allTeacherMap.get(fatherId) != null && allTeacherMap.get(fatherId).values() != null && allTeacherMap.get(fatherId).values().size() > 0){
	      	 	      	      // The count and the upward step use one copy of the parent,
	      	 	      	      // whichever the HashMap gives first; the loop below sets the flag on
	      	 	      	      // every copy.
	      	 	      	      TeacherTreeNodeDTO fatherdto = allTeacherMap.get(fatherId).values().iterator().next();
			          		  int num=0;
			          		  num = getSavesonmapSize(fatherdto, null, num);
			          		  fatherdto.setCheckNum(num);
			          		  // The parent counts as full if all its direct children are recorded,
			          		  // or if its total equals the recorded size or its counted checkNum.
			          		  // Example: a group with 3 children and 2 recorded reaches 3 when the
			          		  // third is checked, so the group is recorded under its own parent.
			          		  if(fatherdto != null && fatherdto.getChildren() != null && saveSonAndfatherMap.get(fatherId) != null && (fatherdto.getChildren().size() == saveSonAndfatherMap.get(fatherId).size() || fatherdto.getTotalSize(context,GlobalShared.getAllUserMap(context)) == saveSonAndfatherMap.get(fatherId).size() || fatherdto.getTotalSize(context,GlobalShared.getAllUserMap(context)) == fatherdto.getCheckNum())){
			          		      setCheckOtherDto(flag,fatherdto);
			          		  }
	      	 	      	  }
      	 	          }
              	  }else{
          	          // First checked child for this parent: a new record is made, and the same
          	          // recount and upward check follow.
          	          HashMap<String,TeacherTreeNodeDTO> map = new HashMap<String, TeacherTreeNodeDTO>();
      	              map.put(dto.getId(), dto);
      	              saveSonAndfatherMap.put(fatherId, map);
      	 	      	  if(allTeacherMap.get(fatherId) != null && allTeacherMap.get(fatherId).values() != null && allTeacherMap.get(fatherId).values().size() > 0){
      	 	      	      TeacherTreeNodeDTO fatherdto = allTeacherMap.get(fatherId).values().iterator().next();
		          		  int num=0;
		          		  num = getSavesonmapSize(fatherdto, null, num);
		          		  fatherdto.setCheckNum(num);
		          		  if(fatherdto != null && fatherdto.getChildren() != null && saveSonAndfatherMap.get(fatherId) != null && (fatherdto.getChildren().size() == saveSonAndfatherMap.get(fatherId).size() || fatherdto.getTotalSize(context,GlobalShared.getAllUserMap(context)) == saveSonAndfatherMap.get(fatherId).size() || fatherdto.getTotalSize(context,GlobalShared.getAllUserMap(context)) == fatherdto.getCheckNum())){
		          		      setCheckOtherDto(flag,fatherdto);
		          		  }
      	 	      	  }
          	      }
      	 	      // Every copy of the parent whose child count equals the recorded count is
      	 	      // checked. If the level on screen is that parent's children, the header turns to
      	 	      // cancel.
      	 	      if(null != allTeacherMap.get(fatherId)){
      	 	          Set<Entry<String, TeacherTreeNodeDTO>> setfather = allTeacherMap.get(fatherId).entrySet();
      	 	          Iterator<Entry<String, TeacherTreeNodeDTO>> itfather = setfather.iterator();
      	 	          while (itfather.hasNext()) {
      	 	              Entry<String, TeacherTreeNodeDTO> entryfather = itfather.next();
              	          if(entryfather.getValue().getChildren() != null && saveSonAndfatherMap.get(fatherId) != null && entryfather.getValue().getChildren().size() > 0 && entryfather.getValue().getChildren().size() == saveSonAndfatherMap.get(fatherId).size()){
              	              entryfather.getValue().setChecked(true);
              	              if(adapter.getTeacherList().get(0).getFatherId() != null && fatherId.equals(adapter.getTeacherList().get(0).getFatherId())){
              	                  headview_right_text.setTag(false);
		          		          headview_right_text.setText(R.string.cancle);
              	              }
              	          }
       	 	          }
      	 	      }else{
      	 	    	  // A parent id with no node, as for root rows, is compared against the number
      	 	    	  // of rows on screen instead.
      	 	    	  if(saveSonAndfatherMap.get(fatherId) != null && fatherId.equals(adapter.getTeacherList().get(0).getFatherId()) && saveSonAndfatherMap.get(fatherId).size() == adapter.getTeacherList().size()){
		          			headview_right_text.setTag(false);
				          	headview_right_text.setText(R.string.cancle);
      	 	    	  }
      	 	      }
          	  }else{
      	          if(saveSonAndfatherMap.get(fatherId) != null && saveSonAndfatherMap.get(fatherId).containsKey(dto.getId())){
	            	  saveSonAndfatherMap.get(fatherId).remove(dto.getId());
      	          }
            	  if(null != allTeacherMap.get(fatherId)){
	              		Set<Entry<String, TeacherTreeNodeDTO>> setfather = allTeacherMap.get(fatherId).entrySet();
	              		Iterator<Entry<String, TeacherTreeNodeDTO>> itfather = setfather.iterator();
	            		while (itfather.hasNext()) {
	              	  	    Entry<String, TeacherTreeNodeDTO> entryfather = itfather.next();
              	      	    // Any copy of the parent now short of a full record is unchecked, and
              	      	    // the header returns to select-all when its children are on screen.
              	      	    if(entryfather.getValue().getChildren() != null && saveSonAndfatherMap.get(fatherId) != null && entryfather.getValue().getChildren().size() > 0 && (entryfather.getValue().getChildren().size() != saveSonAndfatherMap.get(fatherId).size())){
              	      	        entryfather.getValue().setChecked(false);
              	      	        if(adapter.getTeacherList().get(0).getFatherId() != null && fatherId.equals(adapter.getTeacherList().get(0).getFatherId())){
              	      	            headview_right_text.setTag(true);
		          				    headview_right_text.setText(R.string.app_choose_all);
              	      	        }
          	      		    }
            			}
            	  }else{
            	      if(fatherId.equals(adapter.getTeacherList().get(0).getFatherId())){
            		      headview_right_text.setTag(true);
            			  headview_right_text.setText(R.string.app_choose_all);
            		  }
            	  }
          	  }
	      }
      }

    /**
     * 系统 返回键 方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back closes the screen without saveData, so nothing is shared; only the complete button
    	// opens the share dialog.
    	boolean b;
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: 
                this.finish();
                b= true;
                
                break;

            default:
            	b = super.onKeyDown(keyCode, event);
                break;
        }
		return b;
    }
    /**
     * Rebuilds uids and unames from every recorded checked node. Each entry with usable text is
     * looked up by username in the user map, and users already added by id are skipped, so a
     * person recorded under two parents is sent once. Entries with no matching user are dropped,
     * and with no users at all the screen finishes instead.
     */
    private void saveData() {
        uids.clear();
        unames.clear();
        if(saveSonAndfatherMap.size()>0&&saveSonAndfatherMap.values().size()>0){
            Iterator<HashMap<String, TeacherTreeNodeDTO>> it = saveSonAndfatherMap.values().iterator();
            while (it.hasNext()) {
                HashMap<String, TeacherTreeNodeDTO> child = it.next();
                
                Iterator<TeacherTreeNodeDTO>it_child=child.values().iterator();
                while(it_child.hasNext()){
                    TeacherTreeNodeDTO dto=it_child.next();
                    if(dto!=null&&isNotNull(dto.getText())){
                        User perinfo  = GlobalShared.getAllUserMap(context).get(dto.getUsername());
                        if(perinfo!=null&&!uids.contains(perinfo.getUserId())){
                            uids.add(perinfo.getUserId());
                            unames.add(perinfo.getName());
                        }
                    }
                }
            }
            if(uids.size()>0){
                showDialog();
            }else{
                finish();
            }
        }else{
             finish();
        }
        
        
    }
    
    /**
     * Opens the share form, 100 pixels narrower than the screen and not closed by outside taps. It
     * lists the chosen names and the file name and has a remark field.
     */
    private void showDialog() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.mydocument_share_layout, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // 设置点击空白区域不关闭
        dialog.setCanceledOnTouchOutside(false);
        // 获取屏幕宽度 ，设置dialog宽度
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = getWindowManager().getDefaultDisplay().getWidth() - 100;
        
        win.setWindowAnimations(R.style.seacherAnimation);
        win.setAttributes(lp);
        
        TextView dialog_Name  = (TextView) view.findViewById(R.id.mydocument_share_name);
        StringBuffer namestr=new StringBuffer();
        for(String name:unames){
            namestr.append(name).append(",");
        }
        // Drops the trailing comma: names A and B give "A,B," and then "A,B". unames is never
        // empty here, because saveData only calls this when uids has entries, and both lists grow
        // together.
        namestr.deleteCharAt(namestr.length()-1);
        dialog_Name.setText(namestr.toString());
        TextView dialog_Message  = (TextView) view.findViewById(R.id.mydocument_share_message);
        dialog_Message.setText(filename);
        final EditText remark  = (EditText) view.findViewById(R.id.mydocument_share_remark);
        final TextView  num  = (TextView) view.findViewById(R.id.mydocument_share_mesnum);
        num.setText("0/40");
        remark.addTextChangedListener(new TextWatcher() {
      		@Override
      		public void onTextChanged(CharSequence s, int start, int before,
      				int count) {
      			// Live counter that turns red past 40 characters; the limit itself is enforced on
      			// send.
      			num.setText(s.toString().length()+"/40");
      			if(s.toString().length()>40){
      				num.setTextColor(Color.RED);
      			}else{
      				num.setTextColor(Color.BLACK);
      			}
      		}
      		@Override
      		public void beforeTextChanged(CharSequence s, int start, int count,
      				int after) {
      		}
      		@Override
      		public void afterTextChanged(Editable s) {
      		}
      	});
        Button dialog_send  = (Button) view.findViewById(R.id.mydocument_share_send);
        Button dialog_close  = (Button) view.findViewById(R.id.mydocument_share_close);
        dialog_send.setText(alert);
        dialog_send.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// A remark over 40 characters is refused with a toast, and nothing is sent.
            	if(remark.length()<=40){
                    ProgressDialogView(true);
                    Map<String, String> map=new HashMap<String, String>();
                    map.put("fileIds", fileid);
                    List<SharePerson> list=new ArrayList<SharePerson>();
                    for(String userid:uids){
                        list.add(new SharePerson(userid));
                    }
                    Gson gson=new Gson();
                    // Recipients are sent as a JSON array with one SharePerson per user id, built
                    // by Gson.
                    String share=gson.toJson(list);
                    map.put("uids", share);
                    final List<NameValuePair> params=new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("fileIds", fileid));
                    params.add(new BasicNameValuePair("uids", share));
                    params.add(new BasicNameValuePair("remark", remark.getText().toString()));
                    // The POST runs off the main thread. Its outcome comes back as message 1 or 0
                    // to handler, which was created with the activity on the main thread and so
                    // updates the UI there.
                    new Thread(new Runnable() {
                    	
            			@Override
            			public void run() {
            				
            				try {
            					String url=CommonUtils.getInstance(context).getServerURl()+"/lexueserver/resource/personal/client/docShareTo.do"; 
            					String result=HttpUtils.postUri2(context, url, params);
            					// "1" is tested before "0", so a reply containing both counts as
            					// success. No reply, a reply with neither, or an exception, counts
            					// as failure.
            					if(result != null && result.contains("1")){
            						handler.sendEmptyMessage(1);
        			        	}else{
        			        		handler.sendEmptyMessage(0);
        			        	}
            				} catch (ParseException e) {
            					e.printStackTrace();
            					handler.sendEmptyMessage(0);
            				} catch (IOException e) {
            					e.printStackTrace();
            					handler.sendEmptyMessage(0);
            				}
            			}
            		}).start();
            	}else{
					IMToast.getInstance(context).showToast("内容不能超过40个字");
				}
                
            }
        });
        dialog_close.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
              // Closing clears the recipient lists and keeps the picker open; the next tap on
              // complete rebuilds them from the current selection.
              unames.clear();
              uids.clear();
              dialog.dismiss();
            }
        });
        dialog.show();
    }
    
}
