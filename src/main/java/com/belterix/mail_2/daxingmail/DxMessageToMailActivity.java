/*
 * Shows one mail in detail. The mail comes from the local database when its body is already
 * stored; otherwise it is fetched by a POST keyed by mailId. Either way the result reaches the
 * handler as code 100, which fills the header, loads the body into the WebView and lists the
 * attachments. Failures become code 99 (mail missing, activity closes) or 101 (retry panel). The
 * reply button lazily builds a bottom popup whose rows forward, reply or reply-all by starting
 * DxSendMailActivity with the mail's fields in a Bundle. onCreate must run init before onClick,
 * because onClick attaches listeners to views that init looks up.
 */
package com.belterix.mail_2.daxingmail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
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

public class DxMessageToMailActivity extends BaseActivity{

	private static final String TAG ="DxMessageToMailActivity";
	private LinearLayout toplin;
	private LinearLayout mainlin;
	private LinearLayout webRel;
	private LinearLayout mail_fujian_ll_list_show;
	private LinearLayout app_back_lin;
	private LinearLayout ll_refresh_subview;
	private LinearLayout ll_refresh_webview;
	private ListView mail_fujiang_list_view;
	private MyScrollView mail_scrollView;
	private TextView mail_tv_topMailName;
	private TextView mail_tv_mailtitle ;
	private TextView app_back_title;
	private TextView app_title_titleName;
	private TextView mail_tv_man;
	private TextView mail_tv_time;
	private TextView tv_refresh_info;
	private ImageButton mail_bt_unfold;
	private Button app_title_button;
	private PopuWindowList popuWindowList;
	private PopupWindow popupWindow;
	private WebView web;
	private ListView pop_listView;
	
	/**
	 * Receivers of the current mail, reassigned from lezxMailMessage each time refreshReceiveNames
	 * rebuilds the receiver line.
	 */
	private List<DxReceiverDTO> personnelInfoList;

	private static final int REPLYALL = 102;
	private static final int REPLYONE = 103;

	/**
	 * True while the receiver line is expanded to several lines; it starts false, so the first tap
	 * on the unfold button expands it.
	 */
	private boolean isBtnFold =false;
	/**
	 * Set from the rendered line count of mail_tv_man: true when the names wrap past two lines,
	 * which makes handler code 10 show the unfold button.
	 */
	private boolean isShow = false; 
	private boolean isReload = false;
	/**
	 * True only when the database row existed with an empty body; code 100 then writes the freshly
	 * fetched mail back through updateMailWithReadWithDx.
	 */
	private boolean isReadDataBase =false;
	private String mailId ;
	/**
	 * Display strings of the form "fileName fileSize", built in the same order as
	 * getAttachments(), so a row position also indexes the matching attachment in the download
	 * click handler.
	 */
	private ArrayList<String> list_attacthments_name;
	/**
	 * Sent as "inbox" to the compose screen: 2 when the sender type is "dept", otherwise 0,
	 * recomputed each time code 100 is handled.
	 */
	private int INBOX;
	private DataBaseManager databasemanager;
	/**
	 * The mail being shown, set either from the database or from the parsed server reply; forward,
	 * reply, reply-all and attachment taps all read from it.
	 */
	private DxOneMailMessage lezxMailMessage;

