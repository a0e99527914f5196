/*
 * Holds one boolean outcome, readable through isResult.
 */
package com.belterix.friend.bin;

/**
 * 处理好友请求的结果
 */
public class DealResult {

	private boolean result;

	public boolean isResult() {
		return result;
	}

}
