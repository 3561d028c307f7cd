/*
 * Lets a logged-in user change their password. onCreate shows the stored mobile number and wires
 * the back and confirm buttons; confirm runs changepassword only when the login state is LOGIN,
 * and otherwise opens the login screen and closes. changepassword checks the network and validates
 * the three fields on the UI thread. An AsyncTask then sends the old and new passwords with the
 * user's id and token to the modifyPassword endpoint and parses the JSON reply. onPostExecute
 * stops the loading animation and maps the reply code to a toast, saving a refreshed token on
 * success and clearing the stored login on 404.
 */
package com.velmeren.iwifi;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.data.ResponseChangePasswordInfo;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;

import java.util.concurrent.Executors;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends AbstractTemplateActivity {
	private TextView titleTv;
	private ImageView backIV;
	private EditText oldPasswordEt;
	private EditText newPasswordEt;
	private EditText confirmPasswordEt;
	private Button confirmBtn;
	private TextView usernameTv;
	private LoadingGifUtil gifUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		
		gifUtil = new LoadingGifUtil(this);
		backIV = (ImageView) findViewById(R.id.left_iv);
		backIV.setImageResource(R.drawable.back);
		
		// The mobile number is shown read-only; with no stored user or a null number the label
		// gets an empty string instead of null.
		String username = null;
		if (UserUtil.getUserInfo(this) != null) {
			username = UserUtil.getUserInfo(this).getMobile();
		}
		
		if (username == null) {
			username = "";
		}
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.password_reset_label);
		usernameTv = (TextView) findViewById(R.id.username_tv);
		usernameTv.setText(username);
		oldPasswordEt = (EditText) findViewById(R.id.old_password_et);
		newPasswordEt = (EditText) findViewById(R.id.new_password_et);
		confirmPasswordEt = (EditText) findViewById(R.id.confirm_password_et);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a login there is no uid or token to send, so the user is sent to log in
				// and this screen is closed.
				if (UserUtil.getLoginState(ChangePasswordActivity.this) == UserUtil.LOGIN) {
					changepassword();
				} else {
					Intent intent = new Intent(ChangePasswordActivity.this, FujianLoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	public void changepassword() {
		// Offline, a prompt screen titled with the change-password label is opened and this
		// activity finishes, so no validation runs.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			PromptUtil.startPromptActivity(this, getString(R.string.change_password_title));
			finish();
		} else {
			// Checks run in order and stop at the first failure with a single toast: new empty,
			// old empty, confirm empty, new equal to old, new differing from confirm, then length.
			// For example, old "abc123" with new and confirm "abc12" passes the earlier checks but
			// fails the length rule, because 5 is below 6.
			if (newPasswordEt.getText().toString().equals("")) {
				Toast.makeText(this, "新密码为空", Toast.LENGTH_LONG).show();
			} else if (oldPasswordEt.getText().toString().equals("")) {
				Toast.makeText(this, "旧密码为空", Toast.LENGTH_LONG).show();
			} else if (confirmPasswordEt.getText().toString().equals("")) {
				Toast.makeText(this, "确认密码为空", Toast.LENGTH_LONG).show();
			} else if (newPasswordEt.getText().toString().equals(oldPasswordEt.getText().toString())) {
				Toast.makeText(this, "新旧密码不能一样", Toast.LENGTH_LONG).show();
			} else if (!(newPasswordEt.getText().toString().equals(confirmPasswordEt.getText().toString()))) {
				Toast.makeText(this, "新密码与确认密码不一致", Toast.LENGTH_LONG).show();
			} else if (!((newPasswordEt.getText().toString().length() >= 6) && (newPasswordEt.getText().toString().length() <= 20)
					&& (oldPasswordEt.getText().toString().length() >= 6) && (oldPasswordEt.getText().toString().length() <= 20)
					&& (confirmPasswordEt.getText().toString().length() >= 6) && (confirmPasswordEt.getText().toString().length() <= 20))){
				// Reached when any field is shorter than 6 or longer than 20 characters; lengths
				// of exactly 6 and 20 pass.
				Toast.makeText(this, "密码的长度必须是6-20位", Toast.LENGTH_LONG).show();
			} else {
				// The isRunning guards here and in onPostExecute keep the animation from being
				// started twice or stopped when it is not running.
				if (!gifUtil.isRunning()) {
					gifUtil.startLoading();
				}
				
				// info stays null when the base URL is empty, no user is stored, the HTTP status
				// is not 200, the body is null or the JSON does not parse, and onPostExecute then
				// shows the generic load error.
				new AsyncTask<Object, Integer, ResponseChangePasswordInfo> () {
					@Override
					protected ResponseChangePasswordInfo doInBackground(
							Object... params) {
						ResponseChangePasswordInfo info = null;
						HttpUtil util = new HttpUtil();
						String url = UserUtil.getApiUrl(ChangePasswordActivity.this);
						if (url != null && url.length() >= 1) {
							// Joins the endpoint path with exactly one slash: a base ending in "/"
							// gets "app/user/modifyPassword.api", and any other base gets
							// "/app/user/modifyPassword.api".
							if (url.substring(url.length() - 1, url.length()).equals("/")) {
								url = url + "app/user/modifyPassword.api";
							} else {
								url = url + "/app/user/modifyPassword.api";
							}
							UserInfo userInfo = UserUtil.getUserInfo(ChangePasswordActivity.this);
		    				if (userInfo != null) {
		    					// Both passwords are percent-encoded with Uri.encode, so
		    					// characters such as "&" or "=" in a password cannot split the
		    					// query string; uid and token are appended as they are.
		    					url += "?uid=" + userInfo.getId() + "&token=" + userInfo.getToken() +
		    							"&oldpassword=" + Uri.encode(oldPasswordEt.getText().toString()) +
		    							"&newpassword=" + Uri.encode(newPasswordEt.getText().toString());
								ResponseInfo resInfo = util.httpClientPostReturnJson(ChangePasswordActivity.this, url);
								// Only the HTTP status is checked here; the business code inside
								// the JSON is examined separately in onPostExecute.
								if (resInfo.getResponseCode() == 200) {
				                    String returnStr = resInfo.getResponseStr();
				                    if (returnStr != null) {
				                    	Gson gson = GsonUtil.getGsonInstance();
										try {
											info = gson.fromJson(returnStr, ResponseChangePasswordInfo.class);
										} catch (JsonSyntaxException e) {
											e.printStackTrace();
										} catch (JsonParseException e) {
											e.printStackTrace();
										}
				                    }
				                }
		    				}
						}
						return info;
					}
					
					@Override
					protected void onPostExecute(ResponseChangePasswordInfo result) {
						if (gifUtil.isRunning()) {
							gifUtil.stopLoading();
						}

						if (result != null) {
							if (result.getCode() == 200) {
								Toast.makeText(ChangePasswordActivity.this, getString(R.string.change_password_success), Toast.LENGTH_LONG).show();
								// finish only schedules the close, so the activity is still a
								// usable Context for saving the new token below; the stored user
								// keeps its old token if the reply carries none.
								finish();
								if (result.getData() != null && result.getData().getToken() != null) {
									UserInfo info = UserUtil.getUserInfo(ChangePasswordActivity.this);
									if (info != null) {
										info.setToken(result.getData().getToken());
										UserUtil.saveUserInfo(ChangePasswordActivity.this, info);
									}
								}
							} else if (result.getCode() == 404) {
		    					// 404 is treated as an invalid token, so the stored login is
		    					// cleared and the next attempt goes through the login screen.
		    					Toast.makeText(ChangePasswordActivity.this, getString(R.string.token_error), Toast.LENGTH_LONG).show();
		    					UserUtil.logoutSharedPreferences(ChangePasswordActivity.this);
		    				} else if (result.getCode() == 400) {
		    					Toast.makeText(ChangePasswordActivity.this, getString(R.string.param_error), Toast.LENGTH_LONG).show();
		    				} else if (result.getCode() == 500) {
		    					Toast.makeText(ChangePasswordActivity.this, getString(R.string.system_error), Toast.LENGTH_LONG).show();
		    				} else if (result.getCode() == 406) {
		    					Toast.makeText(ChangePasswordActivity.this, getString(R.string.old_password_error), Toast.LENGTH_LONG).show();
		    				}  else {
		    					Toast.makeText(ChangePasswordActivity.this, result.getMessage() + "", Toast.LENGTH_LONG).show();
		    				}
						} else {
							Toast.makeText(ChangePasswordActivity.this, getString(R.string.load_error) + "", Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(result);
					}
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}
	
	@Override
	 protected void onPause() {
	    super.onPause();
	    // Reports page pause and resume to the Umeng analytics agent so that session time is
	    // tracked for this screen.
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
	}
}
