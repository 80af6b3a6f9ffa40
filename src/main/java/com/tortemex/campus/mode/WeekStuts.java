/*
 * Lazily created single instance holding one shared Alarm.DaysOfWeek, which starts as
 * DaysOfWeek(0) and is replaced by setWeek.
 */
package com.tortemex.campus.mode;

import com.tortemex.campus.clock.Alarm;

public class WeekStuts {
	Alarm.DaysOfWeek daysOfWeek = new Alarm.DaysOfWeek(0);
	
	private static WeekStuts instance;

    private WeekStuts() {}

    public static WeekStuts getInstance() {
        if (instance == null) {
            instance = new WeekStuts();
        }
        return instance;
    }
    
    public Alarm.DaysOfWeek getWeek(){
    	return daysOfWeek;
    }
    
    /**
     * Stores the given reference as is, so later getWeek calls return that same object.
     */
    public void setWeek(Alarm.DaysOfWeek daysweek){
    	this.daysOfWeek = daysweek;
    }
}
