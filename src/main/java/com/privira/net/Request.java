/*
 * Runs one HTTP GET or POST on a new thread and reports the outcome to an AbstractCallback on the
 * main looper. Callers set headers, an optional form body, the callback and an optional progress
 * listener, then call execute. perform opens the connection, writes the body for POST and rejects
 * non-2xx codes. callback.handle then turns the response stream into the result on the worker
 * thread. Any exception becomes an AppException, and onFailure or onSuccess is posted afterward.
 */
package com.privira.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import android.os.Handler;
import android.os.Looper;

import com.privira.AppException;
import com.privira.AppException.EnumException;
import com.privira.net.callback.AbstractCallback;
import com.privira.net.callback.IProgressListener;

/**
 * An HTTP request run on a background thread with HttpURLConnection; the callback and the
 * progress listener are called on the main looper.
 */
public class Request {
	public enum RequestMethod {
		GET, POST
	}

	private final String mUrl;
	private final RequestMethod mMethod;
	/**
	 * Insertion order is kept when headers are sent; a repeated name replaces the earlier value.
	 */
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	/**
	 * Sent only for POST; null sends an empty body.
	 */
	private byte[] mBody;
	private AbstractCallback<?> mCallback;
	private IProgressListener mProgressListener;

	public Request(String url) {
		this(url, RequestMethod.GET);
	}

	public Request(String url, RequestMethod method) {
		mUrl = url;
		mMethod = method;
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	/**
	 * Joins pairs with '&' and URL-encodes each name and value as UTF-8; a null value leaves
	 * "name=". Example: (q, "a b") and (p, null) give q=a+b&p=. Content-Type is set only if no
	 * header of that exact name exists yet.
	 */
	public void setUrlEncodedFormEntity(List<? extends NameValuePair> params) {
		try {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair p : params) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
				if (p.getValue() != null) sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			mBody = sb.toString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		if (!mHeaders.containsKey("Content-Type")) {
			mHeaders.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		}
	}

	public void setCallback(AbstractCallback<?> callback) {
		mCallback = callback;
	}

	public void setProgressListener(IProgressListener listener) {
		mProgressListener = listener;
	}

	public void execute() {
		// Handler and callback are captured now, so a later setCallback does not change a request
		// already running.
		final Handler handler = new Handler(Looper.getMainLooper());
		final AbstractCallback<?> callback = mCallback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				perform(handler, callback);
			}
		}, "Request").start();
	}

	private <T> void perform(final Handler handler, final AbstractCallback<T> callback) {
		// Stays null without a listener, so handle receives null; otherwise each update is
		// reposted to the main looper.
		IProgressListener progress = null;
		if (mProgressListener != null) {
			final IProgressListener listener = mProgressListener;
			progress = new IProgressListener() {
				@Override
				public void onProgressUpdate(final int curPos, final int contentLength) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onProgressUpdate(curPos, contentLength);
						}
					});
				}
			};
		}
		T result = null;
		AppException error = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(mMethod.name());
			for (Map.Entry<String, String> h : mHeaders.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (mMethod == RequestMethod.POST) {
				byte[] body = mBody != null ? mBody : new byte[0];
				conn.setDoOutput(true);
				// Fixed-length mode sends Content-Length up front instead of buffering the whole
				// body first.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Any code outside 200–299, such as 304 or 404, fails with HttpException before the
			// body is read.
			if (code / 100 != 2) {
				throw new AppException(EnumException.HttpException, "HTTP " + code + " " + mUrl);
			}
			InputStream in = conn.getInputStream();
			try {
				result = callback.handle(in, conn.getContentLength(), progress);
			} finally {
				in.close();
			}
		} catch (AppException e) {
			error = e;
		} catch (Exception e) {
			// Everything else, runtime errors from handle included, is reported with the
			// IOException status.
			error = new AppException(EnumException.IOException, e);
		} finally {
			if (conn != null) conn.disconnect();
		}
		final T res = result;
		final AppException err = error;
		// Posted only after the connection has been disconnected.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (err != null) {
					callback.onFailure(err);
				} else {
					callback.onSuccess(res);
				}
			}
		});
	}
}
