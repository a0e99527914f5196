/*
 * Recognizes and strips marker strings embedded in message bodies, and fetches and looks up group
 * and user data. The parsing methods match the static marker constants with contains, split, regex
 * and index searches. getGroupInfo posts the stored ownId to the server through Volley, parses the
 * JSON reply into a list with Gson, stores it through DataBaseManager and reports the outcome to
 * an optional Handler. The last two methods scan lists to find a group owner or a user's display
 * name.
 */
package com.belterix.getinfo;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.ConstantUrl;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.model.GroupPersonInfo;
import com.belterix.model.GroupcohortclusterInfo;
import com.belterix.model.User;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.LogManager;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class AcceptUtils {

	

	/**
	 * 去除&[false]的标识
	 */
	public static final String SING_FASLE_ID_TAG = "[&shake&]false";
	/**
	 * 删除好友的标识
	 */
	public static final String SING_FRIEND_DELETE = "*+-@=-*d*e*l*f*r*i*e*n*d";

	/**
	 * 屏蔽好友的标识
	 */
	public static final String SING_FRIEND_IGNORE = "*+-@=-*i*g*n*o*r*e*f*r*i*e*n*d";

	/**
	 * 拒绝好友的标识
	 */
	public static final String SING_FRIEND_REJECT = "*+-@=-*r*e*j*e*c*t*f*r*i*e*n*d";

	/**
	 * 接受好友的标识
	 */
	public static final String SING_FRIEND_ACCEPT = "*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d";

	/**
	 * 添加好友的标识
	 */
	public static final String SING_FRIEND_ADD = "*+-@=-*a*d*d*f*r*i*e*n*d";

	/**
	 * 创建群的标识
	 */
	public static final String SING_GROUP_CREATE = "*+-@=-*c*r*e*a*t*e";

	/**
	 * 群主授权的标识
	 */
	public static final String SING_GRANT = "*+-@=-*g*r*a*n*t";

	/**
	 * 群主取消授权的标识
	 */
	public static final String SING_UNGRANT = "*+-@=-*u*n*g*r*a*n*t";

	/**
	 * 群主退群的标识
	 */
	public static final String SING_GROUP_LEAVE = "*+-@=-*l*e*a*v*e";

	/**
	 * 群主踢群标识
	 */
	public static final String SING_GROUP_KICK = "*+-@=-*k*i*c*k";

	/**
	 * 删除群标识
	 */
	public static final String SING_GROUP_DIMISS = "*+-@=-*d*e*l*e*t*e";

	/**
	 * 禁言群
	 */
	public static final String SING_GROUP_GAG = "#$$#";
	
	/**
	 * 群组内更新操作标识
	 */
	public static final String SING_GROUP = "*+-@=-*";
	
	/**
	 * 菜单更新标识
	 */
	public static final String SING_UPDATE_CREATE = "*+-@=-*u*p*d*a*t*e";
	
	/**
	 * 更新好友列表标识
	 */
	public static final String SING_FRIEND_DELETE_GROUP ="u*p*d*a*t*e*f*r*i*e*n*d*l*i*s*t*";

	public static final String SIGN_JIET = "getfile.do?path=";

	/**
	 * 群精确刷新标识
	 */
	public static final String SING_GROUP_REFRESH = "*+-@=-*j*o*i*n";
	/**
	 * Regex form of SIGN_GROUP_MSG_PREFIX with the bracket and dollar sign escaped so that split
	 * matches them literally. SIGN_SPLIT_SHAKE does the same for SIGN_SHAKE, and SING_GROUP_ID_TAG
	 * matches the literal separator between the parts of a group id.
	 */
	private static final String SIGN_GROUP_SPLIT = "\\[\\$\\#";
	private static final String SIGN_GROUP_MSG_PREFIX = "[$#";
	/**
	 * getGroupId searches for this with indexOf to find where the group id section ends.
	 */
	private final String SIGN_GROUP_MSG_SUFFIX = "#$]true";
	private static final String SIGN_SHAKE = "[&";
	private static final String SIGN_SPLIT_SHAKE = "\\[\\&";
	private static final String SING_GROUP_ID_TAG = "\\[\\#\\$\\#\\]";
	
	public AcceptUtils() {
	}

	/**
	 * 是否为群消息
	 * 
	 * @param messageBody
	 * @return
	 */
	public boolean isGroupMessage(String messageBody) {
		// Matches "[$#", any text and then "#$]true" anywhere in the body. Because find is used
		// rather than matches, surrounding text is allowed, so "hi[$#42#$]true" returns true.
		String regex = "\\[\\$#(.*)#\\$\\]true";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(messageBody);
		return m.find();
	}

	/**
	 * 群刷新
	 * 
	 * @param messagetBody
	 * @return
	 */
	public boolean isGroupRefresh(String messagetBody) {
		// True when either the join marker or the create marker appears anywhere in the body.
		return messagetBody.contains(SING_GROUP_REFRESH)
				|| messagetBody.contains(SING_GROUP_CREATE);
	}

	/**
	 * Returns the text to display for a raw message. The group-message prefix is checked before
	 * the shake prefix, and the text before the first match is kept: "hello[$#42#$]true" gives
	 * "hello", and "[$#42#$]true" gives an empty string. A body with neither prefix passes through
	 * unchanged.
	 */
	public static String screning(String msg){
		String message = msg;
		// Each constant starting with "*+-@=-*", the friend markers included, contains SING_GROUP,
		// so all of them map to the fixed label.
		if(!msg.contains(AcceptUtils.SING_GROUP)){
			if(msg.contains(SIGN_GROUP_MSG_PREFIX)){
				String[] str = msg.split(SIGN_GROUP_SPLIT);
				message = str[0];
			}else if(msg.contains(SIGN_SHAKE)){
				String[] str = msg.split(SIGN_SPLIT_SHAKE);
				message = str[0];
			}
		}else{
			message = "群组信息";
		}
		
		return message;
	}
	/**
	 * Takes the text between the first "[$#" and the first "#$]true" and splits it on "[#$#]", so
	 * "x[$#12[#$#]abc#$]true" gives {"12", "abc"}. Returns null when either marker is absent or
	 * the suffix comes first.
	 */
	public String[] getGroupId(String messagetBody) {
		String[] strs = null;
		int start = messagetBody.indexOf(SIGN_GROUP_MSG_PREFIX);
		int end = messagetBody.indexOf(SIGN_GROUP_MSG_SUFFIX);

		if (-1 != start && -1 != end && end > start) {
			String groupId = messagetBody.substring(
					start + SIGN_GROUP_MSG_PREFIX.length(), end);

			strs = groupId.split(SING_GROUP_ID_TAG);
			groupId = strs[0];
		}
		return strs;
	}

	/**
	 * Without a Handler the reply only adds rows to the database: old group rows are kept, and
	 * success or failure is never reported.
	 */
	public void getGroupInfo(Context context, final String Tag) {

		getGroupInfo(context, null, 0, 0, Tag);
	}

	/**
	 * 获取群组信息
	 */
	public void getGroupInfo(final Context context, final Handler handler,
			final int successKey, final int errorKey, String TAG) {
		// When no ownId is stored, no request is sent and the Handler receives no message at all.
		String ownId = CommonUtils.getInstance(context).getShareUtils()
				.getString("ownId", "");
		if (!StringUtils.isBlank(ownId)) {
			Map<String, String> paramers = new HashMap<String, String>();
			paramers.put("username", ownId);
			StringPostRequest stringPostRequest = new StringPostRequest(
					CommonUtils.getInstance(context).getServerURl()
							+ ConstantUrl.FINDGROUPURL,
					paramers, new Response.Listener<String>() {
						@Override
						public void onResponse(
								String message) {
							// A null body and the server's "error" and "sessionTimeout" bodies all
							// count as failures.
							if (message != null && !"error".equals(message)
									&& !"sessionTimeout".equals(message)) {
								final DataBaseManager dataBaseManager = DataBaseManager
										.getInstance(context);
								Type listType = new TypeToken<List<GroupcohortclusterInfo>>() {
								}.getType();
								try {
									
									// 数据保存数据库中
									Gson gson = new Gson();
									
									Log.i("xiaole", "message:"+message);
									

									// A null parse result skips the database work but still
									// reports success below.
									List<GroupcohortclusterInfo> groupcohortclusterInfoList = gson
											.fromJson(message, listType);
									if (null != groupcohortclusterInfoList) {
										// 删除群数据 如果是最外层的请求
										if (null != handler) {
											LogManager.d("Jiangx",
													"delete old group data!!");
											dataBaseManager.deleteGroup();
											dataBaseManager.cleanGruop();
										}
										dataBaseManager
												.insertListGroup(groupcohortclusterInfoList);
									}
									// 返回成功 如果是最外层请求插入的
									if (null != handler) {
										handler.sendEmptyMessage(successKey);
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									LogManager.d("Jiangx",
											"group JsonSyntaxException!!");
									// 返回失败
									if (null != handler) {
										handler.sendEmptyMessage(errorKey);
									}
								}
							} else {
								if (null != handler) {
									// 返回失败 如果是最外层失败
									handler.sendEmptyMessage(errorKey);
									LogManager.d("Jiangx",
											"group error || sessionTimeout !!");
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Network and server errors raised by Volley are also reported with
							// errorKey.
							if (null != handler) {
								// 返回失败 如果是最外层失败
								handler.sendEmptyMessage(errorKey);
							}
						}
					});
			// Queuing returns at once; the listeners above run later, after this method has
			// returned.
			VolleyUtils.getInstance().addToRequestQueue(stringPostRequest, TAG);
		}
	}

	/**
	 * 获取群主
	 */
	public GroupPersonInfo getGroupPersonInfo(
			List<GroupPersonInfo> groupPersonInfoList) {
		// Scans the whole list and keeps the last member whose user type is "1", so when several
		// match the last one wins. An empty list or no match returns null.
		GroupPersonInfo groupPersonInfo = null;
		for (GroupPersonInfo gi : groupPersonInfoList) {
			// 获取到群主
			if ("1".equals(gi.getUserType())) {
				groupPersonInfo = gi;
			}
		}
		return groupPersonInfo;
	}

	/**
	 * 获取到用户名字
	 * 
	 * @param userId
	 * @param context
	 * @return
	 */
	public String getUserName(String userId, Context context) {
		// Compares the value of GetPersonalInfo.getUsernameWithFrom(userId) with each teacher-list
		// user's user name. Returns the name of the last match, or an empty string when none
		// match.
		String userName = "";
		List<User> itemChildren = GlobalShared.getTeacherlist(context);
		// 找到_id就是该userId的用户
		for (User personalInof : itemChildren) {

			if (GetPersonalInfo.getUsernameWithFrom(userId).equals(
					personalInof.getUserName())) {
				userName = personalInof.getName();
			}
		}
		return userName;
	}
}
