/*
 * Exercises the class alarms feature: Alarm records stored through Alarms, the list and create
 * screens, the sub-screens that return edits, the notification posted when an alarm fires,
 * rescheduling after boot, and the arithmetic for the next trigger time. Tests build Alarm values
 * with alarm(), store them through Alarms, and then read state back from three places: the content
 * resolver through stored(), the ShadowAlarmManager's list of scheduled alarms, and the views.
 * scheduledId maps a scheduled entry back to its alarm id through the ALARM_ID extra of its
 * PendingIntent, so assertions can match entries by id instead of by list position.
 */
package com.tortemex.campus.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tortemex.campus.R;
import com.tortemex.campus.activitys.ClockCreateActivity;
import com.tortemex.campus.activitys.ClockListActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager, which the tests read to see what is currently scheduled.
     */
    private final ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * days is a weekday bit mask with bit 0 for Monday and bit 6 for Sunday, so 0x5 means Monday
     * and Wednesday; 0 means a one-off alarm placed by its year, month and day.
     */
    private static Alarm alarm(int hour, int minutes, int days, String course) {
        Alarm a = new Alarm();
        a.hour = hour;
        a.minutes = minutes;
        a.daysOfWeek = new Alarm.DaysOfWeek(days);
        a.course = course;
        a.addr = "A101";
        a.teacher = "王老师";
        return a;
    }

    private Alarm stored(int id) {
        return Alarms.getAlarm(app.getContentResolver(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The month argument is 1-based and is turned into Calendar's 0-based month; clear() zeroes
     * seconds and milliseconds so that times compare exactly.
     */
    private static long at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min);
        return c.getTimeInMillis();
    }

    private int scheduledId(int i) {
        // Gives -1 when the saved intent carries no alarm id.
        return shadowOf(am.getScheduledAlarms().get(i).operation).getSavedIntent().getIntExtra(Alarms.ALARM_ID, -1);
    }

    @Test
    public void listShowsAlarmsAndToggleSchedules() {
        stubs.StandIns.start();
        // a repeats on Monday and Wednesday at 8:05, and b is a one-off dated alarm at 7:00.
        Alarm a = alarm(8, 5, 0x5, "高数"), b = alarm(7, 0, 0, "英语");
        b.year = 2030; b.month = 3; b.day = 7;
        Alarms.addAlarm(app, a);
        Alarms.addAlarm(app, b);
        ClockListActivity act = Robolectric.buildActivity(ClockListActivity.class).setup().get();
        ListView lv = (ListView) act.findViewById(R.id.clock_listview);
        View row0 = lv.getAdapter().getView(0, null, lv), row1 = lv.getAdapter().getView(1, null, lv);
        // The 7:00 alarm, added second, is row 0, so the list is not in insertion order; a dated
        // row shows its date where a repeating row shows its days.
        assertEquals("07:00", text(row0, R.id.timeDisplay));
        assertEquals("2030-3-7", text(row0, R.id.daysOfWeek));
        assertEquals("08:05 周一 周三 高数 A101", text(row1, R.id.timeDisplay) + " " + text(row1, R.id.daysOfWeek)
                + " " + text(row1, R.id.course_text) + " " + text(row1, R.id.addr_text));
        // Adding enabled alarms schedules each of them straight away.
        assertEquals(2, am.getScheduledAlarms().size());

        // The switch flips enabled in storage and drops or restores that alarm's scheduled entry;
        // turning it back on shows a toast saying how long until it rings.
        row1.findViewById(R.id.switch1).performClick();
        assertFalse(stored(a.id).enabled);
        assertEquals(1, am.getScheduledAlarms().size());
        assertEquals(b.id, scheduledId(0));
        row1.findViewById(R.id.switch1).performClick();
        assertTrue(stored(a.id).enabled);
        assertEquals(2, am.getScheduledAlarms().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("闹钟将在"));

        // Tapping a row opens the editor with that alarm's id in the alarm_id extra.
        lv.performItemClick(row1, 1, lv.getAdapter().getItemId(1));
        assertEquals(a.id, shadowOf(act).getNextStartedActivity().getIntExtra("alarm_id", -1));
    }

    @Test
    public void createAndEditThroughScreen() {
        stubs.StandIns.start();
        ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
        // The add button opens the editor in create mode, as its title shows.
        list.findViewById(R.id.top_add).performClick();
        ClockCreateActivity c = Robolectric.buildActivity(ClockCreateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("新建闹钟", text(c.getWindow().getDecorView(), R.id.create_title));
        ((TimePicker) c.findViewById(R.id.time_picker)).setCurrentHour(9);
        ((TimePicker) c.findViewById(R.id.time_picker)).setCurrentMinute(30);
        ((DatePicker) c.findViewById(R.id.date_picker)).updateDate(2031, 0, 15);
        ((EditText) c.findViewById(R.id.edit_course)).setText("物理");
        ((EditText) c.findViewById(R.id.edit_addr)).setText("B202");
        c.findViewById(R.id.create_teacher).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        Activity t = Robolectric.buildActivity(com.tortemex.campus.activitys.ClockTeacherActivity.class, i).setup().get();
        ((EditText) t.findViewById(R.id.edit_teacher)).setText(" 李老师 ");
        t.findViewById(R.id.teacher_sure).performClick();
        // Results arrive as RESULT_CANCELED with no data, yet the edits still show in the editor,
        // so it does not read them from the result data.
        shadowOf(c).receiveResult(i, Activity.RESULT_CANCELED, null);
        c.findViewById(R.id.create_remark).performClick();
        i = shadowOf(c).getNextStartedActivity();
        Activity r = Robolectric.buildActivity(com.tortemex.campus.activitys.ClockRemarkActivity.class, i).setup().get();
        ((EditText) r.findViewById(R.id.edit_remark)).setText("带实验报告");
        r.findViewById(R.id.remark_sure).performClick();
        // Both sub-screens finish when their confirm buttons are tapped.
        assertTrue(t.isFinishing() && r.isFinishing());
        shadowOf(c).receiveResult(i, Activity.RESULT_CANCELED, null);
        assertEquals("李老师", text(c.getWindow().getDecorView(), R.id.teacher_text));
        c.findViewById(R.id.create_save).performClick();
        assertTrue(c.isFinishing());

        // Saving writes exactly one row with the picked values and schedules it at the picked date
        // and time; the date picker's 0-based month 0 is stored as 1.
        android.database.Cursor cur = Alarms.getAlarmsCursor(app.getContentResolver());
        assertTrue(cur.moveToFirst());
        Alarm s = new Alarm(cur);
        assertEquals(1, cur.getCount());
        assertEquals("9:30 2031-1-15 物理 B202 李老师 带实验报告 true", s.hour + ":" + s.minutes + " " + s.year + "-"
                + s.month + "-" + s.day + " " + s.course + " " + s.addr + " " + s.teacher + " " + s.remark + " " + s.enabled);
        assertEquals(at(2031, 1, 15, 9, 30), am.getScheduledAlarms().get(0).triggerAtTime);

        // Draining lets the list screen refresh from the changed data before its first row is
        // read.
        ShadowLooper.idleMainLooper();
        ListView lv = (ListView) list.findViewById(R.id.clock_listview);
        assertEquals("09:30", text(lv.getAdapter().getView(0, null, lv), R.id.timeDisplay));
        // A null view is enough for performItemClick here, because the list opens the editor from
        // the position and id.
        lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
        ClockCreateActivity e = Robolectric.buildActivity(ClockCreateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("编辑闹钟", text(e.getWindow().getDecorView(), R.id.create_title));
        assertEquals("物理", text(e.getWindow().getDecorView(), R.id.edit_course));
        ((TimePicker) e.findViewById(R.id.time_picker)).setCurrentHour(10);
        ((EditText) e.findViewById(R.id.edit_course)).setText("化学");
        // Editing rewrites the same row, keeps untouched fields such as the teacher, and replaces
        // the old schedule instead of adding a second entry.
        e.findViewById(R.id.create_save).performClick();
        assertEquals("化学 10 李老师", stored(s.id).course + " " + stored(s.id).hour + " " + stored(s.id).teacher);
        assertEquals(1, am.getScheduledAlarms().size());
        assertEquals(at(2031, 1, 15, 10, 30), am.getScheduledAlarms().get(0).triggerAtTime);
    }

    @Test
    public void repeatDaysKeptOnLeaving() {
        ClockCreateActivity c = Robolectric.buildActivity(ClockCreateActivity.class).setup().get();
        c.findViewById(R.id.create_repeat).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        Activity r = Robolectric.buildActivity(com.tortemex.campus.activitys.RepeatActivity.class, i).setup().get();
        // repeat6 is tapped twice and so toggles back off, which leaves Monday and Wednesday.
        for (int id : new int[] { R.id.repeat0, R.id.repeat2, R.id.repeat6, R.id.repeat6 }) {
            r.findViewById(id).performClick();
        }
        assertTrue(((CheckBox) r.findViewById(R.id.imageView1)).isChecked());
        // Cancel still keeps the picked days, and with repeat days set the date picker is hidden.
        r.findViewById(R.id.date_cancel).performClick();
        assertTrue(r.isFinishing());
        shadowOf(c).receiveResult(i, Activity.RESULT_CANCELED, null);
        assertEquals("周一 周三", text(c.getWindow().getDecorView(), R.id.repeat_text));
        assertEquals(View.GONE, c.findViewById(R.id.date_picker).getVisibility());

        // again, leaving with the back key
        c.findViewById(R.id.create_repeat).performClick();
        i = shadowOf(c).getNextStartedActivity();
        r = Robolectric.buildActivity(com.tortemex.campus.activitys.RepeatActivity.class, i).setup().get();
        // Reopening the repeat screen shows the earlier days already checked.
        assertTrue(((CheckBox) r.findViewById(R.id.imageView3)).isChecked());
        // Adding repeat4 and leaving with the back key keeps it as well: bits 0, 2 and 4 give 1 +
        // 4 + 16 = 0x15.
        r.findViewById(R.id.repeat4).performClick();
        r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(c).receiveResult(i, Activity.RESULT_CANCELED, null);
        c.findViewById(R.id.create_save).performClick();
        Alarm s = new Alarm(moveFirst(Alarms.getAlarmsCursor(app.getContentResolver())));
        assertEquals(0x15, s.daysOfWeek.getCoded());
    }

    private static android.database.Cursor moveFirst(android.database.Cursor c) {
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void alertNotifiesReschedulesAndBootReschedules() {
        Calendar now = Calendar.getInstance();
        // Both alarms use the current hour and minute, yet their trigger must lie in the future,
        // so an equal time rolls forward, as calculateAlarm does for Wednesday 10:00 in the last
        // test.
        Alarm rep = alarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0x7f, "高数");
        Alarm once = alarm(rep.hour, rep.minutes, 0, "英语");
        Alarms.addAlarm(app, rep);
        Alarms.addAlarm(app, once);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Alarm a : new Alarm[] { rep, once }) {
            // Picks the entry that belongs to a by its id, since two are scheduled and this test
            // does not fix their order.
            ShadowAlarmManager.ScheduledAlarm sa = am.getScheduledAlarms().get(scheduledId(0) == a.id ? 0 : 1);
            assertTrue(sa.triggerAtTime > System.currentTimeMillis());
            // Firing posts a notification keyed by the alarm id, with the course as title and the
            // place and teacher as text.
            am.fireAlarm(sa);
            ShadowLooper.idleMainLooper();
            Notification n = shadowOf(nm).getNotification(a.id);
            assertEquals(a.course, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("地点：A101 老师：王老师", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // After firing, the repeating alarm stays enabled and is scheduled again, while the
        // one-off alarm is disabled and not scheduled.
        assertTrue(stored(rep.id).enabled);
        assertFalse(stored(once.id).enabled);
        assertEquals(1, am.getScheduledAlarms().size());
        assertEquals(rep.id, scheduledId(0));

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(am.getScheduledAlarms().get(0).operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, am.getScheduledAlarms().size());
        assertEquals(rep.id, scheduledId(0));
    }

    @Test
    public void daysOfWeekAndNextAlarmTime() {
        Alarm.DaysOfWeek d = new Alarm.DaysOfWeek(0);
        // An empty mask shows nothing, or the no-repeat label when that is asked for; all seven
        // bits show the every-day label.
        assertEquals("", d.toString(app, false));
        assertEquals("不重复", d.toString(app, true));
        assertEquals("每天", new Alarm.DaysOfWeek(0x7f).toString(app, false));
        d.set(0, true);
        d.set(6, true);
        assertArrayEquals(new boolean[] { true, false, false, false, false, false, true }, d.getBooleanArray());
        assertEquals("周一 周日", d.toString(app, false));

        // From a Wednesday at 10:00: Monday or Sunday at 9:00 gives the coming Sunday, four days
        // on; Wednesday at 11:00 is later the same day; Wednesday at 10:00 equals now and moves a
        // full week.
        long now = at(2024, 5, 1, 10, 0); // a Wednesday
        assertEquals(at(2024, 5, 5, 9, 0), Alarms.calculateAlarm(9, 0, d, now).getTimeInMillis());
        Alarm.DaysOfWeek wed = new Alarm.DaysOfWeek(1 << 2);
        assertEquals(at(2024, 5, 1, 11, 0), Alarms.calculateAlarm(11, 0, wed, now).getTimeInMillis());
        assertEquals(at(2024, 5, 8, 10, 0), Alarms.calculateAlarm(10, 0, wed, now).getTimeInMillis());
        Alarm once = alarm(8, 0, 0, "英语");
        once.year = 2024; once.month = 6; once.day = 1;
        // A one-off alarm dated in the future rings on that date; one dated in the past rings at
        // the next time its hour comes after now, here the following morning.
        assertEquals(at(2024, 6, 1, 8, 0), Alarms.calculateAlarm(once, now).getTimeInMillis());
        once.month = 4;
        assertEquals(at(2024, 5, 2, 8, 0), Alarms.calculateAlarm(once, now).getTimeInMillis());
        // 26 hours and 3 minutes are shown as 1 day, 2 hours and 3 minutes.
        assertEquals("闹钟将在1天2小时3分钟后响起", SetAlarm.formatToast(app, (26 * 60 + 3) * 60000L));
    }
}
