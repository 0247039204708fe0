package com.KM.exclusivenights.weekendclubbing;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the app's server and hands back its JSON reply. GET sends the parameters in the query
 * string, POST as a form-encoded body. When the server can't be reached or its reply is not JSON,
 * the result is an empty JSONObject, so callers reading "success" land in their JSONException branch.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			String query = encode(params);
			boolean post = "POST".equals(method);
			if (!post && query.length() > 0)
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				byte[] body = query.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					reply.write(buf, 0, n);
				in.close();
			}
			conn.disconnect();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (IOException e) {
			Log.e("JSONParser", "request to " + url + " failed: " + e);
		} catch (JSONException e) {
			Log.e("JSONParser", "reply from " + url + " is not JSON: " + e);
		}
		return new JSONObject();
	}

	private static String encode(List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
