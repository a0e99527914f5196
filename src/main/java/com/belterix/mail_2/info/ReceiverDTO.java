/*
 * Reads one mail receiver from JSON through SerializedName keys, and turns its numeric type into
 * the word form used when sending.
 */
package com.belterix.mail_2.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 邮件的收件人(与大兴邮件DxReceiverDTO读同一份数据)
 */
public class ReceiverDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("receiver")
	private String uid;// 收件人id或邮箱地址
	@SerializedName("receiverName")
	private String name;// 收件人名称
	@SerializedName("receType")
	private int type;// 0一般 1抄送 2密送 3分别发送

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	/**
	 * 根据约定返回人员类型: normal copy secret separate
	 */
	public String getTypeString() {
		String typeStr = "normal";
		// Only 1, 2 and 3 have names of their own; 0 and any other value fall through to normal.
		// So type 2 gives "secret" and type 7 gives "normal".
		switch (type) {
		case 1:
			typeStr = "copy";
			break;
		case 2:
			typeStr = "secret";
			break;
		case 3:
			typeStr = "separate";
			break;
		default:
			break;
		}
		return typeStr;
	}

}
