/*
 * Shows the detail screen for one mail and lets the user act on it. The mail arrives serialized in
 * the intent and is swapped for a local database copy when one exists. If neither copy has a body
 * or attachment JSON, the body is fetched from view.do and merged in; otherwise it renders at
 * once. Every network callback reports to a weak handler through numeric codes, which update the
 * views or set a result code plus position for the list screen and finish. The title-bar button
 * opens a bottom popup whose actions depend on the INBOX folder type: forward, reply and reply-all
 * open SendMailsActivity, while drafts can be sent or edited.
 */
package com.belterix.mail_2;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.BaseActivity;
import com.belterix.DownLoadActivity;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.mail_2.adapter.ShowAttachmentAdapter;
import com.belterix.mail_2.daxingmail.DxMailMessageListAcitvity;
import com.belterix.mail_2.info.AttachmentFile;
import com.belterix.mail_2.info.OneMailMessage;
import com.belterix.mail_2.info.ReceiverDTO;
import com.belterix.mail_2.info.RecevicerInfo;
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

/**
 * 单封邮件详情的Activity
 *
 */
public class OneMailActivity extends BaseActivity {
	/**
	 * Used as the Volley request tag, so cancelPendingRequests(TAG) can drop this screen's
	 * requests before a send and in onDestroy.
	 */
	private static  final String TAG = "OneMailActivity";
	/**
	 * toplin、mainlin为页面布局，mail_fujian_ll_list_show是附件列表的布局
	 */
	private LinearLayout mainlin,toplin,mail_fujian_ll_list_show;
	/**
	 * webRel是WebView的父布局   ll_refresh_webview是加载失败时显示的LinearLayout
	 */
	private LinearLayout webRel,ll_refresh_webview,ll_refresh_subview;
	/**
	 * app_back_lin，是Activity的返回点击事件   app_title_button是标题栏右侧的按钮
	 * tv_refresh_info是LinearLayout里面的TextView 
	 * mail_bt_unfold是收件人右侧的按钮
	 * mail_fujiang_list_view是附件ListView
	 * */
	private ListView mail_fujiang_list_view;
	private TextView tv_refresh_info;
	private ImageButton mail_bt_unfold;
	private LinearLayout app_back_lin;
	private Button app_title_button ;
	/**
	 * mail_tv_mailtitle是邮件的标题   mail_tv_topMailName是发件人的名字   mail_tv_time是邮件的时间
	 *  mail_tv_man收件人的名字  */
	private TextView app_back_title , app_title_titleName, mail_tv_mailtitle,
	 mail_tv_topMailName, mail_tv_time, mail_tv_man;
	/**
	 * Custom scroll view that is linked to the WebView through setWebView in init; onPageFinished
	 * re-adds mainlin to it when isReload is set.
	 */
	private MyScrollView mail_scrollView;
	/**
	 * Displays the mail body through loadDataWithBaseURL in handler message 100, with JavaScript
	 * disabled in init.
	 */
	private WebView web;
	/**
	 * 当前显示的邮件，以及从网络获取到的邮件
	 */
	private OneMailMessage oneMailMessage, getMailMessage;
	/**
	 * 附件的adapter的list
	 */
	private ArrayList<String> list_attacthments_name;
	/**
	 * 数据库管理类
	 */
	private DataBaseManager databasemanager;
	/**
	 * 判断是否直接读取数据库0:不读 1:读
	 */
	private int isReadDataBase = 0;
	/**
	 * 判断按钮的状态是否是fold 或者展开
	 */
	private boolean isBtnFold = false;
	/**
	 * 判断需不需要显示按钮
	 */
	private boolean isShow = false;
	/***
	 * 是否重新加载页面
	 */
	private boolean isReload = false;
	/**
	 * 全局Dialog
	 */
	Dialog huifuDialog;
	/**
	 * 上个界面传过来的邮件分类类型0:收件箱1:已发送2:回收站3:搜索4:草稿箱5:星标邮件
	 */
	private int INBOX;
	/**
	 * 标题栏右侧按钮弹出的选择弹窗
	 */
	private PopupWindow popupWindow;
	/**
	 * 弹窗里显示的ListView
	 */
	private ListView pop_listView;
	/**
	 * 弹窗里ListView的适配器
	 */
	private PopuWindowList popuWindowList;
	/**
	 * Index of this mail in the caller's list; every result intent carries it back so the caller
	 * knows which row to update.
	 */
	private int position;
	/**
	 * Recipient list most recently read by refreshReceiveNames.
	 */
	private List<ReceiverDTO> personnelInfoList;
	/**
	 * Holds only the dialog made by the latest ProgressDialogView(true); the false branch
	 * dismisses that one.
	 */
	private ProgressDialog pd;
	/**
	 * All Volley callbacks route their outcomes through this handler by message code, so view
	 * updates and finish() run in handleMessage.
	 */
	private final Handler handler = new OneMailHandler(this);

