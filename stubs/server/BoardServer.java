// Stand-in for the board's PHP server (shared/notes/server-api.md): users, posts, comments, likes, shop entries, uploads and version check, kept in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Settings (system properties): baekseok.server.port (main; or the first argument, default 8080),
 * baekseok.server.seed (seed file, default stubs/server/seed.txt), and the version check's answer:
 * baekseok.server.version (default "100", the app's own 1.0.0), baekseok.server.mustUpdate, baekseok.server.notice.
 */
public class BoardServer {

	/** Receives the push data (server-api.md section 7) for a comment by someone other than the post's author. */
	public interface PushSink {
		void send(String gcmID, Map<String, String> data);
	}

	public static PushSink pushSink = (gcmID, data) -> {};

	static class User {
		int index;
		String email, password, name, imgUrl = "", bgImageUrl = "", gcmID, regDate;
	}

	static class Msg {
		long num, parentNum;
		int userIndex, target;
		String registTime, content, imageLink;
		final LinkedHashMap<Integer, String> likes = new LinkedHashMap<>();
	}

	record Raw(String s) {}

	private final HttpServer http;
	private final Map<Integer, User> users = new HashMap<>();
	private final Map<Long, Msg> msgs = new LinkedHashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int nextUser = 1, nextFile = 1;
	private long nextNum = 1;

	private BoardServer(int port) throws IOException {
		for (String line : Files.readAllLines(Path.of(System.getProperty("baekseok.server.seed", "stubs/server/seed.txt")))) {
			String[] f = line.split("\t");
			if (f[0].equals("user")) {
				User u = new User();
				u.index = Integer.parseInt(f[1]);
				u.email = f[2];
				u.password = f[3];
				u.name = f[4];
				u.regDate = f[5];
				users.put(u.index, u);
				nextUser = Math.max(nextUser, u.index + 1);
			} else if (f[0].equals("msg")) {
				Msg m = new Msg();
				m.num = Long.parseLong(f[1]);
				m.parentNum = Long.parseLong(f[2]);
				m.target = Integer.parseInt(f[3]);
				m.userIndex = Integer.parseInt(f[4]);
				m.registTime = f[5];
				m.content = f[6];
				msgs.put(m.num, m);
				nextNum = Math.max(nextNum, m.num + 1);
			} else if (f[0].equals("like")) {
				msgs.get(Long.parseLong(f[1])).likes.put(Integer.parseInt(f[2]), f[3]);
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/baekseokboard/", this::handle);
		http.start();
	}

	/** Starts a server on the loopback interface; port 0 takes a free port. */
	public static BoardServer start(int port) throws IOException {
		return new BoardServer(port);
	}

	/** The root to give the client as baekseok.server. */
	public String url() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/baekseokboard/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("baekseok.server.port", 8080);
		System.out.println("BoardServer at " + start(port).url());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/").substring("/baekseokboard/".length());
			Map<String, String> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String kv : raw == null ? new String[0] : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.putIfAbsent(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
			Integer me = sessions.get(ex.getRequestHeaders().getFirst("sessionID"));
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Raw out = answer(ex, path, q, me == null ? null : users.get(me), body, type);
			byte[] b = out != null ? out.s.getBytes(StandardCharsets.UTF_8) : files.get(path.replaceFirst("^up/[lms]/", "up/"));
			String ext = path.substring(path.lastIndexOf('.') + 1);
			ex.getResponseHeaders().set("Content-Type", out != null ? "application/json; charset=utf-8" : ext.equals("png") || ext.equals("gif") ? "image/" + ext : "image/jpeg");
			ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null)
				ex.getResponseBody().write(b);
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private Raw answer(HttpExchange ex, String path, Map<String, String> q, User me, byte[] body, String type) {
		User u = byEmail(q.get("email"));
		Msg m;
		switch (path) {
		case "login.php":
			return u == null || !u.password.equals(q.get("password")) ? obj("result", "fail") : obj("result", "success", "userInfo", login(ex, u, q));
		case "autoLogin.php":
			return u == null || !u.password.equals(q.get("password")) ? obj("result", false) : obj("result", true, "userInfo", login(ex, u, q));
		case "insertUser.php":
			if (u != null)
				return obj("result", "duplicateEmail");
			u = new User();
			u.index = nextUser++;
			u.email = q.get("email");
			u.password = q.get("password");
			u.name = q.get("name");
			u.regDate = now();
			users.put(u.index, u);
			return obj("result", "success", "userInfo", login(ex, u, q));
		case "logout.php":
			int index = (int) num(q, "userIndex");
			sessions.values().removeIf(i -> i == index);
			return obj("result", users.containsKey(index));
		case "findPasswd.php":
			if (u == null)
				return obj("result", "notFoundEmail");
			String pw = u.password.substring(0, u.password.length() / 2) + "*".repeat(u.password.length() - u.password.length() / 2);
			return obj("result", "success", "userInfo", userInfo(u, pw, null));
		case "getMessageList.php":
			long parent = num(q, "parentNum"), target = num(q, "target"), owner = target == -1 ? (me == null ? -1 : me.index) : num(q, "targetUserIndex");
			List<Raw> list = new ArrayList<>();
			for (Msg x : page(msgs.values().stream()
					.filter(x -> parent > 0 ? x.parentNum == parent : x.parentNum == 0 && (target == 4) == (x.target == 4) && (target == 0 || target == 4 || x.userIndex == owner))
					.filter(x -> pivot(q) == null || x.registTime.compareTo(pivot(q)) <= 0)
					.sorted((a, b) -> a.registTime.equals(b.registTime) ? Long.compare(b.num, a.num) : b.registTime.compareTo(a.registTime))
					.toList(), q))
				list.add(message(x));
			return obj("AT_MessageList", arr(list));
		case "getMessage.php":
			m = msgs.get(num(q, "num"));
			return m == null ? obj("result", "fail") : obj("AT_Message", message(m));
		case "insertMessage.php":
			u = users.get((int) num(q, "userIndex"));
			Msg post = msgs.get(num(q, "parentNum"));
			if (u == null)
				return obj("result", "fail");
			if (num(q, "parentNum") > 0 && post == null)
				return obj("result", "parent_delete");
			m = new Msg();
			m.num = nextNum++;
			m.parentNum = num(q, "parentNum");
			m.userIndex = u.index;
			m.registTime = now();
			m.content = q.getOrDefault("content", "");
			m.imageLink = "null".equals(q.get("imageLink")) ? null : q.get("imageLink");
			msgs.put(m.num, m);
			User author = post == null ? null : users.get(post.userIndex);
			if (author != null && author != u && author.gcmID != null && !author.gcmID.isEmpty())
				pushSink.send(author.gcmID, push(m, u, post, author));
			return obj("result", "success");
		case "deleteMessage.php":
			Msg del = msgs.get(num(q, "num"));
			boolean ok = del != null && me != null && (me.index == del.userIndex || me.index == 1);
			if (ok)
				msgs.values().removeIf(x -> x == del || x.parentNum == del.num);
			return obj("deleteMessage", ok);
		case "insertMessageReaction.php":
			m = msgs.get(num(q, "messageIndex"));
			u = users.get((int) num(q, "userIndex"));
			if (m == null || u == null || !"G_Like".equals(q.get("messageReactionType")))
				return obj("result", "fail");
			if (m.likes.remove(u.index) != null)
				return obj("result", "insertSuccess_RectDelete");
			m.likes.put(u.index, now());
			return obj("result", "insertSuccess");
		case "getLikeUserList.php":
			m = msgs.get(num(q, "index"));
			List<Integer> likers = new ArrayList<>();
			if (m != null)
				m.likes.forEach((i, date) -> {
					if (pivot(q) == null || date.compareTo(pivot(q)) <= 0)
						likers.add(0, i);
				});
			list = new ArrayList<>();
			for (int i : page(likers, q))
				list.add(obj("userIndex", i, "imgUrl", users.get(i).imgUrl, "name", users.get(i).name, "regDate", m.likes.get(i)));
			return obj("result", m == null ? "fail" : "success", "likeUserList", arr(list));
		case "getUserPageInfo.php":
			u = users.get((int) num(q, "userID"));
			return obj("result", u == null ? "fail" : obj("bgImageUrl", u.bgImageUrl, "name", u.name, "imgUrl", u.imgUrl, "gcmID", u.gcmID).s);
		case "imgUpload.php":
		case "upImgUpload.php":
		case "upMainBgUpload.php":
			String s = type == null ? null : new String(body, StandardCharsets.ISO_8859_1);
			int part = s == null ? -1 : s.indexOf("name=\"file\"");
			if (me == null || part < 0)
				return obj("result", "fail", "savedPath", "null");
			String boundary = "\r\n--" + type.replaceAll(".*boundary=\"?([^\";]*).*", "$1"), name = s.substring(part, s.indexOf("\r\n", part));
			int start = s.indexOf("\r\n\r\n", part) + 4, id = nextFile++;
			String dir = path.startsWith("imgUpload") ? "uu/" : path.startsWith("upImg") ? "up/" : "upbg/";
			String saved = id + (name.matches(".*filename=\".*\\.\\w+\".*") ? name.replaceAll(".*(\\.\\w+)\".*", "$1").toLowerCase() : ".jpg");
			files.put(dir + saved, Arrays.copyOfRange(body, start, s.indexOf(boundary, start)));
			if (dir.equals("up/"))
				me.imgUrl = saved;
			else if (dir.equals("upbg/"))
				me.bgImageUrl = saved;
			return obj("result", "success", "savedPath", saved, "imageIndex", id);
		case "upImgEmpty.php":
			if (me == null)
				return obj("result", "fail");
			me.imgUrl = "";
			return obj("result", "success");
		case "checkVersion.php":
			return obj("versionInfo", obj("version", System.getProperty("baekseok.server.version", "100"),
					"mustUpdate", Boolean.getBoolean("baekseok.server.mustUpdate"), "notice", System.getProperty("baekseok.server.notice")));
		default:
			return null;
		}
	}

	private User byEmail(String email) {
		for (User u : users.values())
			if (u.email.equals(email))
				return u;
		return null;
	}

	private Raw login(HttpExchange ex, User u, Map<String, String> q) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.index);
		u.gcmID = q.get("gcmID");
		ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
		return userInfo(u, u.password, sid);
	}

	private static Raw userInfo(User u, String password, String sid) {
		return obj("userIndex", u.index, "name", u.name, "email", u.email, "password", password, "imgUrl", u.imgUrl, "sessionID", sid, "regDate", u.regDate);
	}

	private Raw message(Msg m) {
		User u = users.get(m.userIndex);
		return obj("num", m.num, "parentNum", m.parentNum, "userIndex", m.userIndex, "name", u.name, "upImgUrl", u.imgUrl, "registTime", m.registTime,
				"content", m.content, "imageLink", m.imageLink, "likeCount", m.likes.size(), "replyCount", replies(m), "shareCount", 0, "hasFrame", false);
	}

	private long replies(Msg m) {
		return msgs.values().stream().filter(x -> x.parentNum == m.num).count();
	}

	private Map<String, String> push(Msg m, User u, Msg post, User author) {
		Map<String, String> d = new LinkedHashMap<>();
		Object[] kv = { "messageType", "Board_Comment", "userIndex", u.index, "name", u.name, "content", m.content, "upImgUrl", u.imgUrl,
				"parent_num", post.num, "parent_name", author.name, "parent_userIndex", author.index, "parent_upImgUrl", author.imgUrl,
				"parent_content", post.content, "parent_imageLink", post.imageLink, "parent_registTime", post.registTime,
				"parent_replyCount", replies(post), "parent_likeCount", post.likes.size() };
		for (int i = 0; i < kv.length; i += 2)
			d.put((String) kv[i], String.valueOf(kv[i + 1]));
		if (post.imageLink == null)
			d.remove("parent_imageLink");
		return d;
	}

	private static <T> List<T> page(List<T> l, Map<String, String> q) {
		int from = (int) Math.min(num(q, "startPoint"), l.size());
		return l.subList(from, (int) Math.min(from + num(q, "displayCount"), l.size()));
	}

	private static String pivot(Map<String, String> q) {
		String p = q.get("pivotTime");
		return "null".equals(p) ? null : p;
	}

	private static long num(Map<String, String> q, String key) {
		try {
			return Long.parseLong(q.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date());
	}

	private static Raw arr(List<Raw> items) {
		StringBuilder sb = new StringBuilder("[");
		for (Raw r : items)
			sb.append(sb.length() > 1 ? "," : "").append(r.s);
		return new Raw(sb.append(']').toString());
	}

	private static Raw obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			sb.append(i > 0 ? "," : "").append(quote((String) kv[i])).append(':')
					.append(v instanceof Raw r ? r.s : v instanceof String str ? quote(str) : String.valueOf(v));
		}
		return new Raw(sb.append('}').toString());
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}
}
