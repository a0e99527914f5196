/*
 * Forwards the empty-list check to CollectionUtil.
 */
package com.cysano.foxutils.data;

import com.belterix.util.CollectionUtil;

import java.util.List;

/**
 * 集合相关的辅助类
 */
public class CollectionUtils {

	/**
	 * null 或没有元素
	 */
	public static <E> boolean isEmpty(List<E> list) {
		return CollectionUtil.isEmpty(list);
	}

}
