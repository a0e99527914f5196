/*
 * Shows one Monday-to-Sunday week of calendar events in seven day columns, each a ListView with
 * its own CalendarWeekListAdapter. The user can page weeks with buttons or horizontal flings,
 * select and delete an event, jump to today, or switch to the month or list screen. calStart is
 * the shared week anchor: setTitle, setList and getSearchDates all derive the week from it, and
 * getSearchDates also moves it to that week's Sunday. Events live in the static alllist, which is
 * loaded either from a per-week cache file or through OperateDate from the network. Every
 * asynchronous result comes back as a numbered message to handler, which redraws the columns, and
 * a broadcast receiver applies inserts and updates from other screens to alllist, the week file
 * and the month files.
 */
package com.belterix.mobilecalendar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysano.foxutils.data.DateUtils;
import com.cysano.foxutils.tool.CacheUtils;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.dialog.AlertDialog;
import com.belterix.mail_2.PopuWindowList;
import com.belterix.mobilecalendar.SuccessAction;
import com.belterix.mobilecalendar.adapter.CalendarWeekListAdapter;
import com.belterix.mobilecalendar.biz.CalendarEventDTO;
import com.belterix.mobilecalendar.biz.CalendarEventDTOList;
import com.belterix.mobilecalendar.biz.CalendarEventDTOMap;
import com.belterix.mobilecalendar.biz.CalendarNameDTO;
import com.belterix.mobilecalendar.biz.Const;
import com.belterix.mobilecalendar.biz.OperateDate;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.LogManager;
import com.belterix.util.VolleyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 手机日程周视图的类
 * 显示周视图信息。周视图的处理
 */
public class MobileCalendarWeekActivity extends BaseActivity{

	private static final String TAG = "MobileIm2.0-MobileCalendarWeekActivity";
	/**
	 * Events of the displayed week, kept statically. handler, the receiver and the selection
	 * helpers all read and change it, and RemoveDto and the receiver iterate it directly, so they
	 * expect a completed load to have filled it.
	 */
	public static List<CalendarEventDTO> alllist;
	/**
	 * Singleton helper used for date parsing and formatting, server requests and eightCalMap,
	 * which both back paths set to null.
	 */
	public OperateDate operateDate;

	private LinearLayout lin1;
	private LinearLayout lin2;
	private LinearLayout lin3;

	/**
	 * The spinner and the refresh button take turns: the spinner shows while a load is pending,
	 * and handler messages 1 and 6 bring the button back.
	 */
	private ProgressBar calendar_pb_reflash;
	private ImageButton calendar_bt_reflash;
	private CacheUtils cacheUtils;
	
	/**
	 * Minimum horizontal travel, in pixels, for a fling to change the week.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;

	/**
	 * Minimum horizontal speed, in pixels per second, checked only for rightward flings, which go
	 * to the previous week.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 40;

	/**
	 * Flings that drift more than this many pixels vertically are ignored, so scrolling a day list
	 * up or down does not switch weeks.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	
	/**日程缓存一周*/
	private static final int CACHE_TIME =7*24*3600*1000;
	/** 手势 */
	private GestureDetector mGesture;
	
	/**
	 * Enabled only while a deletable event is selected; the paths that reset selectIndex also
	 * reset this button's icon.
	 */
	private ImageButton bt_delete;
	/**
	 * When true, loadData skips the week cache and goes to the network. It is set before each load
	 * by onCreate, the refresh button and week paging.
	 */
	private boolean isForceToRefresh = false;

	/**
	 * Shows "year年month月-week周". setDayTime and setOnclickDayTime parse the year back out of this
	 * text, so its format and the parsing must change together.
	 */
	private TextView weekTitle;
	private TextView monTitle;
	private TextView tueTitle;
	private TextView wedTitle;
	private TextView thuTitle;
	private TextView friTitle;
	private TextView satTitle;
	/**
	 * Each day title shows "month月day日 周x" and is parsed back into a full date when its column is
	 * touched or clicked.
	 */
	private TextView sunTitle;

	private ListView monLv;
	private ListView tueLv;
	private ListView wedLv;
	private ListView thuLv;
	private ListView friLv;
	private ListView satLv;
	private ListView sunLv;

	/**
	 * The seven adapters share handler; the column number used elsewhere runs from 1 for Monday to
	 * 7 for Sunday.
	 */
	private CalendarWeekListAdapter monAdapter;
	private CalendarWeekListAdapter tueAdapter;
	private CalendarWeekListAdapter wedAdapter;
	private CalendarWeekListAdapter thuAdapter;
	private CalendarWeekListAdapter friAdapter;
	private CalendarWeekListAdapter satAdapter;
	private CalendarWeekListAdapter sunAdapter;
	
	/**
	 * The bottom menu, created lazily by dismissPopupWindow the first time it is needed.
	 */
	private PopupWindow choosemenu;
	private View menuView;
	private ListView pop_listView;
	private PopuWindowList popuWindowList;

	//头部添加全局标题控制
	
	private LinearLayout app_back_lin;
	private TextView app_title_titleName;
	private TextView app_back_title;

	/**
	 * Anchor date of the displayed week. onCreate sets its first day of week to Monday, and after
	 * each getSearchDates call it sits on the week's Sunday.
	 */
	private Calendar calStart = Calendar.getInstance(Locale.CHINA);
	/**点击下方按钮，传给新建日程的时间参数*/
	private Calendar calStartSelect = Calendar.getInstance(Locale.CHINA);
	/**选中某项item的日期*/
	private Calendar calStartOnclick = Calendar.getInstance(Locale.CHINA);
	/**
	 * Row position of the selected event inside the column given by weekday; -1 means nothing
	 * deletable is selected.
	 */
	private int selectIndex = -1;
	
	/**对应选中的是星期几*/
	private int weekday = -1;
	/**
	 * Week cache file for the week on screen, built from accountId and that week's Monday.
	 * loadData and getListInfofromNet both reset it before loading.
	 */
	private String cacheName;
	/**
	 * Read from shared preferences with "0" as default, and sent with each network request.
	 */
	private String userId;
	/**
	 * Background given to the Wednesday column whenever another column is touched.
	 */
	private int weekcolor;
	/**
	 * Shown before loads and deletions; handler dismisses it on every message it receives.
	 */
	private LoadingDialog waiteDialog;

	/**删除确认框是否正在显示*/
	private boolean isAlterDialogShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before the first load, because the handler messages that answer it touch
		// them. requestWindowFeature must run before setContentView. The first load is forced to
		// the network, and the receiver registered at the end is released in onDestroy.
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.addActivity(this);
		// Cache entries get CACHE_TIME as their lifetime: seven days in milliseconds, 604,800,000,
		// which still fits in an int.
		cacheUtils = CacheUtils.newInstance(this,CACHE_TIME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_week_schedule_main_layout);
		operateDate = OperateDate.getInstance(this);
		
		// Monday as first day keeps every DAY_OF_WEEK set on calStart inside a Monday-to-Sunday
		// week.
		calStart.setFirstDayOfWeek(Calendar.MONDAY);
		setView();
		mGesture = new GestureDetector(this, new GestureListener());
		userId = CommonUtils.getInstance(this).getShareUtils().getString("userId", "0");
		waiteDialog = new LoadingDialog(this);
		waiteDialog.show();
		isForceToRefresh = true;
		getInitData();
		calendar_bt_reflash.setVisibility(View.GONE);
		calendar_pb_reflash.setVisibility(View.VISIBLE);

