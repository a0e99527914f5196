/*
 * Read-only folder entry with id, name and scrq strings, filled without setters.
 */
package com.belterix.mydocument.model;

/**
 * 网盘文件夹
 */
public class NetWorkFileFolder {
	private String id;
	private String folderName;
	private String scrq;

	public String getId() {
		return id;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getScrq() {
		return scrq;
	}
}
