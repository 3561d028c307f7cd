/*
 * Sends two kinds of user action to the app's server on background threads and handles the JSON
 * reply on the main thread. Each method builds a request URL from the stored API base, adds a path
 * and query parameters, and POSTs it through HttpUtil. It then parses the body with the shared
 * Gson instance and turns the returned code into UI feedback: 200 may show or hide the reward
 * dialog in EarnAidouActivity, 404 clears the stored login, 400 and 500 show fixed messages, and
 * other codes show the server's message. A null result shows a load-failure message. winaidou also
 * drives an optional loading animation, while shareAP refreshes the user info after a successful
 * share.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.EarnAidouActivity;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponseSimpleInfo;
import com.velmeren.iwifi.data.ResponseWinscoreInfo;
import com.velmeren.iwifi.data.UserInfo;

import java.util.concurrent.Executors;

public class WinaidouUtil {

	/**
	 * 获取用户捡豆数
	 * @param context
	 * @param uid
	 * @param token
	 * @param recid
	 * @param action
	 * @param aidou
	 * @param gifUtil
	 * @param isShowDialog
	 */
	public static void winaidou(final Context context, final String uid, final String token, final String recid, 
			final int action, final int aidou, final LoadingGifUtil gifUtil, final boolean isShowDialog){
		// With no network, nothing happens at all: there is no request, no animation and no toast.
		if(NetworkUtil.isNetworkAvailable(context)){
			// The animation starts only if it is not already running, so overlapping calls do not
			// restart it; onPostExecute stops it.
			if (gifUtil != null && !gifUtil.isRunning()) gifUtil.startLoading();
			new AsyncTask<Object, Integer, ResponseWinscoreInfo>(){

				@Override
				protected ResponseWinscoreInfo doInBackground(Object... arg0) {
					ResponseWinscoreInfo responseWinscoreInfo = null;
					HttpUtil httpUtil = new HttpUtil();
					// 得到请求的url
					String reqUrl = UserUtil.getApiUrl(context);
					// The base URL, uid and token must all be non-empty; otherwise no request is
					// made and the null result is reported as a load error.
					if(reqUrl != null && reqUrl.length()>= 1 
							&& uid != null && !uid.equals("") 
							&& token != null && !token.equals("")){
						// Joins the parts with exactly one slash, so a base of "x/" and a base of
						// "x" both give "x/app/user/winaidou.api".
						String lastchar = reqUrl.substring(reqUrl.length() -1, reqUrl.length());
						if(lastchar.equals("/")){
							reqUrl += "app/user/winaidou.api";
						}else{
							reqUrl += "/app/user/winaidou.api";
						}
						// 拼参数，uid和token不能为空
						reqUrl += "?uid=" + uid
								+ "&token=" + token
								+ "&recid=" + recid
								+ "&action=" + action
								+ "&aidou=" + aidou;
						
						// Only an HTTP 200 reply with a non-null body is parsed; any other status
						// leaves the result null.
						ResponseInfo responseInfo = httpUtil.httpClientPostReturnJson(context, reqUrl);
						if(responseInfo.getResponseCode() == 200){
							String responseStr = responseInfo.getResponseStr();
							if(responseStr != null){
								Gson gson = GsonUtil.getGsonInstance();
								// Gson's JsonSyntaxException is a subclass of JsonParseException,
								// so the first catch takes syntax errors and the second takes
								// other parse errors; both leave the result null.
								try {
									responseWinscoreInfo = gson.fromJson(responseStr, ResponseWinscoreInfo.class);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();//解析错误
								} catch (JsonParseException e) {
									e.printStackTrace();//解析错误
								}		
							}
						} 
					}
					return responseWinscoreInfo;
				}
				
				@Override
				protected void onPostExecute(ResponseWinscoreInfo result) {
					// Runs on the main thread and stops the animation before any branch, so it
					// stops for every outcome, including a null result.
					if (gifUtil != null && gifUtil.isRunning()) gifUtil.stopLoading();
					if(result != null){
						// This is the server's code inside the JSON body, separate from the HTTP
						// status already checked to be 200.
						if(result.getCode() == 200){
							// The dialog is changed only when an EarnAidouActivity instance is
							// available; isShowDialog true shows it and false hides it.
							if(EarnAidouActivity.getInstance() != null){
								EarnAidouActivity.getInstance().setCustomGetAidouDialogLLVisibility(isShowDialog ? View.VISIBLE : View.GONE);
							}
						}else if(result.getCode() == 201){
							// 201：不提示
						}else if(result.getCode() == 404){
							// Code 404 is treated as a token error: the message is shown and the
							// stored login is cleared, so later login checks see the user as
							// logged out.
							Toast.makeText(context, context.getString(R.string.token_error), Toast.LENGTH_LONG).show();
							UserUtil.logoutSharedPreferences(context);
						}else if(result.getCode() == 400){
							Toast.makeText(context, context.getString(R.string.param_error), Toast.LENGTH_LONG).show();
						}else if(result.getCode() == 500){
							Toast.makeText(context, context.getString(R.string.system_error), Toast.LENGTH_LONG).show();
						}else{
							//异常
							Toast.makeText(context, result.getMessage() + "", Toast.LENGTH_LONG).show();
						}
					}else{
						// 加载失败
						Toast.makeText(context, context.getString(R.string.load_error) + "", Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(result);
				}
				
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	/**
	 * 分享路由器
	 * @param ctx
	 * @param uid
	 * @param token
	 * @param channel weibo/qq/weixin/friends
	 * @param type
	 * @param recid 为-1时不传
	 * @param shareContent
	 * @param isShowDialog 是否显示红包对话框
	 */
	public static void shareAP(final Context ctx, final String uid, final String token, 
			final String channel, final String type, final int recid, final String shareContent , final boolean isShowDialog){
		// Unlike winaidou, there is no network check and no loading animation; the task always
		// starts.
		new AsyncTask<Object, Integer, ResponseSimpleInfo>(){

			@Override
			protected ResponseSimpleInfo doInBackground(Object... arg0) {
				ResponseSimpleInfo responseSimpleInfo = null;
				
				String channeluid = "";
				String channeltoken = "";

				// The channel picks the credential pair sent to the server, and "weixin" and
				// "friends" share one pair. Any other value sends both as empty strings. A null
				// channel throws here on the background thread.
				if(channel.equals("weibo")){
					channeluid = "YOUR_WEIBO_APP_KEY";
					channeltoken = "YOUR_WEIBO_APP_SECRET";
				}else if(channel.equals("qq")){
					channeluid = "YOUR_QQ_APP_ID";
					channeltoken = "YOUR_QQ_APP_KEY";
				}else if(channel.equals("weixin") || channel.equals("friends")){
					channeluid = "YOUR_WEIXIN_APP_ID";
					channeltoken = "YOUR_WEIXIN_APP_SECRET";
				}
				HttpUtil httpUtil = new HttpUtil();
				// 得到请求的url
				String reqUrl = UserUtil.getApiUrl(ctx);
				// Same precondition as winaidou: a non-empty base, uid and token are needed, or
				// the result stays null.
				if(reqUrl != null && reqUrl.length()>= 1 
						&& uid != null && !uid.equals("") 
						&& token != null && !token.equals("")){
					String lastchar = reqUrl.substring(reqUrl.length() -1, reqUrl.length());
					if(lastchar.equals("/")){
						reqUrl += "app/sys/shareAP.api";
					}else{
						reqUrl += "/app/sys/shareAP.api";
					}
					// 拼参数，uid和token不能为空
					reqUrl += "?uid=" + uid
							+ "&token=" + token
							+ "&channel=" + channel
							+ "&channeluid=" + channeluid
							+ "&channeltoken=" + channeltoken
							+ "&type=" + type
							+ "&content=" + Uri.encode(shareContent);
					// A recid of -1 means the parameter is left out; for example, 7 adds
					// "&recid=7" and -1 adds nothing. Only the content value is URL-encoded.
					if (recid != -1) {
						reqUrl += "&recid=" + recid;
					}
					
					ResponseInfo responseInfo = httpUtil.httpClientPostReturnJson(ctx, reqUrl);
					if(responseInfo.getResponseCode() == 200){
						String responseStr = responseInfo.getResponseStr();
						if(responseStr != null){
							Gson gson = GsonUtil.getGsonInstance();
							try {
								responseSimpleInfo = gson.fromJson(responseStr, ResponseSimpleInfo.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();//解析错误
							} catch (JsonParseException e) {
								e.printStackTrace();//解析错误
							}		
						}
					} 
				}
				return responseSimpleInfo;
			}
			
			@Override
			protected void onPostExecute(ResponseSimpleInfo result) {
				// Unlike winaidou, code 201 has no silent branch here, so it falls into the final
				// else and shows the server's message.
				if(result != null){
					if(result.getCode() == 200){
						if(EarnAidouActivity.getInstance() != null){
							EarnAidouActivity.getInstance().setCustomGetAidouDialogLLVisibility(isShowDialog ? View.VISIBLE : View.GONE);
						}
						
						// 重新拉取userinfo
						UserInfo userInfo = UserUtil.getUserInfo(ctx);
						// Fetches the user info again over the network, using the stored id and
						// token, so the stored balance catches up after the share; this is skipped
						// when no user is stored.
						if(userInfo != null){
							UserUtil.getUserInfoFromNetwork(ctx, userInfo.getId(), userInfo.getToken(), UserUtil.UPDATE_USER_INFO_TYPE, null);
						}
					}else if(result.getCode() == 404){
						Toast.makeText(ctx, ctx.getString(R.string.token_error), Toast.LENGTH_LONG).show();
						UserUtil.logoutSharedPreferences(ctx);
					}else if(result.getCode() == 400){
						Toast.makeText(ctx, ctx.getString(R.string.param_error), Toast.LENGTH_LONG).show();
					}else if(result.getCode() == 500){
						Toast.makeText(ctx, ctx.getString(R.string.system_error), Toast.LENGTH_LONG).show();
					}else{
						//异常
						Toast.makeText(ctx, result.getMessage() + "", Toast.LENGTH_LONG).show();
					}
				}else{
					// 加载失败
					Toast.makeText(ctx, ctx.getString(R.string.load_error) + "", Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
}
