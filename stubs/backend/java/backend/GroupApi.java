// Stands in for the school server's chat groups: find.do, findbyid.do, members.do, the member list the IM plug-in fans group messages out to, and the group notes it pushes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jivesoftware.smack.XMPPException;

public class GroupApi {

	static void register(final Backend b) {
		final Store store = b.store();

		b.on("/cloudlexueserver/desktop/group/find.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User caller = call.caller();
				if (caller == null) {
					call.sessionTimeout();
					return;
				}
				String name = call.param("username") != null ? Store.node(call.param("username")) : caller.username;
				if (store.user(name) == null) {
					call.text("error");
					return;
				}
				JsonArray list = new JsonArray();
				for (Store.Group g : store.groupsOf(name)) {
					list.add(groupJson(store, g, name));
				}
				call.json(list);
			}
		});

		b.on("/cloudlexueserver/desktop/group/findbyid.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User caller = call.caller();
				Store.Group g = group(store, call.param("groupId"));
				if (caller == null) {
					call.sessionTimeout();
				} else if (g == null || !g.members.contains(caller.username)) {
					call.text("error");
				} else {
					call.json(groupJson(store, g, caller.username));
				}
			}
		});

		b.on("/cloudlexueserver/desktop/group/members.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User caller = call.caller();
				Store.Group g = group(store, call.param("groupId"));
				if (caller == null) {
					call.sessionTimeout();
					return;
				}
				if (g == null || !g.members.contains(caller.username)) {
					call.text("error");
					return;
				}
				JsonArray members = new JsonArray();
				for (String m : g.members) {
					JsonObject o = new JsonObject();
					o.addProperty("groupId", g.id);
					o.addProperty("username", store.user(m).jid(store));
					o.addProperty("name", store.user(m).name);
					o.addProperty("userType", m.equals(g.owner) ? "1" : "0");
					members.add(o);
				}
				JsonObject o = new JsonObject();
				o.add("groupInfo", groupJson(store, g, caller.username));
				o.add("members", members);
				call.json(o);
			}
		});
		writeMembers(b);
	}

	static Store.Group group(Store store, String id) {
		for (Store.Group g : store.groups) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** A group as one member sees it: userType "1" for its owner, "0" for the others. */
	static JsonObject groupJson(Store store, Store.Group g, String member) {
		JsonObject o = new JsonObject();
		o.addProperty("id", g.id);
		o.addProperty("groupName", g.name);
		o.addProperty("groupInfo", g.info);
		o.addProperty("announcement", g.announcement);
		o.addProperty("scrq", g.scrq);
		o.addProperty("hasName", g.name == null || g.name.length() == 0 ? 1 : 0);
		o.addProperty("memberId", store.user(member).jid(store));
		o.addProperty("userType", member.equals(g.owner) ? "1" : "0");
		return o;
	}

	/** groups.json in XMPP_DIR, which mod_im_group reads: each group id with its members' names. */
	static void writeMembers(Backend b) {
		String dir = System.getenv("XMPP_DIR") != null ? System.getenv("XMPP_DIR") : "/tmp/belterix-xmpp";
		JsonObject all = new JsonObject();
		synchronized (b.store()) {
			for (Store.Group g : b.store().groups) {
				JsonArray members = new JsonArray();
				for (String m : g.members) {
					members.add(m);
				}
				all.add(g.id, members);
			}
		}
		try {
			new File(dir).mkdirs();
			Files.write(new File(dir, "groups.json").toPath(), Call.GSON.toJson(all).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// What the school's web desktop does to a group (this app has no screens for it); the server
	// then tells the members as admin, in the notes the app reads.

	/** Adds a member: the newcomer is told to refresh the group, then of the group. */
	public static void addMember(Backend b, String groupId, String username) throws XMPPException {
		Store.Group g = group(b.store(), groupId);
		synchronized (b.store()) {
			g.members.add(username);
		}
		writeMembers(b);
		b.push().send(username, "*+-@=-*j*o*i*n{\"groupId\":\"" + g.id + "\",\"isDefaultMember\":false}");
		b.push().send(username, "*+-@=-*c*r*e*a*t*e [$#" + g.id + "[#$#]" + g.name + "#$]true");
	}

	/** The owner removes a member: the member is told it was removed, the others who was. */
	public static void kick(Backend b, String groupId, String username) throws XMPPException {
		Store.Group g = group(b.store(), groupId);
		synchronized (b.store()) {
			g.members.remove(username);
		}
		writeMembers(b);
		String jid = b.store().user(username).jid(b.store());
		b.push().send(username, kickNote(g, jid, true));
		for (String m : g.members) {
			b.push().send(m, kickNote(g, jid, false));
		}
	}

	private static String kickNote(Store.Group g, String jid, boolean isKicker) {
		JsonObject o = new JsonObject();
		o.addProperty("groupId", g.id);
		o.addProperty("groupName", g.name);
		o.addProperty("kicker", jid);
		o.addProperty("isKicker", isKicker);
		return "*+-@=-*k*i*c*k" + Call.GSON.toJson(o);
	}

	/** A member leaves: the others are told. */
	public static void leave(Backend b, String groupId, String username) throws XMPPException {
		Store.Group g = group(b.store(), groupId);
		synchronized (b.store()) {
			g.members.remove(username);
		}
		writeMembers(b);
		JsonObject o = new JsonObject();
		o.addProperty("groupId", g.id);
		o.addProperty("groupName", g.name);
		o.addProperty("leaverAddress", b.store().user(username).jid(b.store()));
		o.addProperty("leaverName", b.store().user(username).name);
		for (String m : g.members) {
			b.push().send(m, "*+-@=-*l*e*a*v*e" + Call.GSON.toJson(o));
		}
	}

	/** The owner dismisses the group: every member is told. */
	public static void dismiss(Backend b, String groupId) throws XMPPException {
		Store.Group g = group(b.store(), groupId);
		synchronized (b.store()) {
			b.store().groups.remove(g);
		}
		writeMembers(b);
		JsonObject o = new JsonObject();
		o.addProperty("groupId", g.id);
		o.addProperty("groupName", g.name);
		for (String m : g.members) {
			b.push().send(m, "*+-@=-*d*e*l*e*t*e" + Call.GSON.toJson(o));
		}
	}

	/** The owner mutes or unmutes a member, who is told: "#$$#{member};{groupId};{-1 muted, 0 free}]". */
	public static void mute(Backend b, String groupId, String username, boolean muted) throws XMPPException {
		Store.Group g = group(b.store(), groupId);
		b.push().send(username, "#$$#" + b.store().user(username).jid(b.store()) + ";" + g.id + ";" + (muted ? "-1" : "0") + "]");
	}
}
