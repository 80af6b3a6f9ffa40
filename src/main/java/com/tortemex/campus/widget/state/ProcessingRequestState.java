/*
 * Gives a StateView its loading view by inflating state_process without a parent; the view has no
 * listener or actions.
 */
package com.tortemex.campus.widget.state;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tortemex.campus.R;
import com.tortemex.util.ui.StateView;

/**
 * The "loading" look of a StateView.
 */
public class ProcessingRequestState extends StateView.State {

    public ProcessingRequestState(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.state_process, null);
    }
}
