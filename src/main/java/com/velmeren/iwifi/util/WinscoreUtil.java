/*
 * Reports a bean reward for a downloaded app to the server in the background. It uses the stored
 * user's id and token rather than passed-in credentials, with a fixed action of 11. The URL is
 * built and posted the same way as in WinaidouUtil, and the reply is parsed with the shared Gson
 * instance. Only code 404 has an effect, clearing the stored login, and no message is shown for
 * any outcome. An optional loading animation runs for the life of the request.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponseWinscoreInfo;
import com.velmeren.iwifi.data.UserInfo;

import java.util.concurrent.Executors;

public class WinscoreUtil {
	/**
	 * 给下载的App捡豆
	 * @param context
	 * @param recid
	 * @param appid
	 * @param aidou
	 * @param gifUtil
	 */
	public static void winscore(final Context context, final String recid, final String appid, final String aidou, final LoadingGifUtil gifUtil){
		if(NetworkUtil.isNetworkAvailable(context)){
			if (gifUtil != null && !gifUtil.isRunning()) gifUtil.startLoading();
			new AsyncTask<Object, Integer, ResponseWinscoreInfo>(){

				@Override
				protected ResponseWinscoreInfo doInBackground(Object... arg0) {
					ResponseWinscoreInfo responseWinscoreInfo = null;
					HttpUtil httpUtil = new HttpUtil();
					// 得到请求的url
					String reqUrl = UserUtil.getApiUrl(context);
					// Only the base URL is checked here, because the credentials come from the
					// stored UserInfo below.
					if(reqUrl != null && reqUrl.length()>= 1){
						String lastchar = reqUrl.substring(reqUrl.length() -1, reqUrl.length());
						if(lastchar.equals("/")){
							reqUrl += "app/user/winscore.api";
						}else{
							reqUrl += "/app/user/winscore.api";
						}
						UserInfo userInfo = UserUtil.getUserInfo(context);
						// With no stored user, no request is sent and the null result is ignored
						// silently.
						if(userInfo != null){
							// 拼参数
							reqUrl += "?uid=" + userInfo.getId()
									+ "&token=" + userInfo.getToken()
									+ "&recid=" + recid
									+ "&action=11"
									+ "&appid=" + appid
									+ "&aidou=" + aidou;
							
							ResponseInfo responseInfo = httpUtil.httpClientPostReturnJson(context, reqUrl);
							// Only an HTTP 200 reply with a body is parsed; any other status or a
							// JSON error leaves null.
							if(responseInfo.getResponseCode() == 200){
								String responseStr = responseInfo.getResponseStr();
								if(responseStr != null){
									Gson gson = GsonUtil.getGsonInstance();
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
					}
					return responseWinscoreInfo;
				}
				
				@Override
				protected void onPostExecute(ResponseWinscoreInfo result) {
					if (gifUtil != null && gifUtil.isRunning()) gifUtil.stopLoading();
					if(result != null){
						// Every code except 404 is a no-op, and so is a null result, so success
						// and failure look the same to the user.
						if(result.getCode() == 200){
						}else if(result.getCode() == 201){
						}else if(result.getCode() == 404){
							// Clears the stored login without a message, so the logout only shows
							// up in later login-state checks.
							UserUtil.logoutSharedPreferences(context);
						}else if(result.getCode() == 400){
						}else if(result.getCode() == 500){
						}else{
						}
					}else{
						// 加载失败
					}
					super.onPostExecute(result);
				}
				
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
}
