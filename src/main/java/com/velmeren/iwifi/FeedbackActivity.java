/*
 * Collects feedback text and an optional contact, then sends them to the server's feedback
 * endpoint on a background thread, with a loading animation shown until the reply arrives. The
 * submit button calls feedback(), which checks the network and the content before building the
 * request. The request URL is Configuration.prefix plus a fixed path and query parameters, with
 * uid and token added when a user is stored. The JSON reply is parsed into a ResponseSimpleInfo,
 * and onPostExecute stops the animation and turns its code into a toast; only success closes the
 * screen.
 */
package com.velmeren.iwifi;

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
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponseSimpleInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;

import java.util.concurrent.Executors;

public class FeedbackActivity extends AbstractTemplateActivity
{	
	private Button commitBtn;
	private EditText contactET;
	private EditText feedbackContentET;
	private ImageView backIV;
	private TextView titleTV;
	private LoadingGifUtil gifUtil;
	/** 意见反馈*/
	public void feedback()
	{
		// With no network, it opens a prompt screen under the feedback title and closes this one
		// instead of sending anything.
		if(!NetworkUtil.isNetworkAvailable(this))
		{
			PromptUtil.startPromptActivity(this, getString(R.string.feedback_title));
			finish();
			return;
		}
		// The check is on the trimmed text that is sent, so whitespace-only input counts as empty.
		if(feedbackContentET.getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "内容为空", Toast.LENGTH_LONG).show();
		}
		else
		{
			// Starts the animation only if it is not already running, so a second tap while a
			// request is pending does not start it twice.
			if(!gifUtil.isRunning())
				gifUtil.startLoading();
			new AsyncTask<Object, Integer, ResponseSimpleInfo>()
			{
				@Override
				protected ResponseSimpleInfo doInBackground(Object... params)
				{
					HttpUtil util = new HttpUtil();
					String url = Configuration.prefix;
					// Joins prefix and path with exactly one slash: prefix "x/" and prefix "x"
					// both give "x/app/sys/feedback.api".
					if(url.substring(url.length() - 1, url.length()).equals("/"))
					{
						url += "app/sys/feedback.api";
					}
					else
					{
						url += "/app/sys/feedback.api";
					}
					UserInfo userInfo = UserUtil.getUserInfo(FeedbackActivity.this);
					if(userInfo == null)
					{
						// Content and email are URI-encoded, so spaces or '&' in them stay inside
						// their parameter. The content is trimmed, matching the empty check above;
						// the email is sent as typed.
						url += "?type=" + 1 + "&content=" + Uri.encode(feedbackContentET.getText().toString().trim()) + "&email=" + Uri.encode(contactET.getText().toString());
					}
					else
					{
						url += "?uid=" + userInfo.getId() + "&token="+ userInfo.getToken() 
							  + "&type=" + 1 + "&content=" + Uri.encode(feedbackContentET.getText().toString().trim()) + "&email=" + Uri.encode(contactET.getText().toString());
					}
					// The whole request is the built URL; no separate body is passed.
					ResponseInfo resInfo = util.httpClientPostReturnJson(FeedbackActivity.this, url);
					// Only an HTTP 200 with a non-null body gets parsed. Every other case falls
					// through to return null, which onPostExecute reports as a load error.
					if(resInfo.getResponseCode() == 200)
					{
						String returnStr = resInfo.getResponseStr();
						if(returnStr != null)
						{
							Gson gson = GsonUtil.getGsonInstance();
							ResponseSimpleInfo responseSimpleInfo = null;
							// Malformed JSON is only logged and leaves responseSimpleInfo null, so
							// it ends on the same load-error path.
							try
							{
								responseSimpleInfo = gson.fromJson(returnStr, ResponseSimpleInfo.class);
							} 
							catch (JsonSyntaxException e)
							{
								e.printStackTrace();
							}
							catch (JsonParseException e)
							{
								e.printStackTrace();
							}
							return responseSimpleInfo;
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(ResponseSimpleInfo result)
				{
					if(gifUtil.isRunning())
						gifUtil.stopLoading();
					if(result != null)
					{
						// This is the code inside the JSON body, not the HTTP status. 200 shows
						// success and closes the screen, and 400 and 500 show fixed messages. Any
						// other code shows the server's message; appending "" turns a null message
						// into the text "null".
						if(result.getCode() == 200)
						{
							Toast.makeText(FeedbackActivity.this, getString(R.string.commit_success), Toast.LENGTH_LONG).show();
							finish();
						}
						else if(result.getCode() == 404)
						{
							// The token was rejected, so the stored login is cleared through
							// logoutSharedPreferences. The screen stays open.
							Toast.makeText(FeedbackActivity.this, getString(R.string.token_error), Toast.LENGTH_LONG).show();
							UserUtil.logoutSharedPreferences(FeedbackActivity.this);
						}
						else if(result.getCode() == 400)
						{
							Toast.makeText(FeedbackActivity.this, getString(R.string.param_error), Toast.LENGTH_LONG).show();
						}
						else if(result.getCode() == 500)
						{
							Toast.makeText(FeedbackActivity.this, getString(R.string.system_error), Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(FeedbackActivity.this, result.getMessage() + "", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(FeedbackActivity.this, getString(R.string.load_error) + "", Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(result);
				}
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_view);
		gifUtil = new LoadingGifUtil(this);
		commitBtn = (Button)findViewById(R.id.commit_btn);
		contactET = (EditText)findViewById(R.id.e_mail_et);
		feedbackContentET = (EditText)findViewById(R.id.feedback_content_et);
		backIV = (ImageView) findViewById(R.id.left_iv);
		backIV.setImageResource(R.drawable.back);
		backIV.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.feedback_title);
		commitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				feedback();
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
