/*
 * Runs the screen for one group chat: it shows stored group messages, sends new ones, and offers
 * an emoji panel. A background thread reads the newest rows from the local database, and a
 * weak-reference handler then builds the list adapter on the UI thread. A broadcast receiver turns
 * send-success, send-failure, incoming-message and group-command broadcasts into handler messages
 * with fixed what codes. Pulling down the list reloads a window 20 rows larger. The static groupId
 * and the listGroupMsg list are shared by the loader threads, the receiver, the handler and the
 * send path, and onCreate must run init before onClick and loadDBdata, because both use the views
 * and the groupId that init sets.
 */
package com.belterix;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.adapter.BQAdapter;
import com.belterix.adapter.OneToOneAdapter;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.getinfo.AcceptUtils;
import com.belterix.getinfo.DoLoginUtil;
import com.belterix.model.GroupcohortclusterInfo;
import com.belterix.model.Msg;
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
import com.belterix.util.WindowsUtils;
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

public class OneToGroup extends BaseActivity {
	protected static final String TAG="OneToGroup";
	/**
	 * Static, so it is visible outside the instance: init sets it to the trimmed group id, handler
	 * case 1 ignores commands for any other group, and quit resets it to "".
	 */
	public static String groupId = "";
	private ProgressDialog pd;
	private RefreshListView chatListview; // ListView
	private String groupName; // 群名称
	private String groupInfo; // 群信息
	public OneToOneAdapter oneToOneAdapter; // 消息列表Adapter
	/**
	 * Loader threads replace this list outright, and the adapter keeps a reference to it, so every
	 * replacement is followed by building a new adapter (handler cases 4 and 101).
	 */
	public LinkedList<Msg> listGroupMsg = new LinkedList<Msg>(); // 消息集合

	private PopupWindow window;
	private View v = null;
	private Button pop_bt_exit = null;
	private Button pop_bt_chakan = null;

	private String USERNAME;
	private String userId;
	/**
	 * True while the emoji panel is hidden; the emoji button and the hide helpers flip it.
	 */
	private boolean isBiaoQing = true;
	private EditText chatMessage;
	private Button chatSendButton,app_title_button;
	private LinearLayout app_back_lin,ll_sendMessage;
	private TextView app_back_title,app_title_titleName;
	private String back_title;

	private Button biaoqingButton, bt_bq_first, bt_bq_second, bt_bq_third;
	private GroupcohortclusterInfo groupcohortclusterInfo;
	private RelativeLayout rl_biaoqingLayout;
	private LinearLayout oneToone_ll_biaoqing;
	private ScrollLayout sl_layout;
	private PageControlView pageControl;
	private GridView gv_biaoqing;
	/** 每页情表情List列表 */
	private List<BQAdapter> listAdapter;
	private BQAdapter bqAdapter;
	private DataLoading dataLoad;
	private Bitmap bitmap;
	private Chat newchat;

	private AcceptUtils acceptUtils;
	private DoLoginUtil doLoginUtil;
	private String TUSERID;

	private OneToGroupSendReceiver receiver;
	/**
	 * msgsize counts messages that arrive while isTop is false; onResume subtracts it from the
	 * global unread total and resets it. position is read from the intent and defaults to -1.
	 */
	private int msgsize = 0,position=0;
	/**
	 * Number of rows asked from the database; starts at 20 and grows by 20 on each
	 * pull-to-refresh, so each refresh reloads the whole window.
	 */
	private int fenye=20;// 本地数据库每次分页获取记录数
	
	/**
	 * isMesIn makes quit open CommonTabActivity. isHeaderViewReflash turns false once the database
	 * holds no more rows than are loaded, after which a refresh only ends the spinner.
	 */
	private boolean isMesIn=false,isHeaderViewReflash=true;
	private String sign;
	private boolean isTop=true;
	private String fromUserId;
	/**
	 * Cleared when a group command arrives for this group, so the text watcher no longer
	 * re-enables the send button.
	 */
	private boolean isActive=true;

