/*
 * Loads the alarm named by the "alarm_id" extra, or starts from a new Alarm, and keeps mAlarm as
 * the working copy shown in the pickers and texts. Repeat, teacher and remark are edited in other
 * activities through shared holders. WeekStuts carries the days and ClientInfoConfig carries
 * teacher and remark; each is seeded before the start and read back in onActivityResult. save
 * copies the inputs back, enables the alarm, stores it, shows the scheduling toast and finishes
 * with RESULT_OK.
 */
package com.tortemex.campus.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.clock.Alarm;
import com.tortemex.campus.clock.Alarms;
import com.tortemex.campus.clock.SetAlarm;
import com.tortemex.campus.mode.WeekStuts;
import com.tortemex.campus.utils.ClientInfoConfig;

/**
 * 新建闹钟（没有 "alarm_id"）或编辑已存的闹钟：时间、重复（RepeatActivity）、不重复时的日期、
 * 课程、地点、老师（ClockTeacherActivity）、备注（ClockRemarkActivity）；保存后定时。
 */
public class ClockCreateActivity extends ClubBaseActivity implements View.OnClickListener {
    private static final int REQUEST_REPEAT = 1;
    private static final int REQUEST_TEACHER = 2;
    private static final int REQUEST_REMARK = 3;

    private Alarm mAlarm;
    private TimePicker mTimePicker;
    private DatePicker mDatePicker;
    private EditText mCourse, mAddr;
    private TextView mRepeatText, mTeacherText, mRemarkText;
    private ClientInfoConfig mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_create);
        mConfig = ClientInfoConfig.getInstance(this);
        // -1 means no extra was passed; if getAlarm gives null, the screen also falls back to a
        // new alarm.
        int id = getIntent().getIntExtra("alarm_id", -1);
        mAlarm = id == -1 ? null : Alarms.getAlarm(getContentResolver(), id);
        ((TextView) findViewById(R.id.create_title)).setText(mAlarm == null ? R.string.clock_new : R.string.clock_edit);
        if (mAlarm == null) {
            mAlarm = new Alarm();
        }
        findViewById(R.id.top_img).setOnClickListener(this);
        findViewById(R.id.create_save).setOnClickListener(this);
        findViewById(R.id.create_repeat).setOnClickListener(this);
        findViewById(R.id.create_teacher).setOnClickListener(this);
        findViewById(R.id.create_remark).setOnClickListener(this);
        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        mDatePicker = (DatePicker) findViewById(R.id.date_picker);
        mCourse = (EditText) findViewById(R.id.edit_course);
        mAddr = (EditText) findViewById(R.id.edit_addr);
        mRepeatText = (TextView) findViewById(R.id.repeat_text);
        mTeacherText = (TextView) findViewById(R.id.teacher_text);
        mRemarkText = (TextView) findViewById(R.id.remark_text);

        // 24-hour view, so hour holds 0–23 directly.
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(mAlarm.hour);
        mTimePicker.setCurrentMinute(mAlarm.minutes);
        // Alarm months are 1-based and DatePicker months 0-based: a stored 3 (March) shows as 2.
        mDatePicker.updateDate(mAlarm.year, mAlarm.month - 1, mAlarm.day);
        mCourse.setText(mAlarm.course);
        mAddr.setText(mAlarm.addr);
        updateViews();
    }

    /** 有重复的星期时不用日期 */
    private void updateViews() {
        mRepeatText.setText(mAlarm.daysOfWeek.toString(this, true));
        // When repeating, the date picker is hidden, but save still copies its date into the
        // alarm.
        mDatePicker.setVisibility(mAlarm.daysOfWeek.isRepeatSet() ? View.GONE : View.VISIBLE);
        mTeacherText.setText(mAlarm.teacher);
        mRemarkText.setText(mAlarm.remark);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_img:
                finish();
                break;
            case R.id.create_repeat:
                // Seeds the shared holder with the current days so RepeatActivity starts from
                // them.
                WeekStuts.getInstance().setWeek(mAlarm.daysOfWeek);
                startActivityForResult(new Intent(this, RepeatActivity.class), REQUEST_REPEAT);
                break;
            // 对话框只写 ClientInfoConfig，先放进本闹钟的值，取消时带回的就是原值
            case R.id.create_teacher:
                mConfig.setClockTeacher(mAlarm.teacher);
                startActivityForResult(new Intent(this, ClockTeacherActivity.class), REQUEST_TEACHER);
                break;
            case R.id.create_remark:
                mConfig.setClockRemark(mAlarm.remark);
                startActivityForResult(new Intent(this, ClockRemarkActivity.class), REQUEST_REMARK);
                break;
            case R.id.create_save:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored, so each branch takes whatever the holder now contains, which is
        // the seeded value if nothing changed it.
        switch (requestCode) {
            case REQUEST_REPEAT:
                mAlarm.daysOfWeek = WeekStuts.getInstance().getWeek();
                break;
            case REQUEST_TEACHER:
                mAlarm.teacher = mConfig.getClockTeacher();
                break;
            case REQUEST_REMARK:
                mAlarm.remark = mConfig.getClockRemark();
                break;
            default:
                break;
        }
        // Runs after every result, so the repeat text and date picker visibility follow the new
        // days.
        updateViews();
    }

    private void save() {
        mAlarm.hour = mTimePicker.getCurrentHour();
        mAlarm.minutes = mTimePicker.getCurrentMinute();
        mAlarm.year = mDatePicker.getYear();
        // Converted back from the picker's 0-based month.
        mAlarm.month = mDatePicker.getMonth() + 1;
        mAlarm.day = mDatePicker.getDayOfMonth();
        // Trimmed, so text that is only spaces is stored as empty.
        mAlarm.course = mCourse.getText().toString().trim();
        mAlarm.addr = mAddr.getText().toString().trim();
        // Saving always enables the alarm, even one that was turned off before.
        mAlarm.enabled = true;
        // An id of -1 adds a new alarm; any other id updates the stored one. The returned time
        // feeds the toast.
        long time = mAlarm.id == -1 ? Alarms.addAlarm(this, mAlarm) : Alarms.setAlarm(this, mAlarm);
        SetAlarm.popAlarmSetToast(this, time);
        // RESULT_OK lets the caller know an alarm was saved.
        setResult(RESULT_OK);
        finish();
    }
}
