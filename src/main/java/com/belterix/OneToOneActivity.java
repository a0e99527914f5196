/*
 * Runs a one-to-one chat screen whose peer id comes from the launching intent and is kept in the
 * shared static Constant.ConValue.TEMP_USER until quit() clears it. The newest messages are loaded
 * on a worker thread, and each pull-to-refresh reloads a window that is 20 messages larger. Loader
 * threads and the broadcast receiver post numbered Message codes to OneToOneChatHandler, which
 * rebuilds the adapter, appends incoming messages, updates send states or locks the screen.
 * Sending stores the message first, passes it to the XMPP chat, then appends it locally as pending
 * so a later success or failure broadcast can find it by id. A paged emoticon panel inserts image
 * spans into the input box and deletes them as whole tokens.
 */
package com.belterix;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.adapter.BQAdapter;
import com.belterix.adapter.OneToOneAdapter;
import com.belterix.broadcast.TabReceiverManager;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.Msg;
import com.belterix.model.User;
import com.belterix.service.ChatListenerService;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.BiaoQing;
import com.belterix.util.ChatTrack;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.HtmlImageGetter;
import com.belterix.util.IMToast;
import com.belterix.util.LogManager;
import com.belterix.util.NetWork_Util;
import com.belterix.util.WeakHandler;
import com.belterix.util.XmppTool;
import com.belterix.util.dip_px_Util;
import com.belterix.view.PageControlView;
import com.belterix.view.RefreshListView;
import com.belterix.view.ScrollLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;

public class OneToOneActivity extends BaseActivity {

	/**
	 * Null until the first database load posts code 4, and replaced with a new adapter after every
	 * page load (code 3).
	 */
	public OneToOneAdapter adapter;
	private RefreshListView listView;
	private EditText msgText;
	private Button chatSendButton;
	/**
	 * The loader threads replace this list outright, while sends and incoming messages append to
	 * it; each adapter is built over whichever list object is current when code 4 or 3 runs.
	 */
	public LinkedList<Msg> listMsg = new LinkedList<Msg>();
	private String sign = "";
	private String message = "";
	/**
	 * Keeps the display name from the intent; init tests it for "admin" even after username is
	 * swapped for the system title.
	 */
	public String USERNAME = "";
	private DataBaseManager dataBaseManager;
	/**
	 * Number of incoming messages that arrived with isTop false; onResume subtracts it from the
	 * global unread total and resets it to 0.
	 */
	private int msgsize = 0;
	private boolean isBiaoQing = true;// 标识当前表情界面是否隐藏
	private Button biaoqingButton;
	private RelativeLayout rl_biaoqingLayout;
	private ScrollLayout sl_layout;
	private BQAdapter bqAdapter;
	private GridView gv_biaoqing;
	private PageControlView pageControl;
	private DataLoading dataLoad;
	private List<BQAdapter> listAdapter;
	private InputMethodManager Input;
	private Button bt_bq_first;
	private Button bt_bq_second;
	private Button bt_bq_third;
	private String back_title;
	private LinearLayout app_back_lin;
	private TextView app_back_title;
	private TextView app_title_titleName;
	private OneToOneSendReceiver receiver;
	/**
	 * Size of the loaded window of newest messages. It starts at 20 and grows by 20 on each pull,
	 * and each pull reloads the whole window, not only the older page.
	 */
	private int fenye = 20;
	private ProgressDialog pd;
	/**
	 * When true, quit() opens CommonTabActivity after finishing this screen.
	 */
	private boolean isMesIn = false;
	private boolean isLoading;
	private String username;
	private String fromUserId;
	private Chat newchat = null;
	/**
	 * Set to false once a page load returns every stored message; after that a pull only ends the
	 * refresh animation.
	 */
	private boolean isHeaderViewReflash = true;
	/**
	 * Copied from each incoming-message broadcast. When false, the message counts toward msgsize,
	 * and onResume clears the sender's count in the database.
	 */
	private boolean isTop = true;
	/**
	 * False when the peer is not a friend or has just been removed; it stops the TextWatcher from
	 * re-enabling the send button.
	 */
	private boolean isActive = true;
	private boolean isSystem = false;
	private LinearLayout ll_sendMessage;
	private boolean ismyfriend = false;
	private LinearLayout oneToone_ll_biaoqing;
	/**
	 * Set only when the intent says ismyfriend and the peer is in the friend map; code 5 uses it
	 * to clear unread counts and stored messages.
	 */
	private User user;

