/*
 * Adapts a List of any element type for the wheel by turning each item into display text; the item
 * count is the list size.
 */
package com.belterix.friend.view.wheel.widget.adapters;

import android.content.Context;

import java.util.List;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    private List<T> items;
    
  
    public ArrayWheelAdapter(Context context, List<T> items) {
        super(context);
        
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the list yields null instead of throwing, e.g. index 3 on a three-item
        // list. CharSequence items are returned as they are and other items through toString.
        if (index >= 0 && index < items.size()) {
            T item = items.get(index);
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
