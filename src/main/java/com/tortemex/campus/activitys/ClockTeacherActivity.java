/*
 * Shows a small dialog-style screen for typing a teacher name. Confirming saves the trimmed text
 * through ClientInfoConfig and closes the screen; cancelling only closes it.
 */
package com.tortemex.campus.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.campus.widget.PickerView;

public class ClockTeacherActivity extends ClubBaseActivity implements View.OnClickListener {
    private PickerView year_pv, minute_pv, second_pv;
    private Context mContext;
    private EditText edit_teacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_teacher_dialog);
        initView();
    }

    private void initView() {
        // Both buttons share the one onClick, which tells them apart by view id.
        findViewById(R.id.teacher_cancel).setOnClickListener(this);
        findViewById(R.id.teacher_sure).setOnClickListener(this);
        edit_teacher = (EditText) findViewById(R.id.edit_teacher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teacher_cancel:
                finish();
                break;
            case R.id.teacher_sure:
                // Text that is empty or only whitespace is still saved, as an empty string, rather
                // than skipped. The leading "" has no effect, because toString already gives a
                // non-null string.
                ClientInfoConfig
                        .getInstance(ClockTeacherActivity.this).setClockTeacher("" + edit_teacher.getText().toString().trim());
                finish();
                break;
            default:
                break;
        }
    }

}
