/*
 * Defines brace-wrapped placeholder tokens and two HTML templates built from them, one quoting the
 * original mail in a reply and one in a forward; callers replace each token with real values
 * before sending.
 */
package com.belterix.mail_2.request;

public class SendMailReplaceKey {
	public static final String message = "{message}"; // web站内信
	public static final String Forward_CopyNames = "{CopyNames}";
	public static final String Forward_receiverNames = "{receiverNames}";
	public static final String Forward_subject = "{subject}";
	public static final String sendDate = "{sendDate}";
	public static final String senderName = "{senderName}";

	/**
	 * Receiver names and copy names are joined with nothing between them, so any separator must be
	 * part of the replacement values.
	 */
	public static String Forward_WebMessage = "<br><br><br><br><div id=\"divNeteaseMailCard\"></div><br>"
			+ "<div id=\"isForwardContent\"><div style=\"font-size: 14px;color:#000;\">-------- 转发邮件信息 --------</div>"
			+ "<div style=\"background:#efefef;font-size:12px;padding:8px\">"
			+ "发件人："
			+ senderName
			+ "<br><br><br>"
			+ "发送日期："
			+ sendDate
			+ "<br><br><br>"
			+ "收件人："
			+ Forward_receiverNames
			+ ""
			+ Forward_CopyNames
			+ "<br><br><br>"
			+ "主题："
			+ Forward_subject
			+ "<br>"
			+ "</div>"
			+ "<div style=\"margin-top:5px\">"
			+ message
			+ "</div><br><br></div>";

	/**
	 * Reply template: the send date and sender name introduce the original message, which is
	 * quoted inside a blockquote with a grey left border.
	 */
	public static String Reply_WebMessage = "<br><br>在 " + sendDate + "，"
			+ senderName + "写道：<br><blockquote id=\"isReplyContent\""  
			+ " style=\"padding-left: 1ex; margin: 0px 0px 0px 0.8ex; border-left-color: rgb(204, 204, 204); border-left-width: 1px; border-left-style: solid;\">"
			+ message + "</blockquote><br><br>";
}
