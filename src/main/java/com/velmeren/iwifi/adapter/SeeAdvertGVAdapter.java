/*
 * Backs a grid of adverts, one SeeAdvertGVItemView per cell. Data is refreshed through clear
 * followed by addAdvertList, and getView reuses the item object stored in each recycled cell's
 * tag.
 */
package com.velmeren.iwifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmeren.iwifi.data.AdvertInfo;
import com.velmeren.iwifi.view.SeeAdvertGVItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告列表
 * */
public class SeeAdvertGVAdapter extends BaseAdapter {

	/**
	 * getAdvertList returns this same list, so outside changes alter the grid directly.
	 */
	private List<AdvertInfo> mAdvertList = new ArrayList<AdvertInfo>();

	private Context mContext;

	public SeeAdvertGVAdapter(Context context) {
		mContext = context;
	}

	public void clear() {
		mAdvertList.clear();
	}

	/**
	 * Appends; entries already in the list are kept.
	 */
	public void addAdvertList(List<AdvertInfo> advertList) {
		mAdvertList.addAll(advertList);
	}

	public List<AdvertInfo> getAdvertList() {
		return mAdvertList;
	}

	@Override
	public int getCount() {
		return mAdvertList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAdvertList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so they shift whenever the list changes.
		return position;
	}

	/**
	 * Each cell's item view is created once and then rebound to whichever advert its position now
	 * shows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SeeAdvertGVItemView item = null;
		if (convertView == null) {
			item = new SeeAdvertGVItemView(mContext);
			convertView = item.getView();
			convertView.setTag(item);
		}

		if (item == null)
			item = (SeeAdvertGVItemView) convertView.getTag();

		item.setAdvert(mAdvertList.get(position));
		return convertView;
	}

}