	/**
	 * Created when the activity is constructed, so receiver and loader-thread messages are handled
	 * on that thread, the UI thread.
	 */
	private Handler handler = new OneToGroupChatHandler(this);
	private DataBaseManager dataBaseManager;
	private boolean ismyfriend=false;
	
	/**
	 * Recomputed from the database on every send click.
	 */
	private boolean isforbid=false;

	/**
	 * Dispatches on msg.what: -12 incoming message, -11 send failed, 11 send succeeded, 1 group
	 * command, 4 first load finished, 100 show progress, 101 refresh result; any other code does
	 * nothing.
	 */
	static class OneToGroupChatHandler extends WeakHandler<OneToGroup> {
		public OneToGroupChatHandler(OneToGroup owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final OneToGroup act = getOwner();
			String id;

			int size, location;
			switch (msg.what) {
			// Messages whose id is already in the list are dropped. If the adapter does not exist
			// yet, the message is only appended and the list is not redrawn.
			case -12:
				final Msg msgPackage = (Msg) msg.obj;
				if (!isExit(msgPackage)) {
					if (!act.isTop) {
						act.msgsize++;
					}

					act.listGroupMsg.add(msgPackage);
					if (act.oneToOneAdapter == null) {
						break;
					}
					// 列表刷新
					act.oneToOneAdapter.notifyDataSetChanged();
					// Follows new messages only when the user is already at the bottom; otherwise
					// normal transcript mode keeps the reading position.
					if (act.chatListview.isBottom()) {
						act.chatListview.setSelection(act.chatListview
								.getAdapter().getCount() - 1);
						act.chatListview
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					} else
						act.chatListview
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				}
					
				break;
			// 消息发送失败
			case -11:
				id = (String) msg.obj;
				act.changeMsgState(1, id);
				break;
			// 消息发送成功
			case 11:
				id = (String) msg.obj;
				act.changeMsgState(0, id);
				break;

			// Acts only when the command names the group shown here and carries text. info holds
			// one of two alerts chosen by marker substrings and stays "" if neither matches. Input
			// is then disabled for the rest of this screen's life.
			case 1:
				Bundle data = msg.getData();
				String groupId = data.getString("groupId");
				String message = data.getString("message");
				if (!TextUtils.isEmpty(groupId) && OneToGroup.groupId.equals(groupId)
						&& !TextUtils.isEmpty(message)) {

				String info = "";
				if (message.contains("*+-@=-*d*e*l*e*t*e")) {
						info = act.getResources().getString(
								R.string.group_dimiss_alert);
				} else if (message.contains("*+-@=-*k*i*c*k")) {
							info = act.getResources().getString(
									R.string.group_kick_alert);
				}
				act.isActive=false;
				act.chatSendButton.setEnabled(false);
				act.chatMessage.setEnabled(false);
				act.biaoqingButton.setEnabled(false);
				final AlertDialog alert = new AlertDialog(
				act, act.getResources().getString(
						R.string.quitDialogInfo),info);
				alert.setOk(act.getResources().getString(R.string.yes),new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}
				});
				alert.setCancleVisible(View.GONE);
				alert.show();
				}
				
				break;
				
				
			// The first load is done, so the adapter is built and the list scrolls to the last
			// row. Fewer than 20 rows means the database had nothing beyond the first page, so the
			// pull header is hidden; for example, 12 rows hide it.
			case 4:
				act.oneToOneAdapter = new OneToOneAdapter(act,
						act.listGroupMsg, "", true,act.ismyfriend);
				act.chatListview.setAdapter(act.oneToOneAdapter);
				act.chatListview.setSelection(act.chatListview
						.getAdapter().getCount() - 1);
				// 如果本地数据少于20条 头部不加载刷新View
				int num = act.listGroupMsg.size();
				if (num < 20) {
					act.chatListview.setHeaderViewGone();
				}
				break;
			case 100:
				act.ProgressDialogView(true);
				break;
			// list holds the whole reloaded window. location keeps the row that was on top in
			// view. When the database total equals the loaded count, the header is hidden and
			// further refreshes are skipped.
			case 101: // 头部刷新获取最新数据
				LinkedList<Msg> list = (LinkedList<Msg>) msg.obj;
				size = list.size();

