/*
 * Holds one mail record as string fields plus a list of attachment strings, all starting null. The
 * class is Serializable, so instances can be written with Java serialization as long as the list
 * they hold can be serialized too.
 */
package com.belterix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MailMessage implements Serializable{
	private String id;
	/**
	 * Stored and returned by reference, so adding to the list returned by getAttachs changes this
	 * message's attachments; a list never set stays null.
	 */
	private ArrayList<String> attachs;
	private String scrq;
	private String transceiverId;//接受人id
	private String trueName;
	private String jzgno;
	private String xxbt;
	private String from_jzgno;
	private String info;
	private String ydbj;
	/**
	 * Kept separate from id; the two are set independently, and nothing here links one to the
	 * other.
	 */
	private String infomation_id;
	public String getTransceiverId() {
		return transceiverId;
	}
	public void setTransceiverId(String transceiverId) {
		this.transceiverId = transceiverId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public ArrayList<String> getAttachs() {
		return attachs;
	}
	public void setAttachs(ArrayList<String> attachs) {
		this.attachs = attachs;
	}
	public String getYdbj() {
		return ydbj;
	}
	public void setYdbj(String ydbj) {
		this.ydbj = ydbj;
	}
	public String getTrueName() {
		return trueName;
	}
	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
	public String getJzgno() {
		return jzgno;
	}
	public void setJzgno(String jzgno) {
		this.jzgno = jzgno;
	}
	public String getXxbt() {
		return xxbt;
	}
	public void setXxbt(String xxbt) {
		this.xxbt = xxbt;
	}
	public String getFrom_jzgno() {
		return from_jzgno;
	}
	public void setFrom_jzgno(String from_jzgno) {
		this.from_jzgno = from_jzgno;
	}
	public String getScrq() {
		return scrq;
	}
	public void setScrq(String scrq) {
		this.scrq = scrq;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getInfomation_id() {
		return infomation_id;
	}
	public void setInfomation_id(String infomation_id) {
		this.infomation_id = infomation_id;
	}
}
