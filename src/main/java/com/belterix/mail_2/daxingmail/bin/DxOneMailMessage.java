/*
 * Holds one mail as a serializable value, with sender, folder, flags, attachments and receivers
 * typed as DxReceiverDTO. The subject and body getters turn null into an empty string. Two helpers
 * use Gson to turn the attachment and receiver lists into JSON. The edit and checked flags are
 * transient, so they carry list-screen state that stays out of both Java serialization and Gson
 * output.
 */
package com.belterix.mail_2.daxingmail.bin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.belterix.mail_2.info.AttachmentFile;

/**
 * 一封邮件(大兴)，收件人为DxReceiverDTO
 */
public class DxOneMailMessage implements Serializable {

	/**
	 * Fixed so the serialized form keeps one stream identifier instead of one computed from the
	 * class members.
	 */
	private static final long serialVersionUID = 1L;

	private String id;// 邮件id
	private String mailFolderId;// 邮件在文件夹中的id
	private String subject;// 主题
	private String message;// 正文(html)
	private String sendDate;// 发送时间 yyyy-MM-dd HH:mm:ss
	private String sender;// 发件人id
	private String senderName;// 发件人名称
	private String senderType;// 发件人类型, dept为群组邮件
	private String folder;// 所在文件夹 inbox/sendbox/groupbox/star/draftbox/garbage
	private String forwardMailId;
	private String replyMailId;
	private int reply;
	private int readed;// 0未读 1已读
	private int star;// 0未标星 1标星
	private int urgent;// 1紧急
	private int deleted;
	private int attachmentCount;// 附件个数
	/**
	 * Starts as an empty list, so getattachmentsJson returns "" until items are added, or while a
	 * null or empty list is set.
	 */
	private List<AttachmentFile> attachments = new ArrayList<AttachmentFile>();// 附件
	/**
	 * Also starts empty, but getReceiverJson serializes it with no null or empty check, so an
	 * empty list gives "[]" rather than "".
	 */
	private List<DxReceiverDTO> receiverList = new ArrayList<DxReceiverDTO>();// 收件人

	/**
	 * Marked transient, as is checked below, so Java serialization and Gson both skip it and it is
	 * false again on a deserialized copy.
	 */
	private transient boolean edit;// 列表是否编辑状态
	private transient boolean checked;// 编辑时是否选中

	public DxOneMailMessage() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMailFolderId() {
		return mailFolderId;
	}

	public void setMailFolderId(String mailFolderId) {
		this.mailFolderId = mailFolderId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * 草稿再编辑时的主题
	 */
	public String getCaogaoSubject() {
		// Returns "" for a null subject, so callers always get a non-null string to fill the draft
		// form with.
		return subject == null ? "" : subject;
	}

	/**
	 * 正文，没有时为空串
	 */
	public String getMessage() {
		return message == null ? "" : message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderType() {
		return senderType;
	}

	public void setSenderType(String senderType) {
		this.senderType = senderType;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getForwardMailId() {
		return forwardMailId;
	}

	public void setForwardMailId(String forwardMailId) {
		this.forwardMailId = forwardMailId;
	}

	public String getReplyMailId() {
		return replyMailId;
	}

	public void setReplyMailId(String replyMailId) {
		this.replyMailId = replyMailId;
	}

	public int getReply() {
		return reply;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getUrgent() {
		return urgent;
	}

	public void setUrgent(int urgent) {
		this.urgent = urgent;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getAttachmentCount() {
		return attachmentCount;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	public List<AttachmentFile> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<AttachmentFile> attachments) {
		this.attachments = attachments;
	}

	public List<DxReceiverDTO> getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(List<DxReceiverDTO> receiverList) {
		this.receiverList = receiverList;
	}

	/**
	 * 附件列表的json，没有附件时为空串
	 */
	public String getattachmentsJson() {
		// Null and empty lists both give the empty string, so callers can test for "" alone to
		// know there is nothing to send.
		if (attachments == null || attachments.size() == 0) {
			return "";
		}
		return new Gson().toJson(attachments);
	}

	/**
	 * 收件人列表的json
	 */
	public String getReceiverJson() {
		// Has no guard, unlike getattachmentsJson, and writes each receiver under the JSON keys
		// Gson derives from DxReceiverDTO's fields.
		return new Gson().toJson(receiverList);
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
