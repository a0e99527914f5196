/*
 * Supplies a list view with SearchFriend rows, each drawn as a single text line giving the name
 * followed by the school in parentheses. Callers replace the rows with setlist, empty them with
 * clearData, and read them back through getAdapterList.
 */
package com.belterix.mail_2.daxingmail;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.friend.bin.SearchFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: SearchContactsFilterAdapter
 * @Description: 过滤联系人适配器
 *
 */
public class SearchContactsFilterAdapter extends BaseAdapter {
	private Context context;
	private List<SearchFriend> list;
	
	public SearchContactsFilterAdapter(Context context) {
		this.context = context;
		// Starts as an empty list, so getCount returns 0 before any data arrives.
		list = new ArrayList<SearchFriend>();
	}

	/**
	 * 
	 * 清空数据
	 */
	public void clearData() {
		list.clear();
		notifyDataSetChanged();
	}
	/**
	 * 
	 * 获取数据
	 */
	public List<SearchFriend> getAdapterList() {
		return list;
	}
	
	public void setlist(List<SearchFriend> list) {
		// Keeps the caller's list object itself, so a later clearData empties that same list.
		this.list = list;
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
		// Ids are positions, so they change whenever the rows are replaced.
		return position;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row view is inflated on each call, and convertView is not used.
		View view = LayoutInflater.from(context).inflate(
				R.layout.listview_item_textview, null);
		
		TextView tv = (TextView) view.findViewById(R.id.listview_item_tv);
		// A name A and school B show as A(B) with no space; a null school shows as the text null
		// through string concatenation.
		tv.setText(list.get(position).getName()+
				 "("+list.get(position).getSchoolName()+")");
		tv.setGravity(Gravity.LEFT);
		tv.setBackground(context.getResources().getDrawable(
				R.drawable.list_item_bg));
		tv.setPadding(30, 30, 0, 30);
		tv.setClickable(false);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.text_black_color));
		return view;
	}

}
