/*
 * Callback receiving a WheelView together with its old and new int values.
 */
package com.belterix.friend.view.wheel.widget;

public interface OnWheelChangedListener {
    
    
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
