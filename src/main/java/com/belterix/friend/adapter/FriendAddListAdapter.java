/*
 * Shows friend requests in a list, one row per FriendAuthentification, using the same row layout
 * as the friend search results. getView recycles rows through ViewHolder and fills in the name and
 * school. It shows a fixed request label and loads the avatar keyed by getAddress(). It then picks
 * the status text and the visibility of the detail icon from the request's type string.
 */
package com.belterix.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.friend.bin.FriendAuthentification;
import com.belterix.util.BitmapManager;

import java.util.List;

/**
 * Holds the caller's list rather than a copy, so changes to that list show up only after
 * notifyDataSetChanged is called on this adapter.
 */
public class FriendAddListAdapter extends BaseAdapter{

	private Context context;
	private List<FriendAuthentification> list;
	private BitmapManager bitmapManager;
	public FriendAddListAdapter(Context context,List<FriendAuthentification> list){
		this.context=context;
		this.list=list;
		bitmapManager=new BitmapManager(context);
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
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// child views are cached in the tag. A recycled row takes its cached holder instead, and
		// every field it shows is overwritten below so nothing from its earlier item remains.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.searchfriendlist_item_layout, null);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.searchfriendlist_item_img);
			holder.godetail = (ImageView) convertView
					.findViewById(R.id.searchfriendlist_item_godetail);
			holder.name = (TextView) convertView
					.findViewById(R.id.searchfriendlist_item_name);
			holder.school = (TextView) convertView
					.findViewById(R.id.searchfriendlist_item_school);
			holder.department = (TextView) convertView
					.findViewById(R.id.searchfriendlist_item_department);
			holder.sign = (TextView) convertView
					.findViewById(R.id.searchfriendlist_item_sign);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		FriendAuthentification dto=list.get(position);
		holder.name.setText(dto.getName());
		holder.school.setText(dto.getSchool());
		// The department slot holds a fixed request label here, not a department taken from the
		// request.
		holder.department.setText("请求加为好友");
		// The avatar is looked up by the request's address field, not by a username.
		bitmapManager.loadAvatarBitmap(context, holder.iv, dto.getAddress());
		// getType() must not be null, since equals is called on it. Types other than "4", "5" and
		// "6" clear the sign text.
		if(list.get(position).getType().equals("4")){
			holder.sign.setText("已同意");
		}else if(list.get(position).getType().equals("5")){
			holder.sign.setText("已拒绝");
		}else if(list.get(position).getType().equals("6")){
			holder.sign.setText("已忽略");
		}else{
			holder.sign.setText("");
		}
		
		//类型为7时显示详情图标，隐藏状态文字
		if(list.get(position).getType().equals("7")){
			holder.godetail.setVisibility(View.VISIBLE);
			holder.sign.setVisibility(View.GONE);
		}else{
			holder.godetail.setVisibility(View.INVISIBLE);//占位布鲁
			holder.sign.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		ImageView iv;
		ImageView godetail;
		TextView name;
		TextView school;
		TextView department;
		TextView sign;
	}

}
