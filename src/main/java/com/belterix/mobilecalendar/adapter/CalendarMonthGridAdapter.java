/*
 * Renders a month grid of date cells; each cell shows its day number, one small dot per event
 * stored for that day, and a background chosen by selection, today or month. Events live in a map
 * keyed by OperateDate.formatDate strings. add and delete spread an event over every day key from
 * its start day to its end day, and getView reads the same keys, so all of them must use the same
 * formatter. Callers replace the dates with setTitles, the events with setMap and the highlighted
 * cell with setSelect, and each of these refreshes the grid through notifyDataSetChanged.
 */
package com.belterix.mobilecalendar.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.mobilecalendar.biz.CalendarEventDTO;
import com.belterix.mobilecalendar.biz.OperateDate;
import com.belterix.util.LogManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid order follows the titles list exactly: cell n shows titles.get(n).
 */
public class CalendarMonthGridAdapter extends BaseAdapter {
	private Context context;
	public static final String TAG = "MobileIm2.0-CalendarMonthGridAdapter";
	/**
	 * One date per cell. getCount and getView need it non-null, so a caller that passes null to a
	 * constructor must supply a list through setTitles first.
	 */
	private ArrayList<Date> titles;// 时间列表
	/**
	 * Reference calendar for the shown month; only isHighlight reads it, to pick which cells get
	 * the in-month colours.
	 */
	private Calendar calStartDate = Calendar.getInstance();// 当前显示的日历
	/**
	 * Captured once when the adapter is created, so "today" does not roll over while the adapter
	 * lives past midnight.
	 */
	private Calendar calToday = Calendar.getInstance();
	/**
	 * Position of the selected cell, or -1 for none; a selected cell overrides the today and month
	 * colours.
	 */
	private int selectIndex = -1;
	
	/**
	 * Maps a day key to the events on that day. The three-argument constructor leaves it null;
	 * getView tolerates that, but add and delete need a map set through setMap or the
	 * four-argument constructor.
	 */
	private Map<String, List<CalendarEventDTO>> map = null;

	public CalendarMonthGridAdapter(Context context,
			ArrayList<Date> titles, Calendar calStartDate) {
		this.context = context;
		this.calStartDate = calStartDate;
		
		if(titles != null) {
			this.titles = titles;
		}
		// The context must be an Activity, because the display height is read through its window
		// manager; that height later sizes each cell.
		hight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		LogManager.i("reader", "hight:"+hight);
	}

	public CalendarMonthGridAdapter(Context context,
			ArrayList<Date> titles, Calendar calStartDate, Map<String, List<CalendarEventDTO>> map) {
		this.context = context;
		this.calStartDate = calStartDate;
		
		if(titles != null) {
			this.titles = titles;
		}
		// A null map becomes an empty HashMap, so add can insert straight away.
		if(map != null) {
			this.map = map;
		}else{
			this.map = new HashMap<String, List<CalendarEventDTO>>();
		}
		hight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		LogManager.i("reader", "hight:"+hight);
	}

	public void setMap(Map<String, List<CalendarEventDTO>> map) {
		this.map = map;
		this.notifyDataSetChanged();
	}
	
	public void setTitles(ArrayList<Date> titles, Calendar calStartDate){
		this.titles = titles;
		this.calStartDate = calStartDate;
		this.notifyDataSetChanged();
	}

	public  Map<String, List<CalendarEventDTO>> getMap() {
		return map;
	}
	
