/*
 * Feeds recommended-app entries to a list, with each row drawn by an AppRecommendItem. Data is
 * replaced by calling clear and then addAppRecommendList. getView reuses recycled rows through the
 * item object stored in each row's tag.
 */
package com.velmeren.iwifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmeren.iwifi.data.AppRecommendInfo;
import com.velmeren.iwifi.view.AppRecommendItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐列表
 * */
public class AppRecommendListAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter; getAppRecommendList exposes this same list, not a copy.
	 */
	private List<AppRecommendInfo> mAppRecommendList = new ArrayList<AppRecommendInfo>();

	private Context mContext;

	public AppRecommendListAdapter(Context context) {
		mContext = context;
	}

	public void clear() {
		mAppRecommendList.clear();
	}

	/**
	 * Appends to the current entries; call clear first to replace them.
	 */
	public void addAppRecommendList(List<AppRecommendInfo> applicationRecommendList) {
		mAppRecommendList.addAll(applicationRecommendList);
	}

	public List<AppRecommendInfo> getAppRecommendList() {
		return mAppRecommendList;
	}

	@Override
	public int getCount() {
		return mAppRecommendList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppRecommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable across data changes.
		return position;
	}

	/**
	 * New rows get a fresh AppRecommendItem kept in the tag; recycled rows fetch it back, and
	 * either way it is rebound to this position's entry.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppRecommendItem item = null;
		if (convertView == null) {
			item = new AppRecommendItem(mContext);
			convertView = item.getView();
			convertView.setTag(item);
		}

		if (item == null) {
			item = (AppRecommendItem) convertView.getTag();
		}

		item.setAppRecommendInfo(mAppRecommendList.get(position));
		return convertView;
	}

}
