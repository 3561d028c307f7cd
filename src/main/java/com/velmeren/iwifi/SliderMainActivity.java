/*
 * Renders the main screen of a free Wi-Fi client. It scans nearby networks, keeps the strongest
 * entry for each known free SSID plus the chinanet network, and turns the current connection and
 * stored login into status rows, a free-signal list and a banner. scanFreeWifi fills
 * freeSignalList and chinanetSR, then setFreeWifiList and setChinaNetAndNoIwifiVisibility redraw
 * the screen; a connectivity broadcast, a successful auto-connect and onResume all re-enter that
 * path. While logged in, a one-second timer shows the session length and logs out after an hour,
 * and the sign button chains getsigninfo into sign.
 */
package com.velmeren.iwifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.welravia.wifiapp.api.WifiApi;
import com.welravia.wifiapp.util.NetworkState;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.velmeren.iwifi.adapter.IWifiListAdapter;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.custominterface.AutoConnectListener;
import com.velmeren.iwifi.data.AdvertInfo;
import com.velmeren.iwifi.data.CustomWifiInfo;
import com.velmeren.iwifi.data.ResponseGetSigninfo;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponseSignInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.DeviceInfoUtil;
import com.velmeren.iwifi.util.ExitUtil;
import com.velmeren.iwifi.util.FileUtil;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HeadAdvertUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.LoginUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.SaveUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.util.WifiAutoConnectManager;
import com.velmeren.iwifi.util.WifiAutoConnectManager.WifiCipherType;
import com.velmeren.iwifi.util.WifiUtil;
import com.velmeren.iwifi.view.IWifiItemView;
import com.velmeren.iwifi.widget.CustomWifiManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

