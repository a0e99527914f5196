/*
 * Builds and sends one mail message from a compose screen that handles a new message or a saved
 * draft (flag 0), a reply (flag 1) and a forward (flag 2), all chosen from the launching intent's
 * extras in onCreate. Recipients are kept in two lists: contacts picked by user id, and addresses
 * typed into the chip field; both are joined into one JSON array only when a request is built.
 * Attachments live in three places: the displayed list, the local files still to upload, and a
 * JSON string of attachments the server already holds. The static BitmapDto.count and
 * BitmapDto.size hold the running total and byte size, and each path that leaves the screen resets
 * them to zero. Network work runs off the main thread and reports back through integer message
 * codes to one Handler, which does every dialog, toast, result and finish step.
 */
package com.belterix.mail_2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.mail_2.adapter.AddAttachmentAdapter;
import com.belterix.mail_2.daxingmail.DxMailMessageListAcitvity;
import com.belterix.mail_2.info.AttachmentFile;
import com.belterix.mail_2.info.FanHuiInfo;
import com.belterix.mail_2.info.OneMailMessage;
import com.belterix.mail_2.info.Person;
import com.belterix.mail_2.info.ReceiverDTO;
import com.belterix.mail_2.info.RecevicerInfo;
import com.belterix.mail_2.info.RecipientChip;
import com.belterix.mail_2.info.UserInfo;
import com.belterix.mail_2.request.BitmapDto;
import com.belterix.mail_2.request.GetMailInfo;
import com.belterix.mail_2.request.SendMailReplaceKey;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CollectionUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.HtmlImageGetter;
import com.belterix.util.HttpUtils;
import com.belterix.util.IMToast;
import com.belterix.util.LogManager;
import com.belterix.util.StringUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WindowsUtils;
import com.belterix.view.HorizontialListView;
import com.belterix.volley.StringPostRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/* 发送邮件 */
public class SendMailsActivity extends BaseActivity{
	/**
	 * Contacts chosen from the roster or taken from the original mail; entries are matched by
	 * receiver id, and the roster result rebuilds this list.
	 */
	private List<RecevicerInfo> recevicerList = new ArrayList<RecevicerInfo>();//收件人集合
	
	/**
	 * Addresses typed into the recipient field; each one must pass isEmail before sending or
	 * saving a draft.
	 */
	private List<RecevicerInfo> mailrecevicerList = new ArrayList<RecevicerInfo>();//邮件地址集合
	
	private MyScrollView scrollview;//内容滚动控件
	
	private ImageView app_back_icon;//返回
	
	private TextView app_title_titleName;//标题编辑
	
	private TextView app_back_title;//取消
	
	private LinearLayout app_back_lin;//取消返回
	
	private TextView headview_right_text;//发送邮件
	
	private Bundle bundle;//数据

	/**
	 * 0 for a new message or draft, 1 for reply, 2 for forward; read from the "flag" extra, and it
	 * selects both the setup branch in init and the send path.
	 */
	private int sendtype = 0;//发送类型
	
	private TextView sendMail_tv_title;//主题
	
	private LinearLayout re_sendMail_ll_message;
	
	private ImageView sendMail_iv_adduser;//添加收件人
	
	private AutoImageEditText sendMail_tv_man;//收件人
	
    private String title = "";//主题
    
    private WebView web;
    
    /**
     * Recipients of the original mail from the "recever" extra; in the forward header a type of 1
     * lists the person under the copy line and any other type under the receivers.
     */
    private List<ReceiverDTO> receverList = new ArrayList<ReceiverDTO>();//收件人列表
    
    String name = null;
    
    StringBuffer s = new StringBuffer();
    
    private EditText sendMail_ed_title;//标题
    
    private EditText sendMail_ed_message;//内容

    /**
     * Tracks whether the add-attachment panel is open so the toggle button and the recipient
     * summary tap can swap the icon and text colour back.
     */
    private boolean isFoldAttachment = false;//添加附件是否展开的状态
    
    private DataBaseManager databasemanager;//数据库
    
    private RelativeLayout sendmail_main_rel;//控件 ，用于监听软键盘
    
    private CheckBox cb;
    
    /**
     * Only its size is used, passed as "list_data" to the file pickers.
     */
    private ArrayList<String> list_attacthments_name = new ArrayList<String>();//本地图片集合
	
    /**
     * JSON array of AttachmentFile entries already held by the server; an empty string means none,
     * and a reply clears it before sending so only newly added local files go out.
     */
    private String attachments = "";//附件
    
    private List<UserInfo> userList=new ArrayList<UserInfo>();
    
    private ImageView takephotoIv;//拍照
    
    private ImageView photoIv;//图库-照片
    
    private ImageView nativefileIv;//文件
    
    private ImageView myfileIv;//我的App
    
    private AddAttachmentAdapter attachmentAdapter;
    
    private FrameLayout attachmentAdd;//添加附件
    
    private TextView numAttachmentAdd;//添加附件个数
    
    private LinearLayout addAttachmentLin;
    
    private LinearLayout addAttaMailLin;
    
    private HorizontialListView attachmentLv;
    
    private File mCurrentPhotoFile;//拍照路径
	
	private String photoPath;//拍照路径
	
	/**
	 * Quoted original body; for replies and forwards case 101 replaces it with the filled
	 * template, and the send paths append it after the user's text.
	 */
	private String mailmessage;
    
    /** 草稿 */
    private boolean isCaogao = false;
    
    /** 收件箱的类型 */
    private int INBOX = -1;
    
    /** 全部回复*/
    private boolean  isReplyAll = false;
    
    /** 封装的data */
    private OneMailMessage oneMailMessage;
    
    /**
     * Every attachment shown in the horizontal list, both server-held and newly added; the delete
     * message removes from it by index.
     */
    private ArrayList<AttachmentFile> attachmentList = new ArrayList<AttachmentFile>();
    
    /**
     * Local files that must go up as multipart parts; on delete an entry is matched to the
     * displayed item by file name and byte length.
     */
    private ArrayList<File> uploadAttaList = new ArrayList<File>();
    
    /**
     * True while the attachment list is in long-press delete mode; the back key first leaves this
     * mode instead of leaving the screen.
     */
    private boolean isDel = false;
    
    /** 是否第一次加载 */
    private boolean isFirstLoad = true;
    
    /**
     * Set while the roster screen is open so that focus loss, and case 15 on the way back, do not
     * collapse the recipient chips into the one-line summary.
     */
    private boolean isAddUser = false;
    
    /**
     * Set when Send is pressed so that clearing focus on the recipient field does not collapse it
     * into the summary mid-send.
     */
    private boolean isSend = false;
    
    protected static final String TAG = "SendMailsActivity";
    /** 邮件的的位置 */
    private int position;
    
    /**
     * Id returned by the server when a draft is saved; written on the worker thread before code 8
     * is posted and read in the handler to fill the result intent.
     */
    private String newid;
    
    private TextView sendmail_man_alert;
    
    private LinearLayout sendmail_man_lin;
    
    /** 回复人 */
    private String sendName;
    
    /** 回复人id*/
    private String sendid;
    
    /** 转发时间 */
    private String date;
    
    /**
     * Server id of the draft being edited; with a draft it is sent as "id", and after a successful
     * request the matching local database row is deleted.
     */
    private String mailFolderId;
    
    /**
     * Only the most recently shown progress dialog is held, so a hide request dismisses just that
     * one.
     */
    private ProgressDialog pd;
    
	/**
	 * Created during activity construction, so it runs on the main looper; worker threads and
	 * Volley callbacks post codes here instead of touching views directly.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProgressDialogView(true);
				break;
			/*发送成功*/
			case 1:
				// A starred draft that has just been sent has its star cleared on the server and
				// in the local mailbox table.
				if (isCaogao && null != oneMailMessage ) {
					if (oneMailMessage.getStar() == 1  ) {
						// 如果是草稿则取消星标
						setNoStar(oneMailMessage.getMailFolderId());
					}
				}
				// Opened from an existing mail, so the caller gets result 200 with the list
				// position to refresh that row.
				if (oneMailMessage != null) {
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					intent.setClass(SendMailsActivity.this, OneMailActivity.class);
					bd.putInt("position", position);
					intent.putExtras(bd);
					setResult(200, intent);
					finish();
					// The counters are static and shared with the picker screens, so leaving the
					// screen must zero them or the next compose would start with this one's
					// totals.
					BitmapDto.count = 0;
					BitmapDto.size = 0;
					overridePendingTransition(android.R.anim.fade_in,
	        				android.R.anim.fade_out);
				} else {
					finish();
					BitmapDto.count = 0;
					BitmapDto.size = 0;
				}
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("发送成功");
				canClick(headview_right_text, true);
				break;
			case 2:
				IMToast.getInstance(context).showToast("发送信息失败，请检查网络");
				ProgressDialogView(false);
				canClick(headview_right_text, true);
				canClick(app_back_lin, true);
				break;
				