				location = getlocation(size);// 计算下拉的Item位置

				// 刷新完成
				act.chatListview.refreshingDataComplete();
				// 如果数据库没有更多数据 就隐藏HeaderView
				if (act.dataBaseManager.returnGroupAllMsg() == size) {
					act.chatListview.setHeaderViewGone();
					act.isHeaderViewReflash = false;
				}
				act.listGroupMsg = list;
				act.oneToOneAdapter = new OneToOneAdapter(act,
						act.listGroupMsg, "", true,act.ismyfriend);
				act.chatListview.setAdapter(act.oneToOneAdapter);
				act.chatListview.setSelection(location);
				act.chatListview.setSelection(location);
				act.ProgressDialogView(false);
				break;
			}
		}

		/** 判断是否能不插入数据库集合 **/
		private boolean isExit(Msg m) {
			OneToGroup act = getOwner();
			for (Msg msg : act.listGroupMsg) {
				if (msg.getId().equals(m.getId())) {
					act = null;
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns the index of the first row that was shown before the refresh, assuming the
		 * earlier load was a multiple of 20. For example, 40 rows give 20 (twenty new rows sit
		 * above), 45 rows give 45 % 20 = 5, and 12 or 0 rows give 0.
		 */
		private int getlocation(int size) {
			int location;
			// 计算下拉的Item位置
			if (size % 20 == 0) { // 能整除20 每次加载位置为20
				if (size == 0) { // 如果没有数据 就将位置设置为0
					location = 0;
				} else {
					location = 20;
				}

			} else {
				if (size < 20) { // 数据小于20时 加载位置为0
					location = 0;
				} else {
					location = size % 20;
				}
			}
			return location;
		}

	}

	/**
	 * key is 0 on success and 1 on failure. The scan runs from the newest message and does not
	 * stop at the first hit, so every entry with that id is updated; a null id changes nothing.
	 */
	private void changeMsgState(int key, String id) {

		int size = listGroupMsg.size();
		if (size > 0) {
			for (int i = size - 1; i > -1; i--) {
				if (id != null && id.equals(listGroupMsg.get(i).getId())) {
					listGroupMsg.get(i).setSuccess(key);
					if (oneToOneAdapter != null) {
						oneToOneAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	InputMethodManager Input;

	/**
	 * Listens for four actions. On API 33 and later it registers as not exported, so broadcasts
	 * from other apps are not delivered. onDestroy unregisters it.
	 */
	private void RegisterReceiver() {
		receiver = new OneToGroupSendReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belterix.broadcast.action.sendmessagesuccess");
		filter.addAction("com.belterix.broadcast.action.sendmessagefail");
		filter.addAction("com.belterix.broadcast.action.receiveonetogroupmessage");
		filter.addAction("com.belterix.recent.command");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Runs on the main thread and forwards each broadcast to the handler as a what code. If a
	 * success or failure broadcast has no id, the message is sent with what 0 and no handler case
	 * matches.
	 */
	class OneToGroupSendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();

			if ("com.belterix.broadcast.action.sendmessagesuccess".equals(intent.getAction())) {
				String id = intent.getStringExtra("successId");
				LogManager.d("Jiangx", "send success...");
				if (id != null) {
					msg.obj = id;
					msg.what = 11;
					// The state is also updated here directly, in addition to the what-11 message,
					// which updates the same entry again.
					changeMsgState(0, id);
				}

			} else if ("com.belterix.broadcast.action.sendmessagefail".equals(intent.getAction())) {
				LogManager.d("Jiangx", "send fail...");
				String id = intent.getStringExtra("failId");
				if (id != null) {
					msg.obj = id;
					msg.what = -11;
				}
			} else if ("com.belterix.broadcast.action.receiveonetogroupmessage".equals(intent.getAction())) {
				// isTop and fromUserId are kept for onResume, which clears the unread count for
				// fromUserId when isTop is false.
				isTop = intent.getBooleanExtra("isTop", true);
				fromUserId = intent.getStringExtra("fromUserId");
				msg.obj = intent.getSerializableExtra("msg");
				msg.what = -12;
			} else if (intent.getAction().equals("com.belterix.recent.command")) {
				// The updateUI extra selects the handler case; when it is missing, what is 0 and
				// nothing happens.
				msg.what = intent.getIntExtra("updateUI", 0);
				if (!TextUtils.isEmpty(intent.getStringExtra("groupId"))) {
					Bundle data = new Bundle();
					data.putString("groupId", intent.getStringExtra("groupId"));
					data.putString("message", intent.getStringExtra("message"));
					msg.setData(data);
				}
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onetoone);
		ActivityManagerUtil.addActivity(this);
		dataBaseManager = DataBaseManager.getInstance(this);
		

		
		// The receiver is registered before init, so a command can arrive while the views are
		// still being set up.
		RegisterReceiver();

		ismyfriend=false;
		init();
		onClick();

		//隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		loadDBdata();
	}

	/** 开线程加载群聊记录 **/
	private void loadDBdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listGroupMsg = dataBaseManager.OneToGroupinitMsg(String.valueOf(fenye), groupId);// 取出本地聊天记录
				handler.sendEmptyMessage(4);// 加载数据后，设置adpater
			}
		}).start();
	}

	/**
	 * Requires intent extras that contain a groupcohortclusterInfo. Its trimmed id becomes both
	 * groupId and Constant.ConValue.TEMP_USER, and quit clears both.
	 */
	private void init() {
		doLoginUtil = new DoLoginUtil(this, null);
		acceptUtils = new AcceptUtils();
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		back_title = bd.getString("backtitle", "返回");
		isMesIn=bd.getBoolean("isMesIn", false);
		
		
		groupcohortclusterInfo = (GroupcohortclusterInfo) bd.getSerializable("groupcohortclusterInfo");
		groupId=groupcohortclusterInfo.getId().trim();
		Constant.ConValue.TEMP_USER=groupId;
		
		position=intent.getIntExtra("position", -1);

		groupName = groupcohortclusterInfo.getGroupName();
		groupInfo = groupcohortclusterInfo.getGroupInfo();
		userId=groupcohortclusterInfo.getMemberId();
		
		app_title_button = (Button) findViewById(R.id.app_title_button);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_back_title.setText(back_title);

		app_title_button.setBackgroundResource(R.drawable.bg_btn_group_member);
		app_title_button.setVisibility(View.VISIBLE);

		// 聊天ListView
		chatListview = (RefreshListView) findViewById(R.id.chatListview);
		chatListview.setCacheColorHint(0);
		chatListview.setDividerHeight(0);
		ll_sendMessage = (LinearLayout) findViewById(R.id.ll_sendMessage);
		biaoqingButton = (Button) findViewById(R.id.biaoqingButton);
		chatSendButton = (Button) findViewById(R.id.chatSendButton);
		chatMessage = (EditText) findViewById(R.id.chatMessage);
		rl_biaoqingLayout = (RelativeLayout) findViewById(R.id.rl_biaoqingLayout);
		oneToone_ll_biaoqing = (LinearLayout) findViewById(R.id.oneToone_ll_biaoqing);
		sl_layout = (ScrollLayout) findViewById(R.id.sl_layout);
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		bt_bq_first = (Button) findViewById(R.id.bt_bq_first);
		bt_bq_second = (Button) findViewById(R.id.bt_bq_second);
		bt_bq_third = (Button) findViewById(R.id.bt_bq_third);
		bt_bq_first.setSelected(true);

		app_title_titleName.setText(CutStingInside8());

		// Touching the input jumps to the newest message, swaps the emoji panel for the keyboard,
		// and returns false so the EditText still handles the touch.
		chatMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chatListview.setSelection(chatListview.getAdapter().getCount() - 1);
				chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				HideBiaoQingShowSoftInput();
				return false;
			}
		});

		// On screens taller than 900 the input gets a 5 px top margin.
		if (GlobalShared.height > 900) {
			((ViewGroup.MarginLayoutParams) chatMessage.getLayoutParams()).topMargin = 5;
		}

		// Builds the first emoji set, matching bt_bq_first being selected above.
		setGridViewMessage(Constant.ConValue.bq_first, Constant.ConValue.bq_icon_first);

	}

	/**
	 * Acts on the row the adapter recorded as selected. Item 0 copies that message; item 1 opens
	 * AllFriendsActivity with the message to forward it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = oneToOneAdapter.getSelectPosition();
		String message = listGroupMsg.get(position).getMsg();
		switch (item.getItemId()) {
		case 0:
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			String msg = message;
			// Text from the first "[$#" onward is the group suffix added on send, so only str[0]
			// is kept.
			String str[] = msg.split("\\[\\$\\#");
			BiaoQing bq = new BiaoQing();
			if (str.length > 0) {
				msg = str[0];
			}
			// Screenshot links are converted with srting2html, and hasbr is set when "http"
			// appears after index 20. Other text has its emoji codes turned into HTML.
			if (msg.indexOf("/getfile.do?path=/screenShot/") != -1) {
				boolean hasbr = false;
				if (msg.lastIndexOf("http") > 20) {
					hasbr = true;
				}
				msg = bq.srting2html(msg, hasbr);
			} else {
				msg = bq.baiQing(msg);
			}

			// If the HTML contains an image tag, the plain leading text is copied; otherwise the
			// HTML is rendered to a Spanned and that is copied.
			if (msg.contains("<img src=")) {
				clip.setText(str[0]);// 含图片时复制原始消息文本
			} else {
				Spanned sp = Html.fromHtml(msg, new HtmlImageGetter(context,
						chatMessage, "Android/data/com.belterix/IM_PIC",getResources().getDrawable(R.drawable.tupian)), null);

				clip.setText(sp);
			}
			break;
		case 1:
			Intent intent = new Intent();
			intent.setClass(this, AllFriendsActivity.class);
			intent.putExtra("message", message);
			intent.putExtra("isMess", true);
			startActivity(intent);
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void onClick() {
		chatListview.setOnReflashListener(new RefreshListView.OnReflashListener() {

			@Override
			public void refreshingData(RefreshListView listView) {
				// Each refresh raises fenye by 20 on a background thread and reloads the whole
				// range; for example, the first refresh asks for 40 rows. The result goes to
				// handler case 101.
				if (isHeaderViewReflash) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 从数据库加载更多记录
							fenye += 20;
							LinkedList<Msg> listGroupMsg = dataBaseManager
									.OneToGroupinitMsg(
											String.valueOf(fenye), groupId);// 取出本地聊天记录
							
							
							Message msg = new Message();
							msg.what = 101;
							msg.obj = listGroupMsg;
							handler.sendMessage(msg);
						}

					}).start();

				} else { // 刷新完成
					chatListview.refreshingDataComplete();
				}

			}
		});

		biaoqingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideInputManager();
				chatListview.setSelection(chatListview.getAdapter().getCount() - 1);
				chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				// Showing the panel resizes the send area to expression_layout_height; hiding it
				// resets the area to 60 dp.
				if (isBiaoQing) {
					LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelSize(R.dimen.expression_layout_height));	
					ll_sendMessage.setLayoutParams(ll_lp1);
					rl_biaoqingLayout.setVisibility(View.VISIBLE);
					isBiaoQing = false;
				} else {
					LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							dip_px_Util.dip2px(OneToGroup.this, 60));
					ll_sendMessage.setLayoutParams(ll_lp1);
					rl_biaoqingLayout.setVisibility(View.GONE);
					isBiaoQing = true;
				}
			}
		});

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
				setGridViewMessage(Constant.ConValue.bq_third,
						Constant.ConValue.bq_icon_third);
			}
		});

		chatMessage.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		chatMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// While isActive, the send button is enabled only when the input has text.
			@Override
			public void afterTextChanged(Editable s) {
				if(isActive){
				if (s.toString().length()> 0) {
					if(!chatSendButton.isEnabled()){
					chatSendButton.setEnabled(true);}
				} else {
					if(chatSendButton.isEnabled()){
					chatSendButton.setEnabled(false);}
				}
				}
			}
		});
		
		chatSendButton.setEnabled(false);
		chatSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// A stored value of "-1" forbids sending; null, "" or "0" allows it. Any other
				// value leaves isforbid as it was.
				String gag = dataBaseManager
						.getGagWithGroup(groupId);
				new StringBuffer(CommonUtils.getInstance(context)
						.getShareUtils().getString("gaggroup"));

				if (gag == null || gag.equals("")) {
					isforbid = false;
				} else {
					if (gag.equals("-1")) {
						isforbid = true;
					} else if (gag.equals("0")) {
						isforbid = false;
					}
				}
				if (isforbid) {
					IMToast.getInstance(context).showToast(
							"您已被群管理员禁言，如需发言，请联系管理员");
				} else {
				String msg = chatMessage.getText().toString();
				if (msg.length() > 0) {
						// The text is HTML-encoded, then a suffix holding groupId and groupName is
						// appended; the copy action later splits on "[$#".
						msg = TextUtils.htmlEncode(msg);
						int success = -1;
						TUSERID = CommonUtils.getInstance(context).getOwnId();
						msg=msg+ " [$#" + groupId + "[#$#]" + groupName
								+ "#$]true";
						String currentTime = GlobalShared.getServerTime();

						// The message is stored first with success -1. The uuid from the stored
						// row goes to ChatTrack and to the new Msg, so a later success or failure
						// broadcast can be matched to it.
						ContentValues values = dataBaseManager
								.insertSendMessage(groupId, TUSERID, msg,
										currentTime, "OUT",
										TUSERID, 0, success);
						// 返回msg包括id可以显示在发送消息是显示一个菊花，未发送成功是红色叹号
						String uuid = values.getAsString("uuid");
						// Starting the listener service does not wait for a login; the send is
						// still attempted right away.
						if (!XmppTool.getInstance(OneToGroup.this).isXmppLogin()) {
							startService(new Intent(OneToGroup.this,
									ChatListenerService.class));
						}
						try {
							if (!"".equals(TUSERID) && TUSERID != null) {
								// The chat is created once and reused. If there is no chat
								// manager, newchat stays null and is passed as null.
								if(newchat==null){
								ChatManager chatManager = XmppTool.getInstance(
										OneToGroup.this).getChatManager();
								if (chatManager != null) {
									newchat = chatManager.createChat(
											"groupnull@iphone-feedback", null);

								}
								}
								// Uses sendMessage when a network is available and
								// sendHasnoNetMessage otherwise.
								if (NetWork_Util.hasNet(OneToGroup.this)) {
									ChatTrack.getInstance(OneToGroup.this)
											.sendMessage(newchat, msg, uuid, 0);
								} else {
									ChatTrack.getInstance(OneToGroup.this)
											.sendHasnoNetMessage(newchat, msg,
													uuid, 0);
								}
							}
						} catch (XMPPException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The message is shown at once whatever the send outcome; success or
						// failure arrives later by broadcast.
						listGroupMsg.add(new Msg(TUSERID, msg, currentTime,
								"OUT", groupId, success,
								uuid));
						oneToOneAdapter.notifyDataSetChanged();
					}
				
				// Clearing the input makes the text watcher disable the send button again.
				chatMessage.setText("");
				chatListview.setSelection(chatListview.getAdapter().getCount() - 1);
				chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
		});

		app_back_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WindowsUtils.HideInputManager(OneToGroup.this);
				quit();
			}
		});

		app_title_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!"".equals(groupId)) {
					Intent intent = new Intent();
					intent.setClass(OneToGroup.this, OneGroupActivity.class);
					intent.putExtra("groupId", groupId);
					startActivity(intent);
				} else {
					IMToast.getInstance(context).showToast(
							"获取信息失败");
				}
			}
		});

		chatListview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HideInputManager();
				HideBiaoQing();
				return false;
			}
		});
	}

	// 隐藏软键盘
	private synchronized void HideInputManager() {
		// Hides the keyboard only when the window has a decor view with a token and some view has
		// focus.
		if (getWindow().peekDecorView() != null && getWindow().peekDecorView().getWindowToken() != null && getCurrentFocus() != null)
		Input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 如果表情界面显示就隐藏表情 同时弹出系统软键盘
	private void HideBiaoQingShowSoftInput() {
		// Does something only when the panel is showing.
		if (!isBiaoQing) {
			HideBiaoQing();
			Input.showSoftInput(chatMessage, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	// 如果表情界面显示就隐藏表情
	private void HideBiaoQing() {
		if (!isBiaoQing) {
			LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					dip_px_Util.dip2px(OneToGroup.this, 60));
			ll_sendMessage.setLayoutParams(ll_lp1);
			
			rl_biaoqingLayout.setVisibility(View.GONE);
			isBiaoQing = true;
		}
	}

	/**
	 * The popup is inflated once and reused. The first button reads exit when getUserType is "0"
	 * and disband otherwise. The popup is 210 by 130 px, shown near the top right, and its
	 * view-members listener is set again on every call.
	 */
	public void popAwindow(View parent) {

		if (window == null) {
			LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = lay.inflate(R.layout.popwindow_item, null);

			pop_bt_exit = (Button) v.findViewById(R.id.pop_bt_huifu);

			if ("0".equals(groupcohortclusterInfo.getUserType())) {
				pop_bt_exit.setText("退        出");
			} else {
				pop_bt_exit.setText("解散该群");
			}

			pop_bt_chakan = (Button) v.findViewById(R.id.pop_bt_zhuanfa);
			pop_bt_chakan.setText("查看成员");

			window = new PopupWindow(v, 210, 130);

			Drawable draw = getResources().getDrawable(
					R.drawable.layout_conner_white);

			window.setBackgroundDrawable(draw);
		}

		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				window.dismiss();
			}
		});
		window.update();

		window.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 5, 100);

		pop_bt_chakan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!"".equals(groupId)) {
					Intent intent = new Intent();
					intent.setClass(OneToGroup.this, OneGroupActivity.class);
					intent.putExtra("groupId", groupId);
					startActivity(intent);
				} else {
					IMToast.getInstance(context).showToast(
							"获取信息失败");
				}
				window.dismiss();
			}
		});

	}

	private void setButtonBG(Button bt1, Button bt2, Button bt3) {
		bt1.setSelected(true);
		bt2.setSelected(false);
		bt3.setSelected(false);
	}

	// 设置表情显示
	private void setGridViewMessage(String[] bqRule, String[] bqIcon) {

		dataLoad = new DataLoading();
		int PageCount = (int) Math.ceil(bqRule.length / 14.0f);
		sl_layout.removeAllViews();
		listAdapter = new ArrayList<BQAdapter>();
		for (int i = 0; i < PageCount; i++) {

			bqAdapter = new BQAdapter(OneToGroup.this, i, bqRule, bqIcon);
			listAdapter.add(bqAdapter);

			gv_biaoqing = new GridView(this);
			gv_biaoqing.setAdapter(bqAdapter);
			gv_biaoqing.setNumColumns(5);
			gv_biaoqing.setVerticalSpacing(10);
			gv_biaoqing.setSelector(new ColorDrawable(0x00000000));
			gv_biaoqing.setOnItemClickListener(Gridview_Listener);
			sl_layout.addView(gv_biaoqing);
		}
		sl_layout.setCurrentScreenIndex(0);
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		pageControl.bindScrollViewGroup(sl_layout);
		dataLoad.bindScrollViewGroup(sl_layout);
	}

	/**
	 * Records how many pages exist and registers a page-change callback on the ScrollLayout.
	 */
	class DataLoading {

		private int count;

		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
			this.count = scrollViewGroup.getChildCount();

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

	/**
	 * Takes the tapped icon from the adapter of the current page. "(delete)" acts as backspace;
	 * any other icon is inserted at the cursor.
	 */
	AdapterView.OnItemClickListener Gridview_Listener = new AdapterView.OnItemClickListener() // 表情OnItemClickListener监听器
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			// 获取当前页面的Adapter GridView
			String icon = (String) listAdapter.get(sl_layout.getCurScreen()).getItem(position);
			if (!"(delete)".equals(icon)) {
				try {
					BiaoQing bq = new BiaoQing();
					// getDrawbleString maps the icon text to an asset path. The decoded image
					// becomes an ImageSpan sized biaoqing_onetoone_size that covers the whole icon
					// text, and the stream is closed even if decoding fails.
					String msg = bq.getDrawbleString(icon);

					SpannableString ss = new SpannableString(icon);
					InputStream is = context.getAssets().open(msg);
					Drawable d;
					try {
						d = new BitmapDrawable(BitmapFactory.decodeStream(is));
					} finally {
						is.close();
					}
					int emotionSize = getResources().getDimensionPixelSize(R.dimen.biaoqing_onetoone_size);
					d.setBounds(0, 0, emotionSize, emotionSize);
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
					ss.setSpan(span, 0, icon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					chatMessage.getText().insert(chatMessage.getSelectionStart(), ss);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				chatMessage.setCursorVisible(true);
			} else {
				// At cursor 0 nothing is deleted.
				int selection = chatMessage.getSelectionStart();

				String content = chatMessage.getText().toString();
				if (selection > 0) {
					// 光标前一个字符是表情结束符时整体删除表情
					String strEndTag = content.substring(selection - 1, selection);
					// If the character before the cursor is ")" and an ImageSpan covers it,
					// everything back to the last "(" is removed; otherwise one character is. For
					// example, "hi(abc)" with the cursor at 7 deletes 2 to 7.
					if (")".equals(strEndTag)) {
						int start = content.lastIndexOf("(", selection - 1);
						if (start < 0 || chatMessage.getText().getSpans(selection - 1, selection, ImageSpan.class).length == 0) {
							start = selection - 1;
						}
						int end = selection;
						chatMessage.getText().delete(start, end);

					} else {
						chatMessage.getText().delete(selection - 1, selection);
					}
				}
				chatMessage.setCursorVisible(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with RegisterReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key goes through quit so the shared state is reset; other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Resetting groupId and TEMP_USER stops group commands from matching this screen. When the
	 * screen was opened with isMesIn, the tab screen is started after finish.
	 */
	private void quit() {
		groupId="";
		CommonUtils.getInstance(this).callBackRetMsgCountShowMsgState();
		Constant.ConValue.TEMP_USER="";

		finish();
		if(isMesIn){
	    	startActivity(new Intent(OneToGroup.this, CommonTabActivity.class));	
	    }
		
	}

	@Override
	protected void onResume() {
		// Unread counts are adjusted only for messages that arrived while isTop was false.
		if (!isTop) {
			dataBaseManager.cleanMsgCount(fromUserId);
		}
		Constant.ConValue.ALL_MESSAGE -= msgsize;
		CommonUtils.getInstance(this).callBackRetMsgCountShowMsgState();
		msgsize = 0;
		super.onResume();
	}

	@Override
	public void ProgressDialogView(boolean state) {
		if (state) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在加载聊天记录···");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		} else {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/**
	 * Names longer than 9 characters become their first 8 characters plus "..."; a name of exactly
	 * 9 characters is kept whole.
	 */
	private String CutStingInside8() {
		String name = groupName;
		if (name.length() > 9) {
			name = name.substring(0, 8) + "...";
		}
		return name;
	}
	
	/** 发送通知xmpp重连 **/
	public void sendXmppBroadcast(int state) {
		Intent it = new Intent("com.belterix.broadcast.action.rechat");
		it.putExtra("rechat", state);
		this.sendBroadcast(it);
	}

}
