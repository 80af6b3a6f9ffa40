/*
 * Shows usage rows for voice, SMS, MMS and data packages, each with an icon, total, remaining
 * amount, unit and a used-percentage bar. getView picks a branch by the item's type code: voice
 * divides the stored amounts by 60 to show minutes, messages show counts, and data uses getGprs
 * for the number and getGprsEnd for the unit, which share the same thresholds. Amounts arrive as
 * strings and are parsed with Float.parseFloat at each use.
 */
package com.tortemex.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.campus.R;
import com.tortemex.campus.mode.MzoneSearchItem;
import com.tortemex.campus.widget.NumberProgressBar;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MZoneSearchAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MzoneSearchItem> searchList;

	public MZoneSearchAdapter(Context context,ArrayList<MzoneSearchItem> list) {
		mContext=context;
		searchList=list;
	}

	@Override
	public int getCount() {
		return searchList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled without a holder, so each view is looked up on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mzone_seach_item, null);
		}
		ImageView searchImg = (ImageView) convertView.findViewById(R.id.search_img);
		TextView searchLeft = (TextView) convertView.findViewById(R.id.search_left);
		TextView searchTotal = (TextView) convertView.findViewById(R.id.search_time);
		TextView searchUsed = (TextView) convertView.findViewById(R.id.search_right2);
		TextView searchRight = (TextView) convertView.findViewById(R.id.search_right3);
		NumberProgressBar progressBar=(NumberProgressBar) convertView.findViewById(R.id.numberbar);
		
		MzoneSearchItem item = searchList.get(position);
		// Codes 1a and 1b give the same voice row, and 4a and 4b differ only in their label; any
		// other or empty type sets nothing, so a recycled row keeps its previous content.
		if(!TextUtils.isEmpty(item.type)&&item.type.equals("1a")){
			//语音
			searchImg.setBackgroundResource(R.drawable.mzone_voice_bg);
			searchLeft.setText(item.privName+"(语音)");
			// Amounts are divided by 60 to show minutes, so a total of "1800" shows 30.0.
			searchTotal.setText("共"+(Float.parseFloat(item.total)/60)+"分钟");
			searchUsed.setText(""+((Float.parseFloat(item.total)-Float.parseFloat(item.used))/60));
			searchRight.setText("分钟");
			// Progress is used divided by total, times 100, truncated: 450 used of 1800 gives 25.
			progressBar.setProgress((int) ((Float.parseFloat(item.used)/Float.parseFloat(item.total))*100));
		}else if(!TextUtils.isEmpty(item.type)&&item.type.equals("1b")){
			//语音
			searchImg.setBackgroundResource(R.drawable.mzone_voice_bg);
			searchLeft.setText(item.privName+"(语音)");
			searchTotal.setText("共"+(Float.parseFloat(item.total)/60)+"分钟");
			searchUsed.setText(""+((Float.parseFloat(item.total)-Float.parseFloat(item.used))/60));
			searchRight.setText("分钟");
			progressBar.setProgress((int) ((Float.parseFloat(item.used)/Float.parseFloat(item.total))*100));
		}else if(!TextUtils.isEmpty(item.type)&&item.type.equals("2")){
			//短信
			searchImg.setBackgroundResource(R.drawable.mzone_sms_bg);
			searchLeft.setText(item.privName+"(短信)");
			// Counts are shown as floats, so a total of "50" reads 50.0.
			searchTotal.setText("共"+Float.parseFloat(item.total)+"条");
			searchUsed.setText(""+(Float.parseFloat(item.total)-Float.parseFloat(item.used)));
			searchRight.setText("条");
			progressBar.setProgress((int) ((Float.parseFloat(item.used)/Float.parseFloat(item.total))*100));
		}else if(!TextUtils.isEmpty(item.type)&&item.type.equals("3")){
			//彩信
			searchImg.setBackgroundResource(R.drawable.mzone_colorsms_bg);
			searchLeft.setText(item.privName+"(彩信)");
			searchTotal.setText("共"+Float.parseFloat(item.total)+"条");
			searchUsed.setText(""+(Float.parseFloat(item.total)-Float.parseFloat(item.used)));
			searchRight.setText("条");
			progressBar.setProgress((int) ((Float.parseFloat(item.used)/Float.parseFloat(item.total))*100));
		}else if(!TextUtils.isEmpty(item.type)&&item.type.equals("4a")){
			//GPRS流量
			searchImg.setBackgroundResource(R.drawable.mzone_net_bg);
			searchLeft.setText(item.privName+"(GPRS流量)");
			// The number comes from getGprs and the unit from getGprsEnd, each applied to the amount
			// shown: the total, then the remainder.
			searchTotal.setText("共"+getGprs(item.total)+getGprsEnd(item.total));
			// The remainder is turned back into a string so that getGprs and getGprsEnd can parse
			// it.
			searchUsed.setText(""+getGprs((Float.parseFloat(item.total)-Float.parseFloat(item.used))+""));
			searchRight.setText(getGprsEnd((Float.parseFloat(item.total)-Float.parseFloat(item.used))+""));
			progressBar.setProgress((int) ((Float.parseFloat(item.used)/Float.parseFloat(item.total))*100));
		}else if(!TextUtils.isEmpty(item.type)&&item.type.equals("4b")){
			//WLAN流量
			searchImg.setBackgroundResource(R.drawable.mzone_net_bg);
			searchLeft.setText(item.privName+"(WLAN流量)");
			searchTotal.setText("共"+getGprs(item.total)+getGprsEnd(item.total));
			searchUsed.setText(""+getGprs((Float.parseFloat(item.total)-Float.parseFloat(item.used))+""));
			searchRight.setText(getGprsEnd((Float.parseFloat(item.total)-Float.parseFloat(item.used))+""));
			progressBar.setProgress((int) ((Float.parseFloat(item.used)/Float.parseFloat(item.total))*100));
		}
		return convertView;
	}
	/**
	 * Scales a byte count by 1024 to KB, MB or GB and formats it with one decimal, so "1536" gives
	 * 1.5 and "3145728" gives 3.0. The tests are strict, so exact powers such as 1024 or 1048576
	 * fall to the last branch and show unscaled, as 1024.0. DecimalFormat follows the default
	 * locale, so the decimal separator may be a comma.
	 */
	private String getGprs(String value){
		String s;
		if(((Float.parseFloat(value )/ 1024)>1)&&((Float.parseFloat(value )/ 1024/1024)<1)){
			DecimalFormat dcmFmt = new DecimalFormat("0.0");
			s = dcmFmt.format((Float.parseFloat(value )/ 1024)) + ""; 
		}else if(((Float.parseFloat(value )/ 1024/1024)>1)&&(Float.parseFloat(value )/1024/1024/1024<1)){
			DecimalFormat dcmFmt = new DecimalFormat("0.0");
			s = dcmFmt.format((Float.parseFloat(value )/1024/1024)) + ""; 
		}else if((Float.parseFloat(value )/1024/1024/1024)>1){
			DecimalFormat dcmFmt = new DecimalFormat("0.0");
			s = dcmFmt.format((Float.parseFloat(value )/1024/1024/1024)) + ""; 
		}else{
			DecimalFormat dcmFmt = new DecimalFormat("0.0");
			s = dcmFmt.format((Float.parseFloat(value ))) + "";
		}
		return s;
	}
	/**
	 * Must keep the same thresholds as getGprs so that number and unit agree: "1536" gives KB,
	 * while "1024" gives B.
	 */
	private String getGprsEnd(String value){
		String end;
		if(((Float.parseFloat(value )/ 1024)>1)&&((Float.parseFloat(value )/ 1024/1024)<1)){
			end="KB";
		}else if(((Float.parseFloat(value )/ 1024/1024)>1)&&(Float.parseFloat(value )/1024/1024/1024<1)){
			end="MB";
		}else if((Float.parseFloat(value )/1024/1024/1024)>1){
			end="GB";
		}else{
			end="B";
		}
		return end;
	}
}
