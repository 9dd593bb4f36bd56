/*
 * Stand-in for the two court HTTP servers the app talks to (the main litigation-service server and
 * the electronic delivery server), which can't be had here: a small replacement written from the
 * app's callers, serving seed data from stubs/server/seed.json on 127.0.0.1 only.
 */
package courtstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the court servers: starts the main server (context "splcgk") and the delivery
 * server (context "splcgk-dzsd") in this JVM. Each start reads the seed file afresh, so every
 * instance has its own copy of the data, which the requests then check and change in memory.
 */
public final class CourtServer {

	static final String MAIN_CONTEXT = "/splcgk/";
	static final String DZSD_CONTEXT = "/splcgk-dzsd/";
	static final Path DEFAULT_SEED = Paths.get("stubs", "server", "seed.json");
	/** An SMS or registration code is good for ten minutes. */
	static final long CODE_LIFETIME = 10 * 60 * 1000L;

	final Store store;
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** SMS and registration codes: phone number or ID number -> {code, expiry time in ms}. */
	private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
	/** Case queries before login: the cookie "JSESSIONID" -> the ids of the cases found by query code. */
	private final Map<String, Set<String>> queries = new ConcurrentHashMap<String, Set<String>>();
	private final SecureRandom random = new SecureRandom();
	private final MainApi mainApi;
	private final DeliveryApi deliveryApi;
	private HttpServer mainServer;
	private HttpServer dzsdServer;
	private ExecutorService executor;
	private volatile boolean log;

	private CourtServer(Store store) {
		this.store = store;
		this.mainApi = new MainApi(this);
		this.deliveryApi = new DeliveryApi(this);
	}

	/** Starts both servers on 127.0.0.1 with the default seed file; 0 takes any free port. */
	public static CourtServer start(int mainPort, int dzsdPort) throws IOException {
		return start(mainPort, dzsdPort, DEFAULT_SEED);
	}

