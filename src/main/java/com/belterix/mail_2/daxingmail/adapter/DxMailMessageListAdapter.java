/*
 * Binds a list of mail summaries to rows that show sender or recipient, subject, date, attachment,
 * unread and star marks, and runs the row actions. In normal mode, tapping a row sends a mark-read
 * request for unread mail and opens DxOneMailActivity for a result. In edit mode, the same row
 * toggles a per-message checked flag instead. The star button flips the flag locally and posts it
 * to the server. Results go out as codes on the Handler from setHandler and into DataBaseManager,
 * so setHandler must be called before any row is clicked.
 */
package com.belterix.mail_2.daxingmail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belterix.R;
import com.belterix.mail_2.daxingmail.DxMailMessageListAcitvity;
import com.belterix.mail_2.daxingmail.DxOneMailActivity;
import com.belterix.mail_2.daxingmail.bin.DxOneMailMessage;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.HashMap;
import java.util.List;

public class DxMailMessageListAdapter extends BaseAdapter {

	private List<DxOneMailMessage> mailList;
	/**
	 * Folder code of the list being shown, using the numbering in getFolder (1 send box, 3 star, 4
	 * draft box, 5 garbage); it chooses the title source, the unread mark and what the detail
	 * screen receives.
	 */
	private int INBOX;
	private Context context;
	private boolean isCaogao=false;
	private LayoutInflater inflater;
	public static final int HAS_STAR=1;
	public static final int NOT_STAR=0;
	public static final int CHECK_HAS_CHOOSE=95;
	public static final int CHECK_NOT_CHOOSE=96;
	private final String bg_not_read_bg  = "#FFFFFF";
	private final String bg_has_read_bg = "#F4F4F4";
	private DataBaseManager databasemanager;
	/**
	 * Shared across all rows and overwritten on every star click, so the click handler copies it
	 * into a final local before the asynchronous reply uses it.
	 */
	private String isCancel;

	public DxMailMessageListAdapter(Context context,
			List<DxOneMailMessage> mailList, boolean isCaogao,
			int iNBOXprivate, DataBaseManager databasemanager, int iNBOX) {
		super();
		this.context = context;
		this.mailList = mailList;
		inflater = LayoutInflater.from(context);
		this.isCaogao = isCaogao;
		INBOX = iNBOX;
		this.databasemanager= databasemanager;
	}
	
	/**
	 * Sets both flags on every message and redraws, so entering or leaving edit mode also selects
	 * or clears all rows at once.
	 */
	public void setEdit(boolean isEdit,boolean isCheck){
		for(DxOneMailMessage m : mailList){
			m.setEdit(isEdit);
			m.setChecked(isCheck);
		}
		notifyDataSetChanged();
	}
	private Handler handler;
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getCount() {

		return mailList.size();
	}

