/*
 * Shows one mail in detail: the header, recipients, an HTML body in a WebView and an attachment
 * list. The mail arrives as an intent extra and is replaced by the stored copy when the database
 * has one. If neither copy has a body or attachments JSON, it is fetched from view.do and merged
 * in. Every network callback posts an integer code to the handler, which does all the UI work on
 * the main thread. The title button opens a popup whose actions depend on the INBOX extra. Each
 * exit reports back to DxMailMessageListAcitvity through a result code with the list position: 100
 * on back, 200 after a send, delete or missing mail, 300 after a draft edit, and 400 after a move.
 */
package com.belterix.mail_2.daxingmail;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.BaseActivity;
import com.belterix.DownLoadActivity;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.friend.bin.SearchFriend;
import com.belterix.mail_2.MyScrollView;
import com.belterix.mail_2.PopuWindowList;
import com.belterix.mail_2.adapter.ShowAttachmentAdapter;
import com.belterix.mail_2.daxingmail.bin.DxOneMailMessage;
import com.belterix.mail_2.daxingmail.bin.DxReceiverDTO;
import com.belterix.mail_2.info.AttachmentFile;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.StringUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WeakHandler;
import com.belterix.util.dip_px_Util;
import com.belterix.volley.StringPostRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;

public class DxOneMailActivity extends BaseActivity{

	/**
	 * Volley tag for this screen's requests; onDestroy and the draft send cancel by it.
	 * getTeacherid tags with the fully qualified class name instead, which is a different string,
	 * so cancelling by TAG does not reach that request.
	 */
	private final static String TAG = "DxOneMailActivity";
	private LinearLayout app_back_lin;
	private TextView app_back_title;
	private TextView app_title_titleName;
	private Button app_title_button;
	/**
	 * Decides whether handler code 100 writes the loaded mail back through updateMailWithDx (0) or
	 * skips the write (1). It is 1 when the content came from the database or INBOX is 4 or 5, and
	 * 0 otherwise.
	 */
	private int isReadDataBase = 0;

	private TextView mail_tv_topMailName;// 邮件显示界面发件人名字
	private TextView mail_tv_mailtitle;
	private TextView mail_tv_man;
	private TextView mail_tv_time;

	private ImageButton mail_bt_unfold;
	private ProgressDialog pd;
	private WebView web;
	private LinearLayout mail_fujian_ll_list_show;

	private ListView mail_fujiang_list_view;
	/**
	 * The receiver list of oneMailMessage as last read by refreshReceiveNames.
	 */
	private List<DxReceiverDTO> personnelInfoList;
	/**
	 * The mail on screen and the single source for every action. It starts as the intent extra,
	 * may be replaced by the database copy, then takes the body, attachments and receivers from
	 * the server reply.
	 */
	private DxOneMailMessage oneMailMessage;
	/**
	 * Last parsed view.do reply; only some of its fields are copied into oneMailMessage.
	 */
	private DxOneMailMessage getMailMessage;
	private MyScrollView mail_scrollView;
	/**
	 * True while the receiver line is expanded to several lines.
	 */
	private boolean isBtnFold = false;
	/**
	 * Set by the runnable posted in refreshReceiveNames once layout shows more than two lines of
	 * receivers; handler code 10 reads it.
	 */
	private boolean isShow = false;
	/**
	 * When true, links load inside the WebView and the next finished page re-adds mainlin to the
	 * scroll view; when false, links go to an outside app.
	 */
	private boolean isReload = false;
	/**
	 * Display rows built in handler code 100, one per attachment in attachment order, each as the
	 * file name, a space and the size. Sent to DownLoadActivity, and used to decide whether a
	 * draft edit passes attachments.
	 */
	private ArrayList<String> list_attacthments_name;

	private LinearLayout webRel;// 根据显示状态，可调整webview的高度
	private LinearLayout ll_refresh_webview;
	private LinearLayout ll_refresh_subview;
	private TextView tv_refresh_info;
	private LinearLayout mainlin;

	private ListView pop_listView;// 弹出的popupwindow按钮
	private PopupWindow popupWindow;
	private PopuWindowList popuWindowList;
	private DataBaseManager databasemanager;
	/**
	 * Folder code from the intent; it picks the popup items, what each item does and how fetched
	 * content is cached.
	 */
	private int INBOX;
	/**
	 * Row of this mail in the list, echoed back in every result so the list can update that row.
	 */
	private int position;
	/**
	 * Equal to handler cases 102 and 103, which replay the reply actions with a SearchFriend taken
	 * from getTeacherid.
	 */
	private static final int REPLYALL = 102;
	private static final int REPLYONE = 103;

	/**
	 * Built and shown by huifuDialog(); huifuPost dismisses it, so huifuPost needs huifuDialog()
	 * to have run first.
	 */
	Dialog huifuDialog;

