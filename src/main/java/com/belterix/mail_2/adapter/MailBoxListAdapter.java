/*
 * Binds a list of mail messages to rows of a mailbox list, filling in subject, counterpart name,
 * date and the attachment, unread and star markers according to the box being shown. Each row has
 * three click targets: the star button, the selection button and the message body. Clicks send a
 * POST through Volley, open the detail screen, or both, and report to the owning screen through
 * the Handler given to setHandler. That handler must be set before any row is clicked, since every
 * listener sends to it without a check.
 */
package com.belterix.mail_2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belterix.R;
import com.belterix.mail_2.MailMessageActivity;
import com.belterix.mail_2.OneMailActivity;
import com.belterix.mail_2.info.OneMailMessage;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.HashMap;
import java.util.List;

public class MailBoxListAdapter extends BaseAdapter {
	public static final int NOT_STAR = 0;
	public static final int HAS_STAR = 1;
	/**
	 * Shared by all rows and overwritten on each star click, so the click copies it into
	 * cancelValue for its own response callback.
	 */
	private String isCancel;// "true" 取消星标, "false" 标记为星标

	/**
	 * Handler "what" codes sent when a row is checked or unchecked, with the OneMailMessage as
	 * obj.
	 */
	public static final int CHECK_HAS_CHOOSE = 95;// 选中邮件
	public static final int CHECK_NOT_CHOOSE = 96;// 取消选中邮件

	private final String bg_not_read_bg = "#FFFFFF";//未读邮件
	private final String bg_has_read_bg = "#F4F4F4";//已读邮件
	/**
	 * A new holder is built on every getView call rather than kept as a view tag; the click
	 * listeners capture it so they restyle only this row's views.
	 */
	class ItemView {

		Button mail_bt_seclect;//左侧选择框
		TextView mail_tv_title;//邮件发件人（收件人）姓名
		TextView mail_tv_message;//邮件标题
		TextView mail_tv_dateTime;//邮件接收的时间
		/** 标记邮件是否有附件 */
		ImageView mail_iv_fujian;//邮件是否有附件显示

		/** 标记邮件读和没读的 */
		Button mail_iv_unread;

		/** 邮件内容布局  */
		LinearLayout mail_rl_messageLayou;

		Button mail_bt_star;

		RelativeLayout mail_rel_check;
		RelativeLayout mail_rel_star;
	}

	private List<OneMailMessage> mailList;// 往返邮件列表
	private DataBaseManager databasemanager;
	private Context context;
	/**
	 * Box code from the constructor's boxType; getFolder gives the mapping: 0 inbox, 1 sent, 2
	 * group, 3 star, 4 draft, 5 garbage.
	 */
	private int INBOX;// 标记是在哪个邮箱之下
	private LayoutInflater inflater;
	private boolean isCaogao = false;// 标记是草稿箱的地方
	private Handler handler;

	/**
	 * Applies the same edit and checked flags to every message, then redraws; for example
	 * setEdit(true, false) shows an empty check box on every row.
	 */
	public void setEdit(boolean value, boolean ischeck) {
		for (OneMailMessage info : mailList) {
			info.setEdit(value);
			info.setChecked(ischeck);
		}
		notifyDataSetChanged();
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public MailBoxListAdapter(Context context, List<OneMailMessage> mailList,
			boolean isCaogao, int mailBoxType,
			DataBaseManager databasemanager,int boxType) {
		this.context = context;
		this.mailList = mailList;
		this.inflater = LayoutInflater.from(context);
		this.isCaogao = isCaogao;
		this.INBOX = boxType;
		this.databasemanager = databasemanager;
	}

	@Override
	public int getCount() {
		return mailList.size();
	}

	@Override
	public Object getItem(int position) {
		return mailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Looks up every child view on each call, because the holder is not cached on a reused
		// row.
		final ItemView iv = new ItemView();
		final Handler handler = getHandler();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mailmessagelist_item, null);
		}
		iv.mail_bt_seclect = (Button) convertView.findViewById(R.id.mail_bt_seclect);
		iv.mail_tv_title = (TextView) convertView.findViewById(R.id.mail_tv_title);
		iv.mail_tv_message = (TextView) convertView.findViewById(R.id.mail_tv_message);
		iv.mail_tv_dateTime = (TextView) convertView.findViewById(R.id.mail_tv_dateTime);
		iv.mail_iv_fujian = (ImageView) convertView.findViewById(R.id.mail_iv_fujian);
		iv.mail_iv_unread = (Button) convertView.findViewById(R.id.mail_bt_unread);
		iv.mail_rl_messageLayou = (LinearLayout) convertView.findViewById(R.id.mail_rl_messageLayou);
		iv.mail_bt_star = (Button) convertView.findViewById(R.id.mail_bt_star);

