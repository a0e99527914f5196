/*
 * Keeps two static lists of open activities, one of BaseActivity instances and one of plain
 * Activity instances, so they can all be finished together on exit or looked up by class name.
 */
package com.belterix.util;

import android.app.Activity;

import com.belterix.BaseActivity;

import java.util.ArrayList;

/**
 * 当程序退出时，应关闭应用程序中的所有Activity。
 * 创建活动时，将活动添加到静态集合中，在程序退出时在遍历中取出进行关闭
 *@ClassName           : ActivityManagerUtil.java
 */
public class ActivityManagerUtil {

	public static ArrayList<BaseActivity> arrayList = new ArrayList<BaseActivity>();

	public static void addActivity(BaseActivity baseActivity) {
		if (!arrayList.contains(baseActivity))
			arrayList.add(baseActivity);
	}

	/**
	 * Finishes tracked activities newest first in both lists, then kills the app's own process, so
	 * nothing after this call should be expected to run.
	 */
	public static void finishActivity() {
		for (int i = arrayList.size() - 1; i > -1; i--) {
			BaseActivity ac = arrayList.get(i);
			if (null != ac) {
				ac.finish();
			}
		}
		for (int i = labelList.size() - 1; i > -1; i--) {
			Activity ac = labelList.get(i);
			if (null != ac) {
				ac.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void finishListedActivity(BaseActivity activity) {
		for (int i = arrayList.size() - 1; i >= 0; i--) {
			BaseActivity ac = arrayList.get(i);
			if (null != ac && ac == activity) {
				ac.finish();
			}
		}
	}

	public static ArrayList<Activity> labelList = new ArrayList<Activity>();

	public static void addLabelActivity(Activity active) {
		if (!labelList.contains(active))
			labelList.add(active);
	}
	
	/**
	 * Returns the earliest added BaseActivity whose runtime class name matches, or null if none
	 * does.
	 */
	public static BaseActivity getActivity(String className){
		for (int i = 0; i < arrayList.size(); i++) {
			if(arrayList.get(i).getClass().getName().equals(className)){
				return arrayList.get(i);
			}
		}
		return null;
	}
}
