/*
 * Pairs a folder's loaded data with the page number last fetched. setPage lets a caller move the
 * page forward or back while keeping the same info object.
 */
package com.belterix.mydocument.model;

/**
 * 一个文件夹已加载的数据及最后加载的页码
 */
public class NetWorkInfoPage {
	private int page;
	private NetWorkInfo info;

	public NetWorkInfoPage(int page, NetWorkInfo info) {
		this.page = page;
		this.info = info;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public NetWorkInfo getInfo() {
		return info;
	}
}
