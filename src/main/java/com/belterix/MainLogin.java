/*
 * Login screen that also acts as the account authenticator activity. onCreate fills the fields
 * from the "errorAcount" and "userPassword" extras, writes fixed default IM and app server
 * settings to shared preferences, and starts a version check whose result comes back through the
 * handler as code 10. A login tap needs a network and non-blank trimmed credentials. login then
 * adds the account to AccountManager, or updates it, stores the id under "im_account", and
 * replaces this screen with CommonTabActivity. The back key opens a quit dialog instead of closing
 * the screen.
 */
package com.belterix;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.dialog.UpdataDialog;
import com.belterix.model.SkyDriveInfo;
import com.belterix.model.Version;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.NetWork_Util;
import com.belterix.util.StringUtils;

public class MainLogin extends AccountAuthenticatorActivity {
	private EditText login_ed_userName, login_ed_passWord;
	private Button login_bt_login, login_bt_setting;
	private Context context;
	private String versionName;
	private final int SETUP = 0, ABOUT = 1;
	/**
	 * Start as the intent extras, which may be null, and are overwritten with the trimmed field
	 * values on each login tap.
	 */
	private String ACCOUNTID, PWD;
	private RelativeLayout login_main_rl; //登入页面的布局
	private ImageView mLoginIv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题;
		setContentView(R.layout.main);
		ActivityManagerUtil.addLabelActivity(this);
		context = this;
		ACCOUNTID = getIntent().getStringExtra("errorAcount");
		PWD = getIntent().getStringExtra("userPassword");
		// init runs after context, ACCOUNTID and PWD are set, because it uses all three to save
		// settings and fill the fields.
		init();
		GlobalShared.isUnregister = false;
		addListener();

