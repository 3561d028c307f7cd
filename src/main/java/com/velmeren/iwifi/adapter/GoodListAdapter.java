/*
 * Lists purchasable packages and tracks a single selected row. selectedRadio holds the selected
 * index, with -1 meaning none; clear resets it, and addGoodList picks it by matching an id.
 * getView passes this adapter to each row's item view and recomputes the checked state on every
 * bind.
 */
package com.velmeren.iwifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmeren.iwifi.data.GoodInfo;
import com.velmeren.iwifi.view.GoodItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐适配器
 * */
public class GoodListAdapter extends BaseAdapter {

	private List<GoodInfo> mGoodList = new ArrayList<GoodInfo>();
	/**
	 * Index into mGoodList, or -1 when nothing is selected.
	 */
	private int selectedRadio = -1;

	private Context mContext;

	public GoodListAdapter(Context context) {
		mContext = context;
	}
	
	// 获取所选的套餐信息
	public GoodInfo getGoodInfo() {
		return selectedRadio == -1 ? null : mGoodList.get(selectedRadio);
	}
	
	/**
	 * Must be -1 or a valid index, since getGoodInfo reads the list at this index without a bounds
	 * check.
	 */
	public void setSelectedRadio(int selectedRadio) {
		this.selectedRadio = selectedRadio;
	}

	public void clear() {
		mGoodList.clear();
		selectedRadio = -1;
	}

	/**
	 * Appends, then selects the first entry in the whole list whose id equals curSelectId. For ids
	 * [5,7,9] and curSelectId 7 the selection becomes 1; with no match, the earlier selection is
	 * kept.
	 */
	public void addGoodList(List<GoodInfo> goodList, long curSelectId) {
		mGoodList.addAll(goodList);
		
		for (int i = 0; i < mGoodList.size(); i++) 
			if (curSelectId == mGoodList.get(i).getId()) {
				setSelectedRadio(i);
				break;
			}
	}

	public List<GoodInfo> getGoodList() {
		return mGoodList;
	}

	@Override
	public int getCount() {
		return mGoodList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		GoodItemView item = null;
		if (convertView == null) {
			item = new GoodItemView(mContext);
			convertView = item.getView();
			convertView.setTag(item);
		}

		if (item == null) {
			item = (GoodItemView) convertView.getTag();
		}
		
		item.setShowViews(parent);	// 先设置套餐对象该投放的视图 再设置属性值
		item.setGoodInfo(mGoodList.get(position), position);
		item.setAdapter(this);	// 为每个套餐设置适配器
		
		// Checked state is set explicitly both ways so a recycled row does not keep an old check
		// mark.
		if (position == selectedRadio) 
			item.setChecked(true);
		else 
			item.setChecked(false);
		
		return convertView;
	}

}
