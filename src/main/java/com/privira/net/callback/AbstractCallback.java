package com.privira.net.callback;

import java.io.InputStream;

import com.privira.AppException;

/** Receives the result of a Request on the main thread. */
public abstract class AbstractCallback<T> {
	public abstract void onSuccess(T result);

	public abstract void onFailure(AppException e);

	/**
	 * Called by Request on its worker thread: turns the answer body into the result.
	 * length is the Content-Length (-1 when unknown); progress may be null.
	 */
	public abstract T handle(InputStream in, int length, IProgressListener progress) throws Exception;
}
