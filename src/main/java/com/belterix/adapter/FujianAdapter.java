/*
 * Lists attachments, where each entry is a string holding a name, a space, then a byte count.
 * getView splits the entry at its last space and shows the size scaled to KB, MB or GB. The number
 * of rows comes from the count field, not from the list size, so setCount and setList decide how
 * many entries are shown.
 */
package com.belterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.R;

import java.util.ArrayList;

public class FujianAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private LayoutInflater	inflater;
	private Context context;
	private boolean isFold = false;
	private int count;
	
    public FujianAdapter(Context context, ArrayList<String> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Shows one row until setCount or setList changes it. The count must not exceed the list
		// size, because getView reads list.get(position).
		count=1;
    }
    
    public void setCount(int count){
    	this.count=count;
    	this.notifyDataSetChanged();
    }
    
    public void setList(ArrayList<String> list,int count){
    	this.list = list;
    	this.count=count;
    	this.notifyDataSetChanged();
    }

    public int getCount() {
        return count;
    }
    
    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
			convertView = inflater.inflate(R.layout.fujian_list_item, null);
		}
    	
        TextView fujian_tv_name = (TextView) convertView.findViewById(R.id.fujian_tv_name);
        String str = list.get(position);
        // The name is the text before the last space, and the size is the text after it.
        String name = str.substring(0, str.lastIndexOf(" "));
        fujian_tv_name.setText(name);
        
        TextView fujian_tv_size = (TextView) convertView.findViewById(R.id.fujian_tv_size);
        // Everything after the last space must parse as a float, or parseFloat throws.
        String fl = str.substring(str.lastIndexOf(" ") + 1);
        String kb;
        float size = Float.parseFloat(fl);
        size = size / 1024;
        if(size<1024){
    		// Keeps exactly one digit after the point by truncating, not rounding. For example,
    		// 1536000 bytes is 1500.0 KB, which becomes 1.4648438 MB and is shown as "1.4MB".
    		kb = String.valueOf(size).substring(0, String.valueOf(size).indexOf(".")+2);
    		fujian_tv_size.setText(kb+"KB");
    	}else {
    		size = size / 1024;
    		if (size < 1024) {
    			kb = String.valueOf(size).substring(0, String.valueOf(size).indexOf(".")+2);
        		fujian_tv_size.setText(kb+"MB");
			} else {
				size = size / 1024;
				kb = String.valueOf(size).substring(0, String.valueOf(size).indexOf(".")+2);
				fujian_tv_size.setText(kb+"GB");
			}
		}
        return convertView;
    }
}
