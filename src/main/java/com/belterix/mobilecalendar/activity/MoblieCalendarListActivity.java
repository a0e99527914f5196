/*
 * Shows the signed-in user's calendar events as an expandable list grouped by day, loaded page by
 * page through the OperateDate singleton. onCreate builds the views and starts the first load with
 * structsScheduleMap(0); pulling down loads with -1, and tapping the footer loads with 1. Each
 * load result is posted to the handler, which merges it into map (the days shown), savemap (every
 * loaded day) and the adapter. Search swaps the adapter onto a filtered copy, and cancelling
 * rebuilds map from savemap. A broadcast receiver applies inserts and updates made on other
 * screens, and doClick handles the menu, delete and add buttons.
 */
package com.belterix.mobilecalendar.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.mobilecalendar.SuccessAction;
import com.belterix.mobilecalendar.adapter.CalendarScheduleListAdapter;
import com.belterix.mobilecalendar.biz.CalendarEventDTO;
import com.belterix.mobilecalendar.biz.CalendarNameDTO;
import com.belterix.mobilecalendar.biz.Const;
import com.belterix.mobilecalendar.biz.OperateDate;
import com.belterix.mobilecalendar.view.PullToRefreshListView;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CollectionUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.LogManager;
import com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MoblieCalendarListActivity extends BaseActivity {
	/**
	 * Days currently backing the list, keyed by the date string used as group title; stays null
	 * until the first load result arrives, and is replaced by the adapter's map on child clicks.
	 */
	private Map<String,List<CalendarEventDTO>>map;
	private PullToRefreshListView listView;
	private CalendarScheduleListAdapter adapter;
	private LinearLayout mLoadView;
	private LayoutInflater mInflater;
	private ProgressBar mLoadViewProgress;
	private TextView mLoadViewText;
	private ImageButton bt_delete;
	private PopupWindow choosemenu;
	/**
	 * Search results for the current query, rebuilt on every search from map.
	 */
	private Map<String, List<CalendarEventDTO>>tempmap = new TreeMap<String, List<CalendarEventDTO>>();
	/**
	 * Every day loaded so far, kept even while searching, so that cancelling a search can restore
	 * map from it.
	 */
	private Map<String, List<CalendarEventDTO>>savemap = new TreeMap<String, List<CalendarEventDTO>>();
	/**
	 * Moved back one month on each pull-to-refresh.
	 */
	private Calendar premonth = Calendar.getInstance();
	private Calendar nextmonth = Calendar.getInstance();
	/**
	 * Both selection indices use -1 for "nothing selected"; the delete button acts only when both
	 * are set.
	 */
	private int selectChildIndex=-1;
	private int selectGroupIndex=-1;
	private EditText searchText;
	private ImageView searBt;
	private boolean isSearch=false;
	/**
	 * Written with the load direction just before each load result is posted to the handler.
	 */
	public static int month;								//1为下一月， -1为上一月
	/**
	 * Date of the last clicked group; the add buttons prefill it, and it is the current time until
	 * a child is clicked.
	 */
	private Calendar calendar = Calendar.getInstance();
	private View menuView;
	private ScheduleReceiver receiver;
	private String userId;
	private Dialog waiteDialog;
	/**
	 * Page number last loaded; it grows only after a next-page load succeeds, so a failed load
	 * asks for the same page again.
	 */
	private int currentPage=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_schedulelist_main_layout);
		ActivityManagerUtil.addActivity(this);
		setView();
		// Read before the first load because every request is made for this user, falling back to
		// "0".
		userId=CommonUtils.getInstance(this).getShareUtils().getString("userId","0");
		receiver =new ScheduleReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(Const.ACTION_INSERT);
		filter.addAction(Const.ACTION_UPDATE);
		// Registered here and unregistered in onDestroy, so inserts and updates from the add and
		// edit screens reach the list while this activity exists.
		registerReceiver(receiver, filter);
		structsScheduleMap(0);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	public void setView(){
		searchText =(EditText)findViewById(R.id.calendar_schedulelist_searchText);
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchText.setFocusable(true);
				searchText.setFocusableInTouchMode(true);
				searchText.setHint("搜索");
			}
		});
		searBt =(ImageView)findViewById(R.id.calendar_schedulelist_main_searchBt);
		searBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles: while not searching it runs a search, and while searching it
				// cancels. A blank query does nothing.
				String text =searchText.getText().toString();
				if(!isSearch){
					if(!"".equals(text.trim())){
						CollectionUtil.clear(tempmap);
						if(map !=null){
							isSearch=true;
							searBt.setImageResource(R.drawable.calendar_week_search_delete);
							for(String key :map.keySet()){
								List<CalendarEventDTO>list = new ArrayList<CalendarEventDTO>();
								// Filters by a case-sensitive substring of the title, keeping only
								// days with at least one match.
								for(CalendarEventDTO dto:map.get(key)){
									if(dto.getTitle().contains(text)){
										LogManager.i("reader","key:"+key);
										list.add(dto);
									}
								}
								if(list.size()>0){
									tempmap.put(key, list);
								}
							}
							Message m = handler.obtainMessage(4,tempmap);
							handler.sendMessage(m);
						}else{
							// Nothing has loaded yet, so this reuses message 6, which closes the
							// wait dialog and shows the no-connection toast.
							searchText.setText("");
							handler.sendEmptyMessage(6);
						}
					}
				}else{
					isSearch=false;
					searBt.setImageResource(R.drawable.calendar_week_search_go);
					searchText.setHint("搜索");
					searchText.setText("");
					if(tempmap!=null){
						// Restores the full data set, including days that loaded during the search
						// and were stored only in savemap.
						CollectionUtil.clear(map);
						map.putAll(savemap);
						LogManager.i("reader", "map.values().size()："+map.values().size());
						Message m = handler.obtainMessage(5,map);
						handler.sendMessage(m);
					}
				}
			}
		});
		bt_delete =(ImageButton)findViewById(R.id.calendar_bt_delete);
		listView =(PullToRefreshListView)findViewById(R.id.calendar_schedulelist_listview);
		// The adapter starts with no data; handler message 1 fills it through addMap.
		adapter =new CalendarScheduleListAdapter(null,MoblieCalendarListActivity.this);
		waiteDialog=new Dialog(this,R.style.dialog);
		View view =LayoutInflater.from(this).inflate(R.layout.waitprogressbar, null);
		waiteDialog.setCancelable(true);
		waiteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		waiteDialog.setContentView(view);
		Window win=waiteDialog.getWindow();
		WindowManager.LayoutParams lp =win.getAttributes();
		// Sizes the wait dialog to the whole screen. It is shown at once and stays until the first
		// load result or error reaches the handler.
		lp.height=this.getResources().getDisplayMetrics().heightPixels;
		lp.width=this.getResources().getDisplayMetrics().widthPixels;
		win.setAttributes(lp);
		waiteDialog.setCanceledOnTouchOutside(true);
		waiteDialog.show();
		listView.setAdapter(adapter);
		// When called from onCreate, map is still null, so no group is selected here.
		if(map != null){
			LogManager.i("reader","set selelction");
			listView.setSelectedGroup(map.keySet().size()-1);
		}
		mInflater =(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadView =(LinearLayout)mInflater.inflate(R.layout.calendar_list_pull_to_load_footer,null);
		mLoadViewProgress =(ProgressBar)mLoadView.findViewById(R.id.pull_to_refresh_progress);
		mLoadViewText =(TextView)mLoadView.findViewById(R.id.pull_to_refresh_text);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Calendar.roll on MONTH wraps within the year and leaves YEAR alone, so January
				// is rolled back a year first: January of year Y becomes January of Y-1, then
				// December of Y-1.
				if(premonth.get(Calendar.MONTH) ==0){
					premonth.roll(Calendar.YEAR,-1);
				}
				premonth.roll(Calendar.MONTH, -1);
				structsScheduleMap(-1);
			}
		});
		listView.addFooterView(mLoadView);
		mLoadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer acts as a "load next page" button. Its spinner is hidden again and
				// its label reset when message 1 arrives.
				mLoadViewProgress.setVisibility(View.VISIBLE);
				mLoadViewText.setText(R.string.calendar_pull_to_refresh_tap_label);
				structsScheduleMap(1);
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// Reads the adapter's map, so indices from the click match what is displayed,
				// whether that is search results or the full list.
				map =adapter.getAdapterMap();
				adapter.setSelect(true, groupPosition, childPosition);
				String key =(String)adapter.getGroup(groupPosition);
				CalendarEventDTO dto =map.get(key).get(childPosition);
				// Remembers the group's day so the add-activity and add-task buttons open on that
				// date.
				calendar.setTime(OperateDate.getInstance(context).formatString(key));
				String arrange =dto.getEventType();
				if(getResources().getString(R.string.event_type_task).equals(arrange)){
					int arrangeStatu=0;
					if(dto.getEventStatus()!=null){
						// A task with null status is treated as status 0. A status of 1 disables
						// delete and leaves the previous selection indices unchanged.
						arrangeStatu = Integer.parseInt(dto.getEventStatus());
					}
					if(arrangeStatu == 1){
						bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
						bt_delete.setEnabled(false);
					}else{
						bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete_1);
						selectChildIndex =childPosition;
						selectGroupIndex= groupPosition;
						bt_delete.setEnabled(true);
					}
				}else{
					bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete_1);
					selectChildIndex =childPosition;
					selectGroupIndex = groupPosition;
					bt_delete.setEnabled(true);
				}
				return true;
			}
		});
		DisplayMetrics dm =new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		choosemenu =new PopupWindow(this);
		menuView=LayoutInflater.from(this).inflate(R.layout.calenar_choose_menu_layout,null);
		choosemenu.setContentView(menuView);
		// Uses the larger popup only when all three thresholds pass. For example, 1080x1920 at
		// density 3 gets 500x550, while 720x1280 at density 1.5 gets 350x400.
		if(dm.widthPixels >500 && dm.heightPixels>900 && dm.density >1.5){
			choosemenu.setWidth(500);
			choosemenu.setHeight(550);
		}else{
			choosemenu.setWidth(350);
			choosemenu.setHeight(400);
		}
		choosemenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_choosemenu_dialog_back));
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosemenu.dismiss();
			}
		});
	}
	/**
	 * monthTobe is 0 for the first load, -1 for a pull-to-refresh and 1 for the footer. Only 1
	 * requests the next page, as currentPage + 1.
	 */
	private void structsScheduleMap(final int monthTobe){
		OperateDate.getInstance(MoblieCalendarListActivity.this).getInputStream(context, userId,
				new SuccessAction<String>(){
					@Override
					public void doSuccessAction(String string) {
						Map<String,List<CalendarEventDTO>>  map = OperateDate.getInstance(MoblieCalendarListActivity.this).getScheduleMap();
						List<CalendarNameDTO>list=OperateDate.getInstance(MoblieCalendarListActivity.this).getCalendarTypeList();
						// On the first load, if no calendar types are cached yet, they are fetched
						// before the schedule is shown; getCalendarTypeList then posts the same
						// message 1.
						if(monthTobe == 0 && (list==null||(list!=null&& list.size()==0))){
							getCalendarTypeList(map);
						}else{
							Message mes = handler.obtainMessage(1);
							mes.obj= map;
							month =monthTobe;
							if(1==monthTobe){
								// The page counter moves forward only here, after a next-page load
								// succeeds.
								currentPage+=1;
							}
							handler.sendMessage(mes);
						}
					}
					@Override
					public void doErrorAction(String obj) {
						handler.sendEmptyMessage(6);	
					}
		},1 == monthTobe ? currentPage + 1 : currentPage, MoblieCalendarListActivity.class.getName());
	}
	/**
	 * Holds the schedule already fetched in cmap, and posts it with month 0 only after the type
	 * list request succeeds.
	 */
	private void getCalendarTypeList(final Map<String,List<CalendarEventDTO>> cmap){
		OperateDate.getInstance(this).getCalendarTypeList(userId,
				new SuccessAction<String>() {
					@Override
					public void doSuccessAction(String string) {
						Message mes = handler.obtainMessage(1);
						mes.obj= cmap;
						month =0;
						handler.sendMessage(mes);
					}
					@Override
					public void doErrorAction(String obj) {
						handler.sendEmptyMessage(6);	
					}
				}, MoblieCalendarListActivity.class.getName());
	}
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Merges a load result. While searching, map and the adapter are left untouched so
				// the filtered view stays, and the data goes only into savemap.
				case 1:
					@SuppressWarnings("unchecked")
					Map<String, List<CalendarEventDTO>> newmap =(Map<String, List<CalendarEventDTO>>)msg.obj;
					if(isSearch){
						//搜索状态下新数据只存入savemap
					}else if(map==null){
						map =new TreeMap<String, List<CalendarEventDTO>>();
						CollectionUtil.clear(map);
						map.putAll(newmap);
					}else{
						// Days already present keep their current list; only new day keys are
						// added. savemap below, however, overwrites existing keys with the new
						// lists.
						for(String key:newmap.keySet()){
							if(!map.containsKey(key)){
								map.put(key,newmap.get(key));
							}
						}
					}
					savemap.putAll(newmap);
					if(!isSearch){
						adapter.addMap(newmap);
					}
					// Ends every kind of load: it stops the pull indicator, closes the first-load
					// dialog and resets the footer.
					listView.onRefreshComplete();
					if(waiteDialog !=null && waiteDialog.isShowing()){
						waiteDialog.cancel();
					}
					mLoadViewProgress.setVisibility(View.INVISIBLE);
					mLoadViewText.setText(R.string.calendar_pull_to_refresh_tap_label);
					break;
				case 2:
					CalendarEventDTO dto=(CalendarEventDTO)msg.obj;
					// Follows a successful delete. Clearing selectChildIndex alone is enough to
					// make the delete guard fail until another child is clicked.
					OperateDate.getInstance(MoblieCalendarListActivity.this).personCallist.remove(dto);
					selectChildIndex=-1;
					bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
					break;
				// Shared failure path for loads and for an early search; it shows the
				// no-connection toast.
				case 6:
					if(waiteDialog !=null && waiteDialog.isShowing()){
						waiteDialog.cancel();
					}
					IMToast.getInstance(context).showToast(R.string.audio_no_internet_connect);
					break;
				case 4:										//搜索
					@SuppressWarnings("unchecked")
					Map<String,List<CalendarEventDTO>>newmap2=(Map<String, List<CalendarEventDTO>>)msg.obj;
					// The adapter gets a copy, then map is set to the same results, so child
					// clicks and delete look up the filtered lists.
					Map<String,List<CalendarEventDTO>>copy=new TreeMap<String, List<CalendarEventDTO>>();
					copy.putAll(newmap2);
					adapter.setMap(copy);
					adapter.notifyDataSetChanged();
					map.clear();
					map.putAll(tempmap);
					LogManager.i("reader", "handler map.values().size():"+map.values().size());
					break;
				case 5:								//取消搜索
					@SuppressWarnings("unchecked")
					Map<String,List<CalendarEventDTO>>newmap3=(Map<String, List<CalendarEventDTO>>)msg.obj;
					LogManager.i("reader", "handler newmap2.values().size():"+newmap3.values().size());
					adapter.setMap(newmap3);
					adapter.notifyDataSetChanged();
					break;
			 }
		}
	};
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clears this cache on the shared OperateDate instance before leaving.
			OperateDate.getInstance(this).eightCalMap=null;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	class ScheduleReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Const.ACTION_INSERT.equals(intent.getAction())){
				// The adapter places the new event using its start and end, then the event is
				// added to the shared personal list.
				CalendarEventDTO dto =(CalendarEventDTO)intent.getSerializableExtra("caleendareventdto");
				adapter.insert(dto.getStart(), dto.getEnd(), dto);
				OperateDate.getInstance(MoblieCalendarListActivity.this).personCallist.add(dto);
			}else if(Const.ACTION_UPDATE.equals(intent.getAction())){
				CalendarEventDTO dto =(CalendarEventDTO)intent.getSerializableExtra("caleendareventdto");
				// index and key locate the edited event's old copy in map; when the key is not in
				// map, only the shared list is updated.
				int index =intent.getIntExtra("index", 0);
				String key =intent.getStringExtra("key");
				LogManager.i("message", "index:"+index);
				LogManager.i("message", "key:"+key);
				if(map.containsKey(key)){
					CalendarEventDTO olddto=map.get(key).get(index);
					// Same start day: the event is updated in place. It is then moved again if the
					// end day changed, or if the new event spans more than one day, so that every
					// day in its range shows it.
					if(OperateDate.getInstance(MoblieCalendarListActivity.this).formatDate(olddto.getStart()).equals(OperateDate.getInstance(MoblieCalendarListActivity.this).formatDate(dto.getStart()))){
						adapter.update(dto,index,key);
						/*
						 * 非同日
						 */
						if(!OperateDate.getInstance(MoblieCalendarListActivity.this).formatDate(olddto.getEnd()).equals(OperateDate.getInstance(MoblieCalendarListActivity.this).formatDate(dto.getEnd()))){
							adapter.delete(olddto.getStart(), olddto.getEnd(), olddto);
							adapter.insert(dto.getStart(), dto.getEnd(), dto);
						}else if(!OperateDate.getInstance(MoblieCalendarListActivity.this).formatDate(dto.getStart()).equals(OperateDate.getInstance(MoblieCalendarListActivity.this).formatDate(dto.getEnd()))){
							adapter.delete(olddto.getStart(), olddto.getEnd(), olddto);
							adapter.insert(dto.getStart(), dto.getEnd(), dto);
						}
					}else{
						// Start day changed, so the old copy is removed from its day range and the
						// new one is inserted into its range.
						adapter.delete(olddto.getStart(), olddto.getEnd(), olddto);
						adapter.insert(dto.getStart(), dto.getEnd(), dto);
					}
				}
				// Replaces the shared list's entry by removing it and then adding it again.
				OperateDate.getInstance(MoblieCalendarListActivity.this).personCallist.remove(dto);
				OperateDate.getInstance(MoblieCalendarListActivity.this).personCallist.add(dto);
			}
		}
	}
	public  void doClick(View view){
		switch (view.getId()) {
			case R.id.calendar_bt_choosemenu:										//切换菜单
				choosemenu.showAtLocation(view,Gravity.BOTTOM | Gravity.LEFT,0,10);
				final Button month =(Button)menuView.findViewById(R.id.calendar_choosemenu_month);
				final Button list =(Button)menuView.findViewById(R.id.calendar_choosemenu_list);
				final Button week =(Button)menuView.findViewById(R.id.calendar_choosemenu_week);
				// The saved start view is highlighted, with a blank value treated as "month". The
				// highlight is only ever added when the menu opens; the button handlers clear the
				// others.
				String key1 =CommonUtils.getInstance(context).getShareUtils().getString("startactivity", "month");
				if(StringUtils.isBlank(key1)){
					key1="month";
				}
				if("month".equals(key1)){
					month.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_blue);
				}else if("list".equals(key1)){
					list.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_blue);
				}else if("week".equals(key1)){
					week.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_blue);
				}
				month.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saves month as the start view and replaces this screen with the month
						// view.
						CommonUtils.getInstance(context).getShareUtils().saveString("startactivity", "month");  //存入偏好文件
						month.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_blue);
						list.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_white);
						week.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_white);
						if(choosemenu!=null && choosemenu.isShowing()){
							choosemenu.dismiss();
						}
						Intent intent =new Intent(MoblieCalendarListActivity.this,MobileCalendarActivity.class);
						startActivity(intent);
						MoblieCalendarListActivity.this.finish();
					}
				});
				list.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This screen is already the list view, so the button only saves the
						// preference and closes the menu.
						CommonUtils.getInstance(context).getShareUtils().saveString("startactivity", "list");
						list.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_blue);
						month.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_white);
						week.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_white);
						if(choosemenu!=null && choosemenu.isShowing()){
							choosemenu.dismiss();
						}
					}
				});
				week.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtils.getInstance(context).getShareUtils().saveString("startactivity","week");
						week.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_blue);
						month.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_white);
						list.setBackgroundResource(R.drawable.calendar_choosemenu_bt_back_white);
						if(choosemenu!=null && choosemenu.isShowing()){
							choosemenu.dismiss();
						}
						Intent intent=new Intent(MoblieCalendarListActivity.this,MobileCalendarWeekActivity.class);
						startActivity(intent);
						MoblieCalendarListActivity.this.finish();
					}
				});
				Button today =(Button) menuView.findViewById(R.id.calendar_choosemenu_today);
				today.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(choosemenu!=null && choosemenu.isShowing()){
							choosemenu.dismiss();
						}
						Calendar c =Calendar.getInstance();
						// Walks the days in key order and expands each one until today's key is
						// found, leaving i at today's group index. When today has no events, every
						// group gets expanded and a toast is shown.
						map =adapter.getAdapterMap();
						int i=0;
						boolean haveTodayDto=false;
						for(String key:map.keySet()){
							listView.expandGroup(i);
							if(key.equals(OperateDate.getInstance(MoblieCalendarListActivity.this).formatDate(c.getTime()))){
								haveTodayDto=true;
								break;
							}
							i++;
						}
						if(!haveTodayDto){
							IMToast.getInstance(MoblieCalendarListActivity.this.context).showToast(R.string.nothaveTodayDto);
						}else{
							listView.setSelectedGroup(i);
						}
					}
				});
				break;
			case R.id.calendar_bt_delete:
				if(selectChildIndex !=-1 && selectGroupIndex !=-1){
					String key =(String)adapter.getGroup(selectGroupIndex);
					// Looks up the event through map, which the child click set to the adapter's
					// current data.
					final CalendarEventDTO dto =map.get(key).get(selectChildIndex);
					OperateDate.getInstance(this).delete(dto.getId(), new SuccessAction<Boolean>(){
						@Override
						public void doSuccessAction(Boolean flag) {
							if(flag){
								// Removes the event from the displayed adapter data and also from
								// savemap, so cancelling a search does not bring it back.
								adapter.delete(dto.getStart(), dto.getEnd(), dto);
								adapter.delete(dto.getStart(), dto.getEnd(), dto,savemap);
								Message m=handler.obtainMessage(2,dto);
								handler.sendMessage(m);
								IMToast.getInstance(MoblieCalendarListActivity.this.context).showToast(R.string.delete_promote_suc);
							}
						}
						@Override
						public void doErrorAction(Boolean obj) {
							IMToast.getInstance(MoblieCalendarListActivity.this.context).showToast(R.string.audio_no_internet_connect);	
						}
					},MoblieCalendarListActivity.class.getName());
				}
				break;
			case R.id.calendar_bt_addact:
				Intent intent =new Intent(this,MobileCalendarAddActActivity.class);
				// Passes the last clicked group's date, or today when nothing has been clicked, as
				// the new activity's default day.
				intent.putExtra("mydate", OperateDate.getInstance(this).formatDate(calendar.getTime()));
				startActivity(intent);
				break;
			case R.id.calendar_bt_addtask:
				Intent intent1 =new Intent(this,MobileCalendarAddTaskActivity.class);
				intent1.putExtra("mydate", OperateDate.getInstance(this).formatDate(calendar.getTime()));
				startActivity(intent1);
				break;
		}
	}
}
