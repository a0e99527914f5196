/*
 * Drives a month calendar screen: a 42-cell grid of dates in six Monday-first weeks with a
 * week-of-year label per row, a list of the events on the selected day, and buttons or horizontal
 * flings that move one month back or forward. Each month change rebuilds the grid dates from
 * calStartDate, moves calToday to the viewed month, and calls loadMap, which either reads a
 * per-account month file through CacheUtils or fetches the grid's span through the OperateDate
 * singleton. Loaded events land in the shared map field and are applied by the handler's
 * LOAD_SUCCESS_MONTH case, which feeds the grid adapter and the day list. Deletes go through a
 * confirmation dialog and the handler, while insert and update broadcasts are patched into the
 * grid adapter and rewritten into the month and week cache files. A popup menu switches to the
 * week or list screen, or jumps back to the current month.
 */
package com.belterix.mobilecalendar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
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
import com.belterix.mobilecalendar.adapter.CalendarMonthGridAdapter;
import com.belterix.mobilecalendar.adapter.CalendarMonthListAdapter;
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
import java.util.Map;
import java.util.TreeMap;

/**
 * Results of OperateDate calls are reported to handler through the message codes below, and
 * handler updates the views, the wait dialog and the refresh indicator; the other fields are
 * shared between the click handlers, the receiver and those callbacks.
 */
public class MobileCalendarActivity extends BaseActivity{
    public static final String TAG = "MobileIm2.0-MobileCalendarActivity";
	
    /**
     * Read from shared preferences in onCreate, defaulting to "0", and sent with the event and
     * calendar-type fetches.
     */
    private String userId;
    
    /**
     * When true, loadMap ignores any cached month file and goes to the network. onCreate and the
     * refresh button set it; nextMonth sets it only for a month starting after now, and preMonth
     * sets it unless the month ended before now.
     */
    private boolean isForceToRefresh = false;
    
    /**
     * Registered in onCreate for the insert and update actions and unregistered in onDestroy.
     */
    private ScheduleReceiver receiver;
    
	//1秒=1000毫秒
	private static final int CACHE_TIME = 1000 * 60 * 60 * 24 * 7;
	
	/**
	 * Created in onCreate with CACHE_TIME, seven days in milliseconds (604,800,000, which still
	 * fits an int); loadMap treats a month file it reports as failed the same as a missing one.
	 */
	private CacheUtils cacheUtils;
	/**
	 * Month cache file of the viewed month, built by buildCacheName from the month start; loadMap
	 * and the today menu entry set it, and the delete and broadcast paths save the current map
	 * under it.
	 */
	private String cacheName;
	
	/**
	 * Used as a moving cursor: setNextViewItem and setPrevViewItem put it on the first of the
	 * target month, UpdateStartDateForMonth pulls it back to the Monday that opens the grid, and
	 * getDates walks it forward 42 days, so after getDates it sits one day past the last cell.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	/**
	 * Set by a grid tap or the today entry; its formatted day picks the rows of the detail list
	 * and is passed as "mydate" to the add screens.
	 */
	private Calendar calSelected =  Calendar.getInstance(); //选择的日期 新建时使用的默认日期
    /**
     * Despite the name, it tracks the viewed month: nextMonth, preMonth and the today entry move
     * it, and getSearchDates moves it to that month's first and then last day.
     */
    private Calendar calToday = Calendar.getInstance();		 // 当前日期
    
    /**
     * Zero-based Calendar.MONTH and the year of the viewed month, recorded by
     * UpdateStartDateForMonth and stepped by setNextViewItem and setPrevViewItem.
     */
    private int iMonthViewCurrentMonth = 0; // 当前视图月
    private int iMonthViewCurrentYear = 0; // 当前视图年
    /**
     * 2 equals Calendar.MONDAY, so only the Monday branch of UpdateStartDateForMonth applies and
     * each grid row runs Monday to Sunday.
     */
    private int iFirstDayOfWeek = 2;

    /**
     * Events keyed by OperateDate.formatDate of a day; filled from the cache file, from
     * OperateDate.personCalMap after a fetch, or from the grid adapter after inserts, and written
     * back to the month cache after changes.
     */
    private Map<String, List<CalendarEventDTO>> map;
    /**
     * Events of calSelected's day as shown in the list; selectIndex and the update broadcast's
     * index are positions in it.
     */
    private List<CalendarEventDTO> detaiList;

    private LinearLayout app_back_lin;
    private TextView app_back_title;
    private TextView app_title_titleName;

    private GridView monthGridview;
    private ListView detailListview;
    
    private TextView mainTitle;  //标题日期
    private TextView firstCount; //第一周记录数
    private TextView secondCount; //第二周
    private TextView thirdCount; //第三周
    private TextView fourthCount;//第四周
    private TextView fifthCount;//第五周
    private TextView sixCount;//第六周
    
    /**
     * The refresh button and its progress bar are shown alternately: starting a load shows the
     * bar, and the handler's result cases bring the button back.
     */
    private ImageButton calendar_bt_reflash;// 刷新按钮
    private ProgressBar calendar_pb_reflash;// 刷新进度条
    
    private LinearLayout ll_layout_left;//左边上布局
    private LinearLayout ll_layout_left2;//左边下布局
    
    private CalendarMonthGridAdapter monthGvAdapter;
    private CalendarMonthListAdapter detailLvAdapter;
    
    /**
     * Shown in setView and when a delete is confirmed; dismissed by the handler's result cases.
     */
    private LoadingDialog waiteDialog;  //等待对话框
    
    private ImageButton bt_delete; //删除按钮
    
    /**
     * The 42 grid dates from getDates, index 0 being the Monday that opens the first row; grid
     * positions index into it, and loadMap fetches from its first to its last element.
     */
    private ArrayList<Date> titles;
    
	private int winHight;//屏幕焦点高度
	private int winWidth;//屏幕焦点宽度

	/**
	 * Fling limits for GestureListener in pixels and pixels per second; the velocity limit is
	 * checked only for the backward swipe.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY = 40;
    
    /**
     * Codes for handler: 1 applies loaded data, 2 finishes a delete with the event as obj, 3 only
     * disables the delete button, 6 reports a failed call, 101 clears the waiting state after a
     * delete returned false.
     */
    private final static int LOAD_SUCCESS_MONTH = 1;  //加载数据成功
	private static final int DELETE_EVENT_SUCCESS = 2;  //删除日程成功
	private static final int SEND_EVENT_DELETEINFO = 3;	//selectIndex为-1
	
	
    private static final int NETWORK_FAIL_CODE = 6;	  //加载网络异常
    
