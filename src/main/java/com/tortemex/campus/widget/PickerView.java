package com.tortemex.campus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scroll picker of the clock dialogs. Their code only declares fields of this type.
 */
public class PickerView extends View {

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
