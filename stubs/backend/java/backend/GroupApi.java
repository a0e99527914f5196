// Stands in for the school server's chat-group endpoints (group/find.do).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

class GroupApi {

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

}
