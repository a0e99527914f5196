package com.belterix.mobilecalendar.view.datepicker;

import com.belterix.friend.view.wheel.widget.WheelView;
/**
 * Wheel scrolled listener interface.
 * <p>
 * Wheel can be scrolled by touch gestures. These gestures may be:
 * <ul>
 * <li>takes place when user sets wheel in motion by touch gesture. "Started"
 * event occurs when user presses the wheel, but has not release it yet.
 * <li>takes place when user releases the wheel, but wheel still continues to
 * rotate. "Finished" event occurs when wheel becomes completely stopped.
 * </ul>
 * 
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started.
     * 
     */
    
     void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * 
     */
    
     void onScrollingFinished(WheelView wheel);
}
