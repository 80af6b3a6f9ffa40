/*
 * Reads the whole body into memory and decodes it as UTF-8. For String.class it returns the text
 * unparsed; otherwise one shared Gson instance parses it into the class set by setReturnClass.
 * Gson syntax errors become ParseException. A null parse result, which Gson gives for an empty
 * body, also fails as ParseException.
 */
package com.privira.net.callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.privira.AppException;
import com.privira.AppException.EnumException;

/** Parses the answer with Gson (by field name) into the return class; String.class gives the body as is. */
public abstract class JsonCallback<T> extends AbstractCallback<T> {
	private static final Gson GSON = new Gson();
	private Class<T> mReturnClass;

	public JsonCallback<T> setReturnClass(Class<T> cls) {
		mReturnClass = cls;
		return this;
	}

	public T onPreRequest() {
		return null;
	}

	@Override
	public T handle(InputStream in, int length, IProgressListener progress) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		String body = out.toString("UTF-8");
		if (mReturnClass == String.class) {
			return mReturnClass.cast(body);
		}
		T result;
		try {
			result = GSON.fromJson(body, mReturnClass);
		} catch (JsonParseException e) {
			throw new AppException(EnumException.ParseException, e);
		}
		if (result == null) {
			throw new AppException(EnumException.ParseException, "empty answer");
		}
		return result;
	}
}
