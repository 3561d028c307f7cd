/*
 * Hub screen for earning points: five entry rows open share, read, game, app and activity screens,
 * and a header advert is shown from cache, then refreshed by HeadAdvertUtil. Result codes from
 * child screens reach onActivityResult, which claims points through WinaidouUtil when the user is
 * logged in. For a logged-out user it instead shows an overlay dialog whose button later sends the
 * user to the login screen with details of the source. While the overlay is visible the entries
 * and the advert are not clickable. Pressing back twice within three seconds leaves the app,
 * ending the wifi session first when the wifi API reports it online.
 */
package com.velmeren.iwifi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.wifiapp.api.WifiApi;
import com.welravia.wifiapp.util.NetworkState;
import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.AdvertInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.ExitUtil;
import com.velmeren.iwifi.util.FileUtil;
import com.velmeren.iwifi.util.HeadAdvertUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.LoginUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.SaveUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.util.WinaidouUtil;

/**
 * 赚取爱豆界面
 */
public class EarnAidouActivity extends AbstractTemplateActivity {
	/**
	 * Holds the most recently created instance and is cleared in onDestroy, so callers of
	 * getInstance must handle null.
	 */
	private static EarnAidouActivity instance;
	
	public boolean isClickableAndFocusable() {
		return clickableAndFocusable;
	}

	/**
	 * Applies one flag to all six tappable views so taps behind the visible overlay cannot open
	 * another screen; it dereferences the views, so it needs them to be found first.
	 */
	public void setClickableAndFocusable(boolean clickableAndFocusable) {
		this.clickableAndFocusable = clickableAndFocusable;
		//分享赚取爱豆界面
    	shareRL.setClickable(clickableAndFocusable);
    	shareRL.setFocusable(clickableAndFocusable);
    	//阅读赚取爱豆界面
    	readRL.setClickable(clickableAndFocusable);
    	readRL.setFocusable(clickableAndFocusable);
    	//游戏赚取爱豆界面
    	gameRL.setClickable(clickableAndFocusable);
    	gameRL.setFocusable(clickableAndFocusable);
    	//应用赚取爱豆界面
    	appRL.setClickable(clickableAndFocusable);
    	appRL.setFocusable(clickableAndFocusable);
    	//活动界面
    	activityRL.setClickable(clickableAndFocusable);
    	activityRL.setFocusable(clickableAndFocusable);
    	//广告
		advertIv.setClickable(clickableAndFocusable);
		advertIv.setFocusable(clickableAndFocusable);
	}
	private boolean clickableAndFocusable;
	
	public static EarnAidouActivity getInstance() {
		return instance;
	}
	/**
	 * Set on the first confirmed exit so the logout or exit path runs at most once, even if back
	 * is pressed again while it is in progress.
	 */
	private boolean isCalledOffline;
	//返回两次退出应用
	private boolean isExit;
	/**
	 * Times of the last first press and the current press in milliseconds; startTime starts at 0,
	 * so the very first press always counts as a first press.
	 */
	private long startTime;
	private long endTime;
	
	private TextView titleTv;
	private ImageView leftIv;
	
	private LinearLayout customGetAidouDialogLL;
	private TextView getAidouTV;
	private TextView getAidouBtnTV;
	
	private ImageView advertIv;
	private RelativeLayout shareRL;
	private RelativeLayout readRL;
	private RelativeLayout gameRL;
	private RelativeLayout appRL;
	private RelativeLayout activityRL;
	private LoadingGifUtil gifUtil;
	private HeadAdvertUtil headAdvertUtil;
	
	/**
	 * Values 1 to 5 do not collide with RESULT_CANCELED (0), which the logged-out branch of
	 * onActivityResult treats as no reward.
	 */
	public static final int GET_AIDOU_BY_SHARE_RESULT_CODE = 1;
	public static final int GET_AIDOU_BY_READ_RESULT_CODE = 2;
	public static final int GET_AIDOU_BY_GAME_RESULT_CODE = 3;
	public static final int GET_AIDOU_BY_APP_RESULT_CODE = 4;
	public static final int GET_AIDOU_BY_ADVERT_RESULT_CODE = 5;
	/**
	 * Last result code received, kept so that the dialog button, pressed later, knows which source
	 * to hand to the login screen.
	 */
	private int resultCode;
	String channeluid = null;
	String channeltoken = null;
	/**
	 * Share details copied from the share result and forwarded to login when a logged-out user
	 * receives the reward; recid -1 means none was given.
	 */
	String channel = null;
	String type = null;
	int recid = -1;
	String shareContent = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	instance = this;
    	
