/*
 * Holds one mail recipient (a contact) together with its school, level and type details, and turns
 * its numeric receive type into the string role used when sending. Objects are filled either
 * through the five-argument constructor or field by field through the setters, and implementing
 * Serializable lets them be passed as serialized objects.
 */
package com.belterix.mail_2.daxingmail.bin;

import java.io.Serializable;

/**
 * 联系人
 * 
 * 
 */
public class DxReceiverDTO implements Serializable {

	private String receiver;//ID
	private String id;
	private String posttype;
	private String cancel;
	private String type;// 人群类别
	private String leveltype;// 通讯录等级
	private String schoolname;// 学校名称
	private String leveltypename;// 等级类型名称
	private String leveltypeid;// 等级类型id
	private String receiverName;
	private String receiverType;
	private String teacherId;
	/**
	 * Numeric role code read by getTypeString; as an int field it starts at 0, which maps to
	 * "normal".
	 */
	private int receType;

	public DxReceiverDTO() {
		super();
	}

	/**
	 * Sets only the five given fields; id, posttype, cancel, the level fields and teacherId stay
	 * null, and receType stays 0.
	 */
	public DxReceiverDTO(String receiver, String type, String schoolname,
			String receiverName, String receiverType) {
		super();
		this.receiver = receiver;
		this.type = type;
		this.schoolname = schoolname;
		this.receiverName = receiverName;
		this.receiverType = receiverType;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getPosttype() {
		return posttype;
	}

	public void setPosttype(String posttype) {
		this.posttype = posttype;
	}

	public String getCancel() {
		return cancel;
	}

	public void setCancel(String cancel) {
		this.cancel = cancel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLeveltype() {
		return leveltype;
	}

	public void setLeveltype(String leveltype) {
		this.leveltype = leveltype;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public String getLeveltypename() {
		return leveltypename;
	}

	public void setLeveltypename(String leveltypename) {
		this.leveltypename = leveltypename;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getLeveltypeid() {
		return leveltypeid;
	}

	public void setLeveltypeid(String leveltypeid) {
		this.leveltypeid = leveltypeid;
	}

	public String getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public int getReceType() {
		return receType;
	}

	public void setReceType(int receType) {
		this.receType = receType;
	}
	
	/**
	 * 根据约定返回人员类型
	 * <br>A: normal 一般收件人 默认
	 * <br>A: copy   抄送人
	 * <br>A: secret 密送人
	 * <br>A: separate 分别发送
	 * @return
	 */
	public String getTypeString() {
		// The initial "normal" is also the result for any code outside 0 to 3, because the default
		// branch leaves it unchanged.
		String typeStr = "normal";
		switch (receType) {
		case 0:
			typeStr = "normal";
			break;
		case 1:
			typeStr = "copy";
			break;
		case 2:
			typeStr = "secret";
			break;
		case 3:
			typeStr = "separate";
			break;
		// For example, receType 7 or -1 ends here and the method returns "normal".
		default:
			break;
		}
		return typeStr;
	}
}
