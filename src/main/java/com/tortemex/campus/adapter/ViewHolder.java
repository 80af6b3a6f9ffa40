/*
 * Holds the clock-card views that HorizListAdapter looks up once and reuses through the row tag.
 */
package com.tortemex.campus.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	TextView mTv_yuwen;
	TextView mTv_teacher;
	TextView mTv_course;
	TextView mTv_addr;
	TextView mTv_id;
	TextView mTv_hour;
	TextView mTv_minutes;
	LinearLayout ll_holder;
}
