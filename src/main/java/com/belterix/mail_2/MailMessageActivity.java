/*
 * Shows one mail folder, chosen by the intent's "type" extra, as a pull-to-refresh list and lets
 * the user select rows to delete, star, mark read or unread, or move them out of the trash.
 * onCreate picks the folder's list endpoint, then either reads page 1 from the local database or
 * requests it. Volley callbacks parse the JSON into mailMessageInfo and mailList and post numbered
 * messages to handler, which rebuilds or refreshes the adapter and hides the loading dialog.
 * Selection lives in IdMAP, keyed by mail folder id, and is shared by the adapter messages, the
 * choose-all button and every batch action. On back, the adjusted unread count goes back to the
 * caller through setResult.
 */
package com.belterix.mail_2;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.cysano.foxutils.data.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.dialog.AlertDialog;
import com.belterix.mail_2.adapter.MailBoxListAdapter;
import com.belterix.mail_2.info.MailMessageInfo;
import com.belterix.mail_2.info.OneMailMessage;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CollectionUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.LogManager;
import com.belterix.util.VolleyUtils;
import com.belterix.view.PullToRefreshView;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;

public class MailMessageActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
																 PullToRefreshView.OnFooterRefreshListener {
	public static final String MAIL_REFLASH_TIME = "mailreflashtime";
	private static final String TAG = "MailMessageActivity";
	
	/**
	 * Set once in onCreate and read by every folder-specific branch: endpoint, database folder
	 * name, popup items, result code and unread bookkeeping. Values outside 0..5 fall back to the
	 * inbox URL and folder name.
	 */
	private int INBOX;//0收件箱，1发件箱，2群邮箱，3星标邮件，4草稿箱，5垃圾箱
	private ListView mail_listview;
	private PullToRefreshView mPullToRefreshView;
	
	private TextView headview_right_text;//编辑
	/**
	 * True when every row of mailList is in IdMAP. It switches the choose-all label between "全选"
	 * and "撤销" and decides whether rows loaded later arrive already checked.
	 */
	private boolean ChooseAll;
	private LinearLayout mail_ll_delete_mail,mail_ll_bootem_delete,mail_ll_chooseall_mail,mail_ll_mark_mail;
	private RelativeLayout mail_rel_success;
	private TextView mail_tv_success,mail_tv_choose_all, nodata_tv;
	private LoadingDialog pd;
	
	private LinearLayout app_back_lin;
	private TextView app_back_title,app_title_titleName;
	private Dialog movedialog;
	
	//标记收件箱中的所有未读邮件总数
	public int Inbox_Unreadnum;
	
	private PopupWindow popupWindow;
	private PopuWindowList popuWindowList;
	private ListView pop_listView;
	private MailBoxListAdapter mailBoxListAdapter;
	/**
	 * Cleared once a page comes back empty or short, or fails to parse. While false,
	 * onFooterRefresh only closes the footer spinner. ReInitParameter sets it true again.
	 */
	private boolean isNotTheLast=true;
	/**
	 * Backs the adapter. Case 100 makes it the same list object as mailMessageInfo.getMailList().
	 * Later pages are appended to it, and header refreshes are merged into it.
	 */
	private List<OneMailMessage> mailList;
	/**
	 * Holds the last page read or fetched. After a network load-more it is replaced by just the
	 * new page, so checkDb in case 98 writes only those rows to the database.
	 */
	private MailMessageInfo mailMessageInfo;
	private OneMailMessage oneMailInfo;
	private DataBaseManager databasemanager;
	/**
	 * Next page number to load. Every page that succeeds advances it, so after the first load it
	 * is 2. Full reloads reset it to 1.
	 */
	private int Inbox_page=1;
	/**
	 * Page size. A first page whose size is not exactly 20 ends paging. A later page ends paging
	 * when it has fewer than 20 rows.
	 */
	private final int DEFAULT_NUM=20;
	
	/**
	 * Net change to the unread count made on this screen. Example: two opens reported through case
	 * 97 give +2, and marking 3 newly read rows via case 91 then gives -1.
	 */
	public int cutnum=0;
	private RadioButton main_footbar_chat;
	
	//重新一次请求数据库标志位
	private boolean isReflash=false;
	
	//码表
	private Map<String, OneMailMessage> IdMAP=new HashMap<String, OneMailMessage>();
	
	/** 声明一个地址 **/
	private String url = "";
	
	/**
	 * True only for drafts (INBOX 4); passed to the adapter.
	 */
	private boolean isCaogao=false;
	
	
	/**
	 * Shown when a load fails while the list is empty; clicking it hides itself and reloads page
	 * 1.
	 */
	private Button mail_bt_load_after_no_mail;
	
	/**
	 * Targets in the move dialog. They are kept as fields so handler cases 93 and 101 can
	 * re-enable them. Both stay null until OpenMoveDialog runs, which is why those cases check for
	 * null.
	 */
	TextView onemail_dialog_tv_tofa, onemail_dialog_tv_toshou;
	
	
	/**
	 * Filled by "mark read" with selected rows that were already read, so case 91 subtracts only
	 * the rows whose state really changed; notread plays the same role for "mark unread".
	 */
	private List<OneMailMessage> hasread = new ArrayList<OneMailMessage>();//标记已读的邮件
	private List<OneMailMessage> notread = new ArrayList<OneMailMessage>();//标记未读的邮件
	
	/**
	 * True when the rows just loaded came from the network for a folder that is cached locally.
	 * Case 100 then calls checkDb to store them.
	 */
	private boolean dbHasNoData = true;
	/**
	 * Blocks overlapping footer loads. onFooterRefresh sets it, and the success, failure and
	 * checkDb paths clear it.
	 */
	private boolean isModify = false;
	/**
	 * Makes case 107 skip its network-error toast the first time it runs. Every later failure
	 * shows the toast.
	 */
	private boolean isNotClickRefresh = true;
	@Override
	protected void onRestart() {
		super.onRestart();
		LogManager.e(TAG, "onRestart");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LogManager.e(TAG, "onStart");
	}
	
	/**
	 * The folder type must be read before any load, because url and getFolder() depend on it. The
	 * star (3) and trash (5) folders always load from the network. Other folders read page 1 from
	 * the database and only go to the network when that page is empty. On a cache hit, posting 100
	 * reuses the network-success path to build the adapter, and 200 then shows the header view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mailmessagelist);
		ActivityManagerUtil.addActivity(this);
		dbHasNoData = true;
		isNotClickRefresh = true;
		// init must run before onClick and before the branches below, because they use the views
		// it finds.
		init();
		onClick();
		int type=getIntent().getIntExtra("type", 0);
		INBOX=type;//0代表收件箱，1代表发件箱
		if (INBOX == 0) {
			// Only inbox, group box and drafts take an unread count from the caller. The other
			// folders keep 0 and hand 0 back on exit.
			Inbox_Unreadnum = getIntent().getIntExtra("unread", 0);
			isCaogao=false;
			url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mail/inbox/queryMailList.do";
			app_title_titleName.setText(R.string.app_inbox);
		}else if (1 == INBOX) {
			isCaogao = false;
			url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mail/sendbox/queryMailList.do";
			app_title_titleName.setText(R.string.app_sendbox);
		}else if(2 == INBOX){
			Inbox_Unreadnum = getIntent().getIntExtra("unread", 0);
			isCaogao=false;
			url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mail/groupbox/queryMailList.do";
			app_title_titleName.setText(R.string.app_groupbox);
		} else if(3 == INBOX){
			isCaogao=false;
			url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mail/star/queryMailList.do";
			app_title_titleName.setText(R.string.app_star);
		}else if(4 == INBOX){
			Inbox_Unreadnum = getIntent().getIntExtra("unread", 0);
			isCaogao=true;
			url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mail/draftbox/queryMailList.do";
			app_title_titleName.setText(R.string.app_draftbox);
		}else if(5 == INBOX){
			isCaogao=false;
			url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mail/garbage/queryMailList.do";
			app_title_titleName.setText(R.string.app_garbage);
			// 垃圾箱中选中的邮件可恢复到收件箱或发件箱
			View mail_ll_move_mail = findViewById(R.id.mail_ll_move_mail);
			mail_ll_move_mail.setVisibility(View.VISIBLE);
			mail_ll_move_mail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (IdMAP.size() > 0) {
						OpenMoveDialog();
					}
				}
			});
		} else {
			isCaogao=false;
			url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mail/inbox/queryMailList.do";
			app_title_titleName.setText(R.string.app_inbox);
		}
		mPullToRefreshView.onHeaderRefreshComplete();
		// 生成对象
		databasemanager = DataBaseManager.getInstance(context);
		// Star and trash rows are never cached. With dbHasNoData false, case 100 skips checkDb for
		// them.
		if (3 == INBOX || 5 == INBOX) {
			dbHasNoData = false;
			getOrBox(1, url, true);
		}else {
			mailMessageInfo = databasemanager.selectMail(Inbox_page,getFolder());
			if(mailMessageInfo.getMailList() == null || mailMessageInfo.getMailList().size() == 0){
				getOrBox(1, url, true);
			}else {
				LogManager.i("xiaole", "dbHasData");
				dbHasNoData = false;
				ProgressDialogView(false);
				handler.sendEmptyMessage(100);
				handler.sendEmptyMessage(200);
			}
		}
		isReflash = true;
	}
	/**
	 * Maps INBOX to the folder name used by the database queries. For example, 4 gives "draftbox",
	 * and any value outside 0..5 keeps the default "inbox".
	 */
	private String getFolder() {
		String folder = "inbox";
		switch (INBOX) {
		case 0:
			folder = "inbox";
			break;
		case 1:
			folder = "sendbox";
			break;
		case 2:
			folder = "groupbox";
			break;
		case 3:
			folder = "star";
			break;
		case 4:
			folder = "draftbox";
			break;
		case 5:
			folder = "garbage";
			break;
		}
		return folder;
	}
	/**
	 * Writes mailMessageInfo to the database and clears isModify so the next footer load can
	 * start. A ParseException is reported through case 101, which shows the failure banner.
	 */
	private void checkDb(){
		try {
			databasemanager.mailInsert(mailMessageInfo);
			isModify = false;
		} catch (ParseException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(101);
		}
		
	}

	/**
	 * Shows the result banner with the given text. After 3000 ms a background thread posts -2 so
	 * the banner is hidden on the UI thread.
	 */
	private void pullReflash(int resid) {
		mail_tv_success.setText(resid);
		// The x scale stays at 1 while the y scale grows from 0 to full height, so the banner
		// unrolls downward over 500 ms.
		ScaleAnimation  sclaVISIBLE=new ScaleAnimation( 1, 1, 0, 1);
		sclaVISIBLE.setDuration(500);
		mail_rel_success.startAnimation(sclaVISIBLE);
		mail_rel_success.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(-2);
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		nodata_tv = (TextView) findViewById(R.id.mail_tv_nodata);
		app_back_lin=(LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName=(TextView) findViewById(R.id.headview_title_text);
		app_back_title=(TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.app_quxiao);
		headview_right_text=(TextView) findViewById(R.id.headview_right_text);
		headview_right_text.setText(R.string.headview_right_text);
		headview_right_text.setClickable(true);
		
		mail_bt_load_after_no_mail = (Button) findViewById(R.id.mail_bt_load_after_no_mail);
		
		mPullToRefreshView=(PullToRefreshView) findViewById(R.id.mail_pulltorefresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The last-updated stamp is set to the current time in the device locale's format.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		mail_rel_success=(RelativeLayout) findViewById(R.id.mail_rel_pulltorefreshsuccess);
		mail_tv_success=(TextView) findViewById(R.id.mail_tv_pulltorefreshsuccess);
		mail_listview=(ListView) findViewById(R.id.mail_listview);
		mail_listview.setCacheColorHint(0);
		mail_listview.setDividerHeight(0);
		//删除
		mail_ll_delete_mail=(LinearLayout) findViewById(R.id.mail_ll_delete_mail);
		//下半部删除
		mail_ll_bootem_delete=(LinearLayout) findViewById(R.id.mail_ll_bootem_delete);
		//全选
		mail_ll_chooseall_mail=(LinearLayout) findViewById(R.id.mail_ll_chooseall_mail);
		//标记
		mail_ll_mark_mail=(LinearLayout) findViewById(R.id.mail_ll_mark_mail);
		mail_tv_choose_all=(TextView) findViewById(R.id.mail_tv_choose_all);
		
		CommonUtils.getInstance(context).getOwnId();
	}
	
	/**
	 * Every UI change made in response to network callbacks or adapter events goes through this
	 * handler, keyed by msg.what. 100, 109 and 98 mean a page is ready; 99, 101 and 107 mean a
	 * failure; 90 to 94 finish a batch action; 95 and 96 carry a selected or deselected row in
	 * msg.obj.
	 */
	private Handler handler=new Handler() {
	
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reverses the show animation, collapsing the banner's height from 1 to 0 over 600 ms.
			case -2:
				ScaleAnimation ScaGONE=new ScaleAnimation(1, 1, 1, 0);
				ScaGONE.setDuration(600);
				mail_rel_success.startAnimation(ScaGONE);
				mail_rel_success.setVisibility(View.GONE);
				break;
			case -1:
				mPullToRefreshView.onHeaderRefreshComplete();
				pullReflash(R.string.pull_to_refresh_success);
				break;
			case 200:
				
				mPullToRefreshView.setHeaderViewVisible();
				break;
			case 0:
				LogManager.i("message", "handler 0");
				//加载开始，进度条显示
				ProgressDialogView(true);
				break;
			// Leaves edit mode only while the bottom action bar is visible.
			case 106:
				if (mail_ll_bootem_delete.isShown()) {
										
					DoCancelChoose();
					
				}
				break;
			// Also clears isModify so the user can pull to retry. If the list is empty, the reload
			// button is shown.
			case 107://加载更多时发生异常  
				if(isNotClickRefresh){
					isNotClickRefresh = false;
				}else {
					IMToast.getInstance(context).showToast("网络异常，请检查网络！");
				}
				ProgressDialogView(false);
				mPullToRefreshView.onFooterRefreshComplete();
				isModify = false;
				if (mailList==null || mailList.isEmpty()) {
					mail_bt_load_after_no_mail.setVisibility(View.VISIBLE);
				}
				break;
				//没有新邮件
			case 108:
				pullReflash(R.string.pull_to_refresh_nonew);
				ProgressDialogView(false);
				break;
			// The rows were already appended to mailList before this message. This case only
			// refreshes the view and advances the page, and never writes the database, because
			// these rows came from the cache or belong to an uncached folder.
			case 109:
				//网络请求获取数据
				mailBoxListAdapter.notifyDataSetChanged();
				//加载下一页完成，刷新完毕
				mPullToRefreshView.onFooterRefreshComplete();
				Inbox_page++;
				isModify = false;
				ProgressDialogView(false);
				break;
			// Replaces mailList and the adapter wholesale with the first page. Inbox_page becomes
			// 2 because page 1 has just been shown. In edit mode, the new rows take the current
			// edit and check state.
			case 100:
				mailList = mailMessageInfo.getMailList();
				//加载下一页完成，刷新完毕
				Inbox_page++;
				if (isEdit) {
					for (OneMailMessage dto : mailList) {
						dto.setEdit(isEdit);
						dto.setChecked(ChooseAll);
					}
				}
				mailBoxListAdapter = new MailBoxListAdapter(MailMessageActivity.this, mailList, isCaogao,INBOX,databasemanager,INBOX);
				mailBoxListAdapter.setHandler(handler);
				mail_listview.setAdapter(mailBoxListAdapter);
				// Only network rows for a cached folder are stored; rows read from the database
				// are not written back.
				if (dbHasNoData)
					checkDb();
				if(INBOX == 3){
					if(mailList!=null && mailList.isEmpty()){
						mailBoxListAdapter.notifyDataSetChanged();
						mail_ll_bootem_delete.setVisibility(View.GONE);
						ChooseAll=false;
					}
				}
				// An empty list shows the no-data text and leaves edit mode, since nothing remains
				// to select.
				if(mailList.size() > 0){
					nodata_tv.setVisibility(View.GONE);
				}else {
					nodata_tv.setVisibility(View.VISIBLE);
					if (isEdit) {
						isEdit = false;
						headview_right_text.setText(R.string.headview_right_text);
						mail_ll_bootem_delete.setVisibility(View.GONE);
						ChooseAll = false;
					}
				}
				ProgressDialogView(false);
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			case 99:
				IMToast.getInstance(context).showToast(R.string.data_get_failure);
				ProgressDialogView(false);
				break;
			case 101:
				ProgressDialogView(false);
				//删除按钮处理
				mail_ll_delete_mail.setEnabled(true);
				if (onemail_dialog_tv_tofa != null) {
					onemail_dialog_tv_tofa.setEnabled(true);
				}
				if (onemail_dialog_tv_toshou != null) {
					onemail_dialog_tv_toshou.setEnabled(true);				}
				pullReflash(R.string.pull_to_refresh_fail);
				mPullToRefreshView.onFooterRefreshComplete();
				if (mailList==null || mailList.isEmpty()) {
					mail_bt_load_after_no_mail.setVisibility(View.VISIBLE);
				}
				break;
			case 90:
				mailBoxListAdapter.notifyDataSetChanged();
				break;
			// Each selected row counts once, minus those already in the requested state. Example:
			// marking 5 rows unread where 2 were already unread raises Inbox_Unreadnum and cutnum
			// by 3. Marking 5 rows read where 1 was already read lowers both by 4. Only inbox and
			// group box track the count, and the shared lists are emptied afterwards.
			case 91:
				//标记已读/未读完成，更新UI
				ChooseAll=false;
				ProgressDialogView(false);
				mailBoxListAdapter.notifyDataSetChanged();
				if (INBOX == 0 || INBOX == 2) {
					if (isNotread) {
						if (Inbox_Unreadnum >= 0)
							Inbox_Unreadnum += IdMAP.size() - notread.size();
						cutnum += IdMAP.size() - notread.size();
					}else{
						if (Inbox_Unreadnum >= 0 )
							Inbox_Unreadnum -= IdMAP.size() - hasread.size();
						//记录
						cutnum -= IdMAP.size() - hasread.size();
					}
				}
				//完成变更之后清空数组
				CollectionUtil.clear(hasread);
				CollectionUtil.clear(notread);
				//全部清空之后需要清空键值对-码表
				CollectionUtil.clear(IdMAP);
				mail_tv_choose_all.setText("全选");
				break;
			// Clears the selection after a star change. In the star folder, page 1 is reloaded
			// from the network so that unstarred mail drops out of the list.
			case 92:
				ChooseAll=false;
				//清空存储ids的map
				CollectionUtil.clear(IdMAP);
				//更新UI
				mailBoxListAdapter.notifyDataSetChanged();
				ProgressDialogView(false);
				//本地已经改变，发起刷新请求
				if (INBOX == 3) {
					getOrBox(1, url, true);
				}
				mail_tv_choose_all.setText("全选");
				break;
			// The moved rows were already removed from mailList in the Move callback.
			// doAutomaticLoad clears the selection and reloads only if the list is now empty.
			case 93:
				//移动成功后改变UI
				ProgressDialogView(false);
				mailBoxListAdapter.notifyDataSetChanged();
				IMToast.getInstance(context).showToast(R.string.app_move_success);
				//列表为空时重新加载
				doAutomaticLoad();
				//移动邮箱按钮处理
				if (onemail_dialog_tv_tofa != null) {
					onemail_dialog_tv_tofa.setEnabled(true);
				}
				if (onemail_dialog_tv_toshou != null) {
					onemail_dialog_tv_toshou.setEnabled(true);				}
				break;
			// Same ending as a move: the deleted rows are already gone from mailList and the
			// database by the time this message arrives.
			case 94:
				ProgressDialogView(false);				
				mailBoxListAdapter.notifyDataSetChanged();
				IMToast.getInstance(context).showToast(R.string.app_delete_success);
				//列表为空时重新加载
				doAutomaticLoad();
				//删除按钮处理
				mail_ll_delete_mail.setEnabled(true);
				mail_tv_choose_all.setText("全选");
				break;
			// A duplicate id overwrites its own entry, so IdMAP's size counts distinct rows.
			// Example: with 20 rows loaded, ticking the 20th distinct row switches the label to
			// "撤销".
			case 95:
				//勾选
				OneMailMessage oInfo=(OneMailMessage) msg.obj;
				IdMAP.put(oInfo.getMailFolderId(), oInfo);
				if (IdMAP.size() == mailList.size()) {
					ChooseAll=true;
					mail_tv_choose_all.setText("撤销");
				}
				break;
			// Deselecting any row means not all rows are chosen, so ChooseAll is cleared whether
			// or not the id was present.
			case 96:
				//取消勾选
				OneMailMessage reoInfo=(OneMailMessage) msg.obj;
				if (IdMAP.get(reoInfo.getMailFolderId())!=null) {
					IdMAP.remove(reoInfo.getMailFolderId());
				}
				ChooseAll=false;
				mail_tv_choose_all.setText("全选");
				break;
			// When the Boolean in msg.obj is true in inbox or group box, Inbox_Unreadnum drops by
			// one but never below 0. cutnum still rises by one even when the count is already 0.
			case 97:
				boolean isread = (Boolean) msg.obj;
				//更新界面时，同时维护未读邮件书目
				if (isread) {
					if (INBOX == 0 || INBOX == 2) {
						if (Inbox_Unreadnum > 0) {
							Inbox_Unreadnum--;
						}
						cutnum++;
					}
				}
				mailBoxListAdapter.notifyDataSetChanged();
				break;
			// A network page for a cached folder. checkDb stores mailMessageInfo, which now holds
			// only this page, and clears isModify.
			case 98:
				mailBoxListAdapter.notifyDataSetChanged();
			    //加载下一页完成，刷新完毕
			    mPullToRefreshView.onFooterRefreshComplete();
			    Inbox_page++;
			    checkDb();
				break;
			}
		};
	};
	
	/**
	 * Edit mode shows row checkboxes. The right header text toggles it; DoCancelChoose and an
	 * emptied list turn it off.
	 */
	private boolean isEdit = false;
	/**
	 * Direction of the last read/unread action; case 91 reads it to decide whether the unread
	 * count goes up or down.
	 */
	private boolean isNotread = false;
	/**
	 * Builds the action popup. Sent mail (1) and drafts (4) get only star and unstar; the other
	 * folders also get mark read and mark unread. The click position indexes the switch below, so
	 * the order of items and cases must match. The popup is 50 px narrower than the screen.
	 */
	private void initPopupWindow() {
		int[] itemList;
		if (INBOX == 4 || INBOX == 1) {
			itemList = new int[]{
					R.string.app_add_star,
					R.string.app_cancle_star,
		    };
		}else {
			itemList = new int[]{
					R.string.app_add_star,
					R.string.app_cancle_star,
					R.string.app_mark_has_read,
					R.string.app_mark_unread
		    };
		}
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View contentView = inflater.inflate(R.layout.popup_window, null);
		popupWindow = new PopupWindow(contentView, getWindowManager().getDefaultDisplay().getWidth()-50, WindowManager.LayoutParams.WRAP_CONTENT);

		pop_listView = (ListView) contentView.findViewById(R.id.pop_listView);
		pop_listView.setCacheColorHint(0);
		pop_listView.setDividerHeight(0);
		popuWindowList=new PopuWindowList(this, itemList);
		pop_listView.setAdapter(popuWindowList);
		pop_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The selected ids are captured when the item is clicked. IDS is the
				// comma-and-space list, and ids is the same list with spaces removed. Example:
				// ["a","b"] gives "a, b" and then "a,b".
				List<String> list = CooperateReturnListIds();
				String IDS = List2StringIds(list);
				ProgressDialogView(true);
				StringBuffer ids = new StringBuffer(HasOrNotRead(list, IDS));
				int size = mailList.size();
				switch (position) {
				case 0://添加加星
					// The local rows are updated before the request is sent, and they are not
					// rolled back when it fails.
					for (int i = size-1; i >= 0; i--) {
						if (list.contains(mailList.get(i).getMailFolderId())) {
							mailList.get(i).setChecked(false);
							mailList.get(i).setStar(1);
						}
					}
					// The map is final so the callback can read isCancel back. A trimmed "true"
					// reply stores the new star value for these ids in the database. Any reply
					// posts 92, which clears the selection.
					final Map<String, String> map0 = new HashMap<String, String>();
					map0.put("ids", ids.toString());
					map0.put("isCancel", "false");
					String starUrl = CommonUtils.getInstance(context).getServerURl() + "/lexueserver/mail/star.do";
					VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(starUrl, map0,
							new Listener<String>() {
								@Override
								public void onResponse(String flag) {
									if(!flag.equals("")) {
										if(flag.trim().equals("true")) {
											String newStar;
											if (map0.get("isCancel").equals("true")) {
												newStar = "0";
											}else {
												newStar = "1";
											}
											databasemanager.updataMailBox(newStar,ids.toString());
										}
									}
									handler.sendEmptyMessage(92);
								}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							handler.sendEmptyMessage(101);
						}
					}), MailMessageActivity.class.getName());
					// Returns early, so the shared dismiss at the end of the listener is skipped,
					// and dismisses here instead.
					dismissPopupWindow();
					return;
				case 1://取消加星
					for (int i = size-1; i >= 0; i--) {
						if (list.contains(mailList.get(i).getMailFolderId())) {
							mailList.get(i).setChecked(false);
							mailList.get(i).setStar(0);
						}
					}
					final Map<String, String> map1 = new HashMap<String, String>();
					map1.put("ids", ids.toString());
					map1.put("isCancel", "true");
					String unstartUrl = CommonUtils.getInstance(context).getServerURl() + "/lexueserver/mail/star.do";
					VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(unstartUrl,map1,
							new Listener<String>() {
								@Override
								public void onResponse(String flag) {
									if(!flag.equals("")) {
										if(flag.trim().equals("true")) {
											String newStar;
											if (map1.get("isCancel").equals("true")) {
												newStar = "0";
											}else {
												newStar = "1";
											}
											databasemanager.updataMailBox(newStar,ids.toString());
										}
									}
									handler.sendEmptyMessage(92);
								}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							handler.sendEmptyMessage(101);
						}
					}), MailMessageActivity.class.getName());
					dismissPopupWindow();
					return;
				// Rows that are already read are collected before readed is set to 1, so case 91
				// counts only the rows that actually change.
				case 2://标记已读
					isNotread = false;
					for (int i = size-1; i >= 0; i--) {
						if (list.contains(mailList.get(i).getMailFolderId())) {
							if (mailList.get(i).getReaded() == 1) {
								hasread.add(mailList.get(i));
							}
							mailList.get(i).setChecked(false);
							mailList.get(i).setReaded(1);
						}
					}
					HashMap<String, String> params0 = new HashMap<String, String>();
					params0.put("ids", ids.toString());
					params0.put("readed", "true");
					VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(
							CommonUtils.getInstance(context).getServerURl() + "/lexueserver/mail/updateMailReadInfo.do", params0,
							new Listener<String>() {
								@Override
								public void onResponse(String message) {
									boolean read = true;
									databasemanager.updateReadMailBox(read,ids.toString());
									handler.sendEmptyMessage(91);
								}
							}, new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError arg0) {
									handler.sendEmptyMessage(101);
								}
							}));
					break;
				// Mirror of mark read: rows already unread are gathered into notread before readed
				// is set to 0.
				case 3://标记未读
					isNotread = true;
					for (int i = size-1; i >= 0; i--) {
						if (list.contains(mailList.get(i).getMailFolderId())) {
							if (mailList.get(i).getReaded() == 0) {
								notread.add(mailList.get(i));
							}
							mailList.get(i).setChecked(false);
							mailList.get(i).setReaded(0);
						}
					}
					HashMap<String, String> params1 = new HashMap<String, String>();
					params1.put("ids", ids.toString());
					params1.put("readed", "false");
					VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(
							CommonUtils.getInstance(context).getServerURl()+"/lexueserver/mail/updateMailReadInfo.do", params1,
							new Listener<String>() {
								@Override
								public void onResponse(String message) {
									boolean read = false;
									databasemanager.updateReadMailBox(read,ids.toString());
									handler.sendEmptyMessage(91);
								}
							}, new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError arg0) {
									handler.sendEmptyMessage(101);
								}
							}));
					break;
				default :
					break;
				}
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
	 * The first call builds the popup instead of dismissing it. The mark button calls this before
	 * using popupWindow, which guarantees it is non-null there.
	 */
	private void dismissPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}else {
			initPopupWindow();
		}
	}

	/**
	 * Loads the next page. Star and trash request it from the network (109). Other folders first
	 * read page Inbox_page from the database: if rows come back, they are appended and 109 is
	 * posted; otherwise the page is requested from the network with 98 so it gets cached. Example:
	 * after the first load Inbox_page is 2, and if the database has no page 2, a network request
	 * for page 2 follows.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (isNotTheLast  && !isModify) {
			isModify = true;
			LogManager.d("dd", "Inbox_page="+Inbox_page);
			if(3 == INBOX || 5 == INBOX){
				dbHasNoData = false;
				getLoadMoreThread(109, 107, Inbox_page);
			}else{
				mailMessageInfo = databasemanager.selectMail(Inbox_page,getFolder());
				if (mailMessageInfo != null && mailMessageInfo.getMailList().size()>0) {
					if (isEdit) {
						for (OneMailMessage dto : mailMessageInfo.getMailList()) {
							dto.setEdit(isEdit);
							dto.setChecked(ChooseAll);
							// While everything is chosen, newly appended rows also join IdMAP, so
							// a batch action covers them too.
							if (ChooseAll)
								IdMAP.put(dto.getMailFolderId(), dto);
						}
					}
					mailList.addAll(mailMessageInfo.getMailList());
					dbHasNoData = false;
					handler.sendEmptyMessage(109);
					isModify = false;
				}else {
					dbHasNoData = true;
					getLoadMoreThread(98, 107, Inbox_page);
				}  
			}
		}else {
			mPullToRefreshView.onFooterRefreshComplete();
		} 
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		nodata_tv.setVisibility(View.GONE);
		onHeaderRefreshData();
	}
	/**
	 * With rows present, only newer mail is requested, using the first row's send date as "scrq";
	 * the -1 path merges the results. An empty list reloads page 1 instead.
	 */
	private void onHeaderRefreshData() {
		//加载最新信息
		if (mailList != null && !mailList.isEmpty()) {
			getNewData(1, url, true, mailList.get(0).getSendDate());
		}else {
			getOrBox(1, url, true);
		}
	}
	/**
	 * Reloads page 1 after a batch action has emptied the list. Star and trash go to the network.
	 * Other folders reset Inbox_page to 1 and try the database first, so case 100 leaves
	 * Inbox_page at 2.
	 */
	private void loadmailListAfterDelete() {
		
		if(3 == INBOX || 5 == INBOX){
			getOrBox(1, url, true);
		}else{
			Inbox_page = 1;
			mailMessageInfo = databasemanager.selectMail(1,getFolder());
			if(mailMessageInfo.getMailList() == null || mailMessageInfo.getMailList().size() == 0){
				getOrBox(1, url, true);
			}else {
				dbHasNoData = false;
				ProgressDialogView(false);
				handler.sendEmptyMessage(100);
			}
		}
	}
	
	//点击事件触发
	private void onClick() {
		// Edit mode can be entered only when rows exist, but it can always be left, even after the
		// list has emptied. Leaving edit mode resets the choose-all label and flag.
		headview_right_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ((mailList != null && mailList.size() > 0) ||  isEdit) {
					if (isEdit) {
						isEdit = false;
						headview_right_text.setText(R.string.headview_right_text);
						mail_ll_bootem_delete.setVisibility(View.GONE);
						mail_tv_choose_all.setText("全选");
						ChooseAll = false;
					} else {
						isEdit = true;
						headview_right_text.setText(R.string.task_list_complete);
						mail_ll_bootem_delete.setVisibility(View.VISIBLE);
					}
					mailBoxListAdapter.setEdit(isEdit,false);
				} else {
					IMToast.getInstance(context).showToast(R.string.mail_nomail_edit_alert);
				}
			}
		});
		
		// Returns the unread count with a result code per folder: 100 for inbox, 200 for drafts,
		// 300 for group box and 400 for every other folder. onKeyDown uses the same mapping.
		app_back_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				intent.setClass(MailMessageActivity.this, MailMainActivity.class);
				bd.putInt("unread", Inbox_Unreadnum);
				intent.putExtras(bd);
				if (INBOX == 0)
					setResult(100,intent);
				else if (INBOX == 4)
					setResult(200,intent);
				else if (INBOX == 2)
					setResult(300,intent);
				else
					setResult(400,intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		mail_bt_load_after_no_mail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mail_bt_load_after_no_mail.setVisibility(View.GONE);
				getOrBox(1, url, true);
			}
		});
		
		// Toggles between unchecking every row with an empty IdMAP and checking every loaded row
		// with all of them in IdMAP.
		mail_ll_chooseall_mail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ChooseAll) {
					CollectionUtil.clear(IdMAP);
					for (OneMailMessage in : mailList) {
						in.setChecked(false);
					}
					mail_tv_choose_all.setText("全选");
					ChooseAll = false;
				} else {
				    for (OneMailMessage in : mailList) {
				    	IdMAP.put(in.getMailFolderId(), in);
				    	in.setChecked(true);
					}
					mail_tv_choose_all.setText("撤销");
					ChooseAll = true;
				}
				mailBoxListAdapter.notifyDataSetChanged();
			}
		});
		
		// With nothing selected, a one-button alert is shown. Otherwise dismissPopupWindow makes
		// sure the popup exists before it is configured and shown at the bottom.
		mail_ll_mark_mail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(IdMAP.size()==0 ){
					final AlertDialog alert=new AlertDialog(MailMessageActivity.this, getResources().getString(R.string.quitDialogInfo),
							getResources().getString(R.string.mail_unchoose_alert));
					alert.setOk(getResources().getString(R.string.yes), new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							alert.dismiss();
						}
					});
					alert.setCancleVisible(View.GONE);
					alert.show();
				}else {
					dismissPopupWindow();
					new ColorDrawable(0x00000000);
					popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_gray_round_border));
					popupWindow.setFocusable(true);
					popupWindow.setTouchable(true);
					popupWindow.update();
					popupWindow.showAtLocation(arg0, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		
		// Drafts (4) and trash (5) ask for confirmation, because deleteMail sends them to the
		// permanent-delete endpoint. Other folders delete at once through the other endpoint.
		mail_ll_delete_mail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(IdMAP.size()==0){
					final AlertDialog alert=new AlertDialog(MailMessageActivity.this, getResources().getString(R.string.quitDialogInfo),
							getResources().getString(R.string.mail_unchoose_alert));
					alert.setOk(getResources().getString(R.string.yes), new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							alert.dismiss();
						}
					});
					alert.setCancleVisible(View.GONE);
					alert.show();
				}else{
					if (5 == INBOX || 4 == INBOX) {
						final AlertDialog alert=new AlertDialog(MailMessageActivity.this, getResources().getString(R.string.quitDialogInfo),
								"确认彻底删除邮件吗?");
						alert.setOk(getResources().getString(R.string.yes), new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								deleteMail();
								alert.dismiss();
							}
						});
						alert.setCancle(getResources().getString(R.string.cancle), new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								alert.dismiss();
							}
						});
						alert.show();
					}else {
						deleteMail();
					}
				}
			}
		});
	}
	/**
	 * Sends the selected ids to one of two delete endpoints. On success, MoveItemAddIDS drops the
	 * rows and adjusts the unread count, the database copies are removed, and 94 is posted. The
	 * list is captured at call time, so selection changes made while the request is pending do not
	 * affect which rows are removed.
	 */
	private void deleteMail() {
		List<String> list = CooperateReturnListIds();
		String IDS = List2StringIds(list);
		ProgressDialogView(true);
		final String ids = IDS.replace(" ", "");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ids", ids);
		String Mailsurl;
		if(4 != INBOX && 5 != INBOX) {
			Mailsurl = CommonUtils.getInstance(context).getServerURl()+"/lexueserver/mail/updateMail2Delete.do";
		}else {
			Mailsurl = CommonUtils.getInstance(context).getServerURl()+"/lexueserver/mail/delete.do";
		}
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(Mailsurl,map,new Listener<String>() {
					@Override
					public void onResponse(String flag) {
						// Only a "true" reply updates the list and database. Any other reply is
						// handled as a failure.
						if(!flag.equals("")) {
							if(flag.trim().equals("true")) {
								MoveItemAddIDS(list, IDS);
								databasemanager.deteleMail(ids);
								handler.sendEmptyMessage(94);
								return;
							}
						}
						handler.sendEmptyMessage(101);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.sendEmptyMessage(101);
					}
				}), MailMessageActivity.class.getName());
	}
	
	/**
	 * 联合返回Ids 的String list 集
	 */
	private List<String> CooperateReturnListIds() {
		// Keys come out in HashMap iteration order, which is unspecified, so the id string may
		// differ from the order shown on screen.
		List<String> list = new ArrayList<String>();
		Iterator it = IdMAP.keySet().iterator();
		while (it.hasNext()) {
			String bm = it.next().toString();
			list.add(bm.trim());
		}
		return list;
	}
	
	/**
	 * 去掉列表字符串两端的括号，返回String Ids
	 */
	private String List2StringIds(List<String> list) {
		// List.toString gives "[a, b]", and the substring drops the brackets to leave "a, b". An
		// empty list gives "[]", which becomes "".
		String deletsIDS = list.toString();
		return deletsIDS.substring(1, deletsIDS.length() - 1);
	}
	
	/**
	 * Iterates backward so a removal does not shift rows that are still to be checked. In inbox
	 * and group box, only removed unread rows lower Inbox_Unreadnum; in drafts, every removed row
	 * lowers it. Example: deleting 3 inbox rows, 1 of them unread, lowers the count by 1.
	 */
	private void MoveItemAddIDS(List<String> list,String IDS) {
		int size = mailList.size()-1;
		for (int i = size; i >= 0; i--) {
			if (list.contains(mailList.get(i).getMailFolderId())){
				if (INBOX == 0 || 2 == INBOX) {
					if (mailList.get(i).getReaded() == 0)
						Inbox_Unreadnum--;
				}else  if (4 == INBOX) {
					Inbox_Unreadnum--;
				}
				mailList.remove(mailList.get(i));
			}
		}
	}
	
	/**
	 * 去掉空格，返回逗号隔开的id字符串
	 */
	private String HasOrNotRead(List<String> list, String IDS) {
		// Only strips spaces from IDS: "a, b" becomes "a,b".
		return IDS.replace(" ", "");
	}
	

	/**
	 * 开启移动邮件对话框
	 */
	private void OpenMoveDialog() {
		// Builds a full-width dialog anchored to the bottom of the screen. The "tofa" target moves
		// mail to "sendbox" and disables itself until 93 or 101 re-enables it. The "toshou" target
		// moves mail to "inbox".
		View view = View.inflate(this, R.layout.onemail_huifu_dialog, null);
		onemail_dialog_tv_tofa = (TextView) view.findViewById(R.id.onemail_dialog_tv_tofa);
		onemail_dialog_tv_toshou = (TextView) view.findViewById(R.id.onemail_dialog_tv_toshou);
		onemail_dialog_tv_tofa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				Move("sendbox");
			}

		});
		onemail_dialog_tv_toshou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Move("inbox");
			}
		});
		movedialog = new Dialog(this);
		movedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		movedialog.setContentView(view);
		Window window = movedialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = getWindowManager().getDefaultDisplay();
		lp.width = d.getWidth();
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		movedialog.show();
	}

	/**
	 * 将选中的邮件移动到指定文件夹
	 */
	private void Move(String toFolder) {
		// movedialog is dismissed here, so this must only run from the dialog that OpenMoveDialog
		// created. A trimmed "true" reply removes the rows and posts 93; anything else posts 101.
		List<String> list = CooperateReturnListIds();
		String IDS = List2StringIds(list);
		movedialog.dismiss();
		ProgressDialogView(true);
		final String ids = IDS.replace(" ", "");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ids", ids);
		params.put("targetFolder", toFolder);
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(context).getServerURl()+"/lexueserver/mail/move2otherFolder.do", params,
				new Listener<String>() {
					@Override
					public void onResponse(String message) {
						LogManager.d("dd", "message==" + message);
						if (message != null && message.trim().equals("true")) {
							//清除列表中移动邮件记录
							MoveItemAddIDS(list, IDS);
							//更新UI
							handler.sendEmptyMessage(93);

						} else {
							handler.sendEmptyMessage(101);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.sendEmptyMessage(101);
					}
		}), MailMessageActivity.class.getName());
		
	}
	
	
	/**
	 * Full reload of one page. ReInitParameter resets paging, the selection and the end-of-list
	 * flag first. isLoading decides whether message 0 shows the progress dialog. The result
	 * arrives as 100 on success or 101 on a parse failure.
	 */
	private void getOrBox(int page, String url , boolean isLoading) {
		LogManager.i("xiaole", "load net data");
		ReInitParameter();
		if (isLoading) {
			handler.sendEmptyMessage(0);
		}
		getLoadMoreThread(100, 101, page);
	}
	
	/**
	 * The -1 key makes getLoadMoreThread handle the result inline instead of posting it.
	 */
	private void getNewData(int page, String url , boolean isLoading, String date) {
		if(!StringUtils.isEmpty(date)){
			getLoadMoreThread(-1, 101, page, date);
		}
	}
	
	/**
	 * Clearing isModify and restoring isNotTheLast here lets footer loading resume after a full
	 * reload.
	 */
	private void ReInitParameter() {
		Inbox_page = 1;
		isReflash = false;
		isNotTheLast = true;
		ChooseAll = false;
		isModify = false;
		CollectionUtil.clear(IdMAP);
		CollectionUtil.clear(hasread);
		CollectionUtil.clear(notread);
		mail_bt_load_after_no_mail.setVisibility(View.GONE);
	}
	
	/**
	 * 点击返回键事件的监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode, back only cancels the selection. Otherwise it returns the same result as
		// the back link. The back key is consumed in both cases.
		boolean z;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mail_ll_bootem_delete.isShown()) {
				DoCancelChoose();
			}else {
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				intent.setClass(MailMessageActivity.this, MailMainActivity.class);
				bd.putInt("unread", Inbox_Unreadnum);
				intent.putExtras(bd);
				if (INBOX == 0)
					setResult(100,intent);
				else if (INBOX == 4)
					setResult(200,intent);
				else if (INBOX == 2)
					setResult(300,intent);
				else
					setResult(400,intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				
			}
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (INBOX == 1) {
			LogManager.d(TAG, "onResume()");
			url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mail/sendbox/queryMailList.do";
			if (mailMessageInfo != null) {
				mailMessageInfo.getMailList().size();
			}
		}

	}
	
	/**
	 * 点击返回或者点击空白处取消选中所有状态
	 */
	private void DoCancelChoose(){
		// Unchecks every loaded row, removes it from IdMAP, empties the read/unread scratch lists
		// and leaves edit mode.
		for (OneMailMessage in : mailList) {
			if (IdMAP.get(in.getMailFolderId())!=null){
				IdMAP.remove(in.getMailFolderId());
			}
			in.setChecked(false);
		}
		CollectionUtil.clear(hasread);
		CollectionUtil.clear(notread);
		isEdit = false;
		mailBoxListAdapter.setEdit(isEdit, false);
		headview_right_text.setText(R.string.headview_right_text);
		mail_ll_bootem_delete.setVisibility(View.GONE);
		mail_tv_choose_all.setText("全选");
		ChooseAll = false;
	}
	
	/**
	 * 控制加载框显示与否
	 */
	@Override
	public void ProgressDialogView(boolean isShow) {
		// pd refers only to the most recently shown dialog, so every show should be matched by one
		// hide before the next show. Any exception from showing or dismissing is caught and
		// printed.
		try {
			if (isShow) {
				pd = new LoadingDialog(this);
				pd.show();
			} else {
				if (pd!=null) {
					pd.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For result codes 200 and 400, the row at the returned "position" is removed. Code 100
		// updates that row's star, or removes the row in the star folder when star is 0. Result 0
		// for request 100 reloads page 1, showing the progress dialog here and passing false so it
		// is not shown twice.
		super.onActivityResult(requestCode, resultCode, data);
		LogManager.e(TAG, "onActivityResult()");
		if (resultCode == 200) {
			int position = data.getIntExtra("position", 0);
			LogManager.i("message", "mailList:"+mailList);
			LogManager.i("message", "mailBoxListAdapter:"+mailBoxListAdapter);
			if (mailList != null) {
				mailList.remove(position);
				handler.sendEmptyMessage(90);
			}
		}else if (resultCode == 100) {
			int position = data.getIntExtra("position", 0);
			LogManager.i("message", "messagelist position:"+position);
			int star = data.getIntExtra("star", 0);
			LogManager.i("message", "messagelist star:"+star);
			if (INBOX == 3 && star == 0) {
				if (mailList != null && mailList.size() > position) {
					mailList.remove(position);
				}
			}else {
				if (mailList != null) {
					if (mailList.get(position) != null)
						mailList.get(position).setStar(star);
				}
			}
			if (mailBoxListAdapter != null)
				mailBoxListAdapter.notifyDataSetChanged();
		} else if (resultCode == 0 && requestCode == 100) {
				ProgressDialogView(true);
				getOrBox(1, url, false);
		} else if (resultCode == 400) {
			int position = data.getIntExtra("position", 0);
			if (mailList != null) {
				mailList.remove(position);
				handler.sendEmptyMessage(90);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the pending requests tagged with this class's name, so their callbacks do not
		// run after the views are gone.
		super.onDestroy();
		LogManager.e(TAG, "onDestroy()");
		Inbox_page = 1;
		isModify = false;
		VolleyUtils.getInstance().cancelPendingRequests(MailMessageActivity.class.getName());
	}
	
	/**
	 * Plain page request without a date filter.
	 */
	private void getLoadMoreThread(int successKey, int failKey, int page){
		getLoadMoreThread(successKey, failKey, page, null);
	}
	/**
	 * Central network fetch. It POSTs "page", plus "scrq" when a date is given, to url and parses
	 * the reply with Gson into MailMessageInfo. successKey picks the branch: 100 replaces the
	 * list, 98 and 109 append a page, and -1 merges newer mail inline. A JsonSyntaxException posts
	 * failKey. A network error shows the failure banner for -1 and posts 107 for every other key.
	 */
	private void getLoadMoreThread(final int successKey, final int failKey, int page, String date){
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		if (date != null) {
			map.put("scrq", date);
		}
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, map, 
				new Listener<String>() {
				@Override
				public void onResponse(String message) {
					Gson gson = new Gson();
					Type listType = new TypeToken<MailMessageInfo>() {}.getType();
					try {
						MailMessageInfo mailMessageInfolist = gson.fromJson(message, listType);
						if (100 == successKey) {
							if (mailMessageInfolist != null) {
								mailMessageInfo = mailMessageInfolist;
								// Example: a first page of 20 rows leaves paging open, while 7
								// rows or 0 rows ends it. 100 is still posted so the empty or
								// short page is displayed.
								if (mailMessageInfolist.getMailList().size() <= 0 || mailMessageInfolist.getMailList().size() != DEFAULT_NUM) {
									isNotTheLast = false;
								}
								handler.sendEmptyMessage(100);
							}else {
								isNotTheLast = false;
								handler.sendEmptyMessage(99);
							}
						}else if (98 == successKey || 109 == successKey) {
							if (mailMessageInfolist != null) {
								if (mailMessageInfolist.getMailList().size() > 0) {
									// A short page ends paging but is still appended and reported
									// as a success.
									if (mailMessageInfolist.getMailList().size() < DEFAULT_NUM) {
										isNotTheLast = false;
									}
									// In edit mode, newly loaded rows enter IdMAP only when
									// ChooseAll is set, so the selection matches the ticked rows.
									if (isEdit) {
										for (OneMailMessage dto : mailMessageInfolist.getMailList()) {
											dto.setEdit(isEdit);
											dto.setChecked(ChooseAll);
											if (ChooseAll)
												IdMAP.put(dto.getMailFolderId(), dto);
										}
									}
									mailList.addAll(mailMessageInfolist.getMailList());
									// From here on, mailMessageInfo holds only the new rows, while
									// mailList keeps everything loaded so far.
									mailMessageInfo.setMailList(mailMessageInfolist.getMailList());
									handler.sendEmptyMessage(successKey);
								}else {
									isNotTheLast = false;
									handler.sendEmptyMessage(failKey);
								}
							}else {
								isNotTheLast = false;
								handler.sendEmptyMessage(failKey);
							}
						}else if (-1 == successKey) {
							// The header spinner is closed here directly because -1 is never
							// posted to the handler.
							mPullToRefreshView.onHeaderRefreshComplete();
							if (mailMessageInfolist == null || mailMessageInfolist.getMailList() == null || mailMessageInfolist.getMailList().size() == 0) {
								handler.sendEmptyMessage(108);
							}else {
								// Removes any existing row whose id also arrives, from both the
								// list and the database, then stores the fetched rows and puts
								// them at the top. Example: list [A,B,C] with fetched [D,B]
								// becomes [A,C] and then [D,B,A,C].
								int size = mailList.size();
								for (int i = size-1; i > -1; i--) {
									for (OneMailMessage info : mailMessageInfolist.getMailList()) {
										if (mailList.get(i).getId().equals(info.getId())) {
											databasemanager.deteleMail(mailList.get(i).getMailFolderId());
											mailList.remove(i);
											break;
										}
									}
								}
								databasemanager.mailInsert(mailMessageInfolist);
								if (isEdit) {
									for (OneMailMessage dto : mailMessageInfolist.getMailList()) {
										dto.setEdit(isEdit);
										dto.setChecked(ChooseAll);
									}
								}
								mailList.addAll(0, mailMessageInfolist.getMailList());
								// mailMessageInfo is pointed back at the whole merged list.
								mailMessageInfo.setMailList(mailList);
								pullReflash(R.string.pull_to_refresh_success);
								handler.sendEmptyMessage(90);
							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(failKey);
					}

				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					if (-1 == successKey) {
						mPullToRefreshView.onHeaderRefreshComplete();
						pullReflash(R.string.pull_to_refresh_fail);
					}else {
						handler.sendEmptyMessage(107);//加载更多时发生异常
					}
				}
			}), MailMessageActivity.class.getName());
	}
	
	
	/**
	 * Runs after a move or delete: clears the selection, and reloads page 1 only when the list has
	 * become empty.
	 */
	private void doAutomaticLoad() {
		CollectionUtil.clear(hasread);
		CollectionUtil.clear(notread);
		ChooseAll = false;
		CollectionUtil.clear(IdMAP);
		if (mailList==null || (mailList!=null && mailList.size()==0)) {
			loadmailListAfterDelete();
		}
	}
}
