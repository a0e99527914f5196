// Stands in for the Daxing deployment's mail server: mailboxes addressed by teacherId or department (/lexueserver/mail/*) and the school/department/people picker (/lexueserver/department/*).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The same /lexueserver/mail/* paths as MailApi (mail_2), for the Daxing client: receivers are
 * teacherIds or departments, a department receiver puts a copy in the group box of its members.
 * A Daxing server answers those paths this way; here it does when the system property
 * backend.daxing is set. The /lexueserver/department/* paths are always served.
 */
class DxMailApi {

	private static final int PAGE = 20;
	private static final int SEARCH_PAGE = 10;
	private static final String MAIL = "/lexueserver/mail/";

	/** An endpoint for logged-in callers only. */
	abstract static class Dx implements Backend.Endpoint {
		@Override
		public void serve(Call call) throws IOException {
			Store.User caller = call.caller();
			if (caller == null) {
				call.sessionTimeout();
			} else {
				serve(call, caller);
			}
		}

		abstract void serve(Call call, Store.User caller) throws IOException;
	}

	static void register(final Backend b) {
		if (System.getProperty("backend.daxing") != null) {
			registerMail(b);
		}
		registerDepartments(b);
	}

	private static void registerMail(final Backend b) {
		final Store store = b.store();
		final String[] folders = { "inbox", "sendbox", "groupbox", "star", "draftbox", "garbage" };
		for (final String folder : folders) {
			// 一页20封，新的在前；scrq 时只给比它新的
			b.on(MAIL + folder + "/queryMailList.do", new Dx() {
				void serve(Call call, Store.User caller) throws IOException {
					List<Store.DxMailCopy> list = copies(store, caller.username, folder);
					String after = call.param("scrq");
					int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
					JsonArray rows = new JsonArray();
					int unread = 0;
					for (int i = 0; i < list.size(); i++) {
						Store.DxMailCopy c = list.get(i);
						unread += c.readed == 0 ? 1 : 0;
						if (after != null ? mail(store, c).sendDate.compareTo(after) > 0 : i >= (page - 1) * PAGE && i < page * PAGE) {
							rows.add(json(store, c, false));
						}
					}
					JsonObject o = new JsonObject();
					o.addProperty("total", list.size());
					o.addProperty("unreadCount", unread);
					o.add("mailList", rows);
					call.json(o);
				}
			});
		}

		b.on(MAIL + "view.do", new Dx() {
			void serve(Call call, Store.User caller) throws IOException {
				Store.DxMailCopy c = copy(store, caller.username, call.param("id"));
				if (c == null && call.param("mailId") != null) {
					for (Store.DxMailCopy x : store.dxMailCopies) {
						if (x.owner.equals(caller.username) && x.mailId.equals(call.param("mailId"))) {
							c = x;
						}
					}
				}
				if (c == null) {
					call.text("false\n");
				} else {
					call.json(json(store, c, true));
				}
			}
		});

		b.on(MAIL + "updateMailReadInfo.do", new Dx() {
			void serve(Call call, Store.User caller) throws IOException {
				for (String id : call.param("ids").split(",")) {
					Store.DxMailCopy c = copy(store, caller.username, id);
					if (c != null) {
						c.readed = "true".equals(call.param("readed")) ? 1 : 0;
					}
				}
				call.text("true");
			}
		});

		// status 1 发送：发件箱一份，每个成员收件箱一份，部门的成员群邮箱一份；status 0 存草稿
		b.on(MAIL + "sendMail.do", new Dx() {
			void serve(Call call, Store.User caller) throws IOException {
				List<Store.DxReceiver> receivers = Call.GSON.fromJson(call.param("receiver"),
						new TypeToken<List<Store.DxReceiver>>() {}.getType());
				Store.DxMailCopy draft = copy(store, caller.username, call.param("id"));
				if (draft != null && !"draftbox".equals(draft.folder)) {
					draft = null;
				}
				Store.DxMail m = new Store.DxMail();
				m.id = "dx" + (++store.dxMailSeq);
				m.sender = caller.username;
				m.subject = call.param("subject");
				m.message = call.param("message");
				m.sendDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				if (receivers != null) {
					m.receivers = receivers;
				}
				m.attachments = MailApi.attachments(store, call);
				if (draft != null) {
					store.dxMailCopies.remove(draft);
				}
				store.dxMails.add(m);
				if ("0".equals(call.param("status"))) {
					Store.DxMailCopy c = add(store, m, caller.username, "draftbox", 1);
					call.text("[{\"id\":\"" + c.mailFolderId + "\"}]");
					return;
				}
				add(store, m, caller.username, "sendbox", 1);
				List<String> got = new ArrayList<String>();
				for (Store.DxReceiver r : m.receivers) {
					if ("department".equals(r.type)) {
						for (Store.User u : store.users) {
							if (!u.system && inDepartment(store, u, r.receiver) && !got.contains(u.username)) {
								add(store, m, u.username, "groupbox", 0);
								got.add(u.username);
							}
						}
					} else {
						Store.User u = store.userByTeacherId(r.receiver);
						if (u != null && !got.contains(u.username)) {
							add(store, m, u.username, "inbox", 0);
							got.add(u.username);
						}
					}
				}
				call.text(m.id);
			}
		});
	}

