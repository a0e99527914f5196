package com.belterix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.callback.TabFragmentCallBack;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.dialog.UpdataDialog;
import com.belterix.fragment.ContactFragment;
import com.belterix.fragment.RecentChatFragment;
import com.belterix.fragment.SettingFragemnt;
import com.belterix.fragment.WorkappFragment;
import com.belterix.getinfo.DoLoginUtil;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.GroupAndTeacherTree;
import com.belterix.model.SkyDriveInfo;
import com.belterix.model.User;
import com.belterix.model.Version;
import com.belterix.service.ChatListenerService;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.LogManager;
import com.belterix.util.NetWork_Util;
import com.belterix.util.StringUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WeakHandler;
import com.belterix.util.WindowsUtils;
import com.belterix.util.XmppTool;
import com.belterix.volley.StringPostRequest;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 主tab界面
 * <p/>
 * 实现各个模块切换显示，并加载对应模块的fragment
 *
 * @see RecentChatFragment ：最近对话
 * @see ContactFragment  ：通讯录
 * @see WorkappFragment  ：应用
 * @see SettingFragemnt ：系统设置
 */
public class CommonTabActivity extends BaseActivity implements TabFragmentCallBack {

    private final static String TAG = CommonTabActivity.class.getSimpleName();
    public InputMethodManager Input;
    public Context context;
    private CommonTabHandler handler = new CommonTabHandler(this);
    private FragmentTabHost mTabHost;
    private LayoutInflater layoutInflater;
    private Thread read301Thread;
    private RelativeLayout customtab_ll_progress;
    private DoLoginUtil doLoginUtil;
    private boolean isLogin = false;
    private boolean notification = false;
    private final Class[] fragmentArray = {RecentChatFragment.class, ContactFragment.class, WorkappFragment.class,
            SettingFragemnt.class};

    private String imAcount = "";
    private String errorAcount;
    private String userPassword; //用户密码
    private LoadingDialog pd;

    private CommonTabBroaadcastReceiver receiver;

    private ImageView vLoading;
    private AnimationDrawable animLogin;

    private static final int UPDATE_FRIEND = 103;
    private static final int UPDATE_MYFRIEND = 104;

    private String update_username;
    private String update_friendtype;

    private HashMap<String, String> updateMap = new HashMap<String, String>();

    private Thread friendstatethread;
    private boolean isfriendstate = false;

