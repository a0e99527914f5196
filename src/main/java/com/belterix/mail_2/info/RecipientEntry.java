/*
 * Pairs the name shown for one recipient with its mail address; both values can be replaced after
 * construction through the setters.
 */
package com.belterix.mail_2.info;

/**
 * 单个地址实体类
 * 
 * 
 */
public class RecipientEntry {
	private String display;
	private String destination;

	/** 设置收件人实体类
	 * @param disp
	 * @param desc
	 */
	public RecipientEntry(String disp, String desc) {
		// The second argument, desc, is the address and is stored as destination.
		display = disp;
		destination = desc;
	}

	/**
	 * 获取显示名称
	 * 
	 * @return
	 */
	public String getDisplayName() {
		return display;
	}

	/**
	 * 获取邮箱地址
	 * 
	 * @return
	 */
	public String getDestination() {
		return destination;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	
}
