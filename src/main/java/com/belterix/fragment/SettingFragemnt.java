/*
 * Shows the signed-in user's name, signature, online state and avatar on a settings tab, and wires
 * its rows to other screens, to chat-history deletion and to logout. The view is inflated once and
 * kept in a field, so later onCreateView calls reuse it, while onResume refreshes the signature
 * and online state on each return. Logout is split across threads: the click handler cancels
 * pending requests and shows a loading dialog, UnRegisterUser clears the session on a worker
 * thread, and SettingHandler, on message 97, opens the login screen and finishes the host
 * activity.
 */
package com.belterix.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.Constant;
import com.belterix.MainLogin;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.SettingChildActivity;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.User;
import com.belterix.util.BitmapManager;
import com.belterix.util.CollectionUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.StringUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WeakHandler;
import com.belterix.util.XmppTool;

public class SettingFragemnt extends TabBaseFragment{
	
	private View view;
	/**
	 * Holds the IM account read at logout, so the login screen still gets it after the worker
	 * thread clears the stored account.
	 */
	private String imAcount = "";
	private RelativeLayout setting_delete;
	private Button setting_own_back;
	private RelativeLayout setting_rl_about;
	private TextView setting_tv_sign;
	private TextView tv_set_name;
	private ImageView iv_set_icon;
	private TextView tv_set_line;
	private RelativeLayout setting_people_base;
	private RelativeLayout setting_rl_base;
	private RelativeLayout setting_rl_sign;
	private RelativeLayout setting_rl_info;
	private BitmapManager bitmapManager;
	private AnimationDrawable anim;
	private TextView title_tab;
	private TextView app_title_titleName;
	private LoadingDialog pd;
	/**
	 * Receives the completion message that the logout worker thread sends.
	 */
	private final Handler handler = new SettingHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once. On later calls the cached view still sits in
		// its old parent, and adding it to a new container would throw, so that parent is emptied
		// first.
		if( view == null ){
			view = inflater.inflate(R.layout.tab_fragment_setup, null);
			setting_rl_about = (RelativeLayout) view.findViewById(R.id.setting_rl_about);
			setting_tv_sign = (TextView) view.findViewById(R.id.setting_tv_sign);
			tv_set_name = (TextView) view.findViewById(R.id.tv_set_name);
			iv_set_icon = (ImageView) view.findViewById(R.id.iv_set_icon);
			tv_set_line = (TextView) view.findViewById(R.id.tv_set_line);
			setting_own_back = (Button) view.findViewById(R.id.setting_own_back);
			setting_delete = (RelativeLayout) view.findViewById(R.id.setting_delete);
			setting_people_base = (RelativeLayout) view.findViewById(R.id.setting_people_base);
			setting_rl_base = (RelativeLayout) view.findViewById(R.id.setting_rl_base);
			setting_rl_sign = (RelativeLayout) view.findViewById(R.id.setting_rl_sign);
			setting_rl_info = (RelativeLayout) view.findViewById(R.id.setting_rl_info);
			title_tab = (TextView) view.findViewById(R.id.title_tab);
			title_tab.setText(R.string.setup);
			tv_set_name.setText(CommonUtils.getInstance(context).getShareUtils().getString("userName"));
			String accountSign = CommonUtils.getInstance(context).getShareUtils().getString("accountSign", "");
			// A blank signature leaves the layout's default text in place here, whereas onResume
			// writes the value even when it is empty.
			if(StringUtils.isNotBlank(accountSign)){
				setting_tv_sign.setText(accountSign);
			}
			
			// online state depends on the XMPP login
			if( XmppTool.getInstance(context).isXmppLogin()){
				tv_set_line.setText(getString(R.string.available));
			} else {
				tv_set_line.setText(getString(R.string.unable));
			}
			addListener();
		}else {
			removeViewSParent(view);
		}
		// Runs on every call, whether the view is cached or new, with a fresh BitmapManager keyed
		// by the stored accountId.
		bitmapManager = new BitmapManager(context);
		bitmapManager.loadAvatarBitmap(context, iv_set_icon,
				CommonUtils.getInstance(context).getShareUtils().getString("accountId")
						);
		
