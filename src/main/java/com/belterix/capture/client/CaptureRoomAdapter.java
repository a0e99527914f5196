/*
 * Binds a list of CaptureEquip items to a ListView, filling eight text fields per row from the
 * item's getters. It keeps the caller's list reference rather than a copy, so add appends into the
 * caller's own list and then tells the view to redraw. Row views are recycled through a ViewHolder
 * stored in each view's tag.
 */
package com.belterix.capture.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.capture.client.model.CaptureEquip;

import java.util.List;

/**
 * 类描述：显示某个房间应有 的所有设备adapter
 */
public class CaptureRoomAdapter extends BaseAdapter {

	private List<CaptureEquip> list;
	private Context context;

	public CaptureRoomAdapter(List<CaptureEquip> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	public void add(List<CaptureEquip> list) {
		this.list.addAll(list);
		// Makes the ListView query getCount and getView again; without it the appended rows would
		// not appear.
		notifyDataSetChanged();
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
		// The position doubles as the id, so an id names a slot in the list, not a particular
		// item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// First use of a row view: inflate it and look up all eight TextViews once, storing them
		// in the tag so recycled views skip findViewById.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.captureroom_item_layout, null);
			holder.sbmc = (TextView) convertView
					.findViewById(R.id.captureroom_item__sbmc);
			holder.ggxh = (TextView) convertView
					.findViewById(R.id.captureroom_item__ggxh);
			holder.pp = (TextView) convertView
					.findViewById(R.id.captureroom_item__pp);
			holder.dj = (TextView) convertView
					.findViewById(R.id.captureroom_item__dj);
			holder.bz = (TextView) convertView
					.findViewById(R.id.captureroom_item__bz);
			holder.teacher = (TextView) convertView
					.findViewById(R.id.captureroom_item__teacher);
			holder.department = (TextView) convertView
					.findViewById(R.id.captureroom_item__department);
			holder.lsh = (TextView) convertView
					.findViewById(R.id.captureroom_item__lsh);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view still shows the previous item's text; every field is blanked before
			// the new item's values are set below.
			holder.sbmc.setText("");
			holder.ggxh.setText("");
			holder.pp.setText("");
			holder.dj.setText("");
			holder.bz.setText("");
			holder.teacher.setText("");
			holder.department.setText("");
			holder.lsh.setText("");
		}
		// position must lie within 0..getCount()-1, which the ListView guarantees when it asks for
		// a row.
		CaptureEquip dto = list.get(position);
		holder.sbmc.setText(dto.getSbmc());
		holder.ggxh.setText(dto.getGgxh());
		holder.pp.setText(dto.getPp());
		holder.dj.setText(dto.getDj());
		holder.bz.setText(dto.getBz());
		holder.teacher.setText(dto.getTeacher());
		holder.department.setText(dto.getDepartment());
		holder.lsh.setText(dto.getLsh());
		return convertView;
	}

	class ViewHolder {
		TextView sbmc;
		TextView ggxh;
		TextView pp;
		TextView dj;
		TextView bz;
		TextView teacher;
		TextView department;
		TextView lsh;
	}
}