	/**
	 * Ignores the src attribute and returns the attachment icon, 18 dp on each side, for every img
	 * tag, so the inline image in the title renders as that icon.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {  
		public Drawable getDrawable(String source) {  
			Drawable drawable = getResources().getDrawable(R.drawable.icon_attachmen);  
			drawable.setBounds(0, 0, dip_px_Util.dip2px(context,18), dip_px_Util.dip2px(context,18));
			return drawable;
		}  
	};

	private final Handler handler = new OneMailHandler(this);

	private class OneMailHandler extends WeakHandler<Context>{

		public OneMailHandler(Context owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every load outcome is posted here as a what code, so the views are changed only
			// inside this switch and not inside the network callbacks.
			switch (msg.what) {
			case 102://replyall
				ProgressDialogView(false);
				SearchFriend teacherid = (SearchFriend)msg.obj;
				replyall(teacherid);
				break;
			case 103:
				ProgressDialogView(false);
				SearchFriend friend = (SearchFriend)msg.obj;
				replyone(friend);
				break;
			// Posted by MyWebViewClient when no installed activity can open a tapped link.
			case 3:
				Toast.makeText(context, "该设备没有安装浏览器，请先安装浏览器", 500).show();
				break;
			// Arrives after refreshReceiveNames has measured the line count; the line is collapsed
			// to one line with an end ellipsis only when the button is shown.
			case 10://设置折叠按钮的显示与隐藏
				if(isShow){
					mail_bt_unfold.setVisibility(View.VISIBLE);
					mail_tv_man.setSingleLine(true);
					mail_tv_man.setEllipsize(TextUtils.TruncateAt.END);
				}else{
					mail_bt_unfold.setVisibility(View.GONE);
				}
				break;
			// Hides the progress dialog and reports a network problem with a toast.
			case -7:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				break;
			case 0:
				ProgressDialogView(true);
				break;
			// Success path for both the database and the network source. The minimum body height
			// is three fifths of the screen height, e.g. 1920 gives 1920*3/5 = 1152.
			case 100:
				webRel.setMinimumHeight(GlobalShared.height * 3 / 5);
				app_title_button.setEnabled(true);
				ll_refresh_webview.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
				if("dept".equals(lezxMailMessage.getSenderType())){
					INBOX = 2;
				}else{
					INBOX = 0;
				}
				 firstSructOneMessageView();
				 // The body is wrapped in html tags and loaded with the server URL (without port)
				 // as the base, so relative links and image paths in the mail resolve against that
				 // server.
				 String infoMess = "<html>"	+ lezxMailMessage.getMessage() + "</html>";
				 web.loadDataWithBaseURL(CommonUtils.getInstance(context).getServerURlWithoutPort(), infoMess, "text/html", "UTF-8", null);
				 if(lezxMailMessage!=null && lezxMailMessage.getAttachmentCount()>0){
					 // The subject is followed by two non-breaking spaces and an img tag;
					 // Html.fromHtml routes the tag through imgGetter, so the title ends with the
					 // attachment icon.
					 String title= lezxMailMessage.getSubject()+"&nbsp&nbsp"+ "<img src=\"file:///android_asset/icon_attachmen.png\" height=\"15px\" width=\"15px\"/>";
					 Spanned sp = Html.fromHtml(title, imgGetter, null);  
					 mail_tv_mailtitle.setText(sp);
					 mail_fujian_ll_list_show.setVisibility(View.VISIBLE);
					 list_attacthments_name = new ArrayList<String>();
					 
					 // The attachment count can be positive while the list is null or empty; the
					 // section is then shown with an empty list.
					 if(lezxMailMessage.getAttachments() != null && lezxMailMessage.getAttachments().size()>0){
						 for(AttachmentFile mAttachmentFile : lezxMailMessage.getAttachments()){
							 list_attacthments_name.add(mAttachmentFile.getFileName()+" "+mAttachmentFile.getFileSize());
						 }
					 }
					 
					 ShowAttachmentAdapter adapter = new ShowAttachmentAdapter(context, list_attacthments_name);
					 mail_fujiang_list_view.setAdapter(adapter);
				 }else{
					 mail_fujian_ll_list_show.setVisibility(View.GONE);
				 }
				 // Only the database path with an empty body sets isReadDataBase, so a mail that
				 // was already complete locally is not rewritten here.
				 if(isReadDataBase){
					databasemanager.updateMailWithReadWithDx(lezxMailMessage);
				 }
				ProgressDialogView(false);
				break;
			// The server answered exactly "false\n", meaning the mail does not exist. The retry
			// panel is set up, but the activity finishes right after.
			case 99:
				app_title_button.setEnabled(false);
				web.setVisibility(View.GONE);
				ll_refresh_webview.setVisibility(View.VISIBLE);
				tv_refresh_info.setText("加载失败,点击刷新");
				ll_refresh_subview.setVisibility(View.VISIBLE);
				ProgressDialogView(false);
				Toast.makeText(context, "该邮件不存在", 500).show();
				finish();
				break;
			// Network error, empty reply or unparsable JSON. The reply button stays disabled and
			// the retry panel appears; tapping it calls getMailMessage again.
			case 101:
				app_title_button.setEnabled(false);
				web.setVisibility(View.GONE);
				ll_refresh_webview.setVisibility(View.VISIBLE);
				tv_refresh_info.setText("加载失败,点击刷新");
				ll_refresh_subview.setVisibility(View.VISIBLE);
				ProgressDialogView(false);
				Toast.makeText(context, "获取失败，请检查网络",500).show();
				break;

			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onemail_message);
		ActivityManagerUtil.addActivity(this);
		// The extras must carry "mailId"; it drives both the database lookup in init and the POST
		// in getMailMessage.
		Bundle bundle =getIntent().getExtras();
		//mail_id 
		mailId = bundle.getString("mailId");
		// init has to come first, because onClick sets listeners on the views that init finds.
		init();
		onClick();
	}

	private void init(){
		toplin = (LinearLayout)findViewById(R.id.mail_ll_toplin);
		mainlin = (LinearLayout) findViewById(R.id.mail_ll_mainlin);//整个布局
		webRel = (LinearLayout) findViewById(R.id.mail_rel_neirong);

		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);

		app_title_titleName =(TextView) findViewById(R.id.headview_title_text);
		app_back_title =(TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.app_quxiao);
		app_title_titleName.setText(R.string.mail_detial_title);//标题
		app_title_button = (Button)findViewById(R.id.app_title_button);
		app_title_button.setVisibility(View.VISIBLE);
		app_title_button.setBackgroundResource(R.drawable.selector_reply_bt_mail);//回复按钮
		mail_fujian_ll_list_show = (LinearLayout)findViewById(R.id.mail_fujian_ll_list_show);
		mail_fujiang_list_view = (ListView) findViewById(R.id.mail_fujiang_list_view);
		ll_refresh_webview =(LinearLayout)findViewById(R.id.ll_refresh_webview);
		ll_refresh_subview = (LinearLayout)findViewById(R.id.ll_refresh_subview);
		tv_refresh_info =(TextView)findViewById(R.id.tv_refresh_info);
		mail_bt_unfold =(ImageButton)findViewById(R.id.mail_bt_unfold);//展开折叠收件人的按钮
		web = (WebView) findViewById(R.id.mail_web_neirong);
		mail_scrollView =(MyScrollView)findViewById(R.id.mail_scrollView);//ll上的ScrollView
		mail_tv_time =(TextView)findViewById(R.id.mail_tv_time);//发件日期
		mail_tv_man =(TextView)findViewById(R.id.mail_tv_man);//收件人
		mail_tv_mailtitle =(TextView)findViewById(R.id.mail_tv_mailtitle);//邮件标题
		mail_tv_topMailName =(TextView)findViewById(R.id.mail_tv_topMailName);//邮件发件人
		mail_scrollView.setWebView(web);//Scrollview加入webView

		// The reply button stays disabled until code 100 enables it, so the popup cannot act on a
		// mail that has not loaded.
		app_title_button.setEnabled(false);//先将回复按钮设为禁用
		WebSettings webSettings = web.getSettings();
		// JavaScript is off for mail bodies; zoom is supported through pinch and double tap while
		// the on-screen zoom buttons stay hidden.
		webSettings.setJavaScriptEnabled(false);
		webSettings.setDisplayZoomControls(false);
		//设置支持缩放
		webSettings.setBuiltInZoomControls(true);
		//设置支持双击缩放放大缩小
		webSettings.setSupportZoom(true);
		web.setWebViewClient(new MyWebViewClient());
		databasemanager = DataBaseManager.getInstance(context);
		//进入收件箱信息详情页的控制
		DxOneMailMessage MailMessage = databasemanager.selectOneMailByIdWithDx(mailId);
		if(MailMessage != null){
			if(MailMessage.getMessage().isEmpty()){//判断消息内容是否为空
				isReadDataBase = true;
				getMailMessage();//掉用自定义函数获取信息
			}else{
				lezxMailMessage= MailMessage;
				// The message is queued, so case 100 runs after onCreate has returned and after
				// onClick has attached its listeners.
				handler.sendEmptyMessage(100);
			}
		}else{
			getMailMessage();//掉用自定义函数获取信息
		}
	}

	/**
	 * 初始化回复按钮点击后的弹出窗口
	 */
	private void initPopupWindow(){
		// The row order here fixes the positions in onItemClick: 0 forwards, 1 replies, 2 replies
		// to all.
		popuWindowList = new PopuWindowList(context, new int[]{R.string.mail_detial_transmit,R.string.mail_detial_reply,R.string.mail_detial_replyall});
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_window, null);
		// The popup width is the display width minus 50 px, e.g. 1080 gives 1030, and its height
		// wraps the list.
		popupWindow = new PopupWindow(contentView, getWindowManager().getDefaultDisplay().getWidth()-50, LayoutParams.WRAP_CONTENT);
		pop_listView = (ListView) contentView.findViewById(R.id.pop_listView);
		pop_listView.setCacheColorHint(Color.TRANSPARENT);
		pop_listView .setDividerHeight(0);
		pop_listView.setAdapter(popuWindowList);
		pop_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击列表事件
				if(position == 0){
					if(lezxMailMessage != null){
						Intent intent = new Intent(context,DxSendMailActivity.class);
						Bundle bundle = new Bundle();
						// Flag 2 marks a forward, and the compose screen receives the sender name
						// as stored. The reply paths use flag 1 and the fallback from
						// getSenderName.
						bundle.putInt("flag", 2);
						bundle.putString("title", lezxMailMessage.getSubject());//标题
						bundle.putString("message", lezxMailMessage.getMessage());//邮件内容
						bundle.putString("mailFolderId", lezxMailMessage.getMailFolderId());
						bundle.putString("attachment", new Gson().toJson(lezxMailMessage.getAttachments()));//附件
						// putSerializable needs the cast; if the receiver list's runtime type were
						// not Serializable, this line would throw ClassCastException.
						bundle.putSerializable("recever", (Serializable) lezxMailMessage.getReceiverList());//收件人列表
						bundle.putString("date", lezxMailMessage.getSendDate());//日期
						bundle.putString("sendName", lezxMailMessage.getSenderName());//发件人
						intent.putExtras(bundle);

						startActivity(intent);
					}else{
						IMToast.getInstance(context).showToast("网络异常，请稍后重试");
					}
				}else if(position == 1){
					replyone(null);
				}else if(position ==2){
					replyall(null);
				}
				// Runs after every row. The popup already exists at this point, so
				// dismissPopupWindow only closes it.
				dismissPopupWindow();
			}
		});
		Button canle =(Button)contentView.findViewById(R.id.pop_btn_cancle);
		canle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupWindow();
			}
		});

	}

	private void getTeacherid(String userid,final int msgid){
		ProgressDialogView(true);
		String send_mail = CommonUtils.getInstance(context).getServerURl()+"/lexueserver/department/queryteacher.do";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userId", userid);
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String message) {
				if(!"".equals(message) && !"sessionTimeout".equals(message)) {
					Gson gson = new Gson();
					try {
						SearchFriend searchFriend = gson.fromJson(message,SearchFriend.class);	
						if(searchFriend!=null){
							Message msg = handler.obtainMessage(msgid,searchFriend);
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(-7);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-7);
					}
				}else{
					handler.sendEmptyMessage(-7);
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(-7);
			}
		};
		StringPostRequest post = new StringPostRequest(send_mail, map, listener, error);
		VolleyUtils.getInstance().addToRequestQueue(post,DxMessageToMailActivity.class.getName(),20000);
	}

	/**
	 * Starts the compose screen in reply mode (flag 1). The subject defaults to "无主题" when
	 * missing, and the sender name comes from getSenderName. Without a loaded mail, only a toast
	 * is shown.
	 */
	private void replyone(SearchFriend searchFriend){
		Intent intent = new Intent(context,DxSendMailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", 1);
		//邮件标题
		String title = "无主题";
		if(lezxMailMessage != null){
			if(lezxMailMessage.getSubject() != null){
				title = lezxMailMessage.getSubject();   
			}
		}
		//设置传递内容
		if(lezxMailMessage != null){
			bundle.putInt("inbox", INBOX); 
			bundle.putString("title", title);  
			bundle.putString("message", lezxMailMessage.getMessage());//邮件内容
			bundle.putSerializable("recever", (Serializable)lezxMailMessage.getReceiverList());//收件人列表
			bundle.putString("attachment",new Gson().toJson(lezxMailMessage.getAttachments()));
			bundle.putString("mailFolderId",lezxMailMessage.getMailFolderId());
			bundle.putString("date",lezxMailMessage.getSendDate());//日期
			bundle.putString("sendName",getSenderName());//发件人

			bundle.putString("sender", lezxMailMessage.getSender());//发件人

			bundle.putString("sendtype", "normal");
			intent.putExtras(bundle);

			startActivity(intent);
		}else{
			IMToast.getInstance(context).showToast("网络异常，请稍后重试");
		}
	}

	/**
	 * 	回复所有人
	 */
	private void replyall(SearchFriend searchFriend){
		Intent intent = new Intent(context,DxSendMailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", 1);
		//邮件标题
		String title = "无主题";
		if(lezxMailMessage != null){
			if(lezxMailMessage.getSubject() != null){
				title =lezxMailMessage.getSubject();   
			}
		}
		//设置传递内容
		if(lezxMailMessage != null){
			bundle.putInt("inbox", INBOX); 
			bundle.putBoolean("replyall",true);
			bundle.putString("title", title);//邮件标题
			bundle.putString("message", lezxMailMessage.getMessage());//邮件内容
			bundle.putSerializable("recever", (Serializable)lezxMailMessage.getReceiverList());//收件人列表
			bundle.putString("attachment",new Gson().toJson(lezxMailMessage.getAttachments()));
			bundle.putString("mailFolderId",lezxMailMessage.getMailFolderId());
			bundle.putString("date",lezxMailMessage.getSendDate());//日期
			bundle.putString("sendName",getSenderName());//发件人
			bundle.putString("sender", lezxMailMessage.getSender());//发件人
			bundle.putString("sendtype", "normal");
			intent.putExtras(bundle);

			startActivity(intent);
		}else{
			IMToast.getInstance(context).showToast("网络异常，请稍后重试");
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//重新加载时由WebView打开链接，否则交给系统浏览器打开
			if(isReload){
				view.loadUrl(url);
			}else{
				// Hands the link to another app through ACTION_VIEW, checking first with
				// queryIntentActivities so that startActivity is not called when nothing can
				// handle the URL.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,0);
				if(list != null && list.size()>0){
					startActivity(intent);
				}else{
					handler.sendEmptyMessage(3);
				}
			}
			// Returning true in both branches stops the WebView from navigating away from the mail
			// body on its own.
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			//重新加载后将主布局加回ScrollView
			if(isReload){
				isReload= false;
				mail_scrollView.addView(mainlin);
			}
		}


	}


	/**
	 * The header shows the sender name, falls back to the sender field, and leaves the text
	 * unchanged when both are missing.
	 */
	private void firstSructOneMessageView(){
		if(!TextUtils.isEmpty(lezxMailMessage.getSenderName())){
			mail_tv_topMailName.setText(lezxMailMessage.getSenderName());//发件人名称
		}else{
			if(lezxMailMessage.getSender() != null){
				mail_tv_topMailName.setText(lezxMailMessage.getSender());
			}
		}
		mail_tv_mailtitle.setText(lezxMailMessage.getSubject()) ;//设置邮件标题
		refreshReceiveNames();
		mail_tv_time.setText(lezxMailMessage.getSendDate());//显示邮件接收时间
	}

	
	/**
	 * Joins receiver names with ";" and then cuts the last character, e.g. ["A","B"] gives "A;B;"
	 * and then "A;B". A null or empty list leaves the text unchanged.
	 */
	public void refreshReceiveNames(){//刷新收件人姓名的显示
		isShow = false;
		String allName = "";
		personnelInfoList = lezxMailMessage.getReceiverList();
		
		for(int i=0;personnelInfoList!=null && i<personnelInfoList.size();i++){
			allName = allName+personnelInfoList.get(i).getReceiverName()+";";
		}
		
		
		if(personnelInfoList!=null && personnelInfoList.size() >0){
			allName = allName.substring(0, allName.length()-1);
			mail_tv_man.setText(allName);//设置邮件收件人名称名字
		}
		// post defers the check until the text view has been laid out, because getLineCount
		// reflects the rendered text only after layout.
		mail_tv_man.post(new Runnable() {
			@Override
			public void run() {
				if(mail_tv_man.getLineCount()>2)//判断是否需要展开与折叠的按钮
					isShow = true;
				else
					isShow = false;
				handler.sendEmptyMessage(10);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the mail fetch, which is tagged with TAG. The list screen's requests are left to
		// complete.
		VolleyUtils.getInstance().cancelPendingRequests(DxMessageToMailActivity.TAG);
	}

	private void onClick(){
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		app_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On the first tap popupWindow is still null, so this call builds it; on later
				// taps it closes any open popup before it is shown again.
				dismissPopupWindow();
				new ColorDrawable(0x00);//透明色
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_gray_round_border));
				//返回键后，popupwindow自动消失
				popupWindow.setFocusable(true);//要为popupWindow设置一个背景才有效
				popupWindow.setTouchable(true);
				//更新popupWindow的状态
				popupWindow.update();
				//显示在屏幕底部
				popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

			}
		});

		ll_refresh_webview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMailMessage only queues the request, so the view is re-enabled at once, not
				// when the response arrives.
				v.setEnabled(false);
				web.setVisibility(View.GONE);
				ll_refresh_webview.setVisibility(View.GONE);
				ll_refresh_subview.setVisibility(View.GONE);
				getMailMessage();//调用自定义函数获取邮箱中的信息
				v.setEnabled(true);
			}
		});

		mail_bt_unfold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between a single collapsed line and the full multi-line receiver list,
				// swapping the arrow icon to match.
				if(isBtnFold){
					mail_bt_unfold.setBackgroundResource(R.drawable.icon_mail_fold_down);//向下的箭头
					isBtnFold = false;
					mail_tv_man.setSingleLine(true);//将收件人设置为一行
				}else{
					mail_bt_unfold.setBackgroundResource(R.drawable.icon_mail_fold_up);//向上的箭头
					isBtnFold=true;
					mail_tv_man.setSingleLine(false);//将收件人设置为多行
				}
			}
		});

		mail_fujiang_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context, DownLoadActivity.class);
				Bundle bd = new Bundle();
				bd.putStringArrayList("getAttachs",list_attacthments_name);
				bd.putInt("item",position);
				// The position indexes getAttachments() directly; this relies on
				// list_attacthments_name having been built in the same order in case 100.
				bd.putString("path",lezxMailMessage.getAttachments().get(position).getFilePath());
				bd.putString("id", lezxMailMessage.getId());
				// Passes a storage name of the form "<ownId>/oneMail/<attachmentId>" to the
				// download screen.
				bd.putString("name", CommonUtils.getInstance(context).getOwnId()+"/oneMail/"+lezxMailMessage.getAttachments().get(position).getId());
				intent.putExtras(bd);
				startActivity(intent);
			}
		});
	}


	/**
	 * POSTs mailId and turns every outcome into a handler code: an empty or null reply, a parse
	 * error, a null parse result or a Volley error give 101, the exact text "false\n" gives 99,
	 * and a parsed mail gives 100.
	 */
	private void getMailMessage() {
		Map<String,String> map = new HashMap<String, String>();
		map.put("mailId", mailId);
		ProgressDialogView(true);
		String url = CommonUtils.getInstance(context).getServerURl()+"/lexueserver/mail/view.do";
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String message) {
				if(message != null && !"".equals(message)){
					if(message.equals("false\n")){
						handler.sendEmptyMessage(99);
					}else{
						try{
							Gson gson = new Gson();
							// The field is assigned before the handler runs, so code 100 reads the
							// mail parsed here.
							lezxMailMessage = gson.fromJson(message,DxOneMailMessage.class);
							if(lezxMailMessage != null){
								handler.sendEmptyMessage(100);
							}else{
								handler.sendEmptyMessage(101);
							}
						}catch (JsonSyntaxException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(101);
						}catch (ParseException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(101);
						}
					}
				}else{
					handler.sendEmptyMessage(101);
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(101);
			}
		};
		StringPostRequest post = new StringPostRequest(url, map, listener, error);
		VolleyUtils.getInstance().addToRequestQueue(post,DxMessageToMailActivity.TAG);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back simply finishes the activity and returns true to consume the event; all other keys
		// go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Serves as both the closer and the lazy builder: with no popup it builds one through
	 * initPopupWindow instead of dismissing.
	 */
	private void dismissPopupWindow(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}else{
			initPopupWindow();
		} 
	}


	/**
	 * Returns the sender name, otherwise the sender field, otherwise "". This gives the compose
	 * screen a non-null value, unlike the header fallback in firstSructOneMessageView.
	 */
	private String getSenderName(){
		return TextUtils.isEmpty(lezxMailMessage.getSenderName())? 
				((lezxMailMessage.getSender()!=null)?lezxMailMessage.getSender():""):lezxMailMessage.getSenderName();
	}
}
