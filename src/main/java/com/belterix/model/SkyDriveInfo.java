/*
 * One drive file entry, Serializable so it can go into an Intent or Bundle; url has no setter.
 */
package com.belterix.model;

import java.io.Serializable;

/**
 * 网盘文件
 */
public class SkyDriveInfo implements Serializable {

	/**
	 * Fixed id keeps stored copies readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String fileName;
	private String url;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}
}
