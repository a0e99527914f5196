/*
 * Exposes the id, file name, thumbnail path and sync flag of a data-center image, through getters
 * only.
 */
package com.belterix.model;

/**
 * 数据中心里的一个图片文件（getFileListByParams.do 列表的一项）
 */
public class PossPicInfo {
	private String id;
	private String fileName;
	private String thumbnailPath; // 缩略图路径，接在数据中心地址后面
	private String sync; // "1" 已发布到屏幕

	public String getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public String getSync() {
		return sync;
	}
}
