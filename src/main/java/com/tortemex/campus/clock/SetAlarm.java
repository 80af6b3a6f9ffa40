/*
 * Shows a long toast saying how long until an alarm next rings, either for a given time or for one
 * computed by Alarms.calculateAlarm from the hour, minute and repeat days.
 */
package com.tortemex.campus.clock;

import android.content.Context;
import android.widget.Toast;

import com.tortemex.campus.R;

/**
 * 闹钟设好后的提示：离下次响还有多久
 */
public class SetAlarm {

    public static void popAlarmSetToast(Context context, int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
        popAlarmSetToast(context, Alarms.calculateAlarm(hour, minute, daysOfWeek, System.currentTimeMillis())
                .getTimeInMillis());
    }

    public static void popAlarmSetToast(Context context, long alarmTime) {
        Toast.makeText(context, formatToast(context, alarmTime - System.currentTimeMillis()), Toast.LENGTH_LONG)
                .show();
    }

    /** 例如 "闹钟将在1天2小时3分钟后响起"，为 0 的部分略去 */
    static String formatToast(Context context, long delta) {
        // Rounds up to whole minutes. 93,784,000 ms (1 day 2 h 3 min 4 s) gives 1564 minutes,
        // which splits into 1 day, 26 % 24 = 2 hours and 1564 % 60 = 4 minutes.
        long minutes = (delta + 59999) / 60000;
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        minutes = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(context.getString(R.string.clock_days, days));
        }
        if (hours > 0) {
            sb.append(context.getString(R.string.clock_hours, hours));
        }
        // Zero parts are left out, but the minutes are kept when nothing else was written, so a
        // zero delta still reads as 0 minutes.
        if (minutes > 0 || sb.length() == 0) {
            sb.append(context.getString(R.string.clock_minutes, minutes));
        }
        return context.getString(R.string.clock_set, sb.toString());
    }
}
