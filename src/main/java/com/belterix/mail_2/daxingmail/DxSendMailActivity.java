/*
 * Runs the mail compose screen for new mail, replies (sendtype 1), forwards (sendtype 2), reopened
 * drafts and sending to a friend, all chosen from the launching intent's extras. Recipients live
 * in three lists: directory contacts (recevicerList), typed addresses reported by the recipient
 * field (mailrecevicerList) and departments (departmentRecList). Each request serialises all three
 * together as receiver JSON. Attachments are tracked three ways: attachmentList for display,
 * uploadAttaList for new local files, and the attachments JSON string for files already on the
 * server, with the static BitmapDto.count and size enforcing limits. Network work runs on Volley
 * or a plain thread and reports back through numbered messages to the handler, which updates the
 * UI, sets the result and finishes.
 */
package com.belterix.mail_2.daxingmail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.mail_2.AlbumActivity;
import com.belterix.mail_2.MyScrollView;
import com.belterix.mail_2.MyfileActivity;
import com.belterix.mail_2.NativefileActivity;
import com.belterix.mail_2.adapter.AddAttachmentAdapter;
import com.belterix.mail_2.daxingmail.DxAutoImageEditText.DeleteCallback;
import com.belterix.mail_2.daxingmail.bin.DxOneMailMessage;
import com.belterix.mail_2.daxingmail.bin.DxReceiverDTO;
import com.belterix.mail_2.daxingmail.bin.DxRecipientChip;
import com.belterix.mail_2.info.AttachmentFile;
import com.belterix.mail_2.info.FanHuiInfo;
import com.belterix.mail_2.info.Person;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Compose activity: onCreate reads extras, init binds views and pre-fills fields by sendtype,
 * onClick wires the remaining listeners, and the send, draft and back paths all end in
 * OperateByMail or finish().
 */
public class DxSendMailActivity extends BaseActivity {

	protected static final String TAG = "DxSendMailActivity";

	private HorizontialListView attachmentLv;
	private FrameLayout attachmentAdd;
	private TextView numAttachmentAdd;
	private AddAttachmentAdapter attachmentAdapter;

	private TextView sendMail_tv_title;
	private ImageView takephotoIv, photoIv, nativefileIv, myfileIv;
	private ImageView app_back_icon;
	private LinearLayout app_back_lin;
	private TextView app_title_titleName;
	private TextView app_back_title;
	private TextView headview_right_text;
	/**
	 * True while the contact picker is open; it stops the recipient field from collapsing into its
	 * one-line summary on focus loss and in message 15, which resets it.
	 */
	private boolean isAddUser;
	private WebView web;
	private EditText sendMail_ed_title, sendMail_ed_message;
	private DxAutoImageEditText sendMail_tv_man;
	private ImageView sendMail_iv_adduser;
	private LinearLayout re_sendMail_ll_message, addAttachmentLin, addAttaMailLin;
	private ProgressDialog pd;
	/**
	 * Directory contacts chosen as recipients, plus the original sender in a reply; picker results
	 * add to it or replace it.
	 */
	private List<DxReceiverDTO> recevicerList = new ArrayList<DxReceiverDTO>();
	/**
	 * Addresses entered directly in the recipient field, added through the DeleteCallback; only
	 * these are checked with isEmail before sending or saving.
	 */
	private List<DxReceiverDTO> mailrecevicerList = new ArrayList<DxReceiverDTO>();
	/**
	 * Sender id of the original mail; fills {senderName} in the quote template when sendName is
	 * empty, and keys the sender lookup for group-inbox replies.
	 */
	private String sendid;
	/**
	 * 0 for new mail or a reopened draft, 1 for reply (subject gets "Re:"), 2 for forward (subject
	 * gets "Fw:"); read from the "flag" extra, so it stays 0 when that extra is missing.
	 */
	private int sendtype = 0;
	private String title = "";
	/**
	 * Recipient list of the original mail from the "recever" extra; reply-all copies from it,
	 * forward lists its names in the quote header, and a draft sorts it into the three recipient
	 * lists.
	 */
	private List<DxReceiverDTO> receverList = new ArrayList<DxReceiverDTO>();
	private Bundle bundle;
	private String date;
	/**
	 * Body of the original mail; message 101 replaces it with the filled quote template, and the
	 * send and draft paths append it after the typed text.
	 */
	private String mailmessage;
	/**
	 * Server id of a saved draft, set on the worker thread in OperateByMail and returned to the
	 * list screen by message 8.
	 */
	private String newid;
	/**
	 * Department recipients, kept apart so that reply-all can exclude them from the contact list
	 * and the recipient field can show them last.
	 */
	private List<DxReceiverDTO> departmentRecList = new ArrayList<DxReceiverDTO>();

	private MyScrollView scrollview;
	String name = null;
	StringBuffer s = new StringBuffer();
	private DataBaseManager databasemanager;
	private RelativeLayout sendmail_main_rel;
	private LinearLayout sendmail_man_lin;
	private TextView sendmail_man_alert;
	private CheckBox cb;
	/**
	 * Row index in the calling list, passed back in the result intents so the caller can refresh
	 * that row.
	 */
	private int position;

	private ArrayList<String> list_attacthments_name = new ArrayList<String>();
	private String photoPath;
	/**
	 * The draft being edited; non-null only on the draft path or after getDxOneMailMessage. The
	 * field has the same name as its type, and inside this class the bare name always means the
	 * field.
	 */
	private DxOneMailMessage DxOneMailMessage;
	private String sendName;
	/**
	 * JSON array of server-side attachments already on the mail; "" means none. Removing an
	 * attachment rewrites it, and it is converted by addisNewFile when sent.
	 */
	private String attachments = "";
	private List<UserInfo> userList = new ArrayList<UserInfo>();
	private String mailFolderId;
	/**
	 * True when an existing draft is being edited; this changes how the body is turned into HTML
	 * and whether the old local copy is deleted after success.
	 */
	private boolean isCaogao;
	/**
	 * True while the attachment source panel (camera, album, files) is open; the add button and
	 * the touch on the recipient summary toggle it.
	 */
	private boolean isFoldAttachment = false;
	/**
	 * Folder type from the "inbox" extra; a value of 2 together with a reply makes picker results
	 * show the original sender's name for the sender's teacher id.
	 */
	private int INBOX = -1;
	private boolean isReplyAll = false;
	private File mCurrentPhotoFile;
	/**
	 * Every attachment shown in the strip, both existing and newly added; the adapter and message
	 * 14 remove from it by position.
	 */
	private ArrayList<AttachmentFile> attachmentList = new ArrayList<AttachmentFile>();
	/**
	 * New local files that OperateByMail sends as multipart file parts; files already on the
	 * server never appear here.
	 */
	private ArrayList<File> uploadAttaList = new ArrayList<File>();
	/**
	 * Delete mode, entered by long-pressing the attachment strip; the back key leaves it before
	 * any save prompt.
	 */
	private boolean isDel = false;
	/**
	 * Makes onWindowFocusChanged post message 15 only on the first focus gain.
	 */
	private boolean isFirstLoad = true;
	private boolean isFriendSend = false;

