/*
 * Binds a list of ClockHomeItem entries into clock cards, with the last position turned into an
 * add slot instead of a card. getView inflates or recycles a card through ViewHolder, then either
 * hides the detail fields and shows the add text on an empty background, or restores every field
 * and fills it from the item. Because both branches set visibility, a recycled view can switch
 * between the two looks.
 */
package com.tortemex.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.campus.R;
import com.tortemex.campus.mode.ClockHomeItem;

import java.util.ArrayList;

public class HorizListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<ClockHomeItem> list_clock;
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 1;
	final int Type_2 = 2;

	public HorizListAdapter(Context context, ArrayList<ClockHomeItem> list_clock) {
		this.context = context;
		this.list_clock = list_clock;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The last element counts toward the size but is never read, because its position becomes
		// the add slot; a one-element list shows only that slot.
		return list_clock.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ClockHomeItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_layout_clockfull, null);
			holder.mTv_yuwen = (TextView) convertView.findViewById(R.id.tv_yuwen);
			holder.ll_holder = (LinearLayout) convertView.findViewById(R.id.ll_holder);
			holder.mTv_teacher = (TextView) convertView.findViewById(R.id.tv_clockTeacher);
			holder.mTv_course = (TextView) convertView.findViewById(R.id.tv_clockCourse);
			holder.mTv_addr = (TextView) convertView.findViewById(R.id.tv_clockaddr);
			holder.mTv_id = (TextView) convertView.findViewById(R.id.tv_clockId);
			holder.mTv_hour = (TextView) convertView.findViewById(R.id.tv_clockHour);
			holder.mTv_minutes = (TextView) convertView.findViewById(R.id.tv_clockMinutes);
			convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();	    				
			}
			// the last position shows an empty slot
			if (position == list_clock.size()-1) {
				
				// Every field but the course line, which shows the add word, is hidden explicitly
				// here because a recycled view may come from a full card.
				holder.ll_holder.setBackgroundResource(R.drawable.bg_class_empty);
				
				// The course-name view stays visible and carries the add text.
				holder.mTv_yuwen.setText(R.string.clock_add);
				holder.mTv_teacher.setVisibility(View.GONE);
				holder.mTv_course.setVisibility(View.GONE);
				holder.mTv_addr.setVisibility(View.GONE);
				holder.mTv_id.setVisibility(View.GONE);
				holder.mTv_hour.setVisibility(View.GONE);
				holder.mTv_minutes.setVisibility(View.GONE);
			} else {
				
				ClockHomeItem clock = list_clock.get(position);
				
				holder.ll_holder.setBackgroundResource(R.drawable.bg_class_full);
				// Every field is made visible again because the recycled view may have been the
				// add slot.
				holder.mTv_yuwen.setVisibility(View.VISIBLE);
				holder.mTv_teacher.setVisibility(View.VISIBLE);
				holder.mTv_course.setVisibility(View.VISIBLE);
				holder.mTv_addr.setVisibility(View.VISIBLE);
				holder.mTv_id.setVisibility(View.VISIBLE);
				holder.mTv_hour.setVisibility(View.VISIBLE);
				holder.mTv_minutes.setVisibility(View.VISIBLE);

				// Views receive fields stored under other names: this view shows the course, the
				// id view shows the address and the course view shows the teacher; the teacher,
				// address and hour views are shown without new text.
				holder.mTv_yuwen.setText(""+clock.course);
				holder.mTv_id.setText(""+clock.addr);
				holder.mTv_course.setText(""+clock.teacher);
				// Hour and minutes are joined without padding, so hour 8 and minutes 5 show as
				// "8:5".
				holder.mTv_minutes.setText(""+clock.hour+":"+clock.minutes);
				
			}
		

		return convertView;
	}


}
