/*
 * Filters a fixed list of LevelWithSchool entries by a keyword and shows the matches as plain text
 * rows. The full list given to the constructor is never changed; setFilterKeywords rebuilds a
 * separate result list from it, and clearData empties only the results. getAdapterList returns the
 * result list itself, so callers can map a clicked position back to its entry.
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
import com.belterix.mail_2.daxingmail.bin.LevelWithSchool;
import com.belterix.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchMailSchoolFilterAdapter extends BaseAdapter {


	private Context context;
	private List<LevelWithSchool> list;
	private List<LevelWithSchool> searchlist;
	
	
	
	public SearchMailSchoolFilterAdapter(Context context,
			List<LevelWithSchool> list) {
		super();
		this.context = context;
		this.list = list;
		this.searchlist = new ArrayList<LevelWithSchool>();
	}
	
	
	public void clearData(){
		this.searchlist.clear();
		notifyDataSetChanged();
	}
	
	public List<LevelWithSchool> getAdapterList() {
		return searchlist;
	}
	
	
	/**
	 * Clears the results before scanning, so each call shows only the matches for the given
	 * keyword.
	 */
	public void setFilterKeywords(String keywords){
		this.searchlist.clear();
		for(LevelWithSchool dto : list){
			if(isSchoolFilter(keywords,dto)){
				this.searchlist.add(dto);
			}
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Matches when the keyword occurs in the trimmed school name, in its PinyinUtil.getPinyin form
	 * or in its getQp form, using case-sensitive String.contains. Blank or null names never match.
	 * Entries already in the results, judged by equals, are skipped, so a duplicate in the source
	 * list appears once.
	 */
	private boolean isSchoolFilter(String keywords,LevelWithSchool dto){
		if(dto.getText() != null && !"".equals(dto.getText().trim())){
			//根据学校名来过滤
			if(dto.getText().contains(keywords) ||
			   PinyinUtil.getPinyin(dto.getText().trim()).contains(keywords) ||
			   PinyinUtil.getQp(dto.getText().trim()).contains(keywords)
			   ){
				if(!searchlist.contains(dto)){
				   return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return searchlist.size();
	}

	@Override
	public Object getItem(int position) {
		return searchlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Builds a fresh row on every call without reusing convertView; the text is the entry's
		 // getText().
		 View view = LayoutInflater.from(context).inflate(R.layout.listview_item_textview, null);
		TextView tv = (TextView) view.findViewById(R.id.listview_item_tv);
		tv.setText(searchlist.get(position).getText());
		tv.setGravity(Gravity.LEFT);
		tv.setBackground(context.getResources().getDrawable(R.drawable.list_item_bg));
		tv.setPadding(15, 30, 0, 30);
		tv.setClickable(false);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.text_black_color));
		
		return view;
	}
}
