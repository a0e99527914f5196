/*
 * Plain data object for one school notice: its id, column id and name, title, time, content, read
 * count and other fields, all held as strings. It only stores and returns values and does no
 * parsing or checks.
 */
package com.belterix.notify.biz;

import java.io.Serializable;

/**
 * Every field is a String and the class implements Serializable, so a whole instance can go
 * through standard Java serialization.
 */
public class SchoolNotice implements Serializable {
	/**
	 * Names such as scrq, ydbj and fjrsf are used as they stand; the code gives them no further
	 * meaning.
	 */
	private String scrq;
	private String id;
	private String columnName;
	private String ydbj;
	private String xxbt;       //title
	private String fbsj;       //time
	private String info;       //info-content
	private String columnId;
	private String fjrsf;      //fujian
	/**
	 * Kept as text like every other field, so any numeric use of the read count needs a parse
	 * first.
	 */
	private String readCount;

	public String getScrq() {
		return scrq;
	}

	public void setScrq(String scrq) {
		this.scrq = scrq;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getYdbj() {
		return ydbj;
	}

	public void setYdbj(String ydbj) {
		this.ydbj = ydbj;
	}

	public String getXxbt() {
		return xxbt;
	}
	
	public void setXxbt(String xxbt) {
		this.xxbt = xxbt;
	}
	
	public String getFbsj() {
		return fbsj;
	}
	
	public void setFbsj(String fbsj) {
		this.fbsj = fbsj;
	}
	
	public String getInfo() {
		return info;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}
	
	public String getColumnId() {
		return columnId;
	}
	
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	
	public String getFjrsf() {
		return fjrsf;
	}
	
	public void setFjrsf(String fjrsf) {
		this.fjrsf = fjrsf;
	}

	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

    
}
