/*
 * Provides the pages of a rotating advert banner as full-width ImageViews. Advert data is held in
 * mGangedAdvertList; every call to getPage builds a new ImageView, appends it to
 * mGangedAdvertIvList and fills it from the locally cached image for that advert's URL.
 */
package com.velmeren.iwifi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmeren.iwifi.data.AdvertInfo;
import com.velmeren.iwifi.util.FileUtil;
import com.velmeren.iwifi.util.GangedAdvertAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint for inlined platform constants is suppressed on this class.
 */
@SuppressLint("InlinedApi")
public class IwifiGangedAdvertAdapter extends GangedAdvertAdapter {

	private List<AdvertInfo> mGangedAdvertList = new ArrayList<AdvertInfo>();	// 联播广告数据
	/**
	 * Grows by one each time getPage runs, in call order rather than position order, and
	 * clearGangedAdvertList does not empty it.
	 */
	private List<ImageView> mGangedAdvertIvList = new ArrayList<ImageView>();	// 联播广告视图

	private Context mContext;
	
	public IwifiGangedAdvertAdapter(Context context) {
		mContext = context;
	}

	public List<AdvertInfo> getGangedAdvertList() {
		return mGangedAdvertList;
	}
	
	public void addGangedAdvertList(List<AdvertInfo> gangedAdvertList) {
		mGangedAdvertList.addAll(gangedAdvertList);
	}
	
	public void clearGangedAdvertList() {
		mGangedAdvertList.clear();
	}
	
	public List<ImageView> getGangedAdvertIvList() {
		return mGangedAdvertIvList;
	}
	
	/**
	 * The page count follows the advert data, not the number of ImageViews created.
	 */
	@Override
	public int getCount() {
		return mGangedAdvertList.size();
	}

	/**
	 * A page whose image is not yet cached on disk is returned empty; nothing here fills it in
	 * later.
	 */
	@Override
	public View getPage(int position) {
		ImageView iv = new ImageView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(params);
		
		mGangedAdvertIvList.add(iv); // 并不是在getView的时候调用的 适应更新时注意顺序
		
		String url = mGangedAdvertList.get(position).getPicurl();
		boolean isExisted = FileUtil.isExistedByUrl(mContext, url);
		if (isExisted) {
			iv.setImageBitmap(FileUtil.readLocalImageByUrl(mContext, url));
		}
		
		return iv;
	}

}
