/*
 * Builds one list row that shows up to two adverts side by side, each as a tile with a cached
 * picture and a title. The constructor inflates the row, sizes both tiles from the screen width
 * and density, and attaches click handlers. setAdvert is then called, possibly again when the row
 * is reused, to bind the two adverts. The click handlers read the advert fields only when tapped,
 * so they always open AdvertShowActivity with whatever setAdvert stored last.
 */
package com.velmeren.iwifi.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmeren.iwifi.AdvertShowActivity;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.AdvertInfo;
import com.velmeren.iwifi.util.FileUtil;

/**
 * 广告
 */
public class SeeAdvertListItemView {
	private Context mContext;
	private View view;
	private RelativeLayout seeAdvertRL1;
	private ImageView advertItemIv1;
	private TextView advertItemTv1;
	private AdvertInfo advert1;
	private RelativeLayout seeAdvertRL2;
	private ImageView advertItemIv2;
	private TextView advertItemTv2;
	private AdvertInfo advert2;
	private int leftMargin = 7, horizontalSpacing=10;
	public SeeAdvertListItemView(Context context) {
		this.mContext = context;
		view = LayoutInflater.from(mContext).inflate(R.layout.see_advert_item_view,
				null);

		seeAdvertRL1 = (RelativeLayout) view
				.findViewById(R.id.see_advert_rl_1);
		int sw = Configuration.getScreenWidthPixels(mContext);
		float density = Configuration.getDensity(mContext);
		// Tile width is half of the screen left after two side margins and one gap, all given in
		// dp and scaled by density. For example, sw = 1080 and density = 3 give (1080 - 72 + 1) /
		// 2 = 504.
		int w = (sw - (int)((leftMargin*2+horizontalSpacing)*density) + 1) / 2;

		// Height keeps a 246:160 ratio, so a 504 px wide tile is 504*160/246 = 327 px tall.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w*160/246);
		seeAdvertRL1.setLayoutParams(lp);
		
		advertItemIv1 = (ImageView) view
				.findViewById(R.id.advert_item_iv_1);
		advertItemIv1.setMinimumHeight((int) (Configuration.getDensity(mContext)*100));
		advertItemTv1 = (TextView) view
				.findViewById(R.id.advert_item_tv_1);
		seeAdvertRL1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AdvertShowActivity.class);
				// advert1 is read at click time, not when the listener is created, so later
				// setAdvert calls are picked up.
				intent.putExtra("advert",advert1);
				mContext.startActivity(intent);
			}

		});
		
		seeAdvertRL2 = (RelativeLayout) view
				.findViewById(R.id.see_advert_rl_2);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(w, w*160/246);
		seeAdvertRL2.setLayoutParams(lp2);
		
		advertItemIv2 = (ImageView) view
				.findViewById(R.id.advert_item_iv_2);
		advertItemIv2.setMinimumHeight((int) (Configuration.getDensity(mContext)*100));
		advertItemTv2 = (TextView) view
				.findViewById(R.id.advert_item_tv_2);
		seeAdvertRL2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AdvertShowActivity.class);
				intent.putExtra("advert",advert2);
				mContext.startActivity(intent);
			}

		});
	}

	public View getView() {
		return view;
	}

	/**
	 * advert1 must not be null because it is dereferenced straight away; a null advert2 hides the
	 * second tile.
	 */
	public void setAdvert(AdvertInfo advert1, AdvertInfo advert2) {
		this.advert1 = advert1;
		this.advert2 = advert2;
		String url = advert1.getPicurl();
		boolean isExisted = FileUtil.isExistedByUrl(mContext, url);
		Bitmap bm;
		// Only pictures already on disk are shown. Otherwise the image is cleared so a reused row
		// does not keep the previous advert's picture.
		if (isExisted) {
			bm = FileUtil.readLocalImageByUrl(mContext, url);
			advertItemIv1.setImageBitmap(bm);
		} else {
			advertItemIv1.setImageBitmap(null);
		}
		advertItemTv1.setText(advert1.getTitle());
		
		// When the second advert is absent the tile is set to GONE, and the else branch makes it
		// visible again for rows reused later.
		if(advert2 == null){
			seeAdvertRL2.setVisibility(View.GONE);
		}else{
			seeAdvertRL2.setVisibility(View.VISIBLE);
			String url1 = advert2.getPicurl();
			boolean isExisted1 = FileUtil.isExistedByUrl(mContext, url1);
			Bitmap bm1;
			if (isExisted1) {
				bm1 = FileUtil.readLocalImageByUrl(mContext, url1);
				advertItemIv2.setImageBitmap(bm1);
			} else {
				advertItemIv2.setImageBitmap(null);
			}
			advertItemTv2.setText(advert2.getTitle());
		}
	}
}
