/*
 * Wraps a local file with two UI flags. Instances order newest first by last-modified time, so
 * sorting a list puts recent downloads on top.
 */
package com.belterix.mydocument.model;

import com.belterix.util.DateUtil;

import java.io.File;
import java.util.Date;

/**
 * 已下载到本地的文件，按修改时间倒序排列
 */
public class DownloadFile implements Comparable<DownloadFile> {
	private File file;
	private boolean isEdit;
	private boolean isMark;

	public DownloadFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getTime() {
		// Formatted on each call from the file's current timestamp; a missing file reports 0,
		// which gives the epoch in local time.
		return DateUtil.dateToStr(new Date(file.lastModified()), "yyyy-MM-dd HH:mm");
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public boolean isMark() {
		return isMark;
	}

	public void setMark(boolean isMark) {
		this.isMark = isMark;
	}

	@Override
	public int compareTo(DownloadFile another) {
		long a = file.lastModified();
		long b = another.getFile().lastModified();
		// Compares rather than subtracts, so long values never overflow an int; a=200, b=100 gives
		// -1 and this file sorts first.
		return a > b ? -1 : (a < b ? 1 : 0);
	}
}
