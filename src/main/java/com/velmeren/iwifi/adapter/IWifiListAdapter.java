/*
 * Holds the Wi-Fi entries shown in the main list, with each row drawn by an IWifiItemView. Entries
 * are appended with addFreeSignalList and dropped with clear. getView keeps the item object in the
 * row's tag so recycled rows are only rebound.
 */
package com.velmeren.iwifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmeren.iwifi.data.CustomWifiInfo;
import com.velmeren.iwifi.view.IWifiItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi列表
 * */
public class IWifiListAdapter extends BaseAdapter {

	/**
	 * Created once in the constructor and never replaced, so it is never null.
	 */
	private List<CustomWifiInfo> mFreeSignalList;

	private Context mContext;

	public IWifiListAdapter(Context context) {
		mContext = context;
		mFreeSignalList = new ArrayList<CustomWifiInfo>();
	}

	public void clear() {
		mFreeSignalList.clear();
	}

	/**
	 * Appends to the existing entries, so a refresh needs clear first.
	 */
	public void addFreeSignalList(List<CustomWifiInfo> freeSignalList) {
		mFreeSignalList.addAll(freeSignalList);
	}

	@Override
	public int getCount() {
		return mFreeSignalList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFreeSignalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows reuse their tagged IWifiItemView and only have this position's Wi-Fi entry
	 * set.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IWifiItemView item = null;
		if (convertView == null) {
			item = new IWifiItemView(mContext);
			convertView = item.getView();
			convertView.setTag(item);
		}

		if (item == null)
			item = (IWifiItemView) convertView.getTag();

		item.setFreeSignalWifi(mFreeSignalList.get(position));
		return convertView;
	}
}
