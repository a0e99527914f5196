/*
 * Holds one department record as plain string fields with matching accessors. A name is required
 * at construction, the id starts as "-1", and string conversion yields only the name. It is
 * Serializable, so its field values can pass through Java object streams.
 */
package com.belterix.friend.bin;

import java.io.Serializable;

public class Department implements Serializable  {
	private String depOrder;// 部门顺序
	private String departmentCodeId;
	private String departmentName;// 部门名字
	private String fatherId;// 父级的id
	private String id;// 它的id
	private String scrq;// 生成日期
	private String valid;// 是否有效
	private String xxfbl;
	
	public String getDepOrder() {
		return depOrder;
	}
	public void setDepOrder(String depOrder) {
		this.depOrder = depOrder;
	}
	public String getDepartmentCodeId() {
		return departmentCodeId;
	}
	public void setDepartmentCodeId(String departmentCodeId) {
		this.departmentCodeId = departmentCodeId;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public String getFatherId() {
		return fatherId;
	}
	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getScrq() {
		return scrq;
	}
	public void setScrq(String scrq) {
		this.scrq = scrq;
	}
	public String getValid() {
		return valid;
	}
	public void setValid(String valid) {
		this.valid = valid;
	}
	public String getXxfbl() {
		return xxfbl;
	}
	public void setXxfbl(String xxfbl) {
		this.xxfbl = xxfbl;
	}
	/**
	 * This is the only constructor, so any code that creates one with new must supply a name. The
	 * id is preset to "-1", so getId returns that value rather than null until setId runs.
	 */
	public Department(String departmentName) {
		this.departmentName = departmentName;
		this.id = "-1";
	}
	@Override
	public String toString() {
		// Returns null when the name passed in, or set later, is null.
		return departmentName;
	}

}
