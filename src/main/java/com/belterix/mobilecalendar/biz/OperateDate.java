/*
 * Serves the calendar screens as one shared instance: it formats and parses dates, posts calendar
 * requests to the server through the Volley queue, and caches what comes back. Fetched calendar
 * names go into calendarTypeList, and fetched events go into personCallist, which is also handed
 * to MobileCalendarWeekActivity.alllist. The name lookups and both getScheduleMap methods read
 * these caches, so they give empty or null results until a fetch has finished. Events are grouped
 * under "yyyy-MM-dd" keys, with each multi-day event listed under every day it covers, and add and
 * delete keep such a map in step after a local change.
 */
package com.belterix.mobilecalendar.biz;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysano.foxutils.data.DateUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.R;
import com.belterix.mobilecalendar.SuccessAction;
import com.belterix.mobilecalendar.activity.MobileCalendarWeekActivity;
import com.belterix.util.CommonUtils;
import com.belterix.util.LogManager;
import com.belterix.util.StringUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;

public class OperateDate {
	
	public static final String TAG="MobileIm2.0-OperateDate";
	
	/**
	 * The last event list parsed from selfEvents.do; each parse replaces it, and it stays null
	 * until a fetch parses.
	 */
	public List<CalendarEventDTO> personCallist;
	/**
	 * Built by getScheduleMap(List); it is a TreeMap with "yyyy-MM-dd" keys, so iteration order is
	 * date order.
	 */
	public Map<String,List<CalendarEventDTO>> personCalMap;
	/**
	 * Refreshed from personCalMap only when isEightMonth is set; otherwise it keeps its earlier
	 * contents, or stays null.
	 */
	public Map<String,List<CalendarEventDTO>> eightCalMap;
	
	private OperateDate(){
	}
	/**
	 * Creates the instance on first use, and every call replaces the stored context with the
	 * caller's; the request methods use whichever context was stored last to look up the server
	 * URL.
	 */
	public static OperateDate getInstance(Context context){
		if(operateDate==null){
			operateDate=new OperateDate();
		}
		operateDate.operateDateContext=context;
		return operateDate;
	}
	private static OperateDate operateDate;
	private Gson gson = new Gson();
	private List<CalendarNameDTO> calendarTypeList;
	private Context operateDateContext;
	public boolean isEightMonth=false;
	
	/**
	 * All the formatters here use the default time zone and locale, and HH is the 24-hour clock,
	 * so 2:05 pm gives "14:05".
	 */
	public String formatHour(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String hour = sdf.format(date);
		return hour;
	}
	public String formatDate(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = sdf.format(date);
		return dateStr;
	}
	
	public String formatDateOnlyMonth(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		return sdf.format(date);
	}
	
