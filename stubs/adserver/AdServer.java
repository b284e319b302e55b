// Stand-in for the 3D ad server: answers built from the request's key and type, report URLs back to it, reports recorded.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {

	/** System property holding the server's base URL, read by the ad requester and the adlib stand-in. */
	public static final String PROPERTY = "dravibex.adserver";

	private final HttpServer server;
	private final String base;
	private final List<String> reports = new CopyOnWriteArrayList<>();

	/** Starts a server on a free loopback port and points the property at it. */
	public static AdServer start() throws IOException {
		AdServer s = new AdServer();
		System.setProperty(PROPERTY, s.base);
		return s;
	}

	private AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	/** Report GETs received so far, as "name?query" (e.g. "imp?key=K"). */
	public List<String> reports() {
		return reports;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		if (ex.getRequestURI().getRawQuery() != null)
			for (String p : ex.getRequestURI().getRawQuery().split("&"))
				q.put(URLDecoder.decode(p.split("=", 2)[0], "UTF-8"), p.contains("=") ? URLDecoder.decode(p.split("=", 2)[1], "UTF-8") : "");
		String key = q.getOrDefault("key", ""), type = q.getOrDefault("type", "");
		String body = null;
		try {
			if (path.equals("/config"))
				body = new JSONObject().put("key", key).put("vr_interval", 5).toString();
			else if (path.equals("/engine"))
				body = "3D engine";
			else if (path.equals("/ad"))
				body = key.isEmpty() ? "{}" : ad(key, type).toString();
			else if (path.equals("/pak"))
				body = new JSONObject().put("elements", new JSONArray().put("01").put("02").put("03")).put("play", 3)
						.put("expand", type.equals("ICON")).put("close", type.equals("VIRTUAL")).toString();
			else if (path.startsWith("/report/")) {
				reports.add(path.substring(8) + "?" + ex.getRequestURI().getQuery());
				body = "";
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Rules: element 01 clicks through, 02 counts, 03 counts and hands the app a value. */
	private JSONObject ad(String key, String type) throws Exception {
		String r = base + "/report/", k = "key=" + URLEncoder.encode(key, "UTF-8");
		StringBuilder counts = new StringBuilder();
		for (int i = 1; i <= 10; i++)
			counts.append(i > 1 ? "," : "").append(String.format("{IDX%02d}", i));
		JSONObject rule = new JSONObject()
				.put("idx01", new JSONObject().put("action_no", "05").put("action_value", base + "/click?" + k))
				.put("idx02", new JSONObject().put("action_no", "07").put("action_value", ""))
				.put("idx03", new JSONObject().put("action_no", "11").put("action_value", "coupon-" + key));
		JSONObject ad = new JSONObject().put("imp", r + "imp?" + k)
				.put("view", r + "view?" + k + "&start={START}&end={END}&ircnt={IRCNT}&duration={DURATION}")
				.put("interaction", r + "interaction?" + k + "&counts=" + counts).put("expand", r + "expand?" + k)
				.put("cg_time", 2).put("cg_ircnt", 2).put("rule", rule).put("pkg_type", type);
		return new JSONObject().put("ad", ad).put("pak_path", base + "/pak?type=" + type);
	}
}
