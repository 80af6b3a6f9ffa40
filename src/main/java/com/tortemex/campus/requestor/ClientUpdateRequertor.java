/*
 * Checks for a newer client and offers it. checkUpdate sends mzc.version.check with os 1.
 * onItemParsed acts only on a successful answer while the activity is alive, comparing officialid
 * with the installed version code. With install "1" the download starts at once; otherwise a
 * dialog shows the explanation first. downloadApk saves the APK with a progress dialog and opens
 * the installer on it.
 */
package com.tortemex.campus.requestor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.FileCallback;
import com.privira.net.callback.IProgressListener;
import com.privira.utilities.Trace;
import com.tortemex.campus.chb.untils.VersionUtils;
import com.tortemex.campus.mode.BaseClubItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.List;

/**
 * The client update check (mzc.version.check, os 1). A newer version is offered as the main
 * screen does: installed at once when the service says so, otherwise after a "下载" in a dialog;
 * the APK is downloaded and handed to the installer.
 */
public class ClientUpdateRequertor extends BaseClubRequestor {
    /**
     * Hosts the dialogs and starts the installer.
     */
    private final Activity mActivity;

    /**
     * Fields under info: officialid is compared with the installed version code, and install "1"
     * starts the download without asking.
     */
    public static class UpdateItem extends BaseClubItem {
        private static final long serialVersionUID = 1L;

        public int mOfficialId;
        public String mUrl;
        public String mExplanation;
        public String mInstall;

        public UpdateItem() {
            addMappingRuleField("mOfficialId", "info/officialid");
            addMappingRuleField("mUrl", "info/url");
            addMappingRuleField("mExplanation", "info/explanation");
            addMappingRuleField("mInstall", "info/install");
        }
    }

    public ClientUpdateRequertor(Context context, OnModelProcessListener listener, Activity activity) {
        super(context, listener);
        mActivity = activity;
    }

    /**
     * Same as request().
     */
    public void checkUpdate() {
        request();
    }

    @Override
    protected String getMethod() {
        return "mzc.version.check";
    }

    @Override
    protected BaseClubItem createItem() {
        return new UpdateItem();
    }

    @Override
    protected void addParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("os", "1"));
    }

    @Override
    protected void onItemParsed(BaseClubItem item) {
        final UpdateItem update = (UpdateItem) item;
        // Returns on a failed errno, a finishing activity, or a version that is not newer. For
        // example, installed 12 with officialid 12 does nothing, while officialid 13 goes on.
        if (getLastRequestResult() != VShareRequestResult.SUCCESS || mActivity.isFinishing()
                || VersionUtils.getVersionCode(mActivity) >= update.mOfficialId) {
            return;
        }
        // Compared as a string: "1" downloads at once, and anything else, null included, asks
        // first.
        if ("1".equals(update.mInstall)) {
            downloadApk(update.mUrl);
            return;
        }
        // "以后再说" has no listener and only closes the dialog.
        new AlertDialog.Builder(mActivity).setTitle("更新提示").setMessage(update.mExplanation)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(update.mUrl);
                    }
                }).setNegativeButton("以后再说", null).show();
    }

    private void downloadApk(String url) {
        final ProgressDialog bar = new ProgressDialog(mActivity);
        bar.setMessage("正在下载中...");
        bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        bar.setMax(100);
        // Not cancelable, so it stays until the download succeeds or fails.
        bar.setCancelable(false);
        bar.show();
        // A fixed name at the root of external storage; the installer is pointed at this file, not
        // at the path the callback reports.
        final File apk = new File(Environment.getExternalStorageDirectory(), "demo.apk");
        Request request = new Request(url);
        request.setCallback(new FileCallback() {
            @Override
            public void onSuccess(String path) {
                bar.dismiss();
                // ACTION_VIEW with the package-archive MIME type hands the file to the system
                // installer.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                mActivity.startActivity(intent);
            }

            @Override
            public void onFailure(AppException e) {
                bar.dismiss();
                Trace.e(e.getMessage());
            }
        }.setPath(apk.getAbsolutePath()));
        request.setProgressListener(new IProgressListener() {
            @Override
            public void onProgressUpdate(int curPos, int contentLength) {
                // Converts to double before dividing so integer division does not give 0. For
                // example, 512000 of 2048000 bytes gives 0.25 × 100 = 25.
                bar.setProgress((int) ((double) curPos / contentLength * 100));
            }
        });
        request.execute();
    }
}
