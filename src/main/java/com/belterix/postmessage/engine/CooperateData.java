/*
 * Builds the data center address from the application's server setting and issues three form POSTs
 * against it through HttpUtils. Two of them fetch the photo or video file list of one folder and
 * parse the JSON body with Gson. The third marks one file for sync. Photo lists are reversed
 * before they are returned; video lists are returned as Gson gives them.
 */
package com.belterix.postmessage.engine;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belterix.model.PossPicInfo;
import com.belterix.model.PossVideoInfo;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.util.CommonUtils;
import com.belterix.util.HttpUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;

public class CooperateData {
	/**
	 * Sent as the folderId value in both list queries.
	 */
	public static final String PORT = "75c584efdfc64debbef1b89f653b2ea9";
	public static final String SERVER_IP = "http://203.0.113.10:9998";
	public static final String SERVER_DATA = "http://203.0.113.10:9998/datacenter";

	/** 数据中心地址：取应用服务器设置（不用上面写死的地址） */
	public static String getServerData() {
		// The server URL comes from the CommonUtils instance for the global application context,
		// so callers need no Context of their own.
		return CommonUtils.getInstance(GlobalShared.getAppContext()).getServerURl() + "/datacenter";
	}
	
	
	/**
	 * The list comes back in reverse server order. An empty or unparsable response gives an empty
	 * list.
	 */
	public static List<PossPicInfo> getNetPossPicInfoList(Context context)throws ParseException, IOException {
		// The query is sent as POST form fields folderId and type, not in the URL after the
		// question mark.
		String url = getServerData() + "/resource/store/getFileListByParams.do?";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("folderId", PORT));
		params.add(new BasicNameValuePair("type", "photo"));		
		String netData = HttpUtils.postUri(context, url,params);
		Gson gson = new Gson();
		Type listType = new TypeToken<List<PossPicInfo>>(){}.getType();
		List<PossPicInfo> list = gson.fromJson(netData, listType);
		List<PossPicInfo> l = new ArrayList<PossPicInfo>();
		// Builds a new list in reverse order: a response [a, b, c] becomes [c, b, a].
		if (list != null && list.size() > 0) {
			for (int i = list.size() - 1; i  >= 0; i--) {
				l.add(list.get(i));
			}
			return l;
		}
		return l;
	}
	
	/**
	 * Sends fileId with sync set to 1 and returns the raw response body without parsing it.
	 */
	public static String PostPicToServer(Context context, String fileId) throws ParseException, IOException {
		String url = getServerData() + "/resource/store/updateFileSync.do?";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fileId", fileId));
		params.add(new BasicNameValuePair("sync", "1"));		
		return HttpUtils.postUri(context, url,params);
	}
	
	public static List<PossVideoInfo> getNetPossVideoInfoList(Context context)throws ParseException, IOException {
		String url = getServerData() + "/resource/store/getFileListByParams.do?";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("folderId", PORT));
		params.add(new BasicNameValuePair("type", "video"));		
		String netData = HttpUtils.postUri(context, url,params);
		Gson gson = new Gson();
		Type listType = new TypeToken<List<PossVideoInfo>>(){}.getType();
		// Unlike the photo list, the order is not reversed, and for an empty body Gson returns
		// null, which is passed straight to the caller.
		List<PossVideoInfo> list = gson.fromJson(netData, listType);
		return list;
	}
}
