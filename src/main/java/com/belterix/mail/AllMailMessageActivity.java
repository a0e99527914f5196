/*
 * Shows one mail box as a paged list and lets the user open, delete and refresh mails; the box is
 * inbox, sent or drafts, chosen by the "activityId" extra as 0, 1 or 2. Network work runs on
 * short-lived threads that post message codes to handler, which updates the views and the shared
 * mailMessageList on the UI thread. Each resume reloads page 1 through getMessage, and handler
 * case 1 then calls init and onClick, which rely on mailMessageList already being set. When the
 * list is scrolled to the last row, getInputStream fetches the next page, guarded by isQingQiu and
 * counted by page.
 */
package com.belterix.mail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.model.DeleteMessage;
import com.belterix.model.MailMessage;
import com.belterix.notify.NoticedetailActivity;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.HttpUtils;
import com.belterix.util.IMToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;

/**
 * 邮箱 主页面
 */
public class AllMailMessageActivity extends BaseActivity{
		
	private Button app_title_back;
	private TextView app_title_titleName;
	private ListView lv_mailbox;
	
	/**
	 * Shared by the adapter, the listeners and the worker threads. getMessage replaces the whole
	 * list on each reload, while paging and deletes change it in place from handler.
	 */
	private List<MailMessage> mailMessageList;
	private MessageAdapter messageAdapter;
	
	/**
	 * Created in the instance initializer with the no-argument constructor, so it is bound to the
	 * looper of the thread that constructs the activity, the main thread; handleMessage therefore
	 * runs there even when worker threads send the messages.
	 */
	public Handler handler;
	
	/**
	 * The endpoints are built once per instance from the server URL that CommonUtils holds. The
	 * three list URLs match box values 0, 1 and 2 in getMessage and getInputStream.
	 */
	private String SHOUXINXIANG;
	private String FAXINXIANG;
	private String CHAOGAO;
	private String DELDTE;
	private String URL2;
	private int isShow;//从主页面传过来的flag标识(收件箱、发件箱、草稿箱)
	/**
	 * Index of the last visible row, recomputed on every scroll event.
	 */
	private int endIndex = 0;
	/**
	 * Position of the row whose context menu was opened last; the delete thread reads it and
	 * passes it back to handler as arg1.
	 */
	private int menuUserId;
	/**
	 * Next page to request. getMessage resets it to 2, and getInputStream increments it only after
	 * a non-empty page has been parsed.
	 */
	private int page = 1;
	/**
	 * True while no page request is in flight. The scroll thread sets it false before fetching,
	 * and handler case 2 sets it back to true. The last page (case 3) leaves it false until a
	 * reload, whose case 1 falls into case 2.
	 */
	private boolean isQingQiu = true;
	private ProgressDialog pd;//加载中动画
	
