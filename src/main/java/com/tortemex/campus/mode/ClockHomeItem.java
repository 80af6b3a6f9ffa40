/*
 * Plain holder for a course entry: name, id, teacher, address and an hour-and-minute time.
 */
package com.tortemex.campus.mode;

public class ClockHomeItem {
    public String course;
    public int id;
    public String teacher;
    public String addr;
    public int hour;
    public int minutes;
}
