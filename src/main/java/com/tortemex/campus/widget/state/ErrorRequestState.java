/*
 * Gives a StateView an error view whose retry button reports to the listener passed at
 * construction; with a null listener the button does nothing.
 */
package com.tortemex.campus.widget.state;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tortemex.campus.R;
import com.tortemex.util.ui.StateView;

/**
 * The "request failed" look of a StateView; its retry button calls
 * onActionTrigger(ACTION_RETRY).
 */
public class ErrorRequestState extends StateView.State {
    /**
     * The listener receives this value, 201, as its action code.
     */
    public static final int ACTION_RETRY = 201;
    private final OnStateActionListener mListener;

    public ErrorRequestState(Context context, OnStateActionListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        // It is inflated without a parent, so layout params set on the layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.state_error, null);
        view.findViewById(R.id.btn_state_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onActionTrigger(ACTION_RETRY);
                }
            }
        });
        return view;
    }
}
