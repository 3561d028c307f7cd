/*
 * Drives the sign-in task panel: it inflates the layout, wires a sign button and a share button,
 * and keeps two server calls in step with the visible rows. If a user is logged in at
 * construction, the count rows are shown and the current sign status is fetched. For a logged-out
 * user those rows are hidden, and either button opens the login screen for a result. A successful
 * sign swaps the earn row for the already-signed row and asks UserUtil to refresh the user info
 * from the network. Both requests share one loading animation and map the code in the JSON reply
 * to rows or toasts the same way.
 */
package com.velmeren.iwifi.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.AbstractTemplateActivity;
import com.velmeren.iwifi.FujianLoginActivity;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.ShareActivity;
import com.velmeren.iwifi.data.ResponseGetSigninfo;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponseSignInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.UserUtil;

import org.apache.http.HttpStatus;

import java.util.concurrent.Executors;

public class DoTaskView {
	/**
	 * Serves both as the context and as the starter of activities; startActivityForResult needs an
	 * Activity.
	 */
	private AbstractTemplateActivity mActivity;
	private ImageView qiandaoIV;
	private TextView todayaidouTV;
	private TextView tomorrowaidouTV;
	private TextView todayAlreadyEarnAidouTV;
	
	private RelativeLayout todayQiandaoEarnAidouRL;
	private RelativeLayout todayAlreadyQiandaoRL;
	private RelativeLayout tomorrowQiandaoEarnAidouRL;
	private RelativeLayout shareEarn30AidouRL;
	private RelativeLayout shareEarn30AidouDayWayRL;
	
	private TextView todayQiandaoEarnAidouTv;
	private TextView todayQiandaoEarnAidouSuffixTv;
	private TextView shareEarn30AidouLabelTv;
	
	private ImageView shareIV;
	
	private LoadingGifUtil gifUtil;
	
	/**
	 * Becomes true only after a sign-info reply with code 200. After that, getsigninfo makes no
	 * more requests from this instance; a failed reply leaves it false, so a later call tries
	 * again.
	 */
	private boolean isAlreadyGetSignInfo;
	
	/**
	 * Built on the same inflated doTaskView; setUserInfo passes straight through to it.
	 */
	private AidouSquareTopView topView;

	public View getDoTaskView() {
		return doTaskView;
	}

	private View doTaskView;

	public void setUserInfo() {
		topView.setUserInfo();
	}
	
	/**
	 * Any nonzero state counts as logged in. The logged-in branch shows the counts and their suffix
	 * again but does not touch the already-signed row, which keeps whatever sign info or sign set
	 * last. The logged-out branch hides the counts and the already-signed row.
	 */
	public void setLoginState(int loginState){
		// Neither branch changes the row that invites signing today; sign info and sign decide
		// between it and the already-signed row.
		if(loginState!=UserUtil.LOGOUT){
			todayQiandaoEarnAidouTv.setVisibility(View.VISIBLE);
			todayaidouTV.setVisibility(View.VISIBLE);
			todayQiandaoEarnAidouSuffixTv.setVisibility(View.VISIBLE);
			tomorrowQiandaoEarnAidouRL.setVisibility(View.VISIBLE);
			shareEarn30AidouLabelTv.setVisibility(View.VISIBLE);
			shareEarn30AidouDayWayRL.setVisibility(View.VISIBLE);
		}else {
			todayQiandaoEarnAidouTv.setVisibility(View.INVISIBLE);
			todayaidouTV.setVisibility(View.INVISIBLE);
			todayQiandaoEarnAidouSuffixTv.setVisibility(View.INVISIBLE);
			// Uses GONE rather than INVISIBLE, so the row gives up its space while logged out.
			todayAlreadyQiandaoRL.setVisibility(View.GONE);
			tomorrowQiandaoEarnAidouRL.setVisibility(View.INVISIBLE);
			shareEarn30AidouLabelTv.setVisibility(View.INVISIBLE);
			shareEarn30AidouDayWayRL.setVisibility(View.INVISIBLE);
		}
	}
	
