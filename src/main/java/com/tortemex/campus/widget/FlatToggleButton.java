package com.tortemex.campus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.tortemex.campus.R;

/**
 * A flat on/off switch. A tap flips the checked state first and then calls the click listener,
 * so the listener reads the new state from isChecked(). It takes no focus, so the list row it
 * sits in stays clickable.
 */
public class FlatToggleButton extends TextView {
    private boolean mChecked;

    public FlatToggleButton(Context context) {
        this(context, null);
    }

    public FlatToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setGravity(Gravity.CENTER);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        setText(checked ? R.string.toggle_on : R.string.toggle_off);
        setBackgroundResource(checked ? R.color.toggle_on : R.color.toggle_off);
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public boolean performClick() {
        setChecked(!mChecked);
        return super.performClick();
    }
}
