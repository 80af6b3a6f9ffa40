/*
 * Base activity that puts every instance into a shared static stack when it is created, then runs
 * subclass setup by calling setContentView, initData and initViews in that order. Starting and
 * finishing activities is wrapped to add slide animations. Both finish and onDestroy take the
 * instance back out of the stack, and clearStack finishes every registered activity at once. It
 * also offers a network check that treats an active connection as usable unless the mobile network
 * is connected through the cmwap access point.
 */
package com.tortemex.campus.chb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.tortemex.campus.R;

import java.util.LinkedList;

/**
 * 所有Activity的基类
 * 
 */

public abstract class BaseActivity extends FragmentActivity  {
    /**
     * activity堆栈
     */
    public static LinkedList<BaseActivity> sActivityStack = new LinkedList<BaseActivity>();

    /** 是否启动了另外一个activity */
    private boolean isstartActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is appended at the tail, so the stack runs oldest first. getTopActivity,
        // which returns the last element, already sees this instance before the setup hooks run.
        sActivityStack.add(this);
        // The layout has to be set before initViews, because the findViewById calls made there
        // need it.
        setContentView();
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_anim_push_left_in,
                R.anim.activity_anim_push_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void finish() {
        super.finish();

        // When isstartActivity is set, the activity stays in the stack and gets no exit animation
        // here; onDestroy still removes it later.
        if (!isstartActivity) {
            sActivityStack.remove(this);
            overridePendingTransition(R.anim.activity_anim_push_right_in,
                    R.anim.activity_anim_push_right_out);
        }
    }

    /**
     * 返回栈顶的activity,当activity栈中元素为0时，返回为null
     * 
     */
    public static Activity getTopActivity() {
        return sActivityStack.size() > 0 ? sActivityStack.getLast() : null;
    }

    public static void clearStack() {
        // poll takes from the head, so activities finish oldest first. baseFinish skips this
        // class's finish, so no second removal and no animation runs for each activity.
        while (!sActivityStack.isEmpty())
            sActivityStack.poll().baseFinish();
        sActivityStack.clear();
    }

    /**
     * Finishes through the framework directly, bypassing the stack bookkeeping and the animation
     * in finish.
     */
    public final void baseFinish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        sActivityStack.remove(this);
        System.gc();
        super.onDestroy();
    }

    /** 加载内容 */
    public abstract void setContentView();

    /** 初始化数据 */
    public abstract void initData();

    /** 初始化UI */
    public abstract void initViews();

    /**
     * 是否联网
     * 
     * @return true联网 false不联网
     */
    public boolean isConnectingToInternet() {
        return isConnectingToInternet(true);
    }

    /**
     * 判断网络是否可用
     * 
     * @param isToast
     *            是否显示提示
     * @return true网络可用 false网络不可用
     **/
    public boolean isConnectingToInternet(boolean isToast) {

        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netWrokInfo = manager.getActiveNetworkInfo();
        if (netWrokInfo != null && netWrokInfo.isAvailable()) {
            // 无移动网络的设备上为null
            NetworkInfo mobileInfo = manager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);
            String currentAPN = mobileInfo != null ? mobileInfo.getExtraInfo() : null;
            NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
            // Example: with Wi-Fi active while the mobile network is connected with extra info
            // cmwap, the result is false, and the warning is shown only if isToast is true.
            if ("cmwap".equals(currentAPN)
                    && NetworkInfo.State.CONNECTED.equals(mobile)) {
                Toast toast = Toast
                        .makeText(this, "cmwap网络不可用，请选择cmnet网络", Toast.LENGTH_SHORT);

                if (isToast) toast.show();
            } else {
                // 如果有网络
                result = true;
            }
        } else if (isToast) {
            Toast toast = Toast.makeText(this, "网络未连接，请检查网络",
                    Toast.LENGTH_SHORT);

            toast.show();
        }
        return result;
    }

}