	/**
	 * Created on the main thread as an activity field, so every case below runs on the UI thread
	 * even when the message comes from a worker thread or a Volley callback.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				ProgressDialogView(true);
				break;

			// Success of sendMail. A starred draft is unstarred on the server first. finish() only
			// schedules teardown, so the progress dismissal and toast after the branches still run
			// in every branch, and the first two branches reach the toast twice.
			case 1:

				if (isCaogao) {
					if (DxSendMailActivity.this.DxOneMailMessage != null
							&& DxSendMailActivity.this.DxOneMailMessage
									.getStar() == 1) {
						setNoStar(DxSendMailActivity.this.DxOneMailMessage
								.getMailFolderId());
					}
				}
				if (DxSendMailActivity.this.DxOneMailMessage != null) {
					 Intent intent = new Intent();
					 Bundle bd = new Bundle();
					 intent.setClass(context, DxOneMailActivity.class);
					 bd.putInt("position", position);
					 intent.putExtras(bd);
					 setResult(200, intent);
					 finish();
					 // BitmapDto.count and size are static and shared with the picker screens, so
					 // each exit path resets them and the next compose starts its limits from
					 // zero.
					 BitmapDto.count = 0;
					 BitmapDto.size =0;
					 overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				} else if(isFriendSend){
					ProgressDialogView(false);
					IMToast.getInstance(context).showToast("发送成功");
					finish();
					BitmapDto.count = 0;
					BitmapDto.size =0;
				} else {
					DxSendMailActivity.this.finish();
					BitmapDto.count = 0;
					BitmapDto.size =0;
				}
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("发送成功");
				canClick(headview_right_text, true);
				break;

			// Send or save failure from OperateByMail; re-enables the send button that the click
			// handler disabled before the request.
			case 2:
				IMToast.getInstance(context).showToast("发送信息失败，请检查网络");
				ProgressDialogView(false);
				canClick(headview_right_text, true);
				canClick(app_back_lin, true);
				break;

			// Marks every Person in userList whose user id matches a current recipient as checked,
			// stopping at the first match within each group.
			case 3:
				if (recevicerList.size() > 0) {
					for (DxReceiverDTO info : recevicerList) {
						for (UserInfo user : userList) {
							for (Person person : user.getList()) {
								if (info.getReceiver().equals(person.getUserId())) {
									person.setIscheck(true);
									break;
								}
							}
						}
					}

				}
				ProgressDialogView(false);
				break;

			// Failure while loading a draft body or saving a draft.
			case 4:
					IMToast.getInstance(context)
							.showToast("网络连接异常，请检查网络");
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

			// Draft saved: returns result 300 with the server's new id and the list position, so
			// the list can replace its entry.
			case 8:
				ProgressDialogView(false);
				Intent intent = new Intent();
				intent.putExtra("newid", newid);
				intent.putExtra("position", position);
				intent.setClass(DxSendMailActivity.this, DxMailMessageListAcitvity.class);
				DxSendMailActivity.this.setResult(300, intent);
				DxSendMailActivity.this.finish();
				BitmapDto.count = 0;
				BitmapDto.size =0;
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				canClick(app_back_lin, true);
				IMToast.getInstance(context).showToast("保存成功");
				break;
			case 9:
				IMToast.getInstance(context).showToast("回复内容不能为空");
				break;
			case 10:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("发送成功");
				DxSendMailActivity.this.finish();
				BitmapDto.count = 0;
				BitmapDto.size =0;
				break;
			// Reply or forward sent through transmitMail; re-enables the send button.
			case 11:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("发送成功");
				DxSendMailActivity.this.finish();
				BitmapDto.count = 0;
				BitmapDto.size =0;
				headview_right_text.setEnabled(true);
				canClick(headview_right_text, true);
				break;
			// Returns result 200 with the list position to the mail list screen and closes with a
			// fade.
			case 12:
				ProgressDialogView(false);
				Intent intent2 = new Intent();
				Bundle bd = new Bundle();
				intent2.setClass(context, DxMailMessageListAcitvity.class);
				bd.putInt("position", position);
				intent2.putExtras(bd);
				setResult(200, intent2);
				DxSendMailActivity.this.finish();
				BitmapDto.count = 0;
				BitmapDto.size =0;
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;

			// Draft body loaded by getMailMessage. The attachment list is serialised back to JSON,
			// so later removals and addisNewFile work on the server's current list. Html.fromHtml
			// with HtmlImageGetter turns img tags into drawables, showing the placeholder picture
			// until they resolve.
			case 100:
				String message = DxOneMailMessage.getMessage();
				LogManager.d(TAG, "DxOneMailMessage.getAttachments()  :"+DxOneMailMessage.getAttachments());
				attachments = new Gson().toJson(DxOneMailMessage.getAttachments());
				LogManager.d(TAG, "attachments   :"+attachments);
				
				LogManager.d(TAG, "message   :"+message);
				sendMail_ed_title.setText(title);
				
				String mes=message;
				Spanned sp = Html.fromHtml(message, new HtmlImageGetter(context,
						sendMail_ed_message, "Android/data/com.belterix/IM_PIC", 
						getResources().getDrawable(R.drawable.picture_default_item)), null);
				LogManager.d(TAG, "mes   :"+mes);
				sendMail_ed_message.setText(sp);
				ProgressDialogView(false);
				break;
			// Reply or forward setup, posted from init. Example: title "Plan" becomes "Re:Plan"
			// for reply and "Fw:Plan" for forward. The quoted HTML is shown read-only in the
			// WebView, with the server URL as base so relative image and link paths resolve
			// against it.
			case 101:
				if (1 == sendtype) {
					sendMail_ed_title.setText("Re:" + title);
				} else if (2 == sendtype) {
					sendMail_ed_title.setText("Fw:" + title);
				}

				mailmessage = suctModelMessage();
				web.loadDataWithBaseURL(CommonUtils.getInstance(context).getServerURl(), mailmessage, "text/html", "UTF-8", null);
				ProgressDialogView(false);
				break;
			// Posted by the attachment adapter with the row index in arg1. A new local file is
			// matched by name and byte length; an existing one is matched in the attachments JSON.
			// Example: removing a picked 2048-byte "a.png" drops it from uploadAttaList and lowers
			// BitmapDto.size by 2048.
			case 14:
				int position = msg.arg1;
				AttachmentFile attach = attachmentList.remove(position);
				boolean isexit =false;
				BitmapDto.count--;
				for (File f : uploadAttaList) {
					if (f.getName().equals(attach.getFileName())&&f.length()==attach.getFileSize()) {
						// Each loop breaks right after removing from the list it iterates, which
						// avoids a ConcurrentModificationException from the enhanced for.
						uploadAttaList.remove(f);
						isexit = true;
						BitmapDto.size = BitmapDto.size-f.length();
						break;
					}
				}
				if (!isexit) {
					Gson gson = new Gson();
					Type listType = new TypeToken<List<AttachmentFile>>() {
					}.getType();
					List<AttachmentFile> list = gson.fromJson(attachments, listType);
					for (AttachmentFile f : list) {
						if (f.getFileName().equals(attach.getFileName())&&f.getFileSize()==attach.getFileSize()) {
							list.remove(f);
							BitmapDto.size = BitmapDto.size-f.getFileSize();
							break;
						}
					}
					// An empty remainder is stored as "" rather than "[]", because the send paths
					// treat "" as no attachments.
					if (list.size()>0) {
						attachments = new Gson().toJson(list);
					}else {
						attachments = "";
					}
				}
				attachmentAdapter.setList(attachmentList);
				if (attachmentList!=null&&attachmentList.size()>0) {
					numAttachmentAdd.setText(String.valueOf(attachmentList.size()));
				}else{
					numAttachmentAdd.setText("");
				}
				
				break;
			case 15:
				sendMail_tv_man.setText("");
				String disname = "";
				int num = 0;
				if (mailrecevicerList!=null&&mailrecevicerList.size()>0) {
					disname=mailrecevicerList.get(0).getReceiverName();
					num += mailrecevicerList.size();
					for (DxReceiverDTO info : mailrecevicerList) {
						sendMail_tv_man.append(info);
					}
				}
				if (recevicerList!=null&&recevicerList.size()>0) {
					if (disname.equals("")) {
						disname = recevicerList.get(0).getReceiverName();
					}
					num += recevicerList.size();
					for (DxReceiverDTO info : recevicerList) {
						sendMail_tv_man.append(info);
					}
				}
				if (departmentRecList!=null&&departmentRecList.size()>0) {
					if (disname.equals("")) {
						disname = departmentRecList.get(0).getReceiverName();
					}
					num += departmentRecList.size();
					for (DxReceiverDTO info : departmentRecList) {
						sendMail_tv_man.append(info);
					}
				}
				sendMail_tv_man.requestFocus();
				if (!isAddUser&&!disname.equals("")&&num>1) {
					sendmail_man_lin.setVisibility(View.GONE);
					sendmail_man_alert.setVisibility(View.VISIBLE);
					if (num>1) {
						sendmail_man_alert.setText(disname+"..."+"等"+num+"人");
					}else {
						sendmail_man_alert.setText(disname);
					}
				}
				if (isAddUser) {
					isAddUser = false;
				}
				ProgressDialogView(false);
				break;
			}
		}
		// Fills the quote template for forward or reply. Forward lists receiver names, and names
		// with receType 1 as copies. Example: A (0), B (1), C (0) give receiverNames "A,C" and
		// CopyNames "<br>抄送人：B". When sendName is empty and sendid is null, the template is never
		// loaded and the result is "".
		private String suctModelMessage() {
			String replaceMessage = "";
			if (2 == sendtype) {
				String replaceSenderName = "";
				if (!"".equals(sendName)) {
					replaceSenderName = SendMailReplaceKey.Forward_WebMessage.replace("{senderName}", sendName);
				} else {
					if (sendid!=null) {
						replaceSenderName = SendMailReplaceKey.Forward_WebMessage.replace("{senderName}", sendid);
					}
				}
				String replaceSendDate = replaceSenderName.replace("{sendDate}",
						date);
				String replacesubject = replaceSendDate.replace("{subject}",
						title);
				StringBuilder recname = new StringBuilder();
				StringBuilder copyname = new StringBuilder();
				for (DxReceiverDTO rec : receverList) {
					if (1 == rec.getReceType()) {
						copyname.append(rec.getReceiverName() + ",");
					} else {
						recname.append(rec.getReceiverName() + ",");
					}
				}
				String recnameStr = "";
				// Strips the trailing comma left by the append loop; an empty builder stays "" so
				// substring is never called with -1.
				if (recname.length() > 0) {
					recnameStr = recname.substring(0, recname.length() - 1);
				}
				String replacereceiverNames = replacesubject.replace(
						"{receiverNames}", recnameStr);
				String replaceCopyNames;
				if (copyname.length() > 0) {
					replaceCopyNames = replacereceiverNames.replace(
							"{CopyNames}", "<br>抄送人："
									+ copyname.substring(0, copyname.length() - 1));
				} else {
					replaceCopyNames = replacereceiverNames.replace(
							"{CopyNames}", "");
				}
				replaceMessage = replaceCopyNames.replace("{message}",
						mailmessage);
			} else if (1 == sendtype) {
				String replaceSenderName = "";
				if (!"".equals(sendName)) {
					replaceSenderName = SendMailReplaceKey.Reply_WebMessage
							.replace("{senderName}", sendName);
				} else {
					if (sendid!=null) {
						replaceSenderName = SendMailReplaceKey.Reply_WebMessage
								.replace("{senderName}", sendid);
					}
				}
				String replaceSendDate = replaceSenderName.replace("{sendDate}",
						date);
				replaceMessage = replaceSendDate.replace("{message}",
						mailmessage);
			}
			return replaceMessage;
		}
	};

	/**
	 * Asks the server to cancel the star on the mail with this folder id. Only a response of
	 * exactly "true" (after trimming) writes star "0" into the local mailbox table.
	 */
	private void setNoStar(final String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ids", id);
		map.put("isCancel", "true");
		VolleyUtils
				.getInstance()
				.addToRequestQueue(
						new StringPostRequest(
								CommonUtils.getInstance(context).getServerURl()
										+ "/lexueserver/mail/star.do", map,
								new Listener<String>() {

									@Override
									public void onResponse(String result) {
										if (!result.equals("")
												&& result.trim().equals("true")) {
											String newStar = "0";
											databasemanager.updataMailBox(newStar, id);
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										handler.sendEmptyMessage(105);
									}
								}), DxMailMessageListAcitvity.class.getName());
	}

	/*
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras decide the mode. A friend send only takes recipients; every other mode reads
		// subject, quoted body, folder id, date, sender name, attachments and the draft flag.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.dxsendmails);
		ActivityManagerUtil.addActivity(this);
			bundle = this.getIntent().getExtras();

		if (bundle != null) {
			isFriendSend = bundle.getBoolean("isFriendSend", false);
			receverList = (List<DxReceiverDTO>) bundle.getSerializable("recever");
			if (!isFriendSend) {
				sendtype = bundle.getInt("flag");
				title = bundle.getString("title");
				mailmessage = bundle.getString("message");
				mailFolderId = bundle.getString("mailFolderId");
				date = bundle.getString("date");
				sendName = bundle.getString("sendName");
				attachments = bundle.getString("attachment");
				isCaogao = bundle.getBoolean("isCaogao");
				INBOX = bundle.getInt("inbox");
				// A draft saved without a subject comes back with the app's placeholder title,
				// which is cleared so it is neither shown nor sent.
				if (isCaogao
						&& title.equals(getResources().getString(
								R.string.nullTitle))) {
					title = "";
				}
				// Replies skip the original attachments; the send click also clears attachments
				// for sendtype 1. Counters are seeded so the 10-file and size limits include
				// existing files.
				if (attachments != null && sendtype != 1) {
					Gson gson = new Gson();
					Type listType = new TypeToken<List<AttachmentFile>>() {
					}.getType();
					attachmentList= (ArrayList<AttachmentFile>) gson.fromJson(attachments, listType);
					BitmapDto.count = attachmentList.size();
					for (AttachmentFile f : attachmentList) {
						BitmapDto.size = BitmapDto.size+f.getFileSize();
					}
				}
			}
		}
		// init must run before onClick, because onClick attaches listeners to views that init
		// looks up.
		init();
		onClick();
	}
	
	/**
	 * True at 10 or more attachments, the same limit the picker buttons check through
	 * BitmapDto.count.
	 */
	private boolean isFullSize(){
		if (attachmentList.size()>=10) {
			return true;
		}
		return false;
	}

	 /**
	  * Message 15 is posted only once, on the first window focus, after onCreate has filled the
	  * recipient lists.
	  */
	 @Override
	 public void onWindowFocusChanged(boolean hasFocus) {
	 super.onWindowFocusChanged(hasFocus);
	 if (hasFocus&&isFirstLoad) {
		isFirstLoad = false;
		handler.sendEmptyMessage(15);
	}
	 }

	private void init() {
		sendmail_man_lin = (LinearLayout) findViewById(R.id.sendMail_man_lin);
		sendmail_man_alert = (TextView) findViewById(R.id.sendMail_man_alert);
		sendmail_main_rel = (RelativeLayout) findViewById(R.id.sendmail_main_rel);
		takephotoIv = (ImageView) findViewById(R.id.sendMail_iv_takephoto);
		photoIv = (ImageView) findViewById(R.id.sendMail_iv_photo);
		nativefileIv = (ImageView) findViewById(R.id.sendMail_iv_nativefile);
		myfileIv = (ImageView) findViewById(R.id.sendMail_iv_myfile);
		addAttachmentLin = (LinearLayout) findViewById(R.id.sendmail_add_attachment_lin);
		addAttaMailLin = (LinearLayout) findViewById(R.id.sendMail_rl_add_attachment);
		attachmentLv = (HorizontialListView) findViewById(R.id.mail_fujiang_listview);
		attachmentAdd = (FrameLayout)findViewById(R.id.sendMail_iv_add_attachment);
		numAttachmentAdd = (TextView)findViewById(R.id.sendMail_tv_add_attachment);
		
		// Collapses a focused recipient field into its summary when it holds chips, then toggles
		// the attachment source panel, swapping the button image and the count text colour.
		attachmentAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				RecipientChip[] chips = sendMail_tv_man.getText().getSpans(0, sendMail_tv_man.getText().length(), RecipientChip.class);
				if (sendMail_tv_man.isFocused()&&chips.length>0) {
					sendmail_man_lin.setVisibility(View.GONE);
					sendmail_man_alert
							.setVisibility(View.VISIBLE);
					String disname = chips[0].getEntry().getDisplayName();
					if (chips.length>1) {
						sendmail_man_alert.setText(disname+"..."+"等"+chips.length+"人");
					}else {
						sendmail_man_alert.setText(disname);
					}
				}
				if (isFoldAttachment) {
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
		
		// Long press switches every attachment row into delete mode; the back key in onKeyDown
		// switches it back.
		attachmentLv.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				for (AttachmentFile a : attachmentList) {
					a.setDel(true);
				}
				attachmentAdapter.setList(attachmentList);
				isDel = true;
				return true;
			}
		});
		
