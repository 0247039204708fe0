/*
 * A small working replacement of the Valvobex SDK's server, for this machine: a JDK HttpServer on
 * 127.0.0.1:8089 keeping everything in memory. Each app's application data, seeded users and
 * statuses come from the data file shipped with it (classpath resource /stubs/valvobex-apps.json,
 * source stubs/data/valvobex-apps.json). It speaks the JSON that com.valvobex.api.ValvobexProtocolWrapper
 * sends: POST /<call> with a JSON object (appId, userId of the current user, the call's fields),
 * answered with a JSON object, or {"error": ...} and an HTTP error status. Seeded users' photos are
 * PNGs drawn in memory at GET /photos/<userId>.png.
 * Start it with start() (tests) or main() (standalone).
 */
package stubs.valvobex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class ValvobexServer {
	public static final int PORT = 8089;
	public static final String BASE_URL = "http://127.0.0.1:" + PORT;
	/** The recipient of feedback messages: the app's owner, not a user */
	public static final String OWNER = "_OWNER";
	private static final String DATA = "/stubs/valvobex-apps.json";

	private static HttpServer server;

	// state, guarded by ValvobexServer.class
	private static final Map<String, Map<String, Object>> apps = new LinkedHashMap<>();
	private static final Map<String, Map<String, Map<String, Object>>> users = new LinkedHashMap<>();
	private static final List<Map<String, Object>> messages = new ArrayList<>();
	private static final List<Map<String, Object>> statuses = new ArrayList<>();
	/** "appId|fromUserId|toUserId|block" or "...|report" */
	private static final Set<String> relations = new HashSet<>();
	private static int lastId;
	private static int photoRequests;

	private ValvobexServer() {
	}

	public static void main(String[] args) {
		start();
		System.out.println("Valvobex server stand-in on " + BASE_URL);
	}

	/** Starts serving once; when the port is already served (e.g. by this class in another class loader) it just returns. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		if (apps.isEmpty()) {
			reset();
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			s.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "valvobex-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
		} catch (BindException e) {
			// already served
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops serving (if this copy serves the port): the SDK then finds the server down */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Back to the data file's content: created users, messages, new statuses and relations are dropped */
	public static synchronized void reset() {
		apps.clear();
		users.clear();
		messages.clear();
		statuses.clear();
		relations.clear();
		lastId = 0;
		photoRequests = 0;
		Map<String, Object> data = obj(Json.parse(readResource()));
		long now = System.currentTimeMillis();
		for (Object a : list(data.get("apps"))) {
			Map<String, Object> app = obj(a);
			Map<String, Object> appData = obj(app.get("applicationData"));
			String appId = (String) appData.get("appId");
			apps.put(appId, appData);
			Map<String, Map<String, Object>> appUsers = new LinkedHashMap<>();
			users.put(appId, appUsers);
			for (Object u : list(app.get("users"))) {
				Map<String, Object> user = new LinkedHashMap<>(obj(u));
				user.put("appId", appId);
				if (Boolean.TRUE.equals(user.remove("photo"))) {
					user.put("photoUrl", BASE_URL + "/photos/" + user.get("userId") + ".png");
				}
				appUsers.put((String) user.get("userId"), user);
			}
			for (Object st : list(app.get("statuses"))) {
				Map<String, Object> status = obj(st);
				Map<String, Object> m = message(appId, (String) status.get("from"), null, status.get("message"), 0, null);
				m.put("time", now - ((Number) status.get("minutesAgo")).longValue() * 60000L);
				statuses.add(m);
			}
		}
	}

	/** How many photos were served since the last reset (tests see whether an image came from the cache) */
	public static synchronized int photoRequests() {
		return photoRequests;
	}

	private static String readResource() {
		try (InputStream in = ValvobexServer.class.getResourceAsStream(DATA)) {
			if (in == null) {
				throw new IllegalStateException(DATA + " not on the class path");
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/photos/") && path.endsWith(".png")) {
				String userId = path.substring("/photos/".length(), path.length() - 4);
				send(exchange, 200, "image/png", photo(userId));
				return;
			}
			if (!"POST".equals(exchange.getRequestMethod())) {
				throw new Failure(405, "POST expected");
			}
			Object request;
			try {
				request = Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				throw new Failure(400, "bad JSON: " + e.getMessage());
			}
			if (!(request instanceof Map)) {
				throw new Failure(400, "JSON object expected");
			}
			Map<String, Object> reply;
			synchronized (ValvobexServer.class) {
				reply = answer(path.substring(1), obj(request));
			}
			send(exchange, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Failure f) {
			Map<String, Object> error = new LinkedHashMap<>();
			error.put("error", f.getMessage());
			send(exchange, f.status, "application/json", Json.write(error).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			Map<String, Object> error = new LinkedHashMap<>();
			error.put("error", "server error: " + e);
			send(exchange, 500, "application/json", Json.write(error).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static final class Failure extends RuntimeException {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	// ---- calls

	private static Map<String, Object> answer(String call, Map<String, Object> req) {
		String appId = (String) req.get("appId");
		if (appId == null || !apps.containsKey(appId)) {
			throw new Failure(404, "unknown app " + appId);
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		if (call.equals("getApplicationData")) {
			reply.put("applicationData", apps.get(appId));
			return reply;
		}
		if (call.equals("createUser")) {
			String userId = "u" + (100000 + (++lastId));
			Map<String, Object> user = new LinkedHashMap<>();
			user.put("appId", appId);
			user.put("userId", userId);
			users.get(appId).put(userId, user);
			reply.put("userId", userId);
			return reply;
		}
		String me = (String) req.get("userId");
		Map<String, Object> myUser = user(appId, me);
		switch (call) {
		case "getUser":
			return userReply(appId, me, (String) req.get("otherUserId"));
		case "loginUser":
			for (String field : new String[] { "facebookId", "accessToken", "accessExpires", "firstName", "lastName" }) {
				myUser.put(field, req.get(field));
			}
			return userReply(appId, me, me);
		case "sendMessage": {
			String to = (String) req.get("to");
			if (!OWNER.equals(to)) {
				user(appId, to);
			}
			if (relations.contains(appId + "|" + to + "|" + me + "|block")) {
				throw new Failure(403, "blocked by " + to);
			}
			messages.add(message(appId, me, to, req.get("message"), number(req.get("messageType")), null));
			return reply;
		}
		case "getChat": {
			String other = (String) req.get("otherUserId");
			reply.put("chat", chat(appId, me, other));
			return reply;
		}
		case "getInbox": {
			List<String> others = new ArrayList<>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				Map<String, Object> m = messages.get(i);
				String other = me.equals(m.get("from")) ? (String) m.get("to") : me.equals(m.get("to")) ? (String) m.get("from") : null;
				if (appId.equals(m.get("appId")) && other != null && !OWNER.equals(other) && !others.contains(other)) {
					others.add(other);
				}
			}
			List<Object> chats = new ArrayList<>();
			for (String other : others) {
				chats.add(chat(appId, me, other));
			}
			reply.put("chats", chats);
			return reply;
		}
		case "sendFeed": {
			Map<String, Object> status = message(appId, me, null, req.get("message"), 0, (String) req.get("contentType"));
			status.put("externalLink", req.get("pictureURL"));
			status.put("inReplyToId", req.get("inReplyToId"));
			statuses.add(status);
			return reply;
		}
		case "getFeed": {
			List<Object> list = new ArrayList<>();
			for (int i = statuses.size() - 1; i >= 0; i--) {
				if (appId.equals(statuses.get(i).get("appId"))) {
					list.add(messageJson(appId, me, statuses.get(i)));
				}
			}
			list.sort(Comparator.comparingLong(m -> -((Number) obj(m).get("time")).longValue()));
			reply.put("statuses", list);
			return reply;
		}
		case "setUserRelation": {
			String other = (String) req.get("otherUserId");
			user(appId, other);
			String relation = (String) req.get("relation");
			if (!"block".equals(relation) && !"report".equals(relation)) {
				throw new Failure(400, "unknown relation " + relation);
			}
			String key = appId + "|" + me + "|" + other + "|" + relation;
			if (Boolean.TRUE.equals(req.get("value"))) {
				relations.add(key);
			} else {
				relations.remove(key);
			}
			return reply;
		}
		case "getUsersNear": {
			final double lat = ((Number) req.get("latitude")).doubleValue();
			final double lon = ((Number) req.get("longitude")).doubleValue();
			List<Map<String, Object>> near = new ArrayList<>();
			for (Map<String, Object> u : users.get(appId).values()) {
				if (!me.equals(u.get("userId")) && u.get("location") != null) {
					near.add(u);
				}
			}
			near.sort(Comparator.comparingDouble(u -> distance(lat, lon, obj(u.get("location")))));
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> u : near) {
				list.add(userJson(appId, me, u));
			}
			reply.put("users", list);
			return reply;
		}
		case "getNewMessages": {
			int changeNumber = number(req.get("changeNumber"));
			List<Object> list = new ArrayList<>();
			int newChangeNumber = changeNumber;
			for (int i = messages.size() - 1; i >= 0; i--) {
				Map<String, Object> m = messages.get(i);
				int id = number(m.get("messageId"));
				if (appId.equals(m.get("appId")) && me.equals(m.get("to")) && id > changeNumber) {
					list.add(messageJson(appId, me, m));
					newChangeNumber = Math.max(newChangeNumber, id);
				}
			}
			reply.put("messages", list);
			reply.put("changeNumber", newChangeNumber);
			return reply;
		}
		default:
			throw new Failure(404, "unknown call " + call);
		}
	}

	private static Map<String, Object> user(String appId, String userId) {
		Map<String, Object> user = userId == null ? null : users.get(appId).get(userId);
		if (user == null) {
			throw new Failure(404, "unknown user " + userId);
		}
		return user;
	}

	private static Map<String, Object> userReply(String appId, String me, String userId) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("user", userJson(appId, me, user(appId, userId)));
		reply.put("serverTime", System.currentTimeMillis());
		return reply;
	}

	/** A user as the SDK gets it: photoUrl and facebookId never null, relations as set by the asking user */
	private static Map<String, Object> userJson(String appId, String me, Map<String, Object> user) {
		Map<String, Object> json = new LinkedHashMap<>(user);
		json.remove("accessToken");
		json.remove("accessExpires");
		json.putIfAbsent("photoUrl", "");
		if (json.get("photoUrl") == null) {
			json.put("photoUrl", "");
		}
		if (json.get("facebookId") == null) {
			json.put("facebookId", 0);
		}
		int feeds = 0;
		for (Map<String, Object> s : statuses) {
			if (appId.equals(s.get("appId")) && user.get("userId").equals(s.get("from"))) {
				feeds++;
			}
		}
		json.put("numFeeds", feeds);
		json.put("isBlocked", relations.contains(appId + "|" + me + "|" + user.get("userId") + "|block"));
		json.put("isReported", relations.contains(appId + "|" + me + "|" + user.get("userId") + "|report"));
		return json;
	}

	private static Map<String, Object> message(String appId, String from, String to, Object text, int type, String contentType) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("messageId", ++lastId);
		m.put("appId", appId);
		m.put("from", from);
		m.put("to", to);
		m.put("messageType", type);
		m.put("message", text);
		m.put("contentType", contentType);
		m.put("time", System.currentTimeMillis());
		return m;
	}

	private static Map<String, Object> messageJson(String appId, String me, Map<String, Object> m) {
		Map<String, Object> json = new LinkedHashMap<>();
		for (String field : new String[] { "messageId", "messageType", "message", "contentType", "time", "externalLink" }) {
			json.put(field, m.get(field));
		}
		String from = (String) m.get("from");
		Map<String, Object> sender = users.get(appId).get(from);
		if (sender == null) {
			sender = new LinkedHashMap<>();
			sender.put("appId", appId);
			sender.put("userId", from);
		}
		json.put("sender", userJson(appId, me, sender));
		return json;
	}

	private static Map<String, Object> chat(String appId, String me, String other) {
		Map<String, Object> otherUser = users.get(appId).get(other);
		if (otherUser == null) {
			if (!OWNER.equals(other)) {
				throw new Failure(404, "unknown user " + other);
			}
			otherUser = new LinkedHashMap<>();
			otherUser.put("appId", appId);
			otherUser.put("userId", OWNER);
		}
		List<Object> list = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Map<String, Object> m = messages.get(i);
			if (appId.equals(m.get("appId")) && (me.equals(m.get("from")) && other.equals(m.get("to")) || other.equals(m.get("from")) && me.equals(m.get("to")))) {
				list.add(messageJson(appId, me, m));
			}
		}
		Map<String, Object> chat = new LinkedHashMap<>();
		chat.put("user", userJson(appId, me, otherUser));
		chat.put("messages", list);
		return chat;
	}

	private static double distance(double lat, double lon, Map<String, Object> location) {
		double lat2 = Math.toRadians(((Number) location.get("latitude")).doubleValue());
		double lon2 = Math.toRadians(((Number) location.get("longitude")).doubleValue());
		double lat1 = Math.toRadians(lat);
		double dLon = lon2 - Math.toRadians(lon);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static byte[] photo(String userId) throws IOException {
		String initial;
		synchronized (ValvobexServer.class) {
			Map<String, Object> user = null;
			for (Map<String, Map<String, Object>> appUsers : users.values()) {
				if (appUsers.containsKey(userId)) {
					user = appUsers.get(userId);
				}
			}
			if (user == null) {
				throw new Failure(404, "no photo of " + userId);
			}
			photoRequests++;
			Object name = user.get("firstName");
			initial = name == null || name.toString().isEmpty() ? "?" : name.toString().substring(0, 1);
		}
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((userId.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
		g.fillRect(0, 0, 64, 64);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
		g.drawString(initial, 20, 45);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	// ---- small helpers

	@SuppressWarnings("unchecked")
	private static Map<String, Object> obj(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o == null ? Collections.emptyList() : (List<Object>) o;
	}

	private static int number(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	/** Just enough JSON: objects (LinkedHashMap), arrays (ArrayList), strings, numbers (Long or Double), booleans, null */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json p = new Json(text);
			Object value = p.value();
			p.space();
			if (p.i != text.length()) {
				throw new IllegalArgumentException("trailing text at " + p.i);
			}
			return value;
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private char next() {
			space();
			if (i >= s.length()) {
				throw new IllegalArgumentException("unexpected end");
			}
			return s.charAt(i);
		}

		private void expect(char c) {
			if (next() != c) {
				throw new IllegalArgumentException("'" + c + "' expected at " + i);
			}
			i++;
		}

		private Object value() {
			char c = next();
			if (c == '{') {
				i++;
				Map<String, Object> map = new LinkedHashMap<>();
				if (next() == '}') {
					i++;
					return map;
				}
				do {
					String key = string();
					expect(':');
					map.put(key, value());
				} while (comma());
				expect('}');
				return map;
			}
			if (c == '[') {
				i++;
				List<Object> list = new ArrayList<>();
				if (next() == ']') {
					i++;
					return list;
				}
				do {
					list.add(value());
				} while (comma());
				expect(']');
				return list;
			}
			if (c == '"') {
				return string();
			}
			for (String word : new String[] { "true", "false", "null" }) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String number = s.substring(start, i);
			if (number.isEmpty()) {
				throw new IllegalArgumentException("value expected at " + start);
			}
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		}

		private boolean comma() {
			if (next() == ',') {
				i++;
				return true;
			}
			return false;
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				if (i >= s.length()) {
					throw new IllegalArgumentException("unterminated string");
				}
				char c = s.charAt(i++);
				if (c == '"') {
					return b.toString();
				}
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(e);
					}
				} else {
					b.append(c);
				}
			}
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(b, o);
			return b.toString();
		}

		@SuppressWarnings("unchecked")
		private static void write(StringBuilder b, Object o) {
			if (o == null || o instanceof Boolean || o instanceof Number) {
				b.append(o);
			} else if (o instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
					if (!first) {
						b.append(',');
					}
					first = false;
					write(b, e.getKey());
					b.append(':');
					write(b, e.getValue());
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				boolean first = true;
				for (Object e : (List<Object>) o) {
					if (!first) {
						b.append(',');
					}
					first = false;
					write(b, e);
				}
				b.append(']');
			} else {
				b.append('"');
				for (char c : o.toString().toCharArray()) {
					if (c == '"' || c == '\\') {
						b.append('\\').append(c);
					} else if (c < 0x20) {
						b.append(String.format("\\u%04x", (int) c));
					} else {
						b.append(c);
					}
				}
				b.append('"');
			}
		}
	}
}