	// 为标题中的附件图标提供图片
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			drawable = DxOneMailActivity.this.getResources().getDrawable(
					R.drawable.icon_attachmen);
			drawable.setBounds(0, 0, dip_px_Util.dip2px(context, 18), dip_px_Util.dip2px(context, 18));
			return drawable;
		}
	};

	/**
	 * Receives the codes from callbacks and from the post in refreshReceiveNames; its switch is
	 * the only place results change the UI.
	 */
	private final Handler handler = new DxOneMailHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onemail_message);
		ActivityManagerUtil.addActivity(this);
		init();
		onClick();

	}

	private void init() {

		mainlin = (LinearLayout) findViewById(R.id.mail_ll_mainlin);

		webRel = (LinearLayout) findViewById(R.id.mail_rel_neirong);
		// 顶部view
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.app_quxiao);
		app_title_titleName.setText(R.string.mail_detial_title);

		// 点击最右侧的回复弹出的菜单
		app_title_button = (Button) findViewById(R.id.app_title_button);
		app_title_button.setVisibility(View.VISIBLE);
		app_title_button
				.setBackgroundResource(R.drawable.selector_reply_bt_mail);
		// 获得传送过来的消息
		oneMailMessage = (DxOneMailMessage) getIntent().getExtras().getSerializable("oneMailInfo");
		position = getIntent().getExtras().getInt("position");
		INBOX = getIntent().getExtras().getInt("INBOX");
		// With no mail, only a toast shows and the body views stay unbound; onClick returns before
		// it touches them.
		if (oneMailMessage == null) {
			IMToast.getInstance(context).showToast(R.string.data_get_failure);
		} else {

			mail_fujian_ll_list_show = (LinearLayout) findViewById(R.id.mail_fujian_ll_list_show);
			mail_fujiang_list_view = (ListView) findViewById(R.id.mail_fujiang_list_view);
			ll_refresh_webview = (LinearLayout) findViewById(R.id.ll_refresh_webview);
			ll_refresh_subview = (LinearLayout) findViewById(R.id.ll_refresh_subview);
			tv_refresh_info = (TextView) findViewById(R.id.tv_refresh_info);
			mail_bt_unfold = (ImageButton) findViewById(R.id.mail_bt_unfold);

			web = (WebView) findViewById(R.id.mail_web_neirong);

			mail_scrollView = (MyScrollView) findViewById(R.id.mail_scrollView);

			mail_tv_time = (TextView) findViewById(R.id.mail_tv_time);
			mail_tv_man = (TextView) findViewById(R.id.mail_tv_man);
			mail_tv_mailtitle = (TextView) findViewById(R.id.mail_tv_mailtitle);
			mail_tv_topMailName = (TextView) findViewById(R.id.mail_tv_topMailName);

			mail_scrollView.setWebView(web);

			// Stays disabled until handler code 100 has a non-empty body; code 99 disables it
			// again.
			app_title_button.setEnabled(false);

			// Fills the header from the passed mail before any content loads.
			firstSructOneMessageView();

			// 重点的设置WebView的属性
			WebSettings webSettings = web.getSettings();
			webSettings.setJavaScriptEnabled(false);
			// 设置是否显示自带放大或缩小图标
			webSettings.setDisplayZoomControls(false);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			web.setWebViewClient(new MyWebViewClient());

			// 获取数据库内是否保存该邮件的内容
			databasemanager = DataBaseManager.getInstance(context);
			// Looks up a stored copy by mail folder id; a stored copy replaces the extra entirely.
			DxOneMailMessage MailMessage = databasemanager.selectOneMailWithDx(oneMailMessage.getMailFolderId());

			if (oneMailMessage != null) {
				if (MailMessage != null&&oneMailMessage != null) 
					oneMailMessage = MailMessage;
				
				String mess = oneMailMessage.getMessage();
				String attachmentsJson=oneMailMessage.getattachmentsJson();
				// Fetches only when both the body and the attachments JSON are blank. For INBOX 4
				// or 5 the fetched mail is not written back (1); for any other folder, code 100
				// saves it (0).
				if (StringUtils.isBlank(mess)&&StringUtils.isBlank(attachmentsJson)) {
					if (INBOX == 4 || INBOX == 5 ) {
						isReadDataBase = 1;
					} else
						isReadDataBase = 0;
					getMailMessage();
				} else {// 数据库中已有内容则直接显示
					isReadDataBase = 1;
					// The stored copy already has content, so it is shown through code 100 with no
					// network call; 1 keeps it from being written again.
					handler.sendEmptyMessage(100);
				}
			} else {
				isReadDataBase = 1;
				getMailMessage();
			}

		}

	}

	/**
	 * 初始化popwindow
	 */
	private void initPopupWindow() {
		// The index of each item set here is what onItemClick switches on, so both switches must
		// change together. A value outside 0 to 5 leaves popuWindowList unchanged.
		switch (INBOX) {
		case 0:
		case 2:
		case 3:
		case 5:
			popuWindowList = new PopuWindowList(context, new int[] { R.string.mail_detial_transmit, R.string.mail_detial_reply, R.string.mail_detial_replyall });
			break;
		case 1:
			int itemList1[] = { R.string.mail_detial_transmit };
			popuWindowList = new PopuWindowList(context, itemList1);
			break;
		case 4:
			popuWindowList = new PopuWindowList(context, new int[] { R.string.mail_detial_send, R.string.mail_detial_edit});
			break;
		default:
			break;
		}

		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_window, null);
		// The popup is the screen width minus 50 px wide, and as tall as its list.
		popupWindow = new PopupWindow(contentView, getWindowManager().getDefaultDisplay().getWidth() - 50, LayoutParams.WRAP_CONTENT);
		pop_listView = (ListView) contentView.findViewById(R.id.pop_listView);
		pop_listView.setCacheColorHint(0);
		pop_listView.setDividerHeight(0);
		pop_listView.setAdapter(popuWindowList);
		pop_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Index meaning per folder: for 0, 2, 3 and 5, 0 forwards, 1 replies and 2 replies
				// to all; for 1, 0 forwards; for 4, 0 sends the draft and 1 edits it.
				switch (INBOX) {
				case 0:
				case 2:
				case 3:
				case 5:
					if (index == 0) {// 转发
						if (oneMailMessage != null) {
							Intent intent = new Intent(context, DxSendMailActivity.class);
							Bundle bundle = new Bundle();
							// Flag 2 marks a forward for DxSendMailActivity; replies pass 1 and a
							// draft edit passes 0.
							bundle.putInt("flag", 2);
							bundle.putString("title", oneMailMessage.getSubject());
							bundle.putString("message",
									oneMailMessage.getMessage());
							bundle.putString("mailFolderId",
									oneMailMessage.getMailFolderId());
							bundle.putString("attachment", new Gson()
									.toJson(oneMailMessage.getAttachments()));
							bundle.putSerializable("recever",
									(Serializable) oneMailMessage
											.getReceiverList());
							bundle.putString("date",
									oneMailMessage.getSendDate());
							bundle.putString("sendName",
									oneMailMessage.getSenderName());
							bundle.putString("sender",
									oneMailMessage.getSender());
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							IMToast.getInstance(context).showToast("网络异常，请稍后重试");
						}
					} else if (index == 1) { // 回复
							
							replyone(null);

					} else if (index == 2) {
						replyall(null);
						
					}
					break;
				case 1:
					/******************************************已发件*******************************/
					if (index == 0) {// 转发
						// Same forward bundle as the branch above, without the "sender" entry.
						if (oneMailMessage != null) {
							Intent intent = new Intent(context, DxSendMailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("flag", 2);
							bundle.putString("title", oneMailMessage.getSubject());
							bundle.putString("message",
									oneMailMessage.getMessage());
							bundle.putString("mailFolderId",
									oneMailMessage.getMailFolderId());
							bundle.putString("attachment", new Gson()
									.toJson(oneMailMessage.getAttachments()));
							bundle.putSerializable("recever",
									(Serializable) oneMailMessage
											.getReceiverList());
							bundle.putString("date",
									oneMailMessage.getSendDate());
							bundle.putString("sendName",
									 oneMailMessage.getSenderName());
									 
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							IMToast.getInstance(context).showToast("网络异常，请稍后重试");
						}
					}
					break;
				case 4:// 草稿件
					if (index == 0) {// 发送
						// A draft is sent only when it has receivers; otherwise an alert with only
						// an OK button appears and nothing is sent.
						if (oneMailMessage.getReceiverList() != null && oneMailMessage.getReceiverList().size() > 0) {
							ProgressDialogView(true);
							Gson gson = new Gson();
							List<DxReceiverDTO> recevicerList = new ArrayList<DxReceiverDTO>();
							if((oneMailMessage.getReceiverList()!=null&&oneMailMessage.getReceiverList().size()>0)){
								// Rebuilds each receiver with these fields only, and takes the
								// receiver type from getTypeString, before serializing the list to
								// JSON.
								for (DxReceiverDTO info : oneMailMessage.getReceiverList()) {
									DxReceiverDTO recevicer = new DxReceiverDTO();
									recevicer.setReceiver(info.getReceiver());
									recevicer.setReceiverName(info.getReceiverName());
									recevicer.setReceiverType(info.getTypeString());
									recevicer.setType(info.getType());
									recevicer.setSchoolname(info.getSchoolname());
									recevicerList.add(recevicer);
								}
								
							}
							String rece = gson.toJson(recevicerList);
							Map<String, String> map = new HashMap<String, String>();
							// Sends the existing draft by its id through sendMail.do with status
							// "1".
							map.put("status", "1");
							map.put("receiver", rece);
							map.put("senderType", oneMailMessage.getSenderType());
							map.put("subject", oneMailMessage.getSubject());
							map.put("message", oneMailMessage.getMessage());
							map.put("id", oneMailMessage.getMailFolderId());
							map.put("attachment", new Gson().toJson(oneMailMessage.getAttachments()));
							String url = CommonUtils.getInstance(context).getServerURl()
									+ "/lexueserver/mail/sendMail.do";
							// Cancels every pending request tagged TAG, which includes an
							// unfinished view.do load, before queuing the send.
							VolleyUtils
									.getInstance()
									.cancelPendingRequests(TAG);
							VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url,map,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String str) {
											// Any non-blank reply counts as success. A starred
											// draft is unstarred first, its local row is deleted,
											// and code 93 returns result 200. A blank reply or a
											// network error gives code 92.
											if (str != null&& !str.trim().equals("")) {
												if (StringUtils.isNotBlank(oneMailMessage.getMailFolderId())) {
													if(oneMailMessage.getStar()==1){
														setNoStar(oneMailMessage.getMailFolderId());
													}
													databasemanager = DataBaseManager.getInstance(context);
													databasemanager.deteleMail(oneMailMessage.getMailFolderId());
												}
												handler.sendEmptyMessage(93);
											} else {
												handler.sendEmptyMessage(92);
											}
										}

									},new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											VolleyUtils.getInstance().cancelPendingRequests(TAG);
											handler.sendEmptyMessage(92);
										}
									}), TAG, 80000);
						} else {
							final AlertDialog alert = new AlertDialog(
									context,
									getResources().getString(  R.string.quitDialogInfo) ,
									getResources().getString( R.string.mail_send_alert));
							alert.setOk(getResources().getString( R.string.yes),
									new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											alert.dismiss();
										}
									});
							alert.setCancleVisible(View.GONE);
							alert.show();
						}
					} else if (index == 1) { // 编辑
						// The draft is edited in DxSendMailActivity with request code 300;
						// onActivityResult passes on results 200 and 300 and then finishes.
						Gson gson = new Gson();
						Intent intent = new Intent(context, DxSendMailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("flag", 0);
						bundle.putString("title", oneMailMessage.getCaogaoSubject());
						bundle.putString("message", oneMailMessage.getMessage());
						bundle.putSerializable("recever", (Serializable) oneMailMessage.getReceiverList());
						bundle.putString("mailFolderId", oneMailMessage.getMailFolderId());
						bundle.putBoolean("isCaogao", true);
						bundle.putString("date", oneMailMessage.getSendDate());
						bundle.putString("sendName", oneMailMessage.getSenderName());
						bundle.putSerializable("onemailinfo", oneMailMessage);
						bundle.putInt("position", position);
						// Attachments go along only when handler code 100 built at least one
						// attachment row.
						if (list_attacthments_name != null
								&& list_attacthments_name.size() > 0) {
							bundle.putString("attachment", new Gson()
									.toJson(oneMailMessage.getAttachments()));
						}
						intent.putExtras(bundle);
						((Activity) context).startActivityForResult(intent, 300);
					}
				}

				// The popup exists by now, so this call dismisses it instead of building it.
				dismissPopupWindow();
			}

		});

		// popupwindow中的取消按钮
		Button canle = (Button) contentView.findViewById(R.id.pop_btn_cancle);
		canle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupWindow();
			}
		});
	}

	/**
	 * Unstars on the server. The local star becomes "0" only on an exact "true" reply. The request
	 * is tagged with the list activity's class name, so it is not cancelled when this one closes.
	 * Its failure code 105 falls to the handler's default branch.
	 */
	private void setNoStar(final String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ids", id);
		map.put("isCancel", "true");
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(
				CommonUtils.getInstance(context).getServerURl()
						+ "/lexueserver/mail/star.do", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String ss) {
						// A non-empty reply that is not exactly "true" after trimming leaves the
						// local star as it is.
						if (!ss.equals("")) {
							if (ss.trim().equals("true")) {
								String newStar = "0";
								databasemanager.updataMailBox(newStar, id);
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(105);
					}
				}), DxMailMessageListAcitvity.class.getName());

	}

	/**
	 * 回复
	 */
	private void replyone(SearchFriend searchFriend) {
		// Opens the composer as a reply (flag 1) with the folder code, subject, body, receivers,
		// attachments JSON and sender. A null subject is replaced by a fixed placeholder title.
		Intent intent = new Intent(context, DxSendMailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", 1);
		String title = "";
		if (oneMailMessage != null && oneMailMessage.getSubject() != null) {
			title = oneMailMessage.getSubject();
		} else {
			title = "无主题";
		}
		if (oneMailMessage != null) {
			bundle.putInt("inbox", INBOX);
			bundle.putString("title", title);
			bundle.putString("message", oneMailMessage.getMessage());
			bundle.putSerializable("recever",
					(Serializable) oneMailMessage.getReceiverList());
			bundle.putString("attachment", new Gson()
					.toJson(oneMailMessage.getAttachments()));
			bundle.putString("mailFolderId", oneMailMessage.getMailFolderId());
			bundle.putString("date", oneMailMessage.getSendDate());
			// getSenderName falls back to the sender id when the name is empty.
			bundle.putString("sendName", getSenderName());
			bundle.putString("sender", oneMailMessage.getSender());
			bundle.putString("sendtype", "normal");
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			IMToast.getInstance(context).showToast("网络异常，请稍后重试");
		}
	}

	/**
	 * 回复全部
	 */
	private void replyall(SearchFriend searchFriend) {

		// Builds the same bundle as replyone, adding "replyall" set to true.
		Intent intent = new Intent(context, DxSendMailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", 1);
		String title = "";
		if (oneMailMessage != null && oneMailMessage.getSubject() != null) {
			title = oneMailMessage.getSubject();
		} else {
			title = "无主题";
		}
		if (oneMailMessage != null) {
			bundle.putInt("inbox", INBOX);
			bundle.putBoolean("replyall", true);
			bundle.putString("title", title);
			bundle.putString("message", oneMailMessage.getMessage());
			bundle.putSerializable("recever",
					(Serializable) oneMailMessage.getReceiverList());

			bundle.putString("attachment", new Gson()
					.toJson(oneMailMessage.getAttachments()));
			bundle.putString("mailFolderId", oneMailMessage.getMailFolderId());
			bundle.putString("date", oneMailMessage.getSendDate());
			bundle.putString("sendName", getSenderName());
			bundle.putString("sender", oneMailMessage.getSender());
			bundle.putString("sendtype", "normal");
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			IMToast.getInstance(context).showToast("网络异常，请稍后重试");
		}
	}

	/**
	 * 获取老师信息
	 */
	private void getTeacherid(String userid, final int msgid) {
		// Shows progress, then looks up a teacher by user id. A parsed SearchFriend is posted as
		// msg.obj under msgid, so 102 or 103 replays the matching reply. An empty reply,
		// "sessionTimeout", a parse failure, a null result or a network error all post -7.
		ProgressDialogView(true);
		String url = CommonUtils.getInstance(context).getServerURl()
				+ "/lexueserver/department/queryteacher.do";
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userid);
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url,
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String message) {
						if (!"".equals(message)
								&& !"sessionTimeout".equals(message)) {
							Gson gson = new Gson();
							try {
								SearchFriend searchFriend = gson.fromJson(
										message, SearchFriend.class);
								if (searchFriend != null) {
									Message m = handler.obtainMessage(msgid,
											searchFriend);
									handler.sendMessage(m);
								} else {
									handler.sendEmptyMessage(-7);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-7);
							}
						} else {
							handler.sendEmptyMessage(-7);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(-7);
					}

				}), DxOneMailActivity.class.getName(), 20 * 1000);
	}

	private void dismissPopupWindow() {
		// Also builds the popup lazily: the first call only creates it, without showing it, and
		// later calls dismiss it. The title button relies on this before it reads popupWindow.
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopupWindow();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 comes back from the composer after a draft send. It is forwarded with the position
		// so the list can drop that row.
		if (resultCode == 200) {
			Intent intent1 = new Intent();
			Bundle bd1 = new Bundle();
			intent1.setClass(context, DxMailMessageListAcitvity.class);
			bd1.putInt("position", position);
			intent1.putExtras(bd1);
			setResult(200, intent1);
			finish();
		} else if (resultCode == 300) {
			// The edited draft was saved again, so the copy shown here is out of date.
			setResult(300, data);
			finish();
		}
	}

	private void firstSructOneMessageView() {
		// A null or empty sender name falls back to the sender id; a null id leaves the view as it
		// is. oneMailMessage must be non-null here.
		if (!TextUtils.isEmpty(oneMailMessage.getSenderName())) {
			mail_tv_topMailName.setText(oneMailMessage
					.getSenderName());
		} else {
			if (oneMailMessage.getSender() != null)
				mail_tv_topMailName.setText(String.valueOf(oneMailMessage
						.getSender()));
		}
		mail_tv_mailtitle.setText(oneMailMessage.getSubject());// 这是添加标题。

		// 获取名字
		refreshReceiveNames();
		
		mail_tv_time.setText(oneMailMessage.getSendDate());// 设置时间。
	}

	/**
	 * Rebuilds the receiver text and then checks whether the fold button is needed. It runs once
	 * from the header setup and again from code 100 when receivers are present.
	 */
	public void refreshReceiveNames() {

		isShow = false;
		String allName = "";
		personnelInfoList = oneMailMessage.getReceiverList();
		if (personnelInfoList != null && personnelInfoList.size() > 0) {
			for (int i = 0; i < personnelInfoList.size(); i++) {
				// Each receiver becomes "name<address>;" when its receiver contains "@",
				// "name(school);" when a school is set, and "name;" otherwise. Receiver A at a@x
				// and receiver B with school S give "A<a@x>;B(S)" once the last ';' is removed.
				if (personnelInfoList.get(i).getReceiver().contains("@")) {
					allName = allName + personnelInfoList.get(i).getReceiverName()
							+ "<" + personnelInfoList.get(i).getReceiver()
							+ ">" + ";" ;
				} else if ((personnelInfoList.get(i).getSchoolname()) != null
						&& !personnelInfoList.get(i).getSchoolname().equals("")) {
					allName = allName + personnelInfoList.get(i).getReceiverName()
							+ "(" + personnelInfoList.get(i).getSchoolname()
							+ ")" + ";";
				} else {
					allName = allName + personnelInfoList.get(i).getReceiverName() + ";";
				}
			}
			// The list is non-empty here, so at least one ';' exists to strip.
			allName = allName.substring(0, allName.length() - 1);
			mail_tv_man.setText(allName);
		} else {
			// INBOX 4 shows a text saying there are no receivers; other folders show a loading
			// text, because the server reply may still add them.
			if (INBOX == 4) {
				mail_tv_man.setText("收件人为空");
			} else
				mail_tv_man.setText("收件人获取中");

		}
		// Posted so that getLineCount reads the laid-out text; counting right after setText could
		// see no lines.
		mail_tv_man.post(new Runnable() {

			@Override
			public void run() {
				if (mail_tv_man.getLineCount() > 2) {

					isShow = true;
				} else {

					isShow = false;
				}
				handler.sendEmptyMessage(10);

			}
		});
	}

	/**
	 * Keeps mail links out of the embedded view unless a reload is in progress.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isReload) {
				view.loadUrl(url);
			} else {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				// The intent is started only when some activity can handle it; otherwise code 3
				// shows a toast about a missing browser.
				List<ResolveInfo> list = getPackageManager()
						.queryIntentActivities(intent, 0);
				if (list != null && list.size() > 0) {
					startActivity(intent);
				} else {
					handler.sendEmptyMessage(3);
				}
			}
			// Returning true means the WebView never follows a link by itself; only loadUrl above
			// navigates.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (isReload) {
				isReload = false;
				// Puts mainlin back once the reloaded page has finished.
				mail_scrollView.addView(mainlin);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only this activity's own requests are cancelled; the unstar request tagged with the list
		// activity's name is left to complete.
		VolleyUtils.getInstance().cancelPendingRequests(TAG);
	}

	private void onClick() {
		app_back_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent(context,DxMailMessageListAcitvity.class);
				Bundle bd = new Bundle();
				bd.putInt("position", position);
				bd.putInt("star", oneMailMessage.getStar());
				data.putExtras(bd);
				setResult(100, data);
				DxOneMailActivity.this.finish();
			}
		});

		app_title_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View anchor) {
				// On the first tap this builds the popup; each tap then sets the background, focus
				// and touch, and shows it at the bottom.
				dismissPopupWindow();
				ColorDrawable cd = new ColorDrawable(0x0000);
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_gray_round_border));
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.update();
				popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
			}
		});

		// The listeners below use views bound only when a mail was passed in.
		if (oneMailMessage == null) {
			return;
		}
		ll_refresh_webview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry after a failed load: hides the body and retry views, applies the same
				// caching rule as init, and fetches again. The view is enabled again at once
				// because getMailMessage only queues the request.
				v.setEnabled(false);
				web.setVisibility(View.GONE);
				ll_refresh_webview.setVisibility(View.GONE);
				ll_refresh_subview.setVisibility(View.GONE);
				if (INBOX == 4 || INBOX == 5) {
					isReadDataBase = 1;
				} else
					isReadDataBase = 0;
				getMailMessage();
				v.setEnabled(true);

			}
		});
		mail_bt_unfold.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Switches the receiver line between one ellipsized line and full wrapping, and
				// swaps the arrow icon to match.
				if (isBtnFold) {
					mail_bt_unfold
							.setBackgroundResource(R.drawable.icon_mail_fold_down);
					isBtnFold = false;
					mail_tv_man.setSingleLine(true);

				} else {
					mail_bt_unfold
							.setBackgroundResource(R.drawable.icon_mail_fold_up);
					isBtnFold = true;
					mail_tv_man.setSingleLine(false);
				}

			}
		});
		mail_fujiang_list_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(DxOneMailActivity.this.context,DownLoadActivity.class);
				Bundle bd = new Bundle();
				bd.putStringArrayList("getAttachs", list_attacthments_name);
				bd.putInt("item", position);
				bd.putString("path", oneMailMessage.getAttachments().get(position).getFilePath());
				bd.putString("id", oneMailMessage.getId());

				// The download name is the user's own id, then "/oneMail/", then the attachment
				// id.
				bd.putString(
						"name",
						CommonUtils.getInstance(DxOneMailActivity.this.context).getOwnId()
								+ "/oneMail/"
								+ oneMailMessage.getAttachments().get(position).getId());
				intent.putExtras(bd);
				startActivity(intent);
			}

		});
	}

	private void huifuDialog() {// 实例化对话框等
		// A plain untitled dialog with two choices; each moves the mail through huifuPost, to
		// "sendbox" or to "inbox".
		View view = View.inflate(this, R.layout.onemail_huifu_dialog, null);
		TextView onemail_dialog_tv_tofa = (TextView) view
				.findViewById(R.id.onemail_dialog_tv_tofa);
		TextView onemail_dialog_tv_toshou = (TextView) view
				.findViewById(R.id.onemail_dialog_tv_toshou);

		onemail_dialog_tv_tofa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				huifuPost("sendbox");

			}
		});
		onemail_dialog_tv_toshou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				huifuPost("inbox");

			}
		});

		huifuDialog = new Dialog(this);// 原生态的Dialog（最基本的Dialog显示样式）
		huifuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		huifuDialog.setContentView(view);// 添加布局文件
		Window window = huifuDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display display = getWindowManager().getDefaultDisplay();

		huifuDialog.show();
	}

	private void huifuPost(String string) {
		// Dismisses the dialog, shows progress through code 0, and posts move2otherFolder.do with
		// success code 96 and failure code 95.
		huifuDialog.dismiss();
		handler.sendEmptyMessage(0);
		String url = CommonUtils.getInstance(context).getServerURl()
				+ "/lexueserver/mail/move2otherFolder.do";
		OperateMail(url, 96, 95, string);
	}

	private void deleteMail() {
		// Delete and remove share codes 98 and 97 and differ only in the endpoint.
		handler.sendEmptyMessage(0);
		String url = CommonUtils.getInstance(context).getServerURl()
				+ "/lexueserver/mail/delete.do";
		OperateMail(url, 98, 97);
	}

	private void removeMail() {
		handler.sendEmptyMessage(0);
		String url = CommonUtils.getInstance(context).getServerURl()
				+ "/lexueserver/mail/updateMail2Delete.do";
		OperateMail(url, 98, 97);
	}

	private void OperateMail(final String url, final int successKey, final int failKey) {
		OperateMail(url, successKey, failKey, null);
	}

	/**
	 * Sends the mail's folder id as "ids", plus "targetFolder" when moving. Only a reply of
	 * exactly "true" after trimming is a success, which posts successKey and deletes the local
	 * row. Any other reply or a network error posts failKey.
	 */
	private void OperateMail(final String url, final int successKey, final int failKey, final String toFolder) {
		Map<String, String> map = new HashMap<String, String>();
		if (toFolder != null)
			map.put("targetFolder", toFolder);
		map.put("ids", oneMailMessage.getMailFolderId());
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url,
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						if (!str.trim().equals("") && str.trim().equals("true")) {
							handler.sendEmptyMessage(successKey);
							databasemanager.deteleMail(oneMailMessage.getMailFolderId());
						} else {
							handler.sendEmptyMessage(failKey);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(failKey);
					}
				}), TAG);
	}

	/**
	 * 邮箱信息获取 获取邮箱内容
	 */
	private void getMailMessage() {
		// The id is kept so it can be set again on the mail after the reply is parsed.
		final String folderId = oneMailMessage.getMailFolderId();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", folderId);

		Log.i("xiaole", "id:" + folderId);
		ProgressDialogView(true);
		// 获取邮件内容
		VolleyUtils.getInstance().addToRequestQueue(
				new StringPostRequest(CommonUtils.getInstance(context)
						.getServerURl() + "/lexueserver/mail/view.do", map,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String message) {
								if (message != null&& !"".equals(message)) {
									// Exactly "false\n" means the mail is gone: code 101 returns
									// result 200 and closes. A null or empty reply, a parse error
									// or a network error gives code 99, the retry view.
									if (message.equals("false\n")) {// 获取不到网页则提示此邮箱不存在
										handler.sendEmptyMessage(101);
									} else {
										try {
											Gson gson = new Gson();
											getMailMessage = gson.fromJson(message, DxOneMailMessage.class);

											// Only the body, attachment count and attachments are
											// taken from the reply, and the receivers only when
											// non-empty. The subject, sender and date stay as they
											// were.
											oneMailMessage
													.setMailFolderId(folderId);
											oneMailMessage
													.setSubject(oneMailMessage
															.getSubject());
											oneMailMessage
													.setMessage(getMailMessage
															.getMessage());
											oneMailMessage
													.setAttachmentCount(getMailMessage
															.getAttachmentCount());
											oneMailMessage
													.setAttachments(getMailMessage
															.getAttachments());
											List<DxReceiverDTO> receiverList = getMailMessage.getReceiverList();
											if (receiverList != null&& !receiverList.isEmpty()) {
												oneMailMessage.setReceiverList(receiverList);
											}
											if (oneMailMessage != null) {
												// Code 100 then renders the merged mail and, when
												// isReadDataBase is 0, stores it.
												handler.sendEmptyMessage(100);
											} else {

												handler.sendEmptyMessage(99);
											}
										} catch (JsonSyntaxException e) {
											e.printStackTrace();
											handler.sendEmptyMessage(99);
										} catch (ParseException e) {
											e.printStackTrace();
											handler.sendEmptyMessage(99);
										}
									}
								} else {
									handler.sendEmptyMessage(99);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								handler.sendEmptyMessage(99);
							}
						}), TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z;
		// Back returns the same result 100 with position and star as the back bar.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回按钮
			Intent data = new Intent(DxOneMailActivity.this,DxMailMessageListAcitvity.class);
			Bundle bd = new Bundle();
			bd.putInt("position", position);
			bd.putInt("star", oneMailMessage.getStar());
			data.putExtras(bd);
			setResult(100, data);
			DxOneMailActivity.this.finish();
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	@Override
	public void ProgressDialogView(boolean bo) {
		// Each true call creates a new dialog and overwrites pd, so a false call dismisses only
		// the most recent one.
		if (bo) {
			pd = new ProgressDialog(this);
			pd.setMessage("加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		} else {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	private String getSenderName() {
		String senderName = "";
		// An empty or null name falls back to the sender id.
		if (!TextUtils.isEmpty(oneMailMessage.getSenderName())) {
			senderName = oneMailMessage.getSenderName();
		} else {
			if (oneMailMessage.getSender() != null)
				senderName = oneMailMessage.getSender();
		}
		return senderName;
	}

	/**
	 * Holds the owner weakly through WeakHandler; the switch reads and writes this activity's
	 * fields directly.
	 */
	private class DxOneMailHandler extends WeakHandler<DxOneMailActivity> {

		public DxOneMailHandler(DxOneMailActivity owner) {
			super(owner);

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// -7 comes from getTeacherid failures: hide progress and show a network toast.
			case -7:
				ProgressDialogView(false);
				IMToast.getInstance(DxOneMailActivity.this.context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				break;
			case 10:
				// More than two lines: collapse to one ellipsized line and show the fold button.
				if (isShow) {
					mail_bt_unfold.setVisibility(View.VISIBLE);
					mail_tv_man.setSingleLine(true);
					mail_tv_man.setEllipsize(TextUtils.TruncateAt.END);

				} else {
					mail_bt_unfold.setVisibility(View.GONE);
				}
				break;
			case 0:
				ProgressDialogView(true);
				break;
			case 3:
				Toast.makeText(context, "该设备没有安装浏览器，请先安装浏览器", 500).show();
				break;
			case 95:
				IMToast.getInstance(context).showToast("移动失败，请检查网络");
				ProgressDialogView(false);
				break;
			case 92:
				IMToast.getInstance(context).showToast("发送失败，请检查网络");
				ProgressDialogView(false);
				break;
			// Move success returns result 400 with the position and closes with a fade.
			case 96:
				IMToast.getInstance(DxOneMailActivity.this.context).showToast("移动成功");
				ProgressDialogView(false);
				Intent ent = new Intent();
				Bundle bund = new Bundle();
				ent.setClass(DxOneMailActivity.this.context,DxMailMessageListAcitvity.class);
				bund.putInt("position", position);
				ent.putExtras(bund);
				setResult(400, ent);
				finish();
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				break;
			case 97:
				IMToast.getInstance(DxOneMailActivity.this.context).showToast("删除邮件失败，请检查网络");
				ProgressDialogView(false);
				break;

			// Delete success returns 200 with the position so the list removes the row.
			case 98:
				IMToast.getInstance(DxOneMailActivity.this.context).showToast("删除邮件成功");
				ProgressDialogView(false);
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				intent.setClass(DxOneMailActivity.this.context,DxMailMessageListAcitvity.class);
				bd.putInt("position", position);
				intent.putExtras(bd);
				setResult(200, intent);
				finish();
				break;
			case 99:
				// Load failure: disables the reply menu, hides the body and shows the
				// tap-to-refresh view that the refresh listener handles.
				app_title_button.setEnabled(false);
				web.setVisibility(View.GONE);
				ll_refresh_webview.setVisibility(View.VISIBLE);
				tv_refresh_info.setText("加载失败,点击刷新");
				ll_refresh_subview.setVisibility(View.VISIBLE);
				ProgressDialogView(false);
				break;
			// Draft sent: result 200 makes the list drop the row.
			case 93:
				IMToast.getInstance(DxOneMailActivity.this.context).showToast("发送成功");
				ProgressDialogView(false);
				Intent intent1 = new Intent();
				Bundle bd1 = new Bundle();
				intent1.setClass(DxOneMailActivity.this.context,DxMailMessageListAcitvity.class);
				bd1.putInt("position", position);
				intent1.putExtras(bd1);
				setResult(200, intent1);
				finish();
				break;
			case 94:
				IMToast.getInstance(context).showToast(R.string.data_get_failure);
				break;
			case 100:
				// A null body is treated as empty, so the checks below can call isEmpty.
				String message = oneMailMessage.getMessage() == null ? "" : oneMailMessage.getMessage();
				if (!message.isEmpty()) {
					// The body area gets at least three fifths of GlobalShared.height; with a
					// height of 1920 that is 1152.
					webRel.setMinimumHeight(GlobalShared.height * 3 / 5);
					app_title_button.setEnabled(true);
					ll_refresh_webview.setVisibility(View.GONE);
					web.setVisibility(View.VISIBLE);
					// 调用WebView显示数据
					String infoMess = "<html>" + message + "</html>";
					web.loadDataWithBaseURL(CommonUtils.getInstance(context)
							.getServerURlWithoutPort(), infoMess, "text/html",
							"UTF-8", null);

				}

				if (oneMailMessage.getReceiverList() != null && oneMailMessage.getReceiverList().size() > 0) {
					refreshReceiveNames();
				}
				if (isReadDataBase == 0) {
					// Stores the fetched mail and takes the returned object as the mail on screen.
					oneMailMessage = databasemanager.updateMailWithDx(oneMailMessage);
				}
				if (message.isEmpty()) {
					mail_fujian_ll_list_show.setVisibility(View.VISIBLE);
				} else {
					mail_fujian_ll_list_show.setVisibility(View.GONE);
				}
				// This load also runs for an empty body, so the WebView always shows the latest
				// body.
				String infoMess = "<html>" + message + "</html>";
				web.loadDataWithBaseURL(CommonUtils.getInstance(context)
						.getServerURlWithoutPort(), infoMess, "text/html",
						"UTF-8", null);
				// With attachments, the title gains an icon drawn by imgGetter. The list gets one
				// row per attachment, which overrides the visibility set just above.
				if (oneMailMessage != null
						&& oneMailMessage.getAttachmentCount() > 0) {

					String title = oneMailMessage.getSubject()
							+ "&nbsp&nbsp<img src=\"file:///android_asset/icon_attachmen.png\" height=\"15px\" width=\"15px\"/>";
					Spanned sp = Html.fromHtml(title,imgGetter, null);

					mail_tv_mailtitle.setText(sp);
					mail_fujian_ll_list_show.setVisibility(View.VISIBLE);
					// Rebuilt on every code 100, so a refresh replaces the old rows rather than
					// adding to them.
					list_attacthments_name = new ArrayList<String>();
					if (oneMailMessage.getAttachments() != null&& oneMailMessage.getAttachments().size() > 0) {
						for (AttachmentFile mAttachmentFile : oneMailMessage.getAttachments()) {
							list_attacthments_name.add(mAttachmentFile.getFileName()
									+ " "+ mAttachmentFile.getFileSize());
						}
					}
					ShowAttachmentAdapter adapter = new ShowAttachmentAdapter(context,list_attacthments_name);
					mail_fujiang_list_view.setAdapter(adapter);

				} else {
					mail_fujian_ll_list_show.setVisibility(View.GONE);
				}

				ProgressDialogView(false);
				break;
			case 101:
				// The mail no longer exists on the server; result 200 makes the list remove the
				// row.
				ProgressDialogView(false);
				Toast.makeText(context, "该邮件不存在", 500).show();
				Intent intent2 = new Intent();
				Bundle bd2 = new Bundle();
				intent2.setClass(DxOneMailActivity.this.context,DxMailMessageListAcitvity.class);
				bd2.putInt("position", position);
				intent2.putExtras(bd2);
				setResult(200, intent2);
				finish();
				break;
			case 102:
				// Replays the reply once getTeacherid has found the person; the progress it showed
				// is hidden first.
				ProgressDialogView(false);
				SearchFriend teacherid = (SearchFriend) msg.obj;
				replyall(teacherid);
				break;
			case 103:
				ProgressDialogView(false);
				SearchFriend friend = (SearchFriend) msg.obj;
				replyone(friend);
				break;
			default:
				break;

			}

		}
	}

}
