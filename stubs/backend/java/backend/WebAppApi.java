// Stands in for the school server's web apps that the app shows in its web-app screen (leave, place apply, repair): each user's applications, added and listed.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class WebAppApi {

	static void register(Backend b) {
		app(b, "repair", "/lexueserver/repair/addRepair.do", "/lexueserver/repair/getMyRepairList.do", "待处理", "code", "place", "content");
		app(b, "leave", "/lexueserver/leave/addLeave.do", "/lexueserver/leave/getMyLeaveList.do", "待审批", "type", "startTime", "endTime", "reason");
		app(b, "place", "/lexueserver/place/addApply.do", "/lexueserver/place/getMyApplyList.do", "待审批", "place", "date", "section", "purpose");
	}

	/** The add and list endpoints of one web app; a new application takes its form's fields and the first state. */
	private static void app(Backend b, final String app, String addPath, String listPath, final String state, final String... fields) {
		final Store store = b.store();

		b.on(addPath, new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User user = caller(call, store);
				if (user == null) {
					call.sessionTimeout();
					return;
				}
				Store.AppRecord r = new Store.AppRecord();
				r.app = app;
				r.owner = user.username;
				r.state = state;
				r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
				for (String f : fields) {
					if (call.param(f) == null) {
						call.text("fail");
						return;
					}
					r.fields.put(f, call.param(f));
				}
				store.appRecords.add(r);
				call.text("success");
			}
		});

		b.on(listPath, new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User user = caller(call, store);
				if (user == null) {
					call.sessionTimeout();
					return;
				}
				// newest first
				JsonArray list = new JsonArray();
				for (int i = store.appRecords.size() - 1; i >= 0; i--) {
					Store.AppRecord r = store.appRecords.get(i);
					if (r.app.equals(app) && r.owner.equals(user.username)) {
						JsonObject o = new JsonObject();
						for (String f : fields) {
							o.addProperty(f, r.fields.get(f));
						}
						o.addProperty("time", r.time);
						o.addProperty("state", r.state);
						list.add(o);
					}
				}
				call.json(list);
			}
		});
	}

	/** The user of the login cookie, else of the same names sent as form fields (the pages run from file:// and send them so). */
	private static Store.User caller(Call call, Store store) {
		Store.User user = call.caller();
		if (user == null) {
			user = store.user(call.param("AQ_AUTHENTICATION_COOKIE_USERNAME"));
			if (user != null && !user.userId.equals(call.param("AQ_AUTHENTICATION_COOKIE_KEY"))) {
				user = null;
			}
		}
		return user;
	}

}