		return view;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void addListener() {
		setting_rl_info.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Looks up the own account in the shared user map and forwards its fields, so the
				// map must hold an entry for the own id.
				User user = (User) GlobalShared.getAllUserMap(context).get(GetPersonalInfo.getUsernameWithFrom(CommonUtils.getInstance(context).getOwnId()));
				Intent intent = new Intent();
				intent.setClass(context, PersonalMessage.class);
				intent.putExtra("userName", user.getName());
				intent.putExtra("sign", user.getStatus());
				intent.putExtra("touser", user.getFrom());
				intent.putExtra("setting", "setting");
				intent.putExtra("pinyin", user.getUserName());
				startActivity(intent);
			}
			
		});
		// delete all chat messages
		setting_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Built on the activity rather than the base context, because a dialog needs an
				// activity window.
				final AlertDialog alert = new AlertDialog( activity,
						getResources().getString(R.string.quitDialogInfo),"确定要删除聊天记录?");
				alert.setOk(getResources().getString(R.string.yes),
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								DataBaseManager.getInstance(context)
										.deleteMessageAll();
								IMToast.getInstance(context).showToast("删除成功");
								// After the database is wiped, the unread count is zeroed and the
								// host redraws its bottom items with code 404.
								Constant.ConValue.ALL_MESSAGE = 0;
								tabFragmentCallBack.reflashBottomItem(404);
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
		});
		setting_rl_sign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSettingChild(0);
			}
		});
		setting_rl_base.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSettingChild(1);
			}
		});
		setting_people_base.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSettingChild(2);
			}
		});
		setting_rl_about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSettingChild(3);
			}
		});
		// log out
		setting_own_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot start a second logout. It is not
				// re-enabled, because the host activity is finished afterwards.
				v.setEnabled(false);
				// Cancels queued Volley requests tagged with the host activity's class name before
				// the session is torn down.
				VolleyUtils.getInstance().cancelPendingRequests(CommonTabActivity.class.getName());
				ProgressDialogView(true);
				// Read on the UI thread before the worker clears the account, so the value
				// survives for the login screen.
				imAcount =  CommonUtils.getInstance(context).getShareUtils().getString("im_account", "");
				GlobalShared.clearData();
				UnRegisterUser();

			}
		});
	}
	private class SettingHandler extends
			WeakHandler<SettingFragemnt> {
		public SettingHandler(SettingFragemnt owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 97 is the only message handled. UnRegisterUser sends it as its last step, once
			// cleanup is done.
			case 97:
				ProgressDialogView(false);
				
				try {
					Intent inte = new Intent(context, MainLogin.class);
					// The account is passed to the login screen only if it is not blank.
					if(StringUtils.isNotBlank(imAcount)){
						inte.putExtra("errorAcount", imAcount);
					}
					startActivity(inte);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				// The host activity is finished through the callback only after the login screen
				// has been started.
				tabFragmentCallBack.finishTabFragmentActivity();
				break;
			default:
				break;
			}
		}

	}
	@Override
	public void onResume() {
		
		super.onResume();
		// Refreshes on each resume so that a signature changed in a child screen shows on return.
		// Unlike in onCreateView, a blank value here clears the text.
		String accountSign = CommonUtils.getInstance(context).getShareUtils().getString("accountSign", "");
		setting_tv_sign.setText(accountSign);
		if( XmppTool.getInstance(context).isXmppLogin()){
			tv_set_line.setText(getString(R.string.available));
		} else {
			tv_set_line.setText(getString(R.string.unable));
		}
	}

	/**
	 * Clears the local session on a background thread, then tells the handler to return to the login screen.
	 * */
	private void UnRegisterUser() {

		// Database and connection cleanup run off the UI thread. The handler message is sent after
		// every step above, so the login screen opens only once cleanup has finished.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				DataBaseManager.getInstance(context).cleanGruop();
				DataBaseManager.getInstance(context).UpdateMsgSendFail();
				// The signature is read and passed to closeConnection before clearAccount runs on
				// the next line.
				XmppTool.getInstance(context).closeConnection(true, CommonUtils.getInstance(context).getShareUtils().getString("accountSign", ""));
				CommonUtils.getInstance(context).clearAccount();
				GlobalShared.myIcon = null;
				CommonUtils.getInstance(context).getNotificationManager().cancel(1);
				CommonUtils.getInstance(context).getShareUtils().saveInt("lastsid", -1);
				// drop cached contact avatars
				CollectionUtil.clear(GlobalShared.headsMap);
				
				handler.sendEmptyMessage(97);

			}
		}).start();

		}

	
	/**
	 * Opens SettingChildActivity with a key that names the tapped row: 0 for sign, 1 for base, 2
	 * for people base and 3 for about.
	 */
	public void startSettingChild( int key ){
		Intent intent = new Intent();
		intent.setClass(context, SettingChildActivity.class);
		intent.putExtra("key", key);
		startActivity(intent);
		
	}
	
	/**
	 * Each show creates a new LoadingDialog and overwrites pd, so hiding dismisses only the latest
	 * one. Exceptions from showing or dismissing are printed and then ignored.
	 */
	public void ProgressDialogView(boolean isShow) {
		try {
			if (isShow) {
				pd = new LoadingDialog(activity);
				pd.show();
			} else {
				if (pd != null) {
					pd.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
