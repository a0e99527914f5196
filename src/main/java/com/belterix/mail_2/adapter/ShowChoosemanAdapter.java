/*
 * Adapter for a strip of chosen people, each shown as a 70dp-wide single-line TextView with its
 * text ellipsized at the end. addUser and deleUser edit the shared list, matching people by equal
 * getId values rather than by object identity. They refresh the view only when the list actually
 * changed.
 */
package com.belterix.mail_2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.util.dip_px_Util;

import java.util.ArrayList;

/**
 * 已选人员横条，每项宽70dp，显示人员名称
 */
public class ShowChoosemanAdapter extends BaseAdapter {

	private ArrayList<TeacherTreeNodeDTO> list;
	private Context context;
	private int hlvCount;// 一屏可显示的项数

	public ShowChoosemanAdapter(ArrayList<TeacherTreeNodeDTO> list, Context context, int hlvCount) {
		this.list = list;
		this.context = context;
		this.hlvCount = hlvCount;
	}

	/** 添加一个已选人员(同一id只添加一次) */
	public void addUser(TeacherTreeNodeDTO dto) {
		// Adding a person whose id is already present does nothing.
		if (indexOf(dto) < 0) {
			list.add(dto);
			notifyDataSetChanged();
		}
	}

	/** 移除一个已选人员 */
	public void deleUser(TeacherTreeNodeDTO dto) {
		int i = indexOf(dto);
		if (i >= 0) {
			list.remove(i);
			notifyDataSetChanged();
		}
	}

	/**
	 * Linear scan by id; returns -1 when no entry matches.
	 */
	private int indexOf(TeacherTreeNodeDTO dto) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(dto.getId())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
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
		// New rows get a fixed width and 8dp vertical padding; recycled rows only get new text.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setWidth(dip_px_Util.dip2px(context, 70));
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			int pad = dip_px_Util.dip2px(context, 8);
			tv.setPadding(0, pad, 0, pad);
		}
		tv.setText(list.get(position).getText());
		return tv;
	}
}
