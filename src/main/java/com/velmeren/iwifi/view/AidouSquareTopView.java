/*
 * Shows the current user's bean total, today's gain and a notice line inside a header view
 * supplied by the activity. The values come from the user stored by UserUtil, read in the
 * constructor and again on each setUserInfo call, so callers refresh the header by calling
 * setUserInfo after the stored user changes.
 */
package com.velmeren.iwifi.view;

import android.view.View;
import android.widget.TextView;

import com.velmeren.iwifi.AbstractTemplateActivity;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.UserUtil;

public class AidouSquareTopView {
	private AbstractTemplateActivity mActivity;
	private TextView myAidouTV, todayAddTV, noticeTV;
	private UserInfo mUserInfo;
	
	public AidouSquareTopView(AbstractTemplateActivity activity, View aidouSquareTopView){
		mActivity = activity;
		myAidouTV = (TextView) aidouSquareTopView.findViewById(R.id.my_aidou_tv);
		todayAddTV = (TextView) aidouSquareTopView.findViewById(R.id.today_add_tv);
		noticeTV = (TextView) aidouSquareTopView.findViewById(R.id.notice_tv);
        setUserInfo();
	}
	
	/**
	 * Expects a string resource id, not literal text.
	 */
	public void setNoticeText(int resId){
		noticeTV.setText(resId);
	}
	
	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo() {
		mUserInfo = UserUtil.getUserInfo(mActivity);
        if(mUserInfo != null){
        	todayAddTV.setText(mUserInfo.getTodayaidou() + "");
        	myAidouTV.setText(mUserInfo.getAidou() + "");
        }else{
        	todayAddTV.setText("");
        	myAidouTV.setText("");
        }
	}
}
