package com.tortemex.util.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of every model (requestor). Its listener hears about progress, success and failure on the
 * main thread; a released model tells nobody.
 */
public abstract class AbstractModel {
    /** The request did not reach the server or got no answer. */
    public static final int ERROR_NETWORK = 2001;
    /** The answer could not be read. */
    public static final int ERROR_PARSE = 2002;
    /** The answer was read but its result is not SUCCESS (callers use it). */
    public static final int ERROR_RESULT = 2003;

    public interface OnModelProcessListener {
        void onProgress(AbstractModel model, int progress);

        void onSuccess(AbstractModel model);

        void onFailed(AbstractModel model, int errorCode);
    }

    protected final Context mContext;
    private volatile OnModelProcessListener mListener;

    public AbstractModel(Context context, OnModelProcessListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** Drops the listener: nothing is reported any more (the owner is gone). */
    public void release() {
        mListener = null;
    }

    protected void notifyProgress(int progress) {
        deliver(0, progress);
    }

    protected void notifySuccess() {
        deliver(1, 0);
    }

    protected void notifyFailed(int errorCode) {
        deliver(2, errorCode);
    }

    private void deliver(final int what, final int value) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                OnModelProcessListener listener = mListener;
                if (listener == null) {
                    return;
                }
                if (what == 0) {
                    listener.onProgress(AbstractModel.this, value);
                } else if (what == 1) {
                    listener.onSuccess(AbstractModel.this);
                } else {
                    listener.onFailed(AbstractModel.this, value);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
