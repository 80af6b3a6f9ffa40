package com.tortemex.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An overlay over a screen's content that shows one State (loading, error, ...).
 * setState shows it with that state, dismiss hides it.
 */
public class StateView extends FrameLayout {

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The overlay takes the taps, so the content below it is not reached.
        setClickable(true);
    }

    public void setState(State state) {
        View view = state.getView();
        if (view.getParent() != this) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    /** One look of the overlay; its view is made once, when it is first shown. */
    public static abstract class State {
        protected final Context mContext;
        private View mView;

        public State(Context context) {
            mContext = context;
        }

        protected abstract View onCreateView(LayoutInflater inflater);

        View getView() {
            if (mView == null) {
                mView = onCreateView(LayoutInflater.from(mContext));
            }
            return mView;
        }

        public interface OnStateActionListener {
            void onActionTrigger(int actionId);
        }
    }
}