	/**
	 * Returns midnight at the start of that day, or null when the text does not begin with a
	 * yyyy-MM-dd date; parse(String) needs only a matching prefix, so any text after a valid date
	 * is ignored.
	 */
	public Date formatString(String strDate){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(strDate);
			return date;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	public String formatDateHour(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateStr = sdf.format(date);
		return dateStr;
	}
	public String formatDateSecond(Date d){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = sdf.format(d);
		return dateStr;
	}
	public List<CalendarNameDTO> getCalendarTypeList() {
		return calendarTypeList;
	}
	public void setCalendarTypeList(List<CalendarNameDTO> calendarTypeList) {
		this.calendarTypeList = calendarTypeList;
	}
	
	private HttpEntity entity;
	/**
	 * Posts userId to getSelfCalendar.do; a non-empty reply replaces calendarTypeList with the
	 * parsed list before doSuccessAction receives the raw text. An empty reply or malformed JSON
	 * leaves the cache unchanged and calls neither callback; only a network error calls
	 * doErrorAction.
	 */
	public void getCalendarTypeList(String userId,final SuccessAction<String> action,String diffTag) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);

		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(operateDateContext).getServerURl() + "/lexueserver/pad/calendar/getSelfCalendar.do", map, new Response.Listener<String>() {
					@Override
					public void onResponse(String data) {
						if (!TextUtils.isEmpty(data)) {
							try {
								Type listType = new TypeToken<List<CalendarNameDTO>>() {}.getType();
								calendarTypeList = gson.fromJson(data, listType);
								action.doSuccessAction(data);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						action.doErrorAction("error");
					}
				}), diffTag);
	}

	/**
	 * Returns the names in list order, as a new list that is empty when nothing is cached.
	 */
	public ArrayList<String> getPersonalCalendarList() {
		ArrayList<String> list=new ArrayList<String>();
		if(calendarTypeList!=null&&calendarTypeList.size()>0){
			for(CalendarNameDTO c:calendarTypeList){
				list.add(c.getCalendarName());
			}
			return list;
		}else{
			return list;
		}
	}

	/**
	 * Searches the cache by id and returns null when the cache is empty or no entry matches; id
	 * must not be null, because equals is called on it.
	 */
	public String getCalendarName(String id) {
		if(calendarTypeList!=null&&calendarTypeList.size()>0){
			for(CalendarNameDTO n:calendarTypeList){
				if(id.equals(n.getId())){
					return n.getCalendarName();
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * "低" gives -1, "中" gives 0, and any other text, including null, gives 1.
	 */
	public int getPropertityId(String propertity){
		LogManager.d("Jiangx", "property 优先级>> :"+propertity);
		if("低".equals(propertity)) {
			return -1;
		}
		else if("中".equals(propertity)) {
			return 0;
		}
		else {
			return 1;
		}
	}
	
	/**
	 * Any label other than "自己可见", including null, gives 2.
	 */
	public int getSecrityId(String secrity){
		if("自己可见".equals(secrity)) {
			return 0;
		}
		else {
			return 2;
		}
	}
	
	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so every value has a case; a
	 * Wednesday, for example, gives 4 and R.string.Wed.
	 */
	public String getDayOfWeek(Calendar c,Context mContext){
		int i = c.get(Calendar.DAY_OF_WEEK); 
		String dayStr=null;
		Resources res = mContext.getResources(); 
		switch (i) { 
		case 1: 
			dayStr = res.getString(R.string.Sun);
			break; 
		case 2: 
			dayStr = res.getString(R.string.Mon); 
			break; 
		case 3: 
			dayStr = res.getString(R.string.Tue); 
			break; 
		case 4: 
			dayStr = res.getString(R.string.Wed); 
			break; 
		case 5: 
			dayStr = res.getString(R.string.Thu); 
			break; 
		case 6: 
			dayStr = res.getString(R.string.Fri); 
			break; 
		case 7: 
			dayStr = res.getString(R.string.Sat); 
			break; 
		}
		return dayStr;
	}
	
	/**
	 * Posts params to selfEvents.do. A parsed list replaces personCallist, is shared with
	 * MobileCalendarWeekActivity.alllist as the same object, and then triggers doSuccessAction. A
	 * reply that Gson parses to null, such as an empty body, sets alllist to a new empty list and
	 * calls no callback. Malformed JSON or a network error calls doErrorAction.
	 */
	private void getPersonCallistByNet(Context context,final SuccessAction<String> action,Map<String,String> params,String diffTag){
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(context).getServerURl() + "/lexueserver/pad/calendar/selfEvents.do",params,new Response.Listener<String>() {
			@Override
			public void onResponse(String data){
				Gson gson = new Gson();
				Type listType = new TypeToken<List<CalendarEventDTO>>() {}.getType();
				try {
					personCallist = gson.fromJson(data, listType);
					if(personCallist==null){
						MobileCalendarWeekActivity.alllist=new ArrayList<CalendarEventDTO>();
					}else{
						MobileCalendarWeekActivity.alllist=personCallist;
	                    action.doSuccessAction(data);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					action.doErrorAction("error");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				action.doErrorAction("error");
			}
		}), diffTag);
	}
	
	/**
	 * isEightMonth becomes true only when DateUtils.getMonth returns 7 for first and 9 for last,
	 * and false otherwise; getScheduleMap(List) reads it after the fetch.
	 */
	public void getInputStream(Context context,final SuccessAction<String> action,
			String userId,Date first,Date last,String diffTag) {
        int firstMonth=DateUtils.getMonth(first);
        int lastMonth=DateUtils.getMonth(last);
        if(firstMonth==7&&lastMonth==9){
        	this.isEightMonth=true;
        }else{
        	this.isEightMonth=false;
        }
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		// These dates are formatted by DateUtils.formatDate, not by this class's formatDate.
		map.put("firstDay", DateUtils.formatDate(first));
		map.put("lastDay", DateUtils.formatDate(last));
		getPersonCallistByNet(context,action,map,diffTag);
	}
	/**
	 * Paged fetch with a fixed limit of 10 events per page; it leaves isEightMonth unchanged.
	 */
	public void getInputStream(Context context,String userId,final SuccessAction<String> action,int currentPage,String diffTag){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("pageNum", currentPage + "");
		map.put("limit", "10");
		getPersonCallistByNet(context,action,map,diffTag);
	}
	
	/**
	 * Rebuilds personCalMap each time. A date gets a key only if at least one event matches it,
	 * and a null personCallist gives an empty map. The work grows with dates times events, and
	 * each pair formats up to three dates.
	 */
	public void getScheduleMap(List<Date> list){
		personCalMap=new TreeMap<String, List<CalendarEventDTO>>();
		if(personCallist!=null){
			for (Date myDate : list) {
				List<CalendarEventDTO> temp=new ArrayList<CalendarEventDTO>();
				for(CalendarEventDTO dto:personCallist){
					// The day-string checks catch an event's first and last days whatever the time
					// of day, and the strict after/before check catches the days between them: for
					// an event from 09:00 on the 1st to 08:00 on the 3rd, midnight on the 2nd
					// matches.
					if(formatDate(myDate).equals(formatDate(dto.getStart()))||(myDate.after(dto.getStart())&&myDate.before(dto.getEnd()))||formatDate(myDate).equals(formatDate(dto.getEnd()))){
						temp.add(dto);
                    }
				}
				if(temp.size()>0){
					personCalMap.put(formatDate(myDate),temp);	
				}
		   }
		}
		// Copies only the keys and references, so both maps share the same event lists.
		if(this.isEightMonth){
			eightCalMap=new TreeMap<String, List<CalendarEventDTO>>();
			for(String key:personCalMap.keySet()){
				eightCalMap.put(key,personCalMap.get(key));
			}
		}
	}
	/**
	 * Returns the cached list itself, the same object held in alllist, so changes to it show in
	 * both places.
	 */
	public List<CalendarEventDTO> getAllList(){
		return personCallist;
	}
	
	/**
	 * 将日程信息按日期分组，跨天的日程加入其经过的每一天
	 * @return Map<String,List<CalendarEventDTO>> date-list
	 */
	public Map<String,List<CalendarEventDTO>> getScheduleMap(){
		// This local map hides the field of the same name, so the field personCalMap is left
		// untouched.
		Map<String,List<CalendarEventDTO>> personCalMap=new TreeMap<String,List<CalendarEventDTO>>();
		if(personCallist!=null&&personCallist.size()>0){
			for(CalendarEventDTO dto:personCallist){
				if(formatDate(dto.getStart()).equals(formatDate(dto.getEnd()))){
					String key=formatDate(dto.getStart());
					if(personCalMap.containsKey(key)){
						personCalMap.get(key).add(dto);
					}else{
						List<CalendarEventDTO> tempList=new ArrayList<CalendarEventDTO>();
						tempList.add(dto);
						personCalMap.put(key, tempList);
					}
				}else{
					Calendar startCal=Calendar.getInstance();
					Calendar endCal=Calendar.getInstance();
					startCal.setTime(dto.getStart());
					endCal.setTime(dto.getEnd());
					// Formatting to "yyyy-MM-dd" and parsing back drops the time of day, and
					// rounding the difference keeps a 23- or 25-hour day at a daylight-saving
					// change counted as one day.
					long startMill=formatString(formatDate(startCal.getTime())).getTime();
					long endMill=formatString(formatDate(endCal.getTime())).getTime();
					// Days are counted between the dates only. For example, start 09:00 on the 1st
					// and end 08:00 on the 3rd gives day 2 and the keys 1st, 2nd and 3rd.
					long day=Math.round((endMill-startMill)/(double)(1000*24*60*60));
					LogManager.e("Jiangx", "day  :" + day);
					// The loop runs day + 1 times, and the first pass uses the start date
					// unchanged, so both the first and the last day get a key.
					for(int i=0;i<=day;i++){
						if(i!=0){
							startCal.add(Calendar.DAY_OF_YEAR, 1);
						}
						String key=formatDate(startCal.getTime());
						if(personCalMap.containsKey(key)){
							personCalMap.get(key).add(dto);
						}else{
							List<CalendarEventDTO> tempList=new ArrayList<CalendarEventDTO>();
							tempList.add(dto);
							personCalMap.put(key, tempList);
						}
					}
				}
			}
			return personCalMap;
		}
		return personCalMap;
	}

	/**
	 * Posts eventId to completeEvent.do. The reply goes through StringUtils.replaceBlank and
	 * Boolean.parseBoolean, so only "true", ignoring case, gives true. A blank reply or a network
	 * error also ends in doSuccessAction(false), so doErrorAction is never called here.
	 */
	public void complete(String id,final SuccessAction<Boolean> action,String diffTag) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("eventId", id);
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(operateDateContext).getServerURl() + "/lexueserver/pad/calendar/completeEvent.do", map, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						if (StringUtils.isNotBlank(arg0)) {
							boolean flag=Boolean.parseBoolean(StringUtils.replaceBlank(arg0));
							action.doSuccessAction(flag);
						} else {
							action.doSuccessAction(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						action.doSuccessAction(false);
					}
				}), diffTag);
	}

	/**
	 * Unlike complete, a blank reply or a network error calls doErrorAction(false); privacy and
	 * calendarId are sent only when isAct is true.
	 */
	public void updateTask(CalendarEventDTO dto,final SuccessAction<Boolean> action,String diffTag,boolean isAct) {
        Map<String,String> params=new HashMap<String, String>();
		// Times are sent with seconds, in the default time zone; this request uses the keys
		// startTime and endTime, while insertAct uses start and end.
		params.put("startTime", formatDateSecond(dto.getStart()));
		params.put("endTime", formatDateSecond(dto.getEnd()));
		params.put("wholeDay", dto.getWholeDay()+"");
		params.put("title", dto.getTitle());
		params.put("priority", dto.getPriority()+"");
		params.put("eventId", dto.getId());
		if(isAct){
			params.put("privacy", dto.getPrivacy()+"");
			params.put("calendarId", dto.getCalendarNameId());
		}
	  VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(operateDateContext).getServerURl() + "/lexueserver/pad/calendar/updateCalendarEvent.do", params, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					if (StringUtils.isNotBlank(arg0)) {
						boolean flag=Boolean.parseBoolean(StringUtils.replaceBlank(arg0));
						action.doSuccessAction(flag);
					} else {
						action.doErrorAction(false);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					action.doErrorAction(false);
				}
			}), diffTag);
	}

	/**
	 * Whatever the server replies, even empty text, goes to doSuccessAction after replaceBlank;
	 * only a network error calls doErrorAction.
	 */
	public void insertAct(CalendarEventDTO dto,final SuccessAction<String> action,String diffTag,boolean isAct) {
		 	Map<String,String> params=new HashMap<String, String>();
		    params.put("userId", dto.getUserId());
			params.put("eventType",dto.getEventType());
			
			params.put("title", dto.getTitle());
			params.put("start", formatDateSecond(dto.getStart()));
			params.put("end", formatDateSecond(dto.getEnd()));
			params.put("priority", dto.getPriority()+"");
			params.put("wholeDay", dto.getWholeDay()+"");
			if(isAct){
				params.put("privacy", dto.getPrivacy()+"");		//0表示自己可见
				params.put("calendarId", dto.getCalendarNameId());
			}
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(operateDateContext).getServerURl() + "/lexueserver/pad/calendar/addCalendarEvent.do", params, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					action.doSuccessAction(StringUtils.replaceBlank(arg0));
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					action.doErrorAction("error");
				}
			}), diffTag);
	}

	/**
	 * Uses the same reply handling as updateTask: text is parsed as a boolean, and a blank reply
	 * or a network error calls doErrorAction(false).
	 */
	public void delete(String id,final SuccessAction<Boolean> action,String diffTag) {
		Map<String, String> paramers = new HashMap<String, String>();
		paramers.put("eventId", id);
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest( CommonUtils.getInstance(operateDateContext).getServerURl() + "/lexueserver/pad/calendar/removeEvent.do",paramers, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						if (StringUtils.isNotBlank(arg0)) {
							boolean flag=Boolean.parseBoolean(StringUtils.replaceBlank(arg0));
							action.doSuccessAction(flag);
						} else {
							action.doErrorAction(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						action.doErrorAction(false);
					}
				}), diffTag);
	}

	/**
	 * True when cal falls on the event's start day or end day, or when its instant lies between
	 * start and end; unlike getScheduleMap(List), both ends of the range count here.
	 */
	public boolean isTheDayDto(CalendarEventDTO dto,Calendar cal) {
		boolean boo=formatDate(cal.getTime()).equals(formatDate(dto.getStart()))||(cal.getTime().getTime()>=dto.getStart().getTime()&&cal.getTime().getTime()<=dto.getEnd().getTime())
				  ||formatDate(cal.getTime()).equals(formatDate(dto.getEnd()));
		return boo;
	}
	/**
	 * Compares only year, then month, then day of month, so a start later in the day than the end
	 * on the same date still returns false. The +1900 and +1 offsets appear on both sides and do
	 * not change the result. For example, a start on the 5th and an end on the 3rd of the same
	 * month returns true.
	 */
	public boolean TimeIsError(Date startDate,Date end){
		// 开始日期晚于结束日期时返回true
		 if(startDate.getYear()+1900>end.getYear()+1900){
			 return true;
		 }else{
			 if(startDate.getYear()==end.getYear()){
				 if(startDate.getMonth()+1>end.getMonth()+1){
					 return true;
				 }else{
					 if(startDate.getMonth()==end.getMonth()){
						 if(startDate.getDate()>end.getDate()){
							 return true;
						 }else{
							 return false;
						 }
					 }else{
						 return false;
					 }
				 }
			 }else{
				 return false;
			 }
		 }
	}
	//生成以start为key的dto，然后检测此dto有没有连天，若有则以连天的日期添加为key的dto信息
	public void add(Date start,Date end,CalendarEventDTO dto,Map<String,List<CalendarEventDTO>> map){
		// Steps one day at a time from start and adds dto under each day up to and including end's
		// day; end must fall on or after start's day, because the loop stops only when it reaches
		// end's day. For example, a start on the 30th and an end on the 2nd of the next month
		// gives keys for the 30th, each day after it, and the 2nd.
		addWithKey(formatDate(start),dto,map);
		if(!formatDate(start).equals(formatDate(end))){
			Calendar c1=Calendar.getInstance();
			c1.setTime(start);
			Calendar c2=Calendar.getInstance();
			c2.setTime(end);
			do{
				c1.add(Calendar.DAY_OF_YEAR, 1);
				LogManager.e("cc", "add:"+formatDate(c1.getTime()));
				addWithKey(formatDate(c1.getTime()),dto,map);
			}while(!formatDate(c1.getTime()).equals(formatDate(c2.getTime())));
		}
	}
	/**
	 * Does not check for duplicates, so adding the same dto twice lists it twice under the key.
	 */
	private void addWithKey(String key,CalendarEventDTO dto, Map<String, List<CalendarEventDTO>> map) {
		if(map.containsKey(key)){
			map.get(key).add(dto);
		}else{
			List<CalendarEventDTO> list=new ArrayList<CalendarEventDTO>();
			list.add(dto);
			map.put(key, list);
		}
	}
	
	/**
	 * List.remove takes out only the first element equal to dto on each day, and emptied lists
	 * stay in the map. The walk over later days stops at end's day, or earlier at the first day
	 * with no list in the map.
	 */
	public void delete(Date start,Date end,CalendarEventDTO dto,Map<String,List<CalendarEventDTO>> map){
		if(map.get(formatDate(start))!=null){
			map.get(formatDate(start)).remove(dto);
		}
		if(!formatDate(start).equals(formatDate(end))){
			Calendar c1=Calendar.getInstance();
			c1.setTime(start);
			Calendar c2=Calendar.getInstance();
			c2.setTime(end);
			while(true){
				c1.add(Calendar.DAY_OF_YEAR, 1);
				LogManager.e("cc", "delete:"+formatDate(c1.getTime()));
				if(c1!=null){
					if(map.get(formatDate(c1.getTime()))==null){
						break;
					}else{
						map.get(formatDate(c1.getTime())).remove(dto);
					}
					if(formatDate(c1.getTime()).equals(formatDate(c2.getTime()))){
						break;
					}
				}
			}
		}
	}
}