@SuppressLint({ "ShowToast", "DefaultLocale", "HandlerLeak" })
public class SliderMainActivity extends AbstractTemplateActivity {
    // isExit, startTime and endTime together implement the press-back-twice-to-exit rule in
    // backProcess.
    private boolean isExit;
    private long endTime;
    private long startTime;
    private long waitTime = 2000;
	public int iwifiConnectState = IWIFI_DISCONNECT;
	// Current state of the chinanet row, from CHINANET_NO_SIGNAL (0) up to CHINANET_LOGIN (3). It
	// is set by setChinaNet and setIWifiAndChinanetNoSignal and read by the row's click handler to
	// choose between connecting, logging in and opening the logged-in page.
	public int chinanetConnectState= CHINANET_DISCONNECT;
	// Compared against the bucket that calculateSignalLevel returns in scanFreeWifi. A free
	// network is listed only when its bucket is strictly above this value, so with 0 the weakest
	// bucket is dropped.
	private int MIN_SHOW_RSSI = 0;
	private ImageView leftIv;
	private TextView titleTv;
	private TextView connectStateTv;
	private ListView freeWifiListView;
	// Holds the strongest scan entry for each free SSID, plus a placeholder at
	// Configuration.MIN_RSSI for each free SSID that is not kept. Each scanFreeWifi call builds a
	// new list, which the list adapter is then reloaded from.
	private List<CustomWifiInfo> freeSignalList;
	private ImageView iwifiIv;
	private TextView iwifiSsidTV;
	private TextView iwifiConnectStateTv;
	private RelativeLayout noIwifiRl;
	private TextView noIwifiTv;
	private TextView noIwifiLabelTv;
	private TextView noIwifiSuffixLabelTv;
	// The first scan result whose SSID matches R.string.chinanet_ssid ignoring case, or null when
	// the last scan had none. Most of the chinanet row and banner logic branches on whether this
	// is null.
	private ScanResult chinanetSR;
	// Set in onCreate so that the head advert is fetched on the first refreshHead call that finds
	// a network.
	private boolean isRefresh;
	private ImageView advertIv;
	private IWifiListAdapter mIWifiAdapter;
	private BroadcastReceiver connectionReceiver;
	private AutoConnectListener mChinanetListener;
	private AutoConnectListener mIWifiListener;
	private HeadAdvertUtil headAdvertUtil;
	private LocationClient mLocClient;
	private boolean mLocationSequency;
	private boolean mLocationInit;
	private ImageView signIv;
	private ImageView earnIv;
	private ImageView buyIv;
	private ImageView exchangeIv;
	private long touchTime = 0;
	private ImageView chinanetIv;
	private TextView chinanetSsidTv;
	private TextView chinanetConnectStateTv;
	private RelativeLayout chinanetRL;
	private RelativeLayout iwifiRl;
	// Static handle for other screens. It is set in onCreate and onNewIntent and cleared in
	// onDestroy, so it is null while no instance is alive.
	private static SliderMainActivity instance;
	private String curProvince;
	private LoadingGifUtil gifUtil;
	// Lets the logout or exit step in backProcess run at most once per instance, however often
	// back is pressed afterwards.
	private boolean isCalledOffline;
	// LOGIN_WHAT, SETTINGS_REQUEST_CODE and CHINANET_LOGIN all hold 3, but they belong to
	// different sets of values: message codes, activity request codes and row states.
	public static final int LOGIN_WHAT = 3;
	private static final int SETTINGS_REQUEST_CODE = 3;
    private static final int CHINANET_LOGIN = 3;
	public final static int OFFLINE_WHAT = 2;
    private static final int CHINANET_CONNECTED = 2;
    private static final int CHINANET_DISCONNECT = 1;
    private static final int CHINANET_NO_SIGNAL= 0;
	// The IWIFI_* states use the same numbers as the CHINANET_* states. This is why the list click
	// handler can compare an item's connect state against the CHINANET_* constants.
	public final static int IWIFI_LOGIN = 3;
    public final static int IWIFI_CONNECTED = 2;
    public final static int IWIFI_DISCONNECT = 1;
    public final static int IWIFI_NO_SIGNAL= 0;
    public final static int TIMER_PROMPT_WHAT = 1;
    // The SSIDs treated as free networks. It is filled in onCreate and compared ignoring case
    // during each scan.
    private List<String> allFreeSsidList;
	private ScrollView mScrollView;
	private LinearLayout networkLL;
	private LinearLayout smileLL;
	private LinearLayout timerLL;
	private TextView timerTV;
	private TextView timerHideTV;
    private Timer timer;
	private boolean isLocationed;
    private TimerTask task;
    // Receives the once-per-second ticks from the TimerTask, which runs on the Timer's own thread,
    // and updates the timer text on the main thread.
    private MyHandler timerHandler = new MyHandler(this);
    private LinearLayout customSignDialogLL;
    private LinearLayout signLL;
    private LinearLayout alreadySignLL;
    private TextView signTodayAidouTV;
    // Points offered today and tomorrow, taken from getsigninfo and shown by setSign. A value of 0
    // leaves the text view as it was.
    private long todayaidou;
    private long tomorrowaidou;
    private TextView signTomorrowAidouTV;
    // Mirrors the last setClickableAndFocusable call. The list's item click handler ignores taps
    // while this is false, which is while the sign panel is shown.
    private boolean clickableAndFocusable;
    private static final int WLAN_OFF = 4;
    private static final int MSG_WHAT_UPDATE = 1;
    // Makes offlinePrompt show its dialog only once per activity instance, although the tick
    // handler calls it on every tick during minute 55.
    private boolean isAlreadyPrompt = false;
    private TextView signBtnTV;
    private TextView alreadySignBtnTV;
    public void setCurProvince(String curProvince){
    	this.curProvince = curProvince;
    }
    public String getCurProvince(){
    	return curProvince;
    }
	public boolean isLocationed() {
		return isLocationed;
	}
	public void setLocationed(boolean isLocationed) {
		this.isLocationed = isLocationed;
	}
    // Returns true only when the stored login state is LOGIN and the stored wireless type is
    // WIRELESS_CHINANET. It reads stored values only and makes no network check.
    private boolean isChinanetAlreadyLogin(){
    	boolean isChinanetAlreadyLogin = false;
    	if(UserUtil.getLoginState(this) != UserUtil.LOGIN){
    		isChinanetAlreadyLogin = false;
    	}else{
    		if(UserUtil.getWireless(this) == UserUtil.WIRELESS_CHINANET){
        		isChinanetAlreadyLogin = true;
        	}
    	}
    	return isChinanetAlreadyLogin;
    }
    // Redraws the chinanet row from chinanetSR and the current connection. The icon comes from a
    // four-level signal bucket: bucket 3 uses iwifi_connected_1, down to bucket 0 using
    // iwifi_connected_4. The state is LOGIN when the phone is on that SSID with a stored chinanet
    // login, CONNECTED when it is on that SSID without one, DISCONNECT when it is on another Wi-Fi
    // or none, and NO_SIGNAL, with a greyed row, when the last scan did not see the network.
    private void setChinaNet(){
    	WifiUtil wifiUtil = new WifiUtil(this);
		WifiInfo curWifi = wifiUtil.getCurrentWifi();
		if(chinanetSR != null && chinanetSR.SSID != null && !chinanetSR.SSID.equals("")){
			// Quotes are stripped before comparing, because WifiInfo.getSSID usually wraps the
			// network name in double quotes and scan results do not.
			String ssid2 = chinanetSR.SSID.replace("\"", "");
			if(CustomWifiManager.calculateSignalLevel(chinanetSR.level, RSSI_TOTAL_LEVEL) == 3){
				chinanetIv.setImageResource(R.drawable.iwifi_connected_1);
			}else if(CustomWifiManager.calculateSignalLevel(chinanetSR.level, RSSI_TOTAL_LEVEL) == 2){
				chinanetIv.setImageResource(R.drawable.iwifi_connected_2);
			}else if(CustomWifiManager.calculateSignalLevel(chinanetSR.level, RSSI_TOTAL_LEVEL) == 1){
				chinanetIv.setImageResource(R.drawable.iwifi_connected_3);
			}else if(CustomWifiManager.calculateSignalLevel(chinanetSR.level, RSSI_TOTAL_LEVEL) == 0){
                chinanetIv.setImageResource(R.drawable.iwifi_connected_4);
			}
			
			if(curWifi != null && curWifi.getSSID() != null && !curWifi.getSSID().equals("")){
				if(curWifi.getSSID().replace("\"", "").equalsIgnoreCase(ssid2)){
					if(isChinanetAlreadyLogin()){
						chinanetConnectState = CHINANET_LOGIN;
						chinanetSsidTv.setTextColor(getResources().getColor(R.color.black_50));
						chinanetConnectStateTv.setTextColor(getResources().getColor(R.color.white));
						chinanetConnectStateTv.setText(R.string.signal_state_already_login);
						chinanetConnectStateTv.setBackgroundResource(R.drawable.btn_green_bg);
					}else{
						chinanetConnectState = CHINANET_CONNECTED;
						chinanetSsidTv.setTextColor(getResources().getColor(R.color.black_50));
						chinanetConnectStateTv.setTextColor(getResources().getColor(R.color.white));
						chinanetConnectStateTv.setText(R.string.signal_state_please_login);
						chinanetConnectStateTv.setBackgroundResource(R.drawable.btn_green_bg);
					}
				}else{
					chinanetConnectState = CHINANET_DISCONNECT;
					chinanetSsidTv.setTextColor(getResources().getColor(R.color.black_50));
					chinanetConnectStateTv.setTextColor(getResources().getColor(R.color.white));
					chinanetConnectStateTv.setText(R.string.signal_state_please_connect);
					chinanetConnectStateTv.setBackgroundResource(R.drawable.btn_green_bg);
				}
			}else{
				chinanetConnectState = CHINANET_DISCONNECT;
				chinanetSsidTv.setTextColor(getResources().getColor(R.color.black_50));
				chinanetConnectStateTv.setTextColor(getResources().getColor(R.color.white));
				chinanetConnectStateTv.setText(R.string.signal_state_please_connect);
				chinanetConnectStateTv.setBackgroundResource(R.drawable.btn_green_bg);
			}
		}else{
			chinanetConnectState = CHINANET_NO_SIGNAL;
			chinanetIv.setImageResource(R.drawable.nowifi);
			chinanetSsidTv.setTextColor(getResources().getColor(R.color.gray_204));
			chinanetConnectStateTv.setTextColor(getResources().getColor(R.color.gray_204));
			chinanetConnectStateTv.setText(R.string.signal_state_no);
			chinanetConnectStateTv.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
    }
	// Only GONE is checked. GONE shows the smile panel, and any other value shows the timer and
	// network panels instead.
	private void setTimerVisibility(int visibility){
		if(visibility == View.GONE){
			smileLL.setVisibility(View.VISIBLE);
			timerLL.setVisibility(View.GONE);
			networkLL.setVisibility(View.GONE);
		}else{
			smileLL.setVisibility(View.GONE);
			timerLL.setVisibility(View.VISIBLE);
			networkLL.setVisibility(View.VISIBLE);
		}
	}
	// Decides whether the banner above the list (noIwifiRl) is shown and what it says, and
	// refreshes the chinanet row. When the phone is on a listed free SSID and isChangeState is
	// true, it starts the asynchronous online check, whose result sets the banner later. When
	// isChangeState is false, it relies on Configuration.otherWayConnectedType left by an earlier
	// check. When the phone is not on a free SSID, it clears that type and shows the banner only
	// if there is a network but no chinanet in range.
	public void setChinaNetAndNoIwifiVisibility(boolean isChangeState){
		if(isHasConnectedIWifi()){
			Log.e("setIwifiVisibility_1", "setIwifiVisibility_1");
			noIwifiRl.setVisibility(View.GONE);
			if(isChangeState){
				// The online check finishes in the background, so setChinaNet paints the row first
				// and the banner changes only when the result arrives.
				iwifiLoginJudgeOnline();
				setChinaNet();
			}else{
				setChinaNet();
				if(chinanetSR == null){
					// Types 1 and 2 come from iwifiLoginJudgeOnline, when the free network is
					// online through some route other than the stored login. In that case the
					// banner names the current SSID.
					if(Configuration.otherWayConnectedType == 2 || Configuration.otherWayConnectedType == 1){
						WifiUtil wifiUtil = new WifiUtil(this);
						WifiInfo curWifi = wifiUtil.getCurrentWifi();
						String ssid = curWifi.getSSID().replace("\"", "");
						noIwifiRl.setVisibility(View.VISIBLE);
						noIwifiLabelTv.setText(R.string.connected_wifi_label);
						noIwifiTv.setText(ssid);
						noIwifiSuffixLabelTv.setText(R.string.connected_free_wifi_suffix_label);
					}else{
						noIwifiRl.setVisibility(View.GONE);
					}
			    }else{
			    	noIwifiRl.setVisibility(View.GONE);
			    }
			}
		}else{
			Log.e("setIwifiVisibility_2", "setIwifiVisibility_2");
			// Reset so that, once the phone has left the free networks, the list click handler no
			// longer treats any item as connected another way.
			Configuration.otherWayConnectedType = -1;
			if(NetworkUtil.isNetworkAvailable(this)){ 
				setChinaNet();
				if(chinanetSR == null){
					noIwifiRl.setVisibility(View.VISIBLE);
			    	if(NetworkUtil.isWifiActive(this)){
			    		WifiUtil wifiUtil = new WifiUtil(this);
						WifiInfo curWifi = wifiUtil.getCurrentWifi();
						String ssid = curWifi.getSSID().replace("\"", "");
						noIwifiLabelTv.setText(R.string.connected_wifi_label);
						noIwifiTv.setText(ssid);
						noIwifiSuffixLabelTv.setText(R.string.connected_wifi_suffix_label);
					}else{
						noIwifiLabelTv.setText(R.string.connected_3g_prefix_label);
						noIwifiTv.setText(R.string.connected_3g_label);
						noIwifiSuffixLabelTv.setText(R.string.connected_wifi_suffix_label);
					}
			    }else{
			    	Log.e("setIwifiVisibility_3", "setIwifiVisibility_3");
			    	noIwifiRl.setVisibility(View.GONE);
			    }
			}
		else{
			// With no network at all, the banner shows the no-network label, and the chinanet row
			// and the list are painted as having no signal.
			noIwifiRl.setVisibility(View.VISIBLE);
			noIwifiLabelTv.setText(R.string.connected_no_network_label);
			noIwifiTv.setText("");
			noIwifiSuffixLabelTv.setText("");
			setIWifiAndChinanetNoSignal();
			}
		}
	}
	// Returns true when the list is null or empty, or has no entry named aWiFi or iWiFi-Free
	// ignoring case. After scanFreeWifi or setFreeWifiList has run, the list holds entries with
	// both names (placeholders included), so it then returns false.
	public boolean isTest(){
		if(freeSignalList == null || freeSignalList.size() == 0){
			return true;
		}
		for(int i = 0 ; i < freeSignalList.size() ; i++){
			if(freeSignalList.get(i).getSSID().equalsIgnoreCase("aWiFi") || freeSignalList.get(i).getSSID().equalsIgnoreCase("iWiFi-Free")){
				return false;
			}
		}
		return true;
	}
	/**
	 * 是否已经连接ChinaNet
	 */
	public boolean isHasConnectedChinanet(){
		// True when chinanetSR is set and the current Wi-Fi SSID equals its SSID, ignoring case
		// and quotes. It is false whenever either SSID is null or empty.
		boolean isConnected = false;
		if(chinanetSR != null){
			WifiUtil wifiUtil = new WifiUtil(this);
			WifiInfo curWifi = wifiUtil.getCurrentWifi();
			if(curWifi != null && curWifi.getSSID() != null && !curWifi.getSSID().equals("") && chinanetSR.SSID != null && !chinanetSR.SSID.equals("")){
				String ssid1 = curWifi.getSSID().replace("\"", "");
				String ssid2 = chinanetSR.SSID.replace("\"", "");
				if(ssid1.equalsIgnoreCase(ssid2)){
					isConnected = true;
				}else{
					isConnected = false;
				}
			}else{
				isConnected = false;
			}
		}else{
			isConnected = false;
		}
		return isConnected;
	}
	/**
	 * 是否已经连接I-WIFI
	 */
	public boolean isHasConnectedIWifi(){
		// Looks for an entry in freeSignalList whose SSID matches the current Wi-Fi, ignoring
		// case. Placeholders carry Configuration.MIN_RSSI and are skipped, so the phone counts as
		// connected only to a free network that the last scan actually saw. The loop stops at the
		// first match, and a null or empty list gives false.
		boolean isConnected = false;
		if(freeSignalList == null || freeSignalList.size() == 0){
			return false;
		}else{
			WifiUtil wifiUtil = new WifiUtil(this);
	        WifiInfo curWifi = wifiUtil.getCurrentWifi();
			for(int i = 0 ; i < freeSignalList.size() ; i++){
				CustomWifiInfo freeSignalWifi = freeSignalList.get(i);
				if(curWifi != null && curWifi.getSSID() != null && !curWifi.getSSID().equals("") && freeSignalWifi.getSSID() != null && !freeSignalWifi.getSSID().equals("")){
					String ssid1 = curWifi.getSSID().replace("\"", "");
					String ssid2 = freeSignalWifi.getSSID();
					if(freeSignalWifi.getRssi() != Configuration.MIN_RSSI){
						if(ssid1.equalsIgnoreCase(ssid2)){
							isConnected = true;
							break;
						}else{
							isConnected = false;
						}
					}else{
						isConnected = false;
					}
				}else{
					isConnected = false;
				}
			}
		}
		return isConnected;
	}
	public static SliderMainActivity getInstance(){
		return instance;
	}
	// Registers this instance again as the static handle when the activity is brought back with a
	// new intent.
	@Override
	protected void onNewIntent(Intent intent) {
		instance = this;
		super.onNewIntent(intent);
	}
	// Number of buckets passed to calculateSignalLevel. The icon choice in setChinaNet expects
	// buckets 0 to 3.
	private int RSSI_TOTAL_LEVEL = 4;
    
    // Enables or disables taps on every interactive view of the main screen at once, so the sign
    // panel acts as a modal overlay while it is shown.
    private void setClickableAndFocusable(boolean clickableAndFocusable){
    	this.clickableAndFocusable = clickableAndFocusable;
    	noIwifiRl.setClickable(clickableAndFocusable);
		noIwifiRl.setFocusable(clickableAndFocusable);
		chinanetRL.setClickable(clickableAndFocusable);
		chinanetRL.setFocusable(clickableAndFocusable);
		iwifiRl.setClickable(clickableAndFocusable);
		iwifiRl.setFocusable(clickableAndFocusable);
		signIv.setClickable(clickableAndFocusable);
		signIv.setFocusable(clickableAndFocusable);
		earnIv.setClickable(clickableAndFocusable);
		earnIv.setFocusable(clickableAndFocusable);
		buyIv.setClickable(clickableAndFocusable);
		buyIv.setFocusable(clickableAndFocusable);
		exchangeIv.setClickable(clickableAndFocusable);
		exchangeIv.setFocusable(clickableAndFocusable);
		freeWifiListView.setFocusable(clickableAndFocusable);
		freeWifiListView.setClickable(clickableAndFocusable);
    }
	// Showing the panel disables the rest of the screen and hiding it enables it again. Every show
	// and hide goes through here, so the panel and the other controls stay in step.
	private void setCustomSignDialogLLVisibility(int visibility){
    	customSignDialogLL.setVisibility(visibility);
    	if(visibility == View.VISIBLE){
			setClickableAndFocusable(false);
		}else{
			setClickableAndFocusable(true);
		}
    }
    // Shows the sign panel with either the already-signed layout or the points layout. Points of 0
    // are not written, so those text views keep their previous or layout-default values.
    private void setSign(boolean isAlreadySign){
    	setCustomSignDialogLLVisibility(View.VISIBLE);
    	if(isAlreadySign){
    		signLL.setVisibility(View.GONE);
    		alreadySignLL.setVisibility(View.VISIBLE);
    	}else{
    		signLL.setVisibility(View.VISIBLE);
    		alreadySignLL.setVisibility(View.GONE);
    		if(todayaidou != 0){
    			signTodayAidouTV.setText(todayaidou + "");
    		}
    		if(tomorrowaidou != 0){
    			signTomorrowAidouTV.setText(tomorrowaidou +"");
    		}
    	}
    }
	//刷新头部广告
	public void refreshHead(){
	    // Fetches the head advert once. While no network is available the flag stays set, so a
	    // later connectivity change can retry. After the first fetch the flag is cleared, and
	    // further calls do nothing until onCreate runs again.
	    if(isRefresh){
	    	if(!NetworkUtil.isNetworkAvailable(this)){
				isRefresh = true;	
			}else{
	    		isRefresh = false;
	    		headAdvertUtil.getHeadAdvert();
			}
	    }
 	}
	// Inflates the main layout and wires every click handler, the auto-connect listeners and the
	// connectivity receiver. It then runs the first scan, creates the advert loader, starts
	// location, and hides the sign panel, which also enables all controls. The scan reads
	// allFreeSsidList and writes to the views, so it must come after they are set up.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("screenWidth", Configuration.getScreenWidthPixels(this) + "");
		setContentView(R.layout.slider_main_above);
        mScrollView = (ScrollView) findViewById(R.id.main_sv);
        
        customSignDialogLL = (LinearLayout) findViewById(R.id.custom_sign_dialog_ll);
        signLL = (LinearLayout) findViewById(R.id.sign_ll);
        alreadySignLL = (LinearLayout) findViewById(R.id.already_sign_ll);
        signTodayAidouTV = (TextView) findViewById(R.id.sign_today_aidou_tv);
        signTomorrowAidouTV = (TextView) findViewById(R.id.sign_tomorrow_aidou_tv);
        signBtnTV = (TextView) findViewById(R.id.sign_btn_tv);
        alreadySignBtnTV = (TextView) findViewById(R.id.aleady_sign_btn_tv);
        // Both panel buttons only close the panel. The sign request itself has already been sent
        // by getsigninfo before the panel appears.
        signBtnTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCustomSignDialogLLVisibility(View.GONE);
			}
		});
        alreadySignBtnTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCustomSignDialogLLVisibility(View.GONE);
			}
		});
        gifUtil = new LoadingGifUtil(this);
        advertIv = (ImageView) findViewById(R.id.advert_iv);
        int screenWidth = Configuration.getScreenWidthPixels(this);
        
        // The advert keeps a 720:340 aspect ratio at full screen width. For example, on a
        // 1080-pixel-wide screen the height is 1080 * 340 / 720 = 510.
        advertIv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 340/720));
        // Shows the cached main advert image when a file already exists for its URL, and the
        // bundled default image otherwise.
        AdvertInfo mainAdvert = SaveUtil.getMainAdvert(this);
		if(mainAdvert != null && mainAdvert.getPicurl() != null){
			boolean isExisted = FileUtil.isExistedByUrl(this, mainAdvert.getPicurl());
			if(!isExisted){
				advertIv.setImageResource(R.drawable.advert_default);
			}else{
				advertIv.setImageBitmap(FileUtil.readLocalImageByUrl(this, mainAdvert.getPicurl()));
			}
		}else{
			advertIv.setImageResource(R.drawable.advert_default);
		}
		// Callback for auto-connecting to chinanet. On success, the AsyncTask's empty background
		// step only serves to run scanFreeWifi in onPostExecute on the main thread; on failure
		// nothing is redrawn. Each call creates a new cached thread pool for its task.
		mChinanetListener = new AutoConnectListener() {
            @Override
            public void onAutoConnectResult(String ssid, boolean enable, boolean connectSuccess) {
                if(connectSuccess && enable){
               	 AsyncTask<Object, Integer, String> task = new AsyncTask<Object,Integer,String>(){

							@Override
							protected String doInBackground(
									Object... params) {
							
								return null;
							}

							@Override
							protected void onPostExecute(String result) {
								scanFreeWifi();
                   		  super.onPostExecute(result);
							}
                		 
                    	};
                    	task.executeOnExecutor(Executors.newCachedThreadPool());
                }else{
               	 AsyncTask<Object, Integer, String> task = new AsyncTask<Object,Integer,String>(){

							@Override
							protected String doInBackground(
									Object... params) {
								return null;
							}
                        
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                       }
                   };
               task.executeOnExecutor(Executors.newCachedThreadPool());
                }
            }
        };
        // Follows the same pattern as mChinanetListener and is used when a free network is
        // auto-connected from the list.
        mIWifiListener = new AutoConnectListener() {
            @Override
            public void onAutoConnectResult(String ssid, boolean enable, boolean connectSuccess) {
                if(connectSuccess && enable){
              	 AsyncTask<Object, Integer, String> task = new AsyncTask<Object,Integer,String>(){

							@Override
							protected String doInBackground(
									Object... params) {
							
								return null;
							}

							@Override
							protected void onPostExecute(String result) {
								scanFreeWifi();
                  		  super.onPostExecute(result);
							}
               		 
                   	};
                   	task.executeOnExecutor(Executors.newCachedThreadPool());
               }else{
              	 AsyncTask<Object, Integer, String> task = new AsyncTask<Object,Integer,String>(){

							@Override
							protected String doInBackground(
									Object... params) {
								return null;
							}
                       
                       @Override
                       protected void onPostExecute(String result) {
                           super.onPostExecute(result);
                      }
                  };
              task.executeOnExecutor(Executors.newCachedThreadPool());
               }
            }
        };
        // The location client is shared through the application object. startLocation configures
        // and starts it at the end of onCreate.
        mLocClient = ((MyApplication) getApplication()).mLocationClient;
        leftIv = (ImageView) findViewById(R.id.left_iv);
        leftIv.setVisibility(View.GONE);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setBackgroundResource(R.drawable.shine_wifi);
        smileLL = (LinearLayout) findViewById(R.id.smile_ll);
        timerHideTV = (TextView) findViewById(R.id.timer_hide_tv);
        timerLL = (LinearLayout) findViewById(R.id.timer_bg_ll);
        timerTV = (TextView) findViewById(R.id.timer_tv);
        networkLL = (LinearLayout) findViewById(R.id.network_ll);
        // Tapping the timer's network panel logs out without clearing the token, which ends the
        // timed session.
        networkLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserUtil.logoutWithoutClearToken(SliderMainActivity.this, false, false,
						false, null, null, gifUtil);
			}
		});
		signIv = (ImageView) findViewById(R.id.main_top_sign_iv);
		earnIv = (ImageView) findViewById(R.id.main_top_earn_iv);
		buyIv = (ImageView) findViewById(R.id.main_top_buy_iv);
		exchangeIv = (ImageView) findViewById(R.id.main_top_exchange_iv);
		chinanetIv = (ImageView) findViewById(R.id.chinanet_iv);
		chinanetConnectStateTv = (TextView) findViewById(R.id.chinanet_state_tv);
		chinanetSsidTv = (TextView) findViewById(R.id.chinanet_ssid_tv);
		chinanetRL = (RelativeLayout) findViewById(R.id.chinanet_rl);
		noIwifiRl = (RelativeLayout) findViewById(R.id.no_iwifi_rl);
		noIwifiRl.setVisibility(View.GONE);
		noIwifiTv = (TextView) findViewById(R.id.no_iwifi_tv);
		noIwifiSuffixLabelTv = (TextView) findViewById(R.id.no_iwifi_suffix_label_tv);
		noIwifiLabelTv = (TextView) findViewById(R.id.no_iwifi_label_tv);
		freeWifiListView = (ListView) findViewById(R.id.free_wifi_list);
		mIWifiAdapter = new IWifiListAdapter(this);
		freeWifiListView.setAdapter(mIWifiAdapter);
		instance = this;
		int w = Configuration.getScreenWidthPixels(this);
		Log.e("getScreenWidthPixels", w + "");
		connectStateTv = (TextView) findViewById(R.id.connect_state_tv);
		iwifiIv = (ImageView) findViewById(R.id.iwifi_iv);
		iwifiSsidTV = (TextView) findViewById(R.id.iwifi_ssid_tv_1);
		iwifiConnectStateTv = (TextView) findViewById(R.id.connect_state_tv);
		iwifiRl = (RelativeLayout) findViewById(R.id.iwifi_rl);
		// These SSID names also appear as literals in scanFreeWifi, isTest, iwifiLoginJudgeOnline
		// and the list click handler, so they have to be changed together.
		allFreeSsidList = new ArrayList<String>();
		allFreeSsidList.add("aWiFi");
		allFreeSsidList.add("iWiFi-Free");
        String deviceInfo = DeviceInfoUtil.getDeviceInfo(this);
        Log.e("deviceInfo=", deviceInfo + "");
		//APP升级
		UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.update(this); 
        // onReceive runs on the main thread for each connectivity change, so every change leads to
        // a rescan and a full redraw of the list and rows.
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // The head advert is refreshed only when mobile or Wi-Fi is connected, but the
                    // free Wi-Fi list is rescanned on every connectivity change. A device without
                    // mobile data has no mobile network info.
                    if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) {
                    } else {
                    	refreshHead();//刷新头部广告
                   }
                 scanFreeWifi();
                   
            }
        };
        //注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        // 添加接收的广播类型
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver listens only for CONNECTIVITY_ACTION and is unregistered in onDestroy.
        registerReceiver(connectionReceiver, intentFilter);
        freeWifiListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while the sign panel is shown.
				if(clickableAndFocusable){
				IWifiItemView item = (IWifiItemView) view.getTag();
				String prefix = getString(R.string.by_other_way_connnect_prompt);
				// When the online check found the phone on a free network by another route (type 2
				// for aWiFi, 1 for iWiFi-Free) and the tapped item is that network, only a prompt
				// is shown. For type 2 the network name in the prompt text is changed to aWiFi.
				if(item.getIwifiSignalType() == 2 && Configuration.otherWayConnectedType == 2){
					//已经连上别的wifi有提示
					Toast.makeText(SliderMainActivity.this, prefix.replace("iWiFi-Free", "aWiFi"), Toast.LENGTH_LONG).show();
				}else if(item.getIwifiSignalType() == 1 && Configuration.otherWayConnectedType == 1){
					//已经连上别的wifi有提示
					Toast.makeText(SliderMainActivity.this, prefix.replace("iWiFi-Free", "iWiFi-Free"), Toast.LENGTH_LONG).show();
				}else{
					// Otherwise the item's connect state picks the action. Logged in opens the
					// success page, connected opens the free-Wi-Fi login, disconnected starts a
					// passwordless auto-connect that rescans on success, and any other state turns
					// WLAN on if it is off.
					int connectState = item.getConnectState();
					if(connectState == CHINANET_LOGIN){
						Intent intent = new Intent(SliderMainActivity.this, LoginSuccessActivity.class);
						startActivity(intent);
					}else if(connectState == CHINANET_CONNECTED){
						//已经连接的跳转至登录页面
						startLoginActivity(Configuration.LOGIN_TYPE_IWIFI);
					}else if(connectState == CHINANET_DISCONNECT){
							//未连接的点击则连接
					        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					        WifiAutoConnectManager wifiAutoConnectManager = new WifiAutoConnectManager(wifiManager);
					        wifiAutoConnectManager.setAutoConnectListener(mIWifiListener);
					        wifiAutoConnectManager.connect(item.getFreeSignalWifi().getSSID().replace("\"", ""), "", WifiCipherType.WIFICIPHER_NOPASS);
					        Toast.makeText(SliderMainActivity.this, item.getFreeSignalWifi().getSSID() + "自动连接中", Toast.LENGTH_SHORT).show();
						}else{
							if (!NetworkUtil.isWlanOpen(getBaseContext())) {
								// 打开WLAN
								WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
								WifiAutoConnectManager wifiAutoConnectManager = new WifiAutoConnectManager(
										wifiManager);
								wifiAutoConnectManager.openWifi();
								Toast.makeText(SliderMainActivity.this, "WLAN开关打开中", Toast.LENGTH_SHORT).show();
							}
						}
				}
				}
			}
		});
        iwifiRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This row's tap only turns WLAN on, and only when it is off.
				if (!NetworkUtil.isWlanOpen(getBaseContext())) {
					// 打开WLAN
					WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					WifiAutoConnectManager wifiAutoConnectManager = new WifiAutoConnectManager(
							wifiManager);
					wifiAutoConnectManager.openWifi();
					Toast.makeText(SliderMainActivity.this, "WLAN开关打开中", Toast.LENGTH_SHORT).show();
				}
			}
		});
        chinanetRL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The action follows chinanetConnectState as set by the last setChinaNet: logged
				// in, connected, disconnected, or no signal in the final branch.
				if(chinanetConnectState == CHINANET_LOGIN){
					       chinanetRL.setClickable(true);
					       chinanetRL.setEnabled(true);
					       //已经登录的
					       if(WifiApi.getNetworkState(SliderMainActivity.this) == NetworkState.WIFI_CHINANET_ONLINE_SUCCESS){
								Intent intent = new Intent(SliderMainActivity.this, LoginSuccessActivity.class);
								startActivity(intent);
							}else{
								Toast.makeText(SliderMainActivity.this, 
										"客官你别太频繁，休息休息明天再来玩儿啊！", Toast.LENGTH_LONG).show();
							}
				}else if(chinanetConnectState == CHINANET_CONNECTED){
					//已经连接的跳转至登录页面
					startLoginActivity(Configuration.LOGIN_TYPE_CHINANET);
				}else if(chinanetConnectState == CHINANET_DISCONNECT){
					//未连接的点击则连接
					String ssid = getString(R.string.chinanet_ssid);
			        // Connects to the SSID from resources with no password. mChinanetListener then
			        // rescans once the connection succeeds.
			        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			        WifiAutoConnectManager wifiAutoConnectManager = new WifiAutoConnectManager(wifiManager);
			        wifiAutoConnectManager.setAutoConnectListener(mChinanetListener);
			        wifiAutoConnectManager.connect(ssid, "", WifiCipherType.WIFICIPHER_NOPASS);
			        Toast.makeText(SliderMainActivity.this, ssid + "自动连接中", Toast.LENGTH_SHORT).show();
				}else{
					if (!NetworkUtil.isWlanOpen(getBaseContext())) {
						// 打开WLAN
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiAutoConnectManager wifiAutoConnectManager = new WifiAutoConnectManager(
								wifiManager);
						wifiAutoConnectManager.openWifi();
						Toast.makeText(SliderMainActivity.this, "WLAN开关打开中", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
        noIwifiRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The banner does nothing while offline. Online, it opens the success page when
				// logged in and the mobile-data login otherwise.
				if(NetworkUtil.isNetworkAvailable(SliderMainActivity.this)){
					//已登录则跳转至登录成功页，否则跳转至登录页
					if(UserUtil.getLoginState(SliderMainActivity.this) == UserUtil.LOGIN){
						Intent intent = new Intent(SliderMainActivity.this, LoginSuccessActivity.class);
						startActivity(intent);
					}else{
						startLoginActivity(Configuration.LOGIN_TYPE_3G);
					}
				}
			}
		});
		exchangeIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exchange, sign and buy share one gate: offline shows the prompt screen, logged
				// out opens the default login, and only a logged-in user reaches the action.
				if(!NetworkUtil.isNetworkAvailable(SliderMainActivity.this)){
					PromptUtil.startPromptActivity(SliderMainActivity.this, R.drawable.shine_wifi);
				}else{
					if(UserUtil.getLoginState(SliderMainActivity.this) == UserUtil.LOGIN){
						Intent intent = new Intent(SliderMainActivity.this, ExchangeAidouActivity.class);
						startActivity(intent);
					}else{
						startLoginActivity(Configuration.LOGIN_TYPE_DEFAULT);
					}
				}
			}
		});
        signIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetworkUtil.isNetworkAvailable(SliderMainActivity.this)){
					PromptUtil.startPromptActivity(SliderMainActivity.this, R.drawable.shine_wifi);
				}else{
					if(UserUtil.getLoginState(SliderMainActivity.this) == UserUtil.LOGIN){
						getsigninfo();
					}else{
						startLoginActivity(Configuration.LOGIN_TYPE_DEFAULT);
					}
				}
			}
		});
		earnIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SliderMainActivity.this, AppActivity.class);
				startActivity(intent);
			}
		});
		buyIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkUtil.isNetworkAvailable(SliderMainActivity.this)){
					PromptUtil.startPromptActivity(SliderMainActivity.this, R.drawable.shine_wifi);
				}else{
					if(UserUtil.getLoginState(SliderMainActivity.this) == UserUtil.LOGIN){
						Intent intent = new Intent(SliderMainActivity.this, BuyAidouActivity.class);
						startActivity(intent);
					}else{
						startLoginActivity(Configuration.LOGIN_TYPE_DEFAULT);
					}
				}
			}
		});
		// First scan on creation. Later scans come from the connectivity receiver and from
		// successful auto-connects.
		iwifiRl.setVisibility(View.GONE);
		scanFreeWifi();
		//加载广告并显示
		headAdvertUtil = new HeadAdvertUtil(this, advertIv, 1);
		// The flag lets the first refreshHead call that finds a network fetch the advert through
		// the loader created just above.
		isRefresh = true;
		startLocation();
		setCustomSignDialogLLVisibility(View.GONE);
	}

	// Opens the system Wi-Fi settings with SETTINGS_REQUEST_CODE and asks the user to pick
	// chinanet. onActivityResult only passes the result on to the superclass.
	private void enterWIFISetting() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivityForResult(intent, SETTINGS_REQUEST_CODE);
        Toast.makeText(this, getString(R.string.please_connect_chinanet), Toast.LENGTH_LONG).show();
	}
	// Every login entry point goes through here. loginType tells the login screen which route the
	// login is for: free Wi-Fi, chinanet, mobile data or default.
	private void startLoginActivity(int loginType){
		Intent intent = new Intent(this, FujianLoginActivity.class);
		intent.putExtra("loginType", loginType);
		startActivity(intent);
	}
    // Requests a scan, reads WifiUtil's result list and rebuilds the model. chinanetSR gets the
    // first chinanet match. freeSignalList keeps one entry per free SSID, the strongest one above
    // MIN_SHOW_RSSI, plus a MIN_RSSI placeholder for each free SSID not kept. It ends by redrawing
    // through setFreeWifiList(true), which can also start the online check.
    public void scanFreeWifi(){
    	WifiUtil wifiUtil = new WifiUtil(this);
		wifiUtil.scan();
		Map<String , Object> map = new HashMap<String , Object>();
		List<ScanResult> scanResultList = wifiUtil.getScanResultList();
		if(scanResultList != null){
			for(int i = 0 ; i < scanResultList.size() ; i++){
				// The map only carries the chinanet match and the new list to the end of the
				// method, where chinanetSR is set from it.
				if(scanResultList.get(i).SSID.equalsIgnoreCase(getString(R.string.chinanet_ssid))){
					map.put("chinanet", scanResultList.get(i));
					break;
				}
			}
		}
		boolean isHasAWifi = false;
		boolean isHasIWifi = false;
		freeSignalList = new ArrayList<CustomWifiInfo>();
		map.put("iwifi", freeSignalList);
		List<String> ssidlist = new ArrayList<String>();
		if(scanResultList != null){
			for(int i = 0 ; i < scanResultList.size() ; i++){
				ScanResult sr = scanResultList.get(i);
				// Each scan entry is matched against at most one free SSID. The break runs after
				// any name match, even when the signal is too weak, so a weak entry is simply
				// skipped.
				for (int j = 0; j < allFreeSsidList.size(); j++) {
					String ssid = sr.SSID;
					if(allFreeSsidList.get(j).equalsIgnoreCase(ssid)){
						if(CustomWifiManager.calculateSignalLevel(sr.level, RSSI_TOTAL_LEVEL) > MIN_SHOW_RSSI){
							if(sr.SSID.equalsIgnoreCase("aWiFi")){
								isHasAWifi = true;
							}
							if(sr.SSID.equalsIgnoreCase("iWiFi-Free")){
								isHasIWifi = true;
							}
							CustomWifiInfo srWifi = new CustomWifiInfo();
							srWifi.setBSSID(sr.BSSID);
							srWifi.setRssi(sr.level);
							srWifi.setSSID(sr.SSID);
							// ssidlist mirrors freeSignalList index for index, so indexOf finds
							// the kept entry. Example: aWiFi seen at -80 and then at -60. The
							// first is added; the second is stronger, so both lists drop index 0
							// and append the new entry at the end, and they stay aligned. A later
							// -70 entry is weaker and ignored.
							if(!ssidlist.contains(ssid)){
								freeSignalList.add(srWifi);
								ssidlist.add(ssid);
							}else{
								int index = ssidlist.indexOf(ssid);
								if(freeSignalList.get(index).getRssi() < sr.level){
									ssidlist.remove(index);
									freeSignalList.remove(index);
									freeSignalList.add(srWifi);
									ssidlist.add(ssid);
								}
							}
						}
						break;
					}
				}
			}
		}
		// The flags are set only for entries that passed the strength filter, so a free SSID seen
		// only weakly still gets a placeholder. The list shows a placeholder as no signal, and
		// isHasConnectedIWifi ignores it.
		if(!isHasAWifi){
			CustomWifiInfo awifi = new CustomWifiInfo();
			awifi.setBSSID("");
			awifi.setRssi(Configuration.MIN_RSSI);
			awifi.setSSID("aWiFi");
			freeSignalList.add(awifi);
		}
		if(!isHasIWifi){
			CustomWifiInfo iwifi = new CustomWifiInfo();
			iwifi.setBSSID("");
			iwifi.setRssi(Configuration.MIN_RSSI);
			iwifi.setSSID("iWiFi-Free");
			freeSignalList.add(iwifi);
		}
		if(map.get("chinanet") != null){
			chinanetSR = (ScanResult) map.get("chinanet");
		}else{
			chinanetSR = null;
		}
		setFreeWifiList(true);
    	Log.e("scan_end", "scan_end");
    }
    // Reloads the list from freeSignalList and paints the chinanet row greyed out with no signal.
    // It is used when WLAN is off or no network is available.
    private void setIWifiAndChinanetNoSignal(){
    	iwifiRl.setVisibility(View.GONE);
		freeWifiListView.setVisibility(View.VISIBLE);
		mIWifiAdapter.clear();
		mIWifiAdapter.addFreeSignalList(freeSignalList);
		mIWifiAdapter.notifyDataSetChanged();
		chinanetConnectState = CHINANET_NO_SIGNAL;
		chinanetIv.setImageResource(R.drawable.nowifi);
		chinanetSsidTv.setTextColor(getResources().getColor(R.color.gray_204));
		chinanetConnectStateTv.setTextColor(getResources().getColor(R.color.gray_204));
		chinanetConnectStateTv.setText(R.string.signal_state_no);
		chinanetConnectStateTv.setBackgroundColor(getResources().getColor(R.color.transparent));
    }
    // Redraws the whole connection area. The session timer runs only while the stored login is
    // LOGIN on the free or chinanet wireless type. With WLAN off, the banner reports either no
    // network or mobile data and every row shows no signal. With WLAN on, the banner and chinanet
    // row come from setChinaNetAndNoIwifiVisibility. isChangeState is true after a scan and false
    // on resume, and only true starts the online check.
    public void setFreeWifiList(boolean isChangeState){
        //设置本地已连接的免费信号的状态显示
		if(UserUtil.getLoginState(this) == UserUtil.LOGIN && (UserUtil.getWireless(this) == UserUtil.WIRELESS_IWIFI || UserUtil.getWireless(this) == UserUtil.WIRELESS_CHINANET)){
			setTimerVisibility(View.VISIBLE);
			startTimer();
		}else{
			setTimerVisibility(View.GONE);
			stopTimer();
		}
		// A null or empty list is replaced by placeholders for both free SSIDs, so the adapter
		// always has rows to draw.
		if(freeSignalList == null || freeSignalList.size() == 0){
			freeSignalList = new ArrayList<CustomWifiInfo>();
			CustomWifiInfo awifi = new CustomWifiInfo();
			awifi.setBSSID("");
			awifi.setRssi(Configuration.MIN_RSSI);
			awifi.setSSID("iWiFi-Free");
			freeSignalList.add(awifi);
			CustomWifiInfo iwifi = new CustomWifiInfo();
			iwifi.setBSSID("");
			iwifi.setRssi(Configuration.MIN_RSSI);
			iwifi.setSSID("aWiFi");
			freeSignalList.add(iwifi);
		}
		// WLAN being off is checked before connectivity, so when mobile data is still up the
		// banner reports the mobile route.
		if(!NetworkUtil.isWlanOpen(this)  ){
			if(!NetworkUtil.isNetworkAvailable(this)){
				noIwifiRl.setVisibility(View.VISIBLE);
				noIwifiLabelTv.setText(R.string.connected_no_network_label);
				noIwifiTv.setText("");
				noIwifiSuffixLabelTv.setText("");
			}else{
				noIwifiRl.setVisibility(View.VISIBLE);
				noIwifiLabelTv.setText(R.string.connected_3g_prefix_label);
				noIwifiTv.setText(R.string.connected_3g_label);
				noIwifiSuffixLabelTv.setText(R.string.connected_wifi_suffix_label);
			}
			setIWifiAndChinanetNoSignal();
		}else{
			//检测是否上网
        	setChinaNetAndNoIwifiVisibility(isChangeState);
        	iwifiRl.setVisibility(View.GONE);
			freeWifiListView.setVisibility(View.VISIBLE);
			mIWifiAdapter.clear();
			mIWifiAdapter.addFreeSignalList(freeSignalList);
			mIWifiAdapter.notifyDataSetChanged();
			setGray();
			// A stored free-Wi-Fi or chinanet login overrides whichever banner the steps above
			// chose, and names the current SSID as the connected free network.
			if(UserUtil.getLoginState(this) == UserUtil.LOGIN && (UserUtil.getWireless(this) == UserUtil.WIRELESS_IWIFI || UserUtil.getWireless(this) == UserUtil.WIRELESS_CHINANET)){
				WifiUtil wifiUtil = new WifiUtil(this);
			    WifiInfo curWifi = wifiUtil.getCurrentWifi();
				if(curWifi != null && curWifi.getSSID() != null){
					String ssid = curWifi.getSSID().replace("\"", "");
					noIwifiRl.setVisibility(View.VISIBLE);
					noIwifiLabelTv.setText(R.string.connected_wifi_label);
					noIwifiTv.setText(ssid);
					noIwifiSuffixLabelTv.setText(R.string.connected_free_wifi_suffix_label);
				}
			}
		}
    }

	// Unregisters the receiver registered in onCreate and clears the static handle, so getInstance
	// no longer returns a destroyed activity.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(connectionReceiver != null){
			this.unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
		}
		instance = null;
	}

	// The timer stops while the screen is in the background. onResume restarts it through
	// setFreeWifiList if the stored login still qualifies.
	@Override
	protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        stopTimer();
	}

	// Redraws without a new scan and without the online check, reusing freeSignalList from the
	// last scan.
	@Override
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setGray();
        onResumeProcess();
	}
     public void onResumeProcess(){
		 setFreeWifiList(false);
     }
     private void setGray(){
 	 }
     // Builds battery-saving location options with bd09ll coordinates and addresses. mLocationInit
     // records whether setLocOption succeeded, so startLocation can skip starting. The if has no
     // braces, so only the 5000 ms interval depends on mLocationSequency, which is never assigned
     // and therefore stays false.
     private void setLocationOption() {
       try {
       	LocationClientOption option = new LocationClientOption();
       	option.setLocationMode(LocationMode.Battery_Saving);//设置定位模式  
           option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
       	if (mLocationSequency)
       	option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
           option.setIsNeedAddress(true);//返回的定位结果包含地址信息
       	mLocClient.setLocOption(option);
       	mLocationInit = true;
       } catch (Exception e) {
       	e.printStackTrace();
       	mLocationInit = false;
       }
      }
      // Because the interval is not set, it asks for one location result right after starting.
      // When configuration failed, it only shows a toast.
      private void startLocation() {
       setLocationOption();
       if (mLocationInit) {
       	mLocClient.start();

       	if (!mLocationSequency && mLocClient.isStarted()) {
       		mLocClient.requestLocation();
       	}
       }
       else{
    	   Toast.makeText(this, "请设置定位相关的参数", Toast.LENGTH_LONG).show();
       }
      }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	// Called once the online check finds the free network reachable another way. It refreshes the
	// chinanet row and, when no chinanet is in range, shows the banner naming the current SSID.
	private void setOtherWayConnectText(){
		setChinaNet();
		if(chinanetSR == null){
			noIwifiRl.setVisibility(View.VISIBLE);
	   	    WifiUtil wifiUtil = new WifiUtil(this);
			WifiInfo curWifi = wifiUtil.getCurrentWifi();
			String ssid = curWifi.getSSID().replace("\"", "");
			noIwifiLabelTv.setText(R.string.connected_wifi_label);
			noIwifiTv.setText(ssid);
			noIwifiSuffixLabelTv.setText(R.string.connected_free_wifi_suffix_label);
	    }else{
	    	noIwifiRl.setVisibility(View.GONE);
	    }
	}
	// Fetches UserUtil.JudgeConnectedUrl off the main thread and treats a response containing
	// LoginUtil.JUDGE_CONNECTED_RETURN as online. When online, it sets
	// Configuration.otherWayConnectedType: 2 for aWiFi and 1 for iWiFi-Free. With a stored
	// free-Wi-Fi login, that happens only when getIWifiType differs from the current network;
	// without one, any other SSID also gives 1. When offline, it clears the stored login and
	// redraws the list.
	private void iwifiLoginJudgeOnline(){
		@SuppressLint("DefaultLocale")
		AsyncTask<Object, Integer, String> task = new AsyncTask<Object,Integer,String>(){
			@Override
			protected String doInBackground(
					Object... params) {
				HttpUtil httpUtil = new HttpUtil();
				String returnStr = httpUtil.httpClientGetWithoutParam(SliderMainActivity.this, UserUtil.JudgeConnectedUrl);
				return returnStr;
			}
			@Override
			protected void onPostExecute(String result) {
				if(result != null && result.contains(LoginUtil.JUDGE_CONNECTED_RETURN)){
					//已经连上网
					if(UserUtil.getLoginState(SliderMainActivity.this) == UserUtil.LOGIN && UserUtil.getWireless(SliderMainActivity.this) == UserUtil.WIRELESS_IWIFI){
						WifiUtil wifiUtil = new WifiUtil(SliderMainActivity.this);
						WifiInfo curWifi = wifiUtil.getCurrentWifi();
						// Example: a stored free-Wi-Fi login with getIWifiType 1 while the phone
						// is on aWiFi gives type 2 and the banner. On iWiFi-Free with type 1, the
						// type becomes -1 and the banner is hidden.
						if(curWifi != null && curWifi.getSSID() != null && curWifi.getSSID().replace("\"", "").equalsIgnoreCase("aWiFi") && UserUtil.getIWifiType(SliderMainActivity.this) != 2){
							Configuration.otherWayConnectedType = 2;
							setOtherWayConnectText();
						}else if(curWifi != null && curWifi.getSSID() != null && curWifi.getSSID().replace("\"", "").equalsIgnoreCase("iWiFi-Free") && UserUtil.getIWifiType(SliderMainActivity.this) != 1){
							Configuration.otherWayConnectedType = 1;
							setOtherWayConnectText();
						}else{
							Configuration.otherWayConnectedType = -1;
					    	noIwifiRl.setVisibility(View.GONE);
						}
					}else{
						WifiUtil wifiUtil = new WifiUtil(SliderMainActivity.this);
						WifiInfo curWifi = wifiUtil.getCurrentWifi();
						if(curWifi != null && curWifi.getSSID() != null && curWifi.getSSID().replace("\"", "").equalsIgnoreCase("aWiFi")){
							Configuration.otherWayConnectedType = 2;
						}else if(curWifi != null && curWifi.getSSID() != null && curWifi.getSSID().replace("\"", "").equalsIgnoreCase("iWiFi-Free")){
							Configuration.otherWayConnectedType = 1;
						}else{
							Configuration.otherWayConnectedType = 1;
						}
						setOtherWayConnectText();
					}
				}else{//没上网
					Configuration.otherWayConnectedType = -1;
					// Without a connection through the free network, the stored login is treated
					// as no longer valid, so it is cleared and the list items redraw.
					UserUtil.logoutSharedPreferences(SliderMainActivity.this);
					mIWifiAdapter.notifyDataSetChanged();
				}
           		 super.onPostExecute(result);
			}
		}; 
		task.executeOnExecutor(Executors.newCachedThreadPool());
	}
    // Shown near the end of the one-hour session. OK opens the top-up screen, unless the user is
    // logged out, in which case it opens the login screen.
    private void offlinePrompt(){
    	if(!isAlreadyPrompt){
    		isAlreadyPrompt = true;
    		final Activity activity = this;
        	AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.timer_title).setMessage(R.string.timer_prompt)
        			.setPositiveButton(R.string.ok ,new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialogInterface, int which) {
        					if(UserUtil.getLoginState(activity) != UserUtil.LOGOUT){
        						//充值界面
        						Intent intent = new Intent(activity, BuyAidouActivity.class);
        						activity.startActivity(intent);
        					}else{
        						//登录界面
        						Intent intent = new Intent(activity, FujianLoginActivity.class);
        						activity.startActivity(intent);
        					}
        					dialogInterface.dismiss();
        				}
        			}).setNegativeButton(R.string.cancel ,new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialogInterface, int which) {
        					dialogInterface.dismiss();
        				}
        			}).show();
    	}
    }
    // Does nothing while a timer exists, so repeated setFreeWifiList calls never stack timers. The
    // first tick is immediate and the rest follow every 1000 ms. The task only posts
    // MSG_WHAT_UPDATE and leaves the view update to the handler.
    private void startTimer(){
    	if(timer == null){
    		 timer = new Timer();
             if(task == null){
                 task = new TimerTask() {
                    @Override
                    public void run() {
                    	// 需要做的事:发送消息
                    	timerHandler.sendEmptyMessage(MSG_WHAT_UPDATE);
                    }
                };
             }
             timer.schedule(task, 0, 1000);
    	}
    }
    // Cancels both the task and the timer and drops ticks already queued, so no stale update
    // arrives after stopping. task is cleared because a cancelled TimerTask cannot be scheduled
    // again.
    private void stopTimer(){
    	if(timer != null){
    		task.cancel();
    		task = null;
    		timer.cancel();
    		timer.purge();
    		timer = null;
    		timerHandler.removeMessages(MSG_WHAT_UPDATE);
    	}
    }
    // Static, with a weak reference, so queued ticks do not keep the activity reachable. A tick
    // that arrives after the activity is gone is dropped.
    static class MyHandler extends Handler {
        WeakReference<SliderMainActivity> mActivity;

        MyHandler(SliderMainActivity activity) {
            mActivity = new WeakReference<SliderMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SliderMainActivity theActivity = mActivity.get();
            if(theActivity == null){
            	return;
            }
            // A loginTime of 0 shows zeros. Example: login 754 s ago gives 754 / 3600 = 0 hours,
            // 754 % 3600 / 60 = 12 minutes and 754 % 60 = 34 seconds, shown as "00:12:34". Once
            // the elapsed time reaches 3600 s the hour is 1, so the session is logged out and the
            // timer stopped.
            long loginTime = UserUtil.getLoginTime(theActivity);
            if(loginTime == 0){
            	theActivity.timerTV.setText("00:00:00");
            }else{
            	long curTime = System.currentTimeMillis();
            	long intervalTimeSec = (curTime - loginTime)/1000;
            	int hour = (int) intervalTimeSec/3600;
            	if(hour < 1){
            		String hourStr;
            		if(hour >= 10){
            			hourStr = hour + "";
            		}else{
            			hourStr = "0" + hour;
            		}
            		int min = (int) intervalTimeSec % 3600 / 60;
            		String minStr;
            		if(min >= 10){
            			minStr = min + "";
            		}else{
            			minStr = "0" + min;
            		}
            		int sec = (int) intervalTimeSec % 3600 % 60;
            		String secStr;
            		if(sec >= 10){
            			secStr = sec + "";
            		}else{
            			secStr = "0" + sec;
            		}
            		theActivity.timerTV.setText(hourStr +":" + minStr + ":" + secStr);
            		// Every tick from 3300 s to 3359 s elapsed reaches this call, and
            		// isAlreadyPrompt limits it to one dialog.
            		if(min == 55){
            			theActivity.offlinePrompt();
            		}
        		}else{
        			//超过一小时，则退出
        			UserUtil.logout(theActivity, false, false, false, null, null, theActivity.gifUtil);
        			theActivity.stopTimer();
        		}
            }
        }
    }
    //签到数据处理
    public void sign(){
    	// Posts the daily sign and maps the result code. 200 shows the points panel and reloads
    	// user info so the balance updates, 505 shows the already-signed panel, and 404 clears the
    	// stored login after a token message. Other codes show a message. A null result (no base
    	// URL, no user, a non-200 HTTP reply or unparsable JSON) shows a load error.
    	if(!NetworkUtil.isNetworkAvailable(this)){
			PromptUtil.startPromptActivity(this, R.drawable.shine_wifi);
		}else{
			if(!gifUtil.isRunning()){
		       gifUtil.startLoading();
		    }
        final Activity activity = this;
		new AsyncTask<Object, Integer , ResponseSignInfo>(){
			@Override
			protected ResponseSignInfo doInBackground(
					Object... params) {
				ResponseSignInfo responseSignInfo = null;
				HttpUtil httpUtil = new HttpUtil();
				String url = UserUtil.getApiUrl(activity);
				if (url == null || url.length() < 1) {
					return responseSignInfo;
				}
				// Joins base and path with one slash whether or not the base ends with one: both
				// "base" and "base/" give "base/app/user/sign.api".
				if (url.substring(url.length() - 1, url.length()).equals("/")) {
					url += "app/user/sign.api";
				} else {
					url += "/app/user/sign.api";
				}
				UserInfo userInfo = UserUtil.getUserInfo(activity);
				if (userInfo == null) {
					return responseSignInfo;
				}
				url = url + "?uid=" + userInfo.getId() + "&token=" + userInfo.getToken();
				ResponseInfo info = httpUtil.httpClientPostReturnJson(activity, url);
				// Only an HTTP 200 body is parsed. A parse failure is logged and leaves the result
				// null, which onPostExecute reports as a load error.
				if(info.getResponseCode() == 200){
					String returnStr = info.getResponseStr();
					if(returnStr != null){
						Gson gson = GsonUtil.getGsonInstance();
						try {
							responseSignInfo = gson.fromJson(returnStr, ResponseSignInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
					}
				}
				return responseSignInfo;
			}
			@Override
			protected void onPostExecute(ResponseSignInfo result) {
				if(gifUtil.isRunning()){
			    	gifUtil.stopLoading();
			    }
				if(result != null){
					if(result.getCode() == 200){
						//签到成功，设置标志，刷新界面
						//使aidou刷新
						setSign(false);
						UserInfo userInfo = UserUtil.getUserInfo(activity);
						if(userInfo != null){
							UserUtil.getUserInfoFromNetwork(activity, userInfo.getId(), userInfo.getToken(), UserUtil.UPDATE_USER_INFO_TYPE, null);
						}
					}else if(result.getCode() == 505){
						setSign(true);
					}else if(result.getCode() == 404){
						Toast.makeText(activity, activity.getString(R.string.token_error), Toast.LENGTH_LONG).show();
						UserUtil.logoutSharedPreferences(activity);
					}else if(result.getCode() == 400){
						Toast.makeText(activity, activity.getString(R.string.param_error), Toast.LENGTH_LONG).show();
					}else if(result.getCode() == 500){
						Toast.makeText(activity, activity.getString(R.string.system_error), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(activity, String.valueOf(result.getMessage()), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(activity, activity.getString(R.string.load_error), Toast.LENGTH_LONG).show();
				}
	   		 super.onPostExecute(result);
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
		}
    }
	// Asks whether today's sign is already done. If it is, it shows the already-signed panel and
	// stops the loading animation. If not, it stores today's and tomorrow's points, shows the
	// points panel and calls sign, leaving the animation running for sign to stop. The error codes
	// are handled as in sign, each one stopping the animation first.
	public void getsigninfo(){
		if(!NetworkUtil.isNetworkAvailable(this)){
			PromptUtil.startPromptActivity(this, R.drawable.shine_wifi);
		}else{
		    if(!gifUtil.isRunning()){
		       gifUtil.startLoading();
		    }
        final Activity activity = SliderMainActivity.this;
		new AsyncTask<Object, Integer , ResponseGetSigninfo>(){
			@Override
			protected ResponseGetSigninfo doInBackground(
					Object... params) {
				ResponseGetSigninfo responseGetSignInfo = null;
				HttpUtil httpUtil = new HttpUtil();
				String url = UserUtil.getApiUrl(activity);
				if (url == null || url.length() < 1) {
					return responseGetSignInfo;
				}
				if (url.substring(url.length() - 1, url.length()).equals("/")) {
					url += "app/user/getsigninfo.api";
				} else {
					url += "/app/user/getsigninfo.api";
				}
				UserInfo userInfo = UserUtil.getUserInfo(activity);
				if (userInfo == null) {
					return responseGetSignInfo;
				}
				url = url + "?uid=" + userInfo.getId() + "&token=" + userInfo.getToken();
				ResponseInfo info = httpUtil.httpClientPostReturnJson(activity, url);
				if(info.getResponseCode() == 200){
					String returnStr = info.getResponseStr();
					if(returnStr != null){
						Gson gson = GsonUtil.getGsonInstance();
						try {
							responseGetSignInfo = gson.fromJson(returnStr, ResponseGetSigninfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
					}
				}
				return responseGetSignInfo;
			}
			@Override
			protected void onPostExecute(ResponseGetSigninfo result) {
				if(result != null){
					if(result.getCode() == 200){
						if(result.getData() != null){
							if(result.getData().isHavesign()){
								//已签到
								if(gifUtil.isRunning()){
								   gifUtil.stopLoading();
								}
								setSign(true);
							}else{
								//未签到
								todayaidou = result.getData().getTodayaidou();
								tomorrowaidou = result.getData().getTomorrowaidou();
								setSign(false);
								// sign follows at once, so one tap both reads and performs the
								// daily sign. sign's isRunning check keeps the running animation
								// from being restarted.
								sign();
							}
						}else{
							if(gifUtil.isRunning()){
					    	   gifUtil.stopLoading();
					        }
						}
					}else if(result.getCode() == 404){
						if(gifUtil.isRunning()){
					    	gifUtil.stopLoading();
					    }
						Toast.makeText(activity, activity.getString(R.string.token_error), Toast.LENGTH_LONG).show();
						UserUtil.logoutSharedPreferences(activity);
					}else if(result.getCode() == 400){
						if(gifUtil.isRunning()){
					    	gifUtil.stopLoading();
					    }
						Toast.makeText(activity, activity.getString(R.string.param_error), Toast.LENGTH_LONG).show();
					}else if(result.getCode() == 500){
						if(gifUtil.isRunning()){
					    	gifUtil.stopLoading();
					   }
						Toast.makeText(activity, activity.getString(R.string.system_error), Toast.LENGTH_LONG).show();
					}else{
						if(gifUtil.isRunning()){
					    	gifUtil.stopLoading();
					    }
						Toast.makeText(activity, String.valueOf(result.getMessage()), Toast.LENGTH_LONG).show();
					}
				}else{
					if(gifUtil.isRunning()){
                       gifUtil.stopLoading();
                    }
					Toast.makeText(activity, activity.getString(R.string.load_error), Toast.LENGTH_LONG).show();
				}
	   		 super.onPostExecute(result);
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
    // Back is consumed here, so the default back handling never runs and backProcess alone decides
    // whether to leave.
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backProcess();
			returnValue = true;
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}
    // Example: a first press at t=0 shows the toast, and a second at 1.5 s goes on to exit. A
    // second press at 4 s is past the 3000 ms window, so isExit is reset and it counts as a first
    // press again. On exit, an online chinanet session is logged out, or its token cleared when
    // not logged in; otherwise ExitUtil.exit runs.
    private void backProcess(){
    	//三秒内连按两次返回键才退出
    	endTime = System.currentTimeMillis();
		if(endTime - startTime >= 3 * 1000){
			isExit = false;
		}
		if (!isExit) {
			startTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
			isExit = true;
			return;
		}else{
			if(!isCalledOffline){
				isCalledOffline = true;
				if(WifiApi.getNetworkState(this) == NetworkState.WIFI_CHINANET_ONLINE_SUCCESS ){
					if(UserUtil.getLoginState(this) == UserUtil.LOGIN){
						UserUtil.logout(this, true , true, false, null, null, null);
					}else{
						LoginUtil.offlineClearToken(this, 1, true, true, false);
					}
				}else{
					ExitUtil.exit();
				}
			}
		}
    }
}
