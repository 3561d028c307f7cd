/*
 * Supplies location entries to a list, with each row drawn by a LocationItemView. Entries only
 * accumulate through addLocationList, since the adapter has no clear method. getView reuses
 * recycled rows through the item object stored in their tag.
 */
package com.velmeren.iwifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmeren.iwifi.data.LocationInfo;
import com.velmeren.iwifi.view.LocationItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置
 * */
public class LocationListAdapter extends BaseAdapter {

	/**
	 * Created in the constructor; it only grows for this adapter's lifetime.
	 */
	private List<LocationInfo> mLocationList;

	private Context mContext;

	public LocationListAdapter(Context context) {
		mContext = context;
		mLocationList = new ArrayList<LocationInfo>();
	}

	/**
	 * Appends to earlier entries, so repeated calls can show duplicates.
	 */
	public void addLocationList(List<LocationInfo> locationList) {
		mLocationList.addAll(locationList);
	}

	@Override
	public int getCount() {
		return mLocationList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLocationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * New rows build a LocationItemView and store it in the tag; recycled rows read it back before
	 * it is bound to this position's LocationInfo.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocationItemView item = null;
		if (convertView == null) {
			item = new LocationItemView(mContext);
			convertView = item.getView();
			convertView.setTag(item);
		}

		if (item == null)
			item = (LocationItemView) convertView.getTag();

		item.setLocationInfo(mLocationList.get(position));
		return convertView;
	}
}
