/*
 * List adapter that shows each string resource id in itemList as a centered line of black 18sp
 * text.
 */
package com.belterix.mail_2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.util.dip_px_Util;

/**
 * 底部弹出菜单的列表，每项一行文字
 */
public class PopuWindowList extends BaseAdapter {

	private Context context;
	private int[] itemList;// 各项文字的资源id

	public PopuWindowList(Context context, int[] itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.length;
	}

	@Override
	public Object getItem(int position) {
		return itemList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are cast to TextView, which matches the views built below; new ones get
		// 12dp padding on every side.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			int pad = dip_px_Util.dip2px(context, 12);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setTextColor(Color.BLACK);
		}
		// setText with an int looks up a string resource, so itemList must hold string ids.
		tv.setText(itemList[position]);
		return tv;
	}
}
