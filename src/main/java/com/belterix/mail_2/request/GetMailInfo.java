/*
 * Parses a JSON array from a server reply into a list of FanHuiInfo, using a TypeToken so Gson
 * keeps the element type.
 */
package com.belterix.mail_2.request;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.mail_2.info.FanHuiInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.ParseException;

public class GetMailInfo {
	public static List<FanHuiInfo> fanhuiValue(String message)
			throws ParseException, IOException {
		Gson gson = new Gson();// new一个Gson对象
		Type listType = new TypeToken<List<FanHuiInfo>>() {// 确定List集合类型
		}.getType();// 实现一个Type 接口

		List<FanHuiInfo> fanhuilist = null;
		// A null or empty message returns null, and malformed JSON is logged and also returns
		// null, so callers must check for null.
		if (message != null && !"".equals(message)) {// 判空
			try {
				fanhuilist = gson.fromJson(message, listType);// 通过fromJson()将Json串逆转成List对象
			} catch (JsonSyntaxException e) {
				e.printStackTrace();// 异常处理
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return fanhuilist;
	}
}
