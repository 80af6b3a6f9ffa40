/*
 * Edits which of seven days an alarm repeats on, using the shared WeekStuts holder as both input
 * and output. onCreate reads the current days, or a fresh DaysOfWeek(0) if none is stored.
 * initView mirrors each day into a checkbox and into the working copy mNewDaysOfweek. Each row
 * click toggles both together. The cancel button and the back key copy the working set into
 * mDaysOfweek, store it in WeekStuts and finish. Edits reach WeekStuts only through those two
 * exits.
 */
package com.tortemex.campus.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.clock.Alarm;
import com.tortemex.campus.mode.WeekStuts;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class RepeatActivity extends ClubBaseActivity implements OnClickListener {
	/**
	 * The object read from WeekStuts; it is also the object written back on exit, so holders of
	 * the same reference see the change.
	 */
	private Alarm.DaysOfWeek mDaysOfweek ;
	/**
	 * Working copy that collects edits by index 0 to 6 until the screen closes.
	 */
	private Alarm.DaysOfWeek mNewDaysOfweek ;
	private boolean[] booleanArray;
	private CheckBox box0, box1, box2, box3, box4, box5, box6;
	/**
	 * DateFormatSymbols.getWeekdays() is indexed by the Calendar day constants, not from 0. values
	 * therefore reorders the names into a list starting with Calendar.MONDAY.
	 */
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	String[] values = new String[] { weekdays[Calendar.MONDAY],
			weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY],
			weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
			weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeat);
		mDaysOfweek = WeekStuts.getInstance().getWeek();
		if(mDaysOfweek == null){
			mDaysOfweek = new Alarm.DaysOfWeek(0);
		}
		// initView reads indices 0 to 6, so this array must hold at least seven entries.
		booleanArray = mDaysOfweek.getBooleanArray();
		// initView copies each saved flag into this fresh object, so it starts equal to the stored
		// days.
		mNewDaysOfweek = new Alarm.DaysOfWeek(0);
		initView();
	}

	private void initView() {
		findViewById(R.id.date_cancel).setOnClickListener(this);
		findViewById(R.id.repeat0).setOnClickListener(this);
		findViewById(R.id.repeat1).setOnClickListener(this);
		findViewById(R.id.repeat2).setOnClickListener(this);
		findViewById(R.id.repeat3).setOnClickListener(this);
		findViewById(R.id.repeat4).setOnClickListener(this);
		findViewById(R.id.repeat5).setOnClickListener(this);
		findViewById(R.id.repeat6).setOnClickListener(this);
		// Row repeatN, checkbox boxN and index N belong together. Their view ids are shifted by
		// one: box0 is imageView1, and box6 is imageView7.
		box0 = (CheckBox) findViewById(R.id.imageView1);
		box0.setChecked(booleanArray[0]);
		mNewDaysOfweek.set(0, booleanArray[0]);
		box1 = (CheckBox) findViewById(R.id.imageView2);
		box1.setChecked(booleanArray[1]);
		mNewDaysOfweek.set(1, booleanArray[1]);
		box2 = (CheckBox) findViewById(R.id.imageView3);
		box2.setChecked(booleanArray[2]);
		mNewDaysOfweek.set(2, booleanArray[2]);
		box3 = (CheckBox) findViewById(R.id.imageView4);
		box3.setChecked(booleanArray[3]);
		mNewDaysOfweek.set(3, booleanArray[3]);
		box4 = (CheckBox) findViewById(R.id.imageView5);
		box4.setChecked(booleanArray[4]);
		mNewDaysOfweek.set(4, booleanArray[4]);
		box5 = (CheckBox) findViewById(R.id.imageView6);
		box5.setChecked(booleanArray[5]);
		mNewDaysOfweek.set(5, booleanArray[5]);
		box6 = (CheckBox) findViewById(R.id.imageView7);
		box6.setChecked(booleanArray[6]);
		mNewDaysOfweek.set(6, booleanArray[6]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_cancel:
            // The cancel button still saves the edited days, just as the back key does.
            mDaysOfweek.set(mNewDaysOfweek);
            WeekStuts.getInstance().setWeek(mDaysOfweek);
            finish();
			break;
		case R.id.repeat0:
			// The row click sets the box and the working copy together, so they stay in step. For
			// example, if box0 is checked, a click unchecks it and clears index 0 in
			// mNewDaysOfweek.
			if (box0.isChecked()) {
				box0.setChecked(false);
				mNewDaysOfweek.set(0, false);
			} else {
				box0.setChecked(true);
				mNewDaysOfweek.set(0, true);
			}
			break;
		case R.id.repeat1:
			if (box1.isChecked()) {
				box1.setChecked(false);
				mNewDaysOfweek.set(1, false);
			} else {
				box1.setChecked(true);
				mNewDaysOfweek.set(1, true);
			}
			break;
		case R.id.repeat2:
			if (box2.isChecked()) {
				box2.setChecked(false);
				mNewDaysOfweek.set(2, false);
			} else {
				box2.setChecked(true);
				mNewDaysOfweek.set(2, true);
			}
			break;
		case R.id.repeat3:
			if (box3.isChecked()) {
				box3.setChecked(false);
				mNewDaysOfweek.set(3, false);
			} else {
				box3.setChecked(true);
				mNewDaysOfweek.set(3, true);
			}
			break;
		case R.id.repeat4:
			if (box4.isChecked()) {
				box4.setChecked(false);
				mNewDaysOfweek.set(4, false);
			} else {
				box4.setChecked(true);
				mNewDaysOfweek.set(4, true);
			}
			break;
		case R.id.repeat5:
			if (box5.isChecked()) {
				box5.setChecked(false);
				mNewDaysOfweek.set(5, false);
			} else {
				box5.setChecked(true);
				mNewDaysOfweek.set(5, true);
			}
			break;
		case R.id.repeat6:
			if (box6.isChecked()) {
				box6.setChecked(false);
				mNewDaysOfweek.set(6, false);
			} else {
				box6.setChecked(true);
				mNewDaysOfweek.set(6, true);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // Back saves and finishes; every key is still passed to super afterwards.
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	     	// Copies every index of the working set into the original. For example, if only
	     	// indices 0 and 4 are set in mNewDaysOfweek, mDaysOfweek ends with just those two.
	     	mDaysOfweek.set(mNewDaysOfweek);
	     	WeekStuts.getInstance().setWeek(mDaysOfweek);
	     	finish();
	     }
	     return super.onKeyDown(keyCode, event);
	}
}
