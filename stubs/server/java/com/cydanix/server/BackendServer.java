// Stand-in for the app's backend: HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443) server answering every call the app makes.
package com.cydanix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every reply from a local catalogue file on the loopback address rather than from a remote
 * service, behind a key pair it makes once that the clients also load as their trust store;
 * failNext, appVersion and config change its answers at run time.
 */
public final class BackendServer {
	static final char[] PASS = "changeit".toCharArray();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final List<Map<String, String>> LOG = Collections.synchronizedList(new ArrayList<>());
	private static HttpServer http;
	private static HttpsServer https;
	private static Backend backend;

	private BackendServer() {}

	/** Project folder holding stubs/ and target/: -Dbackend.basedir, else the working directory. */
	static Path base() {
		return Paths.get(System.getProperty("backend.basedir", System.getProperty("user.dir")));
	}

	/**
	 * Starts both listeners once (later calls do nothing); state is fresh after a stop(). Each Robolectric sandbox
	 * loads its own copy of this class, and the ports are the machine's: listeners another copy started are stopped.
	 */
	public static synchronized void start() throws Exception {
		Object[] running = (Object[]) System.getProperties().get(BackendServer.class.getName());
		if (http != null && running != null && running[0] == http) return;
		if (running != null) {
			((HttpServer) running[0]).stop(0);
			((HttpServer) running[1]).stop(0);
		}
		Backend b = new Backend(base().resolve("stubs/server/catalog.json"));
		SSLContext ssl = ssl(base().resolve("target/backend.jks"));
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		HttpServer h = HttpServer.create(new InetSocketAddress(lo, 80), 50);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer x : List.of(h, s)) {
			x.createContext("/", BackendServer::handle);
			x.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			x.start();
		}
		backend = b;
		LOG.clear();
		http = h;
		https = s;
		System.getProperties().put(BackendServer.class.getName(), new Object[] {h, s});
	}

	public static synchronized void stop() {
		if (http == null) return;
		Object[] running = (Object[]) System.getProperties().get(BackendServer.class.getName());
		if (running != null && running[0] == http) { // not when another sandbox's copy has taken the ports over
			System.getProperties().remove(BackendServer.class.getName());
		}
		http.stop(0);
		https.stop(0);
		http = null;
		https = null;
	}

	/** Requests received so far whose action (or loginaction, "mobile_report_error", "pv", "login_with_google", else the path) is the given one; null: all. */
	public static List<Map<String, String>> requests(String action) {
		List<Map<String, String>> r = new ArrayList<>();
		synchronized (LOG) {
			for (Map<String, String> e : LOG) if (action == null || action.equals(e.get("_action"))) r.add(new LinkedHashMap<>(e));
		}
		return r;
	}

	private static final Set<String> FAIL = Collections.synchronizedSet(new HashSet<>());

	/** The next request with this action gets HTTP 500, as from a failing backend. */
	public static void failNext(String action) {
		FAIL.add(action);
	}

	/** Sets the version getappver reports (the catalogue's equals the app's own versionCode). */
	public static void appVersion(String version) {
		synchronized (backend) {
			backend.cat.getAsJsonObject("appVersion").addProperty("version", version);
		}
	}

	/** Sets a getconfig switch of the catalogue ("Investigation" "yes" also serves its survey). */
	public static void config(String key, String value) {
		synchronized (backend) {
			backend.cat.getAsJsonObject("config").addProperty(key, value);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend stand-in listening on 127.0.0.1:80 and 127.0.0.1:443");
		Thread.currentThread().join();
	}

	// The key pair is made once by the JDK's keytool; the same file is the clients' trust store.
	private static SSLContext ssl(Path jks) throws Exception {
		if (!Files.exists(jks)) {
			Files.createDirectories(jks.getParent());
			StringBuilder san = new StringBuilder();
			for (String host : Files.readString(base().resolve("stubs/hosts")).replaceAll("#.*", "").trim().split("\\s+"))
				if (!host.matches("[\\d.]+")) san.append("dns:").append(host).append(',');
			Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.example",
					"-ext", "SAN=" + san + "ip:127.0.0.1", "-keystore", jks.toString(), "-storepass", "changeit", "-keypass", "changeit", "-noprompt")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (p.waitFor() != 0) throw new IOException("keytool failed for " + jks);
		}
		KeyStore ks = KeyStore.getInstance(jks.toFile(), PASS);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static final Pattern PV = Pattern.compile("/pv/[^/]+/?"), WEB_LOGIN = Pattern.compile("/mobile/login/login_with_(\\w+)\\.php");

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
			path = URLDecoder.decode(path, StandardCharsets.UTF_8);
			Map<String, String> q = new LinkedHashMap<>();
			form(query, StandardCharsets.UTF_8, q);
			String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
			Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(type);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (!type.startsWith("multipart")) form(new String(body, StandardCharsets.ISO_8859_1), cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8, q);
			q.put("_method", ex.getRequestMethod());
			q.put("_host", Objects.toString(ex.getRequestHeaders().getFirst("Host"), ""));
			q.put("_path", path);
			q.put("_scheme", ex instanceof HttpsExchange ? "https" : "http");
			q.put("_ip", ex.getRemoteAddress().getAddress().getHostAddress());
			String action = q.getOrDefault("action", ""), key = null;
			if (FAIL.remove(action)) {
				send(ex, 500, "text/plain", new byte[0]);
				return;
			}
			Object reply = null;
			String html = null;
			Matcher web = WEB_LOGIN.matcher(path);
			Backend b = backend;
			synchronized (b) {
				if (path.equals("/mobile/mobile_v18.php")) reply = b.v18(key = action, q);
				else if (path.equals("/mobile/mobile_point_v2.php")) reply = b.point(key = action, q);
				else if (path.equals("/mobile/login/login_v4.php")) reply = b.login(key = q.getOrDefault("loginaction", ""), q);
				else if (path.equals("/mobile/mobile_report_error.php")) {
					key = "mobile_report_error";
					reply = Backend.m("result", "success");
				} else if (PV.matcher(path).matches()) {
					key = "pv";
					reply = Backend.m("succ", "1");
				}
				else if (web.matches()) html = b.webLogin(web.group(1), q);
			}
			if (web.matches()) key = "login_with_" + web.group(1);
			if (reply != null || html != null) {
				q.put("_action", key);
				LOG.add(q);
			}
			String lower = path.toLowerCase();
			if (reply != null) send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			else if (html != null) send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			else if (lower.matches(".*\\.(png|jpe?g|gif)")) send(ex, 200, "image/png", png(path));
			else if (lower.matches(".*\\.(html?|php)") && !lower.startsWith("/mobile/")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + name + "</title></head><body><h3>" + name
						+ "</h3><p>Page of the stand-in backend.</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else send(ex, 404, "application/json; charset=utf-8", GSON.toJson(Backend.m("result", "fail", "msg", "unknown request: " + path
					+ (action.isEmpty() ? "" : " action=" + action))).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json; charset=utf-8", GSON.toJson(Backend.m("result", "fail", "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	// Form or query text; a later value of a key replaces an earlier one, so body fields win over the query.
	private static void form(String text, Charset cs, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), cs), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), cs));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(data);
		}
	}

	// A plain square of one colour chosen from the path.
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f);
		for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
