/*
 * Callback pair for the start and the finish of scrolling on a WheelView.
 */
package com.belterix.friend.view.wheel.widget;

public interface OnWheelScrollListener {
  void onScrollingStarted(WheelView wheel);
   
    void onScrollingFinished(WheelView wheel);
}