			// Marks each roster person whose user id equals a current recipient as checked before
			// opening the roster dialog; the inner break stops after the first match in each group
			// only.
			case 3:
				
				if (recevicerList.size() > 0) {
					for (RecevicerInfo recevicer : recevicerList) {
						for (UserInfo info : userList) {
							for (Person person : info.getList()) {
								if (recevicer.getReceiver().equals(person.getUserId())) {
									person.setIscheck(true);
									break;
								}
							}
						}
					}
				}
				// The dialog is built after the check flags are set because its adapter reads them
				// when it draws each row.
				showAlertDialog();
				ProgressDialogView(false);
				break;
				
			case 4:
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络");
				ProgressDialogView(false);
				break;
				
			case 5:
				IMToast.getInstance(context).showToast("发送内容不能为空");
				ProgressDialogView(false);
				break;
				
			case 6:
				IMToast.getInstance(context).showToast("主题不能为空");
				ProgressDialogView(false);
				break;
				
			case 7:
				IMToast.getInstance(context).showToast("收件人不能为空,请添加联系人");
				ProgressDialogView(false);
				canClick(headview_right_text, true);
				break;
				
				// 保存草稿成功
			case 8:
				ProgressDialogView(false);
				Intent intent = new Intent();
				intent.putExtra("newid", newid);
				intent.putExtra("position", position);
				intent.setClass(SendMailsActivity.this, MailMessageActivity.class);
				setResult(300, intent);
				finish();
				BitmapDto.count = 0;
				BitmapDto.size = 0;
				overridePendingTransition(android.R.anim.fade_in,
        				android.R.anim.fade_out);
				canClick(app_back_lin, true);
				IMToast.getInstance(context).showToast(
						"保存成功");
				break;
				
			case 9:
				IMToast.getInstance(context).showToast("回复内容不能为空");
				break;
			case 10:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("发送成功");
				finish();
				BitmapDto.count = 0;
				BitmapDto.size = 0;
				break;
				
			// Reply or forward succeeded (transmitMail's success code); the Send control is
			// enabled again before the screen closes.
			case 11:
					ProgressDialogView(false);
					IMToast.getInstance(context).showToast("发送成功");
					finish();
					BitmapDto.count = 0;
					BitmapDto.size = 0;
					headview_right_text.setEnabled(true);
					canClick(headview_right_text, true);
				break;
			// Returns result 200 with the position, like the case 1 branch for an opened mail, but
			// without the draft star handling.
			case 12:
				ProgressDialogView(false);
				Intent intent1 = new Intent();
				Bundle bd = new Bundle();
				intent1.setClass(SendMailsActivity.this, MailMessageActivity.class);
				bd.putInt("position", position);
				intent1.putExtras(bd);
				setResult(200, intent1);
				finish();
				BitmapDto.count = 0;
				BitmapDto.size = 0;
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
				
			/*获取数据*/
			case 100:
				// Reached after getMailMessage has copied the fetched body and attachments into
				// oneMailMessage.
				String message = oneMailMessage.getMessage();
				LogManager.d("SendMailsActivity", "oneMailMessage.getAttachments()  :" + oneMailMessage.getAttachments());
				// Attachments are re-serialized from the fetched copy so that later deletes and
				// the outgoing attachment field work against the server's current list.
				attachments = new Gson().toJson(oneMailMessage.getAttachments());
				LogManager.d("SendMailsActivity", "attachments   :" + attachments);
				LogManager.d("SendMailsActivity", "message   :" + message);
				sendMail_ed_title.setText(title);
				String mes = message;
				// Renders the draft HTML into the editor; inline images are loaded by
				// HtmlImageGetter from the given cache folder, with the default picture drawable
				// shown until then.
				Spanned sp = Html.fromHtml(message, new HtmlImageGetter(SendMailsActivity.this, sendMail_ed_message, "Android/data/com.belterix/IM_PIC", getResources().getDrawable(R.drawable.picture_default_item), true), null); 
				LogManager.d("SendMailsActivity", "mes   :" + mes);
				sendMail_ed_message.setText(sp);
				ProgressDialogView(false);
				break;
				/*回复邮件*/
			case 101:
				// Title gets "Re:" for a reply and "Fw:" for a forward; the send and draft paths
				// strip these prefixes again before the 200-character subject check.
				if (1 == sendtype) {
					sendMail_ed_title.setText("Re:" + title);
				} else if (2 == sendtype) {
					sendMail_ed_title.setText("Fw:" + title);
				}
				// mailmessage is overwritten with the wrapped quote, so what the send paths append
				// later is the filled template, not the raw original body.
				mailmessage = suctModelMessage();
				// Loading with the server URL as base lets relative paths in the quoted HTML
				// resolve against the server.
				web.loadDataWithBaseURL(CommonUtils.getInstance(context).getServerURlWithYunschool(),
						mailmessage, "text/html", "UTF-8", null);
				ProgressDialogView(false);
			break;
			
			/*返回当前收件人界面*/
			case 15:
				// Rebuilds every chip from scratch: typed addresses first, then contacts, so the
				// summary name is the first typed address if there is one, otherwise the first
				// contact.
				sendMail_tv_man.setText("");
				String disname = "";
				int num = 0;
				if (mailrecevicerList != null && mailrecevicerList.size() > 0) {
					disname = mailrecevicerList.get(0).getReceiverName();
					num += mailrecevicerList.size() ;
					for (RecevicerInfo info : mailrecevicerList) {
						sendMail_tv_man.append(info);
					}
				}
				if (recevicerList != null && recevicerList.size() > 0) {
					if (disname.equals("")) {
						disname = recevicerList.get(0).getReceiverName();
					}
					num += recevicerList.size();
					for (RecevicerInfo info : recevicerList) {
						sendMail_tv_man.append(info);
					}
				}
				sendMail_tv_man.requestFocus();
//				判断  是否 是当前界面 ，true代表是当前界面，false代表时收件人界面
				if (!isAddUser && !disname.equals("") && num > 0) {
					sendmail_man_lin.setVisibility(View.GONE);
					sendmail_man_alert.setVisibility(View.VISIBLE);
					if (num > 1) {
						sendmail_man_alert.setText(disname + "..." + "等" + num + "人");
					} else {
						sendmail_man_alert.setText(disname);
					}
					
				}
				if (isAddUser) {
					isAddUser = false;
				}
				ProgressDialogView(false);
				break;
				
