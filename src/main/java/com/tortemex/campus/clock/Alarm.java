/*
 * Maps one row of the alarms table to an Alarm object and back through the column names in
 * Columns. A DaysOfWeek bitmask holds the repeat days, and the year, month and day fields only
 * count when that mask is empty. Alarms and AlarmProvider share these names and the CONTENT_URI.
 */
package com.tortemex.campus.clock;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.tortemex.campus.R;

import java.util.Calendar;

/**
 * 一个课程闹钟：时间、重复的星期（不重复时用年月日）、课程、地点、老师和备注
 */
public class Alarm {

    /**
     * These names must match the columns created in AlarmProvider. CONTENT_URI without an ID
     * addresses every row.
     */
    public static class Columns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AlarmProvider.AUTHORITY + "/alarm");
        public static final String HOUR = "hour";
        public static final String MINUTES = "minutes";
        /** 重复的星期，第 0 位是周一 */
        public static final String DAYS_OF_WEEK = "daysofweek";
        public static final String YEAR = "year";
        /** 月份从 1 开始 */
        public static final String MONTH = "month";
        public static final String DAY = "day";
        public static final String ENABLED = "enabled";
        public static final String COURSE = "course";
        public static final String ADDR = "addr";
        public static final String TEACHER = "teacher";
        public static final String REMARK = "remark";
        /**
         * ASC binds only to minutes, and hour uses SQLite's default ascending order, so both sort
         * ascending.
         */
        public static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES + " ASC";
        /**
         * Alarm(Cursor) looks columns up by name, so their order here doesn't matter, but any
         * column it reads must be listed or getColumnIndexOrThrow throws.
         */
        public static final String[] ALARM_QUERY_COLUMNS = { _ID, HOUR, MINUTES, DAYS_OF_WEEK, YEAR,
                MONTH, DAY, ENABLED, COURSE, ADDR, TEACHER, REMARK };
    }

    /**
     * -1 until the row is inserted; Alarms.addAlarm then sets it to the new row ID.
     */
    public int id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    public int year;
    public int month;
    public int day;
    public String course;
    public String addr;
    public String teacher;
    public String remark;

    /**
     * The cursor must already sit on a row. Only a stored value of exactly 1 counts as enabled,
     * and text columns stay null when the row holds SQL NULL.
     */
    public Alarm(Cursor c) {
        id = c.getInt(c.getColumnIndexOrThrow(Columns._ID));
        hour = c.getInt(c.getColumnIndexOrThrow(Columns.HOUR));
        minutes = c.getInt(c.getColumnIndexOrThrow(Columns.MINUTES));
        daysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndexOrThrow(Columns.DAYS_OF_WEEK)));
        year = c.getInt(c.getColumnIndexOrThrow(Columns.YEAR));
        month = c.getInt(c.getColumnIndexOrThrow(Columns.MONTH));
        day = c.getInt(c.getColumnIndexOrThrow(Columns.DAY));
        enabled = c.getInt(c.getColumnIndexOrThrow(Columns.ENABLED)) == 1;
        course = c.getString(c.getColumnIndexOrThrow(Columns.COURSE));
        addr = c.getString(c.getColumnIndexOrThrow(Columns.ADDR));
        teacher = c.getString(c.getColumnIndexOrThrow(Columns.TEACHER));
        remark = c.getString(c.getColumnIndexOrThrow(Columns.REMARK));
    }

    /** 新闹钟：现在的时间和今天的日期，不重复，开启 */
    public Alarm() {
        Calendar c = Calendar.getInstance();
        id = -1;
        enabled = true;
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        daysOfWeek = new DaysOfWeek(0);
        year = c.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to match the 1-based column; calculateAlarm
        // subtracts it again.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        // course and addr stay null on a new alarm.
        teacher = remark = "";
    }

    /**
     * 重复的星期，按位存：第 0 位周一 … 第 6 位周日
     */
    public static final class DaysOfWeek {
        /**
         * Each array index is the bit position of that day, with Monday first.
         */
        private static final int[] DAY_NAMES = { R.string.clock_mon, R.string.clock_tue, R.string.clock_wed,
                R.string.clock_thu, R.string.clock_fri, R.string.clock_sat, R.string.clock_sun };

        private int mDays;

        public DaysOfWeek(int days) {
            mDays = days;
        }

        /** 没有重复时：showNever 为 true 给"不重复"，否则给 "" */
        public String toString(Context context, boolean showNever) {
            if (mDays == 0) {
                return showNever ? context.getString(R.string.clock_never) : "";
            }
            // 0x7f sets all seven low bits, meaning every day.
            if (mDays == 0x7f) {
                return context.getString(R.string.clock_every_day);
            }
            StringBuilder sb = new StringBuilder();
            // A mask of 5 (bits 0 and 2) gives the Monday and Wednesday names joined by a space.
            for (int i = 0; i < 7; i++) {
                if (isSet(i)) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(context.getString(DAY_NAMES[i]));
                }
            }
            return sb.toString();
        }

        private boolean isSet(int day) {
            return (mDays & (1 << day)) != 0;
        }

        /**
         * day is a bit position from 0 (Monday) to 6 (Sunday).
         */
        public void set(int day, boolean set) {
            if (set) {
                mDays |= (1 << day);
            } else {
                mDays &= ~(1 << day);
            }
        }

        public void set(DaysOfWeek dow) {
            mDays = dow.mDays;
        }

        /**
         * The raw mask, stored as is in the daysofweek column.
         */
        public int getCoded() {
            return mDays;
        }

        /** 周一在前 */
        public boolean[] getBooleanArray() {
            boolean[] ret = new boolean[7];
            for (int i = 0; i < 7; i++) {
                ret[i] = isSet(i);
            }
            return ret;
        }

        public boolean isRepeatSet() {
            return mDays != 0;
        }

        /** 从 c 那天算起到下一个选中的日子相隔几天（当天为 0） */
        public int getNextAlarm(Calendar c) {
            // Calendar numbers Sunday 1 through Saturday 7, and (value + 5) % 7 shifts that to
            // Monday 0: Monday 2 gives 0, Saturday 7 gives 5 and Sunday 1 gives 6.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // c's own day is checked first. On a Thursday (index 3) with only Monday set, counts 0
            // to 3 miss and count 4 reaches index 0, so 4 is returned. It is -1 when no day is
            // set.
            for (int dayCount = 0; dayCount < 7; dayCount++) {
                if (isSet((today + dayCount) % 7)) {
                    return dayCount;
                }
            }
            return -1;
        }
    }
}