		// Each source button checks the shared count (10) and the size cap first. The camera
		// writes to a timestamped .png under the Camera folder of external storage, and
		// mCurrentPhotoFile and photoPath keep that path for result code 200.
		takephotoIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BitmapDto.count >= 10) {
					IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert);
				}else if (BitmapDto.size >= BitmapDto.maxsize) {
					IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert2);
				}else {
					// mkdirs returns false when the folder already exists, and the result is
					// ignored, so repeated captures reuse the same folder.
					File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+ "/Camera");
					PHOTO_DIR.mkdirs();// 确保该路径文件夹存在
					mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());/*
																				 * 用当前时间给照片命名
																				 */
					photoPath = mCurrentPhotoFile.getPath();
					Intent intent = new Intent(); // 调用照相机
					intent.setAction("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(intent, 200);
				}
					
			}
		});

		photoIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BitmapDto.count >= 10) {
					IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert);
				}else if (BitmapDto.size >= BitmapDto.maxsize) {
					IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert2);
				}else {
					// The album picker leaves its chosen paths in the static BitmapDto.drr, which
					// onActivityResult reads for request 400.
					Intent album = new Intent(context,AlbumActivity.class);
					startActivityForResult(album, 400);
				}
				
			}
		});

		// Both file pickers use request code 300 and return paths in the "list_data" string list.
		nativefileIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					if (BitmapDto.count >= 10) {
						IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert);
					}else if (BitmapDto.size >= BitmapDto.maxsize) {
						IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert2);
					}else {
						Intent nativefile = new Intent();
						nativefile.setClass(context, NativefileActivity.class);
						nativefile.putExtra("list_data", list_attacthments_name.size());
						startActivityForResult(nativefile, 300);
					}
					
			}
		});

		myfileIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BitmapDto.count >= 10) {
					IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert);
				}else if (BitmapDto.size >= BitmapDto.maxsize) {
					IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert2);
				}else {
					Intent myfile = new Intent();
					myfile.setClass(context, MyfileActivity.class);
					myfile.putExtra("list_data", list_attacthments_name.size());
					startActivityForResult(myfile, 300);
				}
				
			}
		});
		
		if (attachmentList!=null&&attachmentList.size()>0) {
			numAttachmentAdd.setText(String.valueOf(attachmentList.size()));
		}
		// The adapter is created here only when attachments already exist; otherwise
		// onActivityResult creates it on the first added file.
		if (!CollectionUtil.isEmpty(attachmentList)) {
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
		web = (WebView) findViewById(R.id.web_sendMail_ed_message);
		sendMail_tv_title = (TextView) findViewById(R.id.sendMail_tv_title);
		re_sendMail_ll_message = (LinearLayout) findViewById(R.id.re_sendMail_ll_message);
		sendMail_iv_adduser = (ImageView) findViewById(R.id.sendMail_iv_adduser);
		sendMail_tv_man = (DxAutoImageEditText) findViewById(R.id.sendMail_tv_man);
		sendMail_ed_title = (EditText) findViewById(R.id.sendMail_ed_title);
		sendMail_ed_message = (EditText) findViewById(R.id.sendMail_ed_message);
		
		sendMail_tv_man.setFocusable(true);
		sendMail_tv_man.setSingleLine(false);
		// The recipient field reports each entry added or removed, and the flag says whether it
		// came from the picker. Typed entries are added to mailrecevicerList without duplicates
		// (by equals). Removals go to the list matching the flag.
		sendMail_tv_man.setDeleteCallback(new DeleteCallback() {
			
			@Override
			public void onAddListen(DxReceiverDTO info,boolean isAdduset) {
				if (!isAdduset) {
					if (!mailrecevicerList.contains(info)) {
						mailrecevicerList.add(info);
					}
				}
			}
			
			@Override
			public void onDeleListen(DxReceiverDTO info, boolean isAdduset) {
				if (isAdduset) {
					if (recevicerList.contains(info)) {
						recevicerList.remove(info);
					}
				}else {
					if (mailrecevicerList.contains(info)) {
						mailrecevicerList.remove(info);
					}
				}
			}
		});
		// JavaScript stays off for the quoted HTML. Pinch zoom works without the on-screen zoom
		// buttons, and the WebView is handed to the custom scroll view.
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setSupportZoom(true);
		web.requestFocus();
		web.getSettings().setJavaScriptEnabled(false);
		web.getSettings().setDisplayZoomControls(false);// 隐藏自带缩放控件
		scrollview.setWebView(web);

		CommonUtils.getInstance(context).getShareUtils().getString("userName", "user@mail.example");
		CommonUtils.getInstance(context).getOwnId();
		
		// Plain new mail: no extras at all, so the quoted-message area is hidden.
		if (sendtype == 0&&bundle==null) {
			sendMail_tv_title.setText("主题:");
			re_sendMail_ll_message.setVisibility(View.GONE);
		} else if (sendtype == 1) {
			sendMail_ed_message.setText(getDefMailSuffix(R.string.app_defmessage,R.string.app_name));
			getReplyMail();
			sendid = bundle.getString("sender");
			isReplyAll = bundle.getBoolean("replyall", false);
			sendMail_tv_title.setText("主题:");
			re_sendMail_ll_message.setVisibility(View.VISIBLE);
			sendMail_ed_title.setText(title);
			// Reply-all adds the original sender as a member, then copies the original recipients
			// except the sender (by id or teacher id) and departments, which go to
			// departmentRecList.
			if (isReplyAll) {
				CommonUtils.getInstance(context).getShareUtils().getString("userId");

				DxReceiverDTO recevicer = new DxReceiverDTO();
				String sendteacher = bundle.getString("senderteacherid");
				recevicer.setReceiver(sendteacher);
				recevicer.setReceiverName(sendName);
				recevicer.setType("member");
				recevicer.setSchoolname(bundle.getString("senderschool"));
				recevicer.setReceiverType(bundle.getString("sendtype"));
				recevicerList.add(recevicer);
				if (receverList!=null&&receverList.size()>0) {
					for (DxReceiverDTO info : receverList) {
						/* 排除当前回复对象，部门对象单独放入部门列表 */
						if (!info.getReceiver().equals(sendid)
								&& !info.getReceiver().equals(sendteacher)
								&& !info.getTeacherId().equals(sendteacher)
								&& !info.getType().equals("department")) {
							recevicerList.add(info);
						}else {
							if (info.getType().equals("department")) {
								departmentRecList.add(info);
							}
						}
					}
				}
			}else {
				String sendteacher = bundle.getString("senderteacherid");
				DxReceiverDTO recevicer = new DxReceiverDTO();
				recevicer.setReceiver(sendteacher);
				recevicer.setReceiverName(sendName);
				recevicer.setType("member");
				recevicer.setSchoolname(bundle.getString("senderschool"));
				recevicer.setReceiverType(bundle.getString("sendtype"));
				recevicerList.add(recevicer);
			}
		} else if (sendtype == 2) {
			sendid = bundle.getString("sender");
			getForWardMail();
			sendMail_ed_message.setText(getDefMailSuffix(R.string.app_defmessage,R.string.app_name));
			sendMail_tv_title.setText("主题:");
			re_sendMail_ll_message.setVisibility(View.VISIBLE);
			sendMail_ed_title.setText(title);
			sendMail_ed_message.setFocusable(true);
			sendMail_ed_title.setFocusable(true);
		}
		// sendtype 0 with extras is a friend send or a reopened draft. In a draft, an entry whose
		// receiver equals its display name is taken as a typed address. The body itself is fetched
		// from the server by getMailMessage.
		if (sendtype==0&&bundle!=null) {
			re_sendMail_ll_message.setVisibility(View.GONE);
			if (isFriendSend) {
				recevicerList = (List<DxReceiverDTO>) bundle.getSerializable("recever");
			}else {
				if (receverList!=null&&receverList.size()>0) {
					for (DxReceiverDTO info : receverList) {
						if (info.getReceiver().equals(info.getReceiverName())) {
							mailrecevicerList.add(info);
						}else {
							if (info.getType().equals("department")) {
								departmentRecList.add(info);
							}else {
								recevicerList.add(info);
							}
						}
					}
				}
				sendMail_ed_title.setText(title);
				sendMail_tv_title.setText("主题:");
				DxOneMailMessage = (DxOneMailMessage) bundle.getSerializable("onemailinfo");
				position = bundle.getInt("position");
				getMailMessage();
			}
		}
	}

	/**
	 * Forward and reply post the same message; the handler branches on sendtype.
	 */
	private void getForWardMail() {
		handler.sendEmptyMessage(101);
	}

	private void getReplyMail() {
		handler.sendEmptyMessage(101);
	}

	public boolean isEmail(String email) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$" ;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	} 

	private void onClick() {

		// Tapping the one-line summary re-expands the full recipient field and closes the
		// attachment panel; returning true consumes the touch.
		sendmail_man_alert.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sendmail_man_lin.setVisibility(View.VISIBLE);
				sendmail_man_alert.setVisibility(View.GONE);
				sendMail_tv_man.requestFocus();
				sendMail_tv_man.setFocusable(true);
				WindowsUtils.HideInputManager(DxSendMailActivity.this);
				if (isFoldAttachment) {
					attachmentAdd.setBackgroundResource(R.drawable.icon_btn_add_uploadattachment);
					isFoldAttachment = false;
					addAttachmentLin.setVisibility(View.GONE);
					numAttachmentAdd.setTextColor(getResources().getColor(R.color.text_blue_color));
				}
				return true;
			}

		});

		// Collapses the field into "first name...等N人" when it loses focus with chips, unless the
		// picker is opening.
		sendMail_tv_man.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus&&sendMail_tv_man.length()>0&&!isAddUser) {
					DxRecipientChip[] chips = sendMail_tv_man.getText().getSpans(0, sendMail_tv_man.getText().length(), DxRecipientChip.class);
					if (chips.length>0) {
						sendmail_man_lin.setVisibility(View.GONE);
						sendmail_man_alert
								.setVisibility(View.VISIBLE);
						String disname = chips[0].getEntry().getDisplayName();
						if (chips.length>1) {
							sendmail_man_alert.setText(disname+"..."+"等"+chips.length+"人");
						}else {
							sendmail_man_alert.setText(disname);
						}
					}
				}
			}
		});

		sendMail_tv_man.setLongClickable(false);
		sendMail_tv_man.setTextIsSelectable(false);

		// Treats a gap of more than 100 px between the root and this layout as the soft keyboard
		// being up, and hides the attachment bar. preHeight limits the work to layouts where the
		// gap changed. Example: root 1920, layout 1100 gives 820, so the bar hides.
		sendmail_main_rel.getViewTreeObserver()
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					private int preHeight = 0;

					@Override
					public void onGlobalLayout() {
						int heightDiff = sendmail_main_rel.getRootView().getHeight()
								- sendmail_main_rel.getHeight();
						if (preHeight != heightDiff) {
							preHeight = heightDiff;
							if (heightDiff > 100) {
								addAttaMailLin.setVisibility(View.GONE);
							} else {
								addAttaMailLin.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		
		// Send. Any typed address failing isEmail stops the send and lists the bad addresses. The
		// subject limit of 200 is counted after removing "Re:" or "Fw:". Example: "Re:" plus 198
		// characters passes. The button stays disabled until the handler re-enables it.
		headview_right_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!sendMail_tv_man.getText().toString().trim().equals("")&&!sendMail_tv_man.getText().toString().endsWith(",")&&!sendMail_tv_man.getText().toString().endsWith(" ")) {
					sendMail_tv_man.append(",");
				}
				boolean haoFault = false;
				ArrayList<String> faultmail = null;
				if (mailrecevicerList!=null&&mailrecevicerList.size()>0) {
					for (DxReceiverDTO info : mailrecevicerList) {
						if (!isEmail(info.getReceiver())) {
							haoFault = true;
							if (faultmail==null) {
								faultmail = new ArrayList<String>();
							}
							faultmail.add(info.getReceiver());
						}
					}
				}
				if (haoFault) {
					String message = "以下收件人地址存在格式错误:";
					for (final String s : faultmail) {
						message+=s+",";
					}
					// Drops the comma after the last bad address; faultmail is non-null here
					// because haoFault is set only after adding to it.
					message = message.substring(0, message.length()-1);
					final AlertDialog alert = new AlertDialog(context, "错误提示", message);
					alert.setCancleable(true);
					alert.setCancleVisible(View.GONE);
					alert.setOk("确定", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					alert.show();
				}
				if (!haoFault) {
					String content = sendMail_ed_title.getText().toString();
					if (sendtype==1) {
						content = content.replace("Re:", "");
					}
					if (sendtype==2) {
						content = content.replace("Fw:", "");
					}
					if (content.length()<=200) {
						canClick(v, false);
						if (sendtype== 0) {
							WindowsUtils.HideInputManager(DxSendMailActivity.this);
							sendMail();
						}
						if (sendtype== 1) {
							// Replies never send the original's server attachments; files added on
							// this screen still go as upload parts.
							attachments = "";
							transmitMail();
						}
						if (sendtype== 2) {
							transmitMail();
						}
					}else {
						IMToast.getInstance(context).showToast("主题不能超过200字！");
						canClick(v, true);
					}
				}
			}
		});
		

		// Cancel finishes directly when the form is empty and otherwise asks about saving a draft;
		// the button is re-enabled right away because the dialog, not the click, does the work.
		app_back_lin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				canClick(v, false);
				WindowsUtils.HideInputManager(DxSendMailActivity.this);
				isSaveToGarbin();
				canClick(v, true);
			}
		});
		// The picker gets a copy of the current contacts, so it cannot change this list; its
		// result codes 100 and 200 are handled in onActivityResult.
		sendMail_iv_adduser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isAddUser = true;
				sendMail_tv_man.clearFocus();
				Intent intent = new Intent(context, MailChooseContactsActivity.class);
				intent.putExtra("id", new ArrayList<DxReceiverDTO>(recevicerList));
				startActivityForResult(intent, 100);
			}
		});

	}

	/**
	 * Saves the form as a draft (status "0") through the same endpoint as sending. Success posts 8
	 * and failure 4. mailFolderId is passed as the old id, so the previous local copy is deleted
	 * once the server returns the new draft id.
	 */
	private void saveToCaoGao() {
		handler.sendEmptyMessage(0);
		String url = CommonUtils.getInstance(context).getServerURl()+ "/lexueserver/mail/sendMail.do";
		String title = sendMail_ed_title.getText().toString();
		String message = sendMail_ed_message.getText().toString();
		
		// A body that is only the signature, apart from surrounding spaces, is reset to the exact
		// signature text.
		if (message.trim().equals(getDefMailSuffix(R.string.app_defmessage,R.string.app_name).trim())) {
			message = getDefMailSuffix(R.string.app_defmessage,R.string.app_name);
		}
		if (mailmessage==null) {
			mailmessage = "";
		}
		message = message.replace("\n", "<br>");
		// Typed addresses and departments join a copy of the contact list, which is serialised as the receiver JSON.
		List<DxReceiverDTO> all = new ArrayList<DxReceiverDTO>(recevicerList);
		all.addAll(departmentRecList);
		all.addAll(mailrecevicerList);
		Gson gson = new Gson();
		String rece = gson.toJson(all);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", "0");
		map.put("receiver", rece);
		map.put("subject", title);
		// An edited draft sends only the typed body. Otherwise new mail gets the short signature,
		// and the quoted original is appended.
		if (isCaogao) {
			map.put("message", message);
		} else {
			if (sendtype==0) {
				message = message
						+ "<br><br><br><br>    "
						+ getDefMailSuffix(R.string.app_defmessage_trim,R.string.app_name);
			}
			map.put("message", message + mailmessage);
		}
		// The folder id and mail id go only when an existing draft is being overwritten; a new
		// draft gets its id from the response.
		if (mailFolderId != null
				&& DxOneMailMessage != null
				&& isCaogao) {
			map.put("id", mailFolderId);
			if (DxOneMailMessage.getId() != null) {
				map.put("mailId", DxOneMailMessage.getId());
			}
		}
		if (DxOneMailMessage != null
				&& DxOneMailMessage.getSenderType() != null) {
			map.put("senderType", DxOneMailMessage.getSenderType());
		}
		map.put("replyMailId", "");
		map.put("forwardMailId", "");
		map.put("attachment", addisNewFile(attachments));
		OperateByMail(map, url, message, 8, 4, mailFolderId);
	}

	/**
	 * Final send (status "1"). A draft body is rebuilt as HTML. Each piece between img tag
	 * openings is replaced by the plain text Html.fromHtml gives for it, while the img openings
	 * stay, so inline images survive. Other mails append the short signature. An empty recipient
	 * field posts message 7.
	 */
	private void sendMail() {
		handler.sendEmptyMessage(0);
		String url = CommonUtils.getInstance(context).getServerURl()+ "/lexueserver/mail/sendMail.do";
		String man = sendMail_tv_man.getText().toString();
		String title = sendMail_ed_title.getText().toString();
		String message;
		if (DxOneMailMessage!=null) {
			if (isCaogao) {
				message = Html.toHtml(sendMail_ed_message.getEditableText());
				String[] parts = message
						.split("<\\s*img\\s*(?:[^>]*)src\\s*=\\s*([^>]+)");
				for (String s : parts) {
					message = message.replace(s, Html.fromHtml(s).toString());
				}

			}else{
				message = sendMail_ed_message.getText().toString();
			}
		}else{
			message = sendMail_ed_message.getText().toString();
		}
		Log.i("xiaole", "message:"+message);
		if (!isCaogao) {
			message = message
					+ "<br><br><br><br>    "
					+ getDefMailSuffix(R.string.app_defmessage_trim,R.string.app_name);

		}else {
			message = message.replace("\n", "<br>");
		}
		
		if (!man.equals("")) {
			List<DxReceiverDTO> all = new ArrayList<DxReceiverDTO>(recevicerList);
			all.addAll(departmentRecList);
			all.addAll(mailrecevicerList);
			Gson gson = new Gson();
			String rece = gson.toJson(all);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("status", "1");
			map.put("receiver", rece);
			map.put("subject", title);
			map.put("message", message);
			// When both are present, mailFolderId overrides the folder id carried by the draft
			// object.
			if (DxOneMailMessage!=null&&DxOneMailMessage.getMailFolderId()!=null) {
				map.put("id", DxOneMailMessage.getMailFolderId());
			}
			if (mailFolderId != null&&DxOneMailMessage!=null) {
					map.put("id", mailFolderId);
			} 
			if (DxOneMailMessage!=null&&DxOneMailMessage.getSenderType()!=null) {
				map.put("senderType", DxOneMailMessage.getSenderType());
			}
			map.put("attachment", addisNewFile(attachments));
			OperateByMail(map, url, message, 1, 2, mailFolderId);
		} else {
			handler.sendEmptyMessage(7);
		}
	}

	/**
	 * Reply or forward send: the typed body, with line breaks turned into <br>, is followed by the
	 * quoted HTML built in message 101. The old id is "", so no local mail is deleted.
	 */
	private void transmitMail() {
		handler.sendEmptyMessage(0);
		String url = CommonUtils.getInstance(context).getServerURl()+ "/lexueserver/mail/sendMail.do";
		String man = sendMail_tv_man.getText().toString();;
		String title = sendMail_ed_title.getText().toString();
		String message = sendMail_ed_message.getText().toString();
		message = message.replace("\n", "<br>");
		List<DxReceiverDTO> all = new ArrayList<DxReceiverDTO>(recevicerList);
		all.addAll(departmentRecList);
		all.addAll(mailrecevicerList);
		Gson gson = new Gson();
		String rece = gson.toJson(all);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", "1");
		map.put("receiver", rece);
		map.put("subject", title);
		map.put("message", message + mailmessage);
		map.put("attachment", addisNewFile(attachments));
		if (!man.equals("")) {
			OperateByMail(map, url, message + mailmessage, 11, 2, "");
		} else {
			handler.sendEmptyMessage(7);
		}
	}

	/**
	 * Builds a multipart body on a worker thread: one file part per new attachment, then each map
	 * entry as a UTF-8 text part, and posts it. A draft save (8) parses the returned id; any other
	 * call counts every non-blank response as success. Every exception branch posts failKey.
	 */
	private void OperateByMail(final HashMap<String, String> map, final String url,
			String message, final int successKey, final int failKey,
			final String oldid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String charset = "UTF-8";
					Charset utf8 = Charset.forName(charset);
					MultipartEntity multipart = new MultipartEntity();
					for (int i=0;i<uploadAttaList.size();i++) {
						File file = uploadAttaList.get(i);
						String fileName = file.getName();
						// The part name joins the file name and index, so two files both named
						// "a.png" go as "a.png0" and "a.png1" instead of one replacing the other;
						// the file name is URL-encoded.
						multipart.addPart(fileName+i, new FileBody(file, URLEncoder.encode(fileName, "UTF-8"), "application/octet-stream", "UTF-8"));
					}
					Set<String> key = map.keySet();
					Iterator<String> iterator = key.iterator();
					while (iterator.hasNext()) {
						String name = iterator.next();
						multipart.addPart(name, new StringBody(map.get(name), utf8));
					}
					String response = HttpUtils.postFileUri(context,url, multipart);
					if (8==successKey) {
						if (response != null && !response.trim().equals("")) {
							try {
								List<FanHuiInfo> fanhuilist = GetMailInfo.fanhuiValue(response);
								if (fanhuilist!=null&&!fanhuilist.isEmpty()) {
									newid = fanhuilist.get(0).getId();
									if (StringUtils.isNotBlank(oldid)) {
										databasemanager = DataBaseManager.getInstance(context);
										databasemanager.deteleMail(oldid);
									}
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
					}else{
						if (response != null && !response.trim().equals("")) {
							if (isCaogao&&StringUtils.isNotBlank(oldid)) {
								databasemanager = DataBaseManager.getInstance(context);
								databasemanager.deteleMail(oldid);
							}
							handler.sendEmptyMessage(successKey);
						} else {
							handler.sendEmptyMessage(failKey);
						}
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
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
	}

	/**
	 * Yes runs the same address and subject checks as send before saving a draft, and the prompt
	 * closes either way. Cancel throws the compose away and resets the shared counters.
	 */
	private void quitDialog() {
		final AlertDialog alert = new AlertDialog(
				this,
				getResources().getString(R.string.quitDialogInfo),
				"是否存为草稿?");
		alert.setOk(getResources().getString(R.string.yes), new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean haoFault = false;
				ArrayList<String> faultmail = null;
				if (mailrecevicerList!=null&&mailrecevicerList.size()>0) {
					for (DxReceiverDTO info : mailrecevicerList) {
						if (!isEmail(info.getReceiver())) {
							haoFault = true;
							if (faultmail==null) {
								faultmail = new ArrayList<String>();
							}
							faultmail.add(info.getReceiver());
						}
					}
				}
				if (haoFault) {
					String message = "以下收件人地址存在格式错误:";
					for (final String s : faultmail) {
						message+=s+",";
					}
					message = message.substring(0, message.length()-1);
					final AlertDialog alert1 = new AlertDialog(context, "错误提示", message);
					alert1.setCancleable(true);
					alert1.setCancleVisible(View.GONE);
					alert1.setOk("确定", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alert1.dismiss();
						}
					});
					alert1.show();
				}else{
					String content = sendMail_ed_title.getText().toString();
					if (sendtype==1) {
						content = content.replace("Re:", "");
					}
					if (sendtype==2) {
						content = content.replace("Fw:", "");
					}
					if (content.length()<=200) {
						saveToCaoGao();
					}else {
						IMToast.getInstance(context).showToast("主题不能超过200字！");
					}
				}
				
				alert.dismiss();
			}
		});
		alert.setCancle(getResources().getString(R.string.cancle), new OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				DxSendMailActivity.this.finish();
				app_back_lin.setEnabled(true);
				BitmapDto.count = 0;
				BitmapDto.size =0;
			}
		});
		alert.show();
	}

	/**
	 * Back first leaves attachment delete mode; otherwise it takes the same path as the cancel
	 * button. It always returns true, so the default back handling never closes the screen on its
	 * own.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDel) {
				isDel = false;
				for (AttachmentFile a : attachmentList) {
					a.setDel(false);
				}
				attachmentAdapter.setList(attachmentList);
				return true;
			}
			isSaveToGarbin();
			app_back_lin.setEnabled(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Closes without asking only when recipients, subject and body are blank and no attachment is
	 * counted; anything else opens the save-draft prompt.
	 */
	private void isSaveToGarbin() {
		String man = sendMail_tv_man.getText().toString();;
		String title = sendMail_ed_title.getText().toString();
		String message = sendMail_ed_message.getText().toString();
		if (man.equals("") && title.equals("") && message.trim().equals("")&&BitmapDto.count==0) {
			DxSendMailActivity.this.finish();
			BitmapDto.count = 0;
			BitmapDto.size =0;
		} else {
			quitDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fetches the draft's full body and attachments by folder id and copies them into the existing
	 * object, keeping its other fields, then posts 100. Only a non-empty response is parsed; parse
	 * and network errors post 4.
	 */
	private void getMailMessage() {
		handler.sendEmptyMessage(0);
		Map map = new HashMap<String, String>();
		if (DxOneMailMessage != null) {
			map.put("id", DxOneMailMessage.getMailFolderId());
			VolleyUtils
					.getInstance()
					.addToRequestQueue(
							new StringPostRequest(CommonUtils
									.getInstance(context).getServerURl()
									+ "/lexueserver/mail/view.do", map,
									new Listener<String>() {

										@Override
										public void onResponse(String message) {
											if (message != null
													&& !"".equals(message)) {
												try {
													Gson gson = new Gson();
													DxOneMailMessage newNetMail = gson
															.fromJson(message,
																	DxOneMailMessage.class);
													if (newNetMail != null) {
														DxOneMailMessage
																.setMessage(newNetMail
																		.getMessage());
														DxOneMailMessage
																.setAttachments(newNetMail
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
												VolleyError error) {
											handler.sendEmptyMessage(4);
										}
									}), "DxSendMailActivity");
		}
	}

	/* 判断发送人是否存在收件人列表 */
	private DxReceiverDTO isContain(String userid) {
		for (DxReceiverDTO info : recevicerList) {
			if (info.getReceiver().equals(userid)) {
				return info;
			}
		}
		return null;
	}

	private void getUserData() {
	}

	/**
	 * Clears every check flag in userList when the screen closes.
	 */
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

	/**
	 * Two-level contact chooser over userList: groups hold Persons, and checking rows adds or
	 * removes matching entries in recevicerList.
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

		/**
		 * Inflates a fresh row on every call, so the checkbox starts unchecked and is set only for
		 * checked people. The listener is attached after setChecked, so the initial state does not
		 * trigger it.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final Person user = (Person) userList.get(groupPosition).getList()
					.get(childPosition);
			ViewHolder holder = null;
			View v = LayoutInflater.from(context).inflate(
					R.layout.app_elist_second_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.name.setText(user.getName());
			holder.cb = (CheckBox) v.findViewById(R.id.check);
			if (user.isIscheck()) {
				holder.cb.setChecked(true);
			}
			holder.cb.setOnCheckedChangeListener(new ChildCheckedChangeListener(
					user));
			return v;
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

		/**
		 * Tapping the name expands or collapses the group. The group checkbox sets every member's
		 * flag. When checking, a person is added only if isContain finds no entry; when
		 * unchecking, the entry is removed. notifyDataSetChanged then redraws the member rows.
		 */
		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded,
				View convertView, ViewGroup parent) {
			String text = userList.get(groupPosition).getGroupName();
			View view = LayoutInflater.from(context).inflate(
					R.layout.app_dialog_first_item, null);
			cb = (CheckBox) view.findViewById(R.id.group_check);
			TextView name = (TextView) view.findViewById(R.id.groupName);
			name.setText(text);
			final ExpandableListView elv = (ExpandableListView) parent;
			name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isExpanded) {
						elv.collapseGroup(groupPosition);
					} else {
						elv.expandGroup(groupPosition);
					}
				}
			});
			// Set before the listener is attached, so showing the stored state does not add or
			// remove recipients.
			cb.setChecked(userList.get(groupPosition).isCheckedGroup());
			
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					userList.get(groupPosition).setCheckedGroup(isChecked);
					for (Person cu : userList.get(groupPosition).getList()) {
						cu.setIscheck(isChecked);
						if (isChecked) {
							if (!recevicerList.contains(isContain(cu.getUserId()))) {
								DxReceiverDTO recevicer = new DxReceiverDTO();
								recevicer.setReceiver(cu.getUserId());
								recevicer.setReceiverName(cu.getName());
								recevicer.setReceiverType("normal");
								recevicerList.add(recevicer);
							}
						}else {
							DxReceiverDTO recevicer = isContain(cu.getUserId());
							if (recevicer!=null) {
								recevicerList.remove(recevicer);
							}
						}
					}
					RosterViewAdapter.this
					.notifyDataSetChanged();
				}
			});
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {
			TextView name;
			CheckBox cb;
		}

		/**
		 * A Person may appear in several groups; the flag is copied to each equal instance before
		 * the recipient list changes. Checking adds a new entry without a duplicate check.
		 */
		private class ChildCheckedChangeListener implements
				OnCheckedChangeListener {
			private Person user;

			public ChildCheckedChangeListener(Person user) {
				this.user = user;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				singAllSamePerson(user, isChecked);
				if (isChecked) {
					DxReceiverDTO recevicer = new DxReceiverDTO();
					recevicer.setReceiver(user.getUserId());
					recevicer.setReceiverName(user.getName());
					recevicer.setReceiverType("normal");
					recevicerList.add(recevicer);
				}else {
					DxReceiverDTO recevicer = isContain(user.getUserId());
					if (recevicer!=null) {
						recevicerList.remove(recevicer);
					}
				}

			}

			private void singAllSamePerson(Person user, boolean isCheck) {
				for (UserInfo info : userList) {
					if (info.getList().contains(user)) {
						Person temp = info.getList().get(
								info.getList().indexOf(user));
						temp.setIscheck(isCheck);
					}
				}
			}
		}

	}
	
	/**
	 * Result codes 100 and 200 come from the contact picker. 100 returns ids that are resolved to
	 * names on a worker thread and added when absent. 200 replaces the contact list outright. Both
	 * then post 15 to redraw the field.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			ProgressDialogView(true);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ArrayList<String> list = data.getStringArrayListExtra("id");
					boolean isqun = false;
					String tid=""; 
					// In a group inbox reply, the original sender's teacher id is shown with
					// sendName instead of the directory name.
					if (INBOX==2&&sendtype==1) {
						isqun = true;
						tid = GlobalShared.getPersonMapbyUserId(context).get(sendid).getTeacherId();
					}
					for (String str : list) {
						if (GlobalShared.getPersonMapbyId(context).get(str)!=null) {
							DxReceiverDTO info = new DxReceiverDTO();
							info.setReceiver(str);
							String name;
							if (isqun&&str.equals(tid)) {
								name = sendName;
							}else{
							name = GlobalShared.getPersonMapbyId(context).get(str).getName();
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
		}else if (resultCode==200) {
			ProgressDialogView(true);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					recevicerList = (ArrayList<DxReceiverDTO>) data.getSerializableExtra("id");
					handler.sendEmptyMessage(15);
				}
			}).start();
		}
		
		// RESULT_OK adds attachments by request code: 200 camera (size from the stream), 300 file
		// pickers (paths in "list_data") and 400 album (paths in BitmapDto.drr). Each new file
		// goes to both the display list and the upload list.
		if (resultCode==RESULT_OK) {
			if (requestCode==200) {
				 try {
				  if (mCurrentPhotoFile != null&& mCurrentPhotoFile.exists()) {
				   FileInputStream fis = new FileInputStream(mCurrentPhotoFile);
				   attachmentList.add(new AttachmentFile(photoPath.substring(photoPath.lastIndexOf("/")+1), fis.available()));
				   uploadAttaList.add(mCurrentPhotoFile);
				   BitmapDto.count+=1;
				   BitmapDto.size+=fis.available();
				   fis.close();
				  }
				 } catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if (requestCode==300) {
				List<String> files = data.getStringArrayListExtra("list_data");
				if (!CollectionUtil.isEmpty(files)) {
					for (String originalPath : files) {
						if (!StringUtils.isEmpty(originalPath)) {
							File file = new File(originalPath);
							attachmentList.add(new AttachmentFile(file.getName(), (int)file.length()));
							uploadAttaList.add(file);
						}
					}
				}
			}else if (requestCode==400) {
				 if (!CollectionUtil.isEmpty(BitmapDto.drr)) {
					 for (String originalPath : BitmapDto.drr) {
					  if (!StringUtils.isEmpty(originalPath)) {
					   File file = new File(originalPath);
					   attachmentList.add(new AttachmentFile(file.getName(), (int)file.length()));
					   uploadAttaList.add(file);
					  }
					 }
				}
			}
			
			if (attachmentAdapter==null&&attachmentList!=null&&attachmentList.size()>0) {
				attachmentAdapter = new AddAttachmentAdapter(context, attachmentList, handler);
				attachmentLv.setAdapter(attachmentAdapter);
			}else if (attachmentAdapter!=null&&attachmentList!=null&&attachmentList.size()>0) {
				attachmentAdapter.setList(attachmentList);
			}
			if (attachmentList!=null&&attachmentList.size()>0) {
				numAttachmentAdd.setText(String.valueOf(attachmentList.size()));
			}
		}
		// A cancelled album still adds whatever paths it left in BitmapDto.drr, then calls
		// BitmapDto.destory.
		if (resultCode == RESULT_CANCELED&&requestCode==400) {
			if (!CollectionUtil.isEmpty(BitmapDto.drr)) {
				 for (String originalPath : BitmapDto.drr) {
					  if (!StringUtils.isEmpty(originalPath)) {
					   File file = new File(originalPath);
					   attachmentList.add(new AttachmentFile(file.getName(), (int)file.length()));
					   uploadAttaList.add(file);
					  }
					 }
				}
			BitmapDto.destory(context);
			if (attachmentAdapter==null&&attachmentList!=null&&attachmentList.size()>0) {
				attachmentAdapter = new AddAttachmentAdapter(context, attachmentList, handler);
				attachmentLv.setAdapter(attachmentAdapter);
			}else if (attachmentAdapter!=null&&attachmentList!=null&&attachmentList.size()>0) {
				attachmentAdapter.setList(attachmentList);
			}
			if (attachmentList!=null&&attachmentList.size()>0) {
				numAttachmentAdd.setText(String.valueOf(attachmentList.size()));
			}
		}
	}
	
	/**
	 * The quoted 'IMG' is a literal, so names follow IMG_yyyyMMdd_HHmmss.png in local time; two
	 * shots in the same second get the same name.
	 */
	private String getPhotoFileName() {// 命名当前时间为照片名
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}
	
	/**
	 * Returns null for "", otherwise the parsed attachment list.
	 */
	private List<AttachmentFile> jsonToList(String json){
		Gson gson = new Gson();
		Type listType = new TypeToken<List<AttachmentFile>>() {
		}.getType();
		return  json.equals("")?null:(List<AttachmentFile>) gson.fromJson(json, listType);
	}
	
	/**
	 * Re-serialises the attachments JSON as NewAttachment objects, adding "newFile":false to each
	 * existing file. "" stays "", malformed JSON gives "", and null input is returned unchanged.
	 */
	private String addisNewFile(String json){
		String result = "";
		Gson gson = null;
		Type listType = null;
		if (json!=null) {
			if (json.equals("")) {
				return result;
			}else {
				try {
					gson = new Gson();
					listType = new TypeToken<List<AttachmentFile>>() {
					}.getType();
					List<AttachmentFile> list = gson.fromJson(json, listType);
					List<NewAttachment> newlist = new ArrayList<NewAttachment>();
					for (AttachmentFile af : list) {
						newlist.add(new NewAttachment(af.getFileName(),af.getFilePath(),af.getFileSize()));
					}
					result = gson.toJson(newlist);
					return result;
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					return result;
				}
			}
		}
		return json;
	}
	
	/**
	 * Upload form of an existing attachment: name, server path, size, and a newFile flag that
	 * defaults to false.
	 */
	class NewAttachment{
		
		private String fileName;
		private String filePath;
		private int fileSize;
		private boolean newFile = false;
		
		public NewAttachment(String name, String url, int fileSize) {
			super();
			this.fileName = name;
			this.filePath = url;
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
	 * Maps receiver type names to codes: normal 0, copy 1, secret 2, separate 3; any other string
	 * also gives 0.
	 */
	private int typeConverse(String type){
		if (type.equals("normal")) {
			return 0;
		}else if (type.equals("copy")) {
			return 1;
		}else if (type.equals("secret")) {
			return 2;
		}else if (type.equals("separate")) {
			return 3;
		}
		return 0;
	}
	
	private void canClick(View v,boolean flag){
		v.setEnabled(flag);
	}
	
	/**
	 * Removes duplicates by equals and hashCode through a HashSet; the list's original order is
	 * lost.
	 */
	public void removeCF(List list){
		 HashSet h = new HashSet(list);  
	     list.clear();  
	     list.addAll(h);  
	}

	/**
	 * Creates an empty mail object on first use, so callers never get null.
	 */
	public DxOneMailMessage getDxOneMailMessage() {
		if (DxOneMailMessage==null) {
			DxOneMailMessage = new DxOneMailMessage();
		}
		return DxOneMailMessage;
	}
	
	/**
	 * Formats the first string resource with the second resource's text as its one argument, e.g.
	 * a signature line that names the app.
	 */
	private String getDefMailSuffix(int first,int secend){
		return context.getString(first, context.getString(secend));
	}
}