	{
		isShow = -1;
		SHOUXINXIANG = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mobile/mail/getMailListReceive.do";
		FAXINXIANG = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mobile/mail/getMailListSend.do";
		CHAOGAO = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mobile/mail/getMailListDraft.do";	
		DELDTE = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mobile/mail/deleteMail.do";
		URL2 = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mobile/mail/readMail.do";// 已读消息		
		// Message codes: 0 shows the loading dialog; 1 sets up the views after the first load; 2
		// appends the page it carries, if any, and refreshes; 3 reports that there are no more
		// pages; 4 removes the row at arg1 and 5 reports a failed delete; 6 reports a network
		// failure and hides the dialog.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					AllMailMessageActivity.this.ProgressDialogView(true);
					break;
				case 1:
					// Case 1 has no break, so after setup it also runs case 2. getMessage sends no
					// obj, so that step only refreshes the new adapter and re-enables paging.
					AllMailMessageActivity.this.init();
					AllMailMessageActivity.this.onClick();
					AllMailMessageActivity.this.ProgressDialogView(false);
				case 2:					
					if (msg.obj != null)
						mailMessageList.addAll((List<MailMessage>) msg.obj);
					messageAdapter.notifyDataSetChanged();
					isQingQiu = true;
					break;
				case 3:
					IMToast.getInstance(context).showToast(R.string.bottom_page);
					break;
				case 4:
					// arg1 carries the position that was deleted. The row is removed only after
					// the server has reported success.
					mailMessageList.remove(msg.arg1);
					IMToast.getInstance(context).showToast(R.string.delete_success);					
					messageAdapter.notifyDataSetChanged();
					break;
				case 5:
					IMToast.getInstance(context).showToast(R.string.delete_error);					
					messageAdapter.notifyDataSetChanged();
					break;
				case 6:
					AllMailMessageActivity.this.ProgressDialogView(false);
					IMToast.getInstance(context).showToast(R.string.network_error);
					break;
				default:
					break;
				}
			}
		};
	}
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume. init() runs again through handler case 1, which
		// builds a new adapter.
		getMessage();
	}
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_message);
        ActivityManagerUtil.addActivity(this);
        // -1 is kept when the extra is missing, and init then shows a failure toast and finishes.
        isShow = getIntent().getIntExtra("activityId", -1);
    }
	
	//初始化控件
	public void init(){	
		app_title_back = (Button) findViewById(R.id.app_title_back);
		app_title_titleName = (TextView) findViewById(R.id.app_title_titleName);
		// The title uses the shared "TextSize" setting, default 18, the same value the rows use.
		app_title_titleName.setTextSize(CommonUtils.getInstance(this).getShareUtils().getInt("TextSize", 18));
		lv_mailbox = (ListView) findViewById(R.id.lv_mailbox);
		lv_mailbox.setDrawingCacheBackgroundColor(0);
		lv_mailbox.setDividerHeight(0);	

		messageAdapter = new MessageAdapter(this);
		
		if(isShow == -1){
			IMToast.getInstance(this.context).showToast(R.string.data_get_failure);
			finish();
		}else if(isShow == 0){
			app_title_titleName.setText("收件箱");			
		}else if(isShow == 1){	
			app_title_titleName.setText("发件箱");
		}else if(isShow == 2){
			app_title_titleName.setText("草稿箱");
			// For drafts, the number of loaded mails is published as a string in
			// MailActivity.draftbox.
			MailActivity.draftbox = String.valueOf(mailMessageList.size());						
		}
		lv_mailbox.setAdapter(messageAdapter);
	}	

	//控件事件
	public void onClick(){
		app_title_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}							
		});
		
		//单击ListView事件对应的    onItemClick()函数  
		lv_mailbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// arg2 is the clicked position in mailMessageList. That MailMessage is passed as a
			// Serializable extra under "MailMessage". The inbox and sent box open
			// NoticedetailActivity with activityId 0 or 1. Drafts open SendMailActivity with
			// activityId 2 and the mail's infomationId.
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {				
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				MailMessage mm = new MailMessage();
				mm = mailMessageList.get(arg2);
				bd.putSerializable("MailMessage", mm);
				intent.putExtras(bd);
				
				if(isShow == 0){
					// "0" in Ydbj marks an unread mail. The read mark is posted on a worker thread
					// before the detail opens. The local item is then set to "1" so the row shows as
					// read without a reload.
					if("0".equals(mailMessageList.get(arg2).getYdbj())){//执行标识为未读
						new Thread(new Runnable() {
							public void run() {
								try {
									List<NameValuePair> params =new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("infomationId",mailMessageList.get(arg2).getInfomation_id()));																
									// The detail opens only if this post does not throw. On a
									// ParseException or IOException, handler shows the network
									// error, the item keeps Ydbj "0" and nothing opens.
									HttpUtils.postUri(AllMailMessageActivity.this, URL2, params);		
									mailMessageList.get(arg2).setYdbj("1");
									intent.putExtra("activityId",0);
									intent.setClass(AllMailMessageActivity.this, NoticedetailActivity.class);
									AllMailMessageActivity.this.startActivity(intent);																					
								} catch (ParseException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(6);
								} catch (IOException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(6);
								} 
							}
						}).start();
					}else{//执行标识为已读
						intent.putExtra("activityId",0);
						intent.setClass(AllMailMessageActivity.this, NoticedetailActivity.class);// 界面跳转
						AllMailMessageActivity.this.startActivity(intent);	
					}
				}else if(isShow == 1){
					intent.putExtra("activityId",1);
					intent.setClass(AllMailMessageActivity.this, NoticedetailActivity.class);// 界面跳转
					AllMailMessageActivity.this.startActivity(intent);
				}else if(isShow == 2){
					intent.putExtra("activityId",2);
					intent.putExtra("infomationId",mailMessageList.get(arg2).getInfomation_id());
					intent.setClass(AllMailMessageActivity.this, SendMailActivity.class);
					AllMailMessageActivity.this.startActivity(intent);	
				}
			}
		});
		
		//长按Item出现ListView的选择事件
		lv_mailbox.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// menuInfo is cast to AdapterContextMenuInfo, so the menu is built for a list row.
				// Its single item has id 0, which onContextItemSelected handles as delete.
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
				menu.add(1,0,0,"删除信件");
				menuUserId = info.position;
			}
		});
		
		//ListView滚动到底部执行的事件
		lv_mailbox.setOnScrollListener(new AbsListView.OnScrollListener() {
		    
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
		    @Override
		    public void onScroll(AbsListView view, final int firstVisibleItem,
		            final int visibleItemCount, final int totalItemCount) {
		    	// For example, with firstVisibleItem 3 and visibleItemCount 6, endIndex is 8. With
		    	// 9 mails loaded that is the last index, and since 9 is above 7, a page fetch
		    	// thread starts.
		    	endIndex = firstVisibleItem + visibleItemCount - 1;
		    	
		    	// Lists of 7 or fewer rows never page. A thread may start on every scroll event at
		    	// the bottom, but a thread that finds isQingQiu false does nothing.
		    	if(endIndex == mailMessageList.size()-1 && mailMessageList.size() > 7){
		    		new Thread(new Runnable(){
						@Override	
						public void run() {
							if(isQingQiu){
								isQingQiu = false;
								// This local shadows the field. Null means there is no further
								// page and maps to case 3. An empty list from a failed request
								// goes through case 2, which appends nothing and re-enables
								// paging.
								List<MailMessage> mailMessageList = getInputStream();
								if(mailMessageList != null){
									handler.obtainMessage(2, mailMessageList).sendToTarget();
								}else{
									handler.sendEmptyMessage(3);
								}
							}
				    	}
					}).start();
		    	}
		    }
		});
	}
	
	private void getMessage(){
		// The list is reloaded with page 1, so paging goes on from page 2.
		page = 2;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(0);
					String testURL="";
					Gson gson = new Gson();
					
					if(isShow == 0){
						testURL = SHOUXINXIANG;
					}else if(isShow == 1){
						testURL = FAXINXIANG;
					}else if(isShow == 2){
						testURL = CHAOGAO;
					}
					String message = HttpUtils.postUri(AllMailMessageActivity.this, testURL,null);					
					
					java.lang.reflect.Type listType = new TypeToken<List<MailMessage>>() {}.getType();					
					// The field is replaced here on the worker thread, before handler case 1
					// builds the adapter over it.
					mailMessageList = gson.fromJson(message, listType);
					// An empty box may come back as "null", as the paging code expects.
					if (mailMessageList == null)
						mailMessageList = new ArrayList<MailMessage>();
					handler.sendEmptyMessage(1);
				}catch (ParseException e) {
					handler.sendEmptyMessage(6);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(6);
					e.printStackTrace();
				}
			}
		}).start();		
	}

	//删除邮件
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case 0://删除选中条目											
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							Gson gson = new Gson();
							List<NameValuePair> params =new ArrayList<NameValuePair>();
							// For the inbox and sent box, the id sent is the mail's information
							// id.
							String transceiverId = mailMessageList.get(menuUserId).getInfomation_id();
							
							// operateType is 2 for the inbox, 1 for the sent box and 0 for drafts.
							// Drafts send their transceiver id instead of the information id.
							if(isShow == 0){
								params.add(new BasicNameValuePair("operateType","2"));										
							}else if(isShow == 1){
								params.add(new BasicNameValuePair("operateType","1"));										
							}else if(isShow == 2){	
								params.add(new BasicNameValuePair("operateType","0"));
								transceiverId = mailMessageList.get(menuUserId).getTransceiverId();
							}
							
							// An empty or null transceiver id falls back to the information id, so
							// a draft without one is still addressed.
							if("".equals(transceiverId) || transceiverId==null){
								transceiverId = mailMessageList.get(menuUserId).getInfomation_id();
							}
																		
							params.add(new BasicNameValuePair("infoTransceiverId",transceiverId));
							
							String message = HttpUtils.postUri(AllMailMessageActivity.this,DELDTE,params);
							DeleteMessage model = gson.fromJson(message, DeleteMessage.class);
							
							// Only a result of "1" counts as success. The position travels as
							// arg1, so handler removes the same row that was long-pressed.
							if("1".equals(model.getResult())){
								handler.obtainMessage(4, menuUserId, 0).sendToTarget();
							}else{
								handler.sendEmptyMessage(5);
							}				
						}catch (ParseException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(6);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(6);
						} 
					}
						
				}).start();
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	//点击返回键执行的操作
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity and consumes the event.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 适配器
	 *
	 */
	private class MessageAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		
		public MessageAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			// Reads the field at call time, so after notifyDataSetChanged the rows follow whatever
			// list handler last placed there.
			return mailMessageList.size();
		}
		public Object getItem(int position) {
			return mailMessageList.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * When convertView is given, its ViewHolder is taken from the tag and only the texts and
		 * the icon are set again.
		 */
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.mailmessage_item, null);
				holder = new ViewHolder();
				holder.zhuti = (TextView) convertView.findViewById(R.id.tv_zhuti);
				holder.faxinren = (TextView) convertView.findViewById(R.id.tv_faxinren);
				holder.faxinshijian = (TextView) convertView.findViewById(R.id.tv_faxinshijian);
				holder.informationIcon_ydbj = (ImageView) convertView.findViewById(R.id.informationIcon_ydbj);
				
				// Text size is read from the "TextSize" setting, default 18, and applied only when
				// a row is first inflated.
				holder.zhuti.setTextSize(CommonUtils.getInstance(AllMailMessageActivity.this).getShareUtils().getInt("TextSize", 18));
				holder.faxinren.setTextSize(CommonUtils.getInstance(AllMailMessageActivity.this).getShareUtils().getInt("TextSize", 18));
				holder.faxinshijian.setTextSize(CommonUtils.getInstance(AllMailMessageActivity.this).getShareUtils().getInt("TextSize", 18));
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(isShow == 0){
				// Only the inbox shows the read/unread icon.
				holder.informationIcon_ydbj.setVisibility(View.VISIBLE);
				// Ydbj "0" picks the unread drawable; any other value, including null, picks the
				// read one.
				if("0".equals(mailMessageList.get(position).getYdbj())){//执行标识为未读
					holder.informationIcon_ydbj.setBackgroundResource(R.drawable.ydbj);
				}else{
					holder.informationIcon_ydbj.setBackgroundResource(R.drawable.ydbj_yd);
				}
				holder.zhuti.setText("主题："+mailMessageList.get(position).getXxbt());
				holder.faxinren.setText("发件人："+mailMessageList.get(position).getTrueName());
				holder.faxinshijian.setText("发件时间："+mailMessageList.get(position).getScrq());
			}else if(isShow == 1){
				// The sent box and drafts hide the icon with GONE, so it takes no space in the
				// row.
				holder.informationIcon_ydbj.setVisibility(View.GONE);
				holder.zhuti.setText("主题："+mailMessageList.get(position).getXxbt());
				holder.faxinren.setText("发件至："+mailMessageList.get(position).getTrueName());
				holder.faxinshijian.setText("发件时间："+mailMessageList.get(position).getScrq());
			}else if(isShow == 2){
				holder.informationIcon_ydbj.setVisibility(View.GONE);
				holder.zhuti.setText("主题："+mailMessageList.get(position).getXxbt());
				holder.faxinren.setText("发件至："+mailMessageList.get(position).getTrueName());
				holder.faxinshijian.setText("发件时间："+mailMessageList.get(position).getScrq());
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			TextView zhuti;
			TextView faxinren;
			TextView faxinshijian;
			ImageView informationIcon_ydbj;
		}
	}
	
	//添加分页服务
	private List<MailMessage> getInputStream() {
		// Starts as an empty list, which is returned unchanged when a request throws.
		List<MailMessage> mailMessageListPage = new ArrayList<MailMessage>();
		String message = "";
		
		try {
			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", page + ""));
			
			if(isShow == 0){
				message = HttpUtils.postUri(this, SHOUXINXIANG, params).trim();
			}else if(isShow == 1){
				message = HttpUtils.postUri(this, FAXINXIANG, params).trim();
			}else if(isShow == 2){
				message = HttpUtils.postUri(this, CHAOGAO, params).trim();					
			}
			// A "[]" or "null" body means there are no more pages. Null is returned so the caller
			// posts case 3, and page is not advanced.
			if("[]".equals(message) || "null".equals(message) || message == null){
				return null;
			}
			java.lang.reflect.Type listType = new TypeToken<List<MailMessage>>() {}.getType();
			mailMessageListPage = gson.fromJson(message, listType);			
			page++;

		} catch (ParseException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}
		return mailMessageListPage;
	}
	
	/**
	 * 加载中控制
	 */
	@Override
	public void ProgressDialogView(boolean isShow) {
		// The parameter shadows the field isShow. Each show creates a new dialog and keeps it in
		// pd, and hiding dismisses only the dialog pd holds, if it is showing.
		if(isShow){
			pd = new ProgressDialog(AllMailMessageActivity.this);
			pd.setMessage("加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}else{
			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the refresh entry that onOptionsItemSelected handles.
		menu.add(Menu.NONE,1,1,"刷新");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Refresh reloads page 1 and resets paging the same way a resume does.
			getMessage();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
