/*
 * Actions a tab fragment host exposes to its fragments, such as hiding the login background.
 */
package com.belterix.callback;

public interface TabFragmentCallBack {
	public void HidenLoginBg();
	public void HidenInputSoft();
	public void finishTabFragmentActivity();
	public void setSoftInputMode();
	public void reflashBottomItem(int id);
}
