/*
 * Stand-in for the program's update site, which can't be had. A plain HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) speaking UpdatesDownloader's protocol:
 *   POST /updates/dtupdate.php with the form softid=dt1&ver=...&os=...&sos=...&osv=...&try=0|1
 *     answers one line: "20:<url of the SHA-256>&<url of the update>" when the version sent is
 *     older than the latest one of its channel (2025.1.0; try=1, the testers' channel: 2025.1.1),
 *     else "10:" (no update);
 *   GET /updates/dt_update.exe (dt_update.zip for macOS): the update, a small stand-in file;
 *   GET /updates/dt_update.exe.sha256 (dt_update.zip.sha256): its SHA-256 in hex.
 * UpdatesDownloader reads the site from the preference UPDATE_SERVER_URL (default
 * http://127.0.0.1:50054) and starts this stand-in, start(port), when the site is on 127.0.0.1.
 */
package updates;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {

	private static final String RELEASE = "2025.1.0";
	private static final String TEST_BUILD = "2025.1.1";
	private static final byte[] UPDATE = "dentherm update 2025.1.1 (stand-in)\n".getBytes(StandardCharsets.UTF_8);

	private static HttpServer sServer = null;

	/** Starts the server on 127.0.0.1 at that port; does nothing when it is already running. */
	public static synchronized void start(int port) throws Exception {
		if (sServer != null)
			return;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/updates/", UpdateServer::handle);
		// the dispatcher thread takes the daemon state of the thread that starts the server
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		sServer = server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/updates/dtupdate.php")) {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String latest = "1".equals(form.get("try")) ? TEST_BUILD : RELEASE;
			String file = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/updates/dt_update."
					+ ("macos".equals(form.get("os")) ? "zip" : "exe");
			String answer = isOlder(form.getOrDefault("ver", ""), latest) ? "20:" + file + ".sha256&" + file : "10:";
			body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/updates/dt_update.exe") || path.equals("/updates/dt_update.zip")) {
			body = UPDATE;
		} else if (path.equals("/updates/dt_update.exe.sha256") || path.equals("/updates/dt_update.zip.sha256")) {
			body = sha256(UPDATE).getBytes(StandardCharsets.UTF_8);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Compares dotted version numbers ("2025.1.0"); a missing or unreadable part counts as 0. */
	private static boolean isOlder(String aVersion, String aLatest) {
		String[] v = aVersion.split("\\.");
		String[] l = aLatest.split("\\.");
		for (int i = 0; i < Math.max(v.length, l.length); i++) {
			int a = i < v.length && v[i].matches("\\d+") ? Integer.parseInt(v[i]) : 0;
			int b = i < l.length ? Integer.parseInt(l[i]) : 0;
			if (a != b)
				return a < b;
		}
		return false;
	}

	private static String sha256(byte[] aData) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(aData))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
