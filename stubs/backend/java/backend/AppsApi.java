// Stands in for the school server's apps-tab endpoint: the caller's unread notices and mail counts (NotReadInfoAndMailNum.do).
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;

class AppsApi {

	static void register(final Backend b) {
		final Store store = b.store();

		b.on("/lexueserver/mobile/mail/NotReadInfoAndMailNum.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User user = call.caller();
				if (user == null) {
					call.sessionTimeout();
					return;
				}
				int notices = 0;
				for (Store.Notice n : store.notices) {
					if (n.receivers.contains(user.username) && !n.readers.contains(user.username)) {
						notices++;
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("infoCount", String.valueOf(notices));
				reply.addProperty("mailCount", String.valueOf(mails(store, user, "inbox", false)));
				reply.addProperty("sendCount", String.valueOf(mails(store, user, "sendbox", false)));
				reply.addProperty("draftCount", String.valueOf(mails(store, user, "draftbox", false)));
				reply.addProperty("notReadCount", String.valueOf(mails(store, user, "inbox", true)));
				call.json(reply);
			}
		});
	}

	/** The user's mails in that folder, or only the unread ones. */
	private static int mails(Store store, Store.User user, String folder, boolean unreadOnly) {
		int n = 0;
		for (Store.MailCopy m : store.mailCopies) {
			if (m.owner.equals(user.username) && m.folder.equals(folder) && !(unreadOnly && m.readed == 1)) {
				n++;
			}
		}
		return n;
	}

}
