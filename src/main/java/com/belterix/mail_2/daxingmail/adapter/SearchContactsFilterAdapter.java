/*
 * Shows contact search results as one text row per SearchFriend in the form name(school name).
 * Results are appended with updatelist, replaced with setlist or emptied with clearData, and each
 * call redraws the list.
 */
package com.belterix.mail_2.daxingmail.adapter;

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

public class SearchContactsFilterAdapter extends BaseAdapter {
	
	
	private Context context;
	private List<SearchFriend> list;
	
	
	
	public SearchContactsFilterAdapter(Context context) {
		super();
		this.context = context;
		this.list = new ArrayList<SearchFriend>();
	}
	
	
	public void clearData(){
		this.list.clear();
		notifyDataSetChanged();
	}
	
	public List<SearchFriend> getAdapterList() {
		return list;
	}

	/**
	 * Appends to the current list, so repeated calls add up until clearData is called.
	 */
	public void updatelist(List<SearchFriend> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the caller's list object itself, so a later clearData or updatelist also changes that
	 * caller's list.
	 */
	public void setlist(List<SearchFriend> list){
		this.list =  list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Inflates a new row on every call and ignores convertView, so no view is recycled.
		 View view = LayoutInflater.from(context).inflate(R.layout.listview_item_textview, null);
		TextView tv = (TextView) view.findViewById(R.id.listview_item_tv);
		tv.setText(list.get(position).getName() + "(" + list.get(position).getSchoolName()+")");
		tv.setGravity(Gravity.LEFT);
		tv.setBackground(context.getResources().getDrawable(R.drawable.list_item_bg));
		tv.setPadding(30, 30, 0, 30);
		tv.setClickable(false);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.text_black_color));
		
		return view;
	}
}