    	setContentView(R.layout.earn_aidou_view);
    	
    	gifUtil = new LoadingGifUtil(this);
    	//初始化标题栏
    	leftIv = (ImageView) findViewById(R.id.left_iv);
    	leftIv.setVisibility(View.GONE);
    	
    	titleTv = (TextView) findViewById(R.id.title_tv);
    	titleTv.setText(R.string.tab_aidou);
    	
    	customGetAidouDialogLL = (LinearLayout) findViewById(R.id.custom_get_aidou_dialog_ll);
    	getAidouTV = (TextView) findViewById(R.id.get_aidou_tv);
    	//获得爱豆或者知道了
    	getAidouBtnTV = (TextView) findViewById(R.id.get_aidou_btn_tv);
		getAidouBtnTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!NetworkUtil.isNetworkAvailable(EarnAidouActivity.this)) {
					//没有网络
					PromptUtil.startPromptActivity(EarnAidouActivity.this, EarnAidouActivity.this.getString(R.string.tab_aidou));
				} else {
					// The button's text decides its role. The OK label only closes the dialog. The
					// receive label closes it and, for a logged-out user, opens login with an
					// activityType matching the source: share 2 with its share extras, read 0,
					// game 1, advert 3 with the advert id. Other codes open nothing.
					if (getAidouBtnTV.getText().equals(getString(R.string.get_aidou_ok_btn))) {
						setCustomGetAidouDialogLLVisibility(View.GONE);
					} else if (getAidouBtnTV.getText().equals(getString(R.string.get_aidou_receive_btn))) {
						setCustomGetAidouDialogLLVisibility(View.GONE);
						if (UserUtil.getLoginState(EarnAidouActivity.this) == UserUtil.LOGOUT) {
							if (resultCode == GET_AIDOU_BY_SHARE_RESULT_CODE) {
								Intent intent = new Intent(EarnAidouActivity.this, FujianLoginActivity.class);
								intent.putExtra("activityType", 2);
								intent.putExtra("channel", channel);
								intent.putExtra("type", type);
								intent.putExtra("recid", recid);
								intent.putExtra("shareContent", shareContent);
								startActivity(intent);
							} else if (resultCode == GET_AIDOU_BY_READ_RESULT_CODE) {
								Intent intent = new Intent(EarnAidouActivity.this, FujianLoginActivity.class);
								intent.putExtra("activityType", 0);
								startActivity(intent);
							} else if (resultCode == GET_AIDOU_BY_GAME_RESULT_CODE) {
								Intent intent = new Intent(EarnAidouActivity.this, FujianLoginActivity.class);
								intent.putExtra("activityType", 1);
								startActivity(intent);
							} else if (resultCode == GET_AIDOU_BY_ADVERT_RESULT_CODE) {
								Intent intent = new Intent(EarnAidouActivity.this, FujianLoginActivity.class);
								intent.putExtra("activityType", 3);
								intent.putExtra("advertId", headAdvertUtil.getAdvertInfo().getAdid());
								startActivity(intent);
							}
						}
					}
				}
			}
        });
    	
    	advertIv = (ImageView) findViewById(R.id.advert_iv);
    	int screenWidth = Configuration.getScreenWidthPixels(this);
		// The advert keeps a 720:340 shape; the product is taken before dividing, so a 1080-pixel
		// width gives 1080*340/720 = 510 pixels of height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, screenWidth*340/720);
		advertIv.setLayoutParams(lp);
    	// The cached advert image is shown only if its file is already stored locally; otherwise
    	// the bundled default shows until a fresh advert loads.
    	AdvertInfo aidouAdvert = SaveUtil.getAidouAdvert(this);
    	if (aidouAdvert != null && aidouAdvert.getPicurl() != null) {
    		boolean isExisted = FileUtil.isExistedByUrl(this, aidouAdvert.getPicurl());
    		if (isExisted) {
    			Bitmap bitmap = FileUtil.readLocalImageByUrl(this, aidouAdvert.getPicurl());
    			advertIv.setImageBitmap(bitmap);
    		} else {
    			advertIv.setImageResource(R.drawable.advert_default);
    		}
    	} else {
    		advertIv.setImageResource(R.drawable.advert_default);
    	}
    	
    	shareRL = (RelativeLayout) findViewById(R.id.share_rl);
    	readRL = (RelativeLayout) findViewById(R.id.read_rl);
    	gameRL = (RelativeLayout) findViewById(R.id.game_rl);
    	appRL = (RelativeLayout) findViewById(R.id.app_rl);
    	activityRL = (RelativeLayout) findViewById(R.id.activity_rl);
    	
    	//分享赚取爱豆界面
		shareRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Share and the app list open without a network check, while read, game and the
				// activity screen show the offline prompt when there is no network.
				Intent intent = new Intent(EarnAidouActivity.this, ShareActivity.class);
				startActivityForResult(intent, 0);
			}
        });
    	//阅读赚取爱豆界面
		readRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!NetworkUtil.isNetworkAvailable(EarnAidouActivity.this)) {
					//没有网络
					PromptUtil.startPromptActivity(EarnAidouActivity.this, EarnAidouActivity.this.getString(R.string.tab_aidou));
				} else {
					Intent intent = new Intent(EarnAidouActivity.this, ReadActivity.class);
					startActivityForResult(intent, 0);
				}
			}
        });
    	//游戏赚取爱豆界面
		gameRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!NetworkUtil.isNetworkAvailable(EarnAidouActivity.this)) {
					//没有网络
					PromptUtil.startPromptActivity(EarnAidouActivity.this, EarnAidouActivity.this.getString(R.string.tab_aidou));
				} else {
					Intent intent = new Intent(EarnAidouActivity.this, GameActivity.class);
					startActivityForResult(intent, 0);
				}
			}
        });
    	//应用赚取爱豆界面
		appRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Started without a result, so this launch does not feed onActivityResult.
				Intent intent = new Intent(EarnAidouActivity.this, AppActivity.class);
				startActivity(intent);
			}
        });
		//活动界面
		activityRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!NetworkUtil.isNetworkAvailable(EarnAidouActivity.this)) {
					//没有网络
					PromptUtil.startPromptActivity(EarnAidouActivity.this, EarnAidouActivity.this.getString(R.string.tab_aidou));
				} else {
					if (UserUtil.getLoginState(EarnAidouActivity.this) == UserUtil.LOGIN) {
						Intent intent = new Intent(EarnAidouActivity.this, ActionActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(EarnAidouActivity.this, FujianLoginActivity.class);
						startActivity(intent);
					}
				}
			}
        });
		
		// The header advert is refreshed only when online; otherwise the image set above stays.
		headAdvertUtil = new HeadAdvertUtil(this, advertIv, 2);
		if (NetworkUtil.isNetworkAvailable(this)) {
			headAdvertUtil.getHeadAdvert();
		}
		// Hiding the overlay also enables every entry row, which is why this call comes after all
		// the views are found.
		setCustomGetAidouDialogLLVisibility(View.GONE);
	}
    
    @Override
	 protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
	 }
	
	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The code is stored before branching so a later press of the dialog button can use it;
		// share extras are reset when no data came back, so stale share details are not forwarded.
		this.resultCode = resultCode;
		boolean isUseCache = true;
		if (resultCode == GET_AIDOU_BY_SHARE_RESULT_CODE) {
			if (data != null) {
				channel = data.getStringExtra("channel");
				type = data.getStringExtra("type");
				recid = data.getIntExtra("recid", -1);
				shareContent = data.getStringExtra("shareContent");
			} else {
				channel = null;
				type = null;
				recid = -1;
				shareContent = null;
			}
			getAidouTV.setText("30");
		} else if (resultCode == GET_AIDOU_BY_READ_RESULT_CODE) {
			getAidouTV.setText("30");
		} else if (resultCode == GET_AIDOU_BY_GAME_RESULT_CODE || resultCode == GET_AIDOU_BY_ADVERT_RESULT_CODE) {
			getAidouTV.setText("30");
		}
		
		// Logged in, the reward is claimed at once and the button is set to OK; a share without a
		// channel claims nothing. Read, game and advert each pass their own numeric codes and 30
		// to WinaidouUtil, and the advert call passes no loading animation.
		if (UserUtil.getLoginState(this) == UserUtil.LOGIN) {
			setCustomGetAidouDialogLLVisibility(View.GONE);
			UserInfo userInfo = UserUtil.getUserInfo(this);
			
			String uid = null;
			String token = null;
			if (userInfo != null) {
				uid = userInfo.getId();
				token = userInfo.getToken();
			}
			
			getAidouBtnTV.setText(getString(R.string.get_aidou_ok_btn));
			if (resultCode == GET_AIDOU_BY_SHARE_RESULT_CODE) {
				if (channel != null) {
					WinaidouUtil.shareAP(this, uid, token, channel, type, recid, shareContent, isUseCache);
				}
			} else if (resultCode == GET_AIDOU_BY_READ_RESULT_CODE) {
				WinaidouUtil.winaidou(this, uid, token, "1", 12, 30, gifUtil, isUseCache);
			} else if (resultCode == GET_AIDOU_BY_GAME_RESULT_CODE) {
				WinaidouUtil.winaidou(this, uid, token, "1", 13, 30, gifUtil, isUseCache);
			} else if (resultCode == GET_AIDOU_BY_ADVERT_RESULT_CODE) {
				WinaidouUtil.winaidou(this, uid, token, String.valueOf(this.headAdvertUtil.getAdvertInfo().getAdid()), 10, 30, null, isUseCache);
			}
		} else {
			// Logged out, the overlay asks the user to receive the reward. A share needs a
			// channel, and any other code except RESULT_CANCELED also shows it.
			if (resultCode == GET_AIDOU_BY_SHARE_RESULT_CODE) {
				if (channel != null) {
					setCustomGetAidouDialogLLVisibility(View.VISIBLE);
					getAidouBtnTV.setText(getString(R.string.get_aidou_receive_btn));
				}
			} else if (resultCode != RESULT_CANCELED) {
				setCustomGetAidouDialogLLVisibility(View.VISIBLE);
				getAidouBtnTV.setText(getString(R.string.get_aidou_receive_btn));
			}
		}
	}
	
	public void setCustomGetAidouDialogLLVisibility(int visibility) {
		customGetAidouDialogLL.setVisibility(visibility);
		// Showing the overlay disables the entry rows and the advert; any other visibility
		// re-enables them.
		if (visibility == View.VISIBLE) {
			setClickableAndFocusable(false);
		} else {
			setClickableAndFocusable(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is always consumed here so the default handling does not close the activity; other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backProcess();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void backProcess() {
		endTime = System.currentTimeMillis();
		// A press 3000 ms or more after the last first press resets isExit and starts a new
		// window. For example, with a first press at 0, a second press at 2500 exits, while a
		// second press at 3200 counts as a new first press.
		if ((endTime - startTime)  >= 3000) {
			isExit = false;
		}
		
		if (!isExit) {
			startTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
			isExit = true;
		} else {
			if (!isCalledOffline) {
				isCalledOffline = true;
				// When the wifi API reports the online-success state, the session is ended first,
				// by logout for a logged-in user or offlineClearToken otherwise; in any other
				// state the app exits directly.
				if (WifiApi.getNetworkState(this) == NetworkState.WIFI_CHINANET_ONLINE_SUCCESS) {
					if (UserUtil.getLoginState(this) == UserUtil.LOGIN) {
						UserUtil.logout(this, true, true, false, null, null, null);
					} else {
						LoginUtil.offlineClearToken(this, 1, true, true, false);
					}
				} else {
					ExitUtil.exit();
				}
			}
		}
	}
}
