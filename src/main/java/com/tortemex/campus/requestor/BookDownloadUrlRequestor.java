/*
 * Fetches one book's download URL with the same signed POST as the other campus calls, but builds
 * it here because it asks for format xml. Any answer that parses into a BookDownloadUrlItem counts
 * as a success, since no result code is kept.
 */
package com.tortemex.campus.requestor;

import android.content.Context;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.mode.BookDownloadUrlItem;
import com.tortemex.util.model.AbstractModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The download URL of a book (mzc.book.downurl, param bookid): signed like every campus call,
 * but answered in XML (epubURL).
 */
public class BookDownloadUrlRequestor extends AbstractModel {
    /**
     * Fixed at construction, so each book needs its own requestor.
     */
    private final int mBookId;
    private BookDownloadUrlItem mItem;

    public BookDownloadUrlRequestor(Context context, OnModelProcessListener listener, int bookId) {
        super(context, listener);
        mBookId = bookId;
    }

    public void request() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("method", "mzc.book.downurl"));
        // xml here, where BaseClubRequestor sends json.
        params.add(new BasicNameValuePair("format", "xml"));
        params.add(new BasicNameValuePair("bookid", String.valueOf(mBookId)));
        Request request = new Request(BaseClubRequestor.URL, Request.RequestMethod.POST);
        // Signed over all four params; a param added after this line would not be covered by the
        // sign.
        request.addHeader("sign", OauthSign.getSign(params).trim());
        request.setUrlEncodedFormEntity(params);
        // The body is asked for as a String and parsed by the item below.
        request.setCallback(new JsonCallback<String>() {
            @Override
            public void onSuccess(String body) {
                BookDownloadUrlItem item = new BookDownloadUrlItem();
                try {
                    item.parse(body);
                } catch (Exception e) {
                    Trace.e("mzc.book.downurl: " + e.getMessage());
                    notifyFailed(ERROR_PARSE);
                    return;
                }
                // mItem changes only after a successful parse, so a failure keeps the previous
                // item.
                mItem = item;
                notifySuccess();
            }

            @Override
            public void onFailure(AppException e) {
                Trace.e("mzc.book.downurl: " + e.getMessage());
                notifyFailed(ERROR_NETWORK);
            }
        }.setReturnClass(String.class));
        request.execute();
    }

    /**
     * Null until the first answer parses.
     */
    public BookDownloadUrlItem getItem() {
        return mItem;
    }
}
