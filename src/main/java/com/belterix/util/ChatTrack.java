/*
 * Sends XMPP chat messages on a shared thread pool and keeps retrying until the message record
 * stored through DataBaseManager leaves the pending state or the retry budget runs out. A public
 * send call wraps its arguments in a SendTask and queues it. The task sends once, then repeatedly
 * sleeps, rereads the record's success value by id, and resends the stored text while that value
 * is still -1. When the task ends in failure, it marks the record failed with the server time and
 * broadcasts the id. One instance is shared process-wide, so the context of the first caller is
 * the one kept for broadcasts.
 */
package com.belterix.util;

import android.content.Context;
import android.content.Intent;

import com.belterix.capture.client.ui.GlobalShared;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class ChatTrack {

	private Context context;

	private DataBaseManager dataBaseManager;
	/**
	 * Normal sends allow 4 checks at 20-second intervals, and quick sends allow 1 check after 10
	 * seconds; the times are in milliseconds.
	 */
	private final int MAX_SEND_TIMES = 4;
	private final int MIN_SEND_TIMES = 1;
	private final long MAX_SLEEP_TIMES = 1000 * 20;
	private final long MIN_SLEEP_TIMES = 1000 * 10;
	private static ChatTrack chatTrack;
	/**
	 * Each queued task holds its thread through its sleeps, so up to 1024 messages can be tracked
	 * at once; further tasks wait in the pool's queue.
	 */
	private final int nThreads = 1024;
	private ExecutorService executorService;

	private ChatTrack(Context context) {
		this.context = context;
		dataBaseManager = DataBaseManager.getInstance(context);
		executorService = Executors.newFixedThreadPool(nThreads);
	}

	/**
	 * Creation is locked on the class so concurrent first calls build a single instance; the
	 * context of any later call is ignored.
	 */
	public static ChatTrack getInstance(Context context) {
		synchronized (ChatTrack.class) {
			if (chatTrack == null)
				chatTrack = new ChatTrack(context);
		}
		return chatTrack;
	}

	/**
	 * 发送消息
	 * @param chat
	 *            会话
	 * @param message
	 *            文本消息
	 * @param Id
	 *            编号
	 * @param type
	 *            类型
	 * @param maxSendTimes
	 *            最大发送次数
	 * @param sleepTimes
	 *            发送消息重发时间间隔
	 * @throws XMPPException
	 */
	private void sendMessage(Chat chat, String message, String Id, int type,
			long maxSendTimes, long sleepTimes) throws XMPPException {
		SendTask task = new SendTask(chat, Id, message, type, maxSendTimes,
				sleepTimes);
		getExecutorService().execute(task);
	}

	/**
	 * 正常发送消息
	 * 
	 * @param chat
	 *            会话
	 * @param message
	 *            文本消息
	 * @param Id
	 *            编号
	 * @param type
	 *            类型
	 * @throws XMPPException
	 */
	public void sendMessage(Chat chat, String message, String Id, int type)
			throws XMPPException {
		// Trace: the first send goes out at 0 s, and the checks at 20, 40 and 60 s each resend
		// while the value is still -1. The check at 80 s gives up, so there are at most 4
		// transmissions.
		sendMessage(chat, message, Id, type, MAX_SEND_TIMES, MAX_SLEEP_TIMES);
	}

	/**
	 * 快速发送消息(特殊)
	 * 
	 * @param chat
	 *            会话
	 * @param message
	 *            文本消息
	 * @param Id
	 *            编号
	 * @param type
	 *            类型
	 * @throws XMPPException
	 */
	public void sendHasnoNetMessage(Chat chat, String message, String Id,
			int type) throws XMPPException {
		// With one allowed check, the task sends once, waits 10 s, and if the record is still -1
		// marks it failed without any resend.
		sendMessage(chat, message, Id, type, MIN_SEND_TIMES, MIN_SLEEP_TIMES);
	}

	/**
	 * 消息发送失败处理
	 * 
	 * @param Id
	 */
	private void sendFail(String Id) {
		// Stamps the failure with GlobalShared.getServerTime, then broadcasts the id under the
		// extra key "failId".
		dataBaseManager.UpdateMsgSendFail(Id, GlobalShared.getServerTime());
		sendMessageSuccessBroadcast("failId", Id,
				"com.belterix.broadcast.action.sendmessagefail");
	}

	private class SendTask implements Runnable {
		private Chat chat;
		private String message;
		private String Id;
		private int type;
		private long maxSendTimes;
		private long sleepTimes;

		public SendTask(Chat chat, String Id, String message, int type, long maxSendTimes,
				long sleepTimes) {
			this.Id = Id;
			this.chat = chat;
			this.message = message;
			this.type = type;
			this.maxSendTimes = maxSendTimes;
			this.sleepTimes = sleepTimes;
		}

		@Override
		public void run() {
			try {
				trySend(chat, message, Id, type);
				int sendtimes = 0;
				while (true) {
					// Waits before every check, including the first, so the initial send has a
					// full interval to be confirmed.
					Thread.sleep(sleepTimes);
					int key = dataBaseManager.selectMesssage(Id).getSuccess();

					// Any value other than -1 ends tracking; the value 1 is also recorded as a
					// failure, while other values end it quietly.
					if (-1 != key) {
						if (1 == key) {
							sendFail(Id);
						}
						return;
					}
					sendtimes += 1;
					// The count is tested before resending, so the budget counts checks rather
					// than sends.
					if (maxSendTimes == sendtimes) {
						sendFail(Id);
						return;
					}

					// Resends only when a chat exists and the XMPP connection is logged in;
					// otherwise tracking ends as a failure at once.
					if (chat != null && XmppTool.getInstance(context).isXmppLogin()) {
						try {
							// Rereads the text from the stored record and resends it with type 0,
							// whatever type the first send used.
							String message = dataBaseManager.selectMesssage(Id).getMsg();
							trySend(chat, message, Id, 0);
						} catch (XMPPException e) {
							e.printStackTrace();
							sendFail(Id);
							return;
						}
					} else {
						sendFail(Id);
						return;
					}
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
				sendFail(Id);
			} catch (XMPPException | IllegalStateException
					| NullPointerException e) {
				sendFail(Id);
			}
		}
	}

	private void trySend(Chat chat, String message, String Id, int type)
			throws XMPPException, IllegalStateException, NullPointerException {
		// With a null chat nothing is sent and no exception is raised, so the task simply proceeds
		// to its checks.
		if (null != chat) {
			Message msg = new Message();
			msg.setBody(message);
			msg.setProperty("id", Id);
			// Only type 1 is passed through; any other value goes out as type 0.
			if (1 == type) {
				msg.setProperty("type", type);
			} else {
				msg.setProperty("type", 0);
			}
			chat.sendMessage(msg);
		}
	}

	private void sendMessageSuccessBroadcast(String ActionKey, String id,
			String action) {
		Intent intent = new Intent(action);
		intent.putExtra(ActionKey, id);
		context.sendBroadcast(intent);
	}

	public ExecutorService getExecutorService() {
		// Rebuilds the pool with the same size if the field has been cleared.
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(nThreads);
		}
		return executorService;
	}
}
