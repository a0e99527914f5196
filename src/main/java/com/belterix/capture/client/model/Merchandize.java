/*
 * Plain holder for one goods record, with setters for all four fields and a getter for the code.
 */
package com.belterix.capture.client.model;

/**
 * 本地库 goods_detail 中的物品
 */
public class Merchandize {

	private String code; // 物品二维码编号
	private String name; // 物品名称
	private double price; // 物品价格
	private String type; // 物品类型

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setType(String type) {
		this.type = type;
	}
}
