/*
 * Holds one notice attachment as read from the server, with its size kept as display text.
 */
package com.belterix.model;

/**
 * 通知附件
 */
public class AttachFile {
	private String id;
	private String fileName;
	private String fileType;
	// 文件大小，如 "12KB"
	private String fileSize;
	private String scrq;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getScrq() {
		return scrq;
	}

	public void setScrq(String scrq) {
		this.scrq = scrq;
	}
}
