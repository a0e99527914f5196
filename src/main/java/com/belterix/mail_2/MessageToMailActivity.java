/*
 * Shows one mail in detail: it takes a mail id from the launching intent, and renders the body in
 * a WebView with the sender, subject, time, recipients and attachment list. init reads the local
 * database first and fetches from the server only when there is no local record or its body is
 * empty. Every path, database or network, reports through numbered Handler messages (100 success,
 * 101 failure, 99 missing mail), and OneMailHandler updates the views on the main thread. A lazily
 * built popup offers forward, reply and reply-all, each of which starts SendMailsActivity with the
 * loaded mail's fields in a Bundle.
 */
package com.belterix.mail_2;

import android.content.Context;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.BaseActivity;
import com.belterix.DownLoadActivity;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.mail_2.adapter.ShowAttachmentAdapter;
import com.belterix.mail_2.info.AttachmentFile;
import com.belterix.mail_2.info.OneMailMessage;
import com.belterix.mail_2.info.ReceiverDTO;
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

@SuppressWarnings("all")
public class MessageToMailActivity extends BaseActivity {

    /**
     * mainlin is the layout that MyWebViewClient.onPageFinished adds back into mail_scrollView
     * when isReload is true.
     */
    private LinearLayout app_back_lin, toplin, mainlin, webRel;
    private TextView app_back_title;
    private TextView app_title_titleName;
    private Button app_title_button;
    private LinearLayout mail_fujian_ll_list_show;
    private ListView mail_fujiang_list_view;
    private LinearLayout ll_refresh_webview;
    private TextView tv_refresh_info;
    private LinearLayout ll_refresh_subview;
    private ImageButton mail_bt_unfold;
    private TextView mail_tv_topMailName, mail_tv_time, mail_tv_man, mail_tv_mailtitle;
    /**
     * The mail being shown, set either from the database in init or from the parsed server JSON;
     * the handler and the popup actions read it, so they must cope with it still being null.
     */
    private OneMailMessage oneMailMessage;
    private WebView web;
    private MyScrollView mail_scrollView;
    private List<ReceiverDTO> personnelInfoList;
    private String mailId;
    private DataBaseManager databasemanager;
    /**
     * True while the recipient line is expanded to multiple lines; toggled by the fold button.
     */
    private boolean isBtnFold = false;
    /**
     * Written by refreshReceiveNames after layout (more than two recipient lines) and read by
     * handler message 10 to decide whether the fold button appears.
     */
    private boolean isShow = false;
    private boolean isReload = false; // true:正在重新加载数据
    /**
     * Set only when a local record exists but has an empty body; handler case 100 then calls
     * updateMailWithRead with the server copy.
     */
    private boolean isReadDataBase = false;// false:没有去读数据库；true读过数据库
    /**
     * One "fileName fileSize" entry per attachment, in attachment order, so a list position also
     * indexes getAttachments() in the item click handler.
     */
    private ArrayList<String> list_attacthments_name;
    private PopupWindow popupWindow;
    private PopuWindowList popuWindowList;
    private ListView pop_listView;
    /**
     * Chosen in handler case 100 from the sender type ("dept" gives 2, anything else 0) and passed
     * as "inbox" to the reply screens.
     */
    private int INBOX; // 判断来自于教师还是班级;// 0:教师信箱；2:班级信箱

    /**
     * All loading results arrive here as what-codes, so view changes happen on the main thread no
     * matter where the result came from.
     */
    private final Handler handler = new OneMailHandler(MessageToMailActivity.this);

