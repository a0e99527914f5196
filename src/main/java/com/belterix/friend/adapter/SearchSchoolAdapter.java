/*
 * Supplies one plain text row per SchoolWithDepartment, showing its name. Rows are reused through
 * convertView, but every call reapplies gravity, background, padding, text size and colour, so a
 * reused row is always styled the same way.
 */
package com.belterix.friend.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.friend.bin.SchoolWithDepartment;

import java.util.List;

/**
 * 选择学校列表，第0行为"不限"
 */
public class SearchSchoolAdapter extends BaseAdapter {
	private Context context;
	private List<SchoolWithDepartment> list;

	public SearchSchoolAdapter(Context context, List<SchoolWithDepartment> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null. It is read directly, so entries the caller adds later appear
		// after notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.listview_item_textview, null);
		}
		TextView tv = (TextView) view.findViewById(R.id.listview_item_tv);
		tv.setText(list.get(position).getName());
		tv.setGravity(Gravity.LEFT);
		tv.setBackground(context.getResources().getDrawable(R.drawable.list_item_bg));
		// Padding values are raw pixels. Text size 16 uses the TextView default unit, sp.
		tv.setPadding(15, 30, 0, 30);
		// Not clickable, so taps reach the list's item click handling instead of being consumed by
		// the text view.
		tv.setClickable(false);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.text_black_color));
		return view;
	}

}