		/**
		 * 检测版本是否需要更新
		 */
		CommonUtils.getInstance(context).checkLexueVision(context, handler);

	}
	/**
	 * Assigned when the activity is constructed, so it already exists when onCreate hands it to
	 * the version check.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Version version;
			switch (msg.what) {
				/**
				 * 判断版本是否需要更新
				 */
				case 10:
					version = (Version) msg.obj;

					// A non-forced upgrade offers a dialog and a forced one goes straight to the
					// download screen; a null Version, or one with no upgrade, does nothing.
					if (version != null && version.isUpgrade() && ! version.isForce()) {
						new UpdataDialog(context, version, handler, true)
								.show();
					} else if (version != null && version.isUpgrade() && version.isForce()) {
						Intent intent = new Intent(context, DownLoadActivity.class);
						Bundle bd = new Bundle();
						SkyDriveInfo skyDriveInfo = new SkyDriveInfo();
						// The file name is the app name followed by the version, e.g. app name
						// "Chat" and version "2.1" give "Chat2.1.apk".
						String fileName = context.getString(R.string.app_name)+ version.getVersion() +".apk";
						skyDriveInfo.setFileName(fileName);
						bd.putSerializable("skyDriveInfo", skyDriveInfo);
						intent.putExtra("userMail", CommonUtils.getInstance(context).getOwnId()+"/UpdataDialog");
						intent.putExtra("downloadURL", version.getUrl());
						intent.putExtras(bd);
						context.startActivity(intent);
					}
					break;
				case 12:
					// The handler has no case that enables the button again, so after code 12
					// login stays blocked on this screen.
					login_bt_login.setEnabled(false);
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void init() {

		login_ed_userName = (EditText) this.findViewById(R.id.login_ed_userName);
		login_ed_passWord = (EditText) this.findViewById(R.id.login_ed_passWord);
		login_bt_login = (Button) this.findViewById(R.id.login_bt_login);
		login_bt_setting = (Button) this.findViewById(R.id.login_bt_setting);
        // Hidden from the start; the layout listener below hides it again on every keyboard
        // change.
        login_bt_setting.setVisibility(View.GONE);

// 设置默认服务器
        CommonUtils.getInstance(context).getShareUtils().saveString(
                Constant.SetConfigConstant.imserversettingsArrayKey[1],
                "im.chat-host.example"
        );
        // These writes run each time init runs, so any values saved earlier under index 1 and 2 of
        // both key arrays are replaced with the fixed host and port.
        CommonUtils.getInstance(context).getShareUtils().saveString(
                Constant.SetConfigConstant.imserversettingsArrayKey[2],
                "5222"
        );

        CommonUtils.getInstance(context).getShareUtils().saveString(
                Constant.SetConfigConstant.appserversettingsArrayKey[1],
                "www.app-host.example"
        );
        CommonUtils.getInstance(context).getShareUtils().saveString(
                Constant.SetConfigConstant.appserversettingsArrayKey[2],
                "80"
        );

        //判断当前的网络状态
		if(!NetWork_Util.hasNet(this)){
			// Only warns; the screen still loads, and the login tap checks the network again.
			IMToast.getInstance(context).showToast("无网络连接，请检查网络");
		}

		// setText treats a null extra as empty text, so a launch without extras shows blank
		// fields.
		login_ed_userName.setText(ACCOUNTID);
		login_ed_passWord.setText(PWD);

        login_main_rl = (RelativeLayout) findViewById(R.id.login_main_rl);
        login_main_rl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int preHeight = 0;
            @Override
            public void onGlobalLayout() {
                // The gap between root view height and layout height grows when the soft keyboard
                // opens; preHeight starts at 0, so the first pass with any nonzero gap also counts
                // as a change.
                int height = login_main_rl.getRootView().getHeight()
                        - login_main_rl.getHeight();
                // 判断当前页面的布局变是否被改变
                if(preHeight != height){
                    // 如果不相等，这说明当前的软键盘的状态切换了
                    preHeight = height;
                    login_bt_setting.setVisibility(View.GONE);
                }
            }

        });

	}

	/**
	 * 点击事件
	 */
	public void addListener() {

		// 登录
		login_bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 判断手机网络是否连接网络状态
				if (!NetWork_Util.hasNet(MainLogin.this)) {
					IMToast.getInstance(context).showToast("无网络连接，请检查网络");
				} else {
					// Trimming before the blank check means input made only of spaces is rejected.
					ACCOUNTID = login_ed_userName.getText().toString().trim();
					PWD = login_ed_passWord.getText().toString().trim();
					if (!StringUtils.isBlank(ACCOUNTID) && !StringUtils.isBlank(PWD)) {
						login();
					} else {
						IMToast.getInstance(context).showToast("请填写用户名和密码");
					}
				}
			}
		});

		// 设置
		login_bt_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainLogin.this,SettingActivity.class);
				startActivity(intent);
			}
		});

	}

	private void login() {
		if (StringUtils.isNotBlank(ACCOUNTID) && StringUtils.isNotBlank(PWD)) {
			try {
				addAccount();
				CommonUtils.getInstance(context).getShareUtils().saveString("im_account", ACCOUNTID);
				goIntent();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	private void addAccount() throws SecurityException {
		// The name is the trimmed id, and the type matches the one returned in the result extras
		// below.
		Account account = new Account(ACCOUNTID, "user.com.belterix.im");

		Bundle userdata = new Bundle();

		// The SERVER user data is read from the "IM_SERVER_URI" preference, with a fixed host as
		// default.
		String server = CommonUtils.getInstance(context).getShareUtils().getString("IM_SERVER_URI", "im.chat-host.example");

		userdata.putString("SERVER", server);

		Account exitAccount = CommonUtils.getInstance(context).getAccountById(ACCOUNTID);

        // An existing account gets the new password; addAccountExplicitly returns false for an
        // account that already exists, and then no authenticator result is set.
        if (exitAccount != null) {
			AccountManager.get(context).setPassword(exitAccount, PWD);
        }
		if (AccountManager.get(context).addAccountExplicitly(account, PWD,userdata)) {
			final Intent intent = new Intent();
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, login_ed_userName.getText().toString());
			intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "user.com.belterix.im");
			// Returns name and type both to the caller of the authenticator flow and as this
			// activity's result.
			this.setAccountAuthenticatorResult(intent.getExtras());
			setResult(RESULT_OK, intent);
		}
	}

	public void goIntent() {
		Intent intent = new Intent(this, CommonTabActivity.class);
		intent.putExtra("addAccount", true);
		startActivity(intent);
		finish();
		// Called right after finish so the switch to the tab screen runs without a transition
		// animation.
		overridePendingTransition(0, 0);
	}

	private void quitDialog() {
		final AlertDialog alert = new AlertDialog(this,
				getResources().getString(R.string.quitDialogInfo),
				getResources().getString(R.string.quitDialogMessage));
		alert.setOk(getResources().getString(R.string.yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						/**
						 * 退出所有程序
						 */
						ActivityManagerUtil.finishActivity();
						alert.dismiss();
					}
				});
		alert.setCancle(getResources().getString(R.string.cancle),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alert.dismiss();
					}
				});
		alert.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed here, so leaving the screen always needs confirmation in
			// the dialog.
			quitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
