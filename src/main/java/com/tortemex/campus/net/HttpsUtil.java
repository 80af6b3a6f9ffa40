package com.tortemex.campus.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking form POSTs to the operator's server (http or https, default certificate and host-name
 * checks). Call them on a worker thread; they return the answer body.
 */
public class HttpsUtil {
	public static String sessionHttpsPost(String url, List<NameValuePair> pairs) throws IOException {
		return post(url, pairs, null);
	}

	public static String sessionHttpsPost2(String url, List<NameValuePair> pairs) throws IOException {
		return post(url, pairs, null);
	}

	public static String randcodeHttpsPost(String url, List<NameValuePair> pairs) throws IOException {
		return post(url, pairs, null);
	}

	public static String loginHttpsPost(String url, List<NameValuePair> pairs) throws IOException {
		return post(url, pairs, null);
	}

	public static String selectHttpsPost(String url, List<NameValuePair> pairs, String session) throws IOException {
		return post(url, pairs, session);
	}

	public static String dinggouHttpPost(String url, List<NameValuePair> pairs, String session) throws IOException {
		return post(url, pairs, session);
	}

	private static String post(String url, List<NameValuePair> pairs, String session) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
			if (p.getValue() != null) sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		byte[] body = sb.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (session != null) {
				conn.setRequestProperty("Session_App", session);
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				res.write(buf, 0, n);
			}
			in.close();
			return res.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
