/*
 * Shows adverts two per row, each row drawn by a SeeAdvertListItemView that gets a left and an
 * optional right advert. getCount rounds the advert count up to whole rows, and getView maps row r
 * to advert indexes 2r and 2r+1.
 */
package com.velmeren.iwifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmeren.iwifi.data.AdvertInfo;
import com.velmeren.iwifi.view.SeeAdvertListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告列表
 * */
public class SeeAdvertListAdapter extends BaseAdapter {

	private List<AdvertInfo> mAdvertList = new ArrayList<AdvertInfo>();

	private Context mContext;
	
	public SeeAdvertListAdapter(Context context) {
		mContext = context;
	}
	
	public void clear() {
		mAdvertList.clear();
	}
	
	public void addAdvertList(List<AdvertInfo> advertList) {
		mAdvertList.addAll(advertList);
		
	}

	public List<AdvertInfo> getAdvertList() {
		return mAdvertList;
	}

	@Override
	public int getCount() {
		// Rounds up so an odd advert count still gets a last row: 5 adverts give (5+1)/2 = 3 rows,
		// and 0 adverts give none.
		return (mAdvertList.size()+1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Rows hold two adverts, so no single item is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SeeAdvertListItemView item = null;
		if (convertView == null) {
			item = new SeeAdvertListItemView(mContext);
			convertView = item.getView();
			convertView.setTag(item);
		}
		
		if (item == null)
			item = (SeeAdvertListItemView) convertView.getTag();

		/**
		 * 注意只有 2 的倍数才满足条件，所以将 getCount() 封装一下
		 **/
		if (position * 2 + 1 < mAdvertList.size())
			item.setAdvert(mAdvertList.get(position * 2), mAdvertList.get(position * 2 + 1));
		else 
			item.setAdvert(mAdvertList.get(position * 2), null);

		return convertView;
	}
}
