/*
 * Shared constants for the calendar code: a page size, integer codes that each name a finished or
 * failed calendar operation, and action name strings.
 */
package com.belterix.mobilecalendar.biz;

public class Const {
	/**
	 * Declared float, so dividing an int count by it gives a fractional result: for example, 30 /
	 * PAGE_SIZE is about 2.14 rather than 2.
	 */
	public static final float PAGE_SIZE=14;
	public static final int DOWN_DATE_OVER=1;		//下载日程信息完成
	public static final int DELETE=2;				//删除日程信息完成
	public static final int CMPLETE=3;				//完成日程信息
	public static final int SEARCHTEXT=4;			//根据字体搜索
	public static final int SEARCHALL=5;			//显示所有的日程数据 
	public static final int NO_INTERNET_CONNECT=6;	//当网络不可使用时
	public static final int DELETE_ACROSS_DAY=7;	//删除跨天事件
	public static final int DELETE_THE_DAY=8;		//删除某天事件
	public static final int DELETE_FAIL=9;     		//删除日程失败
	/**
	 * The codes run from 1 to 13 with no constant for 11, so any new code should avoid all of
	 * these values.
	 */
	public static final int UPDATE_DAY=10;      
	public static final int UPDATE_TASK_SUCCESS=12; //任务修改成功
	public static final int UPDATE_ACT_SUCCESS=13;  //事件修改成功
	
	/**
	 * These three are static but not final, so any code can reassign them at runtime.
	 */
	public static String ACTION_UPDATE="com.belterix.schedule.UPDATE";		//更新日程
	public static String ACTION_INSERT="com.belterix.schedule.INSERT";		//插入日程
	public static String ACTION_CHOOSEDATE="com.belterix.schedule.CHOOSEDATE";  //选择日期
	
	
}
