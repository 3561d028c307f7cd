/*
 * Wires a load-more button: when tapped with a stored user present, it advances the linked
 * SeeAdvertView's page and requests the advert list for that user. With no stored user, the tap
 * does nothing.
 */
package com.velmeren.iwifi.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.velmeren.iwifi.R;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.UserUtil;

public class GVLoadMoreView {
	/**
	 * This must be set before a tap with a stored user, because the click listener uses it
	 * directly.
	 */
	private SeeAdvertView seeAdvert;
	public void setSeeAdvert(SeeAdvertView seeAdvert) {
		this.seeAdvert = seeAdvert;
	}
	private Button loadMoreBtn;
	private Context mContext;
	public GVLoadMoreView(Context context, View view){
		mContext = context;
		loadMoreBtn = (Button)view.findViewById(R.id.load_more_btn);
		loadMoreBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				UserInfo info = UserUtil.getUserInfo(mContext);
				if(info!=null){					
					seeAdvert.pageadd();
					seeAdvert.getAdvertList(info, true);
				}
			}
		});
	}
}
