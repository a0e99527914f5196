/*
 * Null-tolerant helpers that empty a List, Map or LruCache and test whether an array or list is
 * null or has no elements.
 */
package com.belterix.util;

import android.support.v4.util.LruCache;

import java.util.List;
import java.util.Map;

public class CollectionUtil {
	
	/**
	 * 清空数据
	 * @param obj 支持数据类型【List Map LruCache】
	 */
	public static void clear(Object obj){
		// Null and objects of any other type are left untouched; an LruCache is emptied with
		// evictAll.
		if(obj != null){
			if(obj instanceof List<?>)
				((List<?>)obj).clear();
			else if(obj instanceof Map<?, ?>)
				((Map<?, ?>)obj).clear();
			else if(obj instanceof LruCache<?, ?>)
				((LruCache<?, ?>)obj).evictAll();
		}
	}

	/**
	 * 判断当前数组为空
	 */
	public static boolean isEmpty(Object[] objs){
		if(objs == null || objs.length <= 0)
			return true;
		return false;
	}
	/**
	 * 判断当前列表为空
	 */
	public static <E> boolean isEmpty(List<E> list){
		if(list == null || list.size() <= 0)
			return true;
		return false;
	}
	
}