    /**
     * 广播接收
     */
    public class CommonTabBroaadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            update_username = intent.getStringExtra("from");
            update_friendtype = intent.getStringExtra("type");
            if (intent.getAction().equals("com.belterix.commmtab.command")) {
                handler.sendEmptyMessage(intent.getIntExtra("updateUI", 0));
            } else if (intent.getAction().equals("com.belterix.myfriend_updatefriend")) {
                if (intent.getStringExtra("type") == null && intent.getStringExtra("from") == null) {
                    handler.sendEmptyMessage(UPDATE_FRIEND);
                } else if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("*+-@=-*d*e*l*f*r*i*e*n*d")
                        && intent.getStringExtra("from") == null) {
                    // 删除好友的情况
                    handler.sendEmptyMessage(UPDATE_FRIEND);
                } else {
                    if (intent.getStringExtra("from") != null && intent.getStringExtra("type") != null) {
                        if (!updateMap.containsKey(intent.getStringExtra("from"))) {
                            updateMap.put(intent.getStringExtra("from"), intent.getStringExtra("type"));
                            handler.sendEmptyMessage(UPDATE_FRIEND);
                        } else if (updateMap.containsKey(intent.getStringExtra("from")) && !updateMap.get(intent.getStringExtra("from")).equals(intent.getStringExtra("type"))) {
                            updateMap.put(intent.getStringExtra("from"), intent.getStringExtra("type"));
                            handler.sendEmptyMessage(UPDATE_FRIEND);
                        }
                    }
                }
                // 单向好友添加，自动同意订阅
                if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d")) {
                    if (GlobalShared.getAllFriendMap(context).containsKey(intent.getStringExtra("from"))) {
                        // 如果这个好友是我还没有订阅的
                        if (GlobalShared.getAllFriendMap(context).get(intent.getStringExtra("from"))
                                .getStatus() == null) {
                            Presence per = new Presence(Presence.Type.subscribed);
                            per.setTo(intent.getStringExtra("from") + "@" + CommonUtils.getDomain());
                            per.setProperty("name", GlobalShared.getAllFriendMap(context).get(intent.getStringExtra("from")).getName());
                            per.setProperty("type", "ACCEPT");
                            try {
                                XmppTool.getInstance(context).getConnection().sendPacket(per);
                            } catch (XMPPException e) {
                                handler.sendEmptyMessage(2);
                                e.printStackTrace();
                            } catch (Exception e) {
                                handler.sendEmptyMessage(2);
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        notification = getIntent().getBooleanExtra("notification", false);
        if (notification) {
            sendCommonTabBroadcast(311,
                    "com.belterix.recent.command");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerUtil.addLabelActivity(this);
        context = this;
        if (!CommonUtils.getInstance(context).hasAccount()) {
            // 退出时的账号
            errorAcount = getIntent().getStringExtra("exitAcount");
            //没有账号数据，返回登录界面
            errorShow(null);
        } else {

            if (savedInstanceState != null)
                isLogin = savedInstanceState.getBoolean("isLogin");
            setContentView(R.layout.act_commontab);
            initView();
            Input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            doLoginUtil = new DoLoginUtil(context, handler);

            notification = getIntent().getBooleanExtra("notification", false);
            if (notification) {
                customtab_ll_progress.setVisibility(View.GONE);
                vLoading.clearAnimation();
                if (animLogin != null && animLogin.isRunning()) {
                    animLogin.stop();
                    animLogin.selectDrawable(0);
                }
            }

            final long delayMillis = isOnLine() ? 0 : 1000;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //注册广播
                    registerCommonTabReceiver();
                    //加载头像
                    GlobalShared.InitMyIcon(context);
                    //---------------未登录时延迟一秒后登录或重新加载联系人
                    if (0 != delayMillis) {
                        if (getIntent().getBooleanExtra("addAccount", false)) {
                            accountAuthLogin();//登录
                        } else {
                            //重新加载数据
                            GlobalShared.getTeacherNodeDataByNet(context, handler);
                        }
                    } else {
                        ReloadRoster();
                        isLogin = true;
                        customtab_ll_progress.setVisibility(View.GONE);
                        vLoading.clearAnimation();
                        if (animLogin != null && animLogin.isRunning()) {
                            animLogin.stop();
                            animLogin.selectDrawable(0);
                        }
                        notification = getIntent().getBooleanExtra("notification", false);
                        if (notification) {
                            sendCommonTabBroadcast(311,
                                    "com.belterix.recent.command");
                        }
                    }
                }

                @SuppressWarnings("deprecation")
                private void ReloadRoster() {
                    //----------重新加载花名册
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            doLoginUtil.getFriends(context);
                        }
                    }).start();
                }
            }, delayMillis);


        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * 重新请求更新联系人数据
     */
    private void updateData() {
        String url = CommonUtils.getInstance(context).getServerURl()
                + "/rs/lexue/common/getGroupAndTeacherTreeToCloud.do";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("friend", "my");
        VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String message) {
                        if (!"".equals(message) && !"sessionTimeout".equals(message)) {
                            final Gson gson = new Gson();
                            try {
                                final GroupAndTeacherTree groupAndTeacherTree = gson.fromJson(message, GroupAndTeacherTree.class);
                                if (groupAndTeacherTree != null) {
                                    GlobalShared.setFiendsTreeNodeDTOlist(groupAndTeacherTree.getFriend());
                                    handler.sendEmptyMessage(UPDATE_MYFRIEND);

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                if (GlobalShared.getGroupAndTeacherTree(context) != null) {
                                                    String filepath = CommonUtils.getInstance(context).getShareUtils().getString("accountId",
                                                            "") + "@" + CommonUtils.getDomain() + ".txt";

                                                    GlobalShared.getGroupAndTeacherTree(context).setFriend(groupAndTeacherTree.getFriend());
                                                    String msg = gson.toJson(GlobalShared.getGroupAndTeacherTree(context));

                                                    FileOutputStream out = context.openFileOutput(filepath, Context.MODE_PRIVATE);
                                                    byte[] mes = msg.replaceAll("\n", "\r\n").getBytes();
                                                    try {
                                                        out.write(mes);
                                                    } finally {
                                                        out.close();
                                                    }
                                                }

                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();

                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(-7);
                            } catch (Exception e) {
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
                }), CommonTabActivity.class.getName(), 20000);
    }

    private void sendCommonTabBroadcast(int flag, String action, String value) {
        Intent intent = new Intent(action);
        if (value != null) {
            intent.putExtra("key", value);
        }
        intent.putExtra("updateUI", flag);
        sendBroadcast(intent);
    }

    private void sendCommonTabBroadcast(int flag, String action) {
        sendCommonTabBroadcast(flag, action, null);
    }

    /**
     * 注册广播
     */
    private void registerCommonTabReceiver() {
        receiver = new CommonTabBroaadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belterix.commmtab.command");
        filter.addAction("com.belterix.myfriend_updatefriend");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (read301Thread != null && read301Thread.isAlive()) {
            read301Thread.interrupt();
            read301Thread = null;
        }
        //反注册广播
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        VolleyUtils.getInstance().cancelPendingRequests(CommonTabActivity.class.getName());
        updateMap.clear();
    }

    private void initView() {
        customtab_ll_progress = (RelativeLayout) findViewById(R.id.tab_customtab_ll_progress);
        layoutInflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        int count = fragmentArray.length;
        if (!isFinishing()) {
            for (int i = 0; i < count; i++) {
                TabHost.TabSpec tabSpec = mTabHost.newTabSpec(Constant.ConValue.mAppText[i] + "").setIndicator(createTabView(i));

                mTabHost.addTab(tabSpec, fragmentArray[i], null);
            }

            mTabHost.setCurrentTab(0);

            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);
                if (mTabHost.getCurrentTab() == i) {
                    tv.setTextColor(this.getResources().getColor(R.color.text_blue_color));
                } else {
                    tv.setTextColor(this.getResources().getColor(R.color.text_gray_color));
                }
            }

            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                @Override
                public void onTabChanged(String tabId) {
                    for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                        TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);
                        if (mTabHost.getCurrentTab() == i) {
                            tv.setTextColor(CommonTabActivity.this.getResources().getColor(R.color.text_blue_color));
                        } else {
                            tv.setTextColor(CommonTabActivity.this.getResources().getColor(R.color.text_gray_color));
                        }
                    }
                }
            });
        }

        // 登录中的gif
        vLoading = (ImageView)findViewById(R.id.login_loading_iv);
        if (animLogin == null) {
            animLogin = (AnimationDrawable)vLoading.getBackground();
        }
        vLoading.setVisibility(View.VISIBLE);
        if (!animLogin.isRunning())
            animLogin.start();
    }

    /**
     * 底部菜单内容
     *
     * @param index
     * @return
     */
    private View createTabView(final int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        RelativeLayout rl_message = (RelativeLayout) view.findViewById(R.id.rl_message);
        rl_message.setVisibility(View.GONE);
        ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
        imageview.setBackgroundResource(Constant.ConValue.mImageViewArray[index]);
        TextView tv = (TextView) view.findViewById(R.id.textview);
        tv.setText(Constant.ConValue.mTabText[index]);
        return view;
    }

    /**
     * 错误信息提示
     *
     * @param message 错误信息
     */
    private void errorShow(String message) {
        if (StringUtils.isNotBlank(message)) {
            IMToast.getInstance(context).showToast(message);
        }
        XmppTool.getInstance(context).closeConnection();//关闭联接
        Intent intent = new Intent();
        if (StringUtils.isNotBlank(errorAcount)) {
            intent.putExtra("errorAcount", errorAcount);
            errorAcount = null;
        }
        if (StringUtils.isNotBlank(userPassword)) {
            intent.putExtra("userPassword", userPassword);
            userPassword = null;
        }
        intent.setClass(context, MainLogin.class);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * 判断是否已登录
     *
     * @return
     */
    private boolean isOnLine() {
        return XmppTool.getInstance(context).isXmppLogin();
    }

    /**
     * 账户凭证登录
     */
    private void accountAuthLogin() {
        if (!NetWork_Util.hasNet(context)) {
            handler.sendEmptyMessage(-4);// 无网络
        } else {
            logining();
        }
    }

    private void logining() {
        doLoginUtil.authLogin();
    }


    private class CommonTabHandler extends WeakHandler<CommonTabActivity> {

        public CommonTabHandler(CommonTabActivity owner) {
            super(owner);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -20:
                    // 联系人在线模式变化
                    Presence Statuslinetreepresence = (Presence) msg.obj;
                    User user = GlobalShared.getAllUserMap(context)
                            .get(GetPersonalInfo.getUsernameWithFrom(Statuslinetreepresence.getFrom()));
                    if (user != null) {
                        user.setResource(Statuslinetreepresence.getFrom());
                        user.setMode(Statuslinetreepresence.getMode());
                        sendCommonTabBroadcast(msg.what, "com.belterix.contact.command",
                                GetPersonalInfo.getUsernameWithFrom(Statuslinetreepresence.getFrom()));
                    }
                    User user1 = GlobalShared.getAllFriendMap(context)
                            .get(GetPersonalInfo.getUsernameWithFrom(Statuslinetreepresence.getFrom()));
                    if (user1 != null) {
                        user1.setResource(Statuslinetreepresence.getFrom());
                        user1.setMode(Statuslinetreepresence.getMode());
                    }
                    break;
                case -19:
                    friendStateChange(msg, false);
                    break;
                case -18:
                    friendStateChange(msg, true);
                    break;
                case -10:
                    errorAcount = CommonUtils.getInstance(context).clearAccount();
                    errorShow("登录失败，账号或密码错误");
                    break;
                case -8://socket连接服务器出现异常
                    errorAcount = CommonUtils.getInstance(context).clearAccount();
                    errorShow("登录失败，网络或配置异常!");
                    break;
                case -7:
                    userPassword = CommonUtils.getInstance(context).getAccountPassword();
                    errorAcount = CommonUtils.getInstance(context).clearAccount();
                    errorShow("网络连接异常，请稍后尝试");
                    break;
                case -6:
                    errorShow("网络连接错误或此账号在其他位置登录，请重新登录");
                    break;
                case -5:
                    errorAcount = CommonUtils.getInstance(context).clearAccount();
                    errorShow("用户名或者密码错误");
                    break;
                case -4:
                    userPassword = CommonUtils.getInstance(context).getAccountPassword();
                    errorAcount = CommonUtils.getInstance(context).clearAccount();
                    errorShow("网络连接异常，请检查网络或退出后重新登录!");
                    break;
                case 10:
                    Version version = (Version) msg.obj;
                    if (version != null && version.isUpgrade() && !version.isForce()) {
                        //非强制升级
                        final UpdataDialog updataDialog = new UpdataDialog(context, version, handler, true);
                        updataDialog.show();
                    } else if (version != null && version.isUpgrade() && version.isForce()) {
                        //强制下载
                        Intent intent = new Intent(context, DownLoadActivity.class);
                        Bundle bd = new Bundle();
                        SkyDriveInfo skyDriveInfo = new SkyDriveInfo();
                        String fileName = context.getString(R.string.app_name) + version.getVersion() + ".apk";
                        skyDriveInfo.setFileName(fileName);
                        bd.putSerializable("skyDriveInfo", skyDriveInfo);
                        intent.putExtra("userMail", CommonUtils.getInstance(context).getOwnId() + "/UpdataDialog");
                        intent.putExtra("downloadURL", version.getUrl());
                        intent.putExtras(bd);
                        context.startActivity(intent);
                    }
                    break;
                case 12:
                    //退出成功
                    isLogin = false;
                    DataBaseManager.getInstance(context).UpdateMsgSendFail();
                    CommonUtils.getInstance(context).getNotificationManager().cancel(1);
                    String id = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "");
                    if ("".equals(id)) {
                        CommonUtils.getInstance(context).getShareUtils().saveString("im_account", "");
                    }
                    Intent intent = new Intent(context, MainLogin.class);
                    startActivity(intent);
                    ActivityManagerUtil.finishActivity();
                    break;
                case 96://通知联系人界面刷新
                    sendCommonTabBroadcast(msg.what, "com.belterix.contact.command");
                    break;
                case 97:
                    ProgressDialogView(false);
                    Intent inte = new Intent(context, MainLogin.class);
                    if (StringUtils.isNotBlank(imAcount)) {
                        inte.putExtra("errorAcount", imAcount);
                    }
                    startActivity(inte);
                    break;
                case UPDATE_FRIEND:
                    //修改花名册
                    updateData();
                    break;
                case UPDATE_MYFRIEND:
                    //发送广播，更新好友界面
                    Intent intent1 = new Intent("com.belterix.myfriend_updateui");
                    intent1.putExtra("from", update_username);
                    intent1.putExtra("type", update_friendtype);
                    sendBroadcast(intent1);
                    break;
                case 201:
                    LogManager.e("jihuiyi", "201");
                    isLogin = true;
                    //刷新聊天界面 联系人
                    sendCommonTabBroadcast(msg.what, "com.belterix.recent.command");
                    sendCommonTabBroadcast(msg.what, "com.belterix.contact.command");
                    // 启动接收消息服务
                    startServiceNow();

                    ExamineVersion();

                    HidenLoginBg();
                    break;
                case 301://登录后在后台刷新头像和花名册
                    get301Info();
                    break;
                case 404: //消息条数
                    int num = Constant.ConValue.ALL_MESSAGE;
                    if (CommonUtils.isShowNotice) {
                        if (num > 0)
                            CommonUtils.getInstance(context).showNotice();
                    }
                    RelativeLayout rel = (RelativeLayout) findViewById(R.id.rl_message);
                    TextView tv = (TextView) findViewById(R.id.tv_num);
                    if (rel != null) {
                        if (num > 0) {
                            rel.setVisibility(View.VISIBLE);
                            if (num < 100) {
                                tv.setText(num + "");
                            } else {
                                tv.setText("99+");
                            }
                        } else {
                            rel.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }

        }

        /**
         * 获取一些 基本的个人信息
         **/
        private void get301Info() {
            if (read301Thread == null || !read301Thread.isAlive()) {
                read301Thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        //-----------------------------------头像刷新----------
                        Bitmap bitmap = doLoginUtil.updateMyIcon();
                        if (bitmap != null) {
                            GlobalShared.myIcon = bitmap;
                        }
                        //------------------花名册刷新-----------------------
                        doLoginUtil.getFriends(context);
                        //-------------最近聊天的更新UI----------------------
                        sendCommonTabBroadcast(304,
                                "com.belterix.recent.command");
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                read301Thread.start();
            }
        }
    }

    /**
     * 开启服务--接收消息
     */
    private void startServiceNow() {
        Intent intent = new Intent();
        intent.setClass(this, ChatListenerService.class);
        startService(intent);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 4, 4, R.string.customtab_cencel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 4:
                quitDialog();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    private void quitDialog() {

        final AlertDialog alert = new AlertDialog(context,
                getResources().getString(R.string.quitDialogInfo),
                getResources().getString(R.string.quitDialogMessage));

        alert.setOk(getResources().getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isLogin = false;
                DataBaseManager.getInstance(context).UpdateMsgSendFail();
                CommonUtils.getInstance(context).getNotificationManager().cancel(1);
                String id = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "");
                if ("".equals(id)) {
                    CommonUtils.getInstance(context).getShareUtils().saveString("im_account", "");
                }
                ActivityManagerUtil.finishActivity();
                alert.dismiss();
            }
        });

        alert.setCancle(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * 联系人状态切换
     *
     * @param msg      消息
     * @param isFlag 状态
     */
    private void friendStateChange(Message msg, boolean isFlag) {
        Presence Onlinetreepresence = (Presence) msg.obj;
        String from = Onlinetreepresence.getFrom();
        String friendId = GetPersonalInfo.getUsernameWithFrom(from);
        boolean iscontain = false;
        if (GlobalShared.getAllUserMap(context) != null && GlobalShared.getAllUserMap(context).containsKey(friendId)) {//在所有可联系人中存在该好友
            //在线状态
            GlobalShared.getAllUserMap(context).get(friendId).setOnline(isFlag);
            //状态信息
            GlobalShared.getAllUserMap(context).get(friendId).setStatus(Onlinetreepresence.getStatus());
            //在线终端resource
            GlobalShared.getAllUserMap(context).get(friendId).setResource(from);
            if (isFlag) {
                GlobalShared.getAllUserMap(context).get(friendId).setMode(Presence.Mode.available);
            }
            iscontain = true;
            sendCommonTabBroadcast(msg.what, "com.belterix.contact.command",
                    friendId);
        }
        if (GlobalShared.getAllFriendMap(context) != null && GlobalShared.getAllFriendMap(context).containsKey(friendId)) {//在我的好友中存在该好友
            GlobalShared.getAllFriendMap(context).get(friendId).setOnline(isFlag);
            GlobalShared.getAllFriendMap(context).get(friendId).setStatus(Onlinetreepresence.getStatus());
            GlobalShared.getAllFriendMap(context).get(friendId).setResource(from);
            if (isFlag) {
                GlobalShared.getAllFriendMap(context).get(friendId).setMode(Presence.Mode.available);
            }
            if (!iscontain) {
                sendCommonTabBroadcast(msg.what,
                        "com.belterix.contact.command", friendId);
            }
        }
        if (isFlag) {
            GlobalShared.getOnlineFriendMap(context).put(friendId, true);
        } else {
            if (GlobalShared.getOnlineFriendMap(context).containsKey(friendId)) {
                GlobalShared.getOnlineFriendMap(context).remove(friendId);
            }
        }
    }

    private void setFriendmapByState(boolean isFlag, String friendId, Presence Onlinetreepresence, boolean iscontain, int what) {
        if (GlobalShared.getAllFriendMap(context) != null && GlobalShared.getAllFriendMap(context).containsKey(friendId)) {//在我的好友中存在该好友
            GlobalShared.getAllFriendMap(context).get(friendId).setOnline(isFlag);
            GlobalShared.getAllFriendMap(context).get(friendId).setStatus(Onlinetreepresence.getStatus());
            GlobalShared.getAllFriendMap(context).get(friendId).setResource(Onlinetreepresence.getFrom());
            if (isFlag) {
                GlobalShared.getAllFriendMap(context).get(friendId).setMode(Presence.Mode.available);
            }
            if (!iscontain) {
                sendCommonTabBroadcast(what,
                        "com.belterix.contact.command", friendId);
            }
        }
    }

    /**
     * 捕获返回键，回到桌面而不退出当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = true;
        //-----------用户点击的是返回键-----------------------------
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else if (keyCode == KeyEvent.KEYCODE_MENU && isLogin) {//屏蔽menu
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU && !isLogin) {//屏蔽menu
            return true;
        } else {
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }

    /**
     * 通过handler发送刷新消息
     */
    @Override
    public void reflashBottomItem(int MsgKey) {
        handler.sendEmptyMessage(MsgKey);
    }

    /**
     * 隐藏输入法
     */
    @Override
    public void HidenInputSoft() {
        WindowsUtils.HideInputManager(this);
    }

    /**
     * 设置软键盘默认隐藏
     */
    @Override
    public void setSoftInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * 退出当前的activity
     */
    @Override
    public void finishTabFragmentActivity() {
        this.finish();
    }

    private void ExamineVersion() {
        LogManager.i("xiaole", "jiance");
        CommonUtils.getInstance(context).checkLexueVision(context, handler);
    }

    /**
     * 去掉登录中背景
     */
    @Override
    public void HidenLoginBg() {
        customtab_ll_progress.setVisibility(View.GONE);
        vLoading.clearAnimation();
        if (animLogin != null && animLogin.isRunning()) {
            animLogin.stop();
            animLogin.selectDrawable(0);
        }

    }

}
