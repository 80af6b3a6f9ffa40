package com.tortemex.campus.requestor;

import android.content.Context;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.mode.BaseClubItem;
import com.tortemex.util.model.AbstractModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to the campus service: a signed form POST (appkey, method, format and the
 * subclass's params; header sign) whose answer is parsed into the subclass's item. Every answer
 * that parses is reported with onSuccess, and getLastRequestResult tells whether its errno was
 * 100; no answer gives onFailed(ERROR_NETWORK), an unreadable one onFailed(ERROR_PARSE).
 */
public abstract class BaseClubRequestor extends AbstractModel {
    public static final String URL = "https://203.0.113.10:8000/service";
    private static final String APP_KEY = "YOUR_APP_KEY";

    public enum VShareRequestResult {
        SUCCESS, FAILED
    }

    private VShareRequestResult mLastRequestResult = VShareRequestResult.FAILED;
    private BaseClubItem mItem;

    public BaseClubRequestor(Context context, OnModelProcessListener listener) {
        super(context, listener);
    }

    /** The service method, e.g. "mzc.activity.detail". */
    protected abstract String getMethod();

    /** A new, empty item for the answer. */
    protected abstract BaseClubItem createItem();

    /** Params sent besides appkey, method and format. */
    protected void addParams(List<NameValuePair> params) {
    }

    /** Called with each parsed answer, before the listener hears of it. */
    protected void onItemParsed(BaseClubItem item) {
    }

    protected List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appkey", APP_KEY));
        params.add(new BasicNameValuePair("method", getMethod()));
        params.add(new BasicNameValuePair("format", "json"));
        addParams(params);
        return params;
    }

    public void request() {
        List<NameValuePair> params = buildParams();
        Request request = new Request(URL, Request.RequestMethod.POST);
        request.addHeader("sign", OauthSign.getSign(params).trim());
        request.setUrlEncodedFormEntity(params);
        request.setCallback(new JsonCallback<String>() {
            @Override
            public void onSuccess(String body) {
                BaseClubItem item = createItem();
                try {
                    item.parse(body);
                } catch (Exception e) {
                    Trace.e(getMethod() + ": " + e.getMessage());
                    mLastRequestResult = VShareRequestResult.FAILED;
                    notifyFailed(ERROR_PARSE);
                    return;
                }
                mItem = item;
                mLastRequestResult = item.getResultCode();
                onItemParsed(item);
                notifySuccess();
            }

            @Override
            public void onFailure(AppException e) {
                Trace.e(getMethod() + ": " + e.getMessage());
                mLastRequestResult = VShareRequestResult.FAILED;
                notifyFailed(ERROR_NETWORK);
            }
        }.setReturnClass(String.class));
        request.execute();
    }

    public VShareRequestResult getLastRequestResult() {
        return mLastRequestResult;
    }

    /** The item of the last answer that parsed (null before). */
    public BaseClubItem getItem() {
        return mItem;
    }
}
