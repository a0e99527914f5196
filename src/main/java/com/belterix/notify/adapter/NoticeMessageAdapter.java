package com.belterix.notify.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.model.User;
import com.belterix.notify.biz.CommentMessage;
import com.belterix.util.BitmapManager;
import com.belterix.util.CommonUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeMessageAdapter extends BaseExpandableListAdapter{
	ExpandableListView lv;
	private Context context;
	private String userId;
	private List<CommentMessage> parentList;
	private Handler handler;
	private BitmapManager bitmapManager;
	public NoticeMessageAdapter(Context context,List<CommentMessage> parent,ExpandableListView lv,Handler handler){
		this.context=context;
		this.parentList=parent;
		this.lv=lv;
		this.handler=handler;
		bitmapManager = new BitmapManager(context);
		userId = CommonUtils.getInstance(context).getShareUtils().getString("userId", "");
	}
	
	public void setList(List<CommentMessage> parent){
		this.parentList=parent;
		notifyDataSetChanged();
	}
	/**
	 * 标记已点赞并播放点赞动画
	 * @param postion
	 */
	public void setZan(int postion,View view){
		parentList.get(postion).setSupportCheck(false);
		parentList.get(postion).setZan(true);
		Animation btnAnim = AnimationUtils.loadAnimation(context, R.anim.btn_zan_anim);
		view.startAnimation(btnAnim);
		notifyDataSetChanged();
	}
	
	/**
	 * 添加点赞个数
	 * @param postion
	 */
	public void addSurport(int postion){
		parentList.get(postion).setSupportNum(parentList.get(postion).getSupportNum()+1);
		notifyDataSetChanged();
	}
	
	/**
	 * 添加评论
	 * @param posotion
	 * @param dto
	 */
	public void addComment(int posotion,CommentMessage dto){
		if(posotion==-1){
			if(!parentList.contains(dto)){
				parentList.add(0, dto);
			}
		}else{
			if(parentList.get(posotion).getChildlist()!=null){
				if(!parentList.get(posotion).getChildlist().contains(dto))
					parentList.get(posotion).getChildlist().add(dto);
			}else{
				List<CommentMessage> list = new ArrayList<CommentMessage>();
				list.add(dto);
				parentList.get(posotion).setChildlist(list);
			}
				
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return parentList.get(groupPosition).getChildlist()!=null&&parentList.get(groupPosition).getChildlist().size()>0?parentList.get(groupPosition).getChildlist().size():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return parentList.get(groupPosition).getChildlist().get(childPosition);
	}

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
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ParentHolder holder=null;
		if(!isExpanded){
			lv.expandGroup(groupPosition);
		}
			if(convertView==null){
				
				holder=new ParentHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.noticemessage_item_group_layout, null);
				holder.imag=(ImageView) convertView.findViewById(R.id.noticemessage_group_image);
				holder.username=(TextView) convertView.findViewById(R.id.noticemessage_group_name);
				
				holder.zan=(LinearLayout) convertView.findViewById(R.id.noticemessage_group_zan);
				holder.zaniv=(ImageView) convertView.findViewById(R.id.noticemessage_group_zaniv);
				holder.zanNum=(TextView) convertView.findViewById(R.id.noticemessage_group_zannum);
				
				holder.reply=(LinearLayout) convertView.findViewById(R.id.noticemessage_group_reply);
				holder.content=(TextView) convertView.findViewById(R.id.noticemessage_group_message);
				holder.time=(TextView) convertView.findViewById(R.id.noticemessage_group_time);
				
				holder.line=(ImageView) convertView.findViewById(R.id.noticemessage_group_line);
				convertView.setTag(R.string.noticemessage_key_parent, holder);
			}else{
				holder=(ParentHolder) convertView.getTag(R.string.noticemessage_key_parent);
			}
			final CommentMessage dto=parentList.get(groupPosition);
			
			if(dto.getChildlist()!=null&&dto.getChildlist().size()>0){
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			
			
			holder.username.setText(dto.getUsername());
			if(dto.getSupportNum()>0)
				holder.zanNum.setText(dto.getSupportNum()+"");
			else
				holder.zanNum.setText("");
			if(dto.isSupportCheck()||userId.equals(dto.getUserId())){
				holder.zaniv.setImageResource(R.drawable.icon_notice_zan);
			}else{
				holder.zaniv.setImageResource(R.drawable.icon_notice_zan_pressed);
			}
			
			holder.content.setText(dto.getContent());
			String time=dto.getScrq();
			time=time.substring(5,time.length()-5);//去掉年份和末尾部分
			holder.time.setText(time);
			String usetname = "";
			if(GlobalShared.getPersonMapbyUserId(context).containsKey(dto.getUserId())){
				usetname = ((User) GlobalShared.getPersonMapbyUserId(context).get(dto.getUserId())).getUserName();
			}
			bitmapManager.loadAvatarBitmap(context, holder.imag, usetname);
			
			
			holder.zan.setOnClickListener(new View.OnClickListener() {//点赞事件设置
				@Override
				public void onClick(final View v) {
					if(dto.isSupportCheck()){
						Map<String, String> params = new HashMap<String, String>();
						params.put("commentId",dto.getId());
						VolleyUtils.getInstance().addToRequestQueue(
								new StringPostRequest(CommonUtils.getInstance(context).getServerURl()+"/lexueserver/mobile/infomation/supportComment.do",
									params,
									new Response.Listener<String>() {
										@Override
										public void onResponse(final String message) {
											if(message.contains("0")){
												Message m=handler.obtainMessage(5);
												m.arg1=groupPosition;
												m.obj=v;
												handler.sendMessage(m);
											}else{
												Message m=handler.obtainMessage(9);
												m.obj=message;
												handler.sendMessage(m);
											}
										}
									},
									new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											handler.sendEmptyMessage(2);
										}
									}
									),
									"NoticeCommentAdapter");
						}else{
							Message m=handler.obtainMessage(9);
							m.obj="{'msg':'"+"不能支持自己发布的信息或重复支持"+"'}";
							handler.sendMessage(m);
						}
				}
			});
			holder.reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message m=handler.obtainMessage(4);
					Bundle bundle=new Bundle();
					bundle.putInt("groupPosition", groupPosition);
					bundle.putSerializable("dto", dto);
					m.obj=bundle;
					handler.sendMessage(m);
				}
			});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
			if(convertView==null){
				holder=new ChildHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.noticemessage_item_child_layout, null);
				holder.username=(TextView) convertView.findViewById(R.id.noticemessage_child_name);
				holder.comment=(TextView) convertView.findViewById(R.id.noticemessage_child_message);
				holder.line=(ImageView) convertView.findViewById(R.id.noticemessage_child_line);
				convertView.setTag(R.string.noticemessage_key_child, holder);
			}else{
				holder=(ChildHolder) convertView.getTag(R.string.noticemessage_key_child);
			}
			
			
			if(holder!=null){
				
				if(isLastChild)
					holder.line.setVisibility(View.VISIBLE);
				else
					holder.line.setVisibility(View.GONE);
				
				CommentMessage dto=(CommentMessage) parentList.get(groupPosition).getChildlist().get(childPosition);
				holder.username.setText(dto.getUsername()+":");
				holder.comment.setText(dto.getContent());
			}
			
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	
	class ParentHolder{
		ImageView imag;
		ImageView line;
		TextView username;
		
		LinearLayout zan;
		ImageView zaniv;
		TextView zanNum;
		
		LinearLayout reply;
		TextView content;
		TextView time;
	}
	class ChildHolder{
		TextView username;
		TextView comment;
		ImageView line;
	}
}
