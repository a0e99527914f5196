// Stands in for the school server's friend endpoints: requests and answers, verification lists, friend groups, search, and the note that tells the other side its list changed.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FriendApi {

	static final String DEFAULT_GROUP = "我的好友";
	/** The note the app reads as "your friend list changed on the server" (AcceptUtils.SING_FRIEND_DELETE_GROUP). */
	static final String UPDATE_LIST = "u*p*d*a*t*e*f*r*i*e*n*d*l*i*s*t*";
	static final String FRIEND = "/lexueserver/desktop/friend/";

	/** An endpoint for logged-in callers only. */
	abstract static class Friend implements Backend.Endpoint {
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
		final Store store = b.store();

		// 验证记录: the whole list of loginAddress, or (receive_ta_invite) the invitations it received
		b.on("/lexueserver/latest/authentification.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				boolean inbox = "receive_ta_invite".equals(call.param("type"));
				JsonArray list = new JsonArray();
				for (Store.Authentification a : store.authentifications) {
					if (a.owner.equals(call.param("loginAddress")) && (!inbox || a.invite)) {
						JsonObject o = new JsonObject();
						o.addProperty("address", a.address);
						o.addProperty("name", a.name);
						o.addProperty("school", a.school);
						o.addProperty("type", a.type);
						list.add(o);
					}
				}
				call.json(list);
			}
		});

		b.on("/lexueserver/latest/addAuthentification.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				if (store.user(call.param("loginAddress")) == null || store.user(call.param("address")) == null
						|| call.param("type") == null) {
					call.text("null");
					return;
				}
				Store.Authentification a = store.authentification(call.param("loginAddress"), call.param("address"),
						call.param("name"), call.param("type"));
				JsonObject o = new JsonObject();
				o.addProperty("address", a.address);
				o.addProperty("name", a.name);
				o.addProperty("school", a.school);
				o.addProperty("type", a.type);
				call.json(o);
			}
		});

		// "false": not friends yet, the request waits for the other side
		b.on(FRIEND + "addFriendFirstStep.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				Store.User target = store.user(call.param("userName"));
				if (target == null || target.system) {
					call.text("error");
				} else if (store.friendGroupWith(caller.username, target.username) != null) {
					call.text("true");
				} else {
					Store.FriendRequest r = request(store, caller.username, target.username);
					if (r == null) {
						r = new Store.FriendRequest();
						r.from = caller.username;
						r.to = target.username;
						store.friendRequests.add(r);
					}
					r.groupId = call.param("groupId");
					call.text("false");
				}
			}
		});

		b.on(FRIEND + "addFriendSecondStep.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				Store.FriendRequest r = request(store, call.param("inviteUsername"), caller.username);
				if (r != null) {
					store.friendRequests.remove(r);
					store.friendRequests.remove(request(store, caller.username, r.from));
					befriend(store, caller.username, r.from, call.param("groupId"));
					befriend(store, r.from, caller.username, r.groupId);
				}
				result(call, r != null);
			}
		});

		b.on(FRIEND + "rejectFriendSecondStep.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				Store.FriendRequest r = request(store, call.param("inviteUsername"), caller.username);
				store.friendRequests.remove(r);
				result(call, r != null);
			}
		});

		// A colleague of the caller's school: both sides at once, and the other side is told
		b.on(FRIEND + "addDepartmentFriend.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				Store.User target = store.user(call.param("userName"));
				if (target == null || target.system || store.friendGroup(caller.username, call.param("groupId")) == null) {
					call.text("error");
				} else if (store.friendGroupWith(caller.username, target.username) != null) {
					call.text("对方已经是您的好友");
				} else {
					befriend(store, caller.username, target.username, call.param("groupId"));
					befriend(store, target.username, caller.username, null);
					tell(b, target.username);
					call.text("");
				}
			}
		});

		// The caller's side only: the other side's app removes its own on the delete note
		b.on(FRIEND + "removeFriend.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				Store.FriendGroup g = store.friendGroupWith(caller.username, call.param("removeUserName"));
				if (g == null) {
					call.text("对方不是您的好友");
				} else {
					g.members.remove(call.param("removeUserName"));
					call.text("");
				}
			}
		});

		b.on(FRIEND + "removeDepartmentFriend.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				String other = call.param("removeUserName");
				Store.FriendGroup g = store.friendGroupWith(caller.username, other);
				if (g == null) {
					call.text("对方不是您的好友");
					return;
				}
				g.members.remove(other);
				Store.FriendGroup back = store.friendGroupWith(other, caller.username);
				if (back != null) {
					back.members.remove(caller.username);
					tell(b, other);
				}
				call.text("");
			}
		});

		b.on(FRIEND + "moveFriend.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				Store.User friend = store.userByTeacherId(call.param("moveTeacherId"));
				Store.FriendGroup src = store.friendGroup(caller.username, call.param("srcGroupId"));
				Store.FriendGroup dst = store.friendGroup(caller.username, call.param("dstGroupId"));
				if (friend == null || src == null || dst == null || !src.members.remove(friend.username)) {
					call.text("error");
				} else {
					dst.members.add(friend.username);
					call.text("");
				}
			}
		});

		// The reply is the new group's id
		b.on(FRIEND + "addFriendGroup.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				call.text(newGroup(store, caller.username, call.param("newGroupName")).id);
			}
		});

		b.on(FRIEND + "modifyFriendGroup.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				Store.FriendGroup g = store.friendGroup(caller.username, call.param("groupId"));
				if (g == null || call.param("newGroupName") == null || call.param("newGroupName").trim().length() == 0) {
					call.text("error");
				} else {
					g.name = call.param("newGroupName");
					call.text("");
				}
			}
		});

		// Its friends go to the default group
		b.on(FRIEND + "removeFriendGroup.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				Store.FriendGroup g = store.friendGroup(caller.username, call.param("groupId"));
				if (g == null || DEFAULT_GROUP.equals(g.name)) {
					call.text("error");
				} else {
					store.friendGroups.remove(g);
					defaultGroup(store, caller.username).members.addAll(g.members);
					call.text("");
				}
			}
		});

		// Users by school, department and a key in the name or user name; pages of limit from pageNum 1
		b.on(FRIEND + "searchFriend.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				String school = value(call.param("schoolId"));
				String department = value(call.param("departmentId"));
				String key = value(call.param("searchKey"));
				int limit = Integer.parseInt(call.param("limit"));
				int first = (Integer.parseInt(call.param("pageNum")) - 1) * limit;
				List<Store.User> found = new ArrayList<Store.User>();
				for (Store.User u : store.users) {
					if (!u.system && (school.length() == 0 || school.equals(u.schoolId))
							&& (department.length() == 0 || u.departments.contains(department))
							&& (u.name.contains(key) || u.username.contains(key))) {
						found.add(u);
					}
				}
				JsonArray page = new JsonArray();
				for (int i = first; i < found.size() && i < first + limit; i++) {
					Store.User u = found.get(i);
					String names = "";
					for (String id : u.departments) {
						names += (names.length() > 0 ? "," : "") + store.department(id).name;
					}
					JsonObject o = ContactsApi.userJson(store, u, names);
					o.addProperty("id", u.teacherId);
					page.add(o);
				}
				call.json(page);
			}
		});

		b.on(FRIEND + "schoolAndDepartment.do", new Friend() {
			void serve(Call call, Store.User caller) throws IOException {
				JsonArray schools = new JsonArray();
				for (Store.School s : store.schools) {
					JsonObject o = new JsonObject();
					o.addProperty("id", s.id);
					o.addProperty("name", s.name);
					JsonArray departments = new JsonArray();
					for (Store.Department d : store.departments) {
						if (d.schoolId.equals(s.id)) {
							JsonObject dep = new JsonObject();
							dep.addProperty("id", d.id);
							dep.addProperty("departmentName", d.name);
							dep.addProperty("fatherId", d.fatherId);
							dep.addProperty("depOrder", String.valueOf(d.orderNum));
							departments.add(dep);
						}
					}
					o.add("aqDepartMent", departments);
					schools.add(o);
				}
				JsonObject reply = new JsonObject();
				reply.add("groupDepartment", schools);
				call.json(reply);
			}
		});
	}

	static Store.FriendRequest request(Store store, String from, String to) {
		for (Store.FriendRequest r : store.friendRequests) {
			if (r.from.equals(from) && r.to.equals(to)) {
				return r;
			}
		}
		return null;
	}

	/** Puts friend into owner's group groupId, else into owner's default group; no-op when already there. */
	static void befriend(Store store, String owner, String friend, String groupId) {
		if (store.friendGroupWith(owner, friend) == null) {
			Store.FriendGroup g = groupId == null ? null : store.friendGroup(owner, groupId);
			(g != null ? g : defaultGroup(store, owner)).members.add(friend);
		}
	}

	static Store.FriendGroup defaultGroup(Store store, String owner) {
		for (Store.FriendGroup g : store.friendGroupsOf(owner)) {
			if (DEFAULT_GROUP.equals(g.name)) {
				return g;
			}
		}
		return newGroup(store, owner, DEFAULT_GROUP);
	}

	/** A new group of owner's with a free id fgN. */
	static Store.FriendGroup newGroup(Store store, String owner, String name) {
		Store.FriendGroup g = new Store.FriendGroup();
		int n = store.friendGroups.size();
		for (boolean taken = true; taken; ) {
			g.id = "fg" + ++n;
			taken = false;
			for (Store.FriendGroup x : store.friendGroups) {
				taken |= x.id.equals(g.id);
			}
		}
		g.owner = owner;
		g.name = name;
		store.friendGroups.add(g);
		return g;
	}

	static void result(Call call, boolean result) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		call.json(o);
	}

	static String value(String s) {
		return s == null ? "" : s.trim();
	}

	/** Tells the user, as admin, that the server changed their friend list. */
	static void tell(Backend b, String username) {
		try {
			b.push().send(username, UPDATE_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