    /**
     * Tags this screen's Volley requests so that onDestroy can cancel them by this tag.
     */
    private static final String TAG = "MessageToMailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        // Android requires the window feature to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onemail_message);
        ActivityManagerUtil.addActivity(this);
        // Precondition: the launching intent must carry extras with a "mailId" string; getExtras()
        // returning null would throw here.
        mailId = getIntent().getExtras().getString("mailId");
        init();
        onClick();
    }



    private void init() {
        toplin = (LinearLayout)findViewById(R.id.mail_ll_toplin);
        mainlin = (LinearLayout)findViewById(R.id.mail_ll_mainlin);
        webRel = (LinearLayout)findViewById(R.id.mail_rel_neirong);
        app_back_lin = (LinearLayout)findViewById(R.id.headview_back_lin);
        app_back_lin.setClickable(true);
        app_title_titleName = (TextView)findViewById(R.id.headview_title_text);
        app_back_title = (TextView)findViewById(R.id.headview_back_text);
        app_back_title.setText(R.string.app_quxiao);
        app_title_titleName.setText(R.string.mail_detial_title);
        app_title_button = (Button)findViewById(R.id.app_title_button);
        app_title_button.setVisibility(View.VISIBLE);
        app_title_button.setBackgroundResource(R.drawable.selector_reply_bt_mail);

        mail_fujian_ll_list_show = (LinearLayout)findViewById(R.id.mail_fujian_ll_list_show);
        mail_fujiang_list_view = (ListView)findViewById(R.id.mail_fujiang_list_view);
        ll_refresh_webview = (LinearLayout)findViewById(R.id.ll_refresh_webview);
        ll_refresh_subview = (LinearLayout)findViewById(R.id.ll_refresh_subview);
        tv_refresh_info = (TextView)findViewById(R.id.tv_refresh_info);
        mail_bt_unfold = (ImageButton)findViewById(R.id.mail_bt_unfold);
        web = (WebView)findViewById(R.id.mail_web_neirong);
        mail_scrollView = (MyScrollView)findViewById(R.id.mail_scrollView);
        mail_tv_time = (TextView)findViewById(R.id.mail_tv_time);
        mail_tv_man = (TextView)findViewById(R.id.mail_tv_man);
        mail_tv_mailtitle = (TextView)findViewById(R.id.mail_tv_mailtitle);
        mail_tv_topMailName = (TextView)findViewById(R.id.mail_tv_topMailName);

        // Hands the WebView to the custom scroll view before any content is loaded.
        mail_scrollView.setWebView(web);
        // Reply stays disabled until handler case 100 has a loaded mail; cases 99 and 101 disable
        // it again.
        app_title_button.setEnabled(false);

        WebSettings webSettings = web.getSettings();
        // Mail bodies are shown as static HTML; pinch zoom is allowed, but the on-screen zoom
        // buttons are hidden.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        web.setWebViewClient(new MyWebViewClient());

        databasemanager = DataBaseManager.getInstance(context);
        // Local-first load: a stored mail with a body is shown at once via message 100 without a
        // network call.
        OneMailMessage MailMessage = databasemanager.selectOneMailById(mailId);
        if (MailMessage != null) {
            if ((MailMessage.getMessage()).isEmpty()) { // 本地没有正文时从服务器获取
                isReadDataBase = true;
                getMailMessage();
            }
            else {
                oneMailMessage = MailMessage;
                handler.sendEmptyMessage(100);
            }

        }
        else {
            getMailMessage();
        }
    }

    /**
     * 初始化转发/回复/全部回复选项的popupWindow
     */
    private void initPopupWindow() {
        // The three string ids give the list positions used below: 0 forward, 1 reply, 2 reply
        // all.
        popuWindowList = new PopuWindowList(context, new int[]{R.string.mail_detial_transmit, R.string.mail_detial_reply,
                R.string.mail_detial_replyall});
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_window, null);
        // The width is the display width minus 50 pixels; for example, a 1080-pixel-wide screen
        // gives 1030.
        popupWindow = new PopupWindow(contentView, getWindowManager().getDefaultDisplay().getWidth() - 50,
                LayoutParams.WRAP_CONTENT);
        pop_listView = (ListView)contentView.findViewById(R.id.pop_listView);
        pop_listView.setCacheColorHint(0);
        pop_listView.setDividerHeight(0);// listview分割线设为0
        pop_listView.setAdapter(popuWindowList);
        pop_listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forward sends flag 2 and the raw sender name, but no inbox or sender account;
                // the reply branches add those.
                if (position == 0) {
                    if (oneMailMessage != null) {
                        Intent intent = new Intent(MessageToMailActivity.this.context, SendMailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("flag", 2);
                        bundle.putString("title", oneMailMessage.getSubject());
                        bundle.putString("message", oneMailMessage.getMessage());
                        bundle.putString("mailFolderId", oneMailMessage.getMailFolderId());// 存框架名字
                        // Attachments go as a JSON string because the Bundle has no direct slot
                        // for the attachment list.
                        bundle.putString("attachment", new Gson().toJson(oneMailMessage.getAttachments()));
                        bundle.putSerializable("recever", (Serializable)oneMailMessage.getReceiverList());
                        bundle.putString("date", oneMailMessage.getSendDate());
                        bundle.putString("sendName", oneMailMessage.getSenderName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else
                        IMToast.getInstance(MessageToMailActivity.this.context).showToast("网络异常，请稍后重试");
                }
                else if (position == 1) {
                    Intent intent = new Intent(MessageToMailActivity.this.context, SendMailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 1);// 1:回复 2:转发
                    String title;
                    // A null subject becomes "无主题" so the reply screen always receives a title.
                    if (oneMailMessage != null && oneMailMessage.getSubject() != null)
                        title = oneMailMessage.getSubject();
                    else
                        title = "无主题";
                    if (oneMailMessage != null) {
                        bundle.putInt("inbox", INBOX);
                        bundle.putString("title", title);
                        bundle.putString("message", oneMailMessage.getMessage());
                        bundle.putSerializable("recever", (Serializable)oneMailMessage.getReceiverList());
                        bundle.putString("attachment", new Gson().toJson(oneMailMessage.getAttachments()));
                        bundle.putString("mailFolderId", oneMailMessage.getMailFolderId());// 相应框架的名字
                        bundle.putString("date", oneMailMessage.getSendDate());
                        // Uses getSenderName(), so an empty display name falls back to the sender
                        // account.
                        bundle.putString("sendName", getSenderName());
                        bundle.putString("sender", oneMailMessage.getSender());// 发件人账号
                        bundle.putString("sendtype", "normal");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else
                        IMToast.getInstance(MessageToMailActivity.this.context).showToast("网络异常，请稍后重试");
                }
                else if (position == 2) {
                    Intent intent = new Intent(MessageToMailActivity.this.context, SendMailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 1);// 1:回复 2:转发
                    String title;
                    if (oneMailMessage != null && oneMailMessage.getSubject() != null)
                        title = oneMailMessage.getSubject();
                    else
                        title = "无主题";
                    if (oneMailMessage != null) {
                        bundle.putInt("inbox", INBOX);
                        // The only difference from plain reply is this "replyall" flag; every
                        // other extra matches position 1.
                        bundle.putBoolean("replyall", true);// 全部回复
                        bundle.putString("title", title);
                        bundle.putString("message", oneMailMessage.getMessage());
                        bundle.putSerializable("recever", (Serializable)oneMailMessage.getReceiverList());
                        bundle.putString("attachment", new Gson().toJson(oneMailMessage.getAttachments()));
                        bundle.putString("mailFolderId", oneMailMessage.getMailFolderId());// 相应框架的名字
                        bundle.putString("date", oneMailMessage.getSendDate());
                        bundle.putString("sendName", getSenderName());
                        bundle.putString("sender", oneMailMessage.getSender());// 发件人账号
                        bundle.putString("sendtype", "normal");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else
                        IMToast.getInstance(MessageToMailActivity.this.context).showToast("网络异常，请稍后重试");
                }
                // Runs after every item, including the null-mail toast paths, so the popup always
                // closes.
                dismissPopupWindow();
            }
        });
        Button canle = (Button)contentView.findViewById(R.id.pop_btn_cancle);
        canle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissPopupWindow();
            }
        });
    }

    /**
     * Doubles as the lazy initializer: when the popup has not been built yet, it builds it instead
     * of dismissing, which is why the reply button calls this before it uses popupWindow.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        else
            initPopupWindow();
    }

    /**
     * 根据一封邮件数据 首次构架其基本视图数据
     */
    private void firstSructOneMessageView() {
        // Prefers the display name, then the account; if both are missing, the label keeps its
        // layout text.
        if (!TextUtils.isEmpty(oneMailMessage.getSenderName())) {
            mail_tv_topMailName.setText(oneMailMessage.getSenderName());
        }
        else if (oneMailMessage.getSender() != null) {
            mail_tv_topMailName.setText(oneMailMessage.getSender());
        }
        mail_tv_mailtitle.setText(oneMailMessage.getSubject());
        refreshReceiveNames();
        mail_tv_time.setText(oneMailMessage.getSendDate());
    }

    /**
     * 刷新收件人，并判断收件人是否 超出 2 行高度,展示折叠按钮,或者不展示
     */
    public void refreshReceiveNames() {
        // Reset first so a stale true from an earlier mail cannot show the fold button before the
        // new line count is measured.
        isShow = false;
        String allName = "";
        personnelInfoList = oneMailMessage.getReceiverList();
        for (int i = 0; personnelInfoList != null && i < personnelInfoList.size(); i++) {
            allName += personnelInfoList.get(i).getName() + ";";
        }
        if (personnelInfoList != null && personnelInfoList.size() > 0) {
            // Drops the trailing separator; for example, recipients A and B build "A;B;", which
            // becomes "A;B". This is guarded because an empty list leaves allName as "".
            allName = allName.substring(0, allName.length() - 1);
            mail_tv_man.setText(allName);
        }

        // getLineCount() is valid only after the TextView has laid out the new text, so the check
        // is posted to run after layout, and then message 10 updates the fold button.
        mail_tv_man.post(new Runnable() {

            @Override
            public void run() {
                if (mail_tv_man.getLineCount() > 2) {
                    isShow = true;
                }
                else {
                    isShow = false;
                }
                handler.sendEmptyMessage(10);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels this screen's pending fetch, whose response would otherwise post to a destroyed
        // screen. The list screen's requests are left to complete.
        VolleyUtils.getInstance().cancelPendingRequests(TAG);
    }

    private void onClick() {
        // 返回键点击事件
        app_back_lin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 右上角按钮，回复按钮的点击事件
        app_title_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // On the first press this creates the popup; later presses dismiss any open one
                // before showing it again.
                dismissPopupWindow();// 隐藏未点开的pop
                ColorDrawable cd = new ColorDrawable(0);
                // The background drawable is set, along with focusable and touchable, before
                // showing, so the popup takes focus and touch input while it is open.
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_gray_round_border));
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.update();
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

            }
        });
        // 刷新按钮点击事件
        ll_refresh_webview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the web view and the retry panel, then refetches; the result comes back as
                // handler message 100, 99 or 101, which shows the right views again.
                v.setEnabled(false);
                web.setVisibility(View.GONE);
                ll_refresh_webview.setVisibility(View.GONE);
                ll_refresh_subview.setVisibility(View.GONE);
                getMailMessage();
                v.setEnabled(true);
            }
        });
        // 收件人折叠按钮点击事件
        mail_bt_unfold.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collapsing returns to one ellipsized line (as set by handler case 10); expanding
                // shows every recipient line.
                if (isBtnFold) {
                    mail_bt_unfold.setBackgroundResource(R.drawable.icon_mail_fold_down);
                    isBtnFold = false;
                    mail_tv_man.setSingleLine(true);
                }
                else {
                    mail_bt_unfold.setBackgroundResource(R.drawable.icon_mail_fold_up);
                    isBtnFold = true;
                    mail_tv_man.setSingleLine(false);
                }
            }
        });
        // listview item 点击事件
        mail_fujiang_list_view.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到显示附件界面
                Intent intent = new Intent();
                intent.setClass(context, DownLoadActivity.class);
                Bundle bd = new Bundle();
                bd.putStringArrayList("getAttachs", list_attacthments_name);
                bd.putInt("item", position);
                // position is valid for getAttachments() because list_attacthments_name was built
                // from that list in the same order.
                bd.putString("path", oneMailMessage.getAttachments().get(position).getFilePath());
                bd.putString("id", oneMailMessage.getId());
                // Builds a per-user storage key; for example, own id "u1" and attachment id "a9"
                // give "u1/oneMail/a9".
                bd.putString("name", CommonUtils.getInstance(context).getOwnId() + "/oneMail/"
                        + oneMailMessage.getAttachments().get(position).getId());
                intent.putExtras(bd);
                startActivity(intent);
            }
        });
    }

    private void getMailMessage() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mailId", mailId);
        // The progress dialog opened here is closed by handler cases 99, 100 and 101, which
        // together cover every path out of this request.
        ProgressDialogView(true);
        VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(context).getServerURl()
                + "/lexueserver/mail/view.do", map, new Response.Listener<String>() {

            @Override
            public void onResponse(String message) {
                // An empty or null body counts as a failure (101), while the exact text "false\n"
                // means the server has no such mail (99).
                if (message == null || "".equals(message)) {
                    handler.sendEmptyMessage(101);
                    return;
                }
                else if (message.equals("false\n")) {
                    handler.sendEmptyMessage(99);
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // Gson returns null for some inputs, such as an empty JSON document, so a null
                    // result goes down the same failure path as a parse exception.
                    oneMailMessage = gson.fromJson(message, OneMailMessage.class);
                    if (oneMailMessage != null) {
                        handler.sendEmptyMessage(100);
                    }
                    else {
                        handler.sendEmptyMessage(101);
                    }
                }
                catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(101);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(101);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are handled like an unparsable response: retry panel and
                // network toast.
                handler.sendEmptyMessage(101);
            }
        }), TAG);
    }

    /*----------------------附件图标的获取方式--------------------------------------------*/
    Html.ImageGetter imgGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String arg0) {
            // Ignores the requested source and always returns the bundled attachment icon, sized
            // to 18 by 18 dp, so every img tag in the subject HTML shows this icon.
            Drawable drawable;
            drawable = getResources().getDrawable(R.drawable.icon_attachmen);
            drawable.setBounds(0, 0, dip_px_Util.dip2px(MessageToMailActivity.this.context, 18), dip_px_Util.dip2px(MessageToMailActivity.this.context, 18));
            return drawable;
        }
    };
    /*----------------------附件图标的获取方式--------------------------------------------*/

    private class OneMailHandler extends WeakHandler<Context> {

        public OneMailHandler (Context attachedObject) {
            super(attachedObject);
        }

        @Override
        public void handleMessage(Message msg) {
            // What-codes: 0 shows progress, 3 reports no browser, 10 sets up the recipient fold
            // button, 99 closes for a missing mail, 100 renders the mail, 101 shows the retry
            // panel.
            super .handleMessage(msg);
            switch(msg.what) {
                case 0:
                    ProgressDialogView(true);
                    break;
                case 3:
                    Toast.makeText(MessageToMailActivity.this.context, "该设备没有安装浏览器，请先安装浏览器", 500).show();
                    break;
                case 10:// 展示刷新收件人的折叠按钮
                    // Three or more recipient lines shrink to one ellipsized line with a fold
                    // button; otherwise the button stays hidden and the text shows in full.
                    if (isShow) {
                        mail_bt_unfold.setVisibility(View.VISIBLE);
                        mail_tv_man.setSingleLine(true);
                        mail_tv_man.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    else
                        mail_bt_unfold.setVisibility(View.GONE);
                    break;
                case 99:
                    app_title_button.setEnabled(false);
                    web.setVisibility(View.GONE);
                    ll_refresh_webview.setVisibility(View.VISIBLE);
                    tv_refresh_info.setText("加载失败,点击刷新");
                    ll_refresh_subview.setVisibility(View.VISIBLE);
                    ProgressDialogView(false);
                    Toast.makeText(MessageToMailActivity.this.context, "该邮件不存在", 500).show();
                    // The failure views are set up first, but the screen then closes, since
                    // retrying cannot bring back a missing mail.
                    finish();
                    break;
                case 100:// webview展示
                    // Gives the body area at least three fifths of the stored height; for example,
                    // a height of 1920 gives 1152.
                    webRel.setMinimumHeight(GlobalShared.height * 3 / 5);
                    app_title_button.setEnabled(true);
                    ll_refresh_webview.setVisibility(View.GONE);
                    web.setVisibility(View.VISIBLE);
                    // INBOX is chosen here because the sender type is known only once the mail has
                    // loaded, before any reply can be started.
                    if ("dept".equals(oneMailMessage.getSenderType())) { // 判断时来自那个信箱 0：个人信箱 2：班级信箱
                        INBOX = 2;
                    }
                    else
                        INBOX = 0;
                    firstSructOneMessageView();

                    // The body is wrapped in html tags and loaded with the server URL as base, so
                    // relative links and images in the mail resolve against that server.
                    String infoMess = "<html>" + oneMailMessage.getMessage() + "</html>";
                    web.loadDataWithBaseURL(CommonUtils.getInstance(context).getServerURlWithYunschool(), infoMess, "text/html",
                            "UTF-8", null);
                    // The attachment icon and list depend on getAttachmentCount(); the name list
                    // is still built empty if getAttachments() is null, so the adapter always gets
                    // a list.
                    if (oneMailMessage != null && oneMailMessage.getAttachmentCount() > 0) {
                        String title = oneMailMessage.getSubject()
                                + "&nbsp&nbsp<img src=\"file:///android_asset/icon_attachmen.png\" height=\"15px\" width=\"15px\"/>";
                        Spanned sp = Html.fromHtml(title, imgGetter, null);
                        mail_tv_mailtitle.setText(sp);
                        mail_fujian_ll_list_show.setVisibility(View.VISIBLE);
                        list_attacthments_name = new ArrayList<String>();
                        if (oneMailMessage.getAttachments() != null && oneMailMessage.getAttachments().size() > 0) {
                            for (AttachmentFile mAttachmentFile : oneMailMessage.getAttachments()) {
                                // Each entry joins name and size with a space; for example,
                                // "a.pdf" and "12KB" give "a.pdf 12KB".
                                list_attacthments_name.add(mAttachmentFile.getFileName() + " " + mAttachmentFile.getFileSize());
                            }
                        }
                        ShowAttachmentAdapter adapter = new ShowAttachmentAdapter(MessageToMailActivity.this.context, list_attacthments_name);
                        mail_fujiang_list_view.setAdapter(adapter);
                    }
                    else {
                        mail_fujian_ll_list_show.setVisibility(View.GONE);
                    }
                    // Only a mail whose local copy had no body is written back here; a mail shown
                    // straight from the database is not updated.
                    if (isReadDataBase)
                        databasemanager.updateMailWithRead(oneMailMessage);// 并且把状态改为已读
                    ProgressDialogView(false);
                    break;
                case 101:
                    app_title_button.setEnabled(false);
                    web.setVisibility(View.GONE);
                    ll_refresh_webview.setVisibility(View.VISIBLE);
                    tv_refresh_info.setText("加载失败,点击刷新");
                    ll_refresh_subview.setVisibility(View.VISIBLE);
                    ProgressDialogView(false);
                    Toast.makeText(MessageToMailActivity.this.context, "获取失败，请检查网络", 500).show();
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * 监听界面的按键操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen directly and consumes the event, so the superclass never sees it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** 获取发件人姓名，没有为账号 */
    private String getSenderName() {
        // Falls back from the display name to the account, then to ""; for example, name "" and
        // account "x@y" give "x@y".
        return !TextUtils.isEmpty(oneMailMessage.getSenderName()) ? oneMailMessage.getSenderName()
                : oneMailMessage.getSender() != null ? oneMailMessage.getSender() : "";
    }

    // 建一个自己的webViewClient类
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Outside a reload, links in the mail open through an external ACTION_VIEW activity;
            // returning true keeps the WebView from navigating away from the mail.
            if (isReload) {
                view.loadUrl(url);
            }
            else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                // queryIntentActivities checks first that some app can handle the link, and if
                // none can, message 3 shows a toast asking the user to install a browser.
                if (list != null && list.size() > 0)
                    startActivity(intent);
                else {
                    handler.sendEmptyMessage(3);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super .onPageFinished(view, url);
            // The flag is cleared before mainlin is added back, so a later page-finished callback
            // cannot add it a second time.
            if (isReload) { // webview加载完后把主布局加回scrollview
                isReload = false;
                mail_scrollView.addView(mainlin);
            }
        }
    }

}
