// Stands in for the school's app server (the /cloudlexueserver, /lexueserver and /rs web apps) over plain HTTP.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

	/** One server path. */
	public interface Endpoint {
		void serve(Call call) throws IOException;
	}

	private final Store store;
	private final Push push;
	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

	private Backend(Store store, int port) throws IOException {
		this.store = store;
		push = new Push(store);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
	}

	/** Starts on the given port (0 = a free one) with the data file of stubs/backend. */
	public static Backend start(int port) throws IOException {
		return start(port, dataFile());
	}

	public static Backend start(int port, File data) throws IOException {
		Backend b = new Backend(Store.load(data), port);
		LoginApi.register(b);
		ContactsApi.register(b);
		GroupApi.register(b);
		VersionApi.register(b);
		AppsApi.register(b);
		FriendApi.register(b);
		MailApi.register(b);
		NoticeApi.register(b);
		DocumentApi.register(b);
		DxMailApi.register(b);
		CalendarApi.register(b);
		AssetApi.register(b);
		WebAppApi.register(b);
		PostApi.register(b);
		b.server.start();
		return b;
	}

	/** The system property backend.data, else stubs/backend/data.json under the working folder. */
	static File dataFile() {
		String path = System.getProperty("backend.data");
		return new File(path != null ? path : "stubs/backend/data.json");
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** The endpoint registered for the path, or null. */
	Endpoint endpoint(String path) {
		return endpoints.get(path);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	/** Sends XMPP notes to users as admin. */
	public Push push() {
		return push;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		push.close();
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
			if (endpoint == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			Call call = new Call(exchange, store);
			synchronized (store) {
				endpoint.serve(call);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Backend b = start(port);
		System.out.println("backend on 127.0.0.1:" + b.port() + ", XMPP domain " + b.store.xmppDomain);
	}

}
