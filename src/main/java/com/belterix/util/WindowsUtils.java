/*
 * Reports screen width and height in pixels from display metrics cached by the constructor, and
 * hides the soft keyboard for an activity's focused view.
 */
package com.belterix.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

public class WindowsUtils {
	/**
	 * The static getters read this field, so a WindowsUtils must be constructed first or they
	 * throw NullPointerException.
	 */
	private static DisplayMetrics dm ;
	public WindowsUtils(Context context){
		dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
	}
	/** 获取屏幕宽度 */
	public static  int getScreenWidth() { 
		return	dm.widthPixels;
	};
	/** 获取屏幕高度 */
	public static int getScreenHeight() {
		return dm.heightPixels;
	}
	/**收起虚拟键盘*/
	public static void HideInputManager(Activity act) {
		InputMethodManager Input = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a window token, so nothing happens when the decor view is not created yet
		// or no view has focus.
		if (act.getWindow().peekDecorView() != null
				&& act.getWindow().peekDecorView().getWindowToken() != null
				&& act.getCurrentFocus() != null
				&& act.getCurrentFocus().getWindowToken() != null) {
			Input.hideSoftInputFromWindow(act.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
