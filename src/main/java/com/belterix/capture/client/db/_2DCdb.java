/*
 * Holds the database file name, the schema version, and the goods_detail table and column names;
 * the column strings match those DBHelper creates and _2DCdbProvider reads.
 */
package com.belterix.capture.client.db;

public class _2DCdb {

	public static final String DATABASE = "capture_2dc.db";
	public static final int DATABASE_VERSION = 1;
	
	public static class Table {
		public static final String ID = "";
		public static final String TABLE_NAME = "goods_detail";
		public static final String CODE = "code";  //物品二维码编号
		public static final String GOODS_NAME = "name"; //物品名称
		public static final String GOODS_PRICE = "price"; //物品价格
		public static final String GOODS_TYPE = "type"; //物品类型
	}
}
