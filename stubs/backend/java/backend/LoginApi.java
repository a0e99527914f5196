// Stands in for the school server's login and own-profile endpoints (security.do, updateUserSign.do).
package backend;

import java.io.IOException;

class LoginApi {

	static void register(final Backend b) {
		final Store store = b.store();

		b.on("/cloudlexueserver/pad/login/security.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User user = store.user(call.param("username"));
				if (user == null || !user.password.equals(call.param("password"))) {
					call.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><login>false</login></result>");
					return;
				}
				String host = call.host();
				if (host.lastIndexOf(':') > 0) {
					host = host.substring(0, host.lastIndexOf(':'));
				}
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
				element(xml, "login", "true");
				element(xml, "roleId", user.roleId);
				element(xml, "userId", user.userId);
				element(xml, "userName", user.name);
				element(xml, "accountId", user.username);
				element(xml, "userSign", user.userSign);
				element(xml, "ownId", user.jid(store));
				element(xml, "schoolLexueUrl", host);
				xml.append("</result>");
				call.xml(xml.toString());
			}
		});

		b.on("/cloudlexueserver/pad/updateUserSign.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User user = call.caller();
				if (user == null) {
					call.sessionTimeout();
				} else if (!user.userId.equals(call.param("userId")) || call.param("userSign") == null) {
					call.text("error");
				} else {
					user.userSign = call.param("userSign");
					call.text("success");
				}
			}
		});
	}

	/**
	 * Writes text with everything outside ASCII as character references: the app turns the
	 * reply into bytes with the platform charset before parsing it as UTF-8.
	 */
	static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>');
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '<') {
					xml.append("&lt;");
				} else if (c == '>') {
					xml.append("&gt;");
				} else if (c == '&') {
					xml.append("&amp;");
				} else if (c > 126) {
					int cp = text.codePointAt(i);
					xml.append("&#").append(cp).append(';');
					i += Character.charCount(cp) - 1;
				} else {
					xml.append(c);
				}
			}
		}
		xml.append("</").append(name).append('>');
	}

}
