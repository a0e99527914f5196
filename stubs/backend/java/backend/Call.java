// Stands in for the school server's request handling: one HTTP call, its form parameters, its caller and its reply.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpExchange exchange;
	private final Store store;
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, String> cookies = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileNames = new HashMap<String, String>();

	Call(HttpExchange exchange, Store store) throws IOException {
		this.exchange = exchange;
		this.store = store;
		parseForm(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1));
		} else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
		}
		List<String> lines = exchange.getRequestHeaders().get("Cookie");
		if (lines != null) {
			for (String line : lines) {
				for (String part : line.split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0) {
						cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
					}
				}
			}
		}
	}

	private void parseForm(String form) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Text parts become parameters (UTF-8); file parts are kept by part name with their file name. */
	private void parseMultipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String headers = part.substring(0, head);
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (name == null) {
				continue;
			}
			if (fileName == null) {
				params.put(name, new String(value, StandardCharsets.UTF_8));
			} else {
				files.put(name, value);
				fileNames.put(name, URLDecoder.decode(fileName, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	/** File parts of a multipart call: part name to bytes. */
	public Map<String, byte[]> files() {
		return files;
	}

	public String fileName(String part) {
		return fileNames.get(part);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public String param(String name) {
		return params.get(name);
	}

	/** host:port the client used to reach this server, for URLs that point back at it. */
	public String host() {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null || host.length() == 0) {
			host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
		}
		return host;
	}

	/**
	 * The logged-in user named by the AQ_AUTHENTICATION_COOKIE_USERNAME cookie, when its
	 * AQ_AUTHENTICATION_COOKIE_KEY is that user's userId; null otherwise.
	 */
	public Store.User caller() {
		Store.User user = store.user(cookies.get("AQ_AUTHENTICATION_COOKIE_USERNAME"));
		if (user != null && user.userId.equals(cookies.get("AQ_AUTHENTICATION_COOKIE_KEY"))) {
			return user;
		}
		return null;
	}

	public void text(String body) throws IOException {
		send("text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	public void xml(String body) throws IOException {
		send("text/xml", body.getBytes(StandardCharsets.UTF_8));
	}

	public void json(JsonElement body) throws IOException {
		send("application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	/** The reply the app reads as "not logged in". */
	public void sessionTimeout() throws IOException {
		text("sessionTimeout");
	}

	/** Replies 404: nothing at that path. */
	public void notFound() throws IOException {
		exchange.sendResponseHeaders(404, -1);
	}

	public void send(String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.getResponseHeaders().set("Cache-Control", "no-store");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

}
