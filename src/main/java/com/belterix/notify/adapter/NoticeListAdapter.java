package com.belterix.notify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.notify.biz.SchoolNotice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter{
	
	private List<SchoolNotice> listSchoolNotice;
	private LayoutInflater listInflater;
	private Context context;
	private int width;
	
	public NoticeListAdapter(Context context, List<SchoolNotice> schoolNotices,int width){
		this.context=context;
		if(null!=schoolNotices){
			this.listSchoolNotice = schoolNotices;
		}else{
			listSchoolNotice = new ArrayList<SchoolNotice>();
		}
		listInflater = LayoutInflater.from(this.context);
		this.width = width;
	}
	/**
	 * 标记已读
	 * @param postion
	 */
	public void setRead(int postion){
		listSchoolNotice.get(postion).setYdbj("1");
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return listSchoolNotice.size();
	}

	@Override
	public Object getItem(int position) {
		return listSchoolNotice.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = listInflater.inflate(R.layout.notifylist_item, null);
	        holder = new ViewHolder();
	        holder.informationTitle = (TextView)convertView.findViewById(R.id.informationTitle);
	        holder.informationScrq = (TextView)convertView.findViewById(R.id.informationScrq);
	        holder.fujianIcon = (ImageView)convertView.findViewById(R.id.fujianIcon);
	        convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if ("0".equals(listSchoolNotice.get(position).getYdbj())) {
			holder.informationTitle.setTextColor(context.getResources().getColor(R.color.text_black_color));
		}else{
			holder.informationTitle.setTextColor(context.getResources().getColor(R.color.text_gray_color));
		}
		holder.informationScrq.setTextColor(context.getResources().getColor(R.color.text_gray_color));
		holder.fujianIcon.setVisibility(View.GONE);
        holder.informationTitle.setText(listSchoolNotice.get(position).getXxbt());
        holder.informationScrq.setText(getDateString(listSchoolNotice.get(position).getFbsj()));
        holder.informationTitle.setMaxWidth(width-150);
		return convertView;
	}
	
	 private String getDateString(String dateStr)    
	 {    
	  String desDate= dateStr;
	  
	  SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  try {
	   Date date = sdf.parse(dateStr);
	   SimpleDateFormat sdf1 = new   SimpleDateFormat("yy-MM-dd");
	   desDate = sdf1.format(date);
	   
	  } catch (ParseException e) {
	   e.printStackTrace();
	  }
	  return desDate;        
	 }
	
	
	
	private class ViewHolder {
		TextView informationTitle;
		TextView informationScrq;
		ImageView fujianIcon;
	}
	
}
