package com.drametro.parent.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The online report of this device to the server.
 */
public class HttpUtils {

	/**
	 * Asks url (isPost false: GET). Returns 2 when the request fails or the answer is not
	 * understood, 1 when the server had no earlier report, else the milliseconds since it.
	 */
	public static long getNull(String url, boolean isPost) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(isPost ? "POST" : "GET");
			// Each wait is bounded at 10 s, but the call still blocks, so it must run off the main
			// thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 2;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			// A missing or false status counts as failure.
			if (!json.optBoolean("status")) {
				return 2;
			}
			// A missing result object throws and gives 2; a missing or null time gives 1.
			JSONObject result = json.getJSONObject("result");
			if (result.isNull("time")) {
				return 1;
			}
			return result.getLong("time");
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		} finally {
			// Runs on every return path, the early ones included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
