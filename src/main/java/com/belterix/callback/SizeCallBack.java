/*
 * Callback reporting a view's width, height, y position and an int array, plus layout completion.
 */
package com.belterix.callback;

public interface SizeCallBack {
	  void getViewSize(int w, int h, int y, int[] path) ;  
	  void onGlobalLayout();
}
