package com.belterix.notify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.notify.biz.NoticeClassify;

import java.util.List;

public class NoticeTwoAdapter extends BaseAdapter {

	private List<NoticeClassify> listNoticeClassify;
	private LayoutInflater listInflater;
	private int itemCount;
	private Context context;

	public NoticeTwoAdapter(Context context, List<NoticeClassify> listNoticeInform) {
		this.context = context;
		listNoticeClassify = listNoticeInform;
		this.itemCount = listNoticeClassify.size();
		listInflater = LayoutInflater.from(context);
	}
	
	public void setList(List<NoticeClassify> listNoticeInform){
		listNoticeClassify = listNoticeInform;
		itemCount = listNoticeInform == null ? 0 : listNoticeInform.size();
		notifyDataSetChanged();
	}

	public int getCount() {
		return itemCount;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = listInflater.inflate(R.layout.notice_classify_item, null);
			
			holder.notice_tv_name = (TextView) convertView.findViewById(R.id.notice_tv_name);
			holder.notice_tv_num = (TextView) convertView.findViewById(R.id.notice_tv_num);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if ("0".equals(listNoticeClassify.get(position).getNotreadcount())) {
			holder.notice_tv_num.setVisibility(View.GONE);
		}else{
			holder.notice_tv_num.setVisibility(View.VISIBLE);
			String num = listNoticeClassify.get(position).getNotreadcount();
			holder.notice_tv_num.setText(num+"条未读");
		}
		String name = listNoticeClassify.get(position).getText();
		if (name.length()>6) {
			name = name.substring(0, 6)+"...";
		}
		holder.notice_tv_name.setText(name);
		return convertView;
	}

	private class ViewHolder {

		TextView notice_tv_name;
		TextView notice_tv_num;
	}
}
