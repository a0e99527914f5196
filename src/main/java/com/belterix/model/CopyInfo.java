/*
 * Keeps two static recipient collections shared across the whole process; entries stay until some
 * code removes them.
 */
package com.belterix.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class CopyInfo {
	/**抄送给个人*/
	public static HashMap<String,LinkedList<User>> userPersonMap=new HashMap<>();
	/**抄送给群组*/
	public static ArrayList<String> groupPersonList = new ArrayList<>();
}
