package com.belterix.notify.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.notify.FixGridLayout;
import com.belterix.notify.biz.NoticeStatisticsUser;

import java.util.List;
import java.util.Map;

public class NoticeStatisticsAdapter extends BaseAdapter{
	private Context context;
	private List<String> list;
	private Map<String, List<NoticeStatisticsUser>> gyMap;
	private int width;
	public NoticeStatisticsAdapter(Context context,List<String> list,Map<String, List<NoticeStatisticsUser>> gyMap,int width){
		this.context=context;
		this.list=list;
		this.gyMap=gyMap;
		this.width=width;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.noticestatistics_item_layout, null);
			holder.tv=(TextView) convertView.findViewById(R.id.noticestatistics_item_department_tv);
			holder.lin=(FixGridLayout) convertView.findViewById(R.id.noticestatistics_item_lin);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
			holder.tv.setText("");
			holder.lin.removeAllViews();
		}
		String key=list.get(position);
		holder.tv.setText(key);
			holder.lin.setmCellHeight(70);
			holder.lin.setmCellWidth(170,width, gyMap.get(key).size());
			for(NoticeStatisticsUser dto:gyMap.get(key)){
				String name=dto.getName();
				TextView tv=new TextView(context);
				LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(170,70);
				params.gravity = Gravity.LEFT;
				tv.setLayoutParams(params);
				tv.setTextSize(14);
				if ("1".equals(dto.getReadStatus())) {
					tv.setTextColor(context.getResources().getColor(R.color.text_blue_color));	
				} else{
					tv.setTextColor(context.getResources().getColor(R.color.red));
				}
				tv.setText(name);
				holder.lin.addView(tv);
				
				
			}
		return convertView;
	}
	class ViewHolder{
		TextView tv;
		FixGridLayout lin;
	}

}
