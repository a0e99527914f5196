/*
 * Shows a two-level list of LevelWithSchool entries in an expandable list: top-level entries are
 * groups, and each one's getChildren() are its rows. Group and child rows inflate the same
 * friend_group_item layout and share one holder type, differing only in height, icon and expand
 * state. Groups are 55dp tall with an open or closed arrow. Children are 50dp tall with a fixed
 * school icon and are always selectable.
 */
package com.belterix.mail_2.daxingmail.adapter;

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

public class MailChooseSchoolAdapter extends BaseExpandableListAdapter {

	private Context	context;
	private List<LevelWithSchool> list;
	public MailChooseSchoolAdapter(List<LevelWithSchool> list, Context activity) {
		super();
		this.context= activity;
		this.list = list;
	}
	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose children list is null reports zero children, so it can still be expanded
		// without errors.
		List<LevelWithSchool> children = list.get(groupPosition).getChildren();
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this does not guard against a null children list; the list
		// widget only calls it for positions below that count.
		return list.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 	childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LevelWithSchool dto= list.get(groupPosition);
		GroupViewHolder gholder;
		
		if (null==convertView) {
			gholder= new GroupViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.friend_group_item, parent, false);
			gholder.groupname=(TextView) convertView.findViewById(R.id.group_name);
			gholder.groupInfo=(TextView) convertView.findViewById(R.id.group_info);
			gholder.rl_theFirstItem=(LinearLayout) convertView.findViewById(R.id.rl_theFirstItem);
			gholder.offiv=(ImageView) convertView.findViewById(R.id.group_off_iv);
			convertView.setTag(gholder);
		}else {
			gholder=(GroupViewHolder) convertView.getTag();
		}
		{
			// Row height is set again on every bind rather than only at inflation, since a
			// recycled view may come from a row laid out at another height.
			LinearLayout.LayoutParams rl_lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip_px_Util.dip2px(context, 55));
			gholder.rl_theFirstItem.setLayoutParams(rl_lp);
		}
	
	    gholder.groupname.setTextSize(16);
		gholder.groupname.setText(dto.getText());
		gholder.groupInfo.setVisibility(View.GONE);
		// The arrow icon follows the expand state passed in by the list on each bind, so no expand
		// state is kept here.
		if (isExpanded) {
			gholder.offiv.setImageResource(R.drawable.group_on);
		}else {
			gholder.offiv.setImageResource(R.drawable.group_off);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		      		LevelWithSchool dto= list.get(groupPosition).getChildren().get(childPosition);
		GroupViewHolder gholder;
				
				if (null==convertView) {
					gholder= new GroupViewHolder();
					convertView=LayoutInflater.from(context).inflate(R.layout.friend_group_item, parent, false);
					gholder.groupname=(TextView) convertView.findViewById(R.id.group_name);
					gholder.groupInfo=(TextView) convertView.findViewById(R.id.group_info);
					gholder.rl_theFirstItem=(LinearLayout) convertView.findViewById(R.id.rl_theFirstItem);
					gholder.offiv=(ImageView) convertView.findViewById(R.id.group_off_iv);
					convertView.setTag(gholder);
				}else {
					gholder=(GroupViewHolder) convertView.getTag();
				}
				{
					// Child rows are 5dp shorter than groups, and their icon is fixed rather than
					// tracking expand state.
					LinearLayout.LayoutParams rl_lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip_px_Util.dip2px(context, 50));
					gholder.rl_theFirstItem.setLayoutParams(rl_lp);
				}
			
			    gholder.groupname.setTextSize(16);
				gholder.groupname.setText(dto.getText());
				gholder.groupInfo.setVisibility(View.GONE);
				gholder.offiv.setImageResource(R.drawable.icon_school_choosecontacts);
				
				return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/** 分组的 GroupViewHolder*/
	class GroupViewHolder{
		/**  组名*/
		 TextView groupname;
		 /** 工具信息 可视/不可视*/
		 TextView groupInfo;
		 /** 当前组的布局*/
		 LinearLayout rl_theFirstItem;
		 /**  组的开关*/
		 ImageView offiv;
	}
}