	private static void registerDepartments(final Backend b) {
		final Store store = b.store();

		// 选学校：children[0] 为本校，其后每组一个地区的学校
		b.on("/lexueserver/department/school.do", new Dx() {
			void serve(Call call, Store.User caller) throws IOException {
				JsonArray children = new JsonArray();
				Store.School own = store.school(caller.schoolId);
				children.add(node(own.id, own.name, "school", ""));
				JsonObject group = node("all", "全部学校", "group", "");
				for (Store.School s : store.schools) {
					group.getAsJsonArray("children").add(node(s.id, s.name, "school", "all"));
				}
				children.add(group);
				JsonObject root = node("", "", "root", "");
				root.add("children", children);
				call.json(root);
			}
		});

		// 一所学校的部门和成员树；成员 id 为 teacherId，一人可在多个部门
		b.on("/lexueserver/department/list.do", new Dx() {
			void serve(Call call, Store.User caller) throws IOException {
				Store.School s = store.school(call.param("schoolId"));
				if (s == null) {
					call.text("");
					return;
				}
				JsonObject root = node(s.id, s.name, "school", "");
				root.add("children", departments(store, s.id, "", s.id));
				call.json(root);
			}
		});

		// 按姓名找老师(全区)，total 为页数
		b.on("/lexueserver/department/queryteacher.do", new Dx() {
			void serve(Call call, Store.User caller) throws IOException {
				String name = call.param("name") == null ? "" : call.param("name");
				int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
				List<Store.User> found = new ArrayList<Store.User>();
				for (Store.User u : store.users) {
					if (!u.system && u.name.contains(name)) {
						found.add(u);
					}
				}
				JsonArray rows = new JsonArray();
				for (int i = (page - 1) * SEARCH_PAGE; i < found.size() && i < page * SEARCH_PAGE; i++) {
					Store.User u = found.get(i);
					JsonObject o = new JsonObject();
					o.addProperty("id", u.teacherId);
					o.addProperty("name", u.name);
					o.addProperty("schoolName", store.school(u.schoolId).name);
					rows.add(o);
				}
				JsonObject o = new JsonObject();
				o.addProperty("total", (found.size() + SEARCH_PAGE - 1) / SEARCH_PAGE);
				o.add("rows", rows);
				call.json(o);
			}
		});
	}

	/** The owner's copies in the folder (star: the starred ones of every folder), newest first. */
	static List<Store.DxMailCopy> copies(final Store store, String owner, String folder) {
		List<Store.DxMailCopy> list = new ArrayList<Store.DxMailCopy>();
		for (Store.DxMailCopy c : store.dxMailCopies) {
			if (c.owner.equals(owner) && ("star".equals(folder) ? c.star == 1 : c.folder.equals(folder))) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Store.DxMailCopy>() {
			@Override
			public int compare(Store.DxMailCopy a, Store.DxMailCopy b) {
				return mail(store, b).sendDate.compareTo(mail(store, a).sendDate);
			}
		});
		return list;
	}

