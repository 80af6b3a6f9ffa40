/*
 * Keeps the signed-in user's id, token, name, picture url, agreement, session, clock settings and
 * two flags in shared preferences behind a single instance. getInstance(context) hands the context
 * to SharedPreferenceUtils, while prefs() fetches the preferences with no context at all, so
 * getInstance must be called before any getter or setter. Every string accessor goes through get()
 * and put(); the int and boolean accessors reach the preferences directly.
 */
package com.tortemex.campus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortemex.campus.chb.SharedPreferenceUtils;

/**
 * 登录用户与会话信息，保存在 SharedPreferenceUtils 的同一个文件里（可在后台线程调用）
 */
public class ClientInfoConfig {
    private static final String KEY_USER_ID = "uid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_IMGURL = "user_imgurl";
    private static final String KEY_AGREEMENT = "agreement";
    private static final String KEY_SESSION = "session";
    private static final String KEY_FROM_H5 = "from_h5";
    private static final String KEY_ON_PUSH = "on_push";
    private static final String KEY_CLOCK_TEACHER = "clock_teacher";
    private static final String KEY_CLOCK_REMARK = "clock_remark";

    private static final ClientInfoConfig sInstance = new ClientInfoConfig();

    private ClientInfoConfig() {
    }

    public static ClientInfoConfig getInstance(Context context) {
        // This runs on every call, not only the first, and its result is dropped; the same
        // instance always comes back.
        SharedPreferenceUtils.getInstance(context);
        return sInstance;
    }

    private SharedPreferences prefs() {
        return SharedPreferenceUtils.getPreferences();
    }

    private String get(String key) {
        // An unset key reads as the empty string rather than null, so check for emptiness to find
        // a missing value.
        return prefs().getString(key, "");
    }

    private void put(String key, String value) {
        // commit() writes synchronously and blocks until the write is done. Each setter therefore
        // costs one disk write, and setting several keys makes several separate writes rather than
        // one atomic change.
        prefs().edit().putString(key, value).commit();
    }

    public String getUserId() { return get(KEY_USER_ID); }

    public void setUserId(String userId) { put(KEY_USER_ID, userId); }

    public String getToken() { return get(KEY_TOKEN); }

    public void setToken(String token) { put(KEY_TOKEN, token); }

    public String getUserName() { return get(KEY_USER_NAME); }

    public void setUserName(String userName) { put(KEY_USER_NAME, userName); }

    public String getUserImgurl() { return get(KEY_USER_IMGURL); }

    public void setUserImgurl(String userImgurl) { put(KEY_USER_IMGURL, userImgurl); }

    public String getAgreement() { return get(KEY_AGREEMENT); }

    public void setAgreement(String agreement) { put(KEY_AGREEMENT, agreement); }

    public String getSession() { return get(KEY_SESSION); }

    public void setSession(String session) { put(KEY_SESSION, session); }

    public String getClockTeacher() { return get(KEY_CLOCK_TEACHER); }

    public void setClockTeacher(String teacher) { put(KEY_CLOCK_TEACHER, teacher); }

    public String getClockRemark() { return get(KEY_CLOCK_REMARK); }

    public void setClockRemark(String remark) { put(KEY_CLOCK_REMARK, remark); }

    /**
     * Reads 0 when the key was never set.
     */
    public int getFromH5() { return prefs().getInt(KEY_FROM_H5, 0); }

    public void setFromH5(int fromH5) { prefs().edit().putInt(KEY_FROM_H5, fromH5).commit(); }

    /**
     * Reads false when the key was never set.
     */
    public boolean isOnPush() { return prefs().getBoolean(KEY_ON_PUSH, false); }

    public void setOnPush(boolean onPush) { prefs().edit().putBoolean(KEY_ON_PUSH, onPush).commit(); }
}