	private static final int RELOAD_EVENT_AFTER_DELETE = 101;		//删除失败后恢复界面
    
    private GestureDetector mGesture;
    /**
     * -1 means no deletable event is chosen; doClick opens the delete dialog only for an index
     * inside detaiList.
     */
    private int selectIndex = -1;    //当前选择的item
    
	private PopupWindow choosemenu;
	private View menuView;
	private ListView pop_listView;
	private PopuWindowList popuWindowList;
	
	/**
	 * True while the delete confirmation is up, so a second tap on delete does not open another
	 * one.
	 */
	private boolean isAlterDialogShow = false;
    
    /** 生成月视图中的42个日期 */  
    private ArrayList<Date> getDates() {
    	// Takes the start from UpdateStartDateForMonth and adds 42 consecutive days, six rows of
    	// seven, which covers any month however its first day falls. Example: a 31-day month
    	// opening on a Sunday starts the grid six days earlier, and 6 + 31 = 37 cells still fit.
    	UpdateStartDateForMonth();
        ArrayList<Date> alArrayList = new ArrayList<Date>();
        for (int i = 1; i <= 42; i++)
        {
            alArrayList.add(calStartDate.getTime());
            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return alArrayList;
    }
    /** 跳转到后面的一个月份 */  
    public void nextMonth() {
    	// Clears the day selection and the delete button, and swaps the refresh button for the
    	// progress bar until handler reports the load.
    	selectIndex = -1;
		monthGvAdapter.setSelect(selectIndex);
		bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
		bt_delete.setEnabled(false);
		calendar_bt_reflash.setVisibility(View.GONE);
		calendar_pb_reflash.setVisibility(View.VISIBLE);

        // Order matters: setNextViewItem uses the month and year left by the last getDates, and
        // the title must be read before getDates walks calStartDate past the new month.
        setNextViewItem();
        mainTitle.setText(new StringBuilder().
						append(calStartDate.get(Calendar.YEAR))
						.append("年")
						.append(calStartDate.get(Calendar.MONTH) + 1)
						.append("月")
						.toString());
        titles = getDates();
        setWeekCount();
        monthGvAdapter.setTitles(titles,calStartDate);
        // The day list is emptied; calSelected stays where it was, so after the load it shows that
        // day only if the new map has it.
        detailLvAdapter.setList(null);

        // Calendar.roll on MONTH wraps December to January without touching YEAR, so the year is
        // rolled first: December of year Y becomes January of Y+1.
        if(calToday.get(Calendar.MONTH)==11){
	        calToday.roll(Calendar.YEAR, 1);
        }
        calToday.roll(Calendar.MONTH, 1);
        Date[] dates = getSearchDates();
    	Date start = dates[0];
    	Date end = dates[1];
    	
    	Date today = new Date();
    	
    	// A month that starts after now is always fetched; otherwise loadMap may serve the cached
    	// file.
    	if(today.before(start)){
    		isForceToRefresh = true;
    	}else{
    		isForceToRefresh = false;
    	}
    	
    	loadMap(start,end);
    }
  
    /** 跳转到上一个月份 */  
    public void preMonth() 
    { 
    	// Same steps as nextMonth, one month back.
    	selectIndex = -1;
		monthGvAdapter.setSelect(selectIndex);
		bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
		bt_delete.setEnabled(false);
		calendar_bt_reflash.setVisibility(View.GONE);
		calendar_pb_reflash.setVisibility(View.VISIBLE);
		
    	setPrevViewItem();
    	mainTitle.setText(new StringBuilder().
    			append(calStartDate.get(Calendar.YEAR))
    			.append("年")
    			.append(calStartDate.get(Calendar.MONTH) + 1)
    			.append("月")
    			.toString());
    	titles = getDates();
    	setWeekCount();
        monthGvAdapter.setTitles(titles,calStartDate);
        detailLvAdapter.setList(null);
        
        // January wraps to December under roll, so the year is stepped back first: January of year
        // Y becomes December of Y-1.
        if(calToday.get(Calendar.MONTH)==0){
	        calToday.roll(Calendar.YEAR, -1);
        }
        calToday.roll(Calendar.MONTH, -1);
        
    	Date[] dates = getSearchDates();
    	Date start = dates[0];
    	Date end = dates[1];
    	
    	Date today = new Date();
    	
    	// Only a month that ended before now may come from cache; the current and later months are
    	// forced to the network.
    	if(today.after(end)){
    		isForceToRefresh = false;
    	}else{
    		isForceToRefresh = true;
    	}
    	
    	loadMap(start,end);
    }
    
    /**
     * Steps the viewed month back one, wrapping month 0 to 11 and lowering the year, and puts
     * calStartDate on day 1 of that month.
     */
    private void setPrevViewItem()
    {
        iMonthViewCurrentMonth--;
        if(iMonthViewCurrentMonth== -1){
            iMonthViewCurrentMonth = 11;
            iMonthViewCurrentYear--;
        }
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
    }

    /**
     * Copies calToday's instant into calSelected and calStartDate and gives both the Monday week
     * start.
     */
    private void setToDayViewItem(){
        calSelected.setFirstDayOfWeek(iFirstDayOfWeek);
        calSelected.setTimeInMillis(calToday.getTimeInMillis());
        calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        calStartDate.setTimeInMillis(calToday.getTimeInMillis());
    }

    /**
     * Steps the viewed month forward, wrapping 11 to 0 and raising the year; calStartDate lands on
     * day 1 of that month.
     */
    private void setNextViewItem()
    {
        iMonthViewCurrentMonth++;
        if(iMonthViewCurrentMonth == 12)
        {
            iMonthViewCurrentMonth = 0;
            iMonthViewCurrentYear++;
        }
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
    }
    
	/**
	 * Moves calStartDate to the first of its month, records that month and year, then moves back
	 * to the week start. iDay counts days since Monday: DAY_OF_WEEK minus MONDAY, with Sunday's -1
	 * turned into 6. Example: a month opening on Thursday (5) gives iDay 3, so the grid starts
	 * three days earlier; a month opening on Monday starts the grid on the 1st.
	 */
	private void UpdateStartDateForMonth(){
	        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
	        iMonthViewCurrentMonth = this.calStartDate.get(Calendar.MONTH); // 得到当前日期是哪月
	        iMonthViewCurrentYear = this.calStartDate.get(Calendar.YEAR); // 得到当前日期是哪年

	        int iDay = 0;
	        int iStartDay = iFirstDayOfWeek;
	        if (iStartDay == Calendar.MONDAY){
                iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
                if (iDay < 0){
                        iDay = 6;
                }
	        }

	        if (iStartDay == Calendar.SUNDAY){
                iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
                if (iDay < 0){
                        iDay = 6;
                }
	        }
	        
	        calStartDate.add(Calendar.DAY_OF_WEEK, - iDay);
	        calStartDate.add(Calendar.DAY_OF_MONTH, 0);
	}
	
	/**
	 * 根据onCreate函数，getInitData方法接着执行缓存加载
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManagerUtil.addActivity(this);
		cacheUtils = CacheUtils.newInstance(this,CACHE_TIME);
		setContentView(R.layout.calendar_month_main_layout);
		// Runs before getInitData because it builds titles, both adapters and waiteDialog, all of
		// which loadMap and handler use.
		setView();
		
		//创建手势检测器
		mGesture = new GestureDetector(this,new GestureListener());
		userId = CommonUtils.getInstance(this).getShareUtils().getString("userId", "0");
		//注册receiver
		receiver = new ScheduleReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Const.ACTION_INSERT);
		filter.addAction(Const.ACTION_UPDATE);
		registerReceiver(receiver, filter);
		
		// The opening load always skips the month cache.
		isForceToRefresh = true;
		getInitData();
		
		calendar_bt_reflash.setVisibility(View.GONE);
		calendar_pb_reflash.setVisibility(View.VISIBLE);
	}
	/**
	 * Every touch goes to the gesture detector first and is then dispatched normally, so a fling
	 * is seen even when it starts over the grid or list, which still receive their own events.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Coming back from another screen leaves no event selected, so the delete button is reset; the
	 * grid highlight is left as it was.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//每次进入着月的时候删除时间置为0 不可点击
		selectIndex = -1;
		bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
		bt_delete.setEnabled(false);
	}
	
	/**
	 * Builds the view-switch popup, 50 px narrower than the screen, with four entries in the order
	 * month, week, list, today; the positions in onItemClick follow that order.
	 */
	private void initPopupWindow() {
		menuView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_window, null);
		choosemenu = new PopupWindow(menuView, getWindowManager().getDefaultDisplay().getWidth() - 50, LayoutParams.WRAP_CONTENT);
		pop_listView = (ListView) menuView.findViewById(R.id.pop_listView);
		pop_listView.setCacheColorHint(0);
		pop_listView.setDividerHeight(0);
		popuWindowList = new PopuWindowList(MobileCalendarActivity.this, new int[] { R.string.calendar_menu_month, R.string.calendar_menu_week, R.string.calendar_menu_list, R.string.calendar_menu_today});
		pop_listView.setAdapter(popuWindowList);
		pop_listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				switch (position) {
				case 0://月份
					// Stores month as the preferred start screen; this screen stays open.
					CommonUtils.getInstance(context).getShareUtils().saveString("startactivity", "month");
					if (choosemenu != null && choosemenu.isShowing()) {
						choosemenu.dismiss();
						
					}
					break;
				case 1://周
					// Week and list store their choice, open that screen and close this one.
					CommonUtils.getInstance(context).getShareUtils().saveString("startactivity", "week");
					if (choosemenu != null && choosemenu.isShowing()) {
						choosemenu.dismiss();
					}
					Intent intent = new Intent(MobileCalendarActivity.this, MobileCalendarWeekActivity.class);
					startActivity(intent);
					finish();
					break;
				case 2://列表
					CommonUtils.getInstance(context).getShareUtils().saveString("startactivity", "list");
					if (choosemenu != null && choosemenu.isShowing()) {
						choosemenu.dismiss();
					}
					startActivity(new Intent(MobileCalendarActivity.this, MoblieCalendarListActivity.class));
					finish();
					break;
					
				// Jumps to the current month; when calToday already has the current year and month
				// nothing changes. Otherwise the selection is reset, calStartDate, calToday and
				// calSelected are put on now, the grid is rebuilt, and the fetch runs with today
				// set, so no month cache is written.
				case 3://今天
					if (choosemenu != null && choosemenu.isShowing()) {
						choosemenu.dismiss();
					}
					
					Calendar c = Calendar.getInstance();
					if(calToday.get(Calendar.YEAR)==c.get(Calendar.YEAR)&&calToday.get(Calendar.MONTH)==c.get(Calendar.MONTH)){
						break;
					}
					LogManager.i("reader", "change month");
					selectIndex = -1;
					monthGvAdapter.setSelect(selectIndex);
					bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
					bt_delete.setEnabled(false);
					calStartDate.setTime(c.getTime());
					calSelected.setFirstDayOfWeek(iFirstDayOfWeek);
					calToday.setFirstDayOfWeek(iFirstDayOfWeek);
					
					calToday.setTime(c.getTime());
					calSelected.setTimeInMillis(calToday.getTimeInMillis());
					mainTitle.setText(new StringBuilder().
							append(calStartDate.get(Calendar.YEAR))
							.append("年")
							.append(calStartDate.get(Calendar.MONTH) + 1)
							.append("月")
							.toString());
					titles = getDates();
					setWeekCount();
					monthGvAdapter.setTitles(titles,calStartDate);
					detailLvAdapter.setList(null);
					
					// Each getSearchDates call sets calToday to the month's first day and rolls it
					// to the last, so both calls give the same pair; unlike loadMap, this fetch
					// covers only the month's own days, not the whole grid.
					Date start = getSearchDates()[0];
					Date end = getSearchDates()[1];
					cacheName = buildCacheName(start);
					
					getListInfofromNet(start, end, true);
					break;
				default:
					break;
				}
				// Runs after every entry, even when the popup was dismissed above.
				dismissPopupWindow();
			}
		});
		Button canle = (Button) menuView.findViewById(R.id.pop_btn_cancle);
		canle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismissPopupWindow();
			}
		});
	}

	/**
	 * Dismisses the popup when it exists; the first call instead creates it, which is how doClick
	 * gets a popup to show.
	 */
	private void dismissPopupWindow() {
		if (choosemenu != null) {
			choosemenu.dismiss();
		} else {
			initPopupWindow();
		}
	}
	
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// Cancels pending requests carrying this class name, the tag given to each OperateDate
    	// fetch and delete here.
    	VolleyUtils.getInstance().cancelPendingRequests(MobileCalendarActivity.class.getName());
    	waiteDialog.dismiss();
    	unregisterReceiver(receiver);
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogManager.i("reader", "横屏");
		} else{
			LogManager.i("reader", "竖屏");
		}
	}
	
	/**
	 * Back clears OperateDate's eightCalMap before finishing, as the header back link does; other
	 * keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			OperateDate.getInstance(MobileCalendarActivity.this).eightCalMap = null;
			finish();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@SuppressWarnings("deprecation")
	public void setView() {
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.main_title);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.app_appname);
		app_back_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OperateDate.getInstance(MobileCalendarActivity.this).eightCalMap = null;
				finish();
			}
		});
		
		/** 获取屏幕分辨率 */
		int hei = getWindowManager().getDefaultDisplay().getHeight();//分辨率高度
		// Height in px for the two left-hand columns: 346 on screens up to 900 px tall, otherwise
		// 5 + (height - 95) * 6 / 12 in integer math. Example: 1280 gives 1185 * 6 = 7110, / 12 =
		// 592, + 5 = 597.
		int h=346;		
		LogManager.d("dd","hight = "+hei);
		if (hei > 900) {
			h = (5 + (hei-95)*6/12);
			LogManager.d("dd","(hight-95)/12 = "+((hei-95)/12));
		}
		
		
		calendar_pb_reflash = (ProgressBar)findViewById(R.id.calendar_pb_reflash);
		calendar_bt_reflash = (ImageButton)findViewById(R.id.calendar_bt_reflash);
		
		ll_layout_left = (LinearLayout)findViewById(R.id.ll_layout_left);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,h);
		ll_layout_left.setLayoutParams(ll_lp);
		ll_layout_left2 = (LinearLayout)findViewById(R.id.ll_layout_left2);
		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(30,h);
		ll_layout_left2.setLayoutParams(ll_lp1);
		
		bt_delete = (ImageButton)findViewById(R.id.calendar_bt_delete);

		monthGridview = (GridView)findViewById(R.id.calendar_main_gridview);
		detailListview = (ListView)findViewById(R.id.calendar_main_listview);
		firstCount = (TextView)findViewById(R.id.calendar_first_week_count);
		secondCount = (TextView)findViewById(R.id.calendar_second_week_count);
		thirdCount = (TextView)findViewById(R.id.calendar_third_week_count);
		fourthCount = (TextView)findViewById(R.id.calendar_fourth_week_count);
		fifthCount = (TextView)findViewById(R.id.calendar_fifth_week_count);
		sixCount = (TextView)findViewById(R.id.calendar_sixth_week_count);
		
		mainTitle = (TextView)findViewById(R.id.calendar_main_title);
		// calStartDate still holds the current moment here, so the title and the first grid show
		// the current month.
		mainTitle.setText(new StringBuilder().
				append(calStartDate.get(Calendar.YEAR))
				.append("年")
				.append(calStartDate.get(Calendar.MONTH) + 1)
				.append("月")
				.toString());
		titles = getDates();
		setWeekCount();
		
		LogManager.i("reader", "OperateDate.getInstance(MobileCalendarActivity.this).eightCalMap==null");
		// map is still null here; the grid adapter receives data later through setMap in handler.
		monthGvAdapter = new CalendarMonthGridAdapter(this,titles,calStartDate,map);
		detailLvAdapter = new CalendarMonthListAdapter(null, this, handler);
		// Stays up until the first load result or failure dismisses it.
		waiteDialog = new LoadingDialog(this);
		waiteDialog.show();
		
		monthGridview.setAdapter(monthGvAdapter);
		detailListview.setAdapter(detailLvAdapter);
		// A tap selects that cell's date, re-reads the adapter's map, which also holds inserts
		// made since the last load, and lists that day's events; the delete button stays off until
		// a list row is chosen.
		monthGridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
				bt_delete.setEnabled(false);
				calSelected.setTime(titles.get(position));
				map = monthGvAdapter.getMap();
				detaiList = map.get(OperateDate.getInstance(MobileCalendarActivity.this).formatDate(calSelected.getTime()));
				detailLvAdapter.setList(detaiList);
				monthGvAdapter.setSelect(position);
			}
		});
		
		detailListview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogManager.i("reader","list item click");

				// Taps with no list or past its end are ignored.
				if(detaiList!=null&&position<detaiList.size()){
					/** listView监听item，使selectIndex跟随更新 **/
					detailLvAdapter.setSelect(true, position);
					/** 跟随selectIndex更新删除按钮图片 **/
					CalendarEventDTO dto = detaiList.get(position);
					String arrange = dto.getEventType();
					if(getResources().getString(R.string.event_type_task).equals(arrange)){
						/** 如果是定的行程 判断是否已经完成，完成了就不能删除 还原的表示 **/
						int arrangeStatu = 0;//还原
						if(dto.getEventStatus()!=null){
							// The status is parsed as an int; a null status counts as 0, not
							// completed.
							arrangeStatu = Integer.parseInt(dto.getEventStatus());
						}
						if(arrangeStatu==1){
							/**已完成的行程不可以删除*/
							bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
							bt_delete.setEnabled(false);
						}else{
							/**未完成的行程可以删除*/
							selectIndex = position;
							bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete_1);
							bt_delete.setEnabled(true);
						}
					}else{
						/** 如果是定的约会 则可以删除 **/
						selectIndex = position;
						bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete_1);
						bt_delete.setEnabled(true);
					}
				}
			}
		});
	}

	/**
	 * Labels each grid row with the WEEK_OF_YEAR of its first cell (indices 0, 7, 14, 21, 28, 35).
	 * This Calendar uses the default locale's week rules, not iFirstDayOfWeek.
	 */
	private void setWeekCount() {
		Calendar c = Calendar.getInstance();
		c.setTime(titles.get(0));
		firstCount.setText(""+c.get(Calendar.WEEK_OF_YEAR));
		c.setTime(titles.get(7));
		secondCount.setText(""+c.get(Calendar.WEEK_OF_YEAR));
		c.setTime(titles.get(14));
		thirdCount.setText(""+c.get(Calendar.WEEK_OF_YEAR));
		c.setTime(titles.get(21));
		fourthCount.setText(""+c.get(Calendar.WEEK_OF_YEAR));
		c.setTime(titles.get(28));
		fifthCount.setText(""+c.get(Calendar.WEEK_OF_YEAR));
		c.setTime(titles.get(35));
		sixCount.setText(""+c.get(Calendar.WEEK_OF_YEAR));
	}

	/**
	 * Dispatches the screen's button clicks by view id.
	 */
	public void doClick(View view){
    	switch(view.getId()){
    	case R.id.calendar_bt_pre:
    		preMonth();
    		break;
    	case R.id.calendar_bt_next:
    		nextMonth();
    		break;
    	case R.id.calendar_bt_choosemenu:   //切换视图
    		// Creates the popup on first use, or closes it if open, then shows it anchored at the
    		// bottom of the window.
    		dismissPopupWindow();
    		ColorDrawable dw = new ColorDrawable(0);
			choosemenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_gray_round_border));
			choosemenu.setFocusable(true);
			choosemenu.setTouchable(true);
			choosemenu.update();
			choosemenu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    		break;
    	case R.id.calendar_bt_delete:
    		// Opens the confirmation only for a valid selection and when no confirmation is
    		// already up.
    		if(detaiList!=null && selectIndex!=-1&&selectIndex<detaiList.size()&&detaiList.size()>0&&!isAlterDialogShow){
				deleteDialog();
    		}
			break;
    	case R.id.calendar_bt_reflash:
    		// A manual refresh clears the selection and forces a network load of the viewed month,
    		// with the progress bar shown meanwhile.
    		selectIndex = -1;
    		monthGvAdapter.setSelect(selectIndex);
    		bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
    		bt_delete.setEnabled(false);
    		isForceToRefresh = true;
    		getInitData();
    		calendar_bt_reflash.setVisibility(View.GONE);
    		calendar_pb_reflash.setVisibility(View.VISIBLE);
    		break;
    	case R.id.calendar_bt_addact:
            // Both add screens receive the selected day, formatted by OperateDate, as "mydate".
            Intent intent1 = new Intent(this, MobileCalendarAddActActivity.class);
            intent1.putExtra("mydate", OperateDate.getInstance(MobileCalendarActivity.this).formatDate(calSelected.getTime()));
            startActivity(intent1);
    		break;
    	case R.id.calendar_bt_addtask:
            Intent intent2 = new Intent(this, MobileCalendarAddTaskActivity.class);
            intent2.putExtra("mydate", OperateDate.getInstance(MobileCalendarActivity.this).formatDate(calSelected.getTime()));
            startActivity(intent2);
    		break;
    	default:
    		break;
    	}
    }
	
   /**
    * Applies results on the main thread, keyed by the message codes above.
    */
   private Handler handler = new Handler(){
	    public void handleMessage(Message msg) {
   	    	switch(msg.what){
   	    	case LOAD_SUCCESS_MONTH:
   	    		// If no map has been loaded, only the wait dialog and progress state are cleared.
   	    		if(map!=null){
   	    		
   	    		monthGvAdapter.setMap(map);
   	    		LogManager.d(TAG, "calSelected.getTime()   :"+calSelected.getTime());
   	    		// The list follows calSelected, whose day may not be in the map after a month
   	    		// change, giving a null list.
   	    		detaiList = map.get(OperateDate
							      	   .getInstance(MobileCalendarActivity.this)
							      	   .formatDate(calSelected.getTime()));
   	    		LogManager.d(TAG, "detaiList   :"+String.valueOf(detaiList));
   				detailLvAdapter.setList(detaiList);
   	    		}
   	    		waiteDialog.dismiss();
   	    		
   	    		calendar_pb_reflash.setVisibility(View.GONE);
   	    		calendar_bt_reflash.setVisibility(View.VISIBLE);
   	    		
   	    		break;
   	    	case DELETE_EVENT_SUCCESS:
   	    		// msg.obj is the deleted event. When its start day is not a key of map, as for an
   	    		// event that began before the grid, the grid's first date is passed to the adapter
   	    		// as the start instead.
   	    		waiteDialog.dismiss();
   	    		//删除成功更新本地的
   	    		CalendarEventDTO dto = (CalendarEventDTO)msg.obj;
   	    		Date start = dto.getStart();
   	    		Date end = dto.getEnd();
				if (!map.containsKey(OperateDate
				      	   .getInstance(context)
				      	   .formatDate(start))) {
					start = (Date) monthGvAdapter.getItem(0);
				}
				monthGvAdapter.delete(start,end,dto);
				bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
    			selectIndex = -1;
    			
				if (map != null) {
					/** 更新本地缓存 */
					OperateDate.getInstance(MobileCalendarActivity.this).personCallist = map.get (DateUtils.formatDate(start,"yyyy-MM-dd"));
					
					if (OperateDate.getInstance(MobileCalendarActivity.this).personCallist!=null && dto!=null) {
						OperateDate.getInstance(MobileCalendarActivity.this).personCallist.remove(dto);
					}
					
					// Rewrites the whole month map under cacheName, then drops every entry with
					// the deleted id from the cache of the event's start week, walking backward so
					// a removal does not skip the next entry.
					CalendarEventDTOMap dtoMap = new CalendarEventDTOMap();
					dtoMap.setCalendarEventDTOMap(map);
					cacheUtils.saveObject(dtoMap,
							cacheName);
					LogManager.d(TAG,"缓存文件更新成功");
					
					String weekCacheName = getWeekCacheName(dto.getStart());
					
					if (cacheUtils.isExistDataCache(weekCacheName)) {
						CalendarEventDTOList calendarEventDTOList = (CalendarEventDTOList) cacheUtils.readObject(weekCacheName);
						if (calendarEventDTOList != null) {
							List<CalendarEventDTO> alllist = calendarEventDTOList.getPersonCallist();
							for (int i=alllist.size()-1;i>-1;i--) {
								if (dto.getId().equals(alllist.get(i).getId())) {
									alllist.remove(i);
								}
							}
							calendarEventDTOList.setPersonCallist(alllist);
							cacheUtils.saveObject(calendarEventDTOList, weekCacheName);
						}
					}
				}
				
				LogManager.i("reader", "detaiList.size():"+detaiList.size());
				if(detaiList.size()==0){
					bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
	    			bt_delete.setEnabled(false);
				}
   	    		
   	    		break;
   	    	// Used for failed fetches and failed deletes alike; the view keeps its previous data.
   	    	case NETWORK_FAIL_CODE:
   	    		
   	    		//网络加载失败
   	    		waiteDialog.dismiss();
   	    		IMToast.getInstance(context).showToast(R.string.audio_no_internet_connect);
   	    		calendar_pb_reflash.setVisibility(View.GONE);
   	    		calendar_bt_reflash.setVisibility(View.VISIBLE);
   	    		break;
   	    	case SEND_EVENT_DELETEINFO:
   	    		bt_delete.setImageResource(R.drawable.calendar_menu_bt_delete);
    			bt_delete.setEnabled(false);
    			break;
   	    		
   	    	// The delete call returned false: the wait dialog and progress state are cleared and
   	    	// the list is left unchanged.
   	    	case RELOAD_EVENT_AFTER_DELETE:
   	    		waiteDialog.dismiss();
   				calendar_pb_reflash.setVisibility(View.GONE);
   				calendar_bt_reflash.setVisibility(View.VISIBLE);
   	    	}
	    }
    };
    
    /** 手势detector*/
    class GestureListener extends SimpleOnGestureListener{

		/**
		 * Returns true only when it changed the month. A leftward drag over 100 px goes forward
		 * with no speed check, e.g. x 400 to 250 gives offset 150; a rightward drag over 100 px
		 * also needs more than 40 px/s horizontal speed. Any exception on the way is swallowed and
		 * leaves the result false.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean flag = false;
			try {
				// A fling that drifts more than 250 px vertically is not treated as a month swipe.
				if(Math.abs(e1.getY()-e2.getY())>SWIPE_MAX_OFF_PATH){
					return false;
				}
				float offset = e1.getX()-e2.getX();
				if (offset > SWIPE_MIN_DISTANCE) {
					nextMonth();
					flag = true;
				}else if(e2.getX()-e1.getX()>SWIPE_MIN_DISTANCE&&Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
					preMonth();
					flag = true;
				}
			} catch (Exception e) {
			}
			return flag;
		}
    	
    }
    
    
    /**
     * Names a week cache file after the Monday of the date's week, weeks taken Monday-first:
     * accountId, "mmobile_calendar_week_", that Monday as yyyyMMdd, ".dat". A Sunday maps to the
     * Monday six days before it.
     */
    private String getWeekCacheName(Date date) {
    	Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(date);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    	return new StringBuilder()
				.append(String.valueOf(CommonUtils.getInstance(context)
						.getShareUtils().getString("accountId", "")))
				.append("mmobile_calendar_week_")
				.append(DateUtils.formatDate(c.getTime(), "yyyyMMdd"))
				.append(".dat").toString();
    }
    
    /** 内容接收器 */ 
    class ScheduleReceiver extends BroadcastReceiver{

		/**
		 * Keeps the screen and its caches in step with events saved on other screens; the event
		 * arrives as a serializable extra named "caleendareventdto".
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Const.ACTION_INSERT.equals(intent.getAction())){
				//接收到插入日程事件消息,重新设置适配器的数据
				CalendarEventDTO dto = (CalendarEventDTO)intent.getSerializableExtra("caleendareventdto");
				// The grid adapter is given the event with its start and end, and its map is taken
				// back as the field so the list and the cache see the insert.
				monthGvAdapter.add(dto.getStart(),dto.getEnd(),dto);
				map = monthGvAdapter.getMap();
				detaiList = map.get(OperateDate
								  .getInstance(MobileCalendarActivity.this)
								  .formatDate(calSelected.getTime()));
				detailLvAdapter.setList(detaiList);
				if (map != null) {
					/** 更新本地缓存 */
					CalendarEventDTOMap dtoMap = new CalendarEventDTOMap();
					dtoMap.setCalendarEventDTOMap(map);
					// The month map is saved under cacheName, the viewed month, and the event is
					// appended to its start week's cache file, which is created when absent.
					cacheUtils.saveObject(dtoMap,cacheName);
					
					String weekCacheName = getWeekCacheName(dto.getStart());
					if (cacheUtils.isExistDataCache(weekCacheName)) {
						CalendarEventDTOList calendarEventDTOList = (CalendarEventDTOList)cacheUtils.readObject(weekCacheName);
						if (calendarEventDTOList != null) {
							List<CalendarEventDTO> alllist = calendarEventDTOList.getPersonCallist();
							alllist.add(dto);
							calendarEventDTOList.setPersonCallist(alllist);
							cacheUtils.saveObject(calendarEventDTOList, weekCacheName);
						}
					}else{
						List<CalendarEventDTO> alllist = new ArrayList<CalendarEventDTO>();
						alllist.add(dto);
						CalendarEventDTOList dtoList = new CalendarEventDTOList();
						dtoList.setPersonCallist(alllist);
						cacheUtils.saveObject(dtoList, weekCacheName);
					}
				}
			
			}else if(Const.ACTION_UPDATE.equals(intent.getAction())){
				
				CalendarEventDTO dto = (CalendarEventDTO)intent.getSerializableExtra("caleendareventdto");
				// index is the event's row in detaiList, 0 when the extra is missing; the update
				// is applied only while detaiList has rows.
				int index = intent.getIntExtra("index", 0);
				//接收到更新日程事件消息,更新适配器中的数据
				// compare days
				if(detaiList!=null&&(detaiList==null||!detaiList.isEmpty())){
					//判断该事件是否是在同一天内  如果不是在同一天内 隐藏原来的同时显示新的
					CalendarEventDTO olddto = detaiList.get(index);
					//同一天
					if(OperateDate.getInstance(MobileCalendarActivity.this).formatDate(olddto.getStart()).equals(
							OperateDate.getInstance(MobileCalendarActivity.this).formatDate(dto.getStart()))){
						detailLvAdapter.update(dto, index);
						if(!OperateDate.getInstance(MobileCalendarActivity.this).formatDate(olddto.getEnd())
								.equals(OperateDate.getInstance(MobileCalendarActivity.this).formatDate(dto.getEnd()))){
							
							monthGvAdapter.add(dto.getStart(),dto.getEnd(),dto);
							monthGvAdapter.delete(olddto.getStart(),olddto.getEnd(),olddto);
						}else{
							if(!OperateDate.getInstance(MobileCalendarActivity.this).formatDate(dto.getStart())
									.equals(OperateDate.getInstance(MobileCalendarActivity.this).formatDate(dto.getEnd()))){
								
								monthGvAdapter.add(dto.getStart(),dto.getEnd(),dto);
								monthGvAdapter.delete(olddto.getStart(),olddto.getEnd(),olddto);
							}
						}
					}else{
						
						detailLvAdapter.delete(index);
						monthGvAdapter.add(dto.getStart(),dto.getEnd(),dto);
						monthGvAdapter.delete(olddto.getStart(),olddto.getEnd(),olddto);
					}
					
				// OperateDate's list for the new start day has the event removed and appended
				// again, leaving it at the end.
				if (map != null) {
					/** 更新本地缓存 */
					OperateDate.getInstance(MobileCalendarActivity.this).personCallist
							= map.get(DateUtils.formatDate(dto.getStart(),
									"yyyy-MM-dd"));
					if (OperateDate.getInstance(MobileCalendarActivity.this).personCallist != null) {
						OperateDate.getInstance(MobileCalendarActivity.this).personCallist.remove(dto);
						OperateDate.getInstance(MobileCalendarActivity.this).personCallist.add(dto);
					}
					
					// oldCal and newCal hold the old and new start with Monday-first weeks; they
					// decide whether another month cache and another week cache must change.
					Calendar oldCal = Calendar.getInstance();
					oldCal.setFirstDayOfWeek(Calendar.MONDAY);
					oldCal.setTime(olddto.getStart());
					
					Calendar newCal = Calendar.getInstance();
					newCal.setFirstDayOfWeek(Calendar.MONDAY);
					newCal.setTime(dto.getStart());
					//如果日期发生了跨月的
					if (oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH) || oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR)) {
						// The start moved to another month or year, so that month's cache file
						// gets the event too: merged through OperateDate.add when the file exists,
						// otherwise a new file whose sorted map holds just that day's one-event
						// list.
						String newCacheName = new StringBuilder().append(
								String.valueOf(CommonUtils.getInstance(context)
										.getShareUtils().getString("accountId", "")))
								.append("mobile_calendar_month_")
								.append(DateUtils.formatDate(dto.getStart(), "yyyyMM"))
								.append(".dat").toString();

						CalendarEventDTOMap dtoMap = null;
						Map<String, List<CalendarEventDTO>> newMap = null;
						
						if (cacheUtils.isExistDataCache(newCacheName)) {
							dtoMap = (CalendarEventDTOMap) cacheUtils.readObject(newCacheName);
							if (dtoMap != null) {
								newMap = dtoMap.getCalendarEventDTOMap();
								OperateDate.getInstance(MobileCalendarActivity.this).add(dto.getStart(),dto.getEnd(),dto, newMap);
							}
						}else{
							dtoMap = new CalendarEventDTOMap();
							newMap = new TreeMap<String,List<CalendarEventDTO>>();
							List<CalendarEventDTO> list = new ArrayList<CalendarEventDTO>();
							list.add(dto);
							newMap.put(OperateDate.getInstance(MobileCalendarActivity.this).formatDate(dto.getStart()), list);
						}
						dtoMap.setCalendarEventDTOMap(newMap);
						cacheUtils.saveObject(dtoMap, newCacheName);
					}
					
					// The viewed month's map is always saved back under cacheName.
					CalendarEventDTOMap dtoMap = new CalendarEventDTOMap();
					dtoMap.setCalendarEventDTOMap(map);
					cacheUtils.saveObject(dtoMap, cacheName);
					LogManager.d(TAG,"缓存文件更新成功");
					
					// Week caches are keyed by the old start's week: every row with the old id is
					// dropped, then both calendars move to their Mondays; the same Monday means
					// the event is re-added here, otherwise it is appended to the new week's file,
					// created when absent. Nothing changes when the old week has no file.
					String weekCacheName = getWeekCacheName(olddto.getStart());
					
					if (cacheUtils.isExistDataCache(weekCacheName)) {
						CalendarEventDTOList calendarEventDTOList = (CalendarEventDTOList) cacheUtils.readObject(weekCacheName);
						if (calendarEventDTOList != null) {
							List<CalendarEventDTO> alllist = calendarEventDTOList.getPersonCallist();
							for (int i=alllist.size()-1;i>-1;i--) {
								if (olddto.getId().equals(alllist.get(i).getId())) {
									alllist.remove(i);
								}
							}
							oldCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
							newCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
							if (oldCal.get(Calendar.YEAR)==newCal.get(Calendar.YEAR)&&oldCal.get(Calendar.DAY_OF_YEAR)==newCal.get(Calendar.DAY_OF_YEAR)) {
								alllist.add(dto);
							}else{
								String newWeekCacheName = getWeekCacheName(dto.getStart());
								List<CalendarEventDTO> newlist = new ArrayList<CalendarEventDTO>();
								if (cacheUtils.isExistDataCache(newWeekCacheName)) {
									CalendarEventDTOList oldWeekList = (CalendarEventDTOList) cacheUtils.readObject(newWeekCacheName);
									if (oldWeekList != null) {
										newlist = oldWeekList.getPersonCallist();
									}
								}
								newlist.add(dto);
								CalendarEventDTOList dtoList = new CalendarEventDTOList();
								dtoList.setPersonCallist(newlist);
								cacheUtils.saveObject(dtoList, newWeekCacheName);
							}
							calendarEventDTOList.setPersonCallist(alllist);
							cacheUtils.saveObject(calendarEventDTOList, weekCacheName);
						}
					}
				}
			}
		}
	}
    }
	
	/**
	 * Asks before deleting the event at selectIndex. On yes, the wait dialog shows and
	 * OperateDate.delete runs with the event id: true removes the row and posts
	 * DELETE_EVENT_SUCCESS with the event, false posts RELOAD_EVENT_AFTER_DELETE, and an error
	 * posts NETWORK_FAIL_CODE. Both buttons clear isAlterDialogShow.
	 */
	private void deleteDialog() {

		final AlertDialog alert = new AlertDialog(this, getResources()
				.getString(R.string.quitDialogInfo), "确定要删除该日程吗？");
		alert.setOk(getResources().getString(R.string.yes),
				new OnClickListener() {
					public void onClick(View v) {
						isAlterDialogShow = false;
						waiteDialog.show();
						// dto is captured here for the success message; the row removal in the
						// callback uses selectIndex as it is at that time.
						final CalendarEventDTO dto = detaiList.get(selectIndex);
						OperateDate.getInstance(MobileCalendarActivity.this).delete(
								dto.getId(), new SuccessAction<Boolean>() {
									public void doSuccessAction(Boolean flag) {
										if (flag) {
											// The row is removed only while selectIndex is still
											// inside the list.
											if (detaiList.size() > selectIndex) {
												detailLvAdapter.delete(selectIndex);
												Message m = handler.obtainMessage(
														DELETE_EVENT_SUCCESS, dto);
												handler.sendMessage(m);
												IMToast.getInstance(context).showToast(R.string.delete_promote_suc);
											}
										}else{
											handler.sendEmptyMessage(RELOAD_EVENT_AFTER_DELETE);
										}
									}
									public void doErrorAction(Boolean obj) {
										handler.sendEmptyMessage(NETWORK_FAIL_CODE);
									}
				}, MobileCalendarActivity.class.getName());
						alert.dismiss();
					}
				});
		alert.setCancle(getResources().getString(R.string.cancle),
				new OnClickListener() {
					public void onClick(View v) {
						isAlterDialogShow = false;
						alert.dismiss();
					}
		});
		alert.setCancleable(false);
		alert.show();
		// Raised after show; doClick checks it before opening another dialog.
		isAlterDialogShow = true;
	}
	
	/**
	 * 先判断有没保存在sdcard上
	 */
	private void getInitData(){
		// Loads the month calToday points at, using its first and last days; loadMap chooses
		// between cache and network.
		Date start = getSearchDates()[0];
		Date end = getSearchDates()[1];
		loadMap(start,end);
	}
	
	/**
	 * Names the cache after the month start, then fetches the whole grid span, titles[0] to
	 * titles[41], when the file is missing, reported as failed, or isForceToRefresh is set.
	 * Otherwise the cached map is used, and its calendar type list is handed to OperateDate when
	 * that has none; if the file has none either, the types are fetched too, which posts a second
	 * LOAD_SUCCESS_MONTH. The fetch always spans the grid, whatever start and end are.
	 */
	private synchronized void loadMap(Date start,Date end){
		cacheName = buildCacheName(start);
		Date date = titles.get(0);
		Date date1 = titles.get(titles.size()-1);
		
		if(!cacheUtils.isExistDataCache(cacheName)||cacheUtils.isCacheDataFailure(cacheName)||isForceToRefresh){
			getListInfofromNet(date,date1,false);
		}
		else{
			CalendarEventDTOMap dtoMap = (CalendarEventDTOMap)cacheUtils.readObject(cacheName);
			if(dtoMap!=null){
				map = dtoMap.getCalendarEventDTOMap();
				if(OperateDate.getInstance(context).getCalendarTypeList()==null){
					OperateDate.getInstance(context).setCalendarTypeList(dtoMap.getCalendarNameDTOList());
					if (dtoMap.getCalendarNameDTOList() == null) {
						getCalendarTypeList(false);		
					}
				}
			}
			// Sent even when the cached file reads as null, so the waiting state is always
			// cleared.
			handler.sendEmptyMessage(LOAD_SUCCESS_MONTH);
		}
	}
	
    /**
     * 请求所有数据
     * @param start  开始日期
     * @param end    终止日期
     * @param today  查询范围是否为今天 true：是
     */
	private void getListInfofromNet(Date start,Date end,final boolean today){
		// Fetches events for start to end. On success getScheduleMap is called with the grid
		// dates; when no calendar type list is known yet, getCalendarTypeList completes the load
		// and posts the result, otherwise personCalMap becomes map, is cached unless today is
		// true, and LOAD_SUCCESS_MONTH is posted.
		OperateDate.getInstance(this).getInputStream(MobileCalendarActivity.this,
				new SuccessAction<String>(){
		
					@Override
					public void doSuccessAction(String obj) {
						OperateDate.getInstance(MobileCalendarActivity.this).getScheduleMap(titles);
						List<CalendarNameDTO> list = OperateDate.getInstance(context).getCalendarTypeList();

						if(list==null||list!=null&&list.size()==0){
							getCalendarTypeList(today);
						}else{
							
							map = OperateDate.getInstance(MobileCalendarActivity.this).personCalMap;
						
							if(!today){
								CalendarEventDTOMap dtoMap = new CalendarEventDTOMap();
								dtoMap.setCalendarEventDTOMap(map);
								cacheUtils.saveObject(dtoMap,cacheName);
							}
							handler.sendEmptyMessage(LOAD_SUCCESS_MONTH);
						}
					}
		
					@Override
					public void doErrorAction(String obj) {
						handler.sendEmptyMessage(NETWORK_FAIL_CODE);
					}
				}, userId, start, end,MobileCalendarActivity.class.getName());
	}
	
	/** 获取日程类型数组列表 */
	private void getCalendarTypeList(final boolean today){
		// Fetches the calendar type list; on success personCalMap becomes map, the types are
		// stored with it under cacheName, and LOAD_SUCCESS_MONTH is posted.
		OperateDate.getInstance(this).getCalendarTypeList(userId, new SuccessAction<String>(){

			@Override
			public void doSuccessAction(String obj) {
				map = OperateDate.getInstance(MobileCalendarActivity.this).personCalMap;
				CalendarEventDTOMap dtoMap = new CalendarEventDTOMap();
				// A "today" load is not written to the month cache.
				if(!today){
					dtoMap.setCalendarEventDTOMap(map);
				}
				dtoMap.setCalendarNameDTOList(OperateDate.getInstance(context).getCalendarTypeList());
				if(!today){
					cacheUtils.saveObject(dtoMap,cacheName);
				}
				handler.sendEmptyMessage(LOAD_SUCCESS_MONTH);
			}

			@Override
			public void doErrorAction(String obj) {
				handler.sendEmptyMessage(NETWORK_FAIL_CODE);
			}
		}, MobileCalendarActivity.class.getName());
	}
    
    /**
     * Month cache file name: accountId, "mobile_calendar_month_", the date as yyyyMM, ".dat";
     * every date in one month gives the same name.
     */
    private String buildCacheName(Date date) {
    	return new StringBuilder().append(
				String.valueOf(CommonUtils.getInstance(context)
						.getShareUtils().getString("accountId", "")))
				.append("mobile_calendar_month_")
				.append(DateUtils.formatDate(date, "yyyyMM"))
				.append(".dat").toString();
    }
    
    /**
     * Returns the first and last day of calToday's month, keeping its time of day. roll on
     * DAY_OF_MONTH wraps inside the month, so from day 1 a roll of -1 gives the last day: 1
     * becomes 30 in a 30-day month. calToday is left on that last day, which nextMonth and
     * preMonth then roll from.
     */
    public Date[] getSearchDates() {
		Date[] dates = new Date[2];
		dates[0] = (new Date());
		dates[1] = (new Date());
		if(calToday!=null){
			calToday.set(Calendar.DAY_OF_MONTH, 1);
			dates[0] = calToday.getTime();
			calToday.roll(Calendar.DAY_OF_MONTH, -1);
			dates[1] = calToday.getTime();
		}
		return dates;
	}
    
}
