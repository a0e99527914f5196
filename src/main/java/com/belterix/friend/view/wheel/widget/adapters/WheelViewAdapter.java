/*
 * Contract for a wheel adapter that builds item Views by index, possibly reusing a convertView,
 * provides an empty item View and registers data-change observers.
 */
package com.belterix.friend.view.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    
   
    View getItem(int index, View convertView, ViewGroup parent);

    int getItemsCount();
    
    
    View getEmptyItem(View convertView, ViewGroup parent);
    
    
    void registerDataSetObserver(DataSetObserver observer);
    
    
    void unregisterDataSetObserver(DataSetObserver observer);
}