	/**
	 * 修改消息的发送状态
	 */
	private void changeMsgState(int key, String id) {
		if (listMsg.size()>0) {
			for(int i = listMsg.size()-1;i>-1;i--){
				if(id!=null && id.equals(listMsg.get(i).getId())){
					listMsg.get(i).setSuccess(key);
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Listens for send success, send failure, incoming message and friend deletion. From API 33
	 * on, the receiver is registered as not exported. onDestroy must unregister it.
	 */
	private void RegisterReceiver() {
		receiver = new OneToOneSendReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belterix.broadcast.action.sendmessagesuccess");
		filter.addAction("com.belterix.broadcast.action.sendmessagefail");
		filter.addAction("com.belterix.broadcast.action.receiveonetoonemessage");
		filter.addAction("com.belterix.myfriend_delefriend");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.onetoone);
		ActivityManagerUtil.addActivity(this);
		RegisterReceiver();
		Bundle bd = getIntent().getExtras();
		isMesIn = bd.getBoolean("isMesIn", false);
		Constant.ConValue.TEMP_USER = bd.getString("touser");
		ismyfriend = bd.getBoolean("ismyfriend", false);
		back_title = bd.getString("backtitle", "返回");
		sign = bd.getString("sign");
		username = bd.getString("name");
		USERNAME = username;
		dataBaseManager = DataBaseManager.getInstance(this);
		init(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Peers whose id contains "admin" skip the friend check. Any other peer found in neither
		// the filter map nor the friend map gets a read-only screen: send, input and emoticon
		// controls are disabled.
		if(!Constant.ConValue.TEMP_USER.contains("admin")){
			if(!GlobalShared.getFilterUserMap(context).containsKey(GetPersonalInfo.getUsernameWithFrom(Constant.ConValue.TEMP_USER))&&
				!GlobalShared.getAllFriendMap(context).containsKey(GetPersonalInfo.getUsernameWithFrom(Constant.ConValue.TEMP_USER))){
				isActive = false;
				chatSendButton.setEnabled(false);
				msgText.setEnabled(false);
				biaoqingButton.setEnabled(false);
				IMToast.getInstance(context).showToast("对方已经不是您的好友");
			}
			else if(ismyfriend&&GlobalShared.getAllFriendMap(context).containsKey(GetPersonalInfo.getUsernameWithFrom(Constant.ConValue.TEMP_USER))){
				user = GlobalShared.getAllFriendMap(context).get(GetPersonalInfo.getUsernameWithFrom(Constant.ConValue.TEMP_USER));
			}
		}
		// Started last, so that when code 4 arrives, listView and the values that init set are
		// ready.
		initLoadDBData();
	}
	
	/**
	 * Loads the newest fenye messages off the main thread and posts code 4, so the adapter is only
	 * built on the handler.
	 */
	private void initLoadDBData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				listMsg =dataBaseManager.OneToOneActivityinitMsg(String.valueOf(fenye));
				handler.sendEmptyMessage(4);
			}
		}).start();
	}
	
	/**
	 * Dispatches on msg.what to the activity returned by getOwner: 4 is the first load, 3 a page
	 * load, 11 and -11 send results, -12 an incoming message, 5 friend removal, and 2 shows the
	 * loading dialog.
	 */
	static class OneToOneChatHandler extends WeakHandler<OneToOneActivity>{