	/**
	 * Intercepts link taps inside the mail body instead of letting the WebView navigate to them.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// While isReload is set, the link loads inside the WebView. Otherwise it goes out as
			// an ACTION_VIEW intent. queryIntentActivities is checked first so startActivity is
			// called only when some app can open the link; with none, message 3 shows a toast.
			// Returning true stops the WebView's own navigation in both branches.
			if (isReload) {
				view.loadUrl(url);
			} else{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			List<ResolveInfo> list=getPackageManager().queryIntentActivities(intent,
					 0);
			if(list != null && list.size()>0){
				startActivity(intent);
			}else {
				handler.sendEmptyMessage(3);
			}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// isReload acts as a one-shot flag: the first finished page clears it and re-attaches
			// mainlin to the scroll view.
			if (isReload) {
				isReload = false;
				mail_scrollView.addView(mainlin);
			}
		}
	}

	private class OneMailHandler extends WeakHandler<OneMailActivity> {

		public OneMailHandler(OneMailActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes come in pairs per request: 92/93 draft send, 95/96 move, 97/98 delete or move
			// to trash, 99/100 fetch failed or succeeded; 101 means the server says the mail does
			// not exist.
			switch (msg.what) {
			// Sent by huifuPost, deleteMail and removeMail just before they queue their requests.
			case 0:
				ProgressDialogView(true);
				break;

			case 3:
				// 该设备没有安装浏览器
				Toast.makeText(context, "该设备没有安装浏览器，请先安装浏览器", 500).show();
				break;

			// Posted by refreshReceiveNames once the recipient text has been laid out; isShow is
			// true when it wraps past two lines, so the unfold button appears and the text is
			// clamped to one ellipsized line.
			case 10:
				if (isShow) {
					mail_bt_unfold.setVisibility(View.VISIBLE);
					mail_tv_man.setSingleLine(true);
					mail_tv_man.setEllipsize(TextUtils.TruncateAt.END);
				} else
					mail_bt_unfold.setVisibility(View.GONE);

				break;

			case 92:
				IMToast.getInstance(context).showToast("发送失败，请检查网络");
				ProgressDialogView(false);
				break;

			// Draft sent: result 200 with position tells the list to reload, then the screen
			// closes.
			case 93:
				IMToast.getInstance(context).showToast("发送成功");
				ProgressDialogView(false);
				Intent intent1 = new Intent();
				Bundle bd1 = new Bundle();
				intent1.setClass(OneMailActivity.this,
						MailMessageActivity.class);
				bd1.putInt("position", position);
				intent1.putExtras(bd1);
				OneMailActivity.this.setResult(200, intent1);
				finish();
				break;
			case 94:
				IMToast.getInstance(context).showToast(R.string.data_get_failure);
				break;
			case 95:
				IMToast.getInstance(context).showToast("移动失败，请检查网络");
				ProgressDialogView(false);
				break;
			// Move succeeded: result 400 with position, then finish with a fade transition.
			case 96:
				IMToast.getInstance(context).showToast("移动成功");
				ProgressDialogView(false);
				Intent ent = new Intent();
				Bundle bund = new Bundle();
				ent.setClass(OneMailActivity.this, MailMessageActivity.class);
				bund.putInt("position", position);
				ent.putExtras(bund);
				OneMailActivity.this.setResult(400, ent);
				finish();
				OneMailActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case 97:
				IMToast.getInstance(context).showToast("删除邮件失败，请检查网络");
				ProgressDialogView(false);
				break;
			case 98:
				IMToast.getInstance(context).showToast("删除邮件成功");
				ProgressDialogView(false);
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				intent.setClass(OneMailActivity.this, MailMessageActivity.class);
				bd.putInt("position", position);
				intent.putExtras(bd);
				OneMailActivity.this.setResult(200, intent);
				finish();
				break;
			case 99:// 消息拉取失败
				// Disabling the title button keeps the popup actions away from a mail whose body
				// failed to load; the retry panel takes the WebView's place.
				app_title_button.setEnabled(false);
				web.setVisibility(View.GONE);
				ll_refresh_webview.setVisibility(View.VISIBLE);
				tv_refresh_info.setText("加载失败,点击刷新");
				ll_refresh_subview.setVisibility(View.VISIBLE);
				ProgressDialogView(false);
				break;
			case 100:
				// Gives the body area a minimum of three fifths of GlobalShared.height; for
				// example, a height of 1920 gives 1920*3/5 = 1152.
				webRel.setMinimumHeight(GlobalShared.height*3/5);
				app_title_button.setEnabled(true);
				ll_refresh_webview.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);

				/**
				 * 判断收件人数目并显示
				 */
				if (oneMailMessage.getReceiverList().size() > 0)
					refreshReceiveNames();
				/**
				 * 判断是否本地直接取数据库
				 */
				if (isReadDataBase == 0) {
					// Only a mail fetched from the network (isReadDataBase 0) is passed to
					// updateMail, and the returned object replaces the field before rendering;
					// drafts, starred mails and local copies skip this.
					oneMailMessage = databasemanager
							.updateMail(oneMailMessage);
				}
				String message = oneMailMessage.getMessage();

				// The attachment panel is shown for an empty body and hidden otherwise, but the
				// attachment-count check below sets its visibility again, so that check decides
				// the final state.
				if (TextUtils.isEmpty(message))
					mail_fujian_ll_list_show.setVisibility(View.VISIBLE);
				else
					mail_fujian_ll_list_show.setVisibility(View.GONE);

