/*
 * Supplies a pull-to-refresh list screen whose rows come entirely from subclasses. onCreateView
 * builds an XListView with this fragment as its refresh listener and item click listener, and the
 * inner adapter passes every count, item, view type and view call to the abstract methods.
 * Subclasses fetch data in onRefresh and onLoadMore. They then call onLoad to redraw the list and
 * stop the refresh or load-more indicator, or call loadAll when no page remains.
 */
package com.tortemex.campus.chb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.privira.pulltorefresh.widget.XListView;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.untils.Trace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseListviewFragment extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	public BaseListAdapter adapter;
	public XListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.baselist, null);
		listView = (XListView) view.findViewById(R.id.listview01);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setRefreshTime(getTime());
		listView.setXListViewListener(this);
		adapter = new BaseListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		
		listView.autoRefresh();
		
		// addHeaderView is called twice here, so a subclass that builds a new view on each call
		// passes the list a different instance from the one tested.
		if (addHeaderView() != null) {
			listView.addHeaderView(addHeaderView());
		}

		Trace.d("xlistview oncreateView()");
		return view;
	}

	/**
	 * Formats the current time as year-month-day hours:minutes:seconds for the last-refresh label.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public abstract View addHeaderView();

	/**
	 * Call this after each data change: it redraws the rows, stops both the refresh and load-more
	 * indicators, and stamps the current time as the last refresh.
	 */
	public void onLoad() {
		adapter.notifyDataSetChanged();

		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getTime());
	}

	public void loadAll() {
		listView.setLoadAllState();
	}

	class BaseListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getAdapterCount();
		}

		@Override
		public Object getItem(int position) {
			return getAdapterItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return getListItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return getItemViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getViewAtPosition(position, convertView, parent);
		}
	}

	public abstract int getAdapterCount();

	public abstract int getListItemViewType(int position);

	public abstract int getItemViewTypeCount();

	public abstract Object getAdapterItem(int position);

	public abstract View getViewAtPosition(int position, View convertView,
			ViewGroup parent);

}
