package com.belterix.util.xutils.http.client.multipart;

/**
 * 多段请求实体；各段内容（ContentBody）通过 CallBackInfo 报告进度
 */
public class MultipartEntity {

	/** 上传进度信息 */
	public static class CallBackInfo {
	}
}