		public OneToOneChatHandler(OneToOneActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OneToOneActivity act = getOwner();
			switch (msg.what) {
			case 1:// 收到消息
				Msg getMsg = (Msg)msg.obj;
				act.listMsg.add(getMsg);
				act.adapter.notifyDataSetChanged();
				break;
			case 4:// 初次加载聊天记录完成
				// With the list loaded, this builds the adapter and scrolls to the last row. If
				// fewer than 20 messages came back, the requested window was not filled, so
				// nothing older exists and the pull header is hidden.
				act.adapter = new OneToOneAdapter(act,act.listMsg, act.username, false, act.ismyfriend);
				act.listView.setAdapter(act.adapter);
				act.listView.setSelection(act.listView.getAdapter().getCount()-1);
				if (act.listMsg.size() < 20) {
					act.listView.setHeaderViewGone();
				}
				break;
			case 3:// 下拉加载更多聊天记录完成
				// size is how many messages the enlarged window returned. If it equals the
				// database total, nothing older remains, so the header is hidden and later pulls
				// stop loading. ProgressDialogView(false) closes any dialog that code 2 opened.
				int size = (Integer) msg.obj;
				int location = getlocation(size);
				act.listView.refreshingDataComplete();
				if (act.dataBaseManager.returnAllOfMsg() == size) {
					act.listView.setHeaderViewGone();
					act.isHeaderViewReflash = false;
				}
				act.adapter = new OneToOneAdapter(act,act.listMsg, act.username, false, act.ismyfriend);
				act.listView.setAdapter(act.adapter);
				// Puts the first previously shown row at the top. Example: a window of 60 that
				// returns 45 means 5 new older rows, so location is 5.
				act.listView.setSelection(location);
				act.ProgressDialogView(false);
				break;
			case -9:
				IMToast.getInstance(act).showToast("网络繁忙，请稍后尝试");
				break;
			case 11:// 发送成功
				// 0 marks the entry as sent and 1 as failed; entries appended by the send button
				// start at -1.
				act.changeMsgState(0,(String)msg.obj);
				break;
			case -11:// 发送失败
				act.changeMsgState(1,(String) msg.obj);
				break;
			case 2:
				act.ProgressDialogView(true);
				break;
			case -12:// 收到对方的新消息
				Msg msgPackage = (Msg)msg.obj;
				// Ignores a message whose id is already listed, so a repeated delivery is not
				// shown twice. If the first load has not built the adapter yet, the message is
				// only added to the list.
				if(!isExit(msgPackage)){
					if (!act.isTop) {
						act.msgsize = act.msgsize + 1;
					}
					act.listMsg.add(msgPackage);
					if (act.adapter == null) {
						break;
					}
					act.adapter.notifyDataSetChanged();
					// Follows new messages only when the user is already at the bottom; otherwise
					// NORMAL transcript mode keeps the current scroll position.
					if (act.listView.isBottom()) {
						// 在刷新的时候显示到消息的最底部
						act.listView.setSelection(act.listView.getAdapter().getCount() - 1);
						act.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					} else {
						act.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					}
				}
				break;
			case 5:// 对方已被删除好友
				// Locks input the same way onCreate does. For a known friend, the friend's unread
				// count is subtracted from the global total before it is set to 0, the tabs
				// refresh, the stored conversation is deleted and the user leaves the all-user
				// map. A one-button dialog follows.
				act.isActive = false;
				act.chatSendButton.setEnabled(false);
				act.msgText.setEnabled(false);
				act.biaoqingButton.setEnabled(false);
				if(act.user!=null){
					Constant.ConValue.ALL_MESSAGE=Constant.ConValue.ALL_MESSAGE-act.user.getMsgCount();
					CommonUtils.getInstance(act.context).callBackRetMsgCountShowMsgState();
					act.user.setMsgCount(0);
					TabReceiverManager.sendTabReflashBroadcast(act.context);
					act.dataBaseManager.deleteMessage(act.user, act.ismyfriend);
					if(GlobalShared.getAllUserMap(act.context).containsKey(act.user.getUserName())){
						GlobalShared.getAllUserMap(act.context).remove(act.user.getUserName());
					}
				}
				final AlertDialog alert = new AlertDialog(act, act.getResources().getString(R.string.quitDialogInfo), "对方已经不是你的好友");
				alert.setOk(act.getResources().getString(R.string.yes),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				alert.setCancleVisible(View.GONE);
				alert.show();
				break;
			default:
				break;
			}
		}
		
		/**
		 * Linear scan by id; getId() of every listed message must be non-null, because equals is
		 * called on it.
		 */
		private boolean isExit(Msg m){
			boolean isExit = false;
			OneToOneActivity act = getOwner();
			for(Msg msg:act.listMsg){
				if(msg.getId().equals(m.getId())){
					isExit = true;
					break;
				}
			}
			return isExit;
		}
		
		/**
		 * Returns size % 20 when size is over 20 and not a multiple, 20 for a nonzero multiple,
		 * and 0 otherwise. Examples: 0 gives 0, 15 gives 0, 40 gives 20, 45 gives 5.
		 */
		private int getlocation(int size) {
			int location = 0;
			int num = 20;
			if (size % num == 0) {// 如果是整数
				if (size == 0) {
					location = 0;
				} else {
					location = num;
				}
			} else {
				if (size < num) {
					location = 0;
				} else {
					location = size % num;
				}
			}
			return location;
		}
	}
	