	public static CourtServer start(int mainPort, int dzsdPort, Path seedFile) throws IOException {
		CourtServer s = new CourtServer(Store.load(seedFile));
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "courtstub");
			t.setDaemon(true);
			return t;
		});
		InetAddress local = InetAddress.getByName("127.0.0.1");
		s.mainServer = HttpServer.create(new InetSocketAddress(local, mainPort), 0);
		s.mainServer.createContext("/", ex -> s.serve(ex, MAIN_CONTEXT, s.mainApi::handle));
		s.mainServer.setExecutor(s.executor);
		s.dzsdServer = HttpServer.create(new InetSocketAddress(local, dzsdPort), 0);
		s.dzsdServer.createContext("/", ex -> s.serve(ex, DZSD_CONTEXT, s.deliveryApi::handle));
		s.dzsdServer.setExecutor(s.executor);
		s.mainServer.start();
		s.dzsdServer.start();
		return s;
	}

	public int mainPort() {
		return mainServer.getAddress().getPort();
	}

	public int dzsdPort() {
		return dzsdServer.getAddress().getPort();
	}

	public void stop() {
		mainServer.stop(0);
		dzsdServer.stop(0);
		executor.shutdownNow();
	}

	/** The last SMS code (login or registration) sent to this phone number or ID number, or null. */
	public String lastSmsCode(String phoneOrId) {
		String[] c = codes.get(phoneOrId);
		return c == null ? null : c[0];
	}

	/** Ends every session, so that the next request with an old sid is answered "needlogin". */
	public void expireSessions() {
		sessions.clear();
	}

	/** A copy of one record of the in-memory data (e.g. "writs", "w1"), for tests to check changes. */
	public JSONObject record(String collection, String id) {
		synchronized (store) {
			JSONObject o = store.byId(collection, id);
			try {
				return o == null ? null : new JSONObject(o.toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int mainPort = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		int dzsdPort = args.length > 1 ? Integer.parseInt(args[1]) : 8082;
		Path seed = args.length > 2 ? Paths.get(args[2]) : DEFAULT_SEED;
		CourtServer s = start(mainPort, dzsdPort, seed);
		s.log = true;
		System.out.println("court stand-in: main server http://127.0.0.1:" + s.mainPort() + MAIN_CONTEXT);
		System.out.println("court stand-in: delivery server http://127.0.0.1:" + s.dzsdPort() + DZSD_CONTEXT.substring(0, DZSD_CONTEXT.length() - 1));
		System.out.println(s.mainPort() + " " + s.dzsdPort());
		Thread.currentThread().join();
	}

	/** Prints a line when logging is on (the SMS the server would send, for example). */
	void note(String line) {
		if (log) {
			System.out.println(line);
		}
	}

	// ---- sessions and codes ----------------------------------------------------------

	String openSession(String userId) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, userId);
		return sid;
	}

	/** The user of the request's session (the "sid" parameter, which may come more than once), or null. */
	JSONObject sessionUser(Req req) {
		for (String sid : req.all("sid")) {
			String userId = sid == null ? null : sessions.get(sid);
			if (userId != null) {
				return store.byId("users", userId);
			}
		}
		return null;
	}

	/**
	 * Remembers that the requester found this case by its query code, under the requester's cookie
	 * session (a new one when the request brings none); returns that session's id.
	 */
	String rememberQuery(Req req, String caseId) {
		String id = req.cookie("JSESSIONID");
		if (id == null || !queries.containsKey(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
		}
		queries.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(caseId);
		return id;
	}

	/** Whether the requester's cookie session found this case by its query code. */
	boolean queried(Req req, String caseId) {
		Set<String> cases = queries.get(String.valueOf(req.cookie("JSESSIONID")));
		return cases != null && cases.contains(caseId);
	}

	/** Makes and keeps a 6-digit code for a phone number, also found by the ID number. */
	String newCode(String phone, String cardID) {
		String code = String.format("%06d", random.nextInt(1000000));
		String[] entry = { code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME) };
		codes.put(phone, entry);
		if (cardID != null) {
			codes.put(cardID, entry);
		}
		return code;
	}

	/** null when the code is right and fresh, else the message to answer. */
	String checkCode(String key, String code) {
		String[] entry = key == null ? null : codes.get(key);
		if (entry == null) {
			return "请先获取短信验证码";
		}
		if (System.currentTimeMillis() > Long.parseLong(entry[1])) {
			return "验证码已失效，请重新获取";
		}
		if (code == null || !entry[0].equals(code.trim())) {
			return "验证码错误";
		}
		return null;
	}

	// ---- HTTP plumbing -------------------------------------------------------------------

	private void serve(HttpExchange ex, String context, Function<Req, Resp> api) throws IOException {
		Resp resp;
		String uriPath = ex.getRequestURI().getPath();
		try {
			if (!uriPath.startsWith(context)) {
				resp = Resp.notFound();
			} else {
				Req req = new Req(ex, uriPath.substring(context.length()));
				synchronized (store) {
					resp = api.apply(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			resp = Resp.text(500, "server error: " + e);
		}
		if (log) {
			String body = new String(resp.body, StandardCharsets.UTF_8);
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.status + " "
					+ (resp.type.startsWith("application/json") || resp.type.startsWith("text/xml")
							? (body.length() > 300 ? body.substring(0, 300) + "..." : body) : resp.body.length + " bytes"));
		}
		ex.getResponseHeaders().set("Content-Type", resp.type);
		for (Map.Entry<String, String> h : resp.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.sendResponseHeaders(resp.status, -1);
		} else {
			ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(resp.body);
			}
		}
		ex.close();
	}

	/** One request: its path below the context and its parameters from query and form body. */
	static final class Req {
		final String path;
		final String cookies;
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

		Req(HttpExchange ex, String path) throws IOException {
			this.path = path;
			this.cookies = ex.getRequestHeaders().getFirst("Cookie");
			parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1));
			}
		}

		/** Query text may carry raw UTF-8 bytes (read as Latin-1) besides %-escapes. */
		private void parse(String raw) {
			if (raw == null || raw.isEmpty()) {
				return;
			}
			String utf8 = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			for (String pair : utf8.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq));
				String value = eq < 0 ? null : decode(pair.substring(eq + 1));
				params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		}

		List<String> all(String name) {
			List<String> v = params.get(name);
			return v == null ? Collections.<String>emptyList() : v;
		}

		/** The first value, or null. */
		String get(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		int getInt(String name, int fallback) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (Exception e) {
				return fallback;
			}
		}

		/** The value of a cookie the request brings, or null. */
		String cookie(String name) {
			for (String c : cookies == null ? new String[0] : cookies.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
					return c.substring(eq + 1).trim();
				}
			}
			return null;
		}

		/** The JSON parameter "p" (an empty object when absent or unreadable). */
		JSONObject p() {
			String p = get("p");
			try {
				return p == null ? new JSONObject() : new JSONObject(p);
			} catch (JSONException e) {
				return new JSONObject();
			}
		}

		/** A parameter the app sends through EncryptionUtils.encrypt (URL-safe Base64 of UTF-8), or null. */
		String decrypted(String name) {
			String s = get(name);
			try {
				return s == null ? null : new String(Base64.getUrlDecoder().decode(s.trim()), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	static final class Resp {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Resp json(JSONObject o) {
			return new Resp(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Resp xml(String xml) {
			return new Resp(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		}

		static Resp html(String html) {
			return new Resp(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}

		static Resp text(int status, String text) {
			return new Resp(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Resp file(String name, byte[] bytes) {
			return new Resp(200, Render.contentType(name), bytes);
		}

		/** What the server answers a protected request without a valid session. */
		static Resp needLogin() {
			return text(200, "needlogin");
		}

		static Resp notFound() {
			return text(404, "not found");
		}

		Resp header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}
}
