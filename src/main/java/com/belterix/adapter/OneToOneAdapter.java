/*
 * Binds a list of Msg chat records to rows for a one-to-one or group chat, using an incoming or
 * outgoing layout depending on each message's type. getView renders one of four kinds of row:
 * marker-prefixed system notices parsed from JSON, rows from the system account, peer messages
 * with a looked-up avatar, and the user's own messages. It then decides whether to show a
 * timestamp by comparing the message with the one before it. Tapping a message opens a screen
 * chosen by markers in its text, and a long press offers copy and forward and records
 * selectPosition. For outgoing rows, a success state of 0, 1 or -1 switches the failure and
 * sending indicators, and tapping the failure area opens showDialog to resend.
 */
package com.belterix.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belterix.BrowseImageActivity;
import com.belterix.Constant;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.getinfo.AcceptUtils;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.mail_2.MessageToMailActivity;
import com.belterix.model.GroupNew;
import com.belterix.model.Msg;
import com.belterix.model.User;
import com.belterix.mydocument.MyDocumentActivity;
import com.belterix.notify.NoticeMainActivty;
import com.belterix.service.ChatListenerService;
import com.belterix.util.BiaoQing;
import com.belterix.util.BitmapManager;
import com.belterix.util.ChatTrack;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.DateUtil;
import com.belterix.util.HtmlImageGetter;
import com.belterix.util.LogManager;
import com.belterix.util.NetWork_Util;
import com.belterix.util.StringUtils;
import com.belterix.util.XmppTool;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;

/**
 * The list passed to the constructor is kept by reference, so the remove and addLast calls in
 * showDialog change the caller's list too.
 */
public class OneToOneAdapter extends BaseAdapter {
	
	private static final String TAG = "OneToOneAdapter";
    private Context context;
    private BitmapManager bitmapManager;
	private AcceptUtils acceptUtils = new AcceptUtils();
	private LinkedList<Msg> listMsg;
	private LayoutInflater inflater;
	private BiaoQing bq = new BiaoQing();
	private String sign = "";
	private String username;
	private String ownId;
	/**
	 * When false, the sender name view is hidden and cleared on every row.
	 */
	private boolean isGroup = false;
	
	/**
	 * Written while binding incoming rows; the context menu listener reads it later and adds no
	 * entries when it is true.
	 */
	private boolean isSystem = false;
    
    /**
     * Stays -1 until a context menu is built for a row; getSelectPosition exposes which row the
     * copy or forward entries were opened on.
     */
    private int selectPosition = -1;
    
    public int getSelectPosition(){
    	return selectPosition;
    }

	/**
	 * When true, the friend map is searched before the all-user map for a peer's details.
	 */
	private boolean ismyfriend = false;
	
    /**
     * ownId is read once here and later compared with a kicker id, so a notice about the user
     * themselves says "您".
     */
    public OneToOneAdapter(Context context,LinkedList<Msg> listMsg, String username,boolean isGroup,boolean ismyfriend) {
		super();
		this.context = context;
		this.listMsg = listMsg;
		inflater = LayoutInflater.from(context);
		this.username = username;
		ownId = CommonUtils.getInstance(context).getOwnId();
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isGroup = isGroup;
		this.ismyfriend = ismyfriend;
		this.bitmapManager = new BitmapManager(context);
	}
    
	@Override
	public int getCount() {
		return listMsg.size();
	}