	public DoTaskView(AbstractTemplateActivity activity){
		mActivity = activity;
		gifUtil = new LoadingGifUtil(mActivity);
		doTaskView = LayoutInflater.from(activity).inflate(R.layout.do_task_view, null);
		// Built on the inflated tree before the lookups below.
		topView = new AidouSquareTopView(activity,doTaskView);
		
		topView.setNoticeText(R.string.do_task_notice_text);
		qiandaoIV = (ImageView) doTaskView.findViewById(R.id.today_qiandao_btn);
		todayaidouTV = (TextView)doTaskView.findViewById(R.id.today_qiandao_earn_aidou_num_tv);
		tomorrowaidouTV = (TextView)doTaskView.findViewById(R.id.tomorrow_qiandao_earn_aidou_num_tv);
		todayAlreadyEarnAidouTV = (TextView)doTaskView.findViewById(R.id.today_qiandao_already_earn_aidou_num_tv);
		
		todayQiandaoEarnAidouRL = (RelativeLayout)doTaskView.findViewById(R.id.today_qiandao_earn_aidou_ll);
		todayAlreadyQiandaoRL = (RelativeLayout)doTaskView.findViewById(R.id.today_already_qiandao_ll);
		// Stays hidden until a sign-info or sign reply shows that today is already signed.
		todayAlreadyQiandaoRL.setVisibility(View.GONE);
		tomorrowQiandaoEarnAidouRL = (RelativeLayout)doTaskView.findViewById(R.id.tomorrow_qiandao_earn_aidou_rl);
		shareEarn30AidouRL = (RelativeLayout)doTaskView.findViewById(R.id.share_earn_30_aidou_rl);
		shareEarn30AidouDayWayRL = (RelativeLayout)doTaskView.findViewById(R.id.share_earn_30_aidou_day_way_rl);
		
		todayQiandaoEarnAidouTv = (TextView)doTaskView.findViewById(R.id.today_qiandao_earn_aidou_tv);
		todayQiandaoEarnAidouSuffixTv = (TextView)doTaskView.findViewById(R.id.today_qiandao_earn_aidou_suffix_tv);
		shareEarn30AidouLabelTv = (TextView)doTaskView.findViewById(R.id.share_earn_30_aidou_label_tv);
		
		shareIV = (ImageView)doTaskView.findViewById(R.id.share_earn_30_aidou_btn);
		
		qiandaoIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login state is read at click time, so a login completed since construction
				// is honored without rebuilding the view.
				int loginState = UserUtil.getLoginState(mActivity);
				if(loginState!=UserUtil.LOGOUT){
					sign();
				}else {
					Intent intent = new Intent(mActivity,FujianLoginActivity.class);
					// The login result returns to the activity's onActivityResult under this
					// request code; this class does not handle it.
					mActivity.startActivityForResult(intent, AidouSquareView.DO_TASK_LOGIN_REQUESTCODE);
				}
			}
		});
		
		
		shareIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int loginState = UserUtil.getLoginState(mActivity);
				if(loginState!=UserUtil.LOGOUT){
					Intent intent = new Intent(mActivity,ShareActivity.class);
					mActivity.startActivity(intent);
				}else {
					Intent intent = new Intent(mActivity,FujianLoginActivity.class);
					mActivity.startActivityForResult(intent, AidouSquareView.DO_TASK_LOGIN_REQUESTCODE);
				}
			}
		});
		
		// Any logged-in state is passed on as LOGIN, and the sign status is fetched only for a
		// logged-in user.
		int loginState = UserUtil.getLoginState(activity);
		if(loginState!=UserUtil.LOGOUT){
			setLoginState(UserUtil.LOGIN);
			getsigninfo();
		}else {
			setLoginState(UserUtil.LOGOUT);
		}
	}
	public void setv(){
		
	}
	public void sign(){

		// Without a network only a toast is shown; no loader starts and no request is made.
		if(!NetworkUtil.isNetworkAvailable(mActivity)){
			Toast.makeText(mActivity, mActivity.getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
			return ;
		}
		
		// gifUtil is shared with getsigninfo, so it starts only if it is not already running, and
		// whichever reply arrives first stops it.
		if (!gifUtil.isRunning()) {
			gifUtil.startLoading();
		}

		new AsyncTask<Object, Integer, ResponseSignInfo>() {
			
			// Returns null when the base URL is empty, no user is stored, the HTTP status is not
			// 200, the body is null or parsing fails; each of these ends in the generic load error
			// toast.
			@Override
			protected ResponseSignInfo doInBackground(Object... params) {
				ResponseSignInfo info = null;

				HttpUtil util = new HttpUtil();

				String url = UserUtil.getApiUrl(mActivity);

				if (url == null || url.length() < 1) {
					
					return info;
				}

				// Joins base and path with exactly one slash, the same way getsigninfo does.
				if (url.substring(url.length() - 1, url.length()).equals("/")) {
					url += "app/user/sign.api";
				} else {
					url += "/app/user/sign.api";
				}
				UserInfo userInfo = UserUtil.getUserInfo(mActivity);
				if(userInfo!=null){
					url +="?uid="+userInfo.getId()
							+"&token="+userInfo.getToken();
					ResponseInfo resInfo = util.httpClientPostReturnJson(mActivity, url);
					
					if (resInfo.getResponseCode() == HttpStatus.SC_OK) {
						String returnStr = resInfo.getResponseStr();
						if (returnStr != null) {
							Gson gson = GsonUtil.getGsonInstance();
							
							try {
								info = gson.fromJson(returnStr, ResponseSignInfo.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				return info;
			}

			@Override
			protected void onPostExecute(ResponseSignInfo result) {
				if(gifUtil.isRunning()){
					gifUtil.stopLoading();
				}

				if(result!=null){
					if(result.getCode()==HttpStatus.SC_OK){
						// Switches to the already-signed row at once without a new getsigninfo
						// call, so its '+' amount still shows whatever the last sign-info reply
						// set.
						todayAlreadyQiandaoRL.setVisibility(View.VISIBLE);
						todayQiandaoEarnAidouRL.setVisibility(View.GONE);
						
						UserInfo userInfo = UserUtil.getUserInfo(mActivity);
						if(userInfo!=null){
							// Refreshes the stored user info from the server after a successful
							// sign.
							UserUtil.getUserInfoFromNetwork(mActivity, userInfo.getId(), userInfo.getToken(),UserUtil.UPDATE_USER_INFO_TYPE, null);
						}
					}else if(result.getCode()==505){
						Toast.makeText(mActivity, mActivity.getString(R.string.already_qiandao_prompt), Toast.LENGTH_LONG).show();
					}else if(result.getCode()==HttpStatus.SC_NOT_FOUND){
						// Code 404 means the token was rejected: stored login data is cleared, but
						// this view's rows are not changed here.
						Toast.makeText(mActivity, mActivity.getString(R.string.token_error), Toast.LENGTH_LONG).show();
						UserUtil.logoutSharedPreferences(mActivity);
					}else if(result.getCode()==HttpStatus.SC_BAD_REQUEST){
						Toast.makeText(mActivity, mActivity.getString(R.string.param_error), Toast.LENGTH_LONG).show();
					}else if(result.getCode()==HttpStatus.SC_INTERNAL_SERVER_ERROR){
						Toast.makeText(mActivity, mActivity.getString(R.string.system_error), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(mActivity, result.getMessage()+"", Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(mActivity, mActivity.getString(R.string.load_error)+"", Toast.LENGTH_LONG).show();
				}

				super.onPostExecute(result);
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	public void getsigninfo(){
		//Check if the network is available
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {
			Toast.makeText(mActivity,
					mActivity.getString(R.string.network_unavailable),
					Toast.LENGTH_LONG).show();
			return;
		}
		//Skip if the sign info was already loaded
		if(!isAlreadyGetSignInfo){
			isAlreadyGetSignInfo = false;
		}else {
			return ;
		}
		
		if (!gifUtil.isRunning()) {
			gifUtil.startLoading();
		}

		new AsyncTask<Object, Integer, ResponseGetSigninfo>() {

			// Sends uid and token to the getsigninfo endpoint and, like sign, returns null for any
			// failure before a parsed reply.
			@Override
			protected ResponseGetSigninfo doInBackground(Object... params) {
				ResponseGetSigninfo signinfo = null;

				HttpUtil util = new HttpUtil();

				String url = UserUtil.getApiUrl(mActivity);

				if (url == null || url.length() < 1) {
					return signinfo;
				}

				if (url.substring(url.length() - 1, url.length()).equals("/")) {
					url += "app/user/getsigninfo.api";
				} else {
					url += "/app/user/getsigninfo.api";
				}
				UserInfo info = UserUtil.getUserInfo(mActivity);
				if(info!=null){
					url += "?uid="+info.getId()+
							"&token="+info.getToken();
					ResponseInfo resInfo = util.httpClientPostReturnJson(mActivity, url);
					
					if (resInfo.getResponseCode() == HttpStatus.SC_OK) {
						String returnStr = resInfo.getResponseStr();
						if (returnStr != null) {
							Gson gson = GsonUtil.getGsonInstance();
							
							try {
								signinfo = gson.fromJson(returnStr, ResponseGetSigninfo.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				return signinfo;
			}

			@Override
			protected void onPostExecute(ResponseGetSigninfo result) {
				if(gifUtil.isRunning()){
					gifUtil.stopLoading();
				}

				if(result!=null){
					if(result.getCode()==HttpStatus.SC_OK){
						// Marked as loaded on code 200 even when data is null, so a reply without
						// data also ends further fetches.
						isAlreadyGetSignInfo = true;
						if(result.getData()!=null){
							// havesign picks which of the two rows is visible and hides the other,
							// so exactly one of them shows after this reply.
							if(result.getData().isHavesign()){
								todayAlreadyQiandaoRL.setVisibility(View.VISIBLE);
								todayQiandaoEarnAidouRL.setVisibility(View.GONE);
							}else {
								todayAlreadyQiandaoRL.setVisibility(View.GONE);
								todayQiandaoEarnAidouRL.setVisibility(View.VISIBLE);
							}
							todayaidouTV.setText(result.getData().getTodayaidou()+"");//Beans earned by signing in today
							tomorrowaidouTV.setText(result.getData().getTomorrowaidou()+"");//Beans for signing in tomorrow
							// The already-signed row repeats today's amount with a plus sign; for
							// example, 5 becomes '+5'.
							todayAlreadyEarnAidouTV.setText("+"+result.getData().getTodayaidou());
						}
						
					}else if(result.getCode()==HttpStatus.SC_NOT_FOUND){
						Toast.makeText(mActivity, mActivity.getString(R.string.token_error), Toast.LENGTH_LONG).show();
						UserUtil.logoutSharedPreferences(mActivity);
					}else if(result.getCode()==HttpStatus.SC_BAD_REQUEST){
						Toast.makeText(mActivity, mActivity.getString(R.string.param_error), Toast.LENGTH_LONG).show();
					}else if(result.getCode()==HttpStatus.SC_INTERNAL_SERVER_ERROR){
						Toast.makeText(mActivity, mActivity.getString(R.string.system_error), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(mActivity, result.getMessage()+"", Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(mActivity, mActivity.getString(R.string.load_error)+"", Toast.LENGTH_LONG).show();
				}

				super.onPostExecute(result);
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

}
