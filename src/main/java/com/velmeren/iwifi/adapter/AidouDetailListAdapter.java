/*
 * Backs a list of exchange records, each row drawn by an AidouDetailItemView. Callers clear and
 * append data through clear and addExchangedList. getView creates an item view only when no
 * recycled view exists and stores it in the view's tag for reuse.
 */
package com.velmeren.iwifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmeren.iwifi.data.ExchangedInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.view.AidouDetailItemView;

import java.util.ArrayList;
import java.util.List;

public class AidouDetailListAdapter extends BaseAdapter {
	
	private List<ExchangedInfo> mExchangedList = new ArrayList<ExchangedInfo>();
	private Context mContext;
	private UserInfo mUserInfo;
	
	public AidouDetailListAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Must be set before rows are first created, because the user info is passed only to newly
	 * built item views.
	 */
	public void setUserInfo(UserInfo mUserInfo) {
		this.mUserInfo = mUserInfo;
	}

	public void clear() {
		mExchangedList.clear();
	}
	
	/**
	 * Appends without notifying the list view and keeps any earlier entries.
	 */
	public void addExchangedList(List<ExchangedInfo> exchangedList) {
		mExchangedList.addAll(exchangedList);
	}

	/**
	 * Returns the live backing list, so changes to it change what the adapter shows.
	 */
	public List<ExchangedInfo> getExchangedList() {
		return mExchangedList;
	}

	@Override
	public int getCount() {
		return mExchangedList.size();
	}

	@Override
	public Object getItem(int position) {
		return mExchangedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row keeps its item view in its tag; only the exchange record is rebound for each
	 * position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AidouDetailItemView item = null;
		if (convertView == null) {
			item = new AidouDetailItemView(mContext);
			item.setUserInfo(mUserInfo);
			convertView = item.getView();
			convertView.setTag(item);
		}
		if (item == null)
			item = (AidouDetailItemView) convertView.getTag();
		
		item.setExchangedInfo(mExchangedList.get(position));
		
		return convertView;
	}

}
