/*
 * Shows one mail folder as a pageable list, chosen by the "type" extra. It picks a server query
 * address and a local database folder name, then shows the first page either from the database or
 * from the network. Pull-down fetches mail newer than the top row, and pull-up appends the next
 * page. An edit mode allows batch star, read, move and delete actions. Network callbacks, the
 * adapter and a timer thread post integer codes to one shared handler, which updates the list, the
 * adapter, the selection map, the unread counter and the loading dialog. On exit, the adjusted
 * unread count is returned to the caller through setResult.
 */
package com.belterix.mail_2.daxingmail;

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
import android.view.WindowManager.LayoutParams;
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

import com.android.volley.Response;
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
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.PopuWindowList;
import com.belterix.mail_2.daxingmail.adapter.DxMailMessageListAdapter;
import com.belterix.mail_2.daxingmail.bin.DxMailMessageInfo;
import com.belterix.mail_2.daxingmail.bin.DxOneMailMessage;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CollectionUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.LogManager;
import com.belterix.util.VolleyUtils;
import com.belterix.view.PullToRefreshView;
import com.belterix.view.PullToRefreshView.OnFooterRefreshListener;
import com.belterix.view.PullToRefreshView.OnHeaderRefreshListener;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.ParseException;

/**
 * Registers as both header and footer listener of the pull view: a header pull loads newer mail
 * and a footer pull loads the next page.
 */
