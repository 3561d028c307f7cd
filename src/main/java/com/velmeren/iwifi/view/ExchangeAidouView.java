/*
 * Binds the exchange screen's widgets, which it looks up in the given activity, and fills in the
 * user's bean balances from the stored user info. It runs two network actions on AsyncTasks: a
 * vie-card request and an exchange request whose count comes from the times field. Each action
 * builds a URL from the configured API base plus uid and token, posts it, parses the JSON reply
 * with Gson and, back on the UI thread, hides the loading animation and the dialog panel before
 * mapping the reply code to a toast or a card update. The vie-card code and message are kept in
 * fields, and most codes start a Timer whose ticks reach the main thread through a weakly-held
 * Handler and drive a countdown on the card text. While the dialog panel is shown, the card text
 * and the exchange button are disabled.
 */
package com.velmeren.iwifi.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.AbstractTemplateActivity;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.data.ResponseExchangeAidouInfo;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponseSimpleInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class ExchangeAidouView {
	private boolean clickableAndFocusable;

	/**
	 * Click and focus are switched together on both triggers, so neither can be tapped or reached
	 * by keyboard while the panel covers them.
	 */
	private void setClickableAndFocusable(boolean clickableAndFocusable) {
		this.clickableAndFocusable = clickableAndFocusable;
		qiangCardTv.setClickable(clickableAndFocusable);
		qiangCardTv.setFocusable(clickableAndFocusable);
		exchangeBtn.setClickable(clickableAndFocusable);
		exchangeBtn.setFocusable(clickableAndFocusable);
	}

	/**
	 * Keeps the panel and the two triggers in opposite states: VISIBLE disables the triggers, and
	 * any other value, GONE as used here, enables them.
	 */
	private void setCustomExchangeDialogLLVisibility(int visibility) {
		customExchangeDialogLL.setVisibility(visibility);
		setClickableAndFocusable(visibility == View.VISIBLE ? false : true);
	}

	private static final int PAGE_COUNT = 3;
	private LinearLayout customExchangeDialogLL;
	private ProgressDialog dialog;
	private TextView qiangCardTv, exchangedaidouTV, availableTimesTV;
	private Button exchangeBtn, dialogExchangeBtn, cancelBtn;
	private TextView myAidouTV, titleTV;
	private EditText timesET;
	private ImageView addIv, subtractIv;
	private UserInfo mUserInfo;
	private AbstractTemplateActivity mActivity;
	private int countdown;
	private Timer timer;
	private TimerTask task;
	private long lastTime, curTime;
	private LoadingGifUtil gifUtil;
	private String qiangMsg;
	private int qiangResultCode;

	public Button getDialogExchangeBtn() {
		return dialogExchangeBtn;
	}

	public Button getCancelBtn() {
		return cancelBtn;
	}

	public EditText getTimesET() {
		return timesET;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so ticks
	 * sent from the Timer thread are handled on that thread, where the widgets are updated.
	 */
	private MyHandler timerHandler = new MyHandler(this);
	private static final int MSG_WHAT_UPDATE = 1;
	/**
	 * The view is held only weakly, so queued tick messages do not keep it alive, and ticks that
	 * arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<ExchangeAidouView> mView;
		MyHandler(ExchangeAidouView view) {
			mView = new WeakReference<ExchangeAidouView>(view);
		}
		@Override
		public void handleMessage(Message msg) {
			ExchangeAidouView theView = mView.get();
			if (theView != null) {
				// Trace: startTimer sets countdown to 3, ticks at 0.8, 1.8 and 2.8 s show 3, 2 and
				// 1, and the tick at 3.8 s finds 0, stops the timer and shows the stored result
				// again.
				if(theView.countdown==0) {			
					theView.stopTimer();
					theView.setQiangCardTxt();
				} else {
					theView.setCountDownTxt();
					theView.countdown--;
				}
			}
		}
	};
	public ExchangeAidouView(AbstractTemplateActivity activity) {
		qiangCardTv = (TextView) activity.findViewById(R.id.qiang_card_tv);
		qiangCardTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Taps are ignored while a countdown runs and after a result of 200 or -2. Both
				// fields start at 0, so the first tap always goes through.
				if(countdown==0 && qiangResultCode!=200 && qiangResultCode!=-2){
					vieCard();
				}				
			}
		});

		mActivity = activity;
		gifUtil = new LoadingGifUtil(mActivity);
		exchangeBtn = (Button) activity.findViewById(R.id.exchange_btn);
		exchangeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCustomExchangeDialogLLVisibility(View.VISIBLE);
			}
		});
		addIv = (ImageView) activity.findViewById(R.id.add_iv);
		addIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An emptied field counts as 0.
				String text = timesET.getText().toString();
				int times = text.length() == 0 ? 0 : Integer.parseInt(text);
				timesET.setText(times + 1 + "");
			}
		});
		subtractIv = (ImageView) activity.findViewById(R.id.subtract_iv);
		subtractIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An emptied field counts as 0.
				String text = timesET.getText().toString();
				int times = text.length() == 0 ? 0 : Integer.parseInt(text);
				timesET.setText(times - 1 + "");
			}
		});
		dialogExchangeBtn = (Button) activity
				.findViewById(R.id.dialog_exchange_btn);
		dialogExchangeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exchange();
			}
		});
		cancelBtn = (Button) activity.findViewById(R.id.dialog_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCustomExchangeDialogLLVisibility(View.GONE);
			}
		});
		
		// A number input type makes the soft keyboard offer only digits.
		timesET = (EditText)activity.findViewById(R.id.times_et);
		timesET.setInputType(InputType.TYPE_CLASS_NUMBER);
		titleTV = (TextView) activity.findViewById(R.id.title_tv);
		titleTV.setText(R.string.exchange_title);
		myAidouTV = (TextView) activity.findViewById(R.id.my_aidou_tv);
		exchangedaidouTV = (TextView) activity
				.findViewById(R.id.exchangeaidou_tv);
		availableTimesTV = (TextView) activity
				.findViewById(R.id.available_times_tv);

		customExchangeDialogLL = (LinearLayout) activity
				.findViewById(R.id.exchange_dialog_ll);

		// The balances are first shown from the stored copy, and then a network refresh of the
		// user info is requested.
		setUserInfo();
		if (mUserInfo != null)
			UserUtil.getUserInfoFromNetwork(mActivity, mUserInfo.getId(),
					mUserInfo.getToken(), UserUtil.UPDATE_USER_INFO_TYPE, null);
		
		// Starting hidden also enables the card text and the exchange button.
		setCustomExchangeDialogLLVisibility(View.GONE);
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	/**
	 * With no stored user, all three fields are blanked. If both count getters return numbers,
	 * they are added before the string conversion, so 2 and 3 show "5".
	 */
	public void setUserInfo() {
		mUserInfo = UserUtil.getUserInfo(mActivity);
		if (mUserInfo != null) {
			exchangedaidouTV.setText(mUserInfo.getExchangeaidou() + "");
			myAidouTV.setText(mUserInfo.getAidou() + "");
			availableTimesTV.setText(mUserInfo.getConntimes() + mUserInfo.getToadytimes() + "");
		} else {
			exchangedaidouTV.setText("");
			myAidouTV.setText("");
			availableTimesTV.setText("");
		}
	}
	/**
	 * Does nothing while a timer exists. Otherwise it resets countdown to 3 and schedules the
	 * first tick after 800 ms, then one every 1000 ms.
	 */
	private void startTimer() {
		if (timer == null) {
			countdown = 3;
			timer = new Timer();
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						timerHandler.sendEmptyMessage(MSG_WHAT_UPDATE);
					}
				};
			}
			timer.schedule(task, 800, 1 * 1000);
		}
	}

	/**
	 * The task is nulled because a cancelled TimerTask cannot be scheduled again, so the next
	 * startTimer builds a fresh one. Removing queued ticks stops a late message from decrementing
	 * or repainting after the stop.
	 */
	private void stopTimer() {
		if (timer != null) {
			task.cancel();
			task = null;
			timer.cancel();
			timer.purge();
			timer = null;
			timerHandler.removeMessages(MSG_WHAT_UPDATE);
		}
	}
	
	/**
	 * With countdown at 2, this shows "2" followed by the countdown suffix string.
	 */
	private void setCountDownTxt() {
		this.qiangCardTv.setTextColor(mActivity.getResources().getColor(R.color.white));
		qiangCardTv.setText(countdown + mActivity.getResources().getString(R.string.qiang_card_countdown_suffix));
		this.qiangCardTv.setBackgroundResource(R.drawable.press_before_circle_bg);
	}
	
	/**
	 * Every branch shows qiangMsg. Only the styling differs: 200 is red, -2 uses the after-press
	 * background, and all other codes are dark text on the before-press background.
	 */
	private void setQiangCardTxt() {
		if(qiangResultCode==200){
			this.qiangCardTv.setTextColor(mActivity.getResources().getColor(R.color.red_242_73_73));
			qiangCardTv.setText(qiangMsg);
			this.qiangCardTv.setBackgroundResource(R.drawable.press_before_circle_bg);
		} else if(qiangResultCode==-1){
			this.qiangCardTv.setTextColor(mActivity.getResources().getColor(R.color.black_51));
			qiangCardTv.setText(qiangMsg);
			this.qiangCardTv.setBackgroundResource(R.drawable.press_before_circle_bg);
		} else if(qiangResultCode==-2){
			this.qiangCardTv.setTextColor(mActivity.getResources().getColor(R.color.black_51));
			qiangCardTv.setText(qiangMsg);
			this.qiangCardTv.setBackgroundResource(R.drawable.press_after_circle_bg);
		} else {
			this.qiangCardTv.setTextColor(mActivity.getResources().getColor(R.color.black_51));
			qiangCardTv.setText(qiangMsg);
			this.qiangCardTv.setBackgroundResource(R.drawable.press_before_circle_bg);
		}
	}
	
	/**
	 * Without a network connection, this opens the prompt screen titled with the exchange title
	 * and finishes the activity. Otherwise it shows the loading animation and posts the vie-card
	 * request.
	 */
	public void vieCard() {
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {
			PromptUtil.startPromptActivity(mActivity,
					mActivity.getString(R.string.exchange_title));
			mActivity.finish();
		} else {
			if (!gifUtil.isRunning()) {
				gifUtil.startLoading();
			}
			AsyncTask<Object, Integer, ResponseSimpleInfo> getExchange = new AsyncTask<Object, Integer, ResponseSimpleInfo>() {
				@Override
				protected ResponseSimpleInfo doInBackground(Object... params) {
					ResponseSimpleInfo info = null;

					HttpUtil util = new HttpUtil();
					String url = UserUtil.getApiUrl(mActivity);
					// A missing or empty API base returns null, which onPostExecute reports with
					// the load_error toast.
					if (url == null || url.length() < 1) {
						return info;
					}
					// Exactly one slash joins the base and the path, whether or not the base
					// already ends in "/".
					if (url.substring(url.length() - 1, url.length()).equals(
							"/")) {
						url = url + "app/user/vieCard.api";
					} else {
						url = url + "/app/user/vieCard.api";
					}
					// The user is read again when the request is sent. With no stored user, the
					// result is null.
					UserInfo userInfo = UserUtil.getUserInfo(mActivity);
					if (userInfo != null) {
						url = url + "?uid=" + userInfo.getId() + "&token="
								+ userInfo.getToken();
					} else {
						return info;
					}
					ResponseInfo resInfo = util.httpClientPostReturnJson(
							mActivity, url);

					// A non-200 HTTP status, a null body or JSON that Gson rejects all leave info
					// null.
					if (resInfo.getResponseCode() == 200) {
						String returnStr = resInfo.getResponseStr();
						if (returnStr != null) {
							Gson gson = GsonUtil.getGsonInstance();
							try {
								info = gson.fromJson(returnStr,
										ResponseSimpleInfo.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
					}
					return info;
				}

				protected void onPostExecute(ResponseSimpleInfo result) {
					if (ExchangeAidouView.this.gifUtil.isRunning()) {
						ExchangeAidouView.this.gifUtil.stopLoading();
					}
					// The panel is hidden whatever the outcome, which re-enables the triggers.
					setCustomExchangeDialogLLVisibility(View.GONE);
					if (result != null) {						
						// The code and message are stored before branching, so replies of 404, 400
						// or 500 also update the click guard, but they neither repaint the card
						// nor start the countdown.
						qiangMsg = result.getMessage();
						qiangResultCode = result.getCode();
						if (result.getCode() == 404) {
							Toast.makeText(
									mActivity,
									mActivity.getString(R.string.token_error),
									Toast.LENGTH_LONG).show();
							// A 404 reply is treated as a token error: the stored login is cleared
							// after the toast.
							UserUtil.logoutSharedPreferences(mActivity);
						} else if (result.getCode() == 400) {
							Toast.makeText(
									mActivity,
									mActivity.getString(R.string.param_error),
									Toast.LENGTH_LONG).show();
						} else if (result.getCode() == 500) {
							Toast.makeText(
									mActivity,
									mActivity.getString(R.string.system_error),
									Toast.LENGTH_LONG).show();
						} else {
							// For other codes the card is repainted. A 200 reply then refreshes
							// the user info from the network, -2 does nothing more, and every
							// other code starts the countdown.
							setQiangCardTxt();
							Log.e("qiangResultCode", ""+qiangResultCode);
							Log.e("qiangMsg", ""+qiangMsg);
							if(qiangResultCode==200){
								UserInfo userInfo = UserUtil.getUserInfo(mActivity);
								if (userInfo != null) {
									UserUtil.getUserInfoFromNetwork(mActivity,
											userInfo.getId(), userInfo.getToken(),
											UserUtil.UPDATE_USER_INFO_TYPE, null);
								}
							} else if(qiangResultCode==-1){
								startTimer();
							} else if(qiangResultCode==-2){
								// no countdown for this result
							} else {
								startTimer();
							}
						}
					} else {
						Toast.makeText(
								mActivity,
								mActivity.getString(R.string.load_error),
								Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(result);
				}
			};
			// Each call runs on a newly created cached thread pool instead of the AsyncTask
			// default executor.
			getExchange.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	/**
	 * Called from the panel's exchange button. Unlike vieCard, it keeps no result code and starts
	 * no countdown.
	 */
	public void exchange() {// 兑换
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {
			PromptUtil.startPromptActivity(mActivity,
					mActivity.getString(R.string.exchange_title));
			mActivity.finish();
		} else {
			if (!gifUtil.isRunning()) {
				gifUtil.startLoading();
			}
			AsyncTask<Object, Integer, ResponseExchangeAidouInfo> getExchange = new AsyncTask<Object, Integer, ResponseExchangeAidouInfo>() {
				@Override
				protected ResponseExchangeAidouInfo doInBackground(
						Object... params) {
					ResponseExchangeAidouInfo info = null;

					HttpUtil util = new HttpUtil();
					String url = UserUtil.getApiUrl(mActivity);
					if (url == null || url.length() < 1) {
						return info;
					}
					if (url.substring(url.length() - 1, url.length()).equals(
							"/")) {
						url = url + "app/user/exchange.api";
					} else {
						url = url + "/app/user/exchange.api";
					}
					UserInfo userInfo = UserUtil.getUserInfo(mActivity);
					// eid is always sent as 0.
					int eid = 0;
					if (userInfo != null) {						
						// The times text is read when the request is built and is sent as typed,
						// without parsing.
						String times = timesET.getText().toString();
						url = url + "?uid=" + userInfo.getId() + "&token="
								+ userInfo.getToken() + "&eid=" + eid
								+ "&times=" + times;
					} else {
						return info;
					}
					ResponseInfo resInfo = util.httpClientPostReturnJson(
							mActivity, url);

					if (resInfo.getResponseCode() == 200) {
						String returnStr = resInfo.getResponseStr();
						if (returnStr != null) {
							Gson gson = GsonUtil.getGsonInstance();
							try {
								info = gson.fromJson(returnStr,
										ResponseExchangeAidouInfo.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
					}
					return info;
				}

				protected void onPostExecute(ResponseExchangeAidouInfo result) {
					if (ExchangeAidouView.this.gifUtil.isRunning()) {
						ExchangeAidouView.this.gifUtil.stopLoading();
					}
					setCustomExchangeDialogLLVisibility(View.GONE);
					if (result != null) {
						// 200 shows the success toast and refreshes the user info, 119 reports not
						// enough beans, 404 also clears the stored login, and any unlisted code
						// shows the server message through String.valueOf, which prints "null" for
						// a null message.
						if (result.getCode() == 200) {
							Toast.makeText(
									mActivity,
									mActivity
											.getString(R.string.exchange_success),
									Toast.LENGTH_LONG).show();

							UserInfo userInfo = UserUtil
									.getUserInfo(mActivity);
							if (userInfo != null) {
								UserUtil.getUserInfoFromNetwork(mActivity,
										userInfo.getId(), userInfo.getToken(),
										UserUtil.UPDATE_USER_INFO_TYPE, null);
							}
						} else if (result.getCode() == 119) {
							Toast.makeText(
									mActivity,
									mActivity
											.getString(R.string.not_enough_aidou),
									Toast.LENGTH_LONG).show();
						} else if (result.getCode() == 404) {
							Toast.makeText(
									mActivity,
									mActivity.getString(R.string.token_error),
									Toast.LENGTH_LONG).show();
							UserUtil.logoutSharedPreferences(mActivity);
						} else if (result.getCode() == 400) {
							Toast.makeText(
									mActivity,
									mActivity.getString(R.string.param_error),
									Toast.LENGTH_LONG).show();
						} else if (result.getCode() == 500) {
							Toast.makeText(
									mActivity,
									mActivity.getString(R.string.system_error),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									mActivity,
									String.valueOf(result.getMessage()),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								mActivity,
								mActivity.getString(R.string.load_error),
								Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(result);
				}
			};
			getExchange.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

}
