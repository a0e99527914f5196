/*
 * Base activity that listens for an in-app command broadcast and reacts with a re-login prompt or
 * a full logout. onCreate registers a receiver for "com.belterix.baseact.command", and onDestroy
 * unregisters it. The receiver forwards the "updateUI" int extra to the handler. Code 307 shows a
 * re-login dialog, but only in the activity currently on top. Confirming restarts
 * ChatListenerService and broadcasts a re-login action. Cancelling shows a loading dialog and
 * clears stored account data on a worker thread, which then posts 97 to return to the login
 * screen.
 */
package com.belterix;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.ReloginDialog;
import com.belterix.service.ChatListenerService;
import com.belterix.util.CollectionUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.LoadingDialog;
import com.belterix.util.StringUtils;
import com.belterix.util.XmppTool;

import java.util.List;

public class BaseActivity extends FragmentActivity {
	/**
	 * Filled from the "im_account" preference when the user cancels re-login, so the login screen
	 * can show which account was logged out.
	 */
	private String imAcount="";

	/**
	 * Set to this in onCreate; the handler, dialogs and worker thread all read it, so it is null
	 * before onCreate runs.
	 */
	public Context context;
	private BaseactBroaadcastReceiver receiver;
	public InputMethodManager Input;
	/**
	 * Each ProgressDialogView(true) replaces this reference, so only the most recently shown
	 * loading dialog can be dismissed.
	 */
	private LoadingDialog pd;
	
	/**
	 * Dispatches codes from the "com.belterix.baseact.command" broadcast. 97 finishes logout and
	 * opens the login screen. 307 offers the re-login dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 97:
				ProgressDialogView(false);
				Intent inte = new Intent(context,MainLogin.class);
				// A blank account opens the login screen without the "errorAcount" extra.
				if(StringUtils.isNotBlank(imAcount)){
 					inte.putExtra("errorAcount", imAcount);
 				}
				startActivity(inte);
				break;
			case 307:
				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				// Every live instance of a subclass receives the same broadcast. Comparing this
				// class with the single top task entry makes only the visible activity show the
				// dialog, and the null check stops a second dialog from stacking on the first.
				List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
				if (context.getClass().getName().equals(tasksInfo.get(0).topActivity.getClassName())) {
					if (dialog == null) {
						dialog = new ReloginDialog(context);
						initReloginDialog();
						dialog.show();
					}
				}
				break;
			default:
				break;
			}
		}
    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
    public void doUiHandler(Message message){}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        context = this;
        Input = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Registration here is paired with the unregister in onDestroy, so each instance holds
		// exactly one receiver for its lifetime.
		registerCommonTabReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}



	@Override
	protected void onRestart() {
		super.onRestart();
	}

	
	/**
	 * 判断service是否运行
	 */
	public boolean isServiceRunning() {
		return isServiceRun("com.belterix.service.ChatListenerService");
	}
	
	/**
	 * Walks every running service and compares fully qualified class names; it returns false when
	 * no service matches.
	 */
	public boolean isServiceRun(String service){
		boolean result = false;
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
	    for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) { 
	    	if (service.equals(info.service.getClassName())) {
	    		result = true;
	    		break;
	    	}
	    }
	    return result;
	}
	
	/**
	 * baseActivity广播接收
	 */
	private void registerCommonTabReceiver(){
		receiver = new BaseactBroaadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belterix.baseact.command");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Not exported: only broadcasts from this app are delivered.
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before API 33 the two-argument form is used, because the export flag overload does
			// not exist there.
			registerReceiver(receiver, filter);
		}
	}
	public class BaseactBroaadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields 0, which matches no case in the handler and is ignored.
			if ( intent.getAction().equals("com.belterix.baseact.command") ) {
				handler.sendEmptyMessage(intent.getIntExtra("updateUI", 0));
			} 
		}
	}
	
	public void doRelogin(){}
	
	/**
	 * Non-null only while the dialog is showing; both buttons reset it to null so a later 307 can
	 * show it again.
	 */
	private ReloginDialog dialog;
	private void initReloginDialog(){
		dialog.setOk(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, ChatListenerService.class);
				context.startService(intent);
				
				if (null != dialog) {
					dialog.dismiss();
					dialog=null;
				}
				
				// Sent after the dialog is dismissed, so listeners react once the prompt is gone.
				sendBroadcast(new Intent("com.belterix.broadcast.action.rec.relogin"));
				
			}
		});
		dialog.setCancle(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/**Unregister本地用户*/
				ProgressDialogView(true);
				// Read before the account data is cleared, otherwise the login screen would get an
				// empty account.
				imAcount= CommonUtils.getInstance(context).getShareUtils().getString("im_account", "");
				GlobalShared.clearData();
				// Slow database and connection work runs off the main thread; the handler, created
				// with this activity, brings the result back to its thread.
				UnRegisterUser();
				
				if (null != dialog) {
					dialog.dismiss();
					dialog=null;
				}
			}
		});
	}
	
	private void UnRegisterUser(){
		new Thread(new Runnable() {
			public void run() {
				//修改数据库群id
				DataBaseManager.getInstance(context).cleanGruop();
				//修改消息为发送失败
				DataBaseManager.getInstance(context).UpdateMsgSendFail();
				
				
				// 注销openfire账号，关闭xmpp连接
				XmppTool.getInstance(context).closeConnection(true,
						CommonUtils.getInstance(context).getShareUtils().getString("accountSign", ""));
				//清空本地账户存储信息
				CommonUtils.getInstance(context).clearAccount();
				//清空我的头像
				GlobalShared.myIcon = null;
				CommonUtils.getInstance(context).getNotificationManager().cancel(1);//取消通知
				// last id置空，以便下次登陆能从最新的开始递加
				CommonUtils.getInstance(context).getShareUtils().saveInt("lastsid", -1);
				CollectionUtil.clear(GlobalShared.headsMap);
				// Posted only after every cleanup step, so the login screen opens once local state
				// is cleared.
				handler.sendEmptyMessage(97);
			}
		}).start();
	}
	
	/**
	 * True shows a new loading dialog, false dismisses the current one; any exception from show or
	 * dismiss is caught and printed.
	 */
	public void ProgressDialogView(boolean is) {
		try {
			if (is) {
				pd = new LoadingDialog(context);
				pd.show();
			} else {
				if (null != pd) {
					pd.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