		iv.mail_rel_check = (RelativeLayout) convertView.findViewById(R.id.mail_rel_check);
		iv.mail_rel_star = (RelativeLayout) convertView.findViewById(R.id.mail_rel_star);
		// 编辑状态下显示选择框并隐藏星标,否则显示星标
		if (mailList.get(position).isEdit()) {// 处于编辑状态
			iv.mail_rel_star.setVisibility(View.GONE);
			iv.mail_bt_seclect.setVisibility(View.VISIBLE);
			iv.mail_bt_seclect.setBackgroundResource(R.drawable.icon_mail_unchoose);
		} else {// 非编辑状态
			iv.mail_rel_star.setVisibility(View.VISIBLE);
			iv.mail_bt_seclect.setVisibility(View.GONE);
		}

		// 当行邮件是否已经读了的标志,若是已读邮件则隐藏否则显示
		int isRead = mailList.get(position).getReaded();
		// The unread dot stays hidden in the sent and draft boxes, and for drafts listed in the
		// star box; elsewhere readed 0 shows it and 1 hides it.
		if ((INBOX == 3 && mailList.get(position).getFolder()
				.equals("draftbox"))
				|| INBOX == 1 || INBOX == 4) {// 草稿和已发送
			iv.mail_iv_unread.setVisibility(View.INVISIBLE);
		} else {
			if (isRead == 0) {// 未读
				iv.mail_iv_unread.setVisibility(View.VISIBLE);
			} else if (isRead == 1) {// 已读
				iv.mail_iv_unread.setVisibility(View.INVISIBLE);
			}
		}

		// 邮件主题 若是主题为空,则显示<无主题>
		String title = mailList.get(position).getSubject();
		// Subjects over 20 characters are cut to the first 20 plus "...", so a 25-character
		// subject shows 23 characters. A blank subject is replaced with the nullTitle resource.
		if (title.length() > 20)
			title = title.substring(0, 20) + "...";
		else if (title.trim().length() == 0) {
			title = context.getResources().getString(R.string.nullTitle);
		}
		// Urgent mail gets a red "!" prefix, which is why the subject is rendered through
		// Html.fromHtml.
		if (mailList.get(position).getUrgent() == 1) {
			title = "<font color=" + "red" + ">!</font>" + title;
		}
		iv.mail_tv_message.setText(Html.fromHtml(title));

		// 发件人姓名
		if (INBOX == 1) {// 已发送
			// 显示收件人姓名,若是没收件人则显示空
			if (mailList.get(position).getReceiverList().size() == 0) {
				iv.mail_tv_title.setText(R.string.emptyName);
			} else {
				iv.mail_tv_title.setText(getSubString(mailList.get(position).getReceiverList().get(0).getName()));
			}
		} else if (INBOX == 4) {// 草稿箱 显示收件人姓名
			if (mailList.get(position).getReceiverList().size() > 0) {
				iv.mail_tv_title.setText(getSubString(mailList.get(position)
						.getReceiverList().get(0).getName()));
			} else {
				iv.mail_tv_title.setText(R.string.emptyName);
			}
		} else {
			// The stored userId defaults to "0" when missing. If it matches the trimmed sender id,
			// the row shows the myself string; otherwise it shows the sender name, falling back to
			// the raw sender id when the name is empty.
			String useId = CommonUtils.getInstance(context).getShareUtils().getString("userId", "0");
			if ((mailList.get(position).getSender() != null && useId.equals(mailList.get(position).getSender().trim()))) {
				iv.mail_tv_title.setText(R.string.myself);
			} else {
				if (!"".equals(mailList.get(position).getSenderName())) {
					iv.mail_tv_title.setText(getSubString(mailList.get(position).getSenderName()));
				} else {
					if (mailList.get(position).getSender() != null) {
						iv.mail_tv_title.setText(getSubString(mailList.get(position).getSender()));
					}
				}
			}
		}