public class DxMailMessageListAcitvity extends BaseActivity implements OnHeaderRefreshListener,
														OnFooterRefreshListener {
	
	private static final String  TAG ="DxMailMessageListAcitvity";
	public static final String MAIL_REFLASH_TIME = "mailreflashtime";
	private RadioButton  main_footbar_chat;
	private ListView mail_listview;
	private DxMailMessageListAdapter mailBoxListAdapter;
	private Dialog movedialog;
	
	TextView onemail_dialog_tv_tofa,onemail_dialog_tv_toshou;
	
	//跳转标记,0 : 收件箱; 1 : 发件箱; 2 : 群组箱; 3 : 星标邮件; 4 : 草稿箱; 5 : 垃圾箱
	private int INBOX;
	
	/**
	 * Backs the adapter. It is assigned in handler case 100 from mailMessageInfo, then grown in
	 * place by paging and refresh and shrunk by delete, move and returned results. It stays null
	 * until case 100 first runs.
	 */
	private List<DxOneMailMessage> mailList;
	private LinearLayout mail_ll_bootem_delete,mail_ll_chooseall_mail,mail_ll_mark_mail,mail_ll_delete_mail;
	/**
	 * Cleared once a first page has a size other than DEFAULT_NUM, or a later page is shorter or
	 * empty. After that a footer pull only closes the footer.
	 */
	private boolean isNotTheLast= true;
	private PullToRefreshView  mPullToRefreshView;
	/**
	 * Next page number to read from the database or request. ReInitParameter sets it to 1, and
	 * handler cases 98, 100 and 109 add one.
	 */
	private int Inbox_page =1;
	/**
	 * Adjusted on reads, mark actions and removals, and handed back under "unread" when the screen
	 * closes.
	 */
	public int Inbox_Unreadnum;
	/**
	 * Page size. A first page of any other length means no more pages follow.
	 */
	private final int DEFAULT_NUM =20;
	public int cutnum=0;
	private RelativeLayout mail_rel_success;
	private TextView mail_tv_success;
	private TextView nodata_tv;
	private boolean isReflash = false;
	private DxMailMessageInfo mailMessageInfo;
	private ListView pop_listView;
	private PopupWindow popupWindow;
	private PopuWindowList popuWindowList; 
	
	/**
	 * Selected mails keyed by mail folder id. Choose-all, handler case 95 and paging under
	 * choose-all add to it. Every batch action reads its keys.
	 */
	private Map<String, DxOneMailMessage> IdMAP = new HashMap<String, DxOneMailMessage>();
	private boolean ChooseAll;
	private TextView mail_tv_choose_all;
	private DataBaseManager databasemanager;
	private LinearLayout app_back_lin;
	private TextView app_title_titleName,app_back_title;
	private TextView headview_right_text; // 编辑

	private String url ="";
	private boolean isCaogao = false;
	/**
	 * Mails that were already read before a mark-read action. Case 91 subtracts their count so
	 * that only mails whose state really changed move the unread counter.
	 */
	private List<DxOneMailMessage> hasread = new ArrayList<DxOneMailMessage>();
	/**
	 * Mails that were already unread before a mark-unread action. Case 91 uses them the same way.
	 */
	private List<DxOneMailMessage> notread = new ArrayList<DxOneMailMessage>();
	/**
	 * When true, handler case 100 writes the fetched first page into the database through checkDb.
	 */
	private boolean dbHasNoData =true;
	/**
	 * Guards footer paging against a second load while one is running. It is set when a load
	 * starts and cleared on success or failure.
	 */
	private boolean isModify = false;
	/**
	 * Lets the first network failure (case 107) pass without a toast. Later failures show the
	 * toast.
	 */
	private boolean isNotClickRefresh = true;
	
	private DxOneMailMessage oneMailInfo;
	
	/**
	 * 收件人ID与名字对应map
	 */
	private Map<String, String> recevicerNameMap = new HashMap<String, String>();

	private boolean isEdit = false;  //   是否是编辑状态
	private Button mail_bt_load_after_no_mail;
	private LoadingDialog pd;
	/**
	 * Picks the unread-count branch in handler case 91: true after mark-unread, false after
	 * mark-read.
	 */
	private boolean isNotread = false;
	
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init and onClick run before the folder branch below because that branch writes into
		// app_title_titleName, which init looks up.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mailmessagelist);
		ActivityManagerUtil.addActivity(this);
		dbHasNoData = true;
		isNotClickRefresh = true;
		init();
		onClick();
		// Each folder type picks a query endpoint and a title. Types 0, 2 and 4 also take the
		// unread count passed by the caller. Any other value falls back to the inbox.
		INBOX = getIntent().getIntExtra("type", 0);
		if (INBOX == 0) {
			Inbox_Unreadnum = getIntent().getIntExtra("unread", 0);
			isCaogao = false;
			url = CommonUtils.getInstance(this).getServerURl()
					+ "/lexueserver/mail/inbox/queryMailList.do";
			app_title_titleName.setText(R.string.app_inbox);

		} else if (1 == INBOX) {
			isCaogao = false;
			url = CommonUtils.getInstance(this).getServerURl()
					+ "/lexueserver/mail/sendbox/queryMailList.do";
			app_title_titleName.setText(R.string.app_sendbox);

		}else if (2 == INBOX) {
			Inbox_Unreadnum = getIntent().getIntExtra("unread", 0);
			isCaogao = false;
			url = CommonUtils.getInstance(this).getServerURl()
					+ "/lexueserver/mail/groupbox/queryMailList.do";
			app_title_titleName.setText(R.string.app_groupbox);

		} else if (3 == INBOX) {
			isCaogao = false;
			url = CommonUtils.getInstance(this).getServerURl()
					+ "/lexueserver/mail/star/queryMailList.do";
			app_title_titleName.setText(R.string.app_star);

		} else if (4 == INBOX) {
			Inbox_Unreadnum = getIntent().getIntExtra("unread", 0);
			isCaogao = true;
			url = CommonUtils.getInstance(this).getServerURl()
					+ "/lexueserver/mail/draftbox/queryMailList.do";
			app_title_titleName.setText(R.string.app_draftbox);

		} else if (5 == INBOX) {
			isCaogao = false;
			url =CommonUtils.getInstance(this).getServerURl()
					+ "/lexueserver/mail/garbage/queryMailList.do";
			app_title_titleName.setText(R.string.app_garbage);

		}else {
			// 默认收件箱
			isCaogao = false;
			url = CommonUtils.getInstance(this).getServerURl()
					+ "/lexueserver/mail/inbox/queryMailList.do";
			app_title_titleName.setText(R.string.app_inbox);
		}
		mPullToRefreshView.onHeaderRefreshComplete();
		databasemanager = DataBaseManager.getInstance(context);
		
		// Star (3) and garbage (5) always load from the network. Other folders try the first
		// cached page and fetch only when it is empty.
		if (3 == INBOX || 5 == INBOX) {
			// With this false, handler case 100 does not write star or garbage pages into the
			// database.
			dbHasNoData = false;
			getOrBox(1, url,true);
		} else {
			mailMessageInfo = databasemanager.selectMailWithDx(Inbox_page,getFolder());
			if (mailMessageInfo.getMailList() == null || mailMessageInfo.getMailList().size() == 0) {
				getOrBox(1, url,true);
			} else {
				LogManager.i("xiaole", "dbHasData");
				dbHasNoData = false;
				ProgressDialogView(false);
				// Case 100 builds the adapter from the page just read. dbHasNoData is false, so
				// that page is not written back. Case 200 shows the header view.
				handler.sendEmptyMessage(100);
				handler.sendEmptyMessage(200);
			}
		}
		
		isReflash = true;
	}
	
	/**
	 * Maps the folder type to the database folder name used by selectMailWithDx. Values outside 0
	 * to 5 keep the inbox default.
	 */
	private String getFolder() {
		String folder = "inbox";
		switch(INBOX) {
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
	 * Writes the page held in mailMessageInfo into the database, then clears isModify so footer
	 * paging can run again. A ParseException posts 101 instead.
	 */
	private void checkDb() {

		try {
			
			databasemanager.mailInsertWithDx(mailMessageInfo);
			isModify = false;

		} catch (ParseException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(101);
		}
	}
	
	 /**
	  * Shows the result banner with the given text, then a background thread waits three seconds
	  * and posts -2 so the banner is hidden on the main thread, where views may be changed.
	  */
	 private void pullReflash(int resid) {
		   
		        
		        mail_tv_success.setText(resid);
		        // Scales only the height, from 0 to full size, so the banner grows open while its
		        // width stays unchanged.
		        ScaleAnimation sclaVISIBLE = new ScaleAnimation(1.0f,1.0f,0.0f,1.0f); 
		        sclaVISIBLE.setDuration(500);
		    	mail_rel_success.startAnimation(sclaVISIBLE);
		    	mail_rel_success.setVisibility(View.VISIBLE);
		        new Thread(
					    new Runnable() {

							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(-2);
							}
						}
					).start();
	    }
	 
	 
	 /**
	     * 初始化界面组件
	     **/
	    private void init(){
	    	
	    	nodata_tv = (TextView) findViewById(R.id.mail_tv_nodata);
	    	
	    	app_back_lin = (LinearLayout)findViewById(R.id.headview_back_lin);
			app_back_lin.setClickable(true);
			
			app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
			app_back_title = (TextView) findViewById(R.id.headview_back_text);
			app_back_title.setText(R.string.app_quxiao);
			headview_right_text = (TextView) findViewById(R.id.headview_right_text);
			headview_right_text.setText(R.string.headview_right_text);
			headview_right_text.setClickable(true);
			mail_bt_load_after_no_mail = (Button) findViewById(R.id.mail_bt_load_after_no_mail);
			
	    	mPullToRefreshView = (PullToRefreshView)findViewById(R.id.mail_pulltorefresh);
	        mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
			
			mail_rel_success = (RelativeLayout)findViewById(R.id.mail_rel_pulltorefreshsuccess);
			mail_tv_success = (TextView)findViewById(R.id.mail_tv_pulltorefreshsuccess);
	    	mail_listview = (ListView) findViewById(R.id.mail_listview);
	    	mail_listview.setCacheColorHint(0);
			mail_listview.setDividerHeight(0);
	    	mail_ll_delete_mail = (LinearLayout)findViewById(R.id.mail_ll_delete_mail);
			mail_ll_bootem_delete = (LinearLayout) findViewById(R.id.mail_ll_bootem_delete);
			mail_ll_chooseall_mail = (LinearLayout) findViewById(R.id.mail_ll_chooseall_mail);
			mail_ll_mark_mail = (LinearLayout) findViewById(R.id.mail_ll_mark_mail);
			mail_tv_choose_all = (TextView) findViewById(R.id.mail_tv_choose_all);
	    	
	    	@SuppressWarnings("unused")
			String ownid = CommonUtils.getInstance(context).getOwnId();
	    }
	    
	    /**
	     * Builds the batch action popup. Sendbox (1) and draftbox (4) get only add-star and
	     * remove-star. Other folders also get mark-read and mark-unread, so click positions 2 and
	     * 3 can only come from those folders. The popup is 50 pixels narrower than the display.
	     */
	    private void initPopupWindow(){
	    	int[]  itemList ;
	    	if(INBOX == 4 || INBOX ==1){
	    		itemList =new int[]{R.string.app_add_star,R.string.app_cancle_star,}; 
	    	}else{
	    		itemList =new int[]{R.string.app_add_star,R.string.app_cancle_star,R.string.app_mark_has_read,
	        			R.string.app_mark_unread,}; 
	    	}
	    	
			View contentView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.popup_window, null);
			popupWindow = new PopupWindow(contentView,getWindowManager().getDefaultDisplay().getWidth()-50,
					LayoutParams.WRAP_CONTENT);

			pop_listView = (ListView) contentView.findViewById(R.id.pop_listView);
			pop_listView.setCacheColorHint(0);
			pop_listView.setDividerHeight(0);
			

			popuWindowList = new PopuWindowList(context,itemList);
			pop_listView.setAdapter(popuWindowList);
			pop_listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Joins the selected ids as "a, b" and strips spaces to get "a,b" for the ids
					// parameter, after showing the loading dialog.
					List<String> list = CooperateReturnListIds();
					final String IDS = List2StringIds(list); 
					// 全部id
					ProgressDialogView(true);
					final String ids = HasOrNotRead(list, IDS);
					
					switch (arg2) {
					case 0:// 加星标
						// Updates the in-memory rows before the server answers. Handler case 92
						// later redraws the list and clears the selection.
						for (int i = mailList.size()-1; i >= 0; i--) {
							String id = mailList.get(i).getMailFolderId();
							if (list.contains(id)) {
								mailList.get(i).setChecked(false);
								mailList.get(i).setStar(1);
							}
						}
						
						final HashMap<String, String> map0 = new HashMap<String, String>();
						map0.put("ids", ids);
						map0.put("isCancel", "false");
						String starUrl = CommonUtils
								.getInstance(DxMailMessageListAcitvity.this.context)
								.getServerURl() + "/lexueserver/mail/star.do";
						VolleyUtils.getInstance().addToRequestQueue(
								new StringPostRequest(starUrl, map0,
								new Listener<String>() {

									@Override
									public void onResponse(String flag) {
										
										// The server answers the text "true" on success. Only then
										// is the local star flag changed. Case 92 is posted either
										// way.
										if (!flag.equals("") && flag.trim().equals("true")) {
											
											String newStar;
											// map0 holds isCancel "false", so this branch stores
											// star 1.
											if(map0.get("isCancel").equals("true")){
												newStar = "0";
											}else{
												newStar = "1";
											}
											databasemanager.updataMailBox(newStar, ids);// 修改数据库
										}

										handler.sendEmptyMessage(92);
									}
								}, new ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError arg0) {
										handler.sendEmptyMessage(101);
									}

								}),DxMailMessageListAcitvity.class.getName());
						// Returns after closing the popup so the shared dismiss at the end is
						// skipped.
						dismissPopupWindow();
						return;
					// Mirror of case 0. isCancel is "true", so rows and database get star 0.
					case 1:
						for (int i = mailList.size()-1; i >= 0; i--) {
							String id = mailList.get(i).getMailFolderId();
							if (list.contains(id)) {
								mailList.get(i).setChecked(false);
								mailList.get(i).setStar(0);
							}
						}
						
						final HashMap<String, String> map1 = new HashMap<String, String>();
						map1.put("ids", ids);
						map1.put("isCancel", "true");
						String unstartUrl = CommonUtils
								.getInstance(DxMailMessageListAcitvity.this.context)
								.getServerURl() + "/lexueserver/mail/star.do";
						VolleyUtils.getInstance().addToRequestQueue(
								new StringPostRequest(unstartUrl, map1,
										new Listener<String>() {
											@Override
											public void onResponse(String flag) {
												if (!flag.equals("") && flag.trim().equals("true")) {
													
													String newStar;
													if(map1.get("isCancel").equals("true")){
														newStar = "0";
													}else{
														newStar = "1";
													}
													databasemanager.updataMailBox(newStar, ids);// 修改数据库
												}

												handler.sendEmptyMessage(92);
											}
										}, new ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError arg0) {
												handler.sendEmptyMessage(101);
											}

										}),DxMailMessageListAcitvity.class.getName());
						dismissPopupWindow();
						return;
					// Mark read. For example, with 5 selected mails of which 2 were already read,
					// hasread gets 2 entries and case 91 lowers the unread count by 3.
					case 2:
						isNotread = false;
						for (int i = mailList.size()-1; i >= 0; i--) {
							String id = mailList.get(i).getMailFolderId();
							if (list.contains(id)) {
								if(mailList.get(i).getReaded() == 1){
									hasread.add(mailList.get(i));
								}
								mailList.get(i).setChecked(false);
								mailList.get(i).setReaded(1);
							}
						}
						HashMap<String, String> params0 = new HashMap<String, String>();
						params0.put("ids", ids);
						params0.put("readed", "true");
						VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(DxMailMessageListAcitvity.this.context).getServerURl() 
								+ "/lexueserver/mail/updateMailReadInfo.do", 
									params0,
									new Listener<String>() {
										@Override
										public void onResponse(String message) {
											// The response text is not checked. Any delivered
											// response updates the database read flag and posts
											// 91.
											boolean read = true;								
											databasemanager.updateReadMailBox(read,ids);
											handler.sendEmptyMessage(91);
										}
									},
									new ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError arg0) {
											handler.sendEmptyMessage(101);
										}
									}));
						break;
					// Mark unread. For example, with 5 selected mails of which 1 was already
					// unread, notread gets 1 entry and case 91 raises the unread count by 4.
					case 3:
						isNotread = true;
						for (int i = mailList.size()-1; i >= 0; i--) {
							String id = mailList.get(i).getMailFolderId();
							if (list.contains(id)) {
								if(mailList.get(i).getReaded() == 0){
									notread.add(mailList.get(i));
								}
								mailList.get(i).setChecked(false);
								mailList.get(i).setReaded(0);
							}
						}
						HashMap<String, String> params1 = new HashMap<String, String>();
						params1.put("ids", ids);
						params1.put("readed", "false");
						VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(DxMailMessageListAcitvity.this.context).getServerURl() 
								+ "/lexueserver/mail/updateMailReadInfo.do", 
										params1,
										new Listener<String>() {
											@Override
											public void onResponse(String message) {
												boolean read = false;								
											databasemanager.updateReadMailBox(read,ids);
											handler.sendEmptyMessage(91);

											}
										},
										new ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError arg0) {
												handler.sendEmptyMessage(101);
											}
										}));
						break;

					default:
						break;
					}


					// Closes the popup for the read and unread cases and for any other position.
					dismissPopupWindow();
				}
			});
			
			Button canle = (Button)contentView.findViewById(R.id.pop_btn_cancle);
			canle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					dismissPopupWindow();
				}
			});
	    	
	    }
	    
	    
	    /**
	     * Builds the popup instead when it does not exist yet. The mark button calls this first so
	     * that popupWindow is non-null before it is shown.
	     */
	    private void dismissPopupWindow(){
	    	
	    	if(popupWindow!=null){
	    		popupWindow.dismiss();
	    	}else{
	    		initPopupWindow();
	    	}
	    }

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs only while more pages may exist and no page load is running.
		if(isNotTheLast && !isModify){
			isModify = true;
			LogManager.d("dd", "Inbox_page="+Inbox_page);
			if (3 == INBOX|| 5 == INBOX) {
				dbHasNoData = false;
				// Star and garbage pages always come from the network. Code 109 advances the page
				// without caching.
				getLoadMoreThread(109, 107,Inbox_page);
			} else {
				mailMessageInfo = databasemanager.selectMailWithDx(Inbox_page,
						getFolder());
				// Other folders read the next page from the database first. When it is empty, the
				// network is asked with code 98, whose handler case caches the page.
				if (mailMessageInfo == null || mailMessageInfo.getMailList().size() <= 0) {
					dbHasNoData = true;
					getLoadMoreThread(98, 107,Inbox_page);

				} else {
					// New rows take on the edit mode and choose-all state, so a select-all also
					// covers rows loaded later.
					if (isEdit) {
						for (DxOneMailMessage dto : mailMessageInfo.getMailList()) {
							dto.setEdit(isEdit);
							dto.setChecked(ChooseAll);
							if (ChooseAll)
								IdMAP.put(dto.getMailFolderId(),dto);
						}
					}
					mailList.addAll(mailMessageInfo.getMailList());
					dbHasNoData = false;
					handler.sendEmptyMessage(109);
					isModify = false;
				}
			}
		}else{
			// Closes the footer spinner when there is nothing to load.
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}


	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		nodata_tv.setVisibility(View.GONE);
		onHeaderRefreshData();
	}   
	
	/**
	 * Sends the first row's send date as scrq so the server can return only newer mail. With no
	 * rows, it does a full first-page reload instead.
	 */
	private void onHeaderRefreshData() {
		if (mailList != null && !mailList.isEmpty()) {
			String scrq = mailList.get(0).getSendDate();
			getNewData(1, url,true, scrq);
		} else {
			getOrBox(1, url, true);
		}
	}

	/**
	 * Reloads page 1 after deletes or moves have emptied the list. It uses the network for star
	 * and garbage and the database first for the other folders.
	 */
	private void loadmailListAfterDelete(){
		if(3==INBOX||5==INBOX){
			getOrBox(1, url,true);
		}else{
			Inbox_page = 1;
			mailMessageInfo = databasemanager.selectMailWithDx(1,getFolder());

			if (mailMessageInfo.getMailList() == null || mailMessageInfo.getMailList().size() == 0) {

				getOrBox(1, url, true);

			} else {

				dbHasNoData = false;
				ProgressDialogView(false);
				handler.sendEmptyMessage(100);
			}
		}
	}
		/**
	    * 响应点击事件
	    */
	   private void onClick(){
		   headview_right_text.setOnClickListener(new OnClickListener() {
			   @Override
				public void onClick(View arg0) {
				    
				   // Entering edit mode needs at least one loaded mail. Leaving it is always
				   // allowed.
				   if ((mailList == null || mailList.size() <= 0) && !isEdit) {
					   IMToast.getInstance(context).showToast(R.string.mail_nomail_edit_alert);
					   return;
				   }
				   if (isEdit) { // 正在编辑
					   isEdit = false;
					   headview_right_text.setText(R.string.headview_right_text);
					   mail_ll_bootem_delete.setVisibility(View.GONE);
					   mail_tv_choose_all.setText("全选");
					   ChooseAll = false;
				   } else { // 非编辑
					   isEdit = true;
					   headview_right_text.setText(R.string.task_list_complete);
					   mail_ll_bootem_delete.setVisibility(View.VISIBLE);
				   }
				   mailBoxListAdapter.setEdit(isEdit, false);
				 
				   
			   }
		   });
		   
		   // Returns the unread count to MailMainActivity. The result code tells the caller the
		   // folder: 100 inbox, 200 draftbox, 300 groupbox, 400 any other. onKeyDown uses the same
		   // codes.
		   app_back_lin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Intent intent = new Intent();
					
					Bundle bd =new Bundle();
					intent.setClass(DxMailMessageListAcitvity.this.context, MailMainActivity.class);
					bd.putInt("unread" ,Inbox_Unreadnum);
					
					intent.putExtras(bd);
					
					if(INBOX == 0 ){
						
						setResult(100, intent);
					}else if(INBOX==4){
						setResult(200, intent);
					}else if(INBOX==2){
						setResult(300, intent);
					}
					else{
						setResult(400, intent);
					}
					
					finish();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			});
		   // Retry button, shown by cases 101 and 107 when the list is empty. It hides itself and
		   // reloads page 1.
		   mail_bt_load_after_no_mail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mail_bt_load_after_no_mail.setVisibility(View.GONE);
				getOrBox(1, url, true);
				
			}
		});
		   
		   mail_ll_chooseall_mail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Toggles choose-all. Clearing empties the map and unchecks every loaded row.
					// Selecting adds every loaded row to the map.
					if (ChooseAll) {
						CollectionUtil.clear(IdMAP);
						for (DxOneMailMessage in : mailList) {
							in.setChecked(false);
						}
						mail_tv_choose_all.setText("全选");
						ChooseAll = false;
					} else {
						for (DxOneMailMessage in : mailList) {
							IdMAP.put(in.getMailFolderId(),in);
							in.setChecked(true);
						}
						mail_tv_choose_all.setText("撤销");
						ChooseAll = true;
					}
				
					mailBoxListAdapter.notifyDataSetChanged();
				}
			});
		   
		   mail_ll_mark_mail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// With no selection, a one-button alert is shown and no popup opens.
					if(IdMAP.size()==0){
						final AlertDialog alert=new AlertDialog(DxMailMessageListAcitvity.this.context,
								getResources().getString(R.string.quitDialogInfo),
								getResources().getString(R.string.mail_unchoose_alert));
						
						alert.setOk(getResources().getString(R.string.yes), new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								alert.dismiss();
							}
						});
						alert.setCancleVisible(View.GONE);
						alert.show();
						return;
					}else{
						// Builds the popup on first use, so popupWindow is non-null below.
						dismissPopupWindow();
						ColorDrawable dw = new ColorDrawable(0);
						
						popupWindow.setBackgroundDrawable(DxMailMessageListAcitvity.this.getResources().getDrawable(R.drawable.bg_white_gray_round_border));
						popupWindow.setFocusable(true);
						popupWindow.setTouchable(true);
						popupWindow.update();
						// 80 is the value of Gravity.BOTTOM, so the popup opens at the bottom of
						// the window.
						popupWindow.showAtLocation(arg0, 80, 0, 0);
						
						

					}
					
				}
			});
		   
		   mail_ll_delete_mail.setOnClickListener(new OnClickListener() {
				
				
				public void onClick(View v) {
					
					
					
					// Draftbox (4) and garbage (5) ask for confirmation first because they use the
					// permanent delete endpoint. Other folders delete at once.
					if(IdMAP.size()==0){
						final AlertDialog alert=new AlertDialog(DxMailMessageListAcitvity.this.context,
								getResources().getString(R.string.quitDialogInfo),
								getResources().getString(R.string.mail_unchoose_alert));
						
						alert.setOk(getResources().getString(R.string.yes), new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								alert.dismiss();
							}
						});
						alert.setCancleVisible(View.GONE);
						alert.show();
						return;
					}else if(5!=INBOX && 4!=INBOX){
							deleteMail();
					}else{
						final AlertDialog alert=new AlertDialog(DxMailMessageListAcitvity.this.context,
								getResources().getString(R.string.quitDialogInfo),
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
					}
						
					
				}
			});
		   
	   }
	   
	   /**
	    * Draftbox and garbage call delete.do, and other folders call updateMail2Delete.do. A
	    * "true" answer removes the rows from the list and the database and posts 94. Any other
	    * text or a request error posts 101.
	    */
	   private void deleteMail() {
		   final List<String> list = CooperateReturnListIds();
           final String IDS = List2StringIds(list); 
           // 删除ids
           ProgressDialogView(true);
           final String ids = IDS.replace(" ", "");
           final HashMap<String, String> map = new HashMap<String, String>();
           map.put("ids", ids);
           String Mailsurl ;
           if(4==INBOX|| 5==INBOX){
        	   Mailsurl = CommonUtils.getInstance(context).getServerURl()
     					+ "/lexueserver/mail/delete.do";
           }else{
        	   Mailsurl = CommonUtils.getInstance(context).getServerURl()
						+ "/lexueserver/mail/updateMail2Delete.do";
           }
           VolleyUtils.getInstance().addToRequestQueue(
 				  new StringPostRequest(Mailsurl, map,
 				   new Response.Listener<String>() {
 				    @Override
 				    public void onResponse(String flag) {
 				     if (!flag.equals("") && flag.trim().equals("true")) {
 				    	 
 				    	 // Rows are removed before 94 is posted, so that case redraws the list
 				    	 // without them.
 				    	 MoveItemAddIDS(list,IDS);
 				    	 
 				    	 databasemanager.deteleMail(ids);// 删除本地数据库
 				      
 				    	 handler.sendEmptyMessage(94);
 				     } else {
 				    	 handler.sendEmptyMessage(101);
 				     }
 				    }
 				   }, new Response.ErrorListener() {
 				    @Override
 				    public void onErrorResponse(VolleyError arg0) {
 				     handler.sendEmptyMessage(101);
 				    }
 				   }),DxMailMessageListAcitvity.class.getName());
	   }
	   
	   
	   
	   /**
	    * Copies the selected ids, trimmed. Their order follows HashMap iteration and is not
	    * defined.
	    */
	   private List<String> CooperateReturnListIds() {
		   List<String> list = new ArrayList<String>();
		   Set<?> set = IdMAP.keySet();
		   for (Iterator<?> it = set.iterator(); it.hasNext();) {
			   String bm = it.next().toString();
			   list.add(bm.trim());
		   }
		   return list;
	   }
	   
	   /**
	    * Strips the brackets from the list's text form. For example, ["a","b"] gives "[a, b]" and
	    * then "a, b". An empty list gives "".
	    */
	   private String List2StringIds(List<String> list) {
		   String deletsIDS = list.toString();
		   deletsIDS = deletsIDS.substring(1, deletsIDS.length() - 1);
		   return deletsIDS;
	   }
	   
	   
	   /**
	    * Walks backwards so each removal does not shift rows not yet visited. Inbox and group
	    * folders decrement the unread count only for unread rows. Draftbox decrements it for every
	    * removed row.
	    */
	   private void MoveItemAddIDS(List<String> list,String IDS) {
		   
		   
		   for (int i = mailList.size() - 1; i >= 0; i--) {
			   
			   String id = mailList.get(i).getMailFolderId();
			   
			   if (list.contains(id)) {
				   
					if (INBOX == 0 || 2==INBOX)  {
						
						if(mailList.get(i).getReaded() ==0){
							Inbox_Unreadnum--;
						}
						
					} else if (4 == INBOX) {
						Inbox_Unreadnum -- ;
					}
					
			      mailList.remove(mailList.get(i));
			   }
		   }
	   }
	   
	   
	   /**
	    * Returns the joined ids without spaces. For example, "a, b" gives "a,b".
	    */
	   private String HasOrNotRead(List<String> list, String IDS) {
		   return IDS.replace(" ", "");
	   }
	   
	   /**
	    * Builds a full-width dialog at the bottom of the screen with the two move targets. The
	    * sendbox option disables itself on tap until case 93 or 101 enables it again.
	    */
	   private void OpenMoveDialog() {
		  
		   View view = View.inflate(this, R.layout.onemail_huifu_dialog, null);
		   onemail_dialog_tv_tofa = (TextView) view.findViewById(R.id.onemail_dialog_tv_tofa);
		   onemail_dialog_tv_toshou = (TextView) view.findViewById(R.id.onemail_dialog_tv_toshou);
		   onemail_dialog_tv_tofa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 移到发件箱
				v.setEnabled(false);
				Move("sendbox");
				
			}
		   });
		   
		   onemail_dialog_tv_toshou.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 移到收件箱
					Move("inbox");
					
				}
			});
		   
		   movedialog = new Dialog(this);
		    //去掉dialog的标题
		   
		   movedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   
		   movedialog.setContentView(view);
		   Window window = movedialog.getWindow();
		   LayoutParams lp = window.getAttributes();
		   Display d =getWindowManager().getDefaultDisplay();
		   lp.width =d.getWidth(); 
		   lp.gravity = Gravity.BOTTOM;
		   window.setAttributes(lp);

		   movedialog.show();

	   }
	   
	   /**
	    * Needs movedialog from OpenMoveDialog, because it dismisses it first. A "true" answer
	    * removes the moved rows and posts 93. Anything else posts 101.
	    */
	   private void Move(String toFolder) {
		   final List<String> list = CooperateReturnListIds();
           final String  IDS= List2StringIds(list); 
           movedialog.dismiss();
           // 全部id
           ProgressDialogView(true);
           String ids = IDS.replace(" ", "");
           HashMap<String, String> params1 = new HashMap<String, String>();
           params1.put("ids", ids);
           params1.put("targetFolder", toFolder);

           VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(context).getServerURl() 
						+ "/lexueserver/mail/move2otherFolder.do",
						params1,
						new Listener<String>() {
   					@Override
   					public void onResponse(String message) {
   						LogManager.d("dd","message=="+message);
   						if (message!=null && message.trim().equals("true")) {
   							
   							MoveItemAddIDS(list,IDS);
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
   			}),DxMailMessageListAcitvity.class.getName());
	   }
	   
	   /**
	    * Resets paging and selection, optionally shows the loading dialog through case 0, then
	    * requests the given page with success code 100 and failure code 101. The request address
	    * comes from the url field, read inside getLoadMoreThread.
	    */
	   private void getOrBox(int page,String url,boolean isLoading){
		   LogManager.i("xiaole", "load net data");
		   ReInitParameter();
		   if(isLoading){
			   handler.sendEmptyMessage(0);
		   }
		   getLoadMoreThread(100,101,page);

	   }
	   
	   
	   /**
	    * Requests mail newer than scrq with code -1. An empty date does nothing.
	    */
	   private void getNewData(int page,String url ,boolean isLoading,String scrq) {
			if (!StringUtils.isEmpty(scrq)) {
				
				getLoadMoreThread(-1,101,page,scrq);
			}
		}
	   
	   /**
	    * Resets the paging flags, the selection and the read tracking lists before a full reload,
	    * and hides the retry button.
	    */
	   private void ReInitParameter(){
		   Inbox_page =1;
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
	    * Created on the main thread, so every case below runs there and may touch views. Network
	    * callbacks, the adapter and the banner thread all report here by message code.
	    */
	   private Handler handler =new Handler(){
		   @Override
			public void handleMessage(Message msg) {
				 super.handleMessage(msg);
				 switch (msg.what) {
				 case -2:
					 ScaleAnimation sclaGONE = new ScaleAnimation(1.0f,1.0f,1.0f,0.0f);
					 sclaGONE.setDuration(600);
					 mail_rel_success.startAnimation(sclaGONE);
					 mail_rel_success.setVisibility(View.GONE);
					 break;
				 case -1:
					 
					 mPullToRefreshView.onHeaderRefreshComplete();
					 pullReflash(R.string.pull_to_refresh_success);
					 break;
						
				 case 0:
					 LogManager.i("message", "handler" +" "+ 0);
					 ProgressDialogView(true);
					 break;
					 
				 // The adapter posts the row it just checked. When every loaded row is selected,
				 // the screen switches to the choose-all state.
				 case 95://存入list.
					 
					 DxOneMailMessage oInfo = (DxOneMailMessage)msg.obj;
					 
					 IdMAP.put(oInfo.getMailFolderId(), oInfo);

                     if (IdMAP.size() == mailList.size()) {
                 		ChooseAll = true;
                 		mail_tv_choose_all.setText("撤销");
                 	} 
                     
					 break;
				 // The adapter posts an unchecked row. Any unchecked row ends the choose-all
				 // state.
				 case 96:
					 
					 DxOneMailMessage reoInfo = (DxOneMailMessage)msg.obj;
					 
					 if (IdMAP.get(reoInfo.getMailFolderId())!=null) {
						 IdMAP.remove(reoInfo.getMailFolderId());
					 }
                	 
                 	ChooseAll = false;
                 	mail_tv_choose_all.setText("全选");
					
					 break;
				 case 97://已读未读
					 
					 // The adapter reports a read-state change. In inbox and group folders, a read
					 // mail lowers the unread count, but never below 0.
					 boolean isread = (Boolean)msg.obj;
					 
					 if(isread){

							if ((INBOX == 0 || INBOX ==2) ) {

								if (Inbox_Unreadnum > 0) {
									Inbox_Unreadnum--;
								}

								cutnum++;
							}
					 }
					 
					 mailBoxListAdapter.notifyDataSetChanged();
					 
					 break;
				 // Follows a network page in a cached folder. It advances the page and saves that
				 // page, which also clears isModify.
				 case 98:	//加载更多   之后                     
		     		mailBoxListAdapter.notifyDataSetChanged();
					mPullToRefreshView.onFooterRefreshComplete();
					Inbox_page++;
					checkDb(); 
					break;
				case 200:
					mPullToRefreshView.setHeaderViewVisible();
					break;
				 case 90:
					 
					 mailBoxListAdapter.notifyDataSetChanged();
					 
					 break;
					 
				 // Applies a finished mark action. For example, inbox with 5 selected and 2
				 // already read: 10 unread becomes 7. Then the selection and tracking lists are
				 // emptied.
				 case 91:
					 
					 ChooseAll = false;
					 ProgressDialogView(false);
					 mailBoxListAdapter.notifyDataSetChanged();
					 if(INBOX == 0  || INBOX ==2){
						 
						 if (isNotread) {
							 if(Inbox_Unreadnum>=0){
								 Inbox_Unreadnum=Inbox_Unreadnum+(IdMAP.size()-notread.size());
							 }
							 cutnum = cutnum + (IdMAP.size()-notread.size());
							
						 } else {
							 if(Inbox_Unreadnum>=0){
								 Inbox_Unreadnum=Inbox_Unreadnum-(IdMAP.size()-hasread.size());
							 }
							 cutnum = cutnum - (IdMAP.size()-hasread.size());
							
						 }
					 }
					 CollectionUtil.clear(hasread);
					 CollectionUtil.clear(notread);
					 CollectionUtil.clear(IdMAP);
					 mail_tv_choose_all.setText("全选");
					 break;
				 case 92:
					 ChooseAll = false;
					 CollectionUtil.clear(IdMAP);
					 mailBoxListAdapter.notifyDataSetChanged();
					 ProgressDialogView(false);
					 // The star folder reloads because mails that lost their star must leave the
					 // list.
					 if (INBOX == 3) {
						 getOrBox(1, url,true);
					 }
					 
					 mail_tv_choose_all.setText("全选");
					 
					 break;
					 
				 case 93:
					 
					 ProgressDialogView(false);
					 mailBoxListAdapter.notifyDataSetChanged();
					 IMToast.getInstance(context).showToast(R.string.app_move_success);
					 // Reloads when the move emptied the list.
					 doAutomaticLoad(); 
					 if (onemail_dialog_tv_tofa!=null) {
						
						 onemail_dialog_tv_tofa.setEnabled(true);
					 }
					 
					 if (onemail_dialog_tv_toshou!=null) {
						
						 onemail_dialog_tv_toshou.setEnabled(true);
					 }
					 
					 break;
					 
				 case 94:
					 
					 ProgressDialogView(false);
					 mailBoxListAdapter.notifyDataSetChanged();
					 IMToast.getInstance(context).showToast(R.string.app_delete_success);					 
					 doAutomaticLoad();
					 mail_ll_delete_mail.setEnabled(true);
					 
					 mail_tv_choose_all.setText("全选");
					 
					 break;
					 
				 case 99:// 解析失败
						IMToast.getInstance(context).showToast(R.string.data_get_failure);
						ProgressDialogView(false);
						break;
					// Shows a first page. A new adapter is built each time, and after the first
					// load Inbox_page is 2. The page is cached only when dbHasNoData is set. An
					// empty list shows the no-data text and leaves edit mode.
					case 100:

						mailList = mailMessageInfo.getMailList();
						Inbox_page++;
						if (isEdit) {
							for (DxOneMailMessage dto : mailList) {
								dto.setEdit(isEdit);
								dto.setChecked(ChooseAll);
							}
						}

						mailBoxListAdapter = new DxMailMessageListAdapter(context,
								mailList, isCaogao, INBOX,databasemanager,INBOX);
						mailBoxListAdapter.setHandler(handler);
						mail_listview.setAdapter(mailBoxListAdapter);
						if (dbHasNoData) {
							checkDb();
						}
						//这里特别注意下当删除完所有的星标邮件后的判断
						if(INBOX == 3){
							if(mailList!=null&&mailList.isEmpty()){
								mailBoxListAdapter.notifyDataSetChanged();
								mail_ll_bootem_delete.setVisibility(View.GONE);
								ChooseAll = false;
							}
						}
						if (mailList.size() > 0) {
							nodata_tv.setVisibility(View.GONE);
						}else{
							nodata_tv.setVisibility(View.VISIBLE);
							if(isEdit){
								isEdit = false;
								headview_right_text.setText(R.string.headview_right_text);
								mail_ll_bootem_delete.setVisibility(View.GONE);
								ChooseAll = false;
							}
						}
						ProgressDialogView(false);
						mPullToRefreshView.onHeaderRefreshComplete();
						break;
				 // Common failure path. It closes dialogs, enables the action buttons again, shows
				 // the fail banner and offers retry when nothing is loaded.
				 case 101://失败！
					 ProgressDialogView(false);
					 mail_ll_delete_mail.setEnabled(true);
					 if (onemail_dialog_tv_tofa!=null) {
							
						 onemail_dialog_tv_tofa.setEnabled(true);
					 }
					 
					 if (onemail_dialog_tv_toshou!=null) {
						
						 onemail_dialog_tv_toshou.setEnabled(true);
					 }
					 
					 pullReflash(R.string.pull_to_refresh_fail);
					 mPullToRefreshView.onFooterRefreshComplete();
					 if(mailList==null||mailList.isEmpty()){
						 mail_bt_load_after_no_mail.setVisibility(View.VISIBLE);
					 }
					 break;
				
					// Cancels the selection only while the edit bar is showing.
					case 106:
						if (mail_ll_bootem_delete.isShown()) {
							DoCancelChoose();
						}
						break;
				 // Network failure of a page load. It clears isModify so another footer pull can
				 // try again.
				 case 107://网络异常
					 
					 if (isNotClickRefresh) {
						 isNotClickRefresh = false;
					 } else {
						 IMToast.getInstance(context).showToast("网络异常，请检查网络！");
					 }
					 ProgressDialogView(false);
					 mPullToRefreshView.onFooterRefreshComplete();
					 isModify = false;
					 if(mailList==null||mailList.isEmpty()){
						 mail_bt_load_after_no_mail.setVisibility(View.VISIBLE);
					 }
					 break;
					 
				 case 108:
					//没有数据刷新
						pullReflash(R.string.pull_to_refresh_nonew);
						ProgressDialogView(false);
					 break;
				 // Finishes an appended page, whether cached or fetched, by advancing the page and
				 // clearing isModify.
				 case 109:  //加载更多
					 
					 mailBoxListAdapter.notifyDataSetChanged();
					 mPullToRefreshView.onFooterRefreshComplete();
					 Inbox_page++;
					 isModify = false;
					 ProgressDialogView(false);
					 break;
				 default:
					 break;
				 }
			 }
	   };
	   
	   @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean exit = true;//标记是否继续下行keyCode
			if(keyCode==KeyEvent.KEYCODE_BACK){
				if (mail_ll_bootem_delete.isShown()) {
					DoCancelChoose();
				} else {
					Intent intent = new Intent();
					
					Bundle bd = new Bundle();
					intent.setClass(DxMailMessageListAcitvity.this.context, MailMainActivity.class);
					bd.putInt("unread" ,Inbox_Unreadnum);
					intent.putExtras(bd);
					
					if (INBOX == 0) {
						setResult(100, intent);
					} else if (INBOX == 4) {
						setResult(200, intent);
					} else if (INBOX == 2) {
						setResult(300, intent);
					} else {
						setResult(400, intent);
					}
					
					finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					
				}
				exit = true;	//返回true时不能再触发keyCode
			} else {
				exit = super.onKeyDown(keyCode, event);
			}
			return exit;
		}
	   
		@Override
		protected void onResume() {
			super.onResume();
			if(INBOX == 1){
				LogManager.d("DxMailMessageListAcitvity", "onResume()");
				url = CommonUtils.getInstance(this).getServerURl()
						+ "/lexueserver/mail/sendbox/queryMailList.do";
				
				if(mailMessageInfo!=null){
					mailMessageInfo.getMailList().size();
				}
			
			}
			
			
		}
		
		/**
		 * Unchecks every loaded row, removes it from the selection and leaves edit mode.
		 */
		private void DoCancelChoose() {
			for (DxOneMailMessage in : mailList) {
				if (IdMAP.get(in.getMailFolderId())!=null) {
					IdMAP.remove(in.getMailFolderId());
				}
				in.setChecked(false);
			}
			CollectionUtil.clear(hasread);
			CollectionUtil.clear(notread);
			isEdit = false ;
			mailBoxListAdapter.setEdit(isEdit, false);
			headview_right_text.setText(R.string.headview_right_text);
			mail_ll_bootem_delete.setVisibility(View.GONE);
			mail_tv_choose_all.setText("全选");
			ChooseAll = false;
			
		}
		
		/**
		 * Each show creates a new dialog and replaces pd, so a hide dismisses only the most recent
		 * one. Exceptions, for example from a closed window, are printed and ignored.
		 */
		@Override
		public void ProgressDialogView(boolean isShow){
			try{
				if(isShow){
					pd = new LoadingDialog(DxMailMessageListAcitvity.this);
					pd.show();
				} else {
					if(pd!=null){
						pd.dismiss();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}
		
		/**
		 * Result 200 or 400 removes the row at the returned position. Result 100 updates that
		 * row's star, or removes it in the star folder when it lost its star. Result 0 for request
		 * 100 reloads page 1.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			LogManager.e(TAG, "onActivityResult()");
			if (resultCode == 200) {
				int position = data.getIntExtra("position", 0);
				LogManager.i("message", "mailList:" + mailList);
				LogManager.i("message", "mailBoxListAdapter:" + mailBoxListAdapter);
				if (mailList != null) {
					mailList.remove(position);
					handler.sendEmptyMessage(90);
				}
				
			} else if (resultCode == 100) {
				
				int position = data.getIntExtra("position", 0);
				LogManager.i("message", "messagelist position:" + position);

				int star = data.getIntExtra("star", 0);

				LogManager.i("message", "messagelist star:" + star);
				if (INBOX == 3 && star == 0) {
					if (mailList != null && mailList.size() > position) {
						mailList.remove(position);
					}
					
				} else {
					if (mailList != null && mailList.get(position) != null) {
						mailList.get(position).setStar(star);
					}
				}
				if (mailBoxListAdapter != null) {
					mailBoxListAdapter.notifyDataSetChanged();
				}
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
		
		/**
		 * Cancels the pending requests queued under this class name, so their callbacks are not
		 * delivered after the screen is gone.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			LogManager.e(TAG, "onDestroy()");
			Inbox_page = 1;
			isModify = false;
			VolleyUtils.getInstance().cancelPendingRequests(DxMailMessageListAcitvity.class.getName());
		}
		
		private void getLoadMoreThread(final int successKey,
				final int failKey ,int page) {
			getLoadMoreThread(successKey, failKey, page, null);
		}

	/**
	 * Queues a POST with the page number and an optional scrq date. Volley delivers callbacks on
	 * the main thread. Gson parses the answer, and successKey picks the branch: 100 first page, 98
	 * or 109 next page, -1 newer mail.
	 */
	private void getLoadMoreThread(final int successKey, final int failKey,
			int page, String date) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", new StringBuilder(String.valueOf(page)).toString());
		if(date!=null){
			map.put("scrq", date);
		}
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String message) {
						Gson gson = new Gson();
						Type listType = new TypeToken<DxMailMessageInfo>() {
						}.getType();
						try {
							DxMailMessageInfo mailMessageInfolist = gson.fromJson(message,
									listType);

							// For example, a first page of 12 rows ends paging, and one of 20
							// keeps it open. A null parse result ends paging and posts 99.
							if(100==successKey){ //第一次加载
								if(mailMessageInfolist!=null){
									mailMessageInfo = mailMessageInfolist;
									if(mailMessageInfolist.getMailList().size()<=0 ){
										isNotTheLast = false;
									}else{
										if(mailMessageInfolist.getMailList().size()!= DEFAULT_NUM){
											isNotTheLast = false;
										}
									}
									handler.sendEmptyMessage(successKey);
								}else{
									isNotTheLast = false;
									handler.sendEmptyMessage(99);
								}
								
							}else if(98==successKey || 109 ==successKey){ //加载更多 默认以一页总数
								if(mailMessageInfolist!=null){
									if(mailMessageInfolist.getMailList().size()>0){  //有数据操作
										if(mailMessageInfolist.getMailList().size()<DEFAULT_NUM){
											  isNotTheLast = false;
										}
								
										if (isEdit) {
											for (DxOneMailMessage dto : mailMessageInfolist.getMailList()) {
												dto.setEdit(isEdit);
												dto.setChecked(ChooseAll);
												if (ChooseAll)
													IdMAP.put(dto.getMailFolderId(),dto);
											}
										}
										mailList.addAll(mailMessageInfolist.getMailList());
										
										mailMessageInfo.setMailList(mailMessageInfolist.getMailList());
										
										handler.sendEmptyMessage(successKey);
										
									}else{  // 没有数据操作
										
										// An empty page ends paging and posts failKey (107), which
										// closes the footer and clears isModify.
										isNotTheLast = false;
										
										handler.sendEmptyMessage(failKey);
									}
									
								}else{   
									isNotTheLast = false;
									handler.sendEmptyMessage(failKey);
								}
							}else if(-1 == successKey){  //下拉刷新完成后操作
								mPullToRefreshView.onHeaderRefreshComplete();
								if(mailMessageInfolist!=null && mailMessageInfolist.getMailList()!=null&& 
										mailMessageInfolist.getMailList().size()!=0){
									//移除本地已有的、与新获取邮件重复的邮件
									for (int i = mailList.size()-1;i>-1;i--) {
										for (DxOneMailMessage info : mailMessageInfolist.getMailList()) {
											if(mailList.get(i).getId().equals(info.getId())){
												databasemanager.deteleMail(mailList.get(i).getMailFolderId());
												mailList.remove(i);
												break;
											}
										}
									}
									
									databasemanager.mailInsertWithDx(mailMessageInfolist);
									
									if (isEdit) {
										for (DxOneMailMessage dto : mailMessageInfolist.getMailList()) {
											dto.setEdit(isEdit);
											dto.setChecked(ChooseAll);
										}
									}
									mailList.addAll(0, mailMessageInfolist.getMailList());
									mailMessageInfo.setMailList(mailList);
									pullReflash(R.string.pull_to_refresh_success);
									handler.sendEmptyMessage(90);
								}else{
									// Nothing new came back, so case 108 shows the no-new banner.
									handler.sendEmptyMessage(108);
								}
							}
							
						}catch (JsonSyntaxException e) {
							e.printStackTrace();
							// Malformed JSON is reported through failKey.
							handler.sendEmptyMessage(failKey);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A failed refresh closes the header and shows the fail banner directly.
						// Page loads go through case 107.
						if(-1 == successKey){
							mPullToRefreshView.onHeaderRefreshComplete();
							pullReflash(R.string.pull_to_refresh_fail);
						}else{
							handler.sendEmptyMessage(107);
						}
					}
				}),DxMailMessageListAcitvity.class.getName());

	}
		
		/**
		 * Clears the selection and tracking lists after a move or delete, and reloads page 1 when
		 * no rows remain.
		 */
		private void doAutomaticLoad() {
			CollectionUtil.clear(hasread);
			CollectionUtil.clear(notread);
			ChooseAll = false;
			CollectionUtil.clear(IdMAP);
			if ((mailList!=null && mailList.isEmpty()) || (mailList==null)) {
				
				loadmailListAfterDelete();
			}
		}
}
