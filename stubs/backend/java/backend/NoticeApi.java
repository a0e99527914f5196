// Stands in for the school server's notice endpoints (/lexueserver/mobile/infomation/*): sorts, columns, notices, reads, comments, likes, read statistics, attachments.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NoticeApi {

	private static final String BASE = "/lexueserver/mobile/infomation/";

	/** An endpoint for logged-in callers only; others get sessionTimeout. */
	abstract static class UserEndpoint implements Backend.Endpoint {
		@Override
		public void serve(Call call) throws IOException {
			Store.User user = call.caller();
			if (user == null) {
				call.sessionTimeout();
			} else {
				serve(call, user);
			}
		}

		abstract void serve(Call call, Store.User user) throws IOException;
	}

	static void register(final Backend b) {
		final Store store = b.store();

		b.on(BASE + "sorts.do", new UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				JsonArray list = new JsonArray();
				for (Store.NoticeSort s : store.noticeSorts) {
					JsonObject o = new JsonObject();
					o.addProperty("code", s.code);
					o.addProperty("text", s.text);
					o.addProperty("notreadcount", String.valueOf(unread(store, user, s.code, null)));
					list.add(o);
				}
				call.json(list);
			}
		});

		// 1-based page "start" of the sort's notices (of one column when columnId is given), newest first
		b.on(BASE + "news.do", new UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				List<Store.Notice> list = new ArrayList<Store.Notice>();
				for (Store.Notice n : store.notices) {
					if (visible(n, user) && in(store, n, call.param("code"), call.param("columnId"))) {
						list.add(n);
					}
				}
				Collections.sort(list, new Comparator<Store.Notice>() {
					public int compare(Store.Notice a, Store.Notice c) {
						return c.time.compareTo(a.time);
					}
				});
				int size = Integer.parseInt(call.param("pageSize"));
				int from = (Integer.parseInt(call.param("start")) - 1) * size;
				JsonArray reply = new JsonArray();
				for (int i = Math.max(0, from); i < list.size() && i < from + size; i++) {
					reply.add(noticeJson(store, list.get(i), user));
				}
				call.json(reply);
			}
		});

		b.on(BASE + "columnTree.do", new UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				JsonArray tree = new JsonArray();
				JsonObject map = new JsonObject();
				for (Store.NoticeColumn c : store.noticeColumns) {
					if (c.sortCode.equals(call.param("code"))) {
						String count = String.valueOf(unread(store, user, c.sortCode, c.id));
						JsonObject o = new JsonObject();
						o.addProperty("id", c.id);
						o.addProperty("text", c.text);
						o.addProperty("notreadcount", count);
						o.add("children", new JsonArray());
						tree.add(o);
						map.addProperty(c.id, count);
					}
				}
				JsonObject reply = new JsonObject();
				reply.add("treeNode", tree);
				reply.add("notReadMap", map);
				call.json(reply);
			}
		});

		// the detail; opening it is what marks the notice read
		b.on(BASE + "infomation.do", new UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				Store.Notice n = notice(store, call.param("infomationId"));
				if (n == null || !visible(n, user)) {
					call.text("");
					return;
				}
				if (n.receivers.contains(user.username) && !n.readers.contains(user.username)) {
					n.readers.add(user.username);
				}
				JsonArray attachs = new JsonArray();
				for (Store.NoticeFile f : n.attachs) {
					JsonObject o = new JsonObject();
					o.addProperty("id", f.id);
					o.addProperty("fileName", f.fileName);
					o.addProperty("fileType", f.fileType);
					o.addProperty("fileSize", String.valueOf(f.content.getBytes(StandardCharsets.UTF_8).length));
					o.addProperty("scrq", n.time);
					attachs.add(o);
				}
				JsonObject reply = new JsonObject();
				reply.add("information", noticeJson(store, n, user));
				reply.add("attachs", attachs);
				reply.addProperty("comments", n.comments.size());
				reply.addProperty("readStatus", user.username.equals(n.publisher) ? "show" : "");
				call.json(reply);
			}
		});

		b.on(BASE + "comments.do", new UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				Store.Notice n = notice(store, call.param("infomationId"));
				if (n == null || !visible(n, user)) {
					call.text("");
					return;
				}
				JsonArray parent = new JsonArray();
				JsonArray all = new JsonArray();
				for (int i = n.comments.size() - 1; i >= 0; i--) {
					Store.NoticeComment c = n.comments.get(i);
					JsonObject o = new JsonObject();
					o.addProperty("id", c.id);
					o.addProperty("content", c.content);
					o.addProperty("parentId", c.parentId);
					o.addProperty("userId", store.user(c.user).userId);
					o.addProperty("username", store.user(c.user).name);
					o.addProperty("supportNum", c.likedBy.size());
					o.addProperty("supportCheck", !c.user.equals(user.username) && !c.likedBy.contains(user.username));
					o.addProperty("scrq", c.time + ".0");
					if (c.parentId.length() == 0) {
						parent.add(o);
					}
					all.add(o);
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("lenght", String.valueOf(all.size()));
				reply.add("parent", parent);
				reply.add("all", all);
				call.json(reply);
			}
		});

		// the reply is read by cutting the id out of {"id":"..."}; an empty id is a refusal
		b.on(BASE + "addComment.do", new UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				Store.Notice n = notice(store, call.param("infomationId"));
				String content = call.param("content");
				String parentId = call.param("parentId") == null ? "" : call.param("parentId");
				JsonObject reply = new JsonObject();
				if (n == null || !visible(n, user) || content == null || content.length() == 0 || content.length() > 250
						|| (parentId.length() > 0 && !topLevel(n, parentId))) {
					reply.addProperty("id", "");
				} else {
					Store.NoticeComment c = new Store.NoticeComment();
					c.id = "nc" + (++store.docSeq);
					c.parentId = parentId;
					c.user = user.username;
					c.content = content;
					c.time = now();
					n.comments.add(c);
					reply.addProperty("id", c.id);
				}
				call.json(reply);
			}
		});

		// success is any reply with a 0 in it, a refusal a "msg" without one
		b.on(BASE + "supportComment.do", new UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				Store.NoticeComment c = null;
				for (Store.Notice n : store.notices) {
					for (Store.NoticeComment nc : n.comments) {
						if (nc.id.equals(call.param("commentId")) && visible(n, user)) {
							c = nc;
						}
					}
				}
				JsonObject reply = new JsonObject();
				if (c == null || c.user.equals(user.username) || c.likedBy.contains(user.username)) {
					reply.addProperty("msg", "不能支持自己发布的信息或重复支持");
				} else {
					c.likedBy.add(user.username);
					reply.addProperty("result", "0");
				}
				call.json(reply);
			}
		});

		// for the publisher: receivers grouped by their department, with their read marks
		b.on(BASE + "readStatus.do", new UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				Store.Notice n = notice(store, call.param("infomationId"));
				if (n == null || !user.username.equals(n.publisher)) {
					call.text("");
					return;
				}
				Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
				int read = 0;
				for (String name : n.receivers) {
					Store.User u = store.user(name);
					String key = u.departments.isEmpty() ? store.school(u.schoolId).name : store.department(u.departments.get(0)).name;
					if (!groups.containsKey(key)) {
						groups.put(key, new JsonArray());
					}
					JsonObject o = new JsonObject();
					o.addProperty("name", u.name);
					o.addProperty("readStatus", n.readers.contains(name) ? "1" : "0");
					groups.get(key).add(o);
					read += n.readers.contains(name) ? 1 : 0;
				}
				JsonArray keys = new JsonArray();
				JsonObject gyMap = new JsonObject();
				for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
					keys.add(e.getKey());
					gyMap.add(e.getKey(), e.getValue());
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("readCount", String.valueOf(read));
				reply.addProperty("notreadCount", String.valueOf(n.receivers.size() - read));
				reply.add("keyList", keys);
				reply.add("gyMap", gyMap);
				call.json(reply);
			}
		});

		// notice attachments: path=/infomation/<noticeId>/<attId>.<type>; any other path goes to the endpoint registered before
		final String download = "/lexueserver/ios/common/downloadFile.do";
		final Backend.Endpoint other = b.endpoint(download);
		b.on(download, new UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				String[] parts = String.valueOf(call.param("path")).split("/");
				if (parts.length != 4 || !"infomation".equals(parts[1])) {
					if (other != null) {
						other.serve(call);
					} else {
						call.send("application/octet-stream", new byte[0]);
					}
					return;
				}
				Store.Notice n = notice(store, parts[2]);
				if (n != null && visible(n, user)) {
					for (Store.NoticeFile f : n.attachs) {
						if (parts[3].equals(f.id + "." + f.fileType) || parts[3].equals(f.fileName)) {
							call.send("application/octet-stream", f.content.getBytes(StandardCharsets.UTF_8));
							return;
						}
					}
				}
				call.send("application/octet-stream", new byte[0]);
			}
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Store.Notice notice(Store store, String id) {
		for (Store.Notice n : store.notices) {
			if (n.id.equals(id)) {
				return n;
			}
		}
		return null;
	}

	static boolean visible(Store.Notice n, Store.User user) {
		return n.receivers.contains(user.username) || user.username.equals(n.publisher);
	}

	/** Whether the notice is in that sort and, when columnId is given, that column. */
	private static boolean in(Store store, Store.Notice n, String code, String columnId) {
		for (Store.NoticeColumn c : store.noticeColumns) {
			if (c.id.equals(n.columnId)) {
				return c.sortCode.equals(code) && (columnId == null || columnId.equals(c.id));
			}
		}
		return false;
	}

	private static int unread(Store store, Store.User user, String code, String columnId) {
		int count = 0;
		for (Store.Notice n : store.notices) {
			if (n.receivers.contains(user.username) && !n.readers.contains(user.username) && in(store, n, code, columnId)) {
				count++;
			}
		}
		return count;
	}

	private static boolean topLevel(Store.Notice n, String id) {
		for (Store.NoticeComment c : n.comments) {
			if (c.id.equals(id) && c.parentId.length() == 0) {
				return true;
			}
		}
		return false;
	}

	/** A notice as the caller sees it: ydbj "0" while it is unread for him. */
	private static JsonObject noticeJson(Store store, Store.Notice n, Store.User user) {
		String columnName = "";
		for (Store.NoticeColumn c : store.noticeColumns) {
			if (c.id.equals(n.columnId)) {
				columnName = c.text;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", n.id);
		o.addProperty("xxbt", n.title);
		o.addProperty("fbsj", n.time);
		o.addProperty("scrq", n.time);
		o.addProperty("ydbj", n.receivers.contains(user.username) && !n.readers.contains(user.username) ? "0" : "1");
		o.addProperty("fjrsf", store.user(n.publisher).name);
		o.addProperty("info", n.info);
		o.addProperty("columnId", n.columnId);
		o.addProperty("columnName", columnName);
		o.addProperty("readCount", String.valueOf(n.readers.size()));
		return o;
	}
}