				// The body is wrapped in html tags and loaded as UTF-8 against the server base
				// URL, so relative links and images in the mail resolve against that server.
				String infoMess = "<html>" + message + "</html>";
				web.loadDataWithBaseURL(CommonUtils.getInstance(context)
						.getServerURlWithYunschool(), infoMess, "text/html",
						"UTF-8", null);
				/**
				 * 标题根据附件是否存在去拼接上小图标
				 */
				if (oneMailMessage != null
						&& oneMailMessage.getAttachmentCount() > 0) {
					// Appends two non-breaking spaces and an img tag to the subject; Html.fromHtml
					// asks imgGetter for that image, which returns the attachment icon whatever
					// src is given.
					String title = oneMailMessage.getSubject()
							+ "&nbsp&nbsp<img src=\"file:///android_asset/icon_attachmen.png\" height=\"15px\" width=\"15px\"/>";
					Spanned sp = Html.fromHtml(title, imgGetter, null);
					mail_tv_mailtitle.setText(sp);

					/**
					 * 获取附件
					 */
					mail_fujian_ll_list_show.setVisibility(View.VISIBLE);
					// Rebuilt on each render, with one "name size" row per attachment in
					// getAttachments() order; the click handler relies on that order to map a row
					// index back to an attachment.
					list_attacthments_name = new ArrayList<String>();
					if (oneMailMessage.getAttachments() != null && oneMailMessage.getAttachments().size() > 0) {
						for (AttachmentFile mAttachmentFile : oneMailMessage
								.getAttachments()) {
							list_attacthments_name.add(mAttachmentFile
									.getFileName()
									+ " "
									+ mAttachmentFile.getFileSize());
						}
					}
					ShowAttachmentAdapter adapter = new ShowAttachmentAdapter(
							OneMailActivity.this, list_attacthments_name);
					mail_fujiang_list_view.setAdapter(adapter);
				} else {
					mail_fujian_ll_list_show.setVisibility(View.GONE);
				}
				ProgressDialogView(false);
				break;
			case 101:
				// Sent when view.do answers exactly "false\n". The screen reports result 200 so
				// the list can refresh, then finishes; the missing break only reaches default,
				// which does nothing.
				ProgressDialogView(false);
				Toast.makeText(context, "该邮件不存在", 500).show();
				Intent intent2 = new Intent();
				Bundle bd2 = new Bundle();
				intent2.setClass(OneMailActivity.this, MailMessageActivity.class);
				bd2.putInt("position", position);
				intent2.putExtras(bd2);
				OneMailActivity.this.setResult(200, intent2);
				finish();
			default:
				break;
			}
		}
	}

	/***
	 * 图片显示获取适配
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// Ignores source and the img size attributes: the icon is always bounded to an 18 dp
			// square converted to pixels with dip2px.
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_attachmen);
			drawable.setBounds(0, 0,
					dip_px_Util.dip2px(context, 18),
					dip_px_Util.dip2px(context, 18));
			return drawable;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView. init needs the inflated layout,
		// and onClick attaches listeners to the views init looks up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onemail_message);
		ActivityManagerUtil.addActivity(this);
		init();
		onClick();
	}

	/***
	 * 初始化
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		toplin = (LinearLayout) findViewById(R.id.mail_ll_toplin);
		mainlin = (LinearLayout) findViewById(R.id.mail_ll_mainlin);
		webRel = (LinearLayout) findViewById(R.id.mail_rel_neirong);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.app_quxiao);
		app_title_titleName.setText(R.string.mail_detial_title);
		app_title_button = ((Button) findViewById(R.id.app_title_button));
		app_title_button.setVisibility(View.VISIBLE);
		app_title_button
				.setBackgroundResource(R.drawable.selector_reply_bt_mail);
		// Reads the extras the list screen supplies: the serialized mail, its row position and the
		// folder type in "INBOX".
		oneMailMessage = (OneMailMessage) getIntent().getExtras().getSerializable(
				"oneMailInfo");
		position = getIntent().getExtras().getInt("position");
		INBOX = getIntent().getExtras().getInt(
				"INBOX");
		if (oneMailMessage == null)
			IMToast.getInstance(context).showToast(R.string.data_get_failure);
		else {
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
			// Stays disabled until message 100 confirms the body rendered.
			app_title_button.setEnabled(false);
			firstSructOneMessageView();
			WebSettings webSettings = web.getSettings();
			// Scripts in mail bodies do not run; pinch zoom works while the on-screen zoom buttons
			// stay hidden.
			webSettings.setJavaScriptEnabled(false);
			webSettings.setDisplayZoomControls(false);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			web.setWebViewClient(new MyWebViewClient());
			/***
			 * 初始化数据库
			 */
			databasemanager = DataBaseManager.getInstance(context);

			/***
			 * 这里就是先去数据库找有无此消息 如果有直接显示
			 */
			OneMailMessage MailMessage = databasemanager
					.selectOneMail(oneMailMessage.getMailFolderId());
			// A database copy found by folder id replaces the intent's mail. When neither copy has
			// a body or attachment JSON, the mail is fetched. Drafts (4) and starred (5) get
			// isReadDataBase 1, so message 100 skips updateMail; other folders get 0, so the
			// fetched result is stored. Otherwise the stored copy renders directly with
			// isReadDataBase 1.
			if (oneMailMessage != null) {
				if (MailMessage != null)
					oneMailMessage = MailMessage;
				String mess = oneMailMessage.getMessage();
				String attachmentsJson = oneMailMessage.getattachmentsJson();
				if (StringUtils.isBlank(mess)
						&& StringUtils.isBlank(attachmentsJson)) {
					if (INBOX == 4 || INBOX == 5)
						isReadDataBase = 1;
					else
						isReadDataBase = 0;
					getMailMessage();
				} else {
					isReadDataBase = 1;
					handler.sendEmptyMessage(100);
				}
			} else {
				isReadDataBase = 1;
				getMailMessage();
			}
		}
	}

	/**
	 * 初始化Popupwidow底部弹窗
	 */
	private void initPopupWindow() {
		// Chooses the popup rows by folder type: forward, reply and reply all for 0, 2, 3 and 5;
		// forward only for sent (1); send and edit for drafts (4). Any other value leaves
		// popuWindowList unchanged.
		switch (INBOX) {
		case 0:
		case 2:
		case 3:
        case 5:
			popuWindowList = new PopuWindowList(OneMailActivity.this,
					new int[] { R.string.mail_detial_transmit,
							R.string.mail_detial_reply,
							R.string.mail_detial_replyall });
			break;
		case 1:
			int[] itemList1 = { R.string.mail_detial_transmit };
			popuWindowList = new PopuWindowList(OneMailActivity.this, itemList1);
			break;
		case 4:
			popuWindowList = new PopuWindowList(OneMailActivity.this,
					new int[] { R.string.mail_detial_send,
							R.string.mail_detial_edit });
			break;
		default:
			break;
		}
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.popup_window, null);
		// Width is the display width minus 50 pixels; height wraps the list rows.
		popupWindow = new PopupWindow(contentView,
				getWindowManager().getDefaultDisplay().getWidth() - 50,
				LayoutParams.WRAP_CONTENT);
		pop_listView = (ListView) contentView.findViewById(R.id.pop_listView);
		pop_listView.setCacheColorHint(0);
		pop_listView.setDividerHeight(0);
		pop_listView.setAdapter(popuWindowList);
		/**
		 * 底部点击功能
		 */
		pop_listView.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String title;
				// arg2 is the tapped row, so each branch must match the row order chosen in the
				// switch above.
				switch (INBOX) {
				case 0: // 收件箱
				case 2: // 回收站
				case 3: // 搜索结果页面
				case 5: // 星标邮件
					// flag 2 opens the compose screen for forwarding. Attachments travel as a Gson
					// JSON string and recipients as a Serializable list.
					if (arg2 == 0) { // 转发 参数调用新邮件
						if (oneMailMessage != null) {
							Intent intent;
							title = oneMailMessage.getSubject();
							intent = new Intent(OneMailActivity.this,
									SendMailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("flag",
									2);
							bundle.putString("title", title);
							bundle.putString("message",
									oneMailMessage.getMessage());
							bundle.putString("mailFolderId",
									oneMailMessage.getMailFolderId());
							bundle.putString(
									"attachment",
									new Gson().toJson(oneMailMessage
											.getAttachments()));  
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
						} else
							IMToast.getInstance(context).showToast("网络异常，请稍后重试");
					} else if (arg2 == 1) { // 回复 参数调用新邮件
						Intent intent = new Intent(OneMailActivity.this,
								SendMailsActivity.class);

						Bundle bundle = new Bundle();
						bundle.putInt("flag",
								1);
						if (oneMailMessage != null
								&& oneMailMessage.getSubject() != null)
							title = oneMailMessage.getSubject();
						else
							title = "无主题";
						if (oneMailMessage != null) {
							bundle.putInt("inbox",
									INBOX);
							bundle.putString("title", title);
							bundle.putString("message",
									oneMailMessage.getMessage());
							bundle.putSerializable(
									"recever",
									(Serializable) oneMailMessage
											.getReceiverList());
							bundle.putString(
									"attachment",
									new Gson().toJson(oneMailMessage
											.getAttachments()));
							bundle.putString("mailFolderId",
									oneMailMessage.getMailFolderId());
							bundle.putString("date",
									oneMailMessage.getSendDate());
							bundle.putString("sendName",
									getSenderName());
							bundle.putString("sender",
									oneMailMessage.getSender());
							bundle.putString("sendtype", "normal");
							intent.putExtras(bundle);
							startActivity(intent);
						} else
							IMToast.getInstance(context).showToast("网络异常，请稍后重试");
					} else if (arg2 == 2) { // 回复全部
						Intent intent = new Intent(OneMailActivity.this,
								SendMailsActivity.class);

						Bundle bundle = new Bundle();
						bundle.putInt("flag",
								1);
						if (oneMailMessage != null
								&& oneMailMessage.getSubject() != null)
							title = oneMailMessage.getSubject();
						else
							title = "无主题";
						if (oneMailMessage != null) {
							bundle.putInt("inbox",
									INBOX);
							bundle.putBoolean("replyall", true);
							bundle.putString("title", title);
							bundle.putString("message",
									oneMailMessage.getMessage());
							bundle.putSerializable(
									"recever",
									(Serializable) oneMailMessage
											.getReceiverList());
							bundle.putString(
									"attachment",
									new Gson().toJson(oneMailMessage
											.getAttachments()));
							bundle.putString("mailFolderId",
									oneMailMessage.getMailFolderId());
							bundle.putString("date",
									oneMailMessage.getSendDate());
							bundle.putString("sendName",
									getSenderName());
							bundle.putString("sender",
									oneMailMessage.getSender());
							bundle.putString("sendtype", "normal");
							intent.putExtras(bundle);
							startActivity(intent);
						} else
							IMToast.getInstance(context).showToast("网络异常，请稍后重试");
					} 
					break;
				case 1: // 已发送
					// For sent mail only forwarding is offered; unlike the inbox forward, no
					// "sender" extra is added.
					if (arg2 == 0) { // 转发
						if (oneMailMessage != null) {
							title = oneMailMessage.getSubject();

							Intent intent = new Intent(OneMailActivity.this,
									SendMailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("flag",
									2);
							bundle.putString("title", title);
							bundle.putString("message",
									oneMailMessage.getMessage());
							bundle.putString("mailFolderId",
									oneMailMessage.getMailFolderId());
							bundle.putString(
									"attachment",
									new Gson().toJson(oneMailMessage
											.getAttachments()));
							bundle.putSerializable("recever",
									(Serializable) oneMailMessage
											.getReceiverList());
							bundle.putString("date",
									oneMailMessage.getSendDate());
							bundle.putString("sendName",
									oneMailMessage.getSenderName());
							intent.putExtras(bundle);
							startActivity(intent);
						} else
							IMToast.getInstance(context).showToast("网络异常，请稍后重试");
					}
					break;
				case 4:
					if (arg2 == 0) {
						// A draft goes out only with at least one recipient; with none, an alert
						// explains why and nothing is sent.
						if (oneMailMessage.getReceiverList().size() > 0) {
							// 待发送
							ProgressDialogView(true);
							Gson gson = new Gson();
							List<RecevicerInfo> recevicerList = new ArrayList<RecevicerInfo>();
							if (oneMailMessage.getReceiverList() != null
									&& oneMailMessage.getReceiverList().size() > 0) {
								for (ReceiverDTO info : oneMailMessage
										.getReceiverList()) {
									// Each recipient is converted to RecevicerInfo (uid, name,
									// type string) and the list is posted as one JSON string.
									RecevicerInfo recevicer = new RecevicerInfo();
									recevicer.setReceiver(info.getUid());
									recevicer.setReceiverName(info.getName());
									recevicer.setReceiverType(info
											.getTypeString());
									recevicerList.add(recevicer);
								}
							}
							String rece = gson.toJson(recevicerList);

							Map<String, String> map = new HashMap<String, String>();
							// status "1" and the draft's folder id go with the subject, body and
							// attachment JSON to sendMail.do.
							map.put("status", "1");
							map.put("receiver", rece);
							map.put("senderType",
									oneMailMessage.getSenderType());
							map.put("subject", oneMailMessage.getSubject());
							map.put("message", oneMailMessage.getMessage());
							map.put("id", oneMailMessage.getMailFolderId());

							map.put("attachment",
									new Gson().toJson(oneMailMessage
											.getAttachments()));

							String url = CommonUtils.getInstance(
									OneMailActivity.this).getServerURl()
									+ "/lexueserver/mail/sendMail.do";
							// Cancelling this screen's pending requests first leaves the send as
							// the only request under TAG.
							VolleyUtils.getInstance().cancelPendingRequests(TAG);
							VolleyUtils.getInstance().addToRequestQueue(
									new StringPostRequest(url, map,
											new Listener<String>() {
												@Override
												public void onResponse(
														String str) {
													// Any non-blank reply counts as sent. When the mail
													// has a folder id, the star is then cleared on the
													// server if it was set, and the local copy is deleted.
													if (str != null
															&& !str.trim()
																	.equals("")) {// 根据返回数据，判断是否发送成功
														if (StringUtils
																.isNotBlank(oneMailMessage
																		.getMailFolderId())) {
															if(oneMailMessage.getStar()==1)
																setNoStar(oneMailMessage.getMailFolderId());//取消星标
															databasemanager = DataBaseManager.getInstance(context);
															databasemanager.deteleMail(oneMailMessage.getMailFolderId());//删除数据库
														}
														handler.sendEmptyMessage(93);
													} else {
														handler.sendEmptyMessage(92);
													}
												}
											}, new ErrorListener() {
												@Override
												public void onErrorResponse(
														VolleyError arg0) {
													// Failure clears TAG requests and reports 92, which
													// drops the progress dialog.
													VolleyUtils.getInstance().cancelPendingRequests(TAG);
													handler.sendEmptyMessage(92);
												}
											}), TAG, 80 * 1000);
						} else {
							// Only an OK button is shown; the cancel button is hidden.
							final AlertDialog alert = new AlertDialog(
									OneMailActivity.this, OneMailActivity.this
											.getResources().getString(
													R.string.quitDialogInfo),
									OneMailActivity.this.getResources()
											.getString(R.string.mail_send_alert));
							alert.setOk(
									OneMailActivity.this.getResources()
											.getString(R.string.yes),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											alert.dismiss();
										}
									});
							alert.setCancleVisible(View.GONE);
							alert.show();
						}
					} else if (arg2 == 1) {
						/**
						 * 编辑
						 */
						Gson gson = new Gson();
						gson.toJson(oneMailMessage
								.getReceiverList());
						// flag 0 with isCaogao true opens the draft for editing. The whole mail is
						// passed under "onemailinfo", and attachment JSON only when message 100
						// built a non-empty attachment list.
						Intent intent = new Intent(context,
								SendMailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("flag",
								0);
						bundle.putString("title",
								oneMailMessage.getCaogaoSubject());
						bundle.putString("message",
								oneMailMessage.getMessage());
						bundle.putSerializable("recever",
								(Serializable) oneMailMessage.getReceiverList());
						bundle.putString("mailFolderId",
								oneMailMessage.getMailFolderId());
						bundle.putBoolean("isCaogao", true);
						bundle.putString("date", oneMailMessage.getSendDate());
						bundle.putString("sendName",
								oneMailMessage.getSenderName());
						bundle.putSerializable(
								"onemailinfo",
								oneMailMessage);
						bundle.putInt("position", position);
						if (list_attacthments_name != null
								&& list_attacthments_name.size() > 0)
							bundle.putString("attachment",
									new Gson().toJson(oneMailMessage
											.getAttachments()));
						intent.putExtras(bundle);
						((Activity) context).startActivityForResult(intent,
								300);
						finish();
					}
					break;
				default:
					break;
				}
				// Runs after every row tap, including taps whose action already finished the
				// screen.
				dismissPopupWindow();
			}
		});
		Button canle = (Button) contentView.findViewById(R.id.pop_btn_cancle);
		canle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissPopupWindow();
			}
		});
	}

	/**
	 * Also serves as lazy creation: with no window yet it builds one instead of dismissing, which
	 * is why the title button calls it before touching popupWindow.
	 */
	private void dismissPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopupWindow();
		}
	}
	/**
	 * 取消星标
	 * @param id
	 */
	private void setNoStar(final String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ids",id);
		map.put("isCancel", "true");
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(
				CommonUtils.getInstance(context).getServerURl() + "/lexueserver/mail/star.do", map,
				new Listener<String>() {

					@Override
					public void onResponse(String ss) {
						if (!ss.equals("") && ss.trim().equals("true")){
							String newStar = String.valueOf('0');
							databasemanager.updataMailBox(newStar, id);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.sendEmptyMessage(105);
					}
				}), DxMailMessageListAcitvity.class.getName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 200:
			Intent intent1 = new Intent();
			Bundle bd1 = new Bundle();
			intent1.setClass(OneMailActivity.this, MailMessageActivity.class);
			data.getIntExtra("position", 0);
			bd1.putInt("position", position);
			intent1.putExtras(bd1);
			OneMailActivity.this.setResult(200, intent1);
			finish();
			break;
		default:
			break;
		}
	}

	/***
	 * 一开始显示的图层view
	 */
	private void firstSructOneMessageView() {
		// Shows the sender name, falling back to the address when the name is empty. The subject
		// is plain text here; message 100 may add the attachment icon later.
		if (!TextUtils.isEmpty(oneMailMessage.getSenderName()))
			mail_tv_topMailName.setText(oneMailMessage.getSenderName());
		else if (oneMailMessage.getSender() != null)
			mail_tv_topMailName.setText(oneMailMessage.getSender());
		mail_tv_mailtitle.setText(oneMailMessage.getSubject());
		/**
		 * 收件人的名字显示
		 */
		refreshReceiveNames();
		mail_tv_time.setText(oneMailMessage.getSendDate());

	}

	/**
	 * 组合、显示收件人
	 */
	public void refreshReceiveNames() {
		// Joins recipient names with ";" and cuts the trailing one, e.g. A and B give "A;B". With
		// no recipients, drafts show an "empty" text and other folders a "loading" text.
		isShow = false;
		String allName = "";
		personnelInfoList = oneMailMessage.getReceiverList();
		for (int i = 0; personnelInfoList != null && i < personnelInfoList.size(); i++) {
			allName += personnelInfoList.get(i).getName() + ";";
		}
		if (personnelInfoList != null && personnelInfoList.size() > 0) {
			allName = allName.substring(0, allName.length() - 1);
			mail_tv_man.setText(allName);
		} else if (INBOX == 4)
			mail_tv_man.setText("收件人为空");
		else
			mail_tv_man.setText("收件人获取中");
		// post defers the check until after layout so getLineCount reflects the wrapped text;
		// message 10 then decides whether the unfold button shows.
		mail_tv_man.post(new Runnable() {
			public void run() {
				int lineCount = mail_tv_man.getLineCount();
				if (lineCount > 2) {
					isShow = true;
				} else {
					isShow = false;
				}
				handler.sendEmptyMessage(10);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with TAG. The list screen's requests and the unstar request use
		// other tags and are not cancelled.
		VolleyUtils.getInstance().cancelPendingRequests(TAG);
	}

	/**
	 * 点击事件
	 */
	private void onClick() {
		// Result 100 returns position and the current star value so the list can update the row's
		// star; onKeyDown does the same for the back key.
		app_back_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent data = new Intent(context, MailMessageActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("position", position);
				bd.putInt("star", oneMailMessage.getStar());
				data.putExtras(bd);
				setResult(100, data);
				finish();
			}
		});
		app_title_button.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// Guarantees popupWindow exists: the first tap creates it, later taps dismiss any
				// showing instance before it is shown again at the bottom.
				dismissPopupWindow();
				new ColorDrawable(0);
				popupWindow.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_white_gray_round_border));
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.update();
				popupWindow.showAtLocation(arg0, Gravity.BOTTOM, 0, 0);
			}
		});

		/***
		 * 加载失败时点击重新获取邮件内容
		 */
		ll_refresh_webview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMailMessage only queues the request, so the panel is disabled only while the
				// request is set up. Folder types 4 and 5 keep isReadDataBase 1 as in init.
				v.setEnabled(false);
				web.setVisibility(View.GONE);
				ll_refresh_webview.setVisibility(View.GONE);
				ll_refresh_subview.setVisibility(View.GONE);
				if (INBOX == 4 || INBOX == 5)
					isReadDataBase = 1;
				else
					isReadDataBase = 0;
				getMailMessage();
				v.setEnabled(true);
			}
		});

		/**
		 * 收件人右侧，展开的按钮点击事件
		 */
		mail_bt_unfold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isBtnFold true means expanded: a tap collapses the recipients to one line with
				// the down icon, the other state expands them with the up icon.
				if (isBtnFold) {
					mail_bt_unfold
							.setBackgroundResource(R.drawable.icon_mail_fold_down);
					isBtnFold = false;
					mail_tv_man.setSingleLine(true);
				} else {// unfold
					mail_bt_unfold
							.setBackgroundResource(R.drawable.icon_mail_fold_up);
					isBtnFold = true;
					mail_tv_man.setSingleLine(false);
				}
			}
		});

		/**
		 * 点击每一项附件进入下载
		 */
		mail_fujiang_list_view
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The row index picks the file path and attachment id from
						// getAttachments(); the download name is the user's own id + "/oneMail/" +
						// attachment id.
						Intent intent = new Intent();
						intent.setClass(OneMailActivity.this,
								DownLoadActivity.class);
						Bundle bd = new Bundle();
						bd.putStringArrayList(
								"getAttachs",
								list_attacthments_name);
						bd.putInt("item", arg2);
						bd.putString("path",
								oneMailMessage.getAttachments().get(arg2).getFilePath());
						bd.putString("id", oneMailMessage.getId());
						bd.putString("name", CommonUtils
								.getInstance(context).getOwnId()
								+ "/oneMail/"
								+ oneMailMessage.getAttachments().get(arg2)
										.getId());
						intent.putExtras(bd);
						startActivity(intent);
					}
				});
	}

	private void huifuDialog() {
		// Builds a dialog with two choices that move the mail to "sendbox" or "inbox" through
		// huifuPost.
		View view = View.inflate(OneMailActivity.this,
				R.layout.onemail_huifu_dialog, null);
		TextView onemail_dialog_tv_tofa = (TextView) view
				.findViewById(R.id.onemail_dialog_tv_tofa);// 移到发件箱
		TextView onemail_dialog_tv_toshou = (TextView) view
				.findViewById(R.id.onemail_dialog_tv_toshou);// 移到收件箱

		onemail_dialog_tv_tofa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				huifuPost("sendbox");// 移到发件箱
			}
		});

		onemail_dialog_tv_toshou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				huifuPost("inbox");// 移到收件箱
			}
		});

		huifuDialog = new Dialog(OneMailActivity.this);
		huifuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		huifuDialog.setContentView(view);

		Window window = huifuDialog.getWindow();
		window.getAttributes();// 获取对话框的参数

		getWindowManager().getDefaultDisplay();

		huifuDialog.show();

	}

	/***
	 * 恢复邮件 移动到指定文件夹
	 */
	private void huifuPost(String toFolder) {
		// Closes the choice dialog, shows progress, then calls move2otherFolder.do with
		// targetFolder; the answer becomes 96 on success or 95 on failure.
		huifuDialog.dismiss();
		handler.sendEmptyMessage(0);
		String url = CommonUtils.getInstance(this).getServerURl()
				+ "/lexueserver/mail/move2otherFolder.do";
		OperateMail(url, 96, 95, toFolder);
	}

	/***
	 * 删除
	 */
	private void deleteMail() {
		// Permanent delete; success 98 and failure 97 lead to result 200 and finish, or to a
		// toast.
		handler.sendEmptyMessage(0);
		String url = CommonUtils.getInstance(this).getServerURl()
				+ "/lexueserver/mail/delete.do";
		OperateMail(url, 98, 97);
	}

	/***
	 * 移动到回收站
	 */
	private void removeMail() {
		// Move to trash through updateMail2Delete.do, reporting with the same 98/97 codes as
		// deleteMail.
		handler.sendEmptyMessage(0);
		String url = CommonUtils.getInstance(this).getServerURl()
				+ "/lexueserver/mail/updateMail2Delete.do";
		OperateMail(url, 98, 97);
	}

	/***
	 * 对当前邮件执行移动、删除等操作
	 * 
	 * @param url
	 * @param successKey
	 * @param failKey
	 */
	private void OperateMail(String url, final int successKey, final int failKey) {
		// A null toFolder means no targetFolder parameter is sent.
		OperateMail(url, successKey, failKey, null);
	}

	private void OperateMail(String url, final int successKey,
			final int failKey, String toFolder) {
		Map<String, String> map = new HashMap<String, String>();
		if (toFolder != null)
			map.put("targetFolder", toFolder);
		// The folder id goes as "ids". Only a reply that trims to exactly "true" counts as
		// success, e.g. "true\n"; the local copy is then deleted from the database.
		map.put("ids", oneMailMessage.getMailFolderId());
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, map,
				new Listener<String>() {
					@Override
					public void onResponse(String str) {
						if (str.trim().equals("") || !str.trim().equals("true")) {// 根据返回数据，判断是否操作成功
							handler.sendEmptyMessage(failKey);
						} else {
							handler.sendEmptyMessage(successKey);
							databasemanager.deteleMail(oneMailMessage.getMailFolderId());// 删除数据库
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.sendEmptyMessage(failKey);
					}
				}), TAG);
	}

	/***
	 * 网络获取数据 此方法只是在非本地或者为空情况下使用
	 */
	private void getMailMessage() {
		// The folder id is captured before the request and written back onto the mail after the
		// merge.
		final String folderId = oneMailMessage.getMailFolderId();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", folderId);
		// Every outcome (99, 100, 101) dismisses this dialog in the handler.
		ProgressDialogView(true);
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(
				CommonUtils.getInstance(context).getServerURl() + "/lexueserver/mail/view.do", map,
				new Listener<String>() {
					@Override
					public void onResponse(String message) {
						if (message != null && !"".equals(message)) {
							// Exact text "false\n" means the server has no such mail; any other
							// non-empty reply is parsed as JSON.
							if (message.equals("false\n")) {
								handler.sendEmptyMessage(101);
							} else {
								try {
									Gson gson = new Gson();
									getMailMessage = gson.fromJson(message,
											OneMailMessage.class);
									oneMailMessage
											.setMailFolderId(folderId);
									oneMailMessage
											.setSubject(oneMailMessage
													.getSubject());
									// Body, attachment count and attachments always take the
									// server values, while the subject keeps its current value.
									oneMailMessage.setMessage(getMailMessage
											.getMessage());
									oneMailMessage
											.setAttachmentCount(getMailMessage
													.getAttachmentCount());
									oneMailMessage
											.setAttachments(getMailMessage
													.getAttachments());
									List<ReceiverDTO> receiverList = getMailMessage
											.getReceiverList();
									// Recipients are replaced only by a non-empty server list, so
									// an empty reply keeps the names already shown.
									if (receiverList != null
											&& !receiverList.isEmpty())
										oneMailMessage
												.setReceiverList(receiverList);
									if (oneMailMessage != null)
										handler.sendEmptyMessage(100);
									else
										handler.sendEmptyMessage(99);
								} catch (JsonSyntaxException e) {
									// Unparseable JSON shows the retry panel through 99 rather
									// than leaving the screen blank.
									e.printStackTrace();
									handler.sendEmptyMessage(99);
								} catch (ParseException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(99);
								}
							}
						} else
							handler.sendEmptyMessage(99);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.sendEmptyMessage(99);
					}
				}), TAG);
	}

	/***
	 * 
	 * 返回前一个界面
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key returns result 100 with position and star, like the header back button;
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent(OneMailActivity.this,
					MailMessageActivity.class);
			Bundle bd = new Bundle();
			bd.putInt("position", position);
			bd.putInt("star", oneMailMessage.getStar());
			data.putExtras(bd);
			OneMailActivity.this.setResult(100, data);

			OneMailActivity.this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 进度条设置
	 * */
	@Override
	public void ProgressDialogView(boolean show) {
		// Each true call creates and shows a new dialog that an outside touch cannot cancel; false
		// dismisses only the latest one, and only while it is showing.
		if (show) {
			pd = new ProgressDialog(this);
			pd.setMessage("加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		} else if (pd != null && pd.isShowing())
			pd.dismiss();
	}

	private String getSenderName() {
		// Prefers the display name, then the sender address, and never returns null, so the reply
		// extras always get a string.
		if (!TextUtils.isEmpty(oneMailMessage.getSenderName()))
			return oneMailMessage.getSenderName();
		else if (oneMailMessage.getSender() != null)
			return oneMailMessage.getSender();
		else 
			return "";
	}
}