	/**
	 * Receives every code posted by the loader threads and by OneToOneSendReceiver.
	 */
	private Handler handler = new OneToOneChatHandler(this);
	
	/**
	 * Looks up the views and wires their listeners. Chats where the name or the peer contains
	 * "admin" hide the input bar and show the system title.
	 */
	private void init(Context context) {
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		oneToone_ll_biaoqing = (LinearLayout) findViewById(R.id.oneToone_ll_biaoqing);
		bt_bq_first = (Button) findViewById(R.id.bt_bq_first);
		bt_bq_second = (Button) findViewById(R.id.bt_bq_second);
		bt_bq_third = (Button) findViewById(R.id.bt_bq_third);
		bt_bq_first.setSelected(true);
		ll_sendMessage = (LinearLayout) findViewById(R.id.ll_sendMessage);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		if (USERNAME.indexOf("admin")<0&&Constant.ConValue.TEMP_USER.indexOf("admin")<0) {
			app_title_titleName.setText(USERNAME);
			ll_sendMessage.setVisibility(View.VISIBLE);
			isSystem = false;
		}else{
			app_title_titleName.setText(R.string.system_message);
			ll_sendMessage.setVisibility(View.GONE);
			username = getResources().getString(R.string.system_title);
			isSystem = true;
		}
		app_back_title.setText(back_title);
		listView = (RefreshListView) findViewById(R.id.chatListview);
		msgText = (EditText) findViewById(R.id.chatMessage);
		// Touching the input jumps to the last row and swaps the emoticon panel for the keyboard.
		// It returns false so the EditText still gets focus and places the cursor.
		msgText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 显示到消息的最底部
				listView.setSelection(listView.getAdapter().getCount() - 1);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				HideBiaoQingShowSoftInput();
				return false;
			}
		});
		Input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		biaoqingButton = (Button) findViewById(R.id.biaoqingButton);
		rl_biaoqingLayout = (RelativeLayout) findViewById(R.id.rl_biaoqingLayout);
		// 绑定ScrollLayout
		sl_layout = (ScrollLayout) findViewById(R.id.sl_layout);
		// On screens where GlobalShared.height is over 900, the top margin is changed in place on
		// the input's existing layout params.
		if (GlobalShared.height>900) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) msgText.getLayoutParams();
			p.topMargin=5;
		}
		// Starts on the first emoticon set, matching bt_bq_first being marked selected above.
		setGridViewMessage(Constant.ConValue.bq_first, Constant.ConValue.bq_icon_first);
		LogManager.d("Jiangx", "new Chat create");
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});
		// Each pull grows fenye by 20 and reloads the whole window on a worker thread. It then
		// posts code 3 with the count, and the handler positions the list from that count.
		listView.setOnReflashListener(new RefreshListView.OnReflashListener() {
			@Override
			public void refreshingData(RefreshListView view) {
				if (isHeaderViewReflash) {
					listView.startAnim();
					new Thread(new Runnable() {
						@Override
						public void run() {
							fenye = fenye + 20;
							listMsg =dataBaseManager.OneToOneActivityinitMsg(String.valueOf(fenye));
							int size = listMsg.size();
							Message msg = new Message();
							msg.what = 3;
							msg.obj = size;
							handler.sendMessage(msg);
						}
					}).start();
				}else{
					listView.refreshingDataComplete();
				}
			}
		});
		// isBiaoQing true means the panel is hidden. Showing it makes the bar
		// expression_layout_height tall; hiding it puts the bar back to 60dp, as HideBiaoQing
		// does.
		biaoqingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideInputManager();
				listView.setSelection(listView.getAdapter().getCount() - 1);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				if (isBiaoQing) {
					LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(R.dimen.expression_layout_height));
					ll_sendMessage.setLayoutParams(ll_lp1);
					rl_biaoqingLayout.setVisibility(View.VISIBLE);
					isBiaoQing = false;
				} else {
					LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, dip_px_Util.dip2px(OneToOneActivity.this, 60f));
					ll_sendMessage.setLayoutParams(ll_lp1);
					rl_biaoqingLayout.setVisibility(View.GONE);
					isBiaoQing = true;
				}
			}
		});
		// 监听输入聊天框
		msgText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (isActive) {
					if (s.toString().length() > 0) {
						if (!chatSendButton.isEnabled()) {
							chatSendButton.setEnabled(true);
						}
					} else {
						if (chatSendButton.isEnabled()) {
							chatSendButton.setEnabled(false);
						}
					}
				}
			}
		});
		msgText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		// Each tab marks itself as the only selected tab and rebuilds the grid pages for its own
		// emoticon set.
		bt_bq_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonBG(bt_bq_first, bt_bq_second, bt_bq_third);
				setGridViewMessage(Constant.ConValue.bq_first, Constant.ConValue.bq_icon_first);
			}
		});
		bt_bq_second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonBG(bt_bq_second, bt_bq_first, bt_bq_third);
				setGridViewMessage(Constant.ConValue.bq_second, Constant.ConValue.bq_icon_second);
			}
		});
		bt_bq_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonBG(bt_bq_third, bt_bq_first, bt_bq_second);
				setGridViewMessage(Constant.ConValue.bq_third, Constant.ConValue.bq_icon_third);
			}
		});
		chatSendButton = (Button) findViewById(R.id.chatSendButton);
		chatSendButton.setEnabled(false);
		chatSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is HTML-encoded before it is stored or sent. Empty input skips sending but
				// still clears the box and scrolls to the bottom.
				String msg = msgText.getText().toString();
				String currentTime =GlobalShared.getServerTime();
				if (msg.length() > 0) {
					msg = TextUtils.htmlEncode(msg);
				    // -1 marks the message as pending until a send-result broadcast changes it to
				    // 0 or 1.
				    int success = -1;
					// The uuid returned by the insert ties together the stored row, the XMPP send
					// and the list entry that changeMsgState looks up later.
					String uuid = dataBaseManager.insertSendMessage(null, Constant.ConValue.TEMP_USER, msg, currentTime, "OUT", CommonUtils.getInstance(OneToOneActivity.this).getOwnId(), 0, success).getAsString("uuid");
					// Starts the chat service when XMPP is not logged in; the send below is still
					// attempted.
					if (!XmppTool.getInstance(OneToOneActivity.this).isXmppLogin()) {
						startService(new Intent(OneToOneActivity.this,ChatListenerService.class));
					}
					try {
						// The chat is created once and reused. If getChatManager returns null,
						// newchat stays null and is passed to ChatTrack as is.
						if (newchat==null) {
							ChatManager chatManager=XmppTool.getInstance(OneToOneActivity.this).getChatManager();
							if (chatManager!=null) {
								newchat = chatManager.createChat(Constant.ConValue.TEMP_USER, null);
							}
						}
				    	// With a network, ChatTrack.sendMessage is used; without one,
				    	// sendHasnoNetMessage. Exceptions are only logged, so the message is still
				    	// appended below.
				    	if (NetWork_Util.hasNet(OneToOneActivity.this)) {
				    		ChatTrack.getInstance(OneToOneActivity.this).sendMessage(newchat,msg,uuid,0);
						}else{
							ChatTrack.getInstance(OneToOneActivity.this).sendHasnoNetMessage(newchat,msg,uuid,0);
						}
				    } catch (XMPPException e) {
						e.printStackTrace();
				    }catch (Exception e) {
				    	e.printStackTrace();
				    }
					Msg newMsg = new Msg(CommonUtils.getInstance(OneToOneActivity.this).getOwnId(), msg,
						currentTime,"OUT", null, success, uuid);
					listMsg.add(newMsg);
					adapter.notifyDataSetChanged();
				}
				msgText.setText("");
				listView.setSelection(listView.getAdapter().getCount() - 1);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
		});

		// Touching the list dismisses the keyboard and the emoticon panel; it returns false so
		// scrolling still works.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HideInputManager();
				HideBiaoQing();
				return false;
			}
		});
	}

	/**
	 * Only asks the input method to hide when there is a decor view with a window token and a
	 * focused view. It returns whether the keyboard was hidden.
	 */
	private synchronized boolean HideInputManager() {
		boolean falg = false;
		if (getWindow().peekDecorView() != null&&getWindow().peekDecorView().getWindowToken()!=null&&getCurrentFocus() !=null) {
			 falg= Input.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return falg;
	}

	// 隐藏表情并显示软键盘
	private void HideBiaoQingShowSoftInput() {
		// Acts only while the panel is showing. It then hides the panel and asks for the keyboard
		// on msgText.
		if (!isBiaoQing) {
			HideBiaoQing();
			Input.showSoftInput(msgText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	// 隐藏表情界面
	private void HideBiaoQing() {
		if (!isBiaoQing) {
			LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, dip_px_Util.dip2px(OneToOneActivity.this, 60f));
			ll_sendMessage.setLayoutParams(ll_lp1);
			rl_biaoqingLayout.setVisibility(View.GONE);
			isBiaoQing = true;
		}
	}
	
	/**
	 * The first button becomes selected and the other two unselected.
	 */
	private void setButtonBG(Button bt1, Button bt2, Button bt3) {
		bt1.setSelected(true);
		bt2.setSelected(false);
		bt3.setSelected(false);
	}

	
	/**
	 * Builds one five-column grid per page. The page count is ceil(length / 14), so 30 entries
	 * give 3 pages. Each page gets its own BQAdapter with the page index, and listAdapter keeps
	 * the same order as the screens, so a click finds the right adapter by the current screen.
	 */
	private void setGridViewMessage(String[] bqRule, String[] bqIcon) {

		dataLoad = new DataLoading();

		int PageCount = (int) Math.ceil(bqRule.length / 14.0f);
		sl_layout.removeAllViews();

		listAdapter = new ArrayList<BQAdapter>();
		for (int i = 0; i < PageCount; i++) {

			bqAdapter = new BQAdapter(this, i, bqRule, bqIcon);
			listAdapter.add(bqAdapter);
			gv_biaoqing = new GridView(this);
			gv_biaoqing.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			gv_biaoqing.setAdapter(bqAdapter);
			gv_biaoqing.setNumColumns(5);
			gv_biaoqing.setVerticalSpacing(10);
			// ColorDrawable(0) is fully transparent, so a pressed cell shows no highlight.
			gv_biaoqing.setSelector(new ColorDrawable(0));
			gv_biaoqing.setOnItemClickListener(Gridview_Listener);
			sl_layout.addView(gv_biaoqing);
		}
		// Each rebuild starts again at screen 0 and rebinds the page indicator to the new pages.
		sl_layout.setCurrentScreenIndex(0);
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		pageControl.bindScrollViewGroup(sl_layout);
		dataLoad.bindScrollViewGroup(sl_layout);
	}
	
	/**
	 * Reads the tapped entry from the adapter of the current page; "(delete)" acts as backspace.
	 */
	AdapterView.OnItemClickListener Gridview_Listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String icon = (String) listAdapter.get(sl_layout.getCurScreen())
					.getItem(position);
			if (!"(delete)".equals(icon)) {
				// 如果不是删除图标
				try {
					// The image is read from the assets file named by getDrawbleString and sized
					// to biaoqing_onetoone_size. It is set as an ImageSpan over the icon's text,
					// so the box holds the token text but shows the image.
					BiaoQing bq = new BiaoQing();
					String msg = bq.getDrawbleString(icon);
					SpannableString ss = new SpannableString(icon);
					InputStream in = context.getAssets().open(msg);
					Drawable d;
					try {
						d = new BitmapDrawable(BitmapFactory.decodeStream(in));
					} finally {
						// Closed in finally, so the stream is released even if decoding throws.
						in.close();
					}
					int emotionSize = getResources().getDimensionPixelSize(
							R.dimen.biaoqing_onetoone_size);
					d.setBounds(0, 0, emotionSize, emotionSize);
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
					ss.setSpan(span, 0, icon.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 将选择的图片追加到EditText中光标所在位置
					int index = msgText.getSelectionStart(); // 获取光标所在位置
					Editable edit = msgText.getText();// 获取EditText的文字
					edit.insert(index, ss);// 追加到EditText中光标所在位置
					msgText.setCursorVisible(true);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {// 删除事件
				int selection = msgText.getSelectionStart(); // 获取光标所在位置
				String content = msgText.getText().toString();// 获取EditText的文字
				// With the cursor at 0 there is nothing to delete.
				if (selection > 0) {
					String strEndTag = content.substring(selection - 1, selection);
					if (")".equals(strEndTag)) { // 是图标，查找该图标字符串的开始字符'('，并删除整个图标
						// A ")" that ends an emoticon image is the end of its token, so everything
						// back to the nearest "(" is removed. For example, in "hi(smile)" with the
						// cursor at 9, this deletes 2..9. A typed ")" or one with no "(" goes alone.
						int start = content.lastIndexOf("(", selection - 1);
						if (start < 0 || msgText.getText().getSpans(selection - 1, selection, ImageSpan.class).length == 0) {
							start = selection - 1;
						}
						int end = selection;
						msgText.getText().delete(start, end);
					} else { // 单字节字符，直接删除前1个字符
						msgText.getText().delete(selection - 1, selection);
					}
					msgText.setCursorVisible(true);
				}
			}
		}
	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = adapter.getSelectPosition();
		message = listMsg.get(position).getMsg();
		switch (item.getItemId()) {
		case 0:// 复制
			String msg = message;
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Only the text before the first literal "[$#" is kept.
			String[] str = msg.split("\\[\\$\\#");
			BiaoQing bq = new BiaoQing();
			if (str.length > 0) {
				msg = str[0];
			}
			// Screenshot links are converted by srting2html, with hasbr true when the last "http"
			// starts after index 20. Other text goes through baiQing.
			if (msg.indexOf("/getfile.do?path=/screenShot/") != -1) {
				boolean hasbr = false;
				if (msg.lastIndexOf("http") > 20) {
					hasbr = true;
				}
				msg = bq.srting2html(msg, hasbr);
			} else {
				msg = bq.baiQing(msg);
			}
			// If the converted text still holds an img tag, the plain text is copied; otherwise
			// the HTML is rendered to a Spanned and that is copied.
			if (msg.contains("<img src=")) {
				clip.setText(str[0]);
			} else {
				Spanned sp = Html
						.fromHtml(
								msg,
								new HtmlImageGetter(
										context,
										msgText,
										"Android/data/com.belterix/IM_PIC",
										getResources().getDrawable(
												R.drawable.tupian)), null);
				clip.setText(sp);
			}
			break;
		case 1:// 转发
			Intent intent = new Intent();
			intent.setClass(this, AllFriendsActivity.class);
			intent.putExtra("message", message);
			intent.putExtra("isMess", true);
			startActivity(intent);
			break;
		}
		return super.onContextItemSelected(item);
	}

	
	@Override
	public void ProgressDialogView(boolean isShow) {
		if (isShow) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在加载聊天记录···");
			pd.show();
			pd.setCanceledOnTouchOutside(false); 
		} else if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Turns each action into a handler code and runs on the main thread. A missing id or an
	 * unknown action leaves what at 0, which falls to the handler's default and is ignored.
	 */
	class OneToOneSendReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			if ("com.belterix.broadcast.action.sendmessagesuccess".equals(intent.getAction())) {
				String id = intent.getStringExtra("successId");
				LogManager.d("Jiangx", "send success...");
				if (id!=null) {
					msg.obj = id;
					msg.what = 11;
					// The state is changed here right away, and the same change arrives again
					// through code 11.
					changeMsgState(0,id);
				}
			} else if ("com.belterix.broadcast.action.sendmessagefail".equals(intent.getAction())) {
				LogManager.d("Jiangx", "send fail...");
				String failid = intent.getStringExtra("failId");
				if (failid!=null) {
					msg.obj = failid;
					msg.what = -11;
				}
			}else if("com.belterix.broadcast.action.receiveonetoonemessage".equals(intent.getAction())){
				msg.obj=intent.getSerializableExtra("msg");
				// isTop and fromUserId are stored before the message is posted; code -12 and
				// onResume read them.
				isTop=intent.getBooleanExtra("isTop", true);
				fromUserId=intent.getStringExtra("fromUserId");
				msg.what=-12;
			}else if("com.belterix.myfriend_delefriend".equals(intent.getAction())){
				msg.what = 5;
			}
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Records the page count when bound and passes screen changes to generatePageControl.
	 */
	class DataLoading {
		private int count;

		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
			count = scrollViewGroup.getChildCount();

			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {
						@Override
						public void onScreenChange(int currentIndex) {
							generatePageControl(currentIndex);
						}
					});
		}

		private void generatePageControl(int currentIndex) {

		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		LogManager.d("Jiangx", "chat stop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		newchat = null;
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
		LogManager.d("Jiangx", "chat destory");
	}


	@Override
	protected void onResume() {
		// Subtracts the messages counted while away, then resets msgsize so the same count is not
		// subtracted twice.
		super.onResume();
		if (!isTop) {
			dataBaseManager.cleanMsgCount(fromUserId);
		}
		Constant.ConValue.ALL_MESSAGE=Constant.ConValue.ALL_MESSAGE - msgsize;
		CommonUtils.getInstance(OneToOneActivity.this).callBackRetMsgCountShowMsgState();
		msgsize = 0;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				quit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			flag=true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * The peer's entry in the all-user map is looked up before TEMP_USER is cleared, because its
	 * key is derived from TEMP_USER. Its count is set to 0, and the tab screen opens only when
	 * isMesIn was set.
	 */
	private void quit() {
		HideInputManager();
		CommonUtils.getInstance(this).callBackRetMsgCountShowMsgState();
		User user = GlobalShared.getAllUserMap(context).get(GetPersonalInfo.getUsernameWithFrom(Constant.ConValue.TEMP_USER));
		if (user!=null) {
			user.setMsgCount(0);
		}
		newchat = null;
		Constant.ConValue.TEMP_USER = "";
		finish();
		if(isMesIn){
			startActivity(new Intent(OneToOneActivity.this,CommonTabActivity.class));
		}
	}
	
	/**
	 * Broadcasts the rechat action with flag in the "rechat" extra.
	 */
	public void sendXmppBroadcast(int flag) {
		Intent intent = new Intent("com.belterix.broadcast.action.rechat");
		intent.putExtra("rechat", flag);
		sendBroadcast(intent);
	}
}
