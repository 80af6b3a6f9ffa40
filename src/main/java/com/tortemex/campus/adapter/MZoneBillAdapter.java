/*
 * Shows bill entries from the given list, each either as a top-level line with a divider and its
 * amount in the main column, or as an indented sub-line with its amount in the second column. Rows
 * are recycled but not cached, so the views are looked up on every bind. Each branch sets all six
 * visibilities, so a reused row can switch between the two forms.
 */
package com.tortemex.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortemex.campus.R;
import com.tortemex.campus.mode.MzoneBillItem;

import java.util.ArrayList;

public class MZoneBillAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MzoneBillItem> mLists;

	public MZoneBillAdapter(Context context, ArrayList<MzoneBillItem> mList) {
		mContext = context;
		mLists = mList;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mzone_bill_item, null);
		}

		// Looked up on every bind because no holder is kept in the row's tag.
		TextView title = (TextView) convertView.findViewById(R.id.bill_title);
		TextView title2 = (TextView) convertView
				.findViewById(R.id.bill_title2);
		TextView money = (TextView) convertView.findViewById(R.id.money);
		TextView money2 = (TextView) convertView.findViewById(R.id.money2);
		View viewLine = convertView.findViewById(R.id.bill_line);
		MzoneBillItem billItem = mLists.get(position);
		// item numbers without a dot are top-level entries, the others are sub-entries
		if (billItem != null&&!billItem.billitemnno.contains(".")) {
			viewLine.setVisibility(View.VISIBLE);
			title.setText("" + billItem.name);
			title.setVisibility(View.VISIBLE);
			title2.setVisibility(View.GONE);
			money.setVisibility(View.VISIBLE);
			// The fee string is parsed as a float and divided by 100, so "1250" shows 12.5; a
			// non-numeric fee throws NumberFormatException.
			money.setText("" + Float.parseFloat(billItem.fee) / 100);
			money2.setVisibility(View.GONE);
		} else {
			viewLine.setVisibility(View.GONE);
			// The "--" prefix marks a sub-entry.
			title2.setText("--" + billItem.name);
			title.setVisibility(View.GONE);
			title2.setVisibility(View.VISIBLE);
			money.setVisibility(View.GONE);
			money2.setText("" + Float.parseFloat(billItem.fee) / 100);
			money2.setVisibility(View.VISIBLE);
		}

		return convertView;
	}


}
