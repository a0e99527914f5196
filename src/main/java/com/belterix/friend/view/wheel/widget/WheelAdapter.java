/*
 * Supplies wheel items as strings by index, plus item count and maximum length.
 */
package com.belterix.friend.view.wheel.widget;

public interface WheelAdapter {
    
   
    String getItem(int index);
    
   
    int getItemsCount();
    
    
    int getMaximumLength();
}
