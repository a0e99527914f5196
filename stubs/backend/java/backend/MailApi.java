// Stands in for the school server's mail: the mailboxes (/lexueserver/mail/*), the old mobile mail (/lexueserver/mobile/mail/*), attachment download and the chat note to receivers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class MailApi {

	/** The app's mail marker in a chat note: the text after the last "=" up to the last "$" is the mail id. */
	static final String NOTE_MARKER = "defb6e7f908749bd97162ea3058c7b81";
	private static final int PAGE = 20;
	private static final int OLD_PAGE = 10;

	static void register(final Backend b) {
		final Store store = b.store();
		final String[] folders = { "inbox", "sendbox", "groupbox", "star", "draftbox", "garbage" };
		for (final String folder : folders) {
			b.on("/lexueserver/mail/" + folder + "/queryMailList.do", new Backend.Endpoint() {
				@Override
				public void serve(Call call) throws IOException {
					Store.User caller = call.caller();
					if (caller == null) {
						call.sessionTimeout();
						return;
					}
					List<Store.MailCopy> list = copies(store, caller.username, folder);
					String after = call.param("scrq");
					int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
					JsonArray rows = new JsonArray();
					int unread = 0;
					int i = 0;
					for (Store.MailCopy c : list) {
						unread += c.readed == 0 ? 1 : 0;
						if (after != null ? mail(store, c).sendDate.compareTo(after) > 0 : i >= (page - 1) * PAGE && i < page * PAGE) {
							rows.add(json(store, c, false));
						}
						i++;
					}
					JsonObject o = new JsonObject();
					o.addProperty("total", list.size());
					o.addProperty("unreadCount", unread);
					o.add("mailList", rows);
					call.json(o);
				}
			});
		}

		b.on("/lexueserver/mail/view.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User caller = call.caller();
				if (caller == null) {
					call.sessionTimeout();
					return;
				}
				Store.MailCopy found = null;
				for (Store.MailCopy c : store.mailCopies) {
					if (c.owner.equals(caller.username) && (c.id.equals(call.param("id")) || c.mailId.equals(call.param("mailId")))) {
						found = c;
					}
				}
				if (found == null) {
					call.text("false\n");
				} else {
					call.json(json(store, found, true));
				}
			}
		});

		b.on("/lexueserver/mail/updateMailReadInfo.do", new Each(store) {
			void apply(Call call, Store.MailCopy c) {
				c.readed = "true".equals(call.param("readed")) ? 1 : 0;
			}
		});
		b.on("/lexueserver/mail/star.do", new Each(store) {
			void apply(Call call, Store.MailCopy c) {
				c.star = "true".equals(call.param("isCancel")) ? 0 : 1;
			}
		});
		b.on("/lexueserver/mail/updateMail2Delete.do", new Each(store) {
			void apply(Call call, Store.MailCopy c) {
				if (!"garbage".equals(c.folder)) {
					c.from = c.folder;
					c.folder = "garbage";
				}
			}
		});
		b.on("/lexueserver/mail/move2otherFolder.do", new Each(store) {
			void apply(Call call, Store.MailCopy c) {
				c.folder = call.param("targetFolder");
			}
		});
		b.on("/lexueserver/mail/delete.do", new Each(store) {
			void apply(Call call, Store.MailCopy c) {
				store.mailCopies.remove(c);
			}
		});

		b.on("/lexueserver/mail/statAllEmails.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User caller = call.caller();
				if (caller == null) {
					call.sessionTimeout();
					return;
				}
				JsonObject o = new JsonObject();
				o.addProperty("inbox", unread(copies(store, caller.username, "inbox")));
				o.addProperty("groupbox", unread(copies(store, caller.username, "groupbox")));
				o.addProperty("draftbox", copies(store, caller.username, "draftbox").size());
				call.json(o);
			}
		});

		// 发信 status 1，存草稿 status 0 (multipart from the compose screen, a form from a draft's detail)
		b.on("/lexueserver/mail/sendMail.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User caller = call.caller();
				if (caller == null) {
					call.sessionTimeout();
					return;
				}
				Store.MailCopy draft = ownCopy(store, caller.username, call.param("id"));
				if (draft != null && !"draftbox".equals(draft.folder)) {
					draft = null;
				}
				Store.Mail mail = draft != null ? mail(store, draft) : new Store.Mail();
				mail.sender = caller.username;
				mail.subject = orEmpty(call.param("subject"));
				mail.message = orEmpty(call.param("message"));
				mail.sendDate = now();
				mail.receivers = receivers(store, call.param("receiver"));
				mail.attachments = attachments(store, call);
				if (draft == null) {
					mail.id = "m" + (++store.mailSeq);
					store.mails.add(mail);
				}
				if ("0".equals(call.param("status"))) {
					if (draft == null) {
						draft = addCopy(store, mail, caller.username, "draftbox", 1);
					}
					JsonArray reply = new JsonArray();
					JsonObject o = new JsonObject();
					o.addProperty("id", draft.id);
					reply.add(o);
					call.json(reply);
					return;
				}
				if (draft != null) {
					store.mailCopies.remove(draft);
				}
				deliver(b, store, mail, caller);
				call.text("true");
			}
		});

		b.on("/lexueserver/ios/common/downloadFile.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.MailFile f = file(store, call.param("path"));
				call.send("application/octet-stream", f == null ? new byte[0] : Base64.getDecoder().decode(f.content));
			}
		});

		registerOld(b, store);
	}

	/** The old mobile mail: inbox, sent and draft lists, read, delete, send and save. */
	private static void registerOld(final Backend b, final Store store) {
		final String[][] lists = { { "getMailListReceive.do", "inbox" }, { "getMailListSend.do", "sendbox" },
				{ "getMailListDraft.do", "draftbox" } };
		for (final String[] list : lists) {
			b.on("/lexueserver/mobile/mail/" + list[0], new Backend.Endpoint() {
				@Override
				public void serve(Call call) throws IOException {
					Store.User caller = call.caller();
					if (caller == null) {
						call.sessionTimeout();
						return;
					}
					List<Store.MailCopy> copies = copies(store, caller.username, list[1]);
					int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
					JsonArray rows = new JsonArray();
					for (int i = (page - 1) * OLD_PAGE; i < copies.size() && i < page * OLD_PAGE; i++) {
						rows.add(oldJson(store, copies.get(i)));
					}
					call.json(rows);
				}
			});
		}
		b.on("/lexueserver/mobile/mail/readMail.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User caller = call.caller();
				Store.MailCopy c = caller == null ? null : ownCopy(store, caller.username, call.param("infomationId"));
				if (c != null) {
					c.readed = 1;
				}
				result(call, c);
			}
		});
		b.on("/lexueserver/mobile/mail/deleteMail.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User caller = call.caller();
				Store.MailCopy c = caller == null ? null : ownCopy(store, caller.username, call.param("infoTransceiverId"));
				if (c != null) {
					store.mailCopies.remove(c);
				}
				result(call, c);
			}
		});
		Backend.Endpoint send = new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User caller = call.caller();
				if (caller == null) {
					call.sessionTimeout();
					return;
				}
				Store.MailCopy draft = ownCopy(store, caller.username, call.param("infoTransceiverId"));
				if (draft != null && !"draftbox".equals(draft.folder)) {
					draft = null;
				}
				Store.Mail mail = draft != null ? mail(store, draft) : new Store.Mail();
				mail.sender = caller.username;
				mail.subject = orEmpty(call.param("xxbt"));
				mail.message = orEmpty(call.param("info"));
				mail.sendDate = now();
				mail.receivers = new ArrayList<Store.MailReceiver>();
				for (String name : orEmpty(call.param("receivers")).split(",")) {
					Store.User u = store.user(name.trim());
					if (u != null && !u.system) {
						mail.receivers.add(receiver(u.userId, u.name));
					}
				}
				Store.Mail forwarded = mailById(store, call.param("mailId"));
				if (forwarded != null) {
					mail.attachments = forwarded.attachments;
				}
				if (draft == null) {
					mail.id = "m" + (++store.mailSeq);
					store.mails.add(mail);
				}
				if ("draft".equals(call.param("xxzt"))) {
					if (draft == null) {
						draft = addCopy(store, mail, caller.username, "draftbox", 1);
					}
					result(call, draft);
					return;
				}
				if (draft != null) {
					store.mailCopies.remove(draft);
				}
				result(call, deliver(b, store, mail, caller));
			}
		};
		b.on("/lexueserver/mobile/mail/sendMail.do", send);
		b.on("/lexueserver/mobile/mail/modifyMail.do", send);
		b.on("/lexueserver/mobile/mail/getMailListCountALL.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User caller = call.caller();
				if (caller == null) {
					call.sessionTimeout();
					return;
				}
				JsonObject o = new JsonObject();
				o.addProperty("mailCount", String.valueOf(copies(store, caller.username, "inbox").size()));
				o.addProperty("notReadCount", String.valueOf(unread(copies(store, caller.username, "inbox"))));
				o.addProperty("sendCount", String.valueOf(copies(store, caller.username, "sendbox").size()));
				o.addProperty("draftCount", String.valueOf(copies(store, caller.username, "draftbox").size()));
				call.json(o);
			}
		});
	}

	/** An endpoint that changes each of the caller's copies named in ids (comma separated) and answers true. */
	private abstract static class Each implements Backend.Endpoint {
		private final Store store;

		Each(Store store) {
			this.store = store;
		}

		abstract void apply(Call call, Store.MailCopy c);

		@Override
		public void serve(Call call) throws IOException {
			Store.User caller = call.caller();
			if (caller == null) {
				call.sessionTimeout();
				return;
			}
			for (String id : orEmpty(call.param("ids")).split(",")) {
				Store.MailCopy c = ownCopy(store, caller.username, id.trim());
				if (c != null) {
					apply(call, c);
				}
			}
			call.text("true");
		}
	}

	/** The sender's copy goes to sendbox, one unread copy to each receiver's inbox, with a chat note. */
	private static Store.MailCopy deliver(Backend b, Store store, Store.Mail mail, Store.User sender) {
		Store.MailCopy own = addCopy(store, mail, sender.username, "sendbox", 1);
		List<String> done = new ArrayList<String>();
		for (Store.MailReceiver r : mail.receivers) {
			Store.User u = byUserId(store, r.receiver);
			if (u != null && !done.contains(u.username)) {
				done.add(u.username);
				addCopy(store, mail, u.username, "inbox", 0);
				try {
					b.push().send(u.username, sender.name + "给您发送了一封邮件：" + mail.subject + "[$#" + NOTE_MARKER + "=" + mail.id + "$");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return own;
	}

	private static Store.MailCopy addCopy(Store store, Store.Mail mail, String owner, String folder, int readed) {
		Store.MailCopy c = new Store.MailCopy();
		c.id = "f" + (++store.mailSeq);
		c.mailId = mail.id;
		c.owner = owner;
		c.folder = folder;
		c.readed = readed;
		store.mailCopies.add(c);
		return c;
	}

	/** The receiver JSON the app sends; ids may be userIds, teacherIds or outside addresses. */
	private static List<Store.MailReceiver> receivers(Store store, String json) {
		List<Store.MailReceiver> list = new ArrayList<Store.MailReceiver>();
		if (json == null || json.length() == 0) {
			return list;
		}
		List<Store.MailReceiver> sent = Call.GSON.fromJson(json, new TypeToken<List<Store.MailReceiver>>() {}.getType());
		for (Store.MailReceiver r : sent) {
			Store.User u = byUserId(store, r.receiver);
			if (u == null) {
				u = store.userByTeacherId(r.receiver);
			}
			list.add(u != null ? receiver(u.userId, u.name) : receiver(r.receiver, r.receiver));
			list.get(list.size() - 1).receiverType = r.receiverType == null ? "normal" : r.receiverType;
		}
		return list;
	}

	/** Kept server attachments (by filePath) and the new file parts. */
	static List<Store.MailFile> attachments(Store store, Call call) {
		List<Store.MailFile> list = new ArrayList<Store.MailFile>();
		String json = call.param("attachment");
		if (json != null && json.startsWith("[")) {
			List<Store.MailFile> kept = Call.GSON.fromJson(json, new TypeToken<List<Store.MailFile>>() {}.getType());
			for (Store.MailFile k : kept) {
				Store.MailFile f = file(store, k.filePath);
				if (f != null && !list.contains(f)) {
					list.add(f);
				}
			}
		}
		for (Map.Entry<String, byte[]> e : call.files().entrySet()) {
			Store.MailFile f = new Store.MailFile();
			f.id = "a" + (++store.mailSeq);
			f.fileName = call.fileName(e.getKey());
			f.filePath = "/mail/" + f.id + "/" + f.fileName;
			f.fileSize = e.getValue().length;
			f.content = Base64.getEncoder().encodeToString(e.getValue());
			list.add(f);
		}
		return list;
	}

	/** The kept attachment at that path, of a mail or a Daxing mail; null if none. */
	private static Store.MailFile file(Store store, String path) {
		List<Store.MailFile> all = new ArrayList<Store.MailFile>();
		for (Store.Mail m : store.mails) {
			all.addAll(m.attachments);
		}
		for (Store.DxMail m : store.dxMails) {
			all.addAll(m.attachments);
		}
		for (Store.MailFile f : all) {
			if (f.filePath.equals(path)) {
				return f;
			}
		}
		return null;
	}

	/** The owner's copies in a folder ("star": starred ones anywhere), newest first. */
	static List<Store.MailCopy> copies(final Store store, String owner, String folder) {
		List<Store.MailCopy> list = new ArrayList<Store.MailCopy>();
		for (Store.MailCopy c : store.mailCopies) {
			if (c.owner.equals(owner) && ("star".equals(folder) ? c.star == 1 : folder.equals(c.folder))) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Store.MailCopy>() {
			@Override
			public int compare(Store.MailCopy a, Store.MailCopy b) {
				return mail(store, b).sendDate.compareTo(mail(store, a).sendDate);
			}
		});
		return list;
	}

	private static int unread(List<Store.MailCopy> list) {
		int n = 0;
		for (Store.MailCopy c : list) {
			n += c.readed == 0 ? 1 : 0;
		}
		return n;
	}

	private static Store.MailCopy ownCopy(Store store, String owner, String id) {
		for (Store.MailCopy c : store.mailCopies) {
			if (c.owner.equals(owner) && c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	static Store.Mail mail(Store store, Store.MailCopy c) {
		return mailById(store, c.mailId);
	}

	private static Store.Mail mailById(Store store, String id) {
		for (Store.Mail m : store.mails) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	private static Store.User byUserId(Store store, String userId) {
		for (Store.User u : store.users) {
			if (u.userId.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	private static Store.MailReceiver receiver(String id, String name) {
		Store.MailReceiver r = new Store.MailReceiver();
		r.receiver = id;
		r.receiverName = name;
		r.receiverType = "normal";
		return r;
	}

	/** A copy as the mail_2 screens read it (OneMailMessage); the body only in full. */
	private static JsonObject json(Store store, Store.MailCopy c, boolean full) {
		Store.Mail m = mail(store, c);
		Store.User sender = store.user(m.sender);
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("mailFolderId", c.id);
		o.addProperty("subject", m.subject);
		if (full) {
			o.addProperty("message", m.message);
		}
		o.addProperty("sender", sender.userId);
		o.addProperty("senderName", sender.name);
		o.addProperty("senderType", "person");
		o.addProperty("sendDate", m.sendDate);
		o.addProperty("readed", c.readed);
		o.addProperty("star", c.star);
		o.addProperty("folder", c.folder);
		o.addProperty("attachmentCount", m.attachments.size());
		o.add("attachments", files(full ? m.attachments : new ArrayList<Store.MailFile>()));
		JsonArray receivers = new JsonArray();
		String[] types = { "normal", "copy", "secret", "separate" };
		for (Store.MailReceiver r : m.receivers) {
			JsonObject a = new JsonObject();
			a.addProperty("receiver", r.receiver);
			a.addProperty("receiverName", r.receiverName);
			a.addProperty("receiverType", r.receiverType);
			int type = 0;
			for (int i = 0; i < types.length; i++) {
				type = types[i].equals(r.receiverType) ? i : type;
			}
			a.addProperty("receType", type);
			a.addProperty("type", "member");
			receivers.add(a);
		}
		o.add("receiverList", receivers);
		return o;
	}

	/** Attachments as the mail screens read them (AttachmentFile). */
	static JsonArray files(List<Store.MailFile> attachments) {
		JsonArray files = new JsonArray();
		for (Store.MailFile f : attachments) {
			JsonObject a = new JsonObject();
			a.addProperty("id", f.id);
			a.addProperty("fileName", f.fileName);
			a.addProperty("filePath", f.filePath);
			a.addProperty("fileSize", f.fileSize);
			files.add(a);
		}
		return files;
	}

	/** A copy as the old mobile mail reads it (model.MailMessage). */
	private static JsonObject oldJson(Store store, Store.MailCopy c) {
		Store.Mail m = mail(store, c);
		Store.User sender = store.user(m.sender);
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (Store.MailReceiver r : m.receivers) {
			Store.User u = byUserId(store, r.receiver);
			ids.append(ids.length() > 0 ? "," : "").append(u != null ? u.username : r.receiver);
			names.append(names.length() > 0 ? ";" : "").append(r.receiverName);
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		JsonArray attachs = new JsonArray();
		for (Store.MailFile f : m.attachments) {
			attachs.add(f.fileName);
		}
		o.add("attachs", attachs);
		o.addProperty("scrq", m.sendDate);
		o.addProperty("transceiverId", c.id);
		o.addProperty("trueName", "inbox".equals(c.folder) ? sender.name : names.toString());
		o.addProperty("jzgno", ids.toString());
		o.addProperty("xxbt", m.subject);
		o.addProperty("from_jzgno", sender.username);
		o.addProperty("info", m.message);
		o.addProperty("ydbj", String.valueOf(c.readed));
		o.addProperty("infomation_id", c.id);
		return o;
	}

	private static void result(Call call, Store.MailCopy c) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("result", c != null ? "1" : "0");
		if (c != null) {
			o.addProperty("infomationId", c.id);
		}
		call.json(o);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

}
