package com.belterix.util.xutils.http.callback;

/**
 * 上传/下载进度回调
 */
public interface RequestCallBackHandler {

	/**
	 * @param total         总字节数
	 * @param current       已传字节数
	 * @param forceUpdateUI 传完时为 true
	 * @return false 表示取消
	 */
	boolean updateProgress(long total, long current, boolean forceUpdateUI);
}
