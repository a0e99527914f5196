/*
 * Runs a mail compose screen that fills subject, recipient and body from launch extras, lets the
 * user pick recipients and then sends the mail or saves it as a draft on the server. onCreate
 * calls init, which reads the mode extras and fills the views, and then onClick, which binds the
 * listeners to those views. Recipients are chosen in a dialog whose expandable list reads the
 * static group and user lists in CopyInfo. Checked users are gathered in hm_user, and the confirm
 * button joins them into the MailMessage. Send and save post form parameters on background threads
 * and report back through numbered handler messages, which show progress, toasts and close the
 * screen on the main thread.
 */
package com.belterix.mail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.model.CopyInfo;
import com.belterix.model.MailMessage;
import com.belterix.model.SendAndSaveMail;
import com.belterix.model.User;
import com.belterix.util.CommonUtils;
import com.belterix.util.HttpUtils;
import com.belterix.util.IMToast;
import com.belterix.util.LogManager;
import com.belterix.util.NetWork_Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;

public class SendMailActivity extends BaseActivity {
	private Button app_title_back;
	private TextView app_title_titleName;
	private TextView bt_shouxinren;
	private EditText ed_shouxinren;
	private EditText ed_zhuti;
	private EditText ed_neirong;
	private Button bt_send;
	private Button bt_save;
	private TextView tv_shouxinren;
	private ProgressDialog pd;
	/**
	 * 进入页面的方式（取自 activityId）：回复为0和5 草稿箱为2 编写为3 转发为4
	 */
	private int isShow = -1;
	/**
	 * Read from the "buttonId" extra, and -1 when it is absent; send and save compare it with 4
	 * and 5 to choose between the send URL and the save URL.
	 */
	private int buttonId = -1;
	/**
	 * Users checked in the recipient dialog, keyed by User.getFrom(), so a key that is checked
	 * again replaces its entry rather than adding one.
	 */
	private HashMap<String,User> hm_user = new HashMap<String,User>() ;
	/**
	 * Read from the "infomationId" extra; when it is null, it is filled from
	 * mailMessage.getInfomation_id() just before a post that needs an id.
	 */
	private String infoTransceiverId;
	private ArrayList<String> shouxinrenName;
	private String shouxinren = "";
	private MailMessage mailMessage;
	/**
	 * Starts as a fresh object and is replaced only by a successful save reply that carries an id,
	 * so the draft id survives between save taps.
	 */
	private SendAndSaveMail sendAndSaveMail = new SendAndSaveMail();
	/**
	 * Save threads lock on this, so quick repeated taps post one after another and a later save
	 * can read the id returned by the earlier one.
	 */
	private final Object saveLock = new Object();
	/**
	 * Both URLs are built once from the configured server address; URL_SAVE is used whenever an
	 * infoTransceiverId parameter is posted.
	 */
	private String URL_SEND=CommonUtils.getInstance(SendMailActivity.this).getServerURl()+"/lexueserver/mobile/mail/sendMail.do";
	private String URL_SAVE=CommonUtils.getInstance(SendMailActivity.this).getServerURl()+"/lexueserver/mobile/mail/modifyMail.do";
	private String emailId;
	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread. Codes:
	 * 0 shows progress, 1 sent, 2 draft saved, 3 network or parse failure, 4 save refused.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialogView(true);
				break;
			case 1:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("信件已发送");
				// Every branch finishes the screen. In draft mode the draft counter is also
				// lowered first, and it is kept as a string, so "3" becomes "2".
				if(buttonId==4){
					finish();
				}else if(isShow == 2){
					MailActivity.draftbox = String.valueOf(Integer.valueOf(MailActivity.draftbox)-1);
					finish();
				}else{
					finish();
				}
				break;
			case 2:
				IMToast.getInstance(context).showToast("信件已保存到草稿箱");
				break;
			// Both the send thread and the save thread use code 3; dismissing does nothing when no
			// progress dialog is showing.
			case 3:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast(R.string.network_error);
				break;
			// Code 4 comes only from save, and save never shows progress, so nothing is dismissed
			// here.
			case 4:
				IMToast.getInstance(context).showToast("保存失败，请重新尝试");
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.app_sendmail);
		// init must run before onClick, because the listeners are attached to the views that init
		// looks up.
		init();
		onClick();
	}
	public void init() {
		app_title_back = (Button) findViewById(R.id.app_title_back);
		app_title_titleName = (TextView) findViewById(R.id.app_title_titleName);
		// Text size comes from the shared "TextSize" preference, which defaults to 18.
		app_title_titleName.setTextSize(CommonUtils.getInstance(
				SendMailActivity.this).getShareUtils().getInt("TextSize", 18));
		app_title_titleName.setText("编写邮件");
		bt_send = (Button) findViewById(R.id.bt_send);
		bt_save = (Button) findViewById(R.id.bt_save);
		ed_zhuti = (EditText) findViewById(R.id.ed_zhuti);
		bt_shouxinren = (TextView) findViewById(R.id.bt_shouxinren);
		bt_shouxinren.setTextSize(CommonUtils.getInstance(SendMailActivity.this)
				.getShareUtils().getInt("TextSize", 18));
		bt_shouxinren.setMovementMethod(ScrollingMovementMethod.getInstance()) ;
		ed_neirong = (EditText) findViewById(R.id.ed_neirong);
		ed_neirong.setTextSize(CommonUtils.getInstance(SendMailActivity.this)
				.getShareUtils().getInt("TextSize", 18));
		tv_shouxinren = (TextView) findViewById(R.id.tv_shouxinren);
		tv_shouxinren.setTextSize(CommonUtils.getInstance(SendMailActivity.this)
				.getShareUtils().getInt("TextSize", 18));
		isShow = this.getIntent().getIntExtra("activityId", -1);
		buttonId = this.getIntent().getIntExtra("buttonId", -1);
		infoTransceiverId = this.getIntent().getStringExtra("infomationId");
		// A missing "activityId" extra gives -1: the screen shows a toast and finishes. No mode
		// branch runs, so mailMessage stays unset.
		if (isShow == -1) {
			IMToast.getInstance(context).showToast(R.string.data_get_failure);
			finish();
		} else if (isShow == 0) { // 回复
			// Reply: the recipient label shows the original sender's name, and the body is
			// rendered from HTML.
			mailMessage = (MailMessage) this.getIntent().getExtras()
					.getSerializable("MailMessage");
			ed_zhuti.setText(mailMessage.getXxbt());
			bt_shouxinren.setText( mailMessage.getTrueName());
			ed_neirong.setText(Html.fromHtml(mailMessage.getInfo()));
			tv_shouxinren.setText("收信人：");
		}else if (isShow == 1){
			mailMessage = (MailMessage) this.getIntent().getExtras()
					.getSerializable("MailMessage");
			ed_zhuti.setText(mailMessage.getXxbt());
			bt_shouxinren.setText( mailMessage.getTrueName());
			ed_neirong.setText(Html.fromHtml(mailMessage.getInfo()));
		} else if (isShow == 2) {//草稿箱
			mailMessage = (MailMessage) this.getIntent().getExtras()
			.getSerializable("MailMessage");
			ed_zhuti.setText(mailMessage.getXxbt());
			bt_shouxinren.setText(mailMessage.getTrueName());
			// A draft body is set as raw text here, while the other modes render it through
			// Html.fromHtml.
			ed_neirong.setText(mailMessage.getInfo());
		}else if(isShow == 3){//编写
			ed_zhuti.setText("");
			ed_neirong.setText("");
			bt_shouxinren.setText("请选择联系人");
			// Compose starts with an empty MailMessage, so the recipient confirm can store ids in
			// it and getMessage can read them.
			mailMessage = new MailMessage();
		}else if(isShow == 4){//转发
			
			// The extra key is spelled "emialId"; on send, a non-empty value is posted as mailId.
			emailId = this.getIntent().getExtras().getString("emialId");
			mailMessage = (MailMessage) this.getIntent().getExtras().getSerializable("MailMessage");
			ed_zhuti.setText(mailMessage.getXxbt());
			// Forward starts without a recipient; the send check treats this placeholder text as
			// nothing selected.
			bt_shouxinren.setText("请选择联系人");
			ed_neirong.setText(Html.fromHtml(mailMessage.getInfo()));
			tv_shouxinren.setText("收信人：");
			app_title_titleName.setText("转发邮件");
		}else if(isShow == 5){//回复
			mailMessage = (MailMessage) this.getIntent().getExtras()
					.getSerializable("MailMessage");
			ed_zhuti.setText(mailMessage.getXxbt());
			bt_shouxinren.setText(mailMessage.getTrueName());
			ed_neirong.setText(Html.fromHtml(mailMessage.getInfo()));
			tv_shouxinren.setText("收信人：");
			app_title_titleName.setText("回复邮件");
		}
	}
	public void onClick() {
		app_title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_shouxinren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		});
		bt_send.setOnClickListener(new OnClickListener() {//发送
			@Override
			public void onClick(View v) {
				// The network is checked before any field is read; when it is down, only a toast
				// is shown.
				if (!NetWork_Util.hasNet(SendMailActivity.this)) {
					IMToast.getInstance(context).showToast(
							R.string.network_error);
				}else {
					// Index 0 holds the subject, 1 the recipient ids and 2 the body.
					final String[] message = getMessage();
					if ("".equals(message[0])) {
						IMToast.getInstance(context).showToast("请填写主题");
					} else if ("".equals(message[1]) | "".equals(bt_shouxinren.getText().toString())| "请选择联系人".equals(bt_shouxinren.getText().toString())) {
						IMToast.getInstance(context).showToast("请选择联系人");
					} else {  
						// The post runs off the main thread, and every UI change goes back through
						// the handler.
						new Thread(new Runnable() {
							public void run() {
								String resultBack = "";
								try {
									handler.sendEmptyMessage(0);
									Gson gson = new Gson();
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("xxbt", message[0]));
									params.add(new BasicNameValuePair("info", message[2]));
									// Send marks the mail "complete", while save marks it "draft".
									params.add(new BasicNameValuePair("xxzt", "complete"));
									params.add(new BasicNameValuePair("receivers", message[1]));
									// buttonId 4 or 5 posts a new mail to URL_SEND. Any other
									// launch posts to URL_SAVE with infoTransceiverId, so a draft
									// opened with id 7 is sent as complete under id 7.
									if (buttonId == 5|buttonId == 4) {
										if(buttonId == 4){
											if(emailId!=null && !"".equals(emailId)){
												LogManager.d("dd", "emailId = "+emailId);
											 params.add(new BasicNameValuePair("mailId", emailId));
											}
										}
										resultBack = HttpUtils.postUri(SendMailActivity.this, URL_SEND, params);
									} else {
										// Falls back to the id carried by the mail when the intent
										// gave none.
										if(infoTransceiverId == null){
											infoTransceiverId = mailMessage.getInfomation_id();
										}
										params.add(new BasicNameValuePair("infoTransceiverId", infoTransceiverId));
										resultBack = HttpUtils.postUri(SendMailActivity.this, URL_SAVE, params);
									}
									// Any reply whose result is not "1", including an unparsable
									// body, is reported through code 3.
									// The reply is not kept, so a failed send leaves the saved draft's id.
									SendAndSaveMail sent = gson.fromJson(
											resultBack,
											SendAndSaveMail.class);
									if (sent != null && "1".equals(sent.getResult())){
										handler.sendEmptyMessage(1);
									} else {
										handler.sendEmptyMessage(3);
									}
								}catch (ParseException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(3);
								}catch (IOException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(3);
								}catch (Exception e) {
									handler.sendEmptyMessage(3);
								}
							}
						}).start();
					}
				}
			}
		});
		bt_save.setOnClickListener(new OnClickListener() {//保存
			@Override
			public void onClick(View v) {
					// The fields are read on the main thread before the worker starts, because
					// views must not be read from another thread.
					final String[] message = getMessage();
					new Thread(new Runnable() {
						public void run() {
							String resultBack = "";
							synchronized (saveLock) {
							try {
								Gson gson = new Gson();
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("xxbt",
										message[0]));
								params.add(new BasicNameValuePair("info",message[2]));
								params.add(new BasicNameValuePair("xxzt","draft"));
								params.add(new BasicNameValuePair("receivers",message[1]));
								// buttonId 4 is tested before the modes, so it wins over isShow.
								// When no id is known yet, the first save posts to URL_SEND
								// without an id. If the reply carries id "12", the next save posts
								// infoTransceiverId=12 to URL_SAVE.
								if(buttonId == 4){
									if (sendAndSaveMail.getInfomationId() != null) {
										params.add(new BasicNameValuePair(
												"infoTransceiverId",
												sendAndSaveMail.getInfomationId()));
										resultBack = HttpUtils.postUri(
												SendMailActivity.this,
												URL_SAVE,
												params);
									} else {
										resultBack = HttpUtils.postUri(
												SendMailActivity.this,
												URL_SEND,
												params);
									}
								}else if (isShow == 0) {
									if (sendAndSaveMail.getInfomationId() != null) {
										params.add(new BasicNameValuePair(
												"infoTransceiverId",
												sendAndSaveMail.getInfomationId()));
										resultBack = HttpUtils.postUri(
												SendMailActivity.this,
												URL_SAVE,
												params);
									} else {
										resultBack = HttpUtils.postUri(
												SendMailActivity.this,
												URL_SEND,
												params);
									}
								} else if (isShow == 4 | isShow == 5) {
									if (sendAndSaveMail.getInfomationId() != null) {
										params.add(new BasicNameValuePair(
												"infoTransceiverId",
												sendAndSaveMail.getInfomationId()));
										resultBack = HttpUtils.postUri(
												SendMailActivity.this,
												URL_SAVE,
												params);
									} else {
										resultBack = HttpUtils.postUri(
												SendMailActivity.this,
												URL_SEND,
												params);
									}
								} else {
									if(infoTransceiverId == null){
										infoTransceiverId = mailMessage.getInfomation_id();
									}
									params.add(new BasicNameValuePair("infoTransceiverId",infoTransceiverId));									
									resultBack = HttpUtils.postUri(SendMailActivity.this,URL_SAVE,params);
								}
								// A successful response that carries an id replaces
								// sendAndSaveMail, so the next save keeps the latest known id.
								SendAndSaveMail saved = gson.fromJson(resultBack, SendAndSaveMail.class);
								if (saved != null && "1".equals(saved.getResult())){
									if (saved.getInfomationId() != null) {
										sendAndSaveMail = saved;
									}
									// Code 2 only shows a toast; the screen stays open so editing
									// can continue.
									handler.sendEmptyMessage(2);
								} else {
									// A reply that parses but does not have result "1" gives code
									// 4. Exceptions below give code 3 instead.
									handler.sendEmptyMessage(4);
								}
							} catch (ParseException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(3);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(3);
							} catch (Exception e) {
								handler.sendEmptyMessage(3);
							}
							}
						}
					}).start();
			}
		});
	}

	/**
	 * Back closes the screen at once, without saving anything.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 获取主题、收件人和正文内容
	 */
	public String[] getMessage() {
		// Recipient ids depend on the mode: replies (0 and 5) use the original sender's
		// from_jzgno, and the other modes use jzgno, which the recipient confirm sets. Any other
		// mode leaves index 1 null.
		String[] message = new String[3];
		message[0] = ed_zhuti.getText().toString();
		if (isShow == 0) {// 收件人
			message[1] = mailMessage.getFrom_jzgno();
		} else if(isShow == 1) {
			message[1] = mailMessage.getJzgno();
		} else if(isShow == 2){
			message[1] = mailMessage.getJzgno();
		} else if(isShow == 3){
			message[1] = mailMessage.getJzgno();
		} else if(isShow == 4){
			message[1] = mailMessage.getJzgno();
		} else if(isShow == 5){
			message[1] = mailMessage.getFrom_jzgno();
		}
		message[2] = ed_neirong.getText().toString();
		return message;
	}
	@Override
	public void ProgressDialogView(boolean isShow) {
		if (isShow) {
			// Each show builds a new dialog, and pd refers only to the latest one.
			pd = new ProgressDialog(this);
			pd.setMessage("加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		} else {
			// Guarded so that dismissing is harmless when nothing was shown or the dialog is
			// already gone.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}
	/**
	 * 选择收件人
	 */
	public void showAlertDialog() {
		// Builds a new dialog and adapter on every tap of the recipient label.
		final LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.app_person_dailog, null);
		// The check state lives on the User objects in CopyInfo, so the list shows whatever is
		// currently checked there.
		RosterViewAdapter adapter = new RosterViewAdapter(
				SendMailActivity.this);
		ExpandableListView alertLv = (ExpandableListView) view
				.findViewById(R.id.el_person);
		alertLv.setAdapter(adapter);
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets touches pass on to the list and the buttons.
				return false;
			}
		});
		final Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
		final Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		final Dialog dialog = new Dialog(SendMailActivity.this);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must come before setContentView on the dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
		bt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each id is the part of getUser() before "@". For users "a@x" named A and "b@x"
				// named B, the loop builds "a,b," and "A;B;". The order follows HashMap iteration,
				// not the order in which boxes were checked.
				Iterator<String> it = hm_user.keySet().iterator();
				StringBuffer preson = new StringBuffer();
				StringBuffer presonName = new StringBuffer();
				while(it.hasNext()){
					User user=hm_user.get(it.next());
					String[] userFrom = user.getUser().split("@");
					// With exactly one user, no separator is appended.
					if (hm_user.size() == 1) {
						preson.append(userFrom[0]);
						presonName.append(user.getName());
					} else {
						preson.append(userFrom[0]+",");
						presonName.append(user.getName()+";");
					}
				}
				// Drops the trailing separator, turning "a,b," into "a,b". With no users checked,
				// both strings stay empty, and send then rejects the empty id.
				if(hm_user.size()>1){
					preson = new StringBuffer(preson.subSequence(0, preson.length()-1));
					presonName = new StringBuffer(presonName.subSequence(0, presonName.length()-1));
				}
				bt_shouxinren.setText(presonName);
				shouxinren = preson.toString();
				mailMessage.setJzgno(shouxinren);
				// Clears the selection and unchecks every CopyInfo user, so the next dialog opens
				// empty while the label and jzgno keep this choice.
				hm_user = new HashMap<String,User>();
	            for (int i = 0; i < CopyInfo.groupPersonList.size(); i++) {
	                String groupName = CopyInfo.groupPersonList.get(i);
	                for (int j = 0; j < CopyInfo.userPersonMap.get(groupName).size(); j++) {
	                    CopyInfo.userPersonMap.get(groupName).get(j).setCheck(false);
	                }
	            }
				dialog.dismiss();
			}
		});
		// Cancel only closes the dialog; hm_user and the checkbox states are kept for the next
		// opening.
		bt_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 自定义组件的适配器类, 继承自BaseExpandableListAdapter */
	class RosterViewAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflaterGroup;
		private LayoutInflater inflaterChild;


		public RosterViewAdapter(Context context) {
			inflaterGroup = LayoutInflater.from(context);
			inflaterChild = LayoutInflater.from(context);
		}  
  
  
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }  
  
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }  
  
        @Override
        public View getChildView(int groupPosition, int childPosition,  
                boolean isLastChild, View convertView, ViewGroup parent) {
            final String groupName = CopyInfo.groupPersonList.get(groupPosition);  
            final User user = CopyInfo.userPersonMap.get(groupName).get(childPosition);
  
            // A new child view is inflated on every call, so each checkbox gets a listener bound
            // to its own user.
            View view = inflaterChild.inflate(R.layout.app_elist_second_item, null);
            TextView name = (TextView) view.findViewById(R.id.name);  
            name.setText(user.getName());
            final CheckBox cb = (CheckBox) view.findViewById(R.id.check);
            // The state is restored before the listener is attached, so restoring it does not
            // change hm_user.
            cb.setChecked(user.isCheck());
            cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					user.setCheck(isChecked);
					cb.setChecked(user.isCheck());
					if(isChecked){
						// Checking adds the user under getFrom() and unchecking removes it, so
						// hm_user always mirrors the checked boxes.
						hm_user.put(user.getFrom(), user);
					}else{
						hm_user.remove(user.getFrom());
					}
				}
			});
  
            return view;  
        }  
  
        @Override
        public int getChildrenCount(int groupPosition) {
            String num = CopyInfo.groupPersonList.get(groupPosition).toString();  
            return CopyInfo.userPersonMap.get(num).size();  
        }  
  
        @Override
        public Object getGroup(int groupPosition) {  
            return CopyInfo.groupPersonList.get(groupPosition);  
        }  
  
        @Override
        public int getGroupCount() {   
            // The count comes from the map keys, while group rows are indexed in groupPersonList,
            // so the two must hold the same groups.
            return CopyInfo.userPersonMap.keySet().size();  
        }  
  
        @Override
        public long getGroupId(int groupPosition) {  
            return groupPosition;  
        }  
  
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,  
                View convertView, ViewGroup parent) {
            String groupName=CopyInfo.groupPersonList.get(groupPosition);
            // Group views are reused when a convertView is offered; only the name text is reset.
            if (convertView == null) {  
                convertView = inflaterChild.inflate(R.layout.app_dialog_first_item, null);  
            }            
            TextView name = (TextView) convertView.findViewById(R.id.groupName);
            name.setText(groupName);
            return convertView;  
        }  		
		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class ViewGroupHolder {
			ImageView imageView;
			TextView groupName;
			TextView groupInfo;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView name;
			TextView info;
			TextView notice;
			RelativeLayout noticeLayout;
		}
	}
}