		//加广播来实现列表的即时刷新
		receiver = new ScheduleReceiver();
		IntentFilter filter = new IntentFilter();
 		filter.addAction(Const.ACTION_INSERT);
 		filter.addAction(Const.ACTION_UPDATE);
		// From API 33 a runtime receiver has to state whether it is exported. Registering it as
		// not exported keeps outside apps from delivering these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Clears the selection whenever the screen comes back, for example from the add screens,
    	// so delete cannot act on a stale row index.
    	selectIndex = -1;
		bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
		bt_delete.setEnabled(false);
    }
	
	private void initPopupWindow(){

		// The menu is the display width less 50 pixels. Item positions follow the strs order: 0
		// month, 1 week, 2 list, 3 today.
		menuView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_window, null);
		choosemenu = new PopupWindow(menuView, getWindowManager().getDefaultDisplay().getWidth()-50, LayoutParams.WRAP_CONTENT);
		pop_listView = (ListView) menuView.findViewById(R.id.pop_listView);
		pop_listView.setCacheColorHint(0);
		
		pop_listView.setDividerHeight(0);
		int[] strs = new int[]{R.string.calendar_menu_month,R.string.calendar_menu_week,R.string.calendar_menu_list,R.string.calendar_menu_today};
		popuWindowList = new PopuWindowList(this, strs);
		pop_listView.setAdapter(popuWindowList);
		
		pop_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
				{
					//保存启动页面
					CommonUtils.getInstance(context).getShareUtils().saveString("startactivity", "month");
				
					if (choosemenu != null && choosemenu.isShowing()) {
						choosemenu.dismiss();
					}
					// Switching to another view saves it as the start screen and finishes this
					// activity, so back does not come back to the week.
					Intent intent = new Intent(MobileCalendarWeekActivity.this,
							MobileCalendarActivity.class);
					startActivity(intent);
					finish();
				}
					break;
				case 1:
					//保存启动页面
					CommonUtils.getInstance(context).getShareUtils().saveString("startactivity", "week");
					// Week is already on screen, so only the preference is saved and the menu
					// closed.
					if (choosemenu != null && choosemenu.isShowing()) {
						choosemenu.dismiss();
					}
					break;
				case 2:
					//保存启动页面
					CommonUtils.getInstance(context).getShareUtils().saveString("startactivity", "list");
					if (choosemenu != null && choosemenu.isShowing()) {
						choosemenu.dismiss();
					}
					startActivity(new Intent(MobileCalendarWeekActivity.this, MoblieCalendarListActivity.class));
					finish();
					break;
				case 3:{

					if (choosemenu != null && choosemenu.isShowing()) {
						choosemenu.dismiss();
					}
					// Today: when calStart already falls on today's date the shown week is kept.
					// Otherwise calStart jumps to now and the week is fetched from the network
					// without consulting the cache.
					Calendar c = Calendar.getInstance();
					if (calStart.get(Calendar.YEAR) == c.get(Calendar.YEAR)
							&& calStart.get(Calendar.MONTH) == c.get(Calendar.MONTH) && calStart
							.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)) {
						if (calStart.get(Calendar.YEAR) == c.get(Calendar.YEAR)
								&& calStart.get(Calendar.MONTH) == c
								.get(Calendar.MONTH)
								&& calStart.get(Calendar.DAY_OF_MONTH) != c
								.get(Calendar.DAY_OF_MONTH)) {
							calStart.setTime(c.getTime());
							setTitle(calStart);
							setList(calStart);
						}
					} else {
						LogManager.i("reader", "change month");
						calStart.clear();
						calStart.setTime(c.getTime());
						LogManager.e("reader","today :" + c.getTime());
						setTitle(calStart);
						// getSearchDates is called twice. Each call sets calStart to Monday and
						// then Sunday of the same week, so both calls return the same pair.
						Date start = getSearchDates()[0];
						Date end = getSearchDates()[1];
						getListInfofromNet(start,end);
					}
					// The selection is cleared because the columns are redrawn for the chosen
					// week.
					selectIndex = -1;
					bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
					bt_delete.setEnabled(false);
				}
					break;
				default:
					break;
				}
			}
		});
		
		Button canle = (Button) menuView.findViewById(R.id.pop_btn_cancle);
		canle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismissPopupWindow();
			}
		});
	}
	/**销毁弹出框，尚未创建时先创建*/
	private void dismissPopupWindow() {

		if (choosemenu != null) {
			choosemenu.dismiss();
		} else {
			// On first use this creates the menu instead of dismissing it, which is how doClick
			// gets a non-null choosemenu before showing it.
			initPopupWindow();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every request in this class is tagged with this class name, so cancelling that tag stops
		// callbacks from reaching a destroyed activity.
		VolleyUtils.getInstance().cancelPendingRequests(MobileCalendarWeekActivity.class.getName());
		
		//取消广播监听
		unregisterReceiver(receiver);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch passes through the gesture detector first, so flings over the day lists also
		// change the week. The event still goes on to the views afterwards.
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOnKeyDown = false;
		// Back sets operateDate.eightCalMap to null, as the header back link does, and consumes
		// the key. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//清理内存中的数据集合的数据
			operateDate.eightCalMap = null;
			finish();
			isOnKeyDown = true;
		}else{
			isOnKeyDown = super.onKeyDown(keyCode, event);
		}
		return isOnKeyDown;
	}

	
	/**
	 * 点击下方按钮传时间
	 *
	 * @param week
	 */
	private void setDayTime(TextView week) {
		// Rebuilds the full date of a column from on-screen text: the year comes from weekTitle,
		// and the month and day from the column title. Example: title "Y年12月-1周" with column "1月2日
		// 周四" gives d = "1", so the year becomes Y + 1 and tm is "(Y+1)-1-2". The result goes into
		// calStartSelect, which the add buttons pass on.
		String year = weekTitle.getText().toString();
		String y = year.substring(0, year.indexOf("年"));
		String day = week.getText().toString();
		String d = day.substring(0, day.indexOf("月"));
		String s_r = day.substring(day.indexOf("月") + 1, day.indexOf("日"));
		if ("12".equals(d) && year.contains("年1月")) {
			// 跨年的一周：标题的年取自其中一天，另一年的几天要改过来
			y = String.valueOf(Integer.parseInt(y) - 1);
		} else if ("1".equals(d) && year.contains("年12月")) {
			y = String.valueOf(Integer.parseInt(y) + 1);
		}
		String tm = y + "-" + d + "-" + s_r;
		Date parseDate = operateDate.formatString(tm);
		calStartSelect.setTime(parseDate);
	}

	/**
	 * 设置选中条目的时间
	 *
	 * @param week
	 */
	private void setOnclickDayTime(TextView week) {
		// Same parsing as setDayTime, but the result goes into calStartOnclick, which
		// reflashTheDto uses to reload one column after a delete.
		String year = weekTitle.getText().toString();
		String y = year.substring(0, year.indexOf("年"));
		String day = week.getText().toString();
		String d = day.substring(0, day.indexOf("月"));
		String s_r = day.substring(day.indexOf("月") + 1, day.indexOf("日"));
		if ("12".equals(d) && year.contains("年1月")) {
			// 跨年的一周：标题的年取自其中一天，另一年的几天要改过来
			y = String.valueOf(Integer.parseInt(y) - 1);
		} else if ("1".equals(d) && year.contains("年12月")) {
			y = String.valueOf(Integer.parseInt(y) + 1);
		}
		String tm = y + "-" + d + "-" + s_r;
		Date parseDate = operateDate.formatString(tm);
		calStartOnclick.setTime(parseDate);
	}

	/**
	 * 设置布局及其内部的Listview*7个
	 */
	private void setView() {
		
		// Binds the header, toolbar, titles and lists, gives each list its own adapter, draws the
		// titles for calStart, and installs the touch and item listeners.
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView)findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.main_title);
		app_back_title = (TextView)findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.app_appname);
		
		app_back_lin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Header back behaves like the back key: it sets the shared eightCalMap to null
				// and closes the screen.
				operateDate.eightCalMap = null;
				finish();
			}
		});
		
		
		calendar_pb_reflash = (ProgressBar) findViewById(R.id.calendar_pb_reflash);
		calendar_bt_reflash = (ImageButton) findViewById(R.id.calendar_bt_reflash);
		bt_delete = (ImageButton) findViewById(R.id.calendar_bt_delete);
		
		weekTitle = (TextView) findViewById(R.id.calendar_week_title);
		

		monTitle = (TextView) findViewById(R.id.calendar_week_schedule_monday_title);
		tueTitle = (TextView) findViewById(R.id.calendar_week_schedule_tueday_title);
		wedTitle = (TextView) findViewById(R.id.calendar_week_schedule_wenday_title);
		thuTitle = (TextView) findViewById(R.id.calendar_week_schedule_thuday_title);
		friTitle = (TextView) findViewById(R.id.calendar_week_schedule_friday_title);
		satTitle = (TextView) findViewById(R.id.calendar_week_schedule_satday_title);
		sunTitle = (TextView) findViewById(R.id.calendar_week_schedule_sunday_title);

		monLv = (ListView) findViewById(R.id.calendar_week_schedule_monday_lv);
		tueLv = (ListView) findViewById(R.id.calendar_week_schedule_tueday_lv);
		wedLv = (ListView) findViewById(R.id.calendar_week_schedule_wenday_lv);
		thuLv = (ListView) findViewById(R.id.calendar_week_schedule_thuday_lv);
		friLv = (ListView) findViewById(R.id.calendar_week_schedule_friday_lv);
		satLv = (ListView) findViewById(R.id.calendar_week_schedule_satday_lv);
		sunLv = (ListView) findViewById(R.id.calendar_week_schedule_sunday_lv);
		
		lin1 = (LinearLayout) findViewById(R.id.calendar_week_lin_1);
		lin2 = (LinearLayout) findViewById(R.id.calendar_week_lin_2);
		lin3 = (LinearLayout) findViewById(R.id.calendar_week_lin_3);

		monAdapter = new CalendarWeekListAdapter(this,handler);
		tueAdapter = new CalendarWeekListAdapter(this,handler);
		wedAdapter = new CalendarWeekListAdapter(this,handler);
		thuAdapter = new CalendarWeekListAdapter(this,handler);
		friAdapter = new CalendarWeekListAdapter(this,handler);
		satAdapter = new CalendarWeekListAdapter(this,handler);
		sunAdapter = new CalendarWeekListAdapter(this,handler);

		monLv.setAdapter(monAdapter);
		tueLv.setAdapter(tueAdapter);
		wedLv.setAdapter(wedAdapter);
		thuLv.setAdapter(thuAdapter);
		friLv.setAdapter(friAdapter);
		satLv.setAdapter(satAdapter);
		sunLv.setAdapter(sunAdapter);

		setTitle(calStart);

		weekcolor = getResources().getColor(R.color.calendar_month_back_no);
		// Each column's touch listener clears any selection, stores the column's date in
		// calStartSelect, and shades that column gray while resetting the others. Wednesday gets
		// weekcolor instead of transparency, and the weekend columns get their week drawable.
		// Returning false leaves the event to the ListView, so an item click can still follow and
		// select a row.
		monLv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setUnselectPostion();
				setDayTime(monTitle);
				monLv.setBackgroundColor(Color.GRAY);
				tueLv.setBackgroundColor(Color.TRANSPARENT);
				wedLv.setBackgroundColor(weekcolor);
				thuLv.setBackgroundColor(Color.TRANSPARENT);
				friLv.setBackgroundColor(Color.TRANSPARENT);
				satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				return false;
			}
		});

		tueLv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setUnselectPostion();
				setDayTime(tueTitle);
				monLv.setBackgroundColor(Color.TRANSPARENT);
				tueLv.setBackgroundColor(Color.GRAY);
				wedLv.setBackgroundColor(weekcolor);
				thuLv.setBackgroundColor(Color.TRANSPARENT);
				friLv.setBackgroundColor(Color.TRANSPARENT);
				satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				return false;
			}
		});

		wedLv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setUnselectPostion();
				setDayTime(wedTitle);
				monLv.setBackgroundColor(Color.TRANSPARENT);
				tueLv.setBackgroundColor(Color.TRANSPARENT);
				wedLv.setBackgroundColor(Color.GRAY);
				thuLv.setBackgroundColor(Color.TRANSPARENT);
				friLv.setBackgroundColor(Color.TRANSPARENT);
				satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				return false;
			}
		});
		thuLv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setUnselectPostion();
				setDayTime(thuTitle);
				monLv.setBackgroundColor(Color.TRANSPARENT);
				tueLv.setBackgroundColor(Color.TRANSPARENT);
				wedLv.setBackgroundColor(weekcolor);
				thuLv.setBackgroundColor(Color.GRAY);
				friLv.setBackgroundColor(Color.TRANSPARENT);
				satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				return false;
			}
		});
		friLv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setUnselectPostion();
				setDayTime(friTitle);
				monLv.setBackgroundColor(Color.TRANSPARENT);
				tueLv.setBackgroundColor(Color.TRANSPARENT);
				wedLv.setBackgroundColor(weekcolor);
				thuLv.setBackgroundColor(Color.TRANSPARENT);
				friLv.setBackgroundColor(Color.GRAY);
				satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				return false;
			}
		});
		satLv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setUnselectPostion();
				setDayTime(satTitle);
				monLv.setBackgroundColor(Color.TRANSPARENT);
				tueLv.setBackgroundColor(Color.TRANSPARENT);
				wedLv.setBackgroundColor(weekcolor);
				thuLv.setBackgroundColor(Color.TRANSPARENT);
				friLv.setBackgroundColor(Color.TRANSPARENT);
				satLv.setBackgroundColor(Color.GRAY);
				sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				return false;
			}
		});
		sunLv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setUnselectPostion();
				setDayTime(sunTitle);
				monLv.setBackgroundColor(Color.TRANSPARENT);
				tueLv.setBackgroundColor(Color.TRANSPARENT);
				wedLv.setBackgroundColor(weekcolor);
				thuLv.setBackgroundColor(Color.TRANSPARENT);
				friLv.setBackgroundColor(Color.TRANSPARENT);
				satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
				sunLv.setBackgroundColor(Color.GRAY);
				return false;
			}
		});

		// An item click arrives after the touch listener has cleared the selection. It stores the
		// row's date in calStartOnclick and selects the event with its column number, which
		// doClick and reflashTheDto read later through weekday.
		monLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CalendarEventDTO mon_dto = monAdapter	.getAdapterSelectDTO(position);
				setOnclickDayTime(monTitle);
				setSelectPostion(mon_dto, 1, position);
			}
		});

		tueLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CalendarEventDTO tue_dto = tueAdapter.getAdapterSelectDTO(position);
				setOnclickDayTime(tueTitle);
				setSelectPostion(tue_dto, 2, position);
			}
		});

		wedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CalendarEventDTO wed_dto = wedAdapter.getAdapterSelectDTO(position);
				setOnclickDayTime(wedTitle);
				setSelectPostion(wed_dto, 3, position);
			}
		});

		thuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CalendarEventDTO thu_dto = thuAdapter.getAdapterSelectDTO(position);
				setOnclickDayTime(thuTitle);
				setSelectPostion(thu_dto, 4, position);
			}
		});

		friLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CalendarEventDTO fri_dto = friAdapter.getAdapterSelectDTO(position);
				setOnclickDayTime(friTitle);
				setSelectPostion(fri_dto, 5, position);
			}
		});

		satLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CalendarEventDTO sat_dto = satAdapter.getAdapterSelectDTO(position);
				setOnclickDayTime(satTitle);
				setSelectPostion(sat_dto, 6, position);
			}
		});

		sunLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CalendarEventDTO sun_dto = sunAdapter.getAdapterSelectDTO(position);
				setOnclickDayTime(sunTitle);
				setSelectPostion(sun_dto, 7, position);
			}
		});
	}

	/**设置日期*/
	private void setTitle(Calendar c) {
		// Works on a copy so c itself is not moved. The heading takes c's year, month and
		// WEEK_OF_YEAR; the copy is then stepped from Monday to Sunday to label each column, and
		// the column whose date is today gets the highlighted background. Example: c on Wednesday
		// 27 March gives "3月25日 周一" through "3月31日 周日".
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(c.getTime());
		Calendar now = Calendar.getInstance(Locale.CHINA);
		cal.setFirstDayOfWeek(Calendar.MONDAY);

		LogManager.e(TAG, "几日：" + c.get(Calendar.DAY_OF_MONTH));

		weekTitle.setText(cal.get(Calendar.YEAR) + "年"
				+ (cal.get(Calendar.MONTH) + 1) + "月-" + cal.get(Calendar.WEEK_OF_YEAR) + "周");
		
		// With Monday as first day of week, later setting DAY_OF_WEEK to SUNDAY lands on the
		// Sunday after this Monday rather than the one before.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		LogManager.e(TAG, "周一：" + cal.getTime());
		monTitle.setText((cal.get(Calendar.MONTH) + 1) + "月"
				+ cal.get(Calendar.DAY_OF_MONTH) + "日" + " 周一");
		if (equalsDate(now.getTime(), cal.getTime())) {
			monTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
		} else {
			monTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
		}
		cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
		tueTitle.setText((cal.get(Calendar.MONTH) + 1) + "月"
				+ cal.get(Calendar.DAY_OF_MONTH) + "日" + " 周二");
		if (equalsDate(now.getTime(), cal.getTime())) {
			tueTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
		} else {
			tueTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
		}

		cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
		wedTitle.setText((cal.get(Calendar.MONTH) + 1) + "月"
				+ cal.get(Calendar.DAY_OF_MONTH) + "日" + " 周三");
		if (equalsDate(now.getTime(), cal.getTime())) {
			wedTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
		} else {
			wedTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
		}
		cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
		thuTitle.setText((cal.get(Calendar.MONTH) + 1) + "月"
				+ cal.get(Calendar.DAY_OF_MONTH) + "日" + " 周四");
		if (equalsDate(now.getTime(), cal.getTime())) {
			thuTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
		} else {
			thuTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
		}
		cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		friTitle.setText((cal.get(Calendar.MONTH) + 1) + "月"
				+ cal.get(Calendar.DAY_OF_MONTH) + "日" + " 周五");
		if (equalsDate(now.getTime(), cal.getTime())) {
			friTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
		} else {
			friTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
		}
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		satTitle.setText((cal.get(Calendar.MONTH) + 1) + "月"
				+ cal.get(Calendar.DAY_OF_MONTH) + "日" + " 周六");
		if (equalsDate(now.getTime(), cal.getTime())) {
			satTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
		} else {
			satTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
		}
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		sunTitle.setText((cal.get(Calendar.MONTH) + 1) + "月"
				+ cal.get(Calendar.DAY_OF_MONTH) + "日" + " 周日");
		if (equalsDate(now.getTime(), cal.getTime())) {
			sunTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
		} else {
			sunTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
		}

		// Column shading left from an earlier touch is reset for the newly drawn week.
		monLv.setBackgroundColor(Color.TRANSPARENT);
		tueLv.setBackgroundColor(Color.TRANSPARENT);
		wedLv.setBackgroundColor(Color.TRANSPARENT);
		thuLv.setBackgroundColor(Color.TRANSPARENT);
		friLv.setBackgroundColor(Color.TRANSPARENT);
		satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
		sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
	}

	/**判断是否是同一天*/
	private Boolean equalsDate(Date date1, Date date2) {
		// Compares year, month and day in the default time zone and ignores the time of day.
		if (date1.getYear() == date2.getYear()
				&& date1.getMonth() == date2.getMonth()
				&& date1.getDate() == date2.getDate()) {
			return true;
		}
		return false;
	}

	private void setList(Calendar c) {
		// A single copy of c is moved from Monday to Sunday and handed to each adapter in turn, so
		// each column fills itself for its own date.
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(c.getTime());

		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		monAdapter.setList(cal);

		cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
		tueAdapter.setList(cal);

		cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
		wedAdapter.setList(cal);

		cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
		thuAdapter.setList(cal);

		cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		friAdapter.setList(cal);

		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		satAdapter.setList(cal);

		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		sunAdapter.setList(cal);
	}

	public void doClick(View view) {
		switch (view.getId()) {
			case R.id.calendar_bt_pre:
				preWeek();
				break;
			case R.id.calendar_bt_next:
				nextWeek();
				break;
			// The first press creates the menu and then shows it. Later presses dismiss it if open
			// and show it again at the bottom of the screen.
			case R.id.calendar_bt_choosemenu:
				//底部菜单弹出
				dismissPopupWindow();
				Drawable background = new ColorDrawable(0);
				choosemenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_gray_round_border));
				choosemenu.setFocusable(true);
				choosemenu.setTouchable(true);

				choosemenu.update();
				choosemenu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.calendar_bt_delete:
				// Runs only with a selected row. weekday picks the column adapter, and selectIndex
				// picks the row inside that adapter.
				if (selectIndex != -1 && weekday != -1) {
					switch (weekday) {
						case 1:
							CalendarEventDTO mon = monAdapter.getAdapterSelectDTO(selectIndex);
							DeleteDto(mon);
							break;
						case 2:
							CalendarEventDTO tue = tueAdapter.getAdapterSelectDTO(selectIndex);
							DeleteDto(tue);
							break;
						case 3:
							CalendarEventDTO wed = wedAdapter.getAdapterSelectDTO(selectIndex);
							DeleteDto(wed);
							break;
						case 4:
							CalendarEventDTO thu = thuAdapter.getAdapterSelectDTO(selectIndex);
							DeleteDto(thu);
							break;
						case 5:
							CalendarEventDTO fri = friAdapter.getAdapterSelectDTO(selectIndex);
							DeleteDto(fri);
							break;
						case 6:
							CalendarEventDTO sat = satAdapter.getAdapterSelectDTO(selectIndex);
							DeleteDto(sat);
							break;
						case 7:
							CalendarEventDTO sun = sunAdapter.getAdapterSelectDTO(selectIndex);
							DeleteDto(sun);
							break;

						default:
							break;
					}
				}
				break;
			case R.id.calendar_bt_reflash:
				/**重新刷新 */
				selectIndex = -1;
				bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
				bt_delete.setEnabled(false);
				// The load is forced, so loadData bypasses the week cache for the current week.
				isForceToRefresh = true;
				getInitData();
				calendar_bt_reflash.setVisibility(View.GONE);
				calendar_pb_reflash.setVisibility(View.VISIBLE);
				break;
			case R.id.calendar_bt_addact:
				/** 新建日程 */
				Intent intent = new Intent(this,MobileCalendarAddActActivity.class);
				// calStartSelect holds the date of the last touched column, or the creation time
				// if no column was touched. The add screens receive it formatted under "mydate".
				LogManager.d(TAG, "time :" + operateDate.formatDate(calStartSelect.getTime()));
				intent.putExtra("mydate", operateDate.formatDate(calStartSelect.getTime()));
				startActivity(intent);
				break;
			case R.id.calendar_bt_addtask:
				/** 新建任务  */
				Intent intent1 = new Intent(this, MobileCalendarAddTaskActivity.class);
				intent1.putExtra("mydate", operateDate.formatDate(calStartSelect.getTime()));
				startActivity(intent1);
				break;
			default:
				break;
		}
	}
	
	/**下一周*/
	private void nextWeek(){
		// Clears the selection and shows the spinner. Before calStart moves, c1 records the Monday
		// of the week being left.
		selectIndex = -1;
		bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
		bt_delete.setEnabled(false);
		calendar_bt_reflash.setVisibility(View.GONE);
		calendar_pb_reflash.setVisibility(View.VISIBLE);
		Calendar c1 = Calendar.getInstance();
		c1.setFirstDayOfWeek(Calendar.MONDAY);
		c1.setTime(calStart.getTime());
		c1.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// A roll on DAY_OF_YEAR wraps inside the year and never carries into YEAR, so the year is
		// rolled by hand near the end of December. Example: 28 December gives 28 + 7 = 35 > 31, so
		// the year goes up by one, then the day roll wraps to 4 January.
		if (calStart.get(Calendar.MONTH) == 11 && calStart.get(Calendar.DAY_OF_MONTH) + 7 > 31) {
			calStart.roll(Calendar.YEAR, 1);
		}
		calStart.roll(Calendar.DAY_OF_YEAR, 7);
		LogManager.i("reader", "nextWeek calStart:" + calStart.get(Calendar.YEAR) + "年"+ (calStart.get(Calendar.MONTH) + 1) + "月" + calStart.get(Calendar.DAY_OF_MONTH) + "日");
		
		setTitle(calStart);

		// If the new calStart is not in a later month or year than that Monday, loadData runs,
		// forced to the network for a week starting after now and allowed to use the cache
		// otherwise. A move into a later month goes to nextMonth instead. Example: leaving the
		// week of Monday 25 March with calStart on Sunday 31 March moves calStart to 7 April;
		// month 3 > 2, so the network path runs.
		if (calStart.get(Calendar.MONTH) <= c1.get(Calendar.MONTH) && calStart.get(Calendar.YEAR) <= c1.get(Calendar.YEAR)) {
			Date start = getSearchDates()[0];
			Date end = getSearchDates()[1];
			if (new Date().before(start)) {
				isForceToRefresh = true;
			} else {
				isForceToRefresh = false;
			}
			loadData(start, end);
			
		} else {
			nextMonth();
		}
	}
	
	/**下一月获取接口的数据*/
	private void nextMonth(){
		// Takes Monday and Sunday of calStart's new week and always fetches from the network.
		Date start = getSearchDates()[0];
		Date end = getSearchDates()[1];
		getListInfofromNet(start, end);
	}
	
	/**上一周*/
	private void preWeek(){
		
		// Mirror of nextWeek: c1 is the Sunday of the week being left, and near the start of
		// January the year is rolled back by hand before the day roll. Example: 3 January gives 3
		// - 7 <= 0, so the year drops by one and the day roll wraps to 27 December.
		selectIndex = -1;
		bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
		bt_delete.setEnabled(false);
		isForceToRefresh = false;
		calendar_bt_reflash.setVisibility(View.GONE);
		calendar_pb_reflash.setVisibility(View.VISIBLE);
		Calendar c1 = Calendar.getInstance();
		c1.setFirstDayOfWeek(Calendar.MONDAY);
		c1.setTime(calStart.getTime());
		c1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		if (calStart.get(Calendar.MONTH) == 0 && calStart.get(Calendar.DAY_OF_MONTH) - 7 <= 0) {
			calStart.roll(Calendar.YEAR, -1);
		}
		calStart.roll(Calendar.DAY_OF_YEAR, -7);

		setTitle(calStart);
		// A week still in the same or a later month and year than c1 goes through loadData, which
		// may use the cache only for weeks that ended before now. A week that crossed into an
		// earlier month goes to preMonth.
		if (calStart.get(Calendar.MONTH) >= c1.get(Calendar.MONTH) && calStart.get(Calendar.YEAR) >= c1.get(Calendar.YEAR)) {
			Date start = getSearchDates()[0];
			Date end = getSearchDates()[1];
			if (new Date().after(end)) {
				isForceToRefresh = false;
			} else {
				isForceToRefresh = true;
			}
			loadData(start, end);
		} else {
			preMonth();
		}
	}
	
	/**上一月获取接口的数据*/
	private void preMonth(){
		// Like nextMonth: the week is always fetched from the network.
		Date start = getSearchDates()[0];
		Date end = getSearchDates()[1];
		getListInfofromNet(start, end);
	}
	
	/**删除项目*/
	private void DeleteDto(CalendarEventDTO mon) {
		// Opens the confirmation only when none is showing, so repeated taps on delete do not
		// stack dialogs.
		if (!isAlterDialogShow) {
			deleteDialog(mon);
		}
	}

	/**更新或删除项目*/
	private void UpdateDto(final CalendarEventDTO mon, boolean update,
						   CalendarEventDTO dto) {
		// With update true, the old entry is replaced by dto in alllist and message 10 redraws.
		// Otherwise the event is deleted on the server by id; on success it leaves alllist and the
		// month cache file of its start. Message 8 then reloads only its column when start and end
		// format alike, message 7 rebuilds the whole week, and a failure sends 9.
		if (update) {
			RemoveDto(mon);
			alllist.add(dto);
			handler.sendEmptyMessage(10);
		} else {
			operateDate.delete(mon.getId(), new SuccessAction<Boolean>() {
				@Override
				public void doSuccessAction(Boolean obj) {
					RemoveDto(mon);
					String monthCache = buildCacheName(mon.getStart());
					Map<String, List<CalendarEventDTO>> map = null;
					// The month file is rewritten only if it exists and reads back as a map.
					// OperateDate.delete edits that map using the event's start and end.
					if (cacheUtils.isExistDataCache(monthCache)) {
						CalendarEventDTOMap calDto = (CalendarEventDTOMap) cacheUtils.readObject(monthCache);
						if (calDto != null) {
							map = calDto.getCalendarEventDTOMap();
							OperateDate.getInstance(context).delete(mon.getStart(), mon.getEnd(), mon, map);
							calDto.setCalendarEventDTOMap(map);
							cacheUtils.saveObject(calDto, monthCache);
						}
					}
					if (notAcross(mon)) {
						handler.sendEmptyMessage(8);
					} else {
						handler.sendEmptyMessage(7);
					}
				}
				@Override
				public void doErrorAction(Boolean obj) {
					handler.sendEmptyMessage(9);
				}
			}, MobileCalendarWeekActivity.class.getName());
		}
	}

	/**
	 * Month cache file name built from accountId and the date's year and month,
	 * "mobile_calendar_month_" then yyyyMM then ".dat". Week files use a different prefix, so the
	 * two kinds never share a name.
	 */
	private String buildCacheName(Date date) {
		String cachename = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "")
				+ "mobile_calendar_month_"
				+ DateUtils.formatDate(date, "yyyyMM")
				+ ".dat";
		return cachename;
	}

	/**判断开始与结束时间是否是同一天
	 * @param dto
	 * @return
	 */
	private boolean notAcross(CalendarEventDTO dto) {
		// True when start and end give the same string under operateDate.formatDate. This decides
		// between reloading one column (message 8) and the whole week (message 7).
		return operateDate.formatDate(dto.getStart()).equals(
				operateDate.formatDate(dto.getEnd()));
	}
	
	 /**删除项 */
	private void RemoveDto(CalendarEventDTO mon) {
		// Walks backwards so that removing an entry does not shift entries still to be checked.
		// Every entry with the same id is removed, not only the first.
		for (int i = alllist.size() - 1; i > -1; i--) {
			if (mon.getId().equals(alllist.get(i).getId())) {
				alllist.remove(i);
			}
		}
	}
	
	/**刷新项目*/
	private void reflashTheDto(int weekday) {
		// Reloads only the column given by weekday, 1 Monday to 7 Sunday. Values outside 1 to 7
		// change nothing.
		switch (weekday) {
			case 1:
				monAdapter.setList(calStartOnclick);
				break;
			case 2:
				tueAdapter.setList(calStartOnclick);
				break;
			case 3:
				wedAdapter.setList(calStartOnclick);
				break;
			case 4:
				thuAdapter.setList(calStartOnclick);
				break;
			case 5:
				friAdapter.setList(calStartOnclick);
				break;
			case 6:
				satAdapter.setList(calStartOnclick);
				break;
			case 7:
				sunAdapter.setList(calStartSelect);
				break;
			default:
				break;
		}
	}
	
	/**取消选中的项*/
	private void setUnselectPostion() {
		// The select flags are cleared and the week redrawn only when something was selected, so
		// repeated touch events with nothing selected cause no redraw.
		if (selectIndex != -1) {
			for (CalendarEventDTO cet : alllist) {
				cet.setSelect(false);
			}
			setList(calStart);
		}
		selectIndex = -1;
		bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
		bt_delete.setEnabled(false);
	}
	
	/**选择点击项*/
	private void setSelectPostion(CalendarEventDTO dto) {
		// Marks every alllist entry sharing dto's id as selected and clears all others, then
		// redraws all seven columns so the adapters show the new flags.
		for (CalendarEventDTO cet : alllist) {
			if (cet.getId().equals(dto.getId())) {
				cet.setSelect(true);
			} else {
				cet.setSelect(false);
			}
		}
		setList(calStart);
	}
	
	/** 删除后重置选中状态*/
	private void afterDeleteReInitView() {
		// Called by handler messages 7 and 8 once the deleted event has left alllist.
		selectIndex = -1;
		bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
	}
	
	/** 计算选中项*/
	private void setSelectPostion(CalendarEventDTO dto, int week, int position) {
		// The highlight always moves to the clicked event, but deletion is armed only for
		// non-tasks and for tasks whose status is not 1; a null status counts as 0. For a task
		// with status 1, delete is disabled and weekday and selectIndex keep their earlier values.
		setSelectPostion(dto);
		String arrange = dto.getEventType();
		if (getResources().getString(R.string.event_type_task).equals(arrange)) {
			int arrangeStatu = 0;
			if (dto.getEventStatus() != null) {
				arrangeStatu = Integer.parseInt(dto.getEventStatus());
			}
			if (arrangeStatu == 1) {
				bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
				bt_delete.setEnabled(false);
			} else {
				weekday = week;
				selectIndex = position;
				bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete_1);
				bt_delete.setEnabled(true);
			}
		} else {
			weekday = week;
			selectIndex = position;
			bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete_1);
			bt_delete.setEnabled(true);
		}
	}
	
	/**初始化数据*/
	private void getInitData() {

		// Rolling seven days back and then forward within DAY_OF_YEAR leaves calStart on the same
		// date, because both rolls wrap within one year.
		calStart.roll(Calendar.DAY_OF_YEAR, -7);
		calStart.roll(Calendar.DAY_OF_YEAR, 7);
		
		Date[] searchDates = getSearchDates();
		Date start = searchDates[0];
		Date end = searchDates[1];
		
		loadData(start,end);
	}
	
	/**加载数据*/
	public void loadData(Date start, Date end) {
		// The week file name is accountId plus "mmobile_calendar_week_" plus the Monday as
		// yyyyMMdd plus ".dat". The cache is used only when the file exists, isCacheDataFailure
		// does not flag it and no refresh is forced; a cache hit also seeds OperateDate's calendar
		// type list if that is still null. Message 1 is sent even when the read returns null,
		// leaving alllist as it was.
		cacheName =CommonUtils.getInstance(context).getShareUtils().getString("accountId", "")
				+ "mmobile_calendar_week_"	+ DateUtils.formatDate(start, "yyyyMMdd") + ".dat";
		
		if (cacheUtils.isExistDataCache(cacheName)
				&& !cacheUtils.isCacheDataFailure(cacheName) && !isForceToRefresh) {
			CalendarEventDTOList calendarEventDTOList = (CalendarEventDTOList) cacheUtils.readObject(cacheName);
			if (calendarEventDTOList != null ) {
				alllist = calendarEventDTOList.getPersonCallist();
				if (OperateDate.getInstance(context).getCalendarTypeList() == null) {
					OperateDate.getInstance(context).setCalendarTypeList(calendarEventDTOList.getCalendarNameDTO());
				}
			}
			handler.sendEmptyMessage(1);
		}else {
			
			getListInfofromNet(start,end);
		}
	}
	
	/**从网络获取数据 */
	private void getListInfofromNet(Date start ,Date end){
		// 跨月翻周、回到今天不经过loadData，缓存名也要换成这一周的
		cacheName = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "")
				+ "mmobile_calendar_week_" + DateUtils.formatDate(start, "yyyyMMdd") + ".dat";
		// On success, the calendar type list must be loaded before the week is shown. A missing or
		// empty list hands over to getCalendarTypeList, which saves the cache and sends message 1
		// itself. Otherwise alllist is saved under cacheName without type names and message 1
		// redraws; an error sends 6.
		operateDate.getInputStream(this, new SuccessAction<String>() {
			@Override
			public void doSuccessAction(String obj) {

				List<CalendarNameDTO> list = OperateDate.getInstance(context).getCalendarTypeList();
				if (list == null || (list != null && list.size() == 0)) {
					getCalendarTypeList();
					return;
				}
				if (alllist != null) {
					CalendarEventDTOList calendarEventDTOList = new CalendarEventDTOList();
					calendarEventDTOList.setPersonCallist(alllist);
					cacheUtils.saveObject(calendarEventDTOList,	cacheName);
				}

				handler.sendEmptyMessage(1);
			}
			@Override
			public void doErrorAction(String obj) {

				handler.sendEmptyMessage(6);
			}
		}, userId ,start,end, MobileCalendarWeekActivity.class.getName());
	}
	
	/**获取日历类型列表*/
	private void getCalendarTypeList() {
		// Loads the calendar type names, then saves alllist together with them under cacheName, so
		// a later cache hit in loadData can restore the list. Success sends message 1, and an
		// error sends 6.
		operateDate.getCalendarTypeList(userId, new SuccessAction<String>() {
			
			@Override
			public void doSuccessAction(String obj) {
				if (alllist != null) {
					CalendarEventDTOList calendarEventDTOList = new CalendarEventDTOList();
					calendarEventDTOList.setPersonCallist(alllist);
					calendarEventDTOList.setCalendarNameDTO(OperateDate.getInstance(context).getCalendarTypeList());
					cacheUtils.saveObject(calendarEventDTOList,	cacheName);
				}
				// 此处刷新界面
				handler.sendEmptyMessage(1);
				
			}
			@Override
			public void doErrorAction(String obj) {
				handler.sendEmptyMessage(6);
			}
		} ,MobileCalendarWeekActivity.class.getName());
	}
	
	/**日期数据*/
	public Date[] getSearchDates() {
		// Returns Monday and Sunday of calStart's week with calStart's time of day. As a side
		// effect it leaves calStart on that Sunday, which nextWeek and preWeek start from when
		// they step seven days. Example: calStart on Wednesday 27 March yields 25 March and 31
		// March and ends on 31 March. Both entries stay at now only when calStart is null.
		Date[] dates = new Date[] { new Date(), new Date() };
		if (calStart != null) {
			LogManager.e(TAG, "calStart   :" + calStart.getTime());
			calStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			dates[0] = calStart.getTime();
			calStart.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			dates[1] = calStart.getTime();
		}
		return dates;
	}
	
	/**删除确认对话框*/
	private void deleteDialog(final CalendarEventDTO mon) {
		// The dialog is not cancelable, so only its two buttons close it and reset
		// isAlterDialogShow. Confirming shows the waiting dialog, which handler dismisses when the
		// server delete answers.
		final AlertDialog alert = new AlertDialog(this, getResources().getString(R.string.quitDialogInfo),"确定要删除该日程吗？");
		alert.setOk(getResources().getString(R.string.yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAlterDialogShow = false;
				waiteDialog.show();
				UpdateDto(mon, false, null);
				alert.dismiss();
			}
		});
		alert.setCancle(getResources().getString(R.string.cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				isAlterDialogShow = false;
			}
		});
		alert.setCancleable(false);
		alert.show();
		// Set after show, so DeleteDto ignores further delete presses until a button is chosen.
		isAlterDialogShow = true;
	}

	/**接收广播来更新日历列表和缓存内容*/
	private ScheduleReceiver receiver;
 	/**
 	 * Handles ACTION_INSERT and ACTION_UPDATE. The event arrives under the extra
 	 * "caleendareventdto", and for updates the previous version arrives under "olddto". alllist,
 	 * the current week file and the month files are kept in step.
 	 */
 	class ScheduleReceiver extends BroadcastReceiver {
 		 
 		@Override
 		public void onReceive(Context context, Intent intent) {
 			// Insert: the new event is added to alllist, and the shown week is redrawn and saved,
 			// whatever week the event starts in. If its month file exists and reads as a map,
 			// OperateDate.add puts the event into it; if no file exists, a new map starts with
 			// just this event under its formatted start date. A file that exists but reads as null
 			// is left unwritten.
 			if (Const.ACTION_INSERT.equals(intent.getAction())) {
 				//从添加界面传递过来的新对象
 				CalendarEventDTO dto = (CalendarEventDTO) intent.getSerializableExtra("caleendareventdto");
				//传递参数 新的项目
 				alllist.add(dto);
				//刷新列表内容
 				setList(calStart);
	 			CalendarEventDTOList calendarEventDTOList = new CalendarEventDTOList();
				calendarEventDTOList.setPersonCallist(alllist);
				//保存 周的 文件
				cacheUtils.saveObject(calendarEventDTOList,cacheName);

				
				String monthCacheName = buildCacheName(dto.getStart());
				Map<String, List<CalendarEventDTO>> newMap = null;
				CalendarEventDTOMap dtoMap;
				if (cacheUtils.isExistDataCache(monthCacheName)) { // 存在当前月份的缓存数据
					dtoMap = (CalendarEventDTOMap) cacheUtils.readObject(monthCacheName);
					if (dtoMap != null) {
						//读取的月缓存数据
						newMap = dtoMap.getCalendarEventDTOMap();
						//加入月的数据
						OperateDate.getInstance(context).add(dto.getStart(), dto.getEnd(), dto, newMap);
					}
				} else {
					dtoMap = new CalendarEventDTOMap();
					newMap = new TreeMap<String, List<CalendarEventDTO>>();
					List<CalendarEventDTO> list = new ArrayList<CalendarEventDTO>();
					list.add(dto);
					newMap.put(OperateDate.getInstance(context).formatDate(dto.getStart()), list);
				}
				if (dtoMap != null) {
					dtoMap.setCalendarEventDTOMap(newMap);
					cacheUtils.saveObject(dtoMap, monthCacheName);
				}
			} 
 			
 			else if (Const.ACTION_UPDATE.equals(intent.getAction())) {
 				//新对象
 				CalendarEventDTO dto = (CalendarEventDTO) intent.getSerializableExtra("caleendareventdto");
				//旧对象
 				CalendarEventDTO olddto = (CalendarEventDTO) intent.getSerializableExtra("olddto");
				//旧对象做剔除
 				RemoveDto(olddto);
 				
 				// Both starts are moved to the Monday of their week so the two weeks can be
 				// compared.
 				Calendar oldCal = Calendar.getInstance();
 				oldCal.setFirstDayOfWeek(Calendar.MONDAY);
 				oldCal.setTime(olddto.getStart());
 				Calendar newCal = Calendar.getInstance();
 				newCal.setFirstDayOfWeek(Calendar.MONDAY);
 				newCal.setTime(dto.getStart());
 				oldCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
 				newCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
 				
 				// The Mondays of the old and new start are compared. When they differ, the event
 				// has moved to another week: it is not added to alllist, and it is added to that
 				// week's cache file (named after its Monday) if there is one.
 				if(oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) || oldCal.get(Calendar.DAY_OF_YEAR) != newCal.get(Calendar.DAY_OF_YEAR) ){
 					
 					//时间不相同则加入那一周的缓存文件
 					String newWeekCacheName = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "")+ "mmobile_calendar_week_"	+ DateUtils.formatDate(newCal.getTime(), "yyyyMMdd") + ".dat";
 					// The other week's file is appended to only when it already exists and reads
 					// back; otherwise no file is written for that week.
 					CalendarEventDTOList dtoList = cacheUtils.isExistDataCache(newWeekCacheName) ? (CalendarEventDTOList) cacheUtils.readObject(newWeekCacheName) : null;
 					if (dtoList != null) {
 						dtoList.getPersonCallist().add(dto);
 						cacheUtils.saveObject(dtoList, newWeekCacheName);
 					}
 				}
 				
 				else {
 					alllist.add(dto);
				}
	 			// The current week file is rewritten from alllist in both cases, and message 10
	 			// redraws the columns.
	 			CalendarEventDTOList dtoList = new CalendarEventDTOList();
	 			dtoList.setPersonCallist(alllist);
	 			cacheUtils.saveObject(dtoList,cacheName);
	 			LogManager.d(TAG, "缓存文件更新成功");
	 			
	 			handler.sendEmptyMessage(10);
	 			
	 			// The calendars go back to the real start dates, because month files are chosen by
	 			// start month and a Monday can fall in the previous month. Example: an event
	 			// starting Tuesday 1 April has its Monday on 31 March.
	 			oldCal.setTime(olddto.getStart());
 				newCal.setTime(dto.getStart());
	 			//缓存文件
	 			Map<String, List<CalendarEventDTO>> newMap = null;
	 			CalendarEventDTOMap  dtoMap = null;
	 			// The old version is first removed from its start month's map, if that file exists
	 			// and reads back.
	 			String oldMonthCache = buildCacheName(olddto.getStart());
	 			if (cacheUtils.isExistDataCache(oldMonthCache)) {
	 				dtoMap = (CalendarEventDTOMap) cacheUtils.readObject(oldMonthCache);
	 				if (dtoMap != null) {
						newMap = dtoMap.getCalendarEventDTOMap();
						OperateDate.getInstance(context).delete(olddto.getStart(), olddto.getEnd(), olddto, newMap);
					}
				}
	 			// Different month or year: the event goes into the new start's month file, which
	 			// is created with only this event if absent. Same month: it is added back into the
	 			// map just edited, and that map is saved below.
	 			if (oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH) || oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR)) {
	 				//日期不在一个月
	 				String newMonthCache = buildCacheName(dto.getStart());
	 				Map<String, List<CalendarEventDTO>> map = null;
	 				CalendarEventDTOMap calDto;
	 				if (cacheUtils.isExistDataCache(newMonthCache)) {
	 					calDto = (CalendarEventDTOMap) cacheUtils.readObject(newMonthCache);
	 					if (calDto != null) {
	 						map = calDto.getCalendarEventDTOMap();
	 						OperateDate.getInstance(context).add(dto.getStart(), dto.getEnd(), dto, map);
	 					} 
	 				} else {
	 					calDto = new CalendarEventDTOMap();
	 					map = new TreeMap<String, List<CalendarEventDTO>>();
	 					List<CalendarEventDTO> list = new ArrayList<CalendarEventDTO>();
	 					list.add(dto);
	 					map.put(OperateDate.getInstance(context).formatDate(dto.getStart()), list);
	 				}
	 				if (calDto != null) {
	 					calDto.setCalendarEventDTOMap(map);
	 					cacheUtils.saveObject(calDto, newMonthCache);
	 				}
	 				
	 			} else if (newMap != null) {
	 				//日期在一个月
	 				OperateDate.getInstance(context).add(dto.getStart(), dto.getEnd(), dto, newMap);
	 			}
	 			
	 			// 旧月份没有缓存时无需回写
	 			if (dtoMap != null) {
	 				dtoMap.setCalendarEventDTOMap(newMap);
	 				cacheUtils.saveObject(dtoMap, oldMonthCache);
	 			}
 			}
 		}
 	}
	
	/**
	 * Created on the main thread, so callbacks and the receiver hand results to the UI by message
	 * number: 1 loaded, 7 and 8 deleted, 9 delete failed, 10 updated, 3 disarm delete, 6 load
	 * failed. Each message first dismisses the waiting dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			waiteDialog.dismiss();
			switch (msg.what) {
				case 1:
					setList(calStart);
					// Loading has finished, so the spinner gives way to the refresh button.
					calendar_pb_reflash.setVisibility(View.GONE);
					calendar_bt_reflash.setVisibility(View.VISIBLE);
					break;
				case 7:
					afterDeleteReInitView();
					setList(calStart);
					
					IMToast.getInstance(context).showToast(R.string.delete_promote_suc);
					
					
					// The whole-week rebuild also rewrites the week file, now without the deleted
					// event.
					CalendarEventDTOList dtoList = new CalendarEventDTOList();
		 			dtoList.setPersonCallist(alllist);
		 			cacheUtils.saveObject(dtoList,cacheName);
		 			LogManager.d(TAG, "缓存文件更新成功");
					
					break;
				case 10:
					setList(calStart);
					IMToast.getInstance(context).showToast(R.string.update_promote_suc);
					break;
				case 9:
					IMToast.getInstance(context).showToast(R.string.audio_no_internet_connect);
					break;
				case 8:
					afterDeleteReInitView();
					// Only the column of the deleted event is reloaded, using the date stored by
					// its item click.
					reflashTheDto(weekday);
					
					IMToast.getInstance(context).showToast(R.string.delete_promote_suc);
					
					CalendarEventDTOList dtoList3 = new CalendarEventDTOList();
		 			dtoList3.setPersonCallist(alllist);
		 			cacheUtils.saveObject(dtoList3,cacheName);
		 			LogManager.d(TAG, "缓存文件更新成功");
					
					break;
				case 3:
					bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
					bt_delete.setEnabled(false);
					break;
				case 6:
					IMToast.getInstance(context).showToast(R.string.audio_no_internet_connect);
					calendar_pb_reflash.setVisibility(View.GONE);
					calendar_bt_reflash.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	};

	/**手势监听器 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * A fling whose vertical travel stays within SWIPE_MAX_OFF_PATH can count. Moving left by
		 * more than SWIPE_MIN_DISTANCE shows the next week; moving right by that much shows the
		 * previous week only if the horizontal speed also exceeds SWIPE_THRESHOLD_VELOCITY.
		 * Example: a leftward fling of 120 pixels with 30 pixels of vertical drift pages forward.
		 * Returning true marks the fling as handled.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			boolean valid = false;
			try {
				if (!(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)) {
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
						// move left
						nextWeek();
						valid = true;
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// move right
						preWeek();
						valid = true;
					}
				}
			} catch (Exception e) {
				// nothing
			}
			return valid;
		}
	}
}
