/*
 * The named post methods send their pairs as a UTF-8 form body through one blocking POST. They
 * differ only in whether a session value is passed; if given, it goes out as the Session_App
 * header. The general post writes the body, throws on a non-2xx status and reads the whole answer
 * as UTF-8 text, disconnecting on every path.
 */
package com.tortemex.campus.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Blocking form POSTs to the operator's server (http or https, default certificate and host-name
 * checks). Call them on a worker thread; they return the answer body.
 */
public class HttpsUtil {
	/**
	 * The four session-less variants behave alike: no Session_App header is sent.
	 */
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

	/**
	 * A non-null session is sent as Session_App; null sends no header.
	 */
	public static String selectHttpsPost(String url, List<NameValuePair> pairs, String session) throws IOException {
		return post(url, pairs, session);
	}

	public static String dinggouHttpPost(String url, List<NameValuePair> pairs, String session) throws IOException {
		return post(url, pairs, session);
	}

	private static String post(String url, List<NameValuePair> pairs, String session) throws IOException {
		// UrlEncodedFormEntity builds the body and also supplies the Content-Type used below.
		return post(url, new UrlEncodedFormEntity(pairs, "UTF-8"), "Session_App", session);
	}

	/** Blocking POST of the body, with one header when its value is not null; returns the answer body. */
	public static String post(String url, HttpEntity body, String header, String value) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Fails after 15 s when connecting, or after 30 s without data when reading.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", body.getContentType().getValue());
			if (value != null) {
				conn.setRequestProperty(header, value);
			}
			// Writing the body sends the request; the stream is closed even if writeTo throws.
			OutputStream out = conn.getOutputStream();
			try {
				body.writeTo(out);
			} finally {
				out.close();
			}
			// Integer division keeps only the class: 200–299 give 2, so 304 or 500 throw with the
			// status in the message.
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
			// Decodes the collected bytes once, so multi-byte characters split across reads stay
			// whole.
			return res.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