	public Object getItem(int position) {

		return mailList.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Fetches the handler on each bind so every listener made here captures the one current at
	 * that time. A holder stored in the view tag lets recycled rows skip the findViewById lookups.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
				final Handler handler = getHandler();
		final ItemView iv;
		if (convertView == null) {
			iv = new ItemView();
			convertView = inflater.inflate(R.layout.dxmailmessagelist_item,
					null);
			iv.mail_bt_seclect= (ImageView)convertView.findViewById(R.id.mail_bt_seclect);
			iv.mail_tv_title = (TextView) convertView.findViewById(R.id.mail_tv_title);
			iv.mail_tv_message = (TextView) convertView
					.findViewById(R.id.mail_tv_message);
			iv.mail_tv_dateTime = (TextView) convertView
					.findViewById(R.id.mail_tv_dateTime);
			iv.mail_iv_fujian = (ImageView) convertView
					.findViewById(R.id.mail_iv_fujian);
			iv.mail_iv_unread = (ImageView) convertView
					.findViewById(R.id.mail_bt_unread);
			iv.mail_rl_messageLayou = (LinearLayout) convertView
					.findViewById(R.id.mail_rl_messageLayou);
			iv.mail_bt_star = (Button) convertView
					.findViewById(R.id.mail_bt_star);
			iv.mail_rel_check = (RelativeLayout) convertView
					.findViewById(R.id.mail_rel_check);
			iv.mail_rel_star= (RelativeLayout) convertView
					.findViewById(R.id.mail_rel_star);
			
			convertView.setTag(iv);
		} else {
			iv = (ItemView) convertView.getTag();
		}
		

		if(mailList.get(position).isEdit()){ //编辑模式
			iv.mail_rel_star.setVisibility(View.GONE);
			iv.mail_bt_seclect.setVisibility(View.VISIBLE);
			if(mailList.get(position).isChecked()){
				iv.mail_bt_seclect.setBackgroundResource(R.drawable.icon_mail_choosede);
			}else{
				iv.mail_bt_seclect.setBackgroundResource(R.drawable.icon_mail_unchoose);
			}
			iv.mail_rel_check.setClickable(true);
			// Toggles the checked flag in the model rather than the view, then sends
			// CHECK_NOT_CHOOSE or CHECK_HAS_CHOOSE with the message as obj, and redraws so the
			// selection icon follows.
			iv.mail_rel_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DxOneMailMessage mOneMailInfo =mailList.get(position);
					Message mesg = new Message();
					mesg.obj=mOneMailInfo;
					if(mailList.get(position).isChecked()){
						mailList.get(position).setChecked(false);
						mesg.what=CHECK_NOT_CHOOSE;
					}else{
						mailList.get(position).setChecked(true);
						mesg.what=CHECK_HAS_CHOOSE;
					}
					handler.sendMessage(mesg);
					notifyDataSetChanged();		
				}
			});
			
			iv.mail_rl_messageLayou.setClickable(false);
			
			 
		}else{
			iv.mail_rel_star.setVisibility(View.VISIBLE);
			iv.mail_bt_seclect.setVisibility(View.GONE);
			iv.mail_rel_check.setClickable(false);
			iv.mail_rl_messageLayou.setClickable(true);
			iv.mail_rl_messageLayou.setOnClickListener(new View.OnClickListener() {
				//邮件列表内容点击事件
				
				public void onClick(android.view.View v) {
					final	DxOneMailMessage oneMailInfo=mailList.get(position);
					if(!oneMailInfo.isEdit()){
						// getReaded() == 1 means already read, so any other value counts as unread
						// and triggers the server update.
						boolean isread = mailList.get(position).getReaded() == 1 ? false : true; 
						if(isread){//未读邮件：通知服务器标记为已读
							handler.sendEmptyMessage(106);
							final boolean readState =true;
							String url = CommonUtils.getInstance(context).getServerURl() + "/lexueserver/mail/updateMailReadInfo.do";
							HashMap<String, String> paramers = new HashMap<String, String>();	
							paramers.put("ids",oneMailInfo.getMailFolderId()); 
							paramers.put("readed", "true");
							// On a non-null reply, marks the mail read in the local database and
							// on the model, then sends code 97 with obj true; a null reply or a
							// network error sends 105 instead.
							StringPostRequest postRequest = new StringPostRequest(url, paramers, new com.android.volley.Response.Listener<String>() {
								@Override
								public void onResponse(String result) {
									if(result != null){
										databasemanager.updateReadMailBox(true, oneMailInfo.getMailFolderId());
										oneMailInfo.setReaded(1);
										Message msg = new Message();
										msg.what = 97;
										msg.obj = readState;
										handler.sendMessage(msg);
									}else{
										handler.sendEmptyMessage(105);
									}
								}
							}, new com.android.volley.Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									handler.sendEmptyMessage(105);
								}
							});
							postRequest.setPriority(Request.Priority.LOW);
							VolleyUtils.getInstance().addToRequestQueue(postRequest,DxMailMessageListAcitvity.class.getName());
						}
						
						// The detail screen opens whether or not the read request has finished,
						// and context must be an Activity for the cast and the request code 100 to
						// work.
						Intent intent= new Intent();
			 			intent.setClass(context,DxOneMailActivity.class); 
			 			Bundle bd = new Bundle();
			 			if(INBOX==5 || INBOX==4){
			 				
			 			}else{
			 				// Outside the draft box and garbage, the flag is reset before the
			 				// message is serialized, so the detail screen sees the mail as not
			 				// deleted.
			 				oneMailInfo.setDeleted(0);
				 			//邮件已删除时打开邮件详情，跳回时仍然是未删除
			 			}
			 			bd.putSerializable("oneMailInfo", oneMailInfo);
			 			bd.putInt("position",position);
			 			// The star list mixes folders, so each mail's own folder name is converted
			 			// through getFolder; for example "draftbox" is sent as 4.
			 			if(INBOX == 3){
			 				bd.putInt("INBOX", getFolder(oneMailInfo.getFolder()));
			 			}else{
			 				bd.putInt("INBOX", INBOX);
			 			}
			 			
			 			intent.putExtras(bd);
			 			((Activity)context).startActivityForResult(intent, 100);	
					}
				}

				
	 		}); 
			
		}
		int isRead = mailList.get(position).getReaded();
		
		// Draft items in the star list, and every row in the send box or draft box, never show the
		// unread mark. Elsewhere, readed 0 shows it and 1 hides it.
		if( (INBOX == 3&& mailList.get(position).getFolder().equals("draftbox")) ||
			 INBOX == 1 || INBOX == 4){
			iv.mail_iv_unread.setVisibility(View.INVISIBLE);
		}else{
			if (isRead == 0) {
				iv.mail_iv_unread.setVisibility(View.VISIBLE);
			}else if (isRead == 1) {
				iv.mail_iv_unread.setVisibility(View.INVISIBLE);
			} 
		}
		String title = mailList.get(position).getSubject();
	
		Log.i("xiaole", title + " isChecked:"+mailList.get(position).isChecked());
        
		// Subjects longer than 20 characters are cut to 20 plus "...", and blank ones use the
		// nullTitle string. Urgent mail then gets a red "!" prefix, rendered through
		// Html.fromHtml.
		if (title.length() > 20) {
			title = title.substring(0, 20) + "...";
		} else if(title.trim().length() == 0){
			title = context.getResources().getString(R.string.nullTitle);
		}
		if (mailList.get(position).getUrgent() == 1) {
			title = "<font color=red>!</font>" + title;
		}
        iv.mail_tv_message.setText(Html.fromHtml(title));
		// The send box and draft box show the first recipient, or the emptyName string when there
		// is none; other folders show the sender.
		if (INBOX == 1) {
			//发件箱
			if (mailList.get(position).getReceiverList().size() == 0) {
				iv.mail_tv_title.setText(R.string.emptyName);
			}else{
				String name = mailList.get(position).getReceiverList().get(0).getReceiverName();
				iv.mail_tv_title.setText(getSubString(name));
			}	
		}else if(INBOX==4){
			 //草稿箱
			if (mailList.get(position).getReceiverList().size()>0) {
				String name = mailList.get(position).getReceiverList().get(0).getReceiverName();
				iv.mail_tv_title.setText(getSubString(name));
			}else{
				iv.mail_tv_title.setText(R.string.emptyName);
			}
		}else {
			// A sender equal to the stored userId shows as the myself string. Otherwise the sender
			// name is used, or the raw sender value if the name is empty.
			String useId=CommonUtils.getInstance(context).getShareUtils().getString("userId", "0");
			if(mailList.get(position).getSender()!=null&&useId.equals(mailList.get(position).getSender().trim())){
				//发件人是自己
				iv.mail_tv_title.setText(R.string.myself);
			}else if(!"".equals(mailList.get(position).getSenderName())){//发件人
				iv.mail_tv_title.setText(getSubString(mailList.get(position).getSenderName()));
			}else if(mailList.get(position).getSender()!=null){
				iv.mail_tv_title.setText(getSubString(mailList.get(position).getSender()));
			}
			
		}
		String date=mailList.get(position).getSendDate();
		// Drops the first five and last three characters of the send date; a 19-character value
		// keeps characters 5 through 15.
		date=date.substring(5, date.length()-3);
		iv.mail_tv_dateTime.setText(date);

		if (mailList.get(position).getAttachmentCount() >0) {
			iv.mail_iv_fujian.setVisibility(View.VISIBLE);
		}else {
			iv.mail_iv_fujian.setVisibility(View.GONE);
		}
		
		if (HAS_STAR==mailList.get(position).getStar()) {
			   iv.mail_bt_star.setBackgroundResource(R.drawable.icon_mail_star);
		}else {
			iv.mail_bt_star.setBackgroundResource(R.drawable.icon_mail_unstar);
		}
		iv.mail_bt_star.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The model and the icon change at once, before the server answers, and the
				// database is written only when the reply trims to "true".
				if(HAS_STAR==mailList.get(position).getStar()){
					mailList.get(position).setStar(NOT_STAR); 
					isCancel="true";
				}else{
					mailList.get(position).setStar(HAS_STAR); 
					isCancel="false";
					
				}
				
				final String cancelFlag = isCancel;
				final String id = mailList.get(position).getMailFolderId();
				// Unstarring inside the star list removes the row immediately; id was read
				// beforehand so the request still names the removed mail.
				if("true".equals(isCancel) && INBOX == 3){
					mailList.remove(position);
				}
				notifyDataSetChanged();
				handler.sendEmptyMessage(90);
				HashMap<String ,String> map = new HashMap<String, String>();
				map.put("ids", id);
				map.put("isCancel", isCancel);
				VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(context).getServerURl() + "/lexueserver/mail/star.do"
						, map, new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String ss) {
						if(!ss.equals("") && ss.trim().equals("true")){
							String newStar ;
							if(cancelFlag.equals("true")){
								newStar = "0";
							}else{
								newStar = "1";
							}
							databasemanager.updataMailBox(newStar, id);
						}
					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(105);
					}
				}),DxMailMessageListAcitvity.class.getName());
			}
		});

		return convertView;
	}

	/**
	 * Names over 9 characters are cut to 7 plus "...", so a 10-character name becomes 10 visible
	 * characters and a 9-character name is unchanged.
	 */
	private String getSubString(String str) {
		if (str.length() > 9) {
			str = str.substring(0, 7) + "...";
		}
		return str;
	}
	
	/**
	 * Maps a trimmed folder name to its code. An unknown name falls back to 0, the same code as
	 * "inbox".
	 */
	private int getFolder( String folder) {
		int i = 0;
		if(folder.trim().equals("inbox")){
			i = 0;
		}else if(folder.trim().equals("sendbox")){
			i = 1;
		}else if(folder.trim().equals("groupbox")){
			i = 2;
		}else if(folder.trim().equals("star")){
			i = 3;
		}else if(folder.trim().equals("draftbox")){
			i = 4;
		}else if(folder.trim().equals("garbage")){
			i = 5;
		}
		return i;
	}

	class ItemView {
		TextView mail_tv_title, mail_tv_message;
		TextView mail_tv_dateTime;
		ImageView mail_iv_fujian,mail_iv_unread,mail_bt_seclect;
		LinearLayout mail_rl_messageLayou;
		Button  mail_bt_star;
		RelativeLayout mail_rel_check,mail_rel_star;
	}
}