	/**
	 * The start day always gets the event. When end falls on a later date, the loop steps one day
	 * at a time and adds it under each following key up to and including the end day. For example,
	 * a start on the 3rd and an end on the 5th file the event under the 3rd, 4th and 5th.
	 */
	public void add(Date start, Date end, CalendarEventDTO dto) {
		addWithKey(OperateDate.getInstance(context).formatDate(start), dto);
		if(!OperateDate.getInstance(context).formatDate(start).equals(OperateDate.getInstance(context).formatDate(end))) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(start);
			Calendar c2 = Calendar.getInstance();
			c2.setTime(end);
			do{
				c1.add(Calendar.DAY_OF_YEAR, 1);
				LogManager.e("cc","add:"+ OperateDate.getInstance(context).formatDate(c1.getTime()));
				addWithKey(OperateDate.getInstance(context).formatDate(c1.getTime()), dto);
				
			}while(!OperateDate.getInstance(context).formatDate(c1.getTime()).equals(OperateDate.getInstance(context).formatDate(c2.getTime())));
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Creates the day's list on first use, so after an insert every key maps to a non-empty list.
	 */
	private void addWithKey(String key, CalendarEventDTO dto) {
		if(map.containsKey(key)) {
			map.get(key).add(dto);
		}else {
			List<CalendarEventDTO> list =new ArrayList<CalendarEventDTO>();
			list.add(dto);
			map.put(key, list);
		}
	}
	
	/**
	 * Mirrors add, removing the event (by equals) from the start day and from each following day
	 * through the end day. The walk stops at the first day that has no list, and later days are
	 * left as they are.
	 */
	public void delete(Date start, Date end, CalendarEventDTO dto) {
		if(map.get(OperateDate.getInstance(context).formatDate(start)) != null)
			map.get(OperateDate.getInstance(context).formatDate(start)).remove(dto);
		if(!OperateDate.getInstance(context).formatDate(start).equals(OperateDate.getInstance(context).formatDate(end))) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(start);
			Calendar c2 = Calendar.getInstance();
			c2.setTime(end);
			do{
				c1.add(Calendar.DAY_OF_YEAR, 1);
				LogManager.e("cc","delete:"+ OperateDate.getInstance(context).formatDate(c1.getTime()));
				if(c1 != null) {
					if(map.get(OperateDate.getInstance(context).formatDate(c1.getTime())) != null)
						map.get(OperateDate.getInstance(context).formatDate(c1.getTime())).remove(dto);
					else
						break;
					// Checked after the removal, so the end day itself is processed before the
					// loop exits.
					if(OperateDate.getInstance(context).formatDate(c1.getTime()).equals(OperateDate.getInstance(context).formatDate(c2.getTime()))) 
						break;
				}
				else
					break;
			}while(true);
		}
		this.notifyDataSetChanged();
	}

	
	public void setSelect(int index){
		selectIndex = index;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int hight;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh cell is inflated on every call rather than reusing convertView, so the dots
		// added below never pile up on a recycled view.
		View view = LayoutInflater.from(context).inflate(R.layout.calendar_main_gridview_item, null);
		TextView textDay = (TextView) view.findViewById(R.id.calendar_month_date);
		LinearLayout linlayout = (LinearLayout) view.findViewById(R.id.calendar_grid_linearlayout);
		FrameLayout framelayout = (FrameLayout) view.findViewById(R.id.calendar_grid_framelayout);
		
		Date date = titles.get(position);
		textDay.setText(date.getDate() + "");
		if(map != null && map.keySet().size() > 0) {
			List list = map.get(OperateDate.getInstance(context).formatDate(date));
			if(list != null && list.size() > 0) {
				// One 10 by 10 pixel dot per event stored under the cell's day key; three events
				// on the 4th give three dots.
				for (int i = 0; i < map.get(OperateDate.getInstance(context).formatDate(date)).size(); i++) {
					ImageView iv = new ImageView(context);
					iv.setImageResource(R.drawable.calendar_month_count_circle);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(10, 10);
			     	linlayout.addView(iv, param);
				}
			}
		}
		
		// 根据当前Date与Calendar进行比较，是否是月初月末，并区别日期背景色

		Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(date);
		
		int iMonth = calCalendar.get(Calendar.MONTH) + 1;
		// Colour priority: the selected cell first, then today, then cells of the highlighted
		// month, then every other cell.
		if(selectIndex != -1 && selectIndex == position){
			framelayout.setBackgroundColor(context.getResources().getColor(R.color.calendar_month_back_today));
			textDay.setTextColor(Color.WHITE);
		} else if(equalsDate(calToday.getTime(), date)){
			framelayout.setBackgroundColor(context.getResources().getColor(R.color.calendar_month_back_select));
			textDay.setTextColor(Color.WHITE);
		} else if (isHighlight(iMonth)) {
			textDay.setTextColor(context.getResources().getColor(R.color.calendar_month_text_back_yes));
			framelayout.setBackgroundColor(context.getResources().getColor(R.color.calendar_month_back_yes));
		} else {
			textDay.setTextColor(context.getResources().getColor(R.color.calendar_month_text_back_no));
			framelayout.setBackgroundColor(context.getResources().getColor(R.color.calendar_month_back_no));
		}
		// On displays taller than 900 pixels, the height minus 95 pixels is shared across 12 rows.
		// A 1280 pixel display gives (1280-95)/12 = 98 by integer division; shorter displays use a
		// fixed 56.
		if(hight >900){
			textDay.setHeight((hight-95)/12);
			LogManager.d("dd", "(hight-95)/12 = "+(hight-95)/12);
		}else{
			textDay.setHeight(56);
		}
		return view;

	}

	/**
	 * Compares year, month and day only, so the time of day is ignored.
	 */
	private Boolean equalsDate(Date date1, Date date2){
		if(date1.getYear() == date2.getYear() 
				&& date1.getMonth() == date2.getMonth() 
				&& date1.getDate() == date2.getDate() ){
			return true;
		}
		return false;
	}

	/**
	 * Compares the cell's 1-based month with calStartDate's 0-based MONTH field, so the
	 * highlighted month is the one before calStartDate's. MONTH 2 (March) highlights February
	 * cells, and MONTH 0 (January) maps to 12, which highlights December cells.
	 */
	private boolean isHighlight(int iMonth) {
		int keyMonth;
		if (calStartDate.get(Calendar.MONTH) == 0){
			keyMonth = 12;
		}else{
			keyMonth = calStartDate.get(Calendar.MONTH);
		}
		return iMonth == keyMonth ;
	}
}
