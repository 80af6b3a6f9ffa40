/*
 * Base activity whose model callbacks do nothing until a subclass overrides them. Each instance
 * joins the static sActivityStack in onCreate. It releases models queued in mModelManageQueue and
 * leaves the stack in onDestroy.
 */
package com.tortemex.campus;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.model.ModelManageQueue;

import java.util.LinkedList;

/**
 * 社团等页面的基类：模型回调默认不做事，页面销毁时释放 mModelManageQueue 里的模型
 */
public class ClubBaseActivity extends FragmentActivity implements AbstractModel.OnModelProcessListener {
    /** 存活的页面 */
    public static LinkedList<Activity> sActivityStack = new LinkedList<Activity>();

    /**
     * Subclasses register models here with addTaskModel so onDestroy releases them.
     */
    protected ModelManageQueue mModelManageQueue = new ModelManageQueue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        // Release happens before super.onDestroy, while the activity is still fully set up.
        mModelManageQueue.releaseAll();
        sActivityStack.remove(this);
        super.onDestroy();
    }

    @Override
    public void onProgress(AbstractModel model, int progress) {
    }

    @Override
    public void onSuccess(AbstractModel model) {
    }

    @Override
    public void onFailed(AbstractModel model, int errorCode) {
    }
}
