/*
 * Shows a list of region names. Tapping one stores that region's Chinese name under "city" in the
 * private "location" SharedPreferences file, then closes the screen. Other code can read the
 * choice from that same file and key. initView must run before setListener, because the listeners
 * are attached to the views it looks up.
 */
package com.tortemex.campus.activitys;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortemex.campus.R;

public class SelectLocationActivity extends FragmentActivity implements
		OnClickListener {
	/**
	 * nowLocation is looked up in initView but gets no click listener, so only the ten region
	 * views react to taps.
	 */
	private TextView nowLocation, shanghai, tianjin, chongqing, hebei, shandong,
			henan, shanxi, neimenggu, xinjiang, xizang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_location);
		initView();
		setListener();
	}

	private void setListener() {
		shanghai.setOnClickListener(this);
		tianjin.setOnClickListener(this);
		chongqing.setOnClickListener(this);
		hebei.setOnClickListener(this);
		shandong.setOnClickListener(this);
		henan.setOnClickListener(this);
		shanxi.setOnClickListener(this);
		neimenggu.setOnClickListener(this);
		xinjiang.setOnClickListener(this);
		xizang.setOnClickListener(this);
	}

	private void initView() {
		nowLocation = (TextView) findViewById(R.id.now_Location);
		shanghai = (TextView) findViewById(R.id.shanghai);
		tianjin = (TextView) findViewById(R.id.tianjin);
		chongqing = (TextView) findViewById(R.id.chongqing);
		hebei = (TextView) findViewById(R.id.hebei);
		shandong = (TextView) findViewById(R.id.shandong);
		henan = (TextView) findViewById(R.id.henan);
		shanxi = (TextView) findViewById(R.id.shanxi);
		neimenggu = (TextView) findViewById(R.id.neimenggu);
		xinjiang = (TextView) findViewById(R.id.xinjiang);
		xizang = (TextView) findViewById(R.id.xizang);
	}

	@Override
	public void onClick(View v) {
		// The preferences and editor are fetched on every click. The default branch writes
		// nothing, so an unknown id leaves the stored city unchanged.
		SharedPreferences settings = getSharedPreferences("location", MODE_PRIVATE);
		Editor editor = settings.edit();
		switch (v.getId()) {
		case R.id.shanghai:
			// Each branch overwrites the single "city" entry; for example, tapping shanghai
			// replaces any earlier value with 上海.
			editor.putString("city", "上海");
			// commit() writes synchronously before finish() runs, so the new city is on disk when
			// the screen closes; its boolean result is not checked.
			editor.commit();
			finish();
			break;
		case R.id.tianjin:
			editor.putString("city", "天津");
			editor.commit();
			finish();
			break;
		case R.id.chongqing:
			editor.putString("city", "重庆");
			editor.commit();
			finish();
			break;
		case R.id.hebei:
			editor.putString("city", "河北");
			editor.commit();
			finish();
			break;
		case R.id.shandong:
			editor.putString("city", "山东");
			editor.commit();
			finish();
			break;
		case R.id.henan:
			editor.putString("city", "河南");
			editor.commit();
			finish();
			break;
		case R.id.shanxi:
			editor.putString("city", "山西");
			editor.commit();
			finish();
			break;
		case R.id.neimenggu:
			editor.putString("city", "内蒙古");
			editor.commit();
			finish();
			break;
		case R.id.xinjiang:
			editor.putString("city", "新疆");
			editor.commit();
			finish();
			break;
		case R.id.xizang:
			editor.putString("city", "西藏");
			editor.commit();
			finish();
			break;

		default:
			break;
		}
	}
}
