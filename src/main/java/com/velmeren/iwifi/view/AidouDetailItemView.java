/*
 * Builds one row of a bean-detail list from an inflated layout, filling in the time, action name
 * and signed amount from an ExchangedInfo. Callers construct it, call setExchangedInfo, and then
 * add getView() to their list. The stored UserInfo and ExchangedInfo are kept, but nothing in this
 * class reads them.
 */
package com.velmeren.iwifi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velmeren.iwifi.R;
import com.velmeren.iwifi.data.ExchangedInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.TimeUtil;

public class AidouDetailItemView {
	private View view;
	private Context mContext;
	private TextView timeTv, actionnameTv, aidouTv;
	private ExchangedInfo mExchangedInfo;
	private UserInfo mUserInfo;
	
	public void setUserInfo(UserInfo userInfo) {
		this.mUserInfo = userInfo;
	}

	public View getView(){
		return view;
	}
	
	public AidouDetailItemView(Context context){
		mContext = context;
		// Inflated with no parent, so the layout params come from whatever container the caller
		// adds the view to.
		view = LayoutInflater.from(mContext).inflate(R.layout.aidou_consume_detail_list_item, null);
		timeTv = (TextView) view.findViewById(R.id.time_tv);
    	actionnameTv = (TextView) view.findViewById(R.id.actionname_tv);
    	aidouTv = (TextView) view.findViewById(R.id.aidou_tv);
	}
	
	public void setExchangedInfo(ExchangedInfo exchangedInfo){
		mExchangedInfo = exchangedInfo;
		// The creation time is formatted as month/day and 24-hour time, with no year.
		String consumeTime = TimeUtil.convertLongToString("MM/dd HH:mm:ss", exchangedInfo.getCreateTime());
		timeTv.setText(consumeTime);
		// The concatenation turns a null name into the text "null" instead of passing null.
		actionnameTv.setText(exchangedInfo.getActionname() + "");
		String prefix = "";
		// Type 2 is shown as a gain and every other type as a spend; for example, aidou 5 shows
		// "+5" for type 2 and "-5" for type 1.
		if(exchangedInfo.getType() == 2){
			prefix = "+";
		}else{
			prefix = "-";
		}
		aidouTv.setText(prefix + exchangedInfo.getAidou());
	}
}