	static Store.DxMailCopy copy(Store store, String owner, String mailFolderId) {
		for (Store.DxMailCopy c : store.dxMailCopies) {
			if (c.owner.equals(owner) && c.mailFolderId.equals(mailFolderId)) {
				return c;
			}
		}
		return null;
	}

	static Store.DxMail mail(Store store, Store.DxMailCopy c) {
		for (Store.DxMail m : store.dxMails) {
			if (m.id.equals(c.mailId)) {
				return m;
			}
		}
		return null;
	}

	private static Store.DxMailCopy add(Store store, Store.DxMail m, String owner, String folder, int readed) {
		Store.DxMailCopy c = new Store.DxMailCopy();
		c.mailFolderId = "dxf" + (++store.dxMailSeq);
		c.mailId = m.id;
		c.owner = owner;
		c.folder = folder;
		c.readed = readed;
		store.dxMailCopies.add(c);
		return c;
	}

	/** Whether the user is in the department or one below it. */
	private static boolean inDepartment(Store store, Store.User u, String departmentId) {
		for (String id : u.departments) {
			for (Store.Department d = store.department(id); d != null; d = store.department(d.fatherId)) {
				if (d.id.equals(departmentId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A list row (body left out, so the detail screen asks view.do) or the whole mail. */
	private static JsonObject json(Store store, Store.DxMailCopy c, boolean whole) {
		Store.DxMail m = mail(store, c);
		Store.User sender = store.user(m.sender);
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("mailFolderId", c.mailFolderId);
		o.addProperty("subject", m.subject == null ? "" : m.subject);
		o.addProperty("message", whole && m.message != null ? m.message : "");
		o.addProperty("sendDate", m.sendDate);
		o.addProperty("sender", sender.userId);
		o.addProperty("senderName", sender.name);
		o.addProperty("senderType", "normal");
		o.addProperty("folder", c.folder);
		o.addProperty("readed", c.readed);
		o.addProperty("star", c.star);
		o.addProperty("urgent", 0);
		o.addProperty("deleted", "garbage".equals(c.folder) ? 1 : 0);
		o.addProperty("reply", 0);
		o.addProperty("replyMailId", "");
		o.addProperty("forwardMailId", "");
		o.addProperty("attachmentCount", m.attachments.size());
		if (whole) {
			o.add("attachments", MailApi.files(m.attachments));
		}
		JsonArray receivers = new JsonArray();
		for (Store.DxReceiver r : m.receivers) {
			JsonObject x = new JsonObject();
			x.addProperty("receiver", r.receiver);
			x.addProperty("receiverName", r.receiverName);
			x.addProperty("receiverType", r.receiverType == null ? "normal" : r.receiverType);
			x.addProperty("type", r.type == null ? "member" : r.type);
			x.addProperty("schoolname", r.schoolname == null ? "" : r.schoolname);
			x.addProperty("teacherId", "department".equals(r.type) ? "" : r.receiver);
			x.addProperty("receType", r.receType);
			receivers.add(x);
		}
		o.add("receiverList", receivers);
		return o;
	}

	private static JsonArray departments(Store store, String schoolId, String fatherId, String nodeFatherId) {
		List<Store.Department> list = new ArrayList<Store.Department>();
		for (Store.Department d : store.departments) {
			if (d.schoolId.equals(schoolId) && d.fatherId.equals(fatherId)) {
				list.add(d);
			}
		}
		Collections.sort(list, new Comparator<Store.Department>() {
			@Override
			public int compare(Store.Department a, Store.Department b) {
				return a.orderNum - b.orderNum;
			}
		});
		JsonArray children = new JsonArray();
		for (Store.Department d : list) {
			JsonObject node = node(d.id, d.name, "department", nodeFatherId);
			JsonArray below = departments(store, schoolId, d.id, d.id);
			for (Store.User u : store.usersOfSchool(schoolId)) {
				if (u.departments.contains(d.id)) {
					below.add(node(u.teacherId, u.name, "member", d.id));
				}
			}
			node.add("children", below);
			children.add(node);
		}
		return children;
	}

	private static JsonObject node(String id, String text, String type, String fatherId) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("text", text);
		o.addProperty("type", type);
		o.addProperty("fatherId", fatherId);
		o.add("children", new JsonArray());
		return o;
	}
}