		String date = mailList.get(position).getSendDate();
		// Drops the first 5 and the last 3 characters, so a "yyyy-MM-dd HH:mm:ss" value shows as
		// "MM-dd HH:mm"; the string needs at least 8 characters.
		date = date.substring(5, date.length() - 3);

		// 显示邮件发送时间
		iv.mail_tv_dateTime.setText(date);

		// 标记邮件的附件的问题(若是邮件带有附件的)
		if (mailList.get(position).getAttachmentCount() > 0) {//如果邮件里面有附件则显示
			iv.mail_iv_fujian.setVisibility(View.VISIBLE);
		} else {
			iv.mail_iv_fujian.setVisibility(View.GONE);
		}

		if (HAS_STAR == mailList.get(position).getStar()) {// 是否是星标往来邮件
			iv.mail_bt_star.setBackgroundResource(R.drawable.icon_mail_star);
		} else {
			iv.mail_bt_star.setBackgroundResource(R.drawable.icon_mail_unstar);
		}
		// 点击星标图标:若是星标邮件则取消星标,否则标记为星标
		iv.mail_bt_star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The star is flipped in the list and on screen before the server answers; the
				// server reply only decides whether the local database follows.
				if (HAS_STAR == mailList.get(position).getStar()) {//若是星标邮件
					iv.mail_bt_star.setBackgroundResource(R.drawable.icon_mail_unstar);
					mailList.get(position).setStar(0);
					isCancel = "true";// 取消星标
				} else {
					iv.mail_bt_star.setBackgroundResource(R.drawable.icon_mail_star);
					mailList.get(position).setStar(1);
					isCancel = "false";
				}
				// The id is read before the possible removal below, because removing the item
				// shifts every later position.
				final String id = mailList.get(position).getMailFolderId();
				final String cancelValue = isCancel;
				// In the star box an unstarred mail leaves the list at once; message 90 tells the
				// owner to refresh.
				if ("true".equals(isCancel) && INBOX == 3) {// 取消星标，并且邮箱是在星标邮箱即删除
					mailList.remove(position);
				}

