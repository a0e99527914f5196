/*
 * Callback receiving a WheelView and the index of a clicked item.
 */
package com.belterix.friend.view.wheel.widget;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
