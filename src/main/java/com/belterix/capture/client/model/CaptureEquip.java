/*
 * Holds one asset record read by Gson from the server's JSON, whose keys match the field names.
 * All fields are strings exposed only through getters; the class shows no setters or constructors,
 * so values come from Gson's reflective filling. It is Serializable so it can travel in an Intent
 * extra, as CaptureActivity does for the detail screen and, inside a list, for the room screen.
 */
package com.belterix.capture.client.model;

import java.io.Serializable;

/**
 * 资产（设备）信息，字段名即服务器 JSON 的字段名，各字段的标签见 R.string.property_detail_*
 */
public class CaptureEquip implements Serializable {

	/**
	 * Fixed version id for Java serialisation. Changing it makes instances written with the old
	 * value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String lsh; // 流水号（扫到的编码）
	private String sbmc;
	private String roomName;
	private String teacherName;
	private String teacher;
	private String department;
	private String departmentName;
	private String xkjbmmc;
	private String gzrq;
	private String dj;
	private String sfjrkdzc;
	private String pp;
	private String yqdm;
	private String gcclf;
	private String jldw;
	private String rksj;
	private String zjjbr;
	private String ggxh;
	private String gdzcbh;
	private String zjfs;
	private String jhczyf;
	private String kch;
	private String bz;
	private String ctsbkch;
	private String gys;
	private String zjpdh;

	public String getLsh() {
		return lsh;
	}

	public String getSbmc() {
		return sbmc;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTeacher() {
		return teacher;
	}

	public String getDepartment() {
		return department;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getXkjbmmc() {
		return xkjbmmc;
	}

	public String getGzrq() {
		return gzrq;
	}

	public String getDj() {
		return dj;
	}

	public String getSfjrkdzc() {
		return sfjrkdzc;
	}

	public String getPp() {
		return pp;
	}

	public String getYqdm() {
		return yqdm;
	}

	public String getGcclf() {
		return gcclf;
	}

	public String getJldw() {
		return jldw;
	}

	public String getRksj() {
		return rksj;
	}

	public String getZjjbr() {
		return zjjbr;
	}

	public String getGgxh() {
		return ggxh;
	}

	public String getGdzcbh() {
		return gdzcbh;
	}

	public String getZjfs() {
		return zjfs;
	}

	public String getJhczyf() {
		return jhczyf;
	}

	public String getKch() {
		return kch;
	}

	public String getBz() {
		return bz;
	}

	public String getCtsbkch() {
		return ctsbkch;
	}

	public String getGys() {
		return gys;
	}

	public String getZjpdh() {
		return zjpdh;
	}
}