			// 删除附件
			case 14:
				// arg1 is the index the attachment adapter reports for the tapped item.
				int position = msg.arg1;
				AttachmentFile attach = attachmentList.remove(position);
				boolean isexit = false;
				// A deleted item is first looked for among the local uploads; if found, its length
				// comes off the size total and it is dropped from the upload list.
				BitmapDto.count--;
				for(File f :uploadAttaList) {
					if (f.getName().equals(attach.getFileName()) && f.length() == attach.getFileSize()) {
						// 本地图片未上传地址则删除本地图片地址
						uploadAttaList.remove(f);
						isexit = true;
						BitmapDto.size -= f.length();
						break;
					}
				}
				// Not a local file, so the item is a server attachment: it is removed from the
				// JSON list by name and size, and the JSON is rewritten, or set to "" once nothing
				// is left.
				if (!isexit) {
					// 删除本地缓存
					Gson gson = new Gson();
					Type listType = new TypeToken<List<AttachmentFile>>() {
					}.getType();
					List<AttachmentFile> list = gson.fromJson(attachments,
							listType);
					for (AttachmentFile f : list) {
						if (f.getFileName().equals(attach.getFileName()) 
								&& f.getFileSize() == attach.getFileSize()) {
							list.remove(f);
							BitmapDto.size -= f.getFileSize();
							break;
						}
					}
					if (list.size() > 0) {
						attachments = new Gson().toJson(list);
					} else {
						attachments = "";
					}
				}
				// The adapter gets the shortened list, and the count badge is cleared when it
				// reaches zero.
				attachmentAdapter.setList(attachmentList);
				if (null != attachmentList && attachmentList.size() > 0) {
					numAttachmentAdd.setText(attachmentList.size() + "");
				} else {
					numAttachmentAdd.setText("");
				}
				break;
			default:
				break;
			};
		};
		
		// Fills the reply or forward template from SendMailReplaceKey, replacing {senderName} with
		// the sender's name or, when that is "", with the sender id; if both are missing the
		// template is never loaded and the result is empty.
		private String suctModelMessage() {
			String replaceMessage = "";
			  if(2 == sendtype){
				  String replaceSenderName = "";
				  if(!"".equals(sendName)){
				     replaceSenderName = SendMailReplaceKey.Forward_WebMessage.replace("{senderName}", sendName);
				  }else if(null != sendid){
				     replaceSenderName = SendMailReplaceKey.Forward_WebMessage.replace("{senderName}", sendid);
				  }
				  String replaceSendDate = replaceSenderName.replace("{sendDate}", date);
				  String replacesubject = replaceSendDate.replace("{subject}", title);
				  // For example recipients A (type 0), B (type 1) and C (type 0) give receiver
				  // names "A,C" and a copy line "<br>抄送人：B"; the trailing comma is cut by the
				  // substring.
				  StringBuilder recname = new StringBuilder();
				  StringBuilder copyname = new StringBuilder();
				  for(ReceiverDTO rec : receverList){
					if(1 == rec.getType()){
						copyname.append(rec.getName()+",");
					}else{
						recname.append(rec.getName()+",");
					}
				 }
			      String replacereceiverNames = replacesubject.replace("{receiverNames}",
				    		 recname.length()>0?(recname.substring(0, recname.length()-1)):"");
				  String replaceCopyNames;
				  if(copyname.length() > 0){
				    	replaceCopyNames = replacereceiverNames.replace("{CopyNames}", "<br>抄送人：" + copyname.substring(0, copyname.length()-1));
				    }else{
				    	replaceCopyNames = replacereceiverNames.replace("{CopyNames}", "");
				    } 
				    replaceMessage = replaceCopyNames.replace("{message}", mailmessage);
			  }else if(1 == sendtype){
				   String replaceSenderName = "";
				  if(!"".equals(sendName)){
					     replaceSenderName = SendMailReplaceKey.Reply_WebMessage.replace("{senderName}", sendName);
				    }else if(null != sendid){
				    	 replaceSenderName = SendMailReplaceKey.Reply_WebMessage.replace("{senderName}", sendid);
				   }
				   String replaceSendDate = replaceSenderName.replace("{sendDate}", date);
				   return replaceMessage = replaceSendDate.replace("{message}", mailmessage);
			  }
			  return replaceMessage;
		}
	};
	
	
	
	/**
	 * Asks the server to cancel the star on the given mail ids; only a body equal to "true" after
	 * trimming updates the local mailbox row to star "0".
	 */
	private void setNoStar(final String id){
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("ids", id);
        map.put("isCancel", "true"); 
        VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(
        		CommonUtils.getInstance(context).getServerURl()+"/lexueserver/mail/star.do",
        		map,
        		new Response.Listener<String>() {
        			@Override
        			public void onResponse(String s) {
        				if(!s.equals("") && s.trim().equals("true")){
        					// 取消星标
        					String newStar = "0";
        					databasemanager.updataMailBox(newStar,id);
        				}
        			}},
        		
                 new Response.ErrorListener() {
        			@Override
        			public void onErrorResponse(VolleyError arg0) {
        				// Failure posts code 105, which the handler's switch sends to its default
        				// branch, so the error is not shown to the user.
        				handler.sendEmptyMessage(105);
        			}
                 }),DxMailMessageListAcitvity.class.getName());
	}
	
	
	/**
	 * Reads every extra before init, because init's setup branches depend on sendtype, title and
	 * the recipient list taken from the bundle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendmails);
		ActivityManagerUtil.addActivity(this);
		bundle = getIntent().getExtras();
		if (null != bundle) {
			sendtype = bundle.getInt("flag");
			title = bundle.getString("title");
			mailmessage = bundle.getString("message");
			receverList = (List<ReceiverDTO>) bundle.getSerializable("recever");
			mailFolderId =  bundle.getString("mailFolderId");
			date =  bundle.getString("date");
			sendName = bundle.getString("sendName");
			attachments = bundle.getString("attachment");
			isCaogao = bundle.getBoolean("isCaogao");
			INBOX = bundle.getInt("inbox");
			// A draft saved without a subject carries the placeholder nullTitle string, which is
			// turned back into an empty subject for editing.
			if (isCaogao && title.equals(getResources().getString(R.string.nullTitle))) {
				title = "";
			}
			// Replies skip the original attachments; for new mails, drafts and forwards the JSON
			// is parsed and each file's size is added to the shared total.
			if (attachments != null && sendtype != 1) {
				Gson gson = new Gson();
				Type listType = new TypeToken<List<AttachmentFile>>(){}.getType();
				 attachmentList = (ArrayList<AttachmentFile>) gson.fromJson(attachments, listType);
				 // The count is replaced but the size is added to, so the size total depends on
				 // having been zeroed when the previous compose screen left.
				 BitmapDto.count = attachmentList.size();
				 for(AttachmentFile f : attachmentList) {
					 BitmapDto.size += f.getFileSize();
				 }
			}
			
		}
		
		
		// init runs before onClick because the listeners set there refer to views that init looks
		// up.
		init();
		onClick();
	}
	
	/**
	 * The limit of 10 matches the count checked before each picker is opened.
	 */
	private boolean isFullSize() {
		if (attachmentList.size() >= 10) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first time the window gains focus code 15 fills the recipient chips, after layout is
		// done; isFirstLoad makes this happen once.
		if (hasFocus && isFirstLoad) {
			// 保证交互时流畅
			isFirstLoad = false;
			handler.sendEmptyMessage(15);
		}
	}
	
	private void init() {
		sendmail_man_lin = (LinearLayout) findViewById(R.id.sendMail_man_lin);
		sendmail_man_alert = (TextView) findViewById(R.id.sendMail_man_alert);
		sendmail_main_rel  =(RelativeLayout) findViewById(R.id.sendmail_main_rel);
		takephotoIv = (ImageView) findViewById(R.id.sendMail_iv_takephoto);
		photoIv = (ImageView) findViewById(R.id.sendMail_iv_photo);
		nativefileIv = (ImageView) findViewById(R.id.sendMail_iv_nativefile);
		myfileIv = (ImageView) findViewById(R.id.sendMail_iv_myfile);
		addAttachmentLin = (LinearLayout) findViewById(R.id.sendmail_add_attachment_lin);
		addAttaMailLin = (LinearLayout) findViewById(R.id.sendMail_rl_add_attachment);
		attachmentLv = (HorizontialListView) findViewById(R.id.mail_fujiang_listview);
		attachmentAdd = (FrameLayout) findViewById(R.id.sendMail_iv_add_attachment);
		numAttachmentAdd = (TextView) findViewById(R.id.sendMail_tv_add_attachment);
		// The toggle also collapses a focused recipient field with chips into the summary line
		// before showing or hiding the attachment options.
		attachmentAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Chips are RecipientChip spans over the whole text, so their count is the number
				// of recipients currently shown.
				RecipientChip[] chips = sendMail_tv_man.getText().getSpans(0, sendMail_tv_man.getText().length(), RecipientChip.class);
				if (sendMail_tv_man.isFocused() && chips.length > 0) {
					sendmail_man_lin.setVisibility(View.GONE);
					sendmail_man_alert.setVisibility(View.VISIBLE);
					String disname = chips[0].getEntry().getDisplayName();
					if (chips.length > 1) {
						sendmail_man_alert.setText(disname + "..." + "等"
								+ chips.length + "人");
					} else {
						sendmail_man_alert.setText(disname);
					}
				}
				if(isFoldAttachment) {
					attachmentAdd.setBackgroundResource(R.drawable.icon_btn_add_uploadattachment);
					isFoldAttachment = false;
					addAttachmentLin.setVisibility(View.GONE);
					numAttachmentAdd.setTextColor(getResources().getColor(R.color.text_blue_color));
				}else {
					attachmentAdd.setBackgroundResource(R.drawable.icon_btn_add_uploadattachment_1);
					isFoldAttachment = true;
					addAttachmentLin.setVisibility(View.VISIBLE);
					numAttachmentAdd.setTextColor(getResources().getColor(R.color.bg_white_color));
				}
			}
		});
		
		// Long press puts every attachment into delete mode; it does nothing while there is no
		// adapter, that is, while no attachment has been shown yet.
		attachmentLv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (attachmentAdapter == null) {
					return true;
				}
				for (AttachmentFile a : attachmentList) {
					a.setDel(true);;
				}
				attachmentAdapter.setList(attachmentList);
				isDel = true;
				return true;
			}
		});
		
		takephotoIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each picker checks the same two limits first: at least 10 files, or a total size
				// at or over BitmapDto.maxsize, shows a toast instead of opening.
				if (BitmapDto.count >= 10) {
					IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert);
				} else if (BitmapDto.size >= BitmapDto.maxsize) {
					IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert2);
				} else {
					// The photo goes into a Camera folder on external storage under a timestamped
					// name; the path is kept so the result handler for request 200 can read the
					// file.
					File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/Camera");
					PHOTO_DIR.mkdirs();// 创建照片的存储目录
					mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
					photoPath = mCurrentPhotoFile.getPath();
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(intent, 200);
				}
				
			}
		});
		
		photoIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (BitmapDto.count >= 10) {
					IMToast.getInstance(context).showToast(
							R.string.mail_upload_pictures_alert);
				} else if (BitmapDto.size >= BitmapDto.maxsize) {
					IMToast.getInstance(context).showToast(
							R.string.mail_upload_pictures_alert2);
				} else {
					// The album writes its picks into BitmapDto.drr, which the request 400 result
					// reads.
					Intent album = new Intent(context, AlbumActivity.class);
					startActivityForResult(album, 400);
				}
			}
		});
		
		nativefileIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (BitmapDto.count >= 10) {
					IMToast.getInstance(context).showToast(
							R.string.mail_upload_pictures_alert);
				} else if (BitmapDto.size >= BitmapDto.maxsize) {
					IMToast.getInstance(context).showToast(
							R.string.mail_upload_pictures_alert2);
				} else {
					// The native file screen and the app file screen share request 300 and return
					// a "list_data" list of paths.
					Intent nativefile = new Intent();
					nativefile.setClass(context, NativefileActivity.class);
					nativefile.putExtra("list_data", list_attacthments_name.size());  
					startActivityForResult(nativefile, 300);
				}
				
			}
		});
		
		myfileIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (BitmapDto.count >= 10) {
					IMToast.getInstance(context).showToast(
							R.string.mail_upload_pictures_alert);
				} else if (BitmapDto.size >= BitmapDto.maxsize) {
					IMToast.getInstance(context).showToast(
							R.string.mail_upload_pictures_alert2);
				} else {
					Intent myfile = new Intent();
					myfile.setClass(context, MyfileActivity.class);
					myfile.putExtra("list_data", list_attacthments_name.size());  
					startActivityForResult(myfile, 300);
				}
				
			}
		});
		
		// Attachments carried in from the bundle show their count at once; the adapter is created
		// only when the list is non-empty, otherwise the first picker result creates it.
		if (null != attachmentList && attachmentList.size() > 0) {
			numAttachmentAdd.setText(attachmentList.size() + "");
		}
		
		if(!CollectionUtil.isEmpty(attachmentList)) {
			attachmentAdapter = new AddAttachmentAdapter(context, attachmentList, handler);
			attachmentLv.setAdapter(attachmentAdapter);
		}
		
		scrollview = (MyScrollView) findViewById(R.id.sendmail_scrollview);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.app_write);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancle);
		headview_right_text = (TextView) findViewById(R.id.headview_right_text);
		headview_right_text.setText(R.string.chat_bt_send);
		headview_right_text.setClickable(true);
		app_back_icon = (ImageView) findViewById(R.id.headview_back_btn);
		app_back_icon.setVisibility(View.GONE);
		
		web=(WebView) findViewById(R.id.web_sendMail_ed_message);
		sendMail_tv_title = (TextView) findViewById(R.id.sendMail_tv_title);
		re_sendMail_ll_message = (LinearLayout) findViewById(R.id.re_sendMail_ll_message);
		sendMail_iv_adduser = (ImageView) findViewById(R.id.sendMail_iv_adduser);
		sendMail_tv_man = (AutoImageEditText) findViewById(R.id.sendMail_tv_man);
		sendMail_ed_title = (EditText) findViewById(R.id.sendMail_ed_title);
		sendMail_ed_message = (EditText) findViewById(R.id.sendMail_ed_message);
		sendMail_tv_man.setFocusable(true);
		sendMail_tv_man.setSingleLine(false);
		// The callback flag tells whether the chip came from the roster, so a removed chip is
		// taken out of the matching list; only typed addresses are added here, contacts come from
		// the roster result.
		sendMail_tv_man.setDeleteCallback(new AutoImageEditText.DeleteCallback() {

			@Override
			public void onDeleListen(RecevicerInfo info, boolean isAdduset) {
				if (isAdduset) {
					if(recevicerList.contains(info)){
						recevicerList.remove(info);
					}
				} else {
					if (mailrecevicerList.contains(info)) {
						mailrecevicerList.remove(info);
					}
				}
			}

			@Override
			public void onAddListen(RecevicerInfo info, boolean isAdduset) {
				if (!isAdduset) {
					if (!mailrecevicerList.contains(info)) {
						mailrecevicerList.add(info);
					}
				}
			}
		});
		
		// JavaScript stays off for the quoted HTML; zoom works by gesture with the on-screen
		// buttons hidden, and the scroll view is given the WebView to coordinate scrolling.
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setSupportZoom(true);
		web.requestFocus();
		web.getSettings().setJavaScriptEnabled(false);
		web.getSettings().setDisplayZoomControls(false);
		scrollview.setWebView(web);
		
		CommonUtils.getInstance(SendMailsActivity.this).getShareUtils()
				.getString("userName", "email@mail.example");
		CommonUtils.getInstance(context).getOwnId();
		// A plain new message with no extras hides the quoted-message area entirely.
		if (sendtype == 0 && null == bundle) {
			sendMail_tv_title.setText("主题:");
			re_sendMail_ll_message.setVisibility(View.GONE);
		} else if (sendtype == 1) {
			
			sendMail_ed_message.setText(getDefMailSuffix(R.string.app_defmessage, R.string.app_name));
			// Posting code 101 runs only after onCreate returns, so sendid and the recipient lists
			// set just below are in place when the quote is built.
			getReplyMail();
			sendid =  bundle.getString("sender");
			isReplyAll = bundle.getBoolean("replyall", false);
			sendMail_tv_title.setText("主题:");
			re_sendMail_ll_message.setVisibility(View.VISIBLE);
			sendMail_ed_title.setText(title);
			// Reply-all adds the original sender as a contact, then each original recipient: an id
			// that contains the display name is treated as a typed address, otherwise it becomes a
			// contact unless it is already listed, is the sender, or is the signed-in user.
			if(isReplyAll) {
				String ownUserid = CommonUtils.getInstance(context).getShareUtils().getString("userId");
				RecevicerInfo recevicer = new RecevicerInfo();
				recevicer.setReceiver(bundle.getString("sender"));
				recevicer.setReceiverName(sendName);
				recevicer.setReceiverType(bundle.getString("sendtype"));
				recevicerList.add(recevicer);
				
				if (null != receverList && receverList.size() > 0) {
					for (ReceiverDTO info : receverList) {
						RecevicerInfo recevicer1 = new RecevicerInfo();
						recevicer1.setReceiver(info.getUid());
						recevicer1.setReceiverName(info.getName());
						recevicer1.setReceiverType(info.getTypeString());
						if(info.getUid().contains(info.getName())) {
							mailrecevicerList.add(recevicer1);
						}else {
							if(!recevicerList.contains(recevicer1) && !info.getUid().equals(sendid) && !ownUserid.equals(info.getUid())) {
								recevicerList.add(recevicer1);
							}
						}
						
					}
				}
			}else {
				RecevicerInfo recevicer = new RecevicerInfo();
				recevicer.setReceiver(bundle.getString("sender"));
				recevicer.setReceiverName(sendName);
				recevicer.setReceiverType(bundle.getString("sendtype"));
				// Same test for a single reply: when the sender id contains the sender name the
				// sender is treated as a typed address, otherwise as a contact.
				if (bundle.getString("sender").contains(sendName)) {
					mailrecevicerList.add(recevicer);
				}else {
					recevicerList.add(recevicer);
				}
				
			}
			
			
		} else if ( sendtype == 2) {
			sendid =  bundle.getString("sender");
			getForWardMail();
			sendMail_ed_message.setText(getDefMailSuffix(R.string.app_defmessage, R.string.app_name));
			sendMail_tv_title.setText("主题:");
			re_sendMail_ll_message.setVisibility(View.VISIBLE);
			sendMail_ed_title.setText(title);
			sendMail_ed_message.setFocusable(true);
			sendMail_ed_title.setFocusable(true);
		}

		

		// Reopening a draft or a prefilled new mail sorts recipients by id equal to name (typed
		// address) or not (contact), then fetches the full body through getMailMessage.
		if (null != bundle && sendtype == 0) {
			re_sendMail_ll_message.setVisibility(View.GONE);
				
			if (null != receverList && receverList.size() > 0) {
				for (ReceiverDTO info : receverList) {
					RecevicerInfo recevicer = new RecevicerInfo();
					recevicer.setReceiver(info.getUid());
					recevicer.setReceiverName(info.getName());
					recevicer.setReceiverType(info.getTypeString());
					if (info.getUid().equals(info.getName())) {
						mailrecevicerList.add(recevicer);
					}else {
						recevicerList.add(recevicer);
					}
				}
			}
			sendMail_ed_title.setText(title);
			sendMail_tv_title.setText("主题:");
			oneMailMessage = (OneMailMessage) bundle.getSerializable("onemailinfo");
			position = bundle.getInt("position");
			getMailMessage();
		}
	}

	/** 获取转发数据 */
	private void getForWardMail() {
		handler.sendEmptyMessage(101);
	}

	/** 回复邮件信息 */
	private void getReplyMail() {
		handler.sendEmptyMessage(101);
	}

	/** 判断是否是EMAIL */
	public boolean isEmail(String email) {
		// Accepts a local part of letters, digits, underscore, dash and dot, then dot-ended domain
		// labels (or a bracketed three-part number prefix) and a final part of 2 to 4 letters or 1
		// to 3 digits; a five-letter final label fails.
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	private void onClick() {
		
		// Touching the summary line brings back the editable chip field, hides the keyboard and
		// closes the attachment panel if it was open.
		sendmail_man_alert.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sendmail_man_lin.setVisibility(View.VISIBLE);
				sendmail_man_alert.setVisibility(View.GONE);
				sendMail_tv_man.requestFocus();
				sendMail_tv_man.setFocusable(true);
				WindowsUtils.HideInputManager(SendMailsActivity.this);
				if(isFoldAttachment) {
					attachmentAdd.setBackgroundResource(R.drawable.icon_btn_add_uploadattachment);
					isFoldAttachment = false;
					addAttachmentLin.setVisibility(View.GONE);
					numAttachmentAdd.setTextColor(getResources().getColor(R.color.text_blue_color));
				}				
				return true;
			}
		});
		
		sendMail_tv_man.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus collapses a non-empty field into a summary of the first chip's name
				// and the chip count, except while the roster is open or a send is under way.
				if (!hasFocus && sendMail_tv_man.length() > 0) {
					if (!isAddUser && !isSend) {
						sendmail_man_lin.setVisibility(View.GONE);
						sendmail_man_alert.setVisibility(View.VISIBLE);
						RecipientChip[] chips = sendMail_tv_man.getText().getSpans(0, sendMail_tv_man.getText().length(), RecipientChip.class);
						String disname = chips[0].getEntry().getDisplayName();
						if (chips.length > 1) {
							sendmail_man_alert.setText(disname + "..." + "等" + chips.length + "人");
						} else {
							sendmail_man_alert.setText(disname);
						}
					}
				}
			}
		});
		
		sendMail_tv_man.setLongClickable(false);  
		sendMail_tv_man.setTextIsSelectable(false); 
		
		// 监听软键盘弹出
		sendmail_main_rel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int preHeight = 0;
			@Override
			public void onGlobalLayout() {
				// Root height minus this layout's height is taken as the keyboard height; above
				// 100 pixels the attachment bar is hidden, and preHeight skips repeat layouts with
				// no change.
				int heightDiff = sendmail_main_rel.getRootView().getHeight()
						- sendmail_main_rel.getHeight();
				if(preHeight != heightDiff) {
					preHeight = heightDiff;
					if (heightDiff > 100) {
						addAttaMailLin.setVisibility(View.GONE);
						
					} else {
						addAttaMailLin.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 发送按钮
		headview_right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSend = true;
				/** 收件箱中是否有错误的邮箱号码全部反馈到这里做判断*/
				boolean haoFault = false;
				ArrayList<String> faultmail = null;
				// Clearing focus first lets the chip field finish its current edit before the
				// lists are read.
				sendMail_tv_man.clearFocus();
				if(mailrecevicerList != null && mailrecevicerList.size() > 0) {
				for (RecevicerInfo info : mailrecevicerList) {
					if(!isEmail(info.getReceiver())) {
						haoFault = true;
						if(faultmail == null) {
							faultmail = new ArrayList<String>();
						}
						faultmail.add(info.getReceiver());
						}	
					}
				}
				if(haoFault) {
					String message = "以下收件人地址存在格式错误:";
					for(String s : faultmail) {
						message += s + ",";
					}
					message = message.substring(0, message.length()-1);
					final AlertDialog alert = new AlertDialog(context, "错误提示", message);
					alert.setCancleable(true);
					alert.setCancleVisible(View.GONE);
					alert.setOk("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							sendMail_tv_man.requestFocus();
							isSend = false;
						}
					});
					alert.show();
				}
				if(!haoFault) {
				
				// The subject limit of 200 characters is counted without the reply or forward
				// prefix; replace removes every occurrence, not just the leading one.
				String content = sendMail_ed_title.getText().toString();
				if (sendtype == 1) {
					content = content.replace("Re:", "");
				}
				if (sendtype == 2) {
					content = content.replace("Fw:", "");
				}
				
				if (content.length() <= 200) {
					canClick(v, false);
					if (sendtype == 0) { // 写信
						WindowsUtils.HideInputManager(SendMailsActivity.this);
						sendMail();
					}
					if(sendtype == 1){   //回复邮件
                         // A reply sends no server attachments: the JSON is cleared, so only files
                         // added on this screen are uploaded.
                         attachments = "";
						 transmitMail();
                           }
					  if(sendtype == 2){//转发
						transmitMail();
					   }
				} else {
					IMToast.getInstance(context).showToast("主题不能超过200字！");
				}
				
				}
				// The button is re-enabled as soon as the send is started because the request
				// finishes on another thread; the handler codes also set its state.
				canClick(v, true);
			}

		});

		// 返回
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				canClick(v, false);
				WindowsUtils.HideInputManager(SendMailsActivity.this);
				isSaveToGarbin();
				canClick(v, true);

			}
		});

		// 添加收件人
		sendMail_iv_adduser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				isAddUser = true;
				sendMail_tv_man.clearFocus();
				ArrayList<String> idList = new ArrayList<String>();
				if (recevicerList != null && recevicerList.size() > 0) {
					for (RecevicerInfo info : recevicerList) {
						if (!TextUtils.isEmpty(info.getReceiver())) {
							if(GlobalShared.getPersonMapbyUserId(context)
									.containsKey(info.getReceiver())){
								idList.add(GlobalShared
										.getPersonMapbyUserId(context).get(info.getReceiver())
										.getTeacherId());
							} else if (!GlobalShared.getPersonMapbyUserId(
									context).containsKey(info.getReceiver())) {
									idList.add(info.getReceiver());
							} else if (GlobalShared.getAllUserMap(context)
									.containsKey(
											GlobalShared
													.getPersonMapbyUserId(
															context)
													.get(info.getReceiver())
													.getUserName())) {
								idList.add(GlobalShared.getAllUserMap(context)
										.get(info.getReceiverName())
										.getTeacherId());
							}
						}
					}
				}
				
				LogManager.e(TAG, "idList.size() :" + idList.size());
				
				Intent intent = new Intent();
				intent.setClass(context, MailRosterActivity.class);
				intent.putStringArrayListExtra("id",idList);
				startActivityForResult(intent, 100);
				// The contact list is emptied once the roster opens; a result code of 100 from the
				// roster refills it from the returned ids.
				recevicerList.clear();
			}
		});

	}
	
	
	/** 存为草稿 */
	private void saveToCaoGao(){
		// Saves the message as a draft (status "0") through the same endpoint and upload path as
		// sending, with code 8 on success and 4 on failure.
		handler.sendEmptyMessage(0);
		
		String url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mail/sendMail.do";
		String title = sendMail_ed_title.getText().toString();
		String message;
		// For a reopened draft the editor is turned into HTML, then every stretch outside an image
		// tag's opening is reduced to plain text by Html.fromHtml, so image tags stay as markup.
		if(null != oneMailMessage && isCaogao){
			message = Html.toHtml(sendMail_ed_message.getEditableText());
			String[] str = message.split("<\\s*img\\s*(?:[^>]*)src\\s*=\\s*([^>]+)");
			for (String s : str) {
				message = message.replace(s, Html.fromHtml(s).toString());
			}
		}else{
			message = sendMail_ed_message.getText().toString();
		}
		
		// If the body is only the default signature, it is kept in its untrimmed form.
		if(message.trim().equals(getDefMailSuffix(R.string.app_defmessage, R.string.app_name).trim())){
			message = getDefMailSuffix(R.string.app_defmessage, R.string.app_name);
		} 
		
		if (mailmessage == null) {
			mailmessage = "";
		}
		
		message = message.replace("\n", "<br>");
		List<RecevicerInfo> allRecevicer = new ArrayList<RecevicerInfo>(recevicerList);
		allRecevicer.addAll(mailrecevicerList);
		Gson gson = new Gson();
		String rece = gson.toJson(allRecevicer);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", "0"); // 发送状态 0 代表草稿
		map.put("receiver", rece); // 收件人信息
		map.put("subject", title); // 主题
		// 判断message 有回复消息和转发消息
		if(isCaogao){
			map.put("message", message);
		}else{
			// 写信时添加默认后缀
			if(sendtype == 0) {
				message = message + "<br><br><br><br>    " + getDefMailSuffix(R.string.app_defmessage_trim, R.string.app_name);
			}
			map.put("message", message + mailmessage);
		}
		
		// 判读是否是草稿
		if (mailFolderId != null && oneMailMessage != null && isCaogao) {
			map.put("id", mailFolderId); // 邮件id
			if (oneMailMessage.getId() != null) {
				map.put("mailId", oneMailMessage.getId());
			}
		}
		// 判断是否是 回收站的邮件
		if(oneMailMessage != null && oneMailMessage.getSenderType() != null) {
			map.put("senderType", oneMailMessage.getSenderType());
		}
		map.put("replyMailId", "");// 回复邮件id
		map.put("forwardMailId", "");// 转发邮件id
		map.put("attachment", addisNewFile(attachments)); // 附件

		OperateByMail(map, url, message, 8, 4, mailFolderId);
	}

	/** 发送邮件信息 */
	private void sendMail() {

		handler.sendEmptyMessage(0);

		String url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mail/sendMail.do";

		String man = sendMail_tv_man.getText().toString();

		String title = sendMail_ed_title.getText().toString();

		String message;
		if(null != oneMailMessage && isCaogao){
			message = Html.toHtml(sendMail_ed_message.getEditableText());
			String[] str = message.split("<\\s*img\\s*(?:[^>]*)src\\s*=\\s*([^>]+)");
			for (String s : str) {
				message = message.replace(s, Html.fromHtml(s).toString());
			}
		}else{
			message = sendMail_ed_message.getText().toString();
		}
		
		if (!isCaogao) {
			message = message + "<br><br><br><br>    " + getDefMailSuffix(R.string.app_defmessage_trim, R.string.app_name);
		} else {
			message = message.replace("\n", "<br>");
		}

		// 判断是否有收件人
		if (man.equals("")) {
			// 收件人为空
			handler.sendEmptyMessage(7);
			return;

		} else {
			// The typed addresses are joined with the contacts in a copy, so recevicerList
			// keeps only contacts. saveToCaoGao and transmitMail do the same.
			List<RecevicerInfo> allRecevicer = new ArrayList<RecevicerInfo>(recevicerList);
			allRecevicer.addAll(mailrecevicerList);
			Gson gson = new Gson();
			String rece = gson.toJson(allRecevicer);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("status", "1"); // 发送状态 1 代表发送
			map.put("receiver", rece); // 收件人信息
			map.put("subject", title); // 主题
			map.put("message", message);// 内容
			// 判断草稿原有邮件id  isCaogao true：草稿   false普通邮件
			if (oneMailMessage != null && oneMailMessage.getMailFolderId() != null) {
				map.put("id", oneMailMessage.getMailFolderId());
			}
			
			// 判读是否是草稿
			if (mailFolderId != null && oneMailMessage != null) {
				map.put("id", mailFolderId); // 邮件id
			}
			// 判断是否是 回收站的邮件
			if(oneMailMessage != null && oneMailMessage.getSenderType() != null) {
				map.put("senderType", oneMailMessage.getSenderType());
			}
			map.put("attachment", addisNewFile(attachments)); // 附件

			OperateByMail(map, url, message, 1, 2, mailFolderId);
		}
	}

	/**
	 * Sends a reply or forward with the quoted original appended; success is code 11, failure code
	 * 2, and the empty old id means no local row is deleted.
	 */
	private void transmitMail() {

		handler.sendEmptyMessage(0);

		String url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mail/sendMail.do";

		String man = sendMail_tv_man.getText().toString();

		String title = sendMail_ed_title.getText().toString();

		String message = sendMail_ed_message.getText().toString();
		message = message.replace("\n", "<br>");

		List<RecevicerInfo> allRecevicer = new ArrayList<RecevicerInfo>(recevicerList);
		allRecevicer.addAll(mailrecevicerList);
		Gson gson = new Gson();
		String rece = gson.toJson(allRecevicer);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", "1"); // 发送状态 1 代表发送
		map.put("receiver", rece); // 收件人信息
		map.put("subject", title); // 主题
		map.put("message", message + mailmessage);// 内容
		map.put("attachment", addisNewFile(attachments)); // 附件
		// 判断是否有收件人
		if (!man.equals("")) {
			OperateByMail(map, url, message + mailmessage, 11, 2, "");
		} else {
			handler.sendEmptyMessage(7);
		}
	}

	/**
	 * 邮件的操作
	 * @param map 参数
	 * @param url 地址
	 * @param message 内容
	 * @param successKey 成功标识
	 * @param failKey 失败标识
	 * @param oldid 原邮件ID
	 */
	private void OperateByMail(final HashMap<String, String> map,
			final String url, final String message, final int successKey,
			final int failKey, final String oldid) {

		new Thread(new Runnable() {
			public void run() {
				try {

					Charset charset = Charset.forName("UTF-8");
					MultipartEntity entity = new MultipartEntity();
					// 附件
					for (int i = 0; i < uploadAttaList.size(); i++) {
						File file = uploadAttaList.get(i);
						String fileName = file.getName();
						entity.addPart(fileName+i, new FileBody(file, URLEncoder.encode(fileName, "UTF-8"), "application/octet-stream", "UTF-8"));
					}

					for (String e : map.keySet()) {
						entity.addPart(e, new StringBody(map.get(e), charset));
					}

					// The post is synchronous on this thread; its response body decides success.
					String str = HttpUtils.postFileUri(context, url, entity);

					// For a draft the response is parsed for the new id, and when an old draft id
					// was given its local row is deleted; a parse or read failure reports failKey.
					if (8 == successKey) {
						// 存草稿
						if (str != null && !str.trim().equals("")) {
							try {
								List<FanHuiInfo> fanhuilist = GetMailInfo
										.fanhuiValue(str);
								if (null != fanhuilist && !fanhuilist.isEmpty()) {
									newid = fanhuilist.get(0)
											.getId();
								}
								if (null != fanhuilist
										&& StringUtils.isNotBlank(oldid)) {
									// 存为草稿时 如果草稿号存在 删除数据库中的数据
									databasemanager = DataBaseManager
											.getInstance(context);
									databasemanager.deteleMail(oldid);
								}
								handler.sendEmptyMessage(successKey);
							} catch (ParseException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(failKey);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(failKey);
							}
						} else {
							handler.sendEmptyMessage(failKey);
						}
					} else {
						// 发信 转发
						if (str != null && !str.trim().equals("")) {
							if (isCaogao && StringUtils.isNotBlank(oldid)) {
								// 草稿提交要更新数据库
								databasemanager = DataBaseManager
										.getInstance(context);
								databasemanager.deteleMail(oldid);
							}
							handler.sendEmptyMessage(successKey);
						} else {
							handler.sendEmptyMessage(failKey);
						}
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(failKey);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(failKey);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(failKey);
				}
			}
		}).start();
	};

	/**
	 * Shows the roster as an expandable dialog over userList with select-all, confirm and cancel
	 * controls.
	 */
	public void showAlertDialog() {
		View view = getLayoutInflater().inflate(R.layout.app_person_dailog,
				null);
		RosterViewAdapter adapter = new RosterViewAdapter(this);

		final ExpandableListView alertLv = (ExpandableListView) view
				.findViewById(R.id.el_person);
		alertLv.setGroupIndicator(null);
		alertLv.setCacheColorHint(0);
		alertLv.setDivider(null);
		alertLv.setAdapter(adapter);
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
		Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		CheckBox cb_choice_all = (CheckBox) view
				.findViewById(R.id.cb_choice_all);

		List<String> ll = new ArrayList<String>();
		for (int i = 0; i < userList.size(); i++) {
			for (int j = 0; j < userList.get(i).getList().size(); j++) {
				ll.add(userList.get(i).getList().get(j).getName());
			}
		}
		// Names are deduplicated so that a person listed in several groups counts once when
		// deciding the initial select-all state.
		removeCF(ll);
		if (recevicerList.size() == ll.size()) {
			cb_choice_all.setChecked(true);
		} else {
			cb_choice_all.setChecked(false);
		}

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(view);

		final Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		window.setWindowAnimations(R.style.dialogAnimation); // 添加动画


		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				sendMail_tv_man.setText("");
				// Confirming or cancelling writes the contact names joined by ";" into the
				// recipient field.
				StringBuffer s = new StringBuffer();
				if (recevicerList.size() > 0) {
					for (int f = 0; f < recevicerList.size(); f++) {
						String name = recevicerList.get(f)
								.getReceiverName();
						s.append(name + ";");
					}
				}
				sendMail_tv_man.setText(s.toString());
				
				dialog.dismiss();
			}
		});

		bt_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				StringBuffer s = new StringBuffer();
				if (recevicerList.size() > 0) {
					for (int f = 0; f < recevicerList.size(); f++) {
						String name = recevicerList.get(f)
								.getReceiverName();
						s.append(name + ";");
					}
				}
				sendMail_tv_man.setText(s.toString());
			}
		});

		cb_choice_all
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						for (UserInfo dg : userList) {
							dg.setCheckedGroup(isChecked);
							// cb holds the checkbox of the group view drawn last, so only that box
							// is toggled here; the group flags set on the data redraw the rest.
							cb.setChecked(isChecked);
							for (Person cu : dg.getList()) {
								cu.setIscheck(isChecked);
								if (isChecked) {
									if (!(recevicerList
											.contains(isContain(cu.getUserId())))) {
										RecevicerInfo recevicer = new RecevicerInfo();
										recevicer.setReceiver(cu.getUserId());
										recevicer.setReceiverName(cu.getName());
										recevicer.setReceiverType("normal");
										recevicerList.add(recevicer);
									}
								} else {
									RecevicerInfo recevicer = isContain(cu
											.getUserId());
									if (recevicer != null) {
										recevicerList.remove(recevicer);
									}
								}
							}
						}
					}
				});
		// Size and vertical offset come from the screen size stored in GlobalShared, leaving 60
		// pixels of height free.
		lp.y = GlobalShared.height;
		lp.width = GlobalShared.width;
		lp.height = GlobalShared.height - 60;
		window.setAttributes(lp);

		// The dialog is not shown once the activity is finishing.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	private void quitDialog() {
		final AlertDialog alert = new AlertDialog(this, getResources()
				.getString(R.string.quitDialogInfo), "是否存为草稿?");
		alert.setOk(getResources().getString(R.string.yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						/** 收件箱中是否有错误的邮箱号码全部反馈到这里做判断*/
						boolean haoFault = false;
						ArrayList<String> faultmail = null;
						if(mailrecevicerList != null && mailrecevicerList.size() > 0) {
						for (RecevicerInfo info : mailrecevicerList) {
							if(!isEmail(info.getReceiver())) {
								haoFault = true;
								if(faultmail == null) {
									faultmail = new ArrayList<String>();
								}
								faultmail.add(info.getReceiver());
								}	
							}
						}
						if(haoFault) {
							String message = "以下收件人地址存在格式错误:";
							for(String s : faultmail) {
								message += s + ",";
							}
							message = message.substring(0, message.length()-1);
							final AlertDialog alert = new AlertDialog(context, "错误提示", message);
							alert.setCancleable(true);
							alert.setCancleVisible(View.GONE);
							alert.setOk("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}
							});
							alert.show();
						}else {
						
						String content = sendMail_ed_title.getText().toString();
						if (sendtype == 1) {
							content = content.replace("Re:", "");
						}
						if (sendtype == 2) {
							content = content.replace("Fw:", "");
						}
						if (content.length() <= 200) {
							saveToCaoGao();

						} else {
							IMToast.getInstance(context).showToast("主题不能超过200字！");
						}
						
					}
						// The question dialog is dismissed in every yes path, even when the
						// address error dialog is shown in its place.
						alert.dismiss();
						
					}
			
				});

		alert.setCancle(getResources().getString(R.string.cancle),
				new View.OnClickListener() {
					public void onClick(View arg0) {
						alert.dismiss();
						finish();
						app_back_lin.setEnabled(true);
						BitmapDto.count = 0;
						BitmapDto.size = 0;
					}
				});
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it first leaves attachment delete mode, otherwise it acts like
		// the cancel button; other keys get the default handling.
		boolean z = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDel) {
				isDel = false;
				for (AttachmentFile a : attachmentList) {
					a.setDel(false);
				}
				attachmentAdapter.setList(attachmentList);
			} else {
				isSaveToGarbin();
				app_back_lin.setEnabled(true);
			}
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	private void isSaveToGarbin() {
		String man = sendMail_tv_man.getText().toString();

		String title = sendMail_ed_title.getText().toString();

		String message = sendMail_ed_message.getText().toString();
		// Leaves at once only when recipients, subject and body are all empty and no attachment is
		// counted; a reply or forward starts with the signature in the body, so it always asks.
		if (man.equals("") && title.equals("") && message.trim().equals("")
				&& BitmapDto.count == 0) {
			finish();
			BitmapDto.count = 0;
			BitmapDto.size = 0;
		} else {
			quitDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 获取详细信息
	 */
	private void getMailMessage() {

		handler.sendEmptyMessage(0);

		Map<String, String> map = new HashMap<String, String>();
		if (oneMailMessage != null) {
			map.put("id", oneMailMessage.getMailFolderId());
			VolleyUtils.getInstance()
					.addToRequestQueue(
							new StringPostRequest(CommonUtils.getInstance(
									context).getServerURl()
									+ "/lexueserver/mail/view.do", map,
									new Response.Listener<String>() {

										@Override
										public void onResponse(String message) {
											if (message != null
													&& !"".equals(message)) {
												try {
													Gson gson = new Gson();
													OneMailMessage netMailMessage = gson
															.fromJson(
																	message,
																	OneMailMessage.class);
													if (netMailMessage != null) {
														oneMailMessage
																.setMessage(netMailMessage
																		.getMessage());
														oneMailMessage
																.setAttachments(netMailMessage
																		.getAttachments());
														handler.sendEmptyMessage(100);
													} else {
														handler.sendEmptyMessage(4);
													}
												} catch (JsonSyntaxException e) {
													e.printStackTrace();
													handler.sendEmptyMessage(4);
												} catch (ParseException e) {
													e.printStackTrace();
													handler.sendEmptyMessage(4);
												}
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError arg0) {
											handler.sendEmptyMessage(4);

										}
									}), "SendMailsActivity");
		}
	}

	/**
	 * Returns the first contact whose receiver id equals the given id, or null; callers pass the
	 * result to contains, which is false for null.
	 */
	private RecevicerInfo isContain(String userid) {
		for (RecevicerInfo info : recevicerList) {
			if (info.getReceiver().equals(userid)) {
				return info;
			}
		}
		return null;
	}

	private void getUserData() {
	}

	/**
	 * Draws userList as groups of people; every row is inflated fresh, and checking a row or a
	 * group adds or removes contacts in recevicerList.
	 */
	class RosterViewAdapter extends BaseExpandableListAdapter {
		Context context;

		public RosterViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return userList.get(groupPosition).getList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final Person user = userList.get(groupPosition).getList()
					.get(childPosition);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.app_elist_second_item, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(user.getName());
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.check);
			// Only a checked state is applied, since a newly inflated box starts unchecked; the
			// listener is attached afterwards so setting the state does not fire it.
			if (user.isIscheck()) {
				cb.setChecked(user.isIscheck());
			}
			cb.setOnCheckedChangeListener(new ChildCheckedChangeListener(user));
			return convertView;
		}
		private class ChildCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
			private Person user;
			public ChildCheckedChangeListener(Person user) {
				this.user = user;
			}
			@Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
				// Checking a person marks the same person in every group, then adds a new contact
				// entry; unchecking removes the first entry with that user id.
				singAllSamePerson(user,isChecked);
				if(isChecked){
					RecevicerInfo recevicer = new RecevicerInfo();
					recevicer.setReceiver(user.getUserId());
					recevicer.setReceiverName(user.getName());
					recevicer.setReceiverType("normal");
                    recevicerList.add(recevicer);
				}else{
					RecevicerInfo recevicer = isContain(user.getUserId());
					if(recevicer != null){
						recevicerList
								.remove(recevicer);
					}
				}
			}
			
			
			/**设置同一个联系人的，在各分组里的选中状态*/
			private void singAllSamePerson(Person user ,boolean checked){
				UserInfo info ;
				for(int i=0;i<userList.size();i++){
					info = userList.get(i);
					if(info.getList().contains(user)){
						Person temp = info.getList().get(info.getList().indexOf(user));
						temp.setIscheck(checked);
					}
				}
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return userList.get(groupPosition).getList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return userList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return userList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded,
				View convertView, ViewGroup parent) {
			String groupName = userList.get(groupPosition).getGroupName();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.app_dialog_first_item, null);
			// The group's checkbox is also stored in the activity field cb, which the select-all
			// listener toggles.
			cb = (CheckBox) convertView.findViewById(R.id.group_check);
			TextView name = (TextView) convertView.findViewById(R.id.groupName);
			name.setText(groupName);
			final ExpandableListView elv = (ExpandableListView) parent;
			name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isExpanded){
						elv.collapseGroup(groupPosition);
					} else {
						elv.expandGroup(groupPosition);
					}

				}
			});
			cb.setChecked(userList.get(groupPosition).isCheckedGroup());
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking a group applies to every person in it, adds missing contacts and
					// removes unchecked ones, then redraws so the child boxes show the new state.
					userList.get(groupPosition).setCheckedGroup(isChecked);
					for (Person cu : userList.get(groupPosition).getList()) {
						cu.setIscheck(isChecked);
						if (isChecked) {
							if (!(recevicerList.contains(isContain(cu
									.getUserId())))) {
								RecevicerInfo recevicer = new RecevicerInfo();
								recevicer.setReceiver(cu.getUserId());
								recevicer.setReceiverName(cu.getName());
								recevicer.setReceiverType("normal");
                                recevicerList.add(recevicer);
							}
						} else {
							RecevicerInfo recevicer = isContain(cu.getUserId());
							if (recevicer != null) {
								recevicerList
								.remove(recevicer);
							}
						}
					}
					RosterViewAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		class ViewHolder{
			TextView name;
			CheckBox cb;
		}
	}
	@Override
	public void ProgressDialogView(boolean isShow) {
		if (isShow) {
			pd = new ProgressDialog(this);
			pd.setMessage("加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		} else {
			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (userList != null && userList.size() > 0) {
			for (UserInfo info : userList) {
				for (Person p : info.getList()) {
					p.setIscheck(false);
				}
				info.setCheckedGroup(false);
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 100 comes from the roster whatever the request code; the returned ids
		// are turned into contacts on a worker thread and code 15 redraws the chips.
		if (resultCode == 100) {
			ProgressDialogView(true);
			new Thread(new Runnable() {
				public void run() {
					ArrayList<String> list = data.getStringArrayListExtra("id");
					boolean isqun = false;
					String tid = "";
					// In a group reply from inbox type 2, the sender's teacher id is shown with
					// the sender name instead of the person's own name.
					if(INBOX == 2 && sendtype == 1) {
						// 群聊过滤    群聊回复 回复讨论组时  显示小组名
						isqun = true;
						tid  = GlobalShared.getPersonMapbyUserId(context)
								.get(sendid).getTeacherId();
					}
					// Ids missing from the person map are skipped, and an entry already in the
					// list is not added twice.
					for (String str : list) {
						if (GlobalShared.getPersonMapbyId(context)
								.get(str) != null) {
							RecevicerInfo info = new RecevicerInfo();
							info.setReceiver(str);
							String name;
							if(isqun && str.equals(tid)) {
								name = sendName;
							}else {
								name = GlobalShared.getPersonMapbyId(context)
										.get(str).getName();
							}
							info.setReceiverName(name);
							info.setReceiverType("normal");
							if (!recevicerList.contains(info)) {
								recevicerList.add(info);
							}
						}
					}
					handler.sendEmptyMessage(15);
				}
			}).start();
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == 200) {
				// 拍照
				try {
					if (null != mCurrentPhotoFile && mCurrentPhotoFile.exists()) {
						FileInputStream fis = new FileInputStream(mCurrentPhotoFile);
						// The byte size comes from available() on the photo's stream and is added
						// to both the item and the shared size total.
						attachmentList.add(new AttachmentFile(photoPath.substring(photoPath.lastIndexOf("/") + 1), fis.available()));
						uploadAttaList.add(mCurrentPhotoFile);
						BitmapDto.count++;
						BitmapDto.size += fis.available();
						fis.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} else if (requestCode == 300) {
				// 文件和我的App
				List<String> files = data.getStringArrayListExtra("list_data");
				if (!CollectionUtil.isEmpty(files)) {
					for (String originalPath : files) {
						if (!StringUtils.isEmpty(originalPath)) {
							File file = new File(originalPath);
							attachmentList.add(new AttachmentFile(file.getName(), (int) file.length()));
							uploadAttaList.add(file);
						}
					}
				}
				
			} else if (requestCode == 400) {
				// 照片
				if (!CollectionUtil.isEmpty(BitmapDto.drr)) {
					for (String originalPath : BitmapDto.drr) {
						if (!StringUtils.isEmpty(originalPath)) {
							File file = new File(originalPath);
							attachmentList.add(new AttachmentFile(file.getName(), (int) file.length()));
							uploadAttaList.add(file);
						}
					}
				}
			} 
			// The adapter is created on the first non-empty result and updated on later ones; the
			// badge shows the new count.
			if (attachmentAdapter == null && attachmentList != null
					&& attachmentList.size() > 0) {
				attachmentAdapter = new AddAttachmentAdapter(context,attachmentList, handler);
				attachmentLv.setAdapter(attachmentAdapter);
			} else if (attachmentAdapter != null && attachmentList != null
					&& attachmentList.size() > 0) {
				attachmentAdapter.setList(attachmentList);
			}
			if (null != attachmentList && attachmentList.size() > 0) {
				numAttachmentAdd.setText(attachmentList.size() + "");
			}
			
		}
		// 用于判断取消
		if (resultCode == 0 && requestCode == 400) {
			if (!CollectionUtil.isEmpty(BitmapDto.drr)) {
				for (String originalPath : BitmapDto.drr) {
					if (!StringUtils.isEmpty(originalPath)) {
						File file = new File(originalPath);
						attachmentList.add(new AttachmentFile(file.getName(), (int) file.length()));
						uploadAttaList.add(file);
					}
				}
			}
			BitmapDto.destory(context);
			if (attachmentAdapter == null && attachmentList != null
					&& attachmentList.size() > 0) {
				attachmentAdapter = new AddAttachmentAdapter(context,attachmentList, handler);
				attachmentLv.setAdapter(attachmentAdapter);
			} else if (attachmentAdapter != null && attachmentList != null
					&& attachmentList.size() > 0) {
				attachmentAdapter.setList(attachmentList);
			}
			if (null != attachmentList && attachmentList.size() > 0) {
				numAttachmentAdd.setText(attachmentList.size() + "");
			}
		}
		
	}
	
	/** 组建照片名 */
	private String getPhotoFileName() {
		// Names look like "IMG_" followed by the date and the time to the second, then ".png", so
		// two photos in the same second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}
	
	
	/** 封装的附件类*/
	class NewAttachment{
		private String fileName;//文件名
		private String filePath;//文件路径（网络图片路径）
		private int fileSize;//文件大小
		/** 是否新添加 */
		private boolean newFile = false;
		public NewAttachment(String fileName, String filePath, int fileSize) {
			this.fileName = fileName;
			this.filePath = filePath;
			this.fileSize = fileSize;
		}
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		public int getFileSize() {
			return fileSize;
		}
		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}
		public boolean isNewFile() {
			return newFile;
		}
		public void setNewFile(boolean newFile) {
			this.newFile = newFile;
		}
		
		
	}
	
	/**
	 * An empty string gives null rather than an empty list; any other text is parsed as a list of
	 * AttachmentFile.
	 */
	private List<AttachmentFile> jsonToList(String str) {
		Gson gson = new Gson();
		List<AttachmentFile> list = new ArrayList<AttachmentFile>();
		Type listType = new TypeToken<List<AttachmentFile>>() {
		}.getType();
		if (!str.equals("")) {
			list = gson.fromJson(str, listType);
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * 将附件JSON转换为NewAttachment列表的JSON
	 */
	private String addisNewFile(String str) {
		String result = "";
		Gson gson = new Gson();
		Type listType = new TypeToken<List<AttachmentFile>>() {
		}.getType();
		if (str != null) {
			if (str.equals("")) {
				str = result;
			} else {
				try {
					List<AttachmentFile> list = gson.fromJson(str, listType);
					List<NewAttachment> newlist = new ArrayList<SendMailsActivity.NewAttachment>();
					for(AttachmentFile af : list) {
						newlist.add(new NewAttachment(af.getFileName(), af.getFilePath(), af.getFileSize()));
					}
					 result = gson.toJson(newlist);
					str = result;
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					str = result;
				}
			}

		}
		return str;
	}
	
	/***
	 * 片段的类型：0：正常  1：抄送人 2：密送  3:单独发送
	 * @param type
	 * @return
	 */
	private int typeConverse(String type){
		int i = 0;
		if(type.equals("normal")){
			i = 0;
		}else if(type.equals("copy")){
			i = 1;
		}else if(type.equals("secret")){
			i = 2;
		}else if(type.equals("separate")){
			i = 3;
		}
		return i;
	}
	
	private void canClick(View v, boolean flag) {
		v.setEnabled(flag);
	}
	
	/**
	 * Deduplicates in place through a HashSet, so the original order of the list is lost.
	 */
	public void removeCF(List list){    
		HashSet h = new HashSet(list);    
		list.clear();    
		list.addAll(h);   
	} 
	
	
	public OneMailMessage getOneMailMessage() {
		// Lazily creates an empty message so callers never get null.
		if (null == oneMailMessage) {
			oneMailMessage = new OneMailMessage();
		}
		return oneMailMessage;
	}
	
	/** 获取邮件默认后缀 */
	private String getDefMailSuffix(int msgid,int appid){
		// Formats the message resource with the app name as its argument, giving the signature
		// text appended to outgoing mail.
		return context.getString(msgid,context.getString(appid));
	}
	
}
