/*
 * Received-file entry. Server fields are read-only, while shift, drawableId, isDown, filepath,
 * isShow and detail have setters and carry local display and download state.
 */
package com.belterix.mydocument.model;

import java.io.Serializable;

/**
 * 我接收的文件
 */
public class ReceiveFile implements Serializable {
	private String id;
	private String fileName;
	private String fileType;
	/**
	 * Kept as a long so large values fit.
	 */
	private long fileSize;
	private String scrq;
	// 分享人
	private String username;
	// 1 已转存
	private int shift;
	/**
	 * Icon resource id chosen by the caller; 0 until set.
	 */
	private int drawableId;
	private boolean isDown;
	/**
	 * Local path, null until setFilepath is called.
	 */
	private String filepath;
	private boolean isShow;
	/**
	 * When non-null, its type must also be Serializable, otherwise serializing this object throws
	 * NotSerializableException.
	 */
	private ReceiveDetail detail;

	public String getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getScrq() {
		return scrq;
	}

	public String getUsername() {
		return username;
	}

	public int getShift() {
		return shift;
	}

	public void setShift(int shift) {
		this.shift = shift;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setDetail(ReceiveDetail detail) {
		this.detail = detail;
	}
}
