/*
 * Gson target for a reply whose value is an array of assets.
 */
package com.belterix.capture.client.model;

import java.util.List;

/**
 * 扫码查询结果：房间下的设备（分页） {"value":[...]}
 */
public class CaptureResuleFj {

	private List<CaptureEquip> value;

	public List<CaptureEquip> getValue() {
		return value;
	}
}
