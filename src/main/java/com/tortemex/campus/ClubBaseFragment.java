/*
 * In onCreate it builds shared request-state views and image loaders for subclasses. Listener and
 * state-action methods are empty defaults for subclasses to override. onDestroy releases the
 * queued models.
 */
package com.tortemex.campus;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortemex.NeedOverrideException;
import com.tortemex.campus.utils.AsyImageLoader;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.campus.widget.state.ProcessingRequestState;
import com.tortemex.util.Utility;
import com.tortemex.util.imagecache.ImageWorker;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.model.ModelManageQueue;
import com.tortemex.util.ui.StateView;

/**
 * 社团等页面中 Fragment 的基类。onCreate 依次调用 setupModel()（创建模型）和
 * setImageCacheParams()（设置 mImageSize、mImageCacheDir，此时 mWidth 已是屏幕宽度），
 * 子类必须重写这两个方法。销毁时释放 mModelManageQueue 里的模型。
 */
public class ClubBaseFragment extends Fragment implements AbstractModel.OnModelProcessListener,
        StateView.State.OnStateActionListener {
    protected ModelManageQueue mModelManageQueue = new ModelManageQueue();
    protected ProcessingRequestState mProcessingRequestState;
    protected ErrorRequestState mErrorRequestState;
    protected ImageWorker mImageFetcher;
    protected AsyImageLoader mAsyImageLoader;
    protected int mWidth;
    protected int mImageSize;
    protected String mImageCacheDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWidth = Utility.getScreenWidth(getActivity());
        mProcessingRequestState = new ProcessingRequestState(getActivity());
        // This fragment receives the error state's actions through onActionTrigger.
        mErrorRequestState = new ErrorRequestState(getActivity(), this);
        // The base hooks throw NeedOverrideException, so a subclass missing either one fails in
        // onCreate before any image setup.
        setupModel();
        setImageCacheParams();
        // Built only after setImageCacheParams, since it takes mImageSize; mImageCacheDir is not
        // passed on here.
        mImageFetcher = new ImageWorker(getActivity(), mImageSize);
        mAsyImageLoader = new AsyImageLoader(getActivity());
    }

    @Override
    public void onDestroy() {
        mModelManageQueue.releaseAll();
        super.onDestroy();
    }

    protected void setupModel() {
        // The message carries the runtime class name, so it names the subclass that lacks the
        // override.
        throw new NeedOverrideException(getClass().getName() + ".setupModel");
    }

    protected void setImageCacheParams() {
        throw new NeedOverrideException(getClass().getName() + ".setImageCacheParams");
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

    /** 201: 错误状态页上的重试 */
    @Override
    public void onActionTrigger(int actionId) {
    }
}
