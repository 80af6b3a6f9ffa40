/*
 * Lists the stored alarms, one row per alarm, each showing its time, its repeat days or its date,
 * its course and its address, with a toggle that turns the alarm on or off. onCreate opens the
 * alarm cursor and hands it to the inner adapter, and onDestroy closes it, so the activity owns
 * that cursor for its whole life. Tapping a row opens ClockCreateActivity with the row id as the
 * alarm_id extra. The add button opens the same screen with no extra, and the top image closes
 * this screen.
 */
package com.tortemex.campus.activitys;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.clock.Alarm;
import com.tortemex.campus.clock.Alarms;
import com.tortemex.campus.clock.DigitalClock;
import com.tortemex.campus.clock.SetAlarm;
import com.tortemex.campus.requestor.RegionListRequestor;
import com.tortemex.campus.widget.FlatToggleButton;

import java.util.Calendar;

public class ClockListActivity extends ClubBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The requestor is only a local variable, so nothing in this class reads the region list
        // it asks for.
        RegionListRequestor mRegionListRequestor = new RegionListRequestor(getBaseContext(), this);
        mRegionListRequestor.request();

        // The adapter reads this same cursor and onDestroy closes it, so it must stay open and
        // unreplaced while the list is shown.
        mCursor = Alarms.getAlarmsCursor(getContentResolver());
        setContentView(R.layout.clock_list_main);
        findViewById(R.id.top_img).setOnClickListener(this);
        findViewById(R.id.top_add).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.clock_listview);
        ClockListAdapter adapter = new ClockListAdapter(getBaseContext(), mCursor);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        mCursor.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_add:
                startActivity(new Intent(getBaseContext(), ClockCreateActivity.class));
                break;
            case R.id.top_img:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * newView inflates a row only when no recycled row is available. bindView fills a new or
     * reused row from the cursor's current position, so all per-alarm state must be set there.
     */
    public class ClockListAdapter extends CursorAdapter {

        private Context mContext;

        public ClockListAdapter(Context context, Cursor c) {
            super(context, c);
            mContext = context;
        }

        public ClockListAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mContext = context;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A fresh Alarm is read from the current row on every bind, and the listener below
            // captures it, so a recycled row toggles the alarm it was last bound to.
            final Alarm alarm = new Alarm(cursor);
            final View indicator = view.findViewById(R.id.indicator);
            final FlatToggleButton switch1 = (FlatToggleButton) view.findViewById(R.id.switch1);
            // The toggle uses a click listener, not a change listener, so setting the state here
            // writes nothing back; only a user tap calls updateIndicatorAndAlarm.
            switch1.setChecked(alarm.enabled);
            switch1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateIndicatorAndAlarm(switch1.isChecked(), alarm);
                }
            });

            DigitalClock mDigitalClock = (DigitalClock) view.findViewById(R.id.digitalClock);
            // The calendar starts at the current date and time, and only the hour and minute are
            // overwritten. An alarm at 7:30 is therefore shown with hour 7 and minute 30 on
            // today's date.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
            calendar.set(Calendar.MINUTE, alarm.minutes);
            mDigitalClock.updateTime(calendar);

            mDigitalClock.setTypeface(Typeface.DEFAULT);

            // 周

            TextView daysOfWeekView = (TextView) mDigitalClock.findViewById(R.id.daysOfWeek);
            // A null or empty repeat string marks a one-off alarm, so the else branch shows the
            // stored year, month and day joined by hyphens, without padding. Both branches set
            // visibility because rows are reused.
            final String daysOfWeekStr = alarm.daysOfWeek.toString(ClockListActivity.this, false);
            if (daysOfWeekStr != null && daysOfWeekStr.length() != 0) {
                daysOfWeekView.setText(daysOfWeekStr);
                daysOfWeekView.setVisibility(View.VISIBLE);
            } else {
                daysOfWeekView.setVisibility(View.VISIBLE);
                daysOfWeekView.setText(alarm.year + "-" + alarm.month + "-" + alarm.day);
            }
            TextView course = (TextView) mDigitalClock.findViewById(R.id.course_text);
            // Concatenating with "" turns a null course into the text "null" instead of throwing;
            // the address on the next lines works the same way.
            course.setText(alarm.course + "");
            TextView addr = (TextView) mDigitalClock.findViewById(R.id.addr_text);
            addr.setText(alarm.addr + "");

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            final View view = LayoutInflater.from(mContext).inflate(R.layout.clock_list_item, parent, false);
            DigitalClock mDigitalClock = (DigitalClock) view.findViewById(R.id.digitalClock);
            // This runs once per inflated row, because bindView reuses the row without repeating
            // it.
            mDigitalClock.setLive(false);
            return view;
        }
    }

    /**
     * Saves the new enabled state for this alarm's id. The confirmation toast, built from the
     * hour, minutes and repeat days, appears only when the alarm is switched on.
     */
    private void updateIndicatorAndAlarm(boolean on, Alarm alarm) {
        Alarms.enableAlarm(this, alarm.id, on);
        if (on) {
            SetAlarm.popAlarmSetToast(this, alarm.hour, alarm.minutes, alarm.daysOfWeek);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("clocklistActivity==" + position + "," + id);
        Intent intent = new Intent(ClockListActivity.this, ClockCreateActivity.class);
        // CursorAdapter supplies the row's _id column as id, and the code narrows it to int for
        // the alarm_id extra.
        intent.putExtra("alarm_id", (int) id);
        startActivity(intent);
    }
}
