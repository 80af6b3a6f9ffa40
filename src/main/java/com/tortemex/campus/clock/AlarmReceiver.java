/*
 * Handles two broadcasts. After boot it reschedules every enabled alarm. On an alarm alert it
 * loads the alarm by the ID extra and ignores it if the row is gone or disabled. Otherwise it
 * posts a notification with the course, place and teacher, then keeps repeating alarms scheduled
 * and turns one-shot alarms off.
 */
package com.tortemex.campus.clock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortemex.campus.R;
import com.tortemex.campus.activitys.ClockListActivity;

/**
 * 闹钟到点：发出带课程、地点、老师的通知；重复的闹钟定到下一个日子，不重复的关掉。
 * 开机后给开启的闹钟重新定时。
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Alarms.setNextAlert(context);
            return;
        }
        if (!Alarms.ALARM_ALERT_ACTION.equals(intent.getAction())) {
            return;
        }
        // The ID defaults to -1 when the extra is missing, and getAlarm returns null when no row
        // matches.
        Alarm alarm = Alarms.getAlarm(context.getContentResolver(), intent.getIntExtra(Alarms.ALARM_ID, -1));
        if (alarm == null || !alarm.enabled) {
            return;
        }
        // The alarm ID serves as both the PendingIntent request code and the notification ID, so
        // each alarm has its own notification, and a later firing replaces the earlier one.
        PendingIntent content = PendingIntent.getActivity(context, alarm.id,
                new Intent(context, ClockListActivity.class), 0);
        Notification n = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(alarm.course)
                .setContentText(context.getString(R.string.clock_notify_text, alarm.addr, alarm.teacher))
                .setContentIntent(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .getNotification();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(alarm.id, n);
        // 重复的闹钟定到下一次，不重复的响过就关
        Alarms.enableAlarm(context, alarm.id, alarm.daysOfWeek.isRepeatSet());
    }
}