	@Override
	public Object getItem(int position) {
		return listMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Msg itemmsg = listMsg.get(position);
		ViewHolder holder = null;
		boolean isGroupId = true;
		//让接收消息和发送消息显示不同的布局
		if("IN".equals(itemmsg.getType())){

			// A recycled view of the other direction has no holder under this tag, so a fresh
			// layout is inflated. Keeping tags under R.id.in and R.id.out stops an incoming row
			// from reusing an outgoing holder, and the reverse.
			if(convertView == null || (convertView != null &&convertView.getTag(R.id.in) == null)){
				holder  = new ViewHolder();
				convertView = inflater.inflate(R.layout.chat_in, null);
				holder.head = (ImageView)convertView.findViewById(R.id.chat_row_head);
				holder.useridView = (TextView)convertView.findViewById(R.id.chat_row_userid);
				holder.timeView = (TextView)convertView.findViewById(R.id.chat_row_date_time);
				holder.msgView = (TextView)convertView.findViewById(R.id.chat_row_msg);
				convertView.setTag(R.id.in,holder);
			}else{
				holder = (ViewHolder) convertView.getTag(R.id.in);
			}			
		}else{
			if(convertView == null || (convertView != null &&convertView.getTag(R.id.out) == null)){
				holder  = new ViewHolder();
				convertView = inflater.inflate(R.layout.chat_out, null);
				holder.head = (ImageView)convertView.findViewById(R.id.chat_row_head);
				holder.useridView = (TextView)convertView.findViewById(R.id.chat_row_userid);
				holder.timeView = (TextView)convertView.findViewById(R.id.chat_row_date_time);
				holder.msgView = (TextView)convertView.findViewById(R.id.chat_row_msg);
				// Only the outgoing layout fills fail, sending and failLin; incoming holders leave
				// them null, and the check near the end of getView relies on that.
				holder.fail = (ImageView)convertView.findViewById(R.id.chat_row_fail);
				holder.sending = (ProgressBar)convertView.findViewById(R.id.chat_row_sending);
				holder.failLin = (RelativeLayout)convertView.findViewById(R.id.chat_row_fail_lin);
				convertView.setTag(R.id.out,holder);
			}else{
				holder = (ViewHolder) convertView.getTag(R.id.out);
			}	
		}
		// 设置字体大小
		holder.useridView.setTextSize(16);    
		holder.timeView.setTextSize(16);
		// The message text size comes from the shared "TextSize" preference, with a default of 16.
		holder.msgView.setTextSize(CommonUtils.getInstance(context).getShareUtils().getInt("TextSize", 16));
		
		if(isGroup){
			holder.useridView.setVisibility(View.VISIBLE);
		} else {
			holder.useridView.setVisibility(View.GONE);
			holder.useridView.setText("");
		}
		//特殊消息的处理（踢人，解散群组，接受、拒绝、忽略好友等）
		if(itemmsg.getMsg().contains("*+-@=-*")){
			holder.head.setClickable(false);
			holder.head.setImageResource(R.drawable.icon_recent_sysmsg);
			holder.useridView.setText("");
			if(itemmsg.getMsg().contains("*+-@=-*d*e*l*e*t*e")){
				String name = itemmsg.getMsg();
				// Everything after the dissolve marker is trimmed and parsed as GroupNew JSON to
				// get the group name.
				name = name.substring(name.indexOf("*+-@=-*d*e*l*e*t*e")+"*+-@=-*d*e*l*e*t*e".length(),name.length()).trim();
				GroupNew GN =  new Gson().fromJson(name,GroupNew.class);
				holder.msgView.setText("群组信息:"+GN.getGroupName()+"被解散");
			}else if(itemmsg.getMsg().contains("*+-@=-*k*i*c*k")){
				String name = itemmsg.getMsg();
				name = name.substring(name.indexOf("*+-@=-*k*i*c*k")+"*+-@=-*k*i*c*k".length(),name.length()).trim();
				LogManager.i(TAG, "mes  :"+name);
				GroupNew GN =  new Gson().fromJson(name,GroupNew.class);
				String na = "您";
				// If the kicker is the user, the text stays "您". Otherwise the name comes from the
				// all-user map, falling back to the username derived from the kicker id.
				if(!ownId.equals(GN.getKicker().trim())){
					User user  = (User) GlobalShared.getAllUserMap(this.context).get(GetPersonalInfo.getUsernameWithFrom(GN.getKicker()));
					na = user != null ? user.getName() : GetPersonalInfo.getUsername(GN.getKicker());
				}
				holder.msgView.setText(na +"已经被请出了群"+GN.getGroupName());
			}else if(itemmsg.getMsg().contains("*+-@=-*j*o*i*n") || itemmsg.getMsg().contains("*+-@=-*c*r*e*a*t*e")){//群组邀请人加入群后
				holder.msgView.setText("群组信息:您新加入了一个群");
			}else if(itemmsg.getMsg().contains("*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d") || itemmsg.getMsg().contains("*+-@=-*r*e*j*e*c*t*f*r*i*e*n*d") || itemmsg.getMsg().contains("*+-@=-*i*g*n*o*r*e*f*r*i*e*n*d") ){
				Gson gson = new Gson();

				String msg=  itemmsg.getMsg();

				//去除json字符串中的空格回车
				msg = msg.replace("<br>", "");
				msg = msg.replace("\n", "");
				msg = msg.replace(" ", "");

				String gsonmes = msg;
				
				if(msg.contains("*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d")){
					// The cut uses only the marker's length, so the marker is expected at the very
					// start of the text. For example, a marker followed by {"respondentName":"x"}
					// leaves just that JSON.
					gsonmes = msg.substring("*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d".length());
				}else if(msg.contains("*+-@=-*r*e*j*e*c*t*f*r*i*e*n*d")){
					gsonmes = msg.substring("*+-@=-*r*e*j*e*c*t*f*r*i*e*n*d".length());
				}else if(msg.contains("*+-@=-*i*g*n*o*r*e*f*r*i*e*n*d")){
					gsonmes = msg.substring("*+-@=-*i*g*n*o*r*e*f*r*i*e*n*d".length());
				}

				Type listType = new TypeToken<HashMap<String, Object>>() {}.getType();
				HashMap<String, Object> map = gson.fromJson(gsonmes, listType);
				// The parsed map's respondentName is placed in front of the agree, reject or
				// ignore text picked by the same marker.
				String friendname = (String)map.get("respondentName");//获取回复人姓名
				if(msg.contains("*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d")){
					msg = friendname+"同意您的好友邀请";
				}else if(msg.contains("*+-@=-*r*e*j*e*c*t*f*r*i*e*n*d")){
					msg = friendname+"拒绝您的好友邀请";
				}else if(msg.contains("*+-@=-*i*g*n*o*r*e*f*r*i*e*n*d")){
					msg = friendname+"忽略您的好友邀请";
				}
				holder.msgView.setText(msg);
			}
		}else {
            if("IN".equals(itemmsg.getType())){
            	// A conversation whose username contains the system_title string is treated as the
            	// system account.
            	if(this.username.indexOf(context.getResources().getString(R.string.system_title))>=0){
                	isSystem = true;
                    holder.useridView.setText(R.string.system_message);
                    String msg = bq.baiQing(itemmsg.getMsg());
                    // Only the text before the first "#$" is shown. split drops trailing empty
                    // strings, so a message of only "#$" gives an empty array, and the length
                    // check keeps the whole text in that case.
                    String[] str = msg.split("\\#\\$");
                    if(str.length>0){
                        msg = str[0];
                    }
                    // HtmlImageGetter resolves images in the HTML, using the IM_PIC folder path
                    // and showing picture_default_item as the placeholder.
                    Spanned sp = Html.fromHtml(msg, new HtmlImageGetter(context, holder.msgView, "Android/data/com.belterix/IM_PIC", context.getResources().getDrawable(R.drawable.picture_default_item)), null);
                    holder.msgView.setText(sp);
                    holder.head.setImageResource(R.drawable.icon_recent_sysmsg);
                    holder.head.setClickable(false);
                }else{
                	isSystem = false;

                	holder.head.setClickable(true);
                	// 好友 / 不是好友
                	final String userid = itemmsg.getFriendid();
                	final String friendUserName = GetPersonalInfo.getUsernameWithFrom(userid);
                	User user ;
                	// A friend conversation checks the friend map first and falls back to the
                	// all-user map; other conversations use only the all-user map.
                	if(ismyfriend){
                		user = (User) GlobalShared.getAllFriendMap(context).get(friendUserName);
                		if(user==null){
                			user = (User) GlobalShared.getAllUserMap(context).get(friendUserName);
                		}
                	} else {
                		user = (User) GlobalShared.getAllUserMap(context).get(friendUserName);	
                	}
                	
                	if(user!=null){
                		sign = user.getStatus();
                		holder.useridView.setText(user.getName());
	                		Bitmap bmp = null;
	                		bmp = user.getHead();
	                		// With no cached bitmap on the User, bitmapManager is asked to load
	                		// the avatar into the view by username.
	                		if(bmp==null){
	                			bitmapManager.loadAvatarBitmap(context,holder.head,GetPersonalInfo.getUsernameWithFrom(userid));
	                		}else{
	                			holder.head.setImageBitmap(bmp);
	                		}	
                	}else{
               			// An unknown sender shows the username derived from the id and the default
               			// icon.
               			holder.useridView.setText(GetPersonalInfo.getUsername(userid));
	               		holder.head.setImageResource(R.drawable.default_icon);
                	}
					if(itemmsg.getMsg() != null)
						MsgProcess(itemmsg.getMsg(),holder.msgView);
                }
       
            }else{
            	holder.head.setClickable(true);
				
            	// The user's own avatar comes from GlobalShared.myIcon when it is set, or
            	// otherwise is loaded by the user's own id.
            	if(GlobalShared.myIcon != null){
            		holder.head.setImageBitmap(GlobalShared.myIcon);
            	}else{
            		bitmapManager.loadAvatarBitmap(context,holder.head,GetPersonalInfo.getUsernameWithFrom(CommonUtils.getInstance(context).getOwnId()));
            	}
            	
            	holder.useridView.setVisibility(View.GONE);
            	holder.useridView.setText("");
            	MsgProcess(itemmsg.getMsg(),holder.msgView);
            }
		}
		
		holder.msgView.setOnClickListener(new View.OnClickListener() {
			
			private void startWorkingApp(Class<?> cls){
				Intent intent = new Intent(context, cls);
				context.startActivity(intent);
			}
			
			@Override
			public void onClick(View v) {
				//按消息来源跳转
				String msg = itemmsg.getMsg();
				if(msg.contains("defb6e7f908749bd97162ea3058c7b81")){
					//邮件消息
					String  mailId =  msg.subSequence(msg.lastIndexOf("=") + 1, msg.lastIndexOf("$")).toString();
					
					Intent intent = new Intent();
					intent.setClass(context, MessageToMailActivity.class);
					intent.putExtra("mailId", mailId);
					context.startActivity(intent);
				} else if(msg.contains("92d216aec74647b6bf9ee54d51e42e24")){
					//公告消息
					startWorkingApp(NoticeMainActivty.class);
				} else if(msg.contains("44ebc2c78f6f4d2f9cfa7dc09624dbd4")){
					//文件消息
					startWorkingApp(MyDocumentActivity.class);
				} else if(msg.indexOf("/getfile.do?path=/screenShot/")!=-1){
					//截屏消息
					Intent intent = new Intent(context, BrowseImageActivity.class);
					intent.putExtra("url", msg);
					context.startActivity(intent);
				}
			}
			
		});
		//为了复制文字信息
		holder.msgView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Screenshot messages get no menu entries. Otherwise entry 0 copies, entry 1
				// forwards, and the row position is saved for getSelectPosition.
				if(itemmsg.getMsg().contains("/getfile.do?path=/screenShot/") || isSystem){
					return;
				}else {
					menu.add(0, 0, 0, "复 制");
					menu.add(0, 1, 0, "转 发");
					selectPosition = position;
				}
			}
		});
        
        // Dates are normalised to minute precision; msgYmd keeps the "yyyy-MM-dd" part for day
        // comparisons.
        String msgString = DateUtil.strToStr(itemmsg.getDate(), "yyyy-MM-dd HH:mm");
        Calendar msgtime =  Calendar.getInstance();
        msgtime.setTime(DateUtil.strToDateTime(msgString, "yyyy-MM-dd HH:mm"));
        String msgYmd = msgString.substring(0, 10);
        
		Calendar nowtime =  Calendar.getInstance();
		String nowString = DateUtil.dateToStr(nowtime.getTime(), "yyyy-MM-dd HH:mm");
		
		// The first row always shows its time.
		if(position == 0){
			holder.timeView.setVisibility(View.VISIBLE);
			// Labels go from close to far. A message from today shows "HH:mm", and one from
			// yesterday shows "昨天 HH:mm".
			if(msgYmd.equals(nowString.substring(0, 10))){//如果是今天
				holder.timeView.setText(msgString.substring(11));
			}else {
				nowtime.add(Calendar.DAY_OF_MONTH, -1);
				if(msgYmd.equals(DateUtil.dateToStr(nowtime.getTime(), "yyyy-MM-dd HH:mm").substring(0, 10))){//如果是昨天
					holder.timeView.setText("昨天 "+msgString.substring(11));
				}else {
					// nowtime is already one day back, so this moves it seven days before now. A
					// message three days old is after that point and shows its weekday and time.
					nowtime.add(Calendar.DAY_OF_MONTH, -6);
					if(msgtime.after(nowtime)){	//是星期几
						holder.timeView.setText(DateUtil.weekday(msgtime)+" "+msgString.substring(11));					
					}else {
						//又分2种情况--本年之内的和本年之外的
						nowtime.add(Calendar.DAY_OF_MONTH, 7);
						
						if(msgtime.get(Calendar.YEAR) == nowtime.get(Calendar.YEAR)){//如果是本年
							holder.timeView.setText(msgString.substring(5, 10));

						}else {
							// The first two characters of each "yyyy" year are compared to decide
							// whether both are in the same century.
							if(msgString.substring(0, 2).equals(nowString.substring(0, 2))){//如果是本世纪
								holder.timeView.setText(msgString.substring(2, 10));

							}else {//不是本世纪的
								holder.timeView.setText(msgString.substring(0, 10));
							}
						}
					}
				}
			}
		} else {
			//判断显示时间
			String oldmsgString = DateUtil.strToStr(listMsg.get(position-1).getDate(), "yyyy-MM-dd HH:mm");
			// A message in the same minute as the previous one shows no time.
			if(oldmsgString.equals(msgString)){
				holder.timeView.setVisibility(View.GONE);
			}else{		
				Calendar c1 =Calendar.getInstance();
				c1.setTime(DateUtil.strToDateTime(msgString, "yyyy-MM-dd HH:mm"));
				Calendar c2 =  Calendar.getInstance();
				c2.setTime(DateUtil.strToDateTime(oldmsgString, "yyyy-MM-dd HH:mm"));
				// The time shows only when this message is more than two minutes after the
				// previous one. A previous message at 10:00 hides a 10:02 message and shows a
				// 10:03 one.
				c2.add(Calendar.MINUTE,2);
				if(c1.after(c2)){
					holder.timeView.setVisibility(View.VISIBLE);
					if(msgYmd.equals(nowString.substring(0, 10))){
						holder.timeView.setText(msgString.substring(11));
					}else {
						nowtime.add(Calendar.DAY_OF_MONTH, -1);
						if(msgYmd.equals(DateUtil.dateToStr(nowtime.getTime(), "yyyy-MM-dd HH:mm").substring(0, 10))){
							holder.timeView.setText("昨天 "+msgString.substring(11));
						}else{
							nowtime.add(Calendar.DAY_OF_MONTH, -6);
							if(msgtime.after(nowtime)){
								holder.timeView.setText(DateUtil.weekday(msgtime)+" "+msgString.substring(11));					
							}else {
								//又分2种情况--本年之内的和本年之外的
								nowtime.add(Calendar.DAY_OF_MONTH, 7);
								
								if(msgtime.get(Calendar.YEAR) == nowtime.get(Calendar.YEAR)){//如果是本年
									holder.timeView.setText(msgString.substring(5, 10));

								}else {
									if(msgString.substring(0, 2).equals(nowString.substring(0, 2))){//如果是本世纪
										holder.timeView.setText(msgString.substring(2, 10));

									}else {//不是本世纪的
										holder.timeView.setText(msgString.substring(0, 10));
									}
								}
							}
						}
					}
				}	else {
					holder.timeView.setVisibility(View.GONE);
				}		
			}
		}
		// A non-empty groupId makes a resend go to the group chat address instead of the temporary
		// user.
		isGroupId = !TextUtils.isEmpty(itemmsg.getGroupId());	
		// This is true only for outgoing holders, since incoming ones leave these views null.
		if(holder.fail != null && holder.sending != null){
			// A state of 0 hides both indicators, 1 shows the failure area that can be tapped to
			// resend, and -1 shows the sending spinner.
			if(itemmsg.getSuccess() == 0){
				holder.failLin.setVisibility(View.GONE);
				holder.sending.setVisibility(View.GONE);
			} else if(1 == itemmsg.getSuccess()){
				holder.sending.setVisibility(View.GONE);
				holder.failLin.setVisibility(View.VISIBLE);
				final boolean z = isGroupId;
				holder.failLin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setEnabled(false);
						showDialog(itemmsg.getMsg(), itemmsg.getId(), position, z);
						v.setEnabled(true);
					}
				});
			} else if(-1 == itemmsg.getSuccess()){
				holder.failLin.setVisibility(View.GONE);
				holder.sending.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Resends a message after confirmation. If XMPP is not logged in, ChatListenerService is
	 * started first. A chat to the group or temporary address is opened, and the message is sent
	 * with flag 1 when there is a network or through the no-network path with flag 0. Exceptions
	 * are only printed, and the database time is updated, the message moved and the list refreshed
	 * whatever the send outcome.
	 */
	private void showDialog(final String msg, final String uuid, final int position, final boolean isGroup) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_send, null);
		final Dialog dialog = new Dialog(context,R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
		TextView name = (TextView) view.findViewById(R.id.dialog_Name);
		name.setText(R.string.re_send);
		TextView message = (TextView) view.findViewById(R.id.dialog_Message);
		message.setText(R.string.send_fail_info);
		Button dialog_send = (Button) view.findViewById(R.id.dialog_send);
		Button dialog_close = (Button) view.findViewById(R.id.dialog_close);
		dialog_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String currentTime = GlobalShared.getServerTime();
				Chat newchat = null;
				boolean nouser = false;
				if(!XmppTool.getInstance(context).isXmppLogin()){
					context.startService(new Intent(context,ChatListenerService.class));
				}
				try{
					if(!nouser){
						ChatManager chatManager =  XmppTool.getInstance(context).getChatManager();
						if(chatManager!=null){
							// isGroup here is the parameter taken from the row's groupId, which
							// hides the field of the same name.
							if(isGroup){
								newchat = chatManager.createChat("groupnull@iphone-feedback", null);
							} else {
								newchat = chatManager.createChat(Constant.ConValue.TEMP_USER, null);
							}
						}
					}
					if(NetWork_Util.hasNet(context)){
						ChatTrack.getInstance(context).sendMessage(newchat, msg, uuid, 1);
					}else{
						ChatTrack.getInstance(context).sendHasnoNetMessage(newchat,msg,uuid,0);
					}
				}catch (XMPPException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				DataBaseManager.getInstance(context).UpdateMsgSending(uuid, currentTime);
				// The message moves to the end with the current server time and state -1, so it
				// keeps date order and shows the sending spinner. position is the row bound when
				// the listener was created.
				Msg m = listMsg.remove(position);
				m.setSuccess(-1);
				m.setDate(currentTime);
				listMsg.addLast(m);
				OneToOneAdapter.this.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});		
	}

	/**
	 * Cuts the text at "[&shake&]" and keeps the part before the first "[$#". Screenshot links go
	 * through srting2html and other text through baiQing, and the resulting HTML is rendered with
	 * the same image getter as system messages.
	 */
	private void MsgProcess(String msg,TextView msgView){
		if(msg.contains("[&shake&]")){
			LogManager.i(TAG, "shake:"+msg.indexOf("[&shake&]"));
			msg = msg.substring(0, msg.indexOf("[&shake&]"));
		}
		String[] str = msg.split("\\[\\$\\#");
		if(str.length>0){
			msg = str[0];
		}
		if(msg.indexOf("/getfile.do?path=/screenShot/")!=-1){
			boolean hasbr = false;
			// hasbr is set when the last "http" starts after index 20, meaning text comes before
			// the link. A message that is only a link starts at 0 and leaves it false.
			if(msg.lastIndexOf("http")>20){
				hasbr = true;
			}
			msg =  StringUtils.trim(bq.srting2html(msg,hasbr));
		}else{
			msg = bq.baiQing(msg);
 		}
		Spanned sp = Html.fromHtml(msg.trim(), new HtmlImageGetter(context, msgView, "Android/data/com.belterix/IM_PIC", context.getResources().getDrawable(R.drawable.picture_default_item)), null);
        msgView.setText(sp);
	}
	
	/**
	 * Caches a row's views under the R.id.in or R.id.out tag; fail, sending and failLin stay null
	 * for incoming rows.
	 */
	static class ViewHolder{
		TextView msgView;
		TextView timeView;
		ImageView head;
		TextView useridView;
		ImageView fail;
		ProgressBar sending;
		RelativeLayout failLin;
	}
}
