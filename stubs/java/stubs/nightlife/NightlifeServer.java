// Stub: a small working replacement of the app's server nightlife.example (see the class comment).
package stubs.nightlife;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small working replacement of the app's server (nightlife.example), which can't be had: looks a
 * profile up by mobile number, updates and creates profiles, and serves the users' pictures. It
 * serves https on 127.0.0.1:443 (certificate from the keystore named by the system property
 * stub.keystore, password changeit); the JVM's hosts file maps nightlife.example to
 * 127.0.0.1. The users come from the data file /stubs/nightlife-users.json and live in memory.
 */
public class NightlifeServer {
	private static boolean started;
	private static JSONArray users;

	/** serves once; when the ports are already served (this class in another class loader of this JVM) it just returns */
	public static synchronized void start() {
		if (started)
			return;
		try {
			users = readUsers();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext(System.getProperty("stub.keystore"))));
			serve(https);
		} catch (BindException e) {
			// already served, by this class loaded in another class loader of this JVM
		} catch (Exception e) {
			throw new IllegalStateException("nightlife server could not start", e);
		}
		started = true;
	}

	/** standalone: run with org.json (e.g. android-all), the data file on the class path and -Dstub.keystore, as root for port 443 */
	public static void main(String[] args) {
		start();
		System.out.println("nightlife server on https://127.0.0.1:443");
	}

	private static SSLContext sslContext(String keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keystore);
		ks.load(in, "changeit".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static void serve(HttpServer server) {
		server.createContext("/app/get_product_details.php", new Handler() {
			JSONObject handle(Map<String, String> p) throws JSONException {
				JSONObject user = find("user_mobilenr", p.get("user_mobilenr"));
				if (user == null)
					return reply(0, "No user found");
				return reply(1, null).put("user", new JSONArray().put(new JSONObject(user.toString())));
			}
		});
		server.createContext("/api/update_product.php", new Handler() {
			JSONObject handle(Map<String, String> p) throws JSONException {
				JSONObject user = find("user_id", p.get("user_id"));
				if (user == null)
					return reply(0, "No user found");
				for (Map.Entry<String, String> e : p.entrySet())
					if (e.getKey().startsWith("user_") && !e.getKey().equals("user_id"))
						user.put(e.getKey(), e.getValue());
				return reply(1, "User updated");
			}
		});
		server.createContext("/api/create_product.php", new Handler() {
			JSONObject handle(Map<String, String> p) throws JSONException {
				if (empty(p.get("user_firstname")) || empty(p.get("user_mobilenr")))
					return reply(0, "Required field(s) is missing");
				int id = 0;
				for (int i = 0; i < users.length(); i++)
					id = Math.max(id, Integer.parseInt(users.getJSONObject(i).getString("user_id")));
				JSONObject user = new JSONObject();
				for (String key : new String[] { "user_facebookid", "user_fbusername", "user_fbname", "user_fblocale",
						"user_fblink", "user_fb_location", "user_uni", "user_statusmsg", "user_profile_pic", "user_lastname",
						"user_email", "user_dob", "user_gender" })
					user.put(key, "");
				for (Map.Entry<String, String> e : p.entrySet())
					if (e.getKey().startsWith("user_"))
						user.put(e.getKey(), e.getValue());
				user.put("user_id", String.valueOf(id + 1));
				user.put("user_visible", "1");
				user.put("user_allow_chat", "1");
				user.put("user_country", "United Kingdom");
				user.put("user_actual_mobile_nr", p.get("user_mobilenr"));
				user.put("user_profile_createt_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				users.put(user);
				return reply(1, "User created").put("user_id", user.getString("user_id"));
			}
		});
		server.createContext("/app/users/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// /app/users/<fbusername>/<fbusername>.jpg
				String[] parts = ex.getRequestURI().getPath().substring("/app/users/".length()).split("/");
				byte[] jpeg = null;
				if (parts.length == 2 && parts[1].equals(parts[0] + ".jpg") && !parts[0].isEmpty()) {
					synchronized (NightlifeServer.class) {
						if (find("user_fbusername", parts[0]) != null)
							jpeg = picture(parts[0]);
					}
				}
				if (jpeg == null) {
					send(ex, 404, "text/plain", "Not Found".getBytes("UTF-8"));
				} else {
					send(ex, 200, "image/jpeg", jpeg);
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "nightlife-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** one small picture per user, drawn in memory: a colour of their own with a lighter band */
	private static byte[] picture(String fbusername) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(fbusername.hashCode() & 0xffffff));
		g.fillRect(0, 0, 64, 64);
		g.setColor(Color.WHITE);
		g.fillOval(16, 8, 32, 32);
		g.fillRect(8, 44, 48, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static JSONObject find(String key, String value) {
		if (empty(value))
			return null;
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (value.equals(user.optString(key)))
				return user;
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JSONObject reply(int success, String message) throws JSONException {
		JSONObject o = new JSONObject().put("success", success);
		return message == null ? o : o.put("message", message);
	}

	private static JSONArray readUsers() throws IOException, JSONException {
		InputStream in = NightlifeServer.class.getResourceAsStream("/stubs/nightlife-users.json");
		if (in == null)
			throw new IOException("data file /stubs/nightlife-users.json is not on the class path");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return new JSONArray(out.toString("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** a JSON endpoint: the query string and a form body are merged into the parameters */
	private abstract static class Handler implements HttpHandler {
		abstract JSONObject handle(Map<String, String> params) throws JSONException;

		public void handle(HttpExchange ex) throws IOException {
			Map<String, String> params = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), params);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			parse(body.toString("UTF-8"), params);
			String reply;
			try {
				synchronized (NightlifeServer.class) {
					reply = handle(params).toString();
				}
			} catch (JSONException e) {
				reply = "{\"success\":0,\"message\":\"" + e.getMessage().replace("\"", "'") + "\"}";
			}
			send(ex, 200, "application/json", reply.getBytes("UTF-8"));
		}

		private static void parse(String form, Map<String, String> params) throws IOException {
			if (form == null || form.isEmpty())
				return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
