/*
 * Shows chat groups as rows with a fixed group icon, the group name and the announcement, with the
 * time field hidden. The list comes from DataBaseManager.getGroupList or from the caller. Update
 * reloads it from the database, while removeGroup only edits the in-memory list.
 */
package com.belterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.model.GroupcohortclusterInfo;
import com.belterix.util.DataBaseManager;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
	static class ViewPart {
		ImageView img;
		TextView name;
		TextView info;
		TextView time;
	}
	
	private Context context;
	private LayoutInflater inflater;
	private List<GroupcohortclusterInfo> groupcohortclusterInfoList;

	/**
	 * Loads groups straight from the database and falls back to an empty list when none come back.
	 */
	public GroupAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		groupcohortclusterInfoList = DataBaseManager.getInstance(context).getGroupList();
		if (groupcohortclusterInfoList == null) {
			groupcohortclusterInfoList = new ArrayList<GroupcohortclusterInfo>();
		}
	}
	
	/**
	 * A null list from the caller becomes empty, so getCount returns 0.
	 */
	public GroupAdapter(Context context, List<GroupcohortclusterInfo> groupcohortclusterInfoList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (groupcohortclusterInfoList == null) {
			this.groupcohortclusterInfoList = new ArrayList<GroupcohortclusterInfo>();
		}else {
			this.groupcohortclusterInfoList = groupcohortclusterInfoList;
		}
	}
	

	/**
	 * Removes the row from memory only, so a later Update brings back whatever the database still
	 * holds. The position must be in range or remove throws.
	 */
	public void removeGroup(int position) {
		groupcohortclusterInfoList.remove(position);
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the list with a fresh database read and redraws.
	 */
	public void Update() {
		groupcohortclusterInfoList = DataBaseManager.getInstance(context).getGroupList();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groupcohortclusterInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupcohortclusterInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewPart viewPart;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recentfriends_item, null);
			viewPart = new ViewPart();
			viewPart.img = (ImageView) convertView.findViewById(R.id.img);
			viewPart.name = (TextView) convertView.findViewById(R.id.name);
			viewPart.info = (TextView) convertView.findViewById(R.id.info);
			viewPart.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewPart);
		}else {
			viewPart = (ViewPart) convertView.getTag();
		}
		// Every row gets the same group icon, whatever the group.
		viewPart.img.setImageResource(R.drawable.qun_icon);
		viewPart.name.setText(groupcohortclusterInfoList.get(position).getGroupName());
		viewPart.time.setVisibility(View.GONE);
		// A null or empty announcement falls back to a fixed placeholder message.
		if (groupcohortclusterInfoList.get(position).getAnnouncement() != null
				&& !groupcohortclusterInfoList.get(position).getAnnouncement().equals("")) {
			viewPart.info.setText(groupcohortclusterInfoList.get(position).getAnnouncement());
		}else {
			viewPart.info.setText("暂无群组公告!");
		}
		return convertView;
	}
}
