// Stands in for the school server's document endpoints: the network disk, files shared to a user (save, forward, detail, delete, download, with an XMPP file note), the sky drive and chat screenshots.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class DocumentApi {

	/** In a chat note, the marker that opens the app's documents. */
	static final String FILE_MARKER = "44ebc2c78f6f4d2f9cfa7dc09624dbd4";

	static void register(final Backend b) {
		final Store store = b.store();

		// one folder of the caller's disk, folders then files, newest first, paged over both
		b.on("/lexueserver/resource/personal/client/getFileAndFolderByFolderId.do", new NoticeApi.UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				String id = call.param("id");
				List<Object> items = new ArrayList<Object>();
				for (Store.Folder f : store.folders) {
					if (f.owner.equals(user.username) && f.parentId.equals(id)) {
						items.add(f);
					}
				}
				for (Store.DiskFile f : store.files) {
					if (f.owner.equals(user.username) && f.folderId.equals(id)) {
						items.add(f);
					}
				}
				Collections.sort(items, new Comparator<Object>() {
					public int compare(Object a, Object c) {
						if ((a instanceof Store.Folder) != (c instanceof Store.Folder)) {
							return a instanceof Store.Folder ? -1 : 1;
						}
						return time(c).compareTo(time(a));
					}
				});
				int limit = Integer.parseInt(call.param("limit"));
				int from = (Integer.parseInt(call.param("page")) - 1) * limit;
				JsonArray folders = new JsonArray();
				JsonArray files = new JsonArray();
				for (int i = Math.max(0, from); i < items.size() && i < from + limit; i++) {
					if (items.get(i) instanceof Store.Folder) {
						Store.Folder f = (Store.Folder) items.get(i);
						JsonObject o = new JsonObject();
						o.addProperty("id", f.id);
						o.addProperty("folderName", f.name);
						o.addProperty("scrq", f.time);
						folders.add(o);
					} else {
						files.add(fileJson((Store.DiskFile) items.get(i)));
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("pageCount", (items.size() + limit - 1) / limit);
				reply.add("folderList", folders);
				reply.add("fileList", files);
				call.json(reply);
			}
		});

		b.on("/lexueserver/mobile/disk/queryRcvdFileListing.do", new NoticeApi.UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				List<Store.Share> list = new ArrayList<Store.Share>();
				for (Store.Share s : store.shares) {
					if (s.to.equals(user.username)) {
						list.add(0, s);
					}
				}
				int limit = Integer.parseInt(call.param("limit"));
				int from = (Integer.parseInt(call.param("page")) - 1) * limit;
				JsonArray files = new JsonArray();
				for (int i = Math.max(0, from); i < list.size() && i < from + limit; i++) {
					Store.Share s = list.get(i);
					JsonObject o = fileJson(file(store, s.fileId));
					o.addProperty("scrq", s.time);
					o.addProperty("username", store.user(s.from).name);
					o.addProperty("shift", s.shift);
					files.add(o);
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("totalPages", (list.size() + limit - 1) / limit);
				reply.add("files", files);
				call.json(reply);
			}
		});

		// save a received file into the caller's own disk folder
		b.on("/lexueserver/resource/personal/client/shift.do", new NoticeApi.UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				boolean done = false;
				for (String id : call.param("fileIds").split(",")) {
					List<Store.Share> mine = sharesTo(store, user, id);
					if (!mine.isEmpty()) {
						Store.DiskFile f = file(store, id);
						Store.DiskFile copy = new Store.DiskFile();
						copy.id = "d" + (++store.docSeq);
						copy.owner = user.username;
						copy.folderId = call.param("folderId");
						copy.name = f.name;
						copy.content = f.content;
						copy.time = NoticeApi.now();
						store.files.add(copy);
						for (Store.Share s : mine) {
							s.shift = 1;
						}
						done = true;
					}
				}
				call.text(done ? "1" : "0");
			}
		});

		// share (or forward) files the caller owns or received; each receiver gets a share and a chat note
		b.on("/lexueserver/resource/personal/client/docShareTo.do", new NoticeApi.UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				String remark = call.param("remark") == null ? "" : call.param("remark");
				List<Store.User> to = new ArrayList<Store.User>();
				for (JsonElement e : JsonParser.parseString(call.param("uids")).getAsJsonArray()) {
					for (Store.User u : store.users) {
						if (u.userId.equals(e.getAsJsonObject().get("userId").getAsString()) && !u.system && u != user) {
							to.add(u);
						}
					}
				}
				List<Store.DiskFile> files = new ArrayList<Store.DiskFile>();
				for (String id : call.param("fileIds").split(",")) {
					Store.DiskFile f = file(store, id);
					if (f != null && (f.owner.equals(user.username) || !sharesTo(store, user, id).isEmpty())) {
						files.add(f);
					}
				}
				if (to.isEmpty() || files.isEmpty() || remark.length() > 40) {
					call.text("0");
					return;
				}
				int batch = ++store.docSeq;
				for (Store.DiskFile f : files) {
					for (Store.User u : to) {
						Store.Share s = new Store.Share();
						s.fileId = f.id;
						s.from = user.username;
						s.to = u.username;
						s.remark = remark;
						s.time = NoticeApi.now();
						s.batch = batch;
						store.shares.add(s);
						try {
							b.push().send(u.username, user.name + "给您分享了文件：" + f.name + "#$" + FILE_MARKER);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				call.text("1");
			}
		});

		// the remark of the caller's latest share of the file, and every receiver of that sharing
		b.on("/lexueserver/desktop/resource/getDesktopShareDetail.do", new NoticeApi.UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				List<Store.Share> mine = sharesTo(store, user, call.param("fileId"));
				if (mine.isEmpty()) {
					call.text("");
					return;
				}
				Store.Share last = mine.get(mine.size() - 1);
				JsonArray persons = new JsonArray();
				for (Store.Share s : store.shares) {
					if (s.batch == last.batch && s.fileId.equals(last.fileId)) {
						JsonObject o = new JsonObject();
						o.addProperty("name", store.user(s.to).name);
						o.addProperty("downLoadState", s.downloaded);
						persons.add(o);
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("remark", last.remark);
				reply.add("receivePersonList", persons);
				call.json(reply);
			}
		});

		b.on("/lexueserver/desktop/disk/removeUserShareFiles.do", new NoticeApi.UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				boolean done = false;
				for (String id : call.param("fileIds").split(",")) {
					done |= store.shares.removeAll(sharesTo(store, user, id));
				}
				call.text(done ? "success" : "failer");
			}
		});

		// a disk or received file; downloading marks the caller's shares of it downloaded
		b.on("/lexueserver/resource/file/download.do", new NoticeApi.UserEndpoint() {
			@Override
			void serve(Call call, Store.User user) throws IOException {
				Store.DiskFile f = file(store, call.param("fileId"));
				List<Store.Share> mine = sharesTo(store, user, call.param("fileId"));
				if (f == null || !(f.owner.equals(user.username) || !mine.isEmpty())) {
					call.send("application/octet-stream", new byte[0]);
					return;
				}
				for (Store.Share s : mine) {
					s.downloaded = 1;
				}
				call.send("application/octet-stream", f.content.getBytes(StandardCharsets.UTF_8));
			}
		});

		// the sky drive: the caller's files (documents) or those he keeps (favourites), 0-based pages of 20
		String[][] drives = { { "document.do", "download.do" }, { "favorites.do", "resource/download.do" } };
		for (final String[] drive : drives) {
			final boolean own = drive[0].equals("document.do");
			b.on("/lexueserver/mobile/dcresource/getFiles/" + drive[0], new NoticeApi.UserEndpoint() {
				@Override
				void serve(Call call, Store.User user) throws IOException {
					List<Store.DiskFile> list = new ArrayList<Store.DiskFile>();
					for (Store.DiskFile f : store.files) {
						if (own ? f.owner.equals(user.username) : f.favoredBy.contains(user.username)) {
							list.add(f);
						}
					}
					int from = Integer.parseInt(call.param("page")) * 20;
					JsonArray reply = new JsonArray();
					for (int i = Math.max(0, from); i < list.size() && i < from + 20; i++) {
						JsonObject o = new JsonObject();
						o.addProperty("fileName", list.get(i).name);
						o.addProperty("url", "/sky/" + list.get(i).id);
						reply.add(o);
					}
					call.json(reply);
				}
			});
			b.on("/lexueserver/mobile/" + drive[1], new NoticeApi.UserEndpoint() {
				@Override
				void serve(Call call, Store.User user) throws IOException {
					String path = String.valueOf(call.param("path"));
					Store.DiskFile f = path.startsWith("/sky/") ? file(store, path.substring(5)) : null;
					if (f == null || !(own ? f.owner.equals(user.username) : f.favoredBy.contains(user.username))) {
						call.send("application/octet-stream", new byte[0]);
						return;
					}
					call.send("application/octet-stream", f.content.getBytes(StandardCharsets.UTF_8));
				}
			});
		}

		// a chat screenshot by its path: getfile.do for the viewer, ckfile.do for the picture in the chat
		for (String name : new String[] { "getfile.do", "ckfile.do" }) {
			b.on("/cloudlexueserver/" + name, new Backend.Endpoint() {
				@Override
				public void serve(Call call) throws IOException {
					String image = store.screenShots.get(call.param("path"));
					if (image == null) {
						call.notFound();
						return;
					}
					call.send("image/png", Base64.getDecoder().decode(image));
				}
			});
		}
	}

	private static String time(Object o) {
		return o instanceof Store.Folder ? ((Store.Folder) o).time : ((Store.DiskFile) o).time;
	}

	static Store.DiskFile file(Store store, String id) {
		for (Store.DiskFile f : store.files) {
			if (f.id.equals(id)) {
				return f;
			}
		}
		return null;
	}

	/** The shares of that file to the user, oldest first. */
	static List<Store.Share> sharesTo(Store store, Store.User user, String fileId) {
		List<Store.Share> list = new ArrayList<Store.Share>();
		for (Store.Share s : store.shares) {
			if (s.to.equals(user.username) && s.fileId.equals(fileId)) {
				list.add(s);
			}
		}
		return list;
	}

	/** A file as the disk lists show it: fileType is the bare extension, fileSize in bytes. */
	private static JsonObject fileJson(Store.DiskFile f) {
		int dot = f.name.lastIndexOf('.');
		JsonObject o = new JsonObject();
		o.addProperty("id", f.id);
		o.addProperty("fileName", f.name);
		o.addProperty("fileType", dot < 0 ? "" : f.name.substring(dot + 1));
		o.addProperty("fileSize", f.content.getBytes(StandardCharsets.UTF_8).length);
		o.addProperty("scrq", f.time);
		o.addProperty("xqrq", f.time);
		return o;
	}
}
