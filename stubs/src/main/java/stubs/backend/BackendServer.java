// Stand-in backend for the app's servers (business and shop hosts): a small JDK HTTP server with its state in
// memory, seeded from stubs/data/seed.json. Not the real server.
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the paths the app calls on 127.0.0.1 (port 80, or system property backend.port). The app's host names
 * reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file=stubs/hosts). A route is keyed by the path
 * after the host, e.g. "/app_gateway/business/seller_list"; "//app_gateway/..." is the same route. A handler
 * returns the reply's "data" (wrapped as {"status":"1","data":...,"error_desc":""}), throws ApiError for
 * {"status":"0","error_desc":...}, or returns a Raw body (images).
 */
public final class BackendServer {

	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	/** A reply sent as it is, not wrapped. */
	public static final class Raw {
		public final String contentType;
		public final byte[] body;

		public Raw(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}
	}

	private static final Map<String, Handler> routes = new HashMap<String, Handler>();
	private static final Map<String, Handler> prefixRoutes = new LinkedHashMap<String, Handler>();
	/** Handlers run one at a time, so they may change the state freely. */
	private static final Object LOCK = new Object();
	private static HttpServer server;
	private static ExecutorService executor;
	private static BackendState state;
	private static int port;

	private BackendServer() {
	}

	/** Starts the server once; later calls do nothing while it runs. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		port = Integer.getInteger("backend.port", 80);
		state = BackendState.load(seedPath(), baseUrl());
		routes.clear();
		prefixRoutes.clear();
		prefixRoutes.put("/uploads/", BackendServer::image);
		AppApi.register();
		BusinessApi.register();
		UserApi.register();
		JuheApi.register();
		MoneyApi.register();
		SellerApi.register();
		ShopApi.register();
		ShopOrderApi.register();
		DirectoryApi.register();
		try {
			// Listens where the hosts file points the app's host names (127.0.0.1 in stubs/hosts).
			final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), port), 0);
			s.createContext("/", BackendServer::serve);
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			// The dispatcher thread takes its daemon flag from the thread that starts it: start it from a daemon
			// thread so a running server never keeps the JVM alive.
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Throws away every change and reloads the seed data. */
	public static synchronized void reset() {
		synchronized (LOCK) {
			state = BackendState.load(seedPath(), baseUrl());
		}
	}

	public static BackendState state() {
		return state;
	}

	/** Base of the URLs the replies name, e.g. "http://api.example/uploads/x.png". */
	public static String baseUrl() {
		int p = port == 0 ? Integer.getInteger("backend.port", 80) : port;
		return "http://api.example" + (p == 80 ? "" : ":" + p);
	}

	/** Registers a handler for a path such as "/app_gateway/app/app_adv". */
	public static void route(String path, Handler handler) {
		routes.put(normalize(path), handler);
	}

	static String seedPath() {
		return System.getProperty("backend.seed", "stubs/data/seed.json");
	}

	static String normalize(String path) {
		String p = path.replaceAll("/{2,}", "/");
		if (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p.startsWith("/") ? p : "/" + p;
	}

	private static void serve(HttpExchange ex) {
		try {
			String path = normalize(target(ex)[0]);
			Handler handler = routes.get(path);
			if (handler == null) {
				for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
					if (path.startsWith(e.getKey())) {
						handler = e.getValue();
						break;
					}
				}
			}
			if (handler == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request req = Request.parse(ex, path);
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			Object out;
			synchronized (LOCK) {
				try {
					Object data = handler.handle(req);
					if (data instanceof Raw) {
						out = data;
					} else {
						reply.put("status", "1");
						reply.put("data", data == null ? "" : data);
						reply.put("error_desc", "");
						out = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect);
					}
				} catch (ApiError e) {
					reply.put("status", e.status);
					reply.put("data", "");
					reply.put("error_desc", e.getMessage());
					out = JSON.toJSONString(reply);
				}
			}
			if (out instanceof Raw) {
				send(ex, 200, ((Raw) out).contentType, ((Raw) out).body);
			} else {
				send(ex, 200, "application/json; charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * {path, raw query or null} from the request line as sent: a target such as "//app_gateway/app/x" would
	 * parse as a host name in java.net.URI.
	 */
	static String[] target(HttpExchange ex) {
		String raw = ex.getRequestURI().toString();
		if (raw.startsWith("http://") || raw.startsWith("https://")) {
			int slash = raw.indexOf('/', raw.indexOf("//") + 2);
			raw = slash < 0 ? "/" : raw.substring(slash);
		}
		int hash = raw.indexOf('#');
		if (hash >= 0) {
			raw = raw.substring(0, hash);
		}
		int q = raw.indexOf('?');
		return q < 0 ? new String[] { raw, null } : new String[] { raw.substring(0, q), raw.substring(q + 1) };
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** GET /uploads/<name>: a file uploaded earlier, else a placeholder PNG whose colour comes from the name. */
	private static Object image(Request req) {
		String name = req.path.substring("/uploads/".length());
		byte[] stored = state.uploads.get(name);
		if (stored != null) {
			String n = name.toLowerCase();
			return new Raw(n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "image/png", stored);
		}
		return new Raw("image/png", PlaceholderImage.png(name));
	}
}
