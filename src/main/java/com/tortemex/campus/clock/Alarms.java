/*
 * Reads and writes alarms through AlarmProvider and schedules them with AlarmManager. Each add,
 * edit or enable call first writes the row and then calls schedule. schedule builds a broadcast
 * PendingIntent keyed by the alarm ID, cancelling it for disabled alarms or setting an RTC wakeup
 * at the time from calculateAlarm. AlarmReceiver answers that broadcast and calls back into
 * enableAlarm.
 */
package com.tortemex.campus.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import java.util.Calendar;

/**
 * 闹钟的存取和定时：每个开启的闹钟在 AlarmManager 里有自己的一次提醒（以 ID 区分）
 */
public class Alarms {
    /**
     * AlarmReceiver compares the incoming action and reads the ID extra with these exact strings.
     */
    public static final String ALARM_ALERT_ACTION = "com.tortemex.campus.clock.ALARM_ALERT";
    public static final String ALARM_ID = "alarm_id";

    /** 全部闹钟，按时间排序 */
    public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
        return contentResolver.query(Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS, null, null,
                Alarm.Columns.DEFAULT_SORT_ORDER);
    }

    /**
     * Returns null when the query gives no cursor or an empty one; any cursor it gets is closed
     * before returning.
     */
    public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
        Cursor c = contentResolver.query(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId),
                Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
        Alarm alarm = null;
        if (c != null) {
            if (c.moveToFirst()) {
                alarm = new Alarm(c);
            }
            c.close();
        }
        return alarm;
    }

    /**
     * The ID is left out: insert lets SQLite assign _id, and update addresses the row by its URI.
     */
    private static ContentValues createContentValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put(Alarm.Columns.ENABLED, alarm.enabled ? 1 : 0);
        values.put(Alarm.Columns.HOUR, alarm.hour);
        values.put(Alarm.Columns.MINUTES, alarm.minutes);
        values.put(Alarm.Columns.DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
        values.put(Alarm.Columns.YEAR, alarm.year);
        values.put(Alarm.Columns.MONTH, alarm.month);
        values.put(Alarm.Columns.DAY, alarm.day);
        values.put(Alarm.Columns.COURSE, alarm.course);
        values.put(Alarm.Columns.ADDR, alarm.addr);
        values.put(Alarm.Columns.TEACHER, alarm.teacher);
        values.put(Alarm.Columns.REMARK, alarm.remark);
        return values;
    }

    /** 存一个新闹钟并定时，返回它的提醒时间 */
    public static long addAlarm(Context context, Alarm alarm) {
        // parseId reads the new row ID from the last segment of the returned URI. It must be set
        // before schedule so the PendingIntent carries the real ID.
        alarm.id = (int) ContentUris.parseId(context.getContentResolver().insert(Alarm.Columns.CONTENT_URI,
                createContentValues(alarm)));
        return schedule(context, alarm);
    }

    /** 改一个已存的闹钟并重新定时，返回它的提醒时间 */
    public static long setAlarm(Context context, Alarm alarm) {
        // alarm.id must belong to a stored row, because the update is addressed by that ID.
        context.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id),
                createContentValues(alarm), null, null);
        return schedule(context, alarm);
    }

    /** 存开关，开则定时，关则取消 */
    public static void enableAlarm(Context context, int id, boolean enabled) {
        ContentValues values = new ContentValues(1);
        values.put(Alarm.Columns.ENABLED, enabled ? 1 : 0);
        context.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id), values,
                null, null);
        // Re-reading the row lets schedule use the stored time and days, not only the new flag.
        Alarm alarm = getAlarm(context.getContentResolver(), id);
        if (alarm != null) {
            schedule(context, alarm);
        }
    }

    /** 开机后：给所有开启的闹钟重新定时 */
    public static void setNextAlert(Context context) {
        // Alarms set in AlarmManager don't survive a reboot, so each enabled alarm is set again;
        // disabled ones have nothing to cancel.
        Cursor c = getAlarmsCursor(context.getContentResolver());
        if (c != null) {
            while (c.moveToNext()) {
                Alarm alarm = new Alarm(c);
                if (alarm.enabled) {
                    schedule(context, alarm);
                }
            }
            c.close();
        }
    }

    private static long schedule(Context context, Alarm alarm) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same action, ID data URI and receiver class give an equal intent each time, so
        // cancel and FLAG_UPDATE_CURRENT act on the PendingIntent made earlier for the same alarm.
        Intent intent = new Intent(ALARM_ALERT_ACTION, ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI,
                alarm.id), context, AlarmReceiver.class);
        intent.putExtra(ALARM_ID, alarm.id);
        PendingIntent sender = PendingIntent.getBroadcast(context, alarm.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (!alarm.enabled) {
            am.cancel(sender);
            // 0 stands for "not scheduled" to callers that use the returned time.
            return 0;
        }
        long time = calculateAlarm(alarm, System.currentTimeMillis()).getTimeInMillis();
        // From API 19 AlarmManager.set may deliver late, so setExact is used where it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
        }
        return time;
    }

    /**
     * 下一次提醒：重复的闹钟是 now 之后第一个选中日子的这个时刻；不重复的是它的日期和时刻，
     * 那时刻已过时是 now 之后第一次到这个时刻
     */
    static Calendar calculateAlarm(Alarm alarm, long now) {
        // A one-shot alarm fires at its stored date and time. Once that moment has passed, it
        // falls through to the daily calculation with an empty mask, which gives the next time
        // this clock time comes round.
        if (!alarm.daysOfWeek.isRepeatSet()) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(alarm.year, alarm.month - 1, alarm.day, alarm.hour, alarm.minutes);
            if (c.getTimeInMillis() > now) {
                return c;
            }
        }
        return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek, now);
    }

    static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek, long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        // A time not later than now moves to tomorrow: at 08:30 an alarm for 08:30 goes to the
        // next day, while 08:31 stays today.
        if (hour < nowHour || hour == nowHour && minute <= nowMinute) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // With an empty mask getNextAlarm returns -1, so the day stays. Otherwise, with a Friday
        // target and only Monday set, it returns 3, and adding to DAY_OF_WEEK moves forward by
        // days just as DAY_OF_YEAR would.
        int addDays = daysOfWeek.getNextAlarm(c);
        if (addDays > 0) {
            c.add(Calendar.DAY_OF_WEEK, addDays);
        }
        return c;
    }
}
