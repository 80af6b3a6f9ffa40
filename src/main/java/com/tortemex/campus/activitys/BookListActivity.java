/*
 * Shows the processing state while BookListRequestor loads the first page, then fills an
 * XListView. A pull down calls request, and load-more calls requestNextPage. onSuccess and
 * onFailed serve both the list requestor and each BookDownloadUrlRequestor, told apart with
 * instanceof. A download URL opens through an ACTION_VIEW intent. Failures show the retry state
 * only before any page has been shown.
 */
package com.tortemex.campus.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.privira.pulltorefresh.widget.XListView;
import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.adapter.VideoListAdapter;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.mode.BookListItem;
import com.tortemex.campus.requestor.BaseClubPageRequestor;
import com.tortemex.campus.requestor.BaseClubRequestor;
import com.tortemex.campus.requestor.BookDownloadUrlRequestor;
import com.tortemex.campus.requestor.BookListRequestor;
import com.tortemex.campus.utils.AsyImageLoader;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.campus.widget.state.ProcessingRequestState;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.ui.NavgationbarView;
import com.tortemex.util.ui.OnSingleClickListener;
import com.tortemex.util.ui.StateView;

/**
 * The books, page by page. A tap asks for the book's download URL and hands it to the system.
 */
public class BookListActivity extends ClubBaseActivity implements XListView.IXListViewListener,
        StateView.State.OnStateActionListener {
    private BookListRequestor mBookListRequestor;
    private StateView mStateView;
    private XListView mListView;
    private BookListAdapter mAdapter;
    private AsyImageLoader mAsyImageLoader;
    private ProcessingRequestState mProcessingRequestState;
    private ErrorRequestState mErrorRequestState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
        navgationbar.setTitle("图书");
        navgationbar.setBackItem(this);
        mAsyImageLoader = new AsyImageLoader(this);
        mStateView = (StateView) findViewById(R.id.stateview);
        mProcessingRequestState = new ProcessingRequestState(this);
        mErrorRequestState = new ErrorRequestState(this, this);
        mStateView.setState(mProcessingRequestState);
        mListView = (XListView) findViewById(R.id.media_list);
        // Load-more is on from the start, so the footer is visible once the adapter is set.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mBookListRequestor = new BookListRequestor(this, this);
        // Queued so ClubBaseActivity.onDestroy releases it.
        mModelManageQueue.addTaskModel("requestor", mBookListRequestor);
        mBookListRequestor.request();
    }

    @Override
    public void onSuccess(AbstractModel model) {
        // Checked first, because the list requestor's last result says nothing about a download
        // request.
        if (model instanceof BookDownloadUrlRequestor) {
            String url = ((BookDownloadUrlRequestor) model).getItem().mEpubUrl;
            // An empty or null URL goes to onFailed, which shows the download-failure toast.
            if (TextUtils.isEmpty(url)) {
                onFailed(model, AbstractModel.ERROR_RESULT);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return;
        }
        // A delivered callback whose result is not SUCCESS is handled as a failure.
        if (mBookListRequestor.getLastRequestResult() != BaseClubRequestor.VShareRequestResult.SUCCESS) {
            onFailed(model, AbstractModel.ERROR_RESULT);
            return;
        }
        mStateView.dismiss();
        // Both are stopped, since either a refresh or a next-page load may have finished.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // The adapter is built on the first success; later successes only notify it of changes.
        if (mAdapter == null) {
            mAdapter = new BookListAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Fewer items than pages times page size means the last page came back short. With a page
        // size of 20, page 3 expects 60 items, so 52 marks all loaded. A page that fills exactly
        // leaves load-more on.
        if (mBookListRequestor.getDataList().size() < mBookListRequestor.getPageIndex() * BaseClubPageRequestor.PAGE_SIZE) {
            mListView.setLoadAllState();
        }
    }

    @Override
    public void onFailed(AbstractModel model, int errorCode) {
        if (model instanceof BookDownloadUrlRequestor) {
            ToastUtils.show(this, "获取下载地址失败！");
            return;
        }
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Rows already shown are kept; only a failure before the first page replaces them with the
        // error state.
        if (mAdapter == null) {
            mStateView.setState(mErrorRequestState);
        }
    }

    @Override
    public void onActionTrigger(int actionId) {
        if (actionId == ErrorRequestState.ACTION_RETRY) {
            mStateView.setState(mProcessingRequestState);
            // The processing state shows first so the retry is visible until the next callback.
            mBookListRequestor.request();
        }
    }

    @Override
    public void onRefresh() {
        mBookListRequestor.request();
    }

    @Override
    public void onLoadMore() {
        mBookListRequestor.requestNextPage();
    }

    private class BookListAdapter extends VideoListAdapter {
        BookListAdapter() {
            super(BookListActivity.this, mAsyImageLoader, mBookListRequestor);
        }

        @Override
        protected void bind(View row, Object data) {
            final BookListItem.BookItem item = (BookListItem.BookItem) data;
            show(row, item.mImg, item.mName, item.mAuthor);
            // Each tap creates a fresh requestor, queued under "download" and released with the
            // activity.
            row.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    BookDownloadUrlRequestor requestor = new BookDownloadUrlRequestor(BookListActivity.this,
                            BookListActivity.this, item.mId);
                    mModelManageQueue.addTaskModel("download", requestor);
                    requestor.request();
                }
            });
        }
    }
}
