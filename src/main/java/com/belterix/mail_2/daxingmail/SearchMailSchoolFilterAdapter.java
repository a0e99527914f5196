/*
 * Filters a fixed list of LevelWithSchool entries by keyword and shows the matches as single text
 * rows. setFilterKeywords rebuilds searchlist from scratch, keeping each entry whose text contains
 * the keyword directly, in its PinyinUtil.getPinyin form, or in its getQp form, and then refreshes
 * the view. getCount, getItem and getView read only searchlist, never the source list.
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
import com.belterix.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: SearchMailSchoolFilterAdapter
 * @Description: 过滤学校适配器
 *
 */
public class SearchMailSchoolFilterAdapter extends BaseAdapter {
	private Context context;
	private List<LevelWithSchool> list;
	/**
	 * Current matches in source order; the source list is only read and never changed here.
	 */
	private List<LevelWithSchool> searchlist;

	public SearchMailSchoolFilterAdapter(Context context,
			List<LevelWithSchool> list) {
		this.context = context;
		this.list = list;
		searchlist = new ArrayList<LevelWithSchool>();
	}

	/**
	 * 
	 * 清空数据
	 */
	public void clearData() {
		searchlist.clear();
		notifyDataSetChanged();
	}

	/**
	 * 
	 * 获取数据
	 */
	public List<LevelWithSchool> getAdapterList() {
		return searchlist;
	}

	public void setFilterKeywords(String keywords) {
		// Starting from an empty list means each call reflects only the newest keyword.
		searchlist.clear();

		for (LevelWithSchool dto : list) {
			if (isSchoolFilter(keywords, dto)) {
				searchlist.add(dto);
			}
		}
		notifyDataSetChanged();
	}
	
	private boolean isSchoolFilter(String name, LevelWithSchool dto) {
		// Null or blank text never matches. Matching uses String.contains, so it is
		// case-sensitive, and an empty keyword matches every non-blank entry.
		if (dto.getText() != null && !("").equals(dto.getText().trim())) {
			if (dto.getText().contains(name)
					|| PinyinUtil.getPinyin(dto.getText().trim())
							.contains(name)
					|| PinyinUtil.getQp(dto.getText().trim()).contains(name)) {

				// An entry equal to one already added is skipped, so an entry repeated in the
				// source list appears once.
				if (!searchlist.contains(dto)) {
					return true;
				} else {
					return false;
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
		// Ids are positions within the current matches, so they change with each new keyword.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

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
