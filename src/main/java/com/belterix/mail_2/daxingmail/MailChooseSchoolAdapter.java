/*
 * Shows the school groups and their schools in an ExpandableListView. Group rows and child rows
 * inflate the same friend_group_item layout and share one view-holder type. A recycled row's
 * holder is read back from its tag, so the view lookups run only once per inflated view. Group
 * rows are 55dp tall with an icon that follows the expanded state, while child rows are 50dp tall
 * with a fixed school icon. Ids are plain positions and are declared unstable.
 */
package com.belterix.mail_2.daxingmail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.mail_2.daxingmail.bin.LevelWithSchool;
import com.belterix.util.dip_px_Util;

import java.util.List;

/**
 * A two-level adapter: each list entry is a group and its getChildren() are the rows. A group with
 * a null children list is counted as having no rows, so its children are never looked up.
 */
public class MailChooseSchoolAdapter extends BaseExpandableListAdapter {
	/**
	 * Used for inflating rows and for converting dp heights to pixels.
	 */
	private Context context;
	/**
	 * Held by reference, so later changes to the caller's list show up on the next redraw.
	 */
	private List<LevelWithSchool> list;
	public MailChooseSchoolAdapter(List<LevelWithSchool> list, Context context){
		this.context = context;
		this.list = list;
	}
	@Override
	public int getGroupCount() {
		// The list must be non-null; a null list throws on the first layout pass.
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<LevelWithSchool> children = list.get(groupPosition).getChildren();
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getChildren().get(childPosition);
	}

	/**
	 * Group and child ids are only positions, which is why hasStableIds returns false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LevelWithSchool dto = list.get(groupPosition);
		// The holder pattern: a new view gets its children looked up and stored in its tag, and a
		// recycled view reuses the stored holder.
		GroupViewHolder gholder = null;
		if (convertView == null) {
			gholder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.friend_group_item, parent, false);
			gholder.groupname = (TextView) convertView.findViewById(R.id.group_name);
			gholder.groupInfo = (TextView) convertView.findViewById(R.id.group_info);
			gholder.rl_theFirstItem = (LinearLayout) convertView.findViewById(R.id.rl_theFirstItem);
			gholder.offiv = (ImageView) convertView.findViewById(R.id.group_off_iv);
			convertView.setTag(gholder);
		} else {
			gholder = (GroupViewHolder) convertView.getTag();
		}
		// Height and text size are set on every bind, so a recycled view always gets the group
		// sizing whatever it showed before.
		LinearLayout.LayoutParams rl_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dip_px_Util.dip2px(context, 55));
		gholder.rl_theFirstItem.setLayoutParams(rl_lp);
		gholder.groupname.setTextSize(16f);
		
		gholder.groupname.setText(dto.getText());
		gholder.groupInfo.setVisibility(View.GONE);
		// The arrow icon is chosen on every bind from isExpanded, so it follows each expand and
		// collapse.
		if (isExpanded) {
			gholder.offiv.setImageResource(R.drawable.group_on);
		} else {
			gholder.offiv.setImageResource(R.drawable.group_off);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Unlike getChildrenCount, this reads getChildren() with no null check.
		LevelWithSchool dto = list.get(groupPosition).getChildren().get(childPosition);
		GroupViewHolder gholder = null;
		if (convertView == null) {
			gholder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.friend_group_item, parent, false);
			gholder.groupname = (TextView) convertView.findViewById(R.id.group_name);
			gholder.groupInfo = (TextView) convertView.findViewById(R.id.group_info);
			gholder.rl_theFirstItem = (LinearLayout) convertView.findViewById(R.id.rl_theFirstItem);
			gholder.offiv = (ImageView) convertView.findViewById(R.id.group_off_iv);
			convertView.setTag(gholder);
		} else {
			gholder = (GroupViewHolder) convertView.getTag();
		}
		// Child rows use 50dp against 55dp for groups, which sets the two levels apart.
		LinearLayout.LayoutParams rl_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dip_px_Util.dip2px(context, 50));
		gholder.rl_theFirstItem.setLayoutParams(rl_lp);
		gholder.groupname.setTextSize(16f);
		
		gholder.groupname.setText(dto.getText());
		gholder.groupInfo.setVisibility(View.GONE);
		// Children always get the same school icon; the expand icon is used only for groups.
		gholder.offiv.setImageResource(R.drawable.icon_school_choosecontacts);
		return convertView;
	}
	
	/**
	 * Shared by group and child rows, since both inflate the same layout.
	 */
	class GroupViewHolder{
		TextView groupname;
		TextView groupInfo;
		ImageView offiv;
		LinearLayout rl_theFirstItem;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child reports itself selectable, so the list's child-click listener gets taps on
		// school rows.
		return true;
	}

}
