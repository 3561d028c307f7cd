/*
 * Manages three tab panels stacked in one FrameLayout: a task panel created at once, and an advert
 * panel and an app-list panel each created the first time it is opened. Each tab button shows its
 * own panel, hides the others and swaps the three button images between blue for the selected tab
 * and gray for the rest. The advert and app tabs need a logged-in state; when logged out, they
 * start the login activity with their own request code. The public *ClickWithLogin methods let the
 * host open those tabs directly. The constructor also starts a network refresh of the stored user
 * info.
 */
package com.velmeren.iwifi.view;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velmeren.iwifi.AbstractTemplateActivity;
import com.velmeren.iwifi.FujianLoginActivity;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.UserUtil;

public class AidouSquareView {
	/**
	 * Request codes passed to startActivityForResult, so a login result can be matched to the tab
	 * that asked for it.
	 */
	public static final int DO_TASK_LOGIN_REQUESTCODE = 1;
	public static final int SEE_ADVERT_LOGIN_REQUESTCODE = 2;
	public static final int DOWNLOAD_APP_LOGIN_REQUESTCODE = 3;
    private AbstractTemplateActivity mActivity;
    private DoTaskView doTask;
    private SeeAdvertView seeAdvert;
    private AppRecommendListView downloadApp;
    private View doTaskView, seeAdvertView, downloadAppView;
    private FrameLayout mainfl;
    private ImageView doTaskBtn, seeAdvertBtn, downloadAppBtn;
    
	public AppRecommendListView getDownloadApp() {
		return downloadApp;
	}

	public DoTaskView getDoTask() {
		return doTask;
	}

	public SeeAdvertView getSeeAdvert() {
		return seeAdvert;
	}

	/**
	 * Pushes the stored user info into whichever of the task and advert panels exist; the app-list
	 * panel is not refreshed here.
	 */
	public void setUserInfo(){
    	if(doTask != null){
    		doTask.setUserInfo();
    	}    	
    	if(seeAdvert != null){
    		seeAdvert.setUserInfo();
    	}   	
    }
    
    /**
     * Passes the current login state to the task panel before it fetches the sign-in info.
     */
    public void getsigninfo() {
    	doTask.setLoginState(UserUtil.getLoginState(mActivity));
    	doTask.getsigninfo();
	}

    public AidouSquareView(AbstractTemplateActivity activity){
    	mActivity = activity;
    	mainfl = (FrameLayout) activity.findViewById(R.id.aidou_square_mail_fl);
    	
    	doTask = new DoTaskView(activity);
		doTaskView = doTask.getDoTaskView();
    	// The task panel is the first child, which the task tab's handler relies on through
    	// getChildAt(0).
    	mainfl.addView(doTaskView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    	
    	doTaskBtn = (ImageView) activity.findViewById(R.id.do_task_btn);
		seeAdvertBtn = (ImageView) activity.findViewById(R.id.see_advert_btn);
		downloadAppBtn = (ImageView) activity.findViewById(R.id.download_app_btn);
		
		// Starts a network refresh of the stored user info when a user is stored; the panels read
		// that stored value.
		UserInfo userInfo = UserUtil.getUserInfo(activity);
		if(userInfo != null){
			// 刷新用户信息
        	UserUtil.getUserInfoFromNetwork(activity, userInfo.getId(), userInfo.getToken(), UserUtil.UPDATE_USER_INFO_TYPE, null);
        }
		
    	doTaskBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The sign-in info is fetched only in the LOGIN state, while the other two tabs
				// accept any state other than LOGOUT.
				if(UserUtil.getLoginState(mActivity) == UserUtil.LOGIN) {
					getsigninfo();
				}
				// Child 0 is always the task panel, because it is added in the constructor before
				// any other panel.
				mainfl.getChildAt(0).setVisibility(View.VISIBLE);
				if(seeAdvertView != null){
	    			seeAdvertView.setVisibility(View.GONE);
	    		}
				if(downloadAppView != null){
	    			downloadAppView.setVisibility(View.GONE);
	    		}

				doTaskBtn.setImageResource(R.drawable.do_task_blue);
				seeAdvertBtn.setImageResource(R.drawable.see_advert_gray);
				downloadAppBtn.setImageResource(R.drawable.download_app_gray);

				doTask.setUserInfo();
			}
		});
    	
    	seeAdvertBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int loginState = UserUtil.getLoginState(mActivity);
				// Any state other than LOGOUT counts as logged in here, which is looser than the
				// LOGIN check on the task tab.
				if(loginState != UserUtil.LOGOUT) {
					seeAdvertClickWithLogin();
				} else {
					Intent intent = new Intent(mActivity, FujianLoginActivity.class);
					mActivity.startActivityForResult(intent, SEE_ADVERT_LOGIN_REQUESTCODE);
				}
			}
		});
    	
    	downloadAppBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int loginState = UserUtil.getLoginState(mActivity);
				if(loginState != UserUtil.LOGOUT) {
					downloadAppClickWithLogin();
				} else {
					Intent intent = new Intent(mActivity, FujianLoginActivity.class);
					mActivity.startActivityForResult(intent, DOWNLOAD_APP_LOGIN_REQUESTCODE);
				}
			}
		});
    }
    
    public void seeAdvertClickWithLogin(){
    	// The advert panel is created on the first open and then reused, so its advert list is
    	// loaded only once, at creation, and only if a user is stored then.
    	if(seeAdvert == null){
    		seeAdvert = new SeeAdvertView(mActivity);
    		seeAdvertView = seeAdvert.getSeeAdvertView();
    		mainfl.addView(seeAdvertView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    		UserInfo userInfo = UserUtil.getUserInfo(mActivity);
    		if(userInfo != null){
    			// 初始化广告列表
    			seeAdvert.getAdvertList(userInfo, true);
    		}
    	}
		doTaskView.setVisibility(View.GONE);
		if(seeAdvertView != null){
			seeAdvertView.setVisibility(View.VISIBLE);
		}
		if(downloadAppView != null){
			downloadAppView.setVisibility(View.GONE);
		}
		
		doTaskBtn.setImageResource(R.drawable.do_task_gray);
		seeAdvertBtn.setImageResource(R.drawable.see_advert_blue);
		downloadAppBtn.setImageResource(R.drawable.download_app_gray);
		
		// The panel's user info is refreshed every time this tab is shown, even when the panel
		// already existed.
		seeAdvert.setUserInfo();
    }
    
    public void downloadAppClickWithLogin(){
    	// The app-list panel is created once and reused. Its child position depends on whether the
    	// advert panel was opened first, which is why only the task panel is reached by index.
    	if(downloadApp == null){
    		downloadApp = new AppRecommendListView(mActivity);
    		downloadAppView = downloadApp.getAppRecommendListView();
    		mainfl.addView(downloadAppView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    	}
    	doTaskView.setVisibility(View.GONE);
		if(seeAdvertView != null){
			seeAdvertView.setVisibility(View.GONE);
		}
		if(downloadAppView != null){
			downloadAppView.setVisibility(View.VISIBLE);
		}

		doTaskBtn.setImageResource(R.drawable.do_task_gray);
		seeAdvertBtn.setImageResource(R.drawable.see_advert_gray);
		downloadAppBtn.setImageResource(R.drawable.download_app_blue);
    }
	
}
