/*
 * Gson target for a reply whose value is a single asset object.
 */
package com.belterix.capture.client.model;

/**
 * 扫码查询结果：单个资产 {"value":{...}}
 */
public class CaptureResuleZc {

	private CaptureEquip value;

	public CaptureEquip getValue() {
		return value;
	}
}