				handler.sendEmptyMessage(90);// 取消或设置为星标要更新列表
				String postUrl = CommonUtils.getInstance(context).getServerURl() + "/lexueserver/mail/star.do";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ids", id);
				map.put("isCancel", isCancel);
				StringPostRequest request = new StringPostRequest(postUrl, map,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String ss) {

								// Only a reply of "true" updates the star in the database. On a
								// network error the owner gets 105, but the in-memory flip is
								// kept.
								if (!ss.equals("") && ss.trim().equals("true")) {
									String newStar;
									if (cancelValue.equals("true")) {// 取消星标
										newStar = "0";
									} else {
										newStar = "1";
									}
									databasemanager.updataMailBox(newStar, id);// 更改数据库中邮件星标
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								handler.sendEmptyMessage(105);
							}
						});
				// Queued under the MailMessageActivity class name as its tag.
				VolleyUtils.getInstance().addToRequestQueue(request, MailMessageActivity.class.getName());
			}
		});

		if (mailList.get(position).isChecked()) {// 是否已经被选中
			iv.mail_bt_seclect.setBackgroundResource(R.drawable.icon_mail_choosede);
		} else {
			iv.mail_bt_seclect.setBackgroundResource(R.drawable.icon_mail_unchoose);
		}

			// Flips this mail's checked flag and reports 95 or 96 so the owner can track the
			// selection.
			iv.mail_bt_seclect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OneMailMessage one = mailList.get(position);
					Message mesg = new Message();
					mesg.obj = one;// 封装邮件信息
					if (mailList.get(position).isChecked()) {
						iv.mail_bt_seclect.setBackgroundResource(R.drawable.icon_mail_unchoose);
						mailList.get(position).setChecked(false);
						mesg.what = CHECK_NOT_CHOOSE;
					} else {
						iv.mail_bt_seclect.setBackgroundResource(R.drawable.icon_mail_choosede);
						mailList.get(position).setChecked(true);
						mesg.what = CHECK_HAS_CHOOSE;
					}
					handler.sendMessage(mesg);
				}
			});
			
		iv.mail_rl_messageLayou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// True when the mail was unread at click time; it is passed as obj of message 97
				// once the read update succeeds.
				final boolean isread = (mailList.get(position).getReaded() != 1);
				final OneMailMessage oneMailInfo = mailList.get(position);
				// In edit mode a tap on the body acts like the selection button and opens nothing.
				if (oneMailInfo.isEdit()) {
					Message mesg = new Message();
					mesg.obj = oneMailInfo;
					if (mailList.get(position).isChecked()) {
						iv.mail_bt_seclect.setBackgroundResource(R.drawable.icon_mail_unchoose);
						mailList.get(position).setChecked(false);
						mesg.what = CHECK_NOT_CHOOSE;
					} else {
						iv.mail_bt_seclect.setBackgroundResource(R.drawable.icon_mail_choosede);
						mailList.get(position).setChecked(true);
						mesg.what = CHECK_HAS_CHOOSE;
					}
					handler.sendMessage(mesg);
				}
				else{
					//请求服务器，标记为已读
						final boolean isreaded = (oneMailInfo.getReaded()!= 1);
						// Unread mail first triggers 106, then a low-priority POST. Any non-null
						// reply, with no check of its content, marks the mail read in the database
						// and in the object and sends 97.
						if (isreaded) {//邮件是未读的
							handler.sendEmptyMessage(106);
							String url = CommonUtils.getInstance(context).getServerURl()+"/lexueserver/mail/updateMailReadInfo.do";
							HashMap<String, String> paramers = new HashMap<String, String>();
							paramers.put("ids", oneMailInfo.getMailFolderId());
							paramers.put("readed", "true");
							StringPostRequest postRequest = new StringPostRequest(url, paramers, new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									if (response != null) {
										databasemanager.updateReadMailBox(true, oneMailInfo.getMailFolderId());
										oneMailInfo.setReaded(1);
										Message msg = new Message();
										msg.what = 97;
										msg.obj = isread;
										handler.sendMessage(msg);
									}else{
										handler.sendEmptyMessage(105);
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError arg0) {
									handler.sendEmptyMessage(105);
								}
							});
							postRequest.setPriority(Request.Priority.LOW);
							VolleyUtils.getInstance().addToRequestQueue(postRequest, MailMessageActivity.class.getName());
						}
					// The detail screen opens right away without waiting for the read request. The
					// context is cast to Activity and started with request code 100, so the
					// adapter must be built with an Activity.
					Intent intent = new Intent();
					intent.setClass(MailBoxListAdapter.this.context, OneMailActivity.class);
					Bundle bd = new Bundle();
					// The deleted flag is reset to 0 for every box except garbage and draft before
					// the mail is passed on.
					if (INBOX != 5 && INBOX != 4) {
						oneMailInfo.setDeleted(0);
					}
					bd.putSerializable("oneMailInfo", oneMailInfo);// 封装邮件信息
					bd.putInt("position", position);// 标记操作邮件的位置
					// From the star box the detail screen receives the mail's real folder code, so
					// it behaves as in the box the mail came from.
					if (INBOX == 3) {
						bd.putInt("INBOX", getFolder(oneMailInfo.getFolder()));// 标记进入到邮件信息之前所在的邮箱
					} else {
						bd.putInt("INBOX", INBOX);
					}
					intent.putExtras(bd);
					((Activity) context).startActivityForResult(intent, 100);
				}
			}
		});
		return convertView;
	}

	//名字长度超过9个字符,截取前7个字符并显示为...
	private String getSubString(String str) {
		// Names longer than 9 characters become their first 7 plus "...", so a 12-character name
		// shows as 10 characters.
		if (str.length() > 9) {
			str = str.substring(0, 7) + "...";
			return str;
		} else {
			return str;
		}
	}

	//获取邮件所在文件夹的类型
	private int getFolder(String folder) {

		// Maps a trimmed folder name to the box codes used by INBOX; "inbox" and any unknown name
		// both give 0.
		int i = 0;
		if (!folder.trim().equals("inbox")) {
			if (folder.trim().equals("sendbox")) {//已发送箱
				i = 1;
			} else if (folder.trim().equals("groupbox")) {//群发箱
				i = 2;
			} else if (folder.trim().equals("star")) {//星标箱
				i = 3;
			} else if (folder.trim().equals("draftbox")) {//草稿箱
				i = 4;
			} else if (folder.trim().equals("garbage")) {//垃圾箱
				i = 5;
			}
		}
		return i;
	}

}
