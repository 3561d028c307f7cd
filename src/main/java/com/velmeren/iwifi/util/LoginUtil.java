/*
 * Drives an online/offline session against the server at Configuration.prefix. online() posts the
 * saved MAC, the given aflagcode and the device id to the online endpoint on a background task.
 * Back on the UI thread it either hands off to FujianLoginActivity's self-login or, when the
 * server reports too many offline counts, calls offline(). Every offline overload reaches the
 * six-argument offline(), which posts to the offline endpoint with the code read back through
 * getAflagcode(); its completion step always starts offLinePost() through WifiApi, which retries
 * through the static offlineRetryTimes counter.
 */
package com.velmeren.iwifi.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welravia.wifiapp.api.WifiApi;
import com.welravia.wifiapp.communiction.CallbackListener;
import com.welravia.wifiapp.util.FFCSException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.FujianLoginActivity;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponseOnlineInfo;
import com.velmeren.iwifi.data.ResponseSimpleInfo;

import org.apache.http.HttpStatus;

import java.util.concurrent.Executors;

public class LoginUtil{
    /**
     * 登陆接口前缀
     */
    public final static String loginPrefix = "/app/user/userlogin.jhtml?source=app&stype=android";
    
    public static String JUDGE_CONNECTED_RETURN = "ok:app_sunbird";
    /**
     * Serves two limits: the number of offLinePost() attempts before giving up, and the
     * server-reported uofflinetimes at or above which online() forces an offline call instead of
     * self-login.
     */
    public static final int MAX_UOFFLINETIMES = 3;
    /**
     * Shared by every offLinePost() call; only offline()'s completion step resets it to 0, so a
     * direct offLinePost() call continues from whatever count is left.
     */
    private static int offlineRetryTimes = 0;
    
    
    public static void offLinePost(final Context context){
    	
    	// Counted before the request, so the first attempt after a reset makes it 1.
    	offlineRetryTimes++;
		try {
			WifiApi.offLinePost(new CallbackListener() {

				@Override
				public void onSucc(String result) {
					Log.d("下线成功！", "下线成功！");
				}

				@Override
				public void onFail(String message) {
					// Retries recurse through offLinePost(), which counts again: from a reset the
					// attempts take the counter to 1, 2 and 3, and the third failure sees 3 < 3
					// false and shows the failure toast, so three requests are made in all.
					if(offlineRetryTimes < MAX_UOFFLINETIMES)
					{
						offLinePost(context);
					}
					else
					{
						Toast.makeText(context, "下线失败", Toast.LENGTH_LONG).show();
					}
					Log.d("下线失败！", "下线失败！"+message);
				}
				
				@Override
				public void onException(FFCSException e) {
					// An exception ends the attempt with a toast and, unlike onFail, is not
					// retried.
					Toast.makeText(context, "下线异常失败", Toast.LENGTH_LONG).show();
					Log.d("下线失败！", "下线失败！"+e.getMessage());
				}
			}, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 保存已经登陆次数
     * 
     * @param context
     */
    public static void saveUofflinetimes(Context context, int uofflinetimes) {
        // The file name and keys here match getUofflinetimes() and the aflagcode pair, and
        // commit() writes before returning.
        SharedPreferences preferences = context.getSharedPreferences("iwifi_chinanet",
                Context.MODE_PRIVATE);
        // 实例化Editor对象
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("uofflinetimes", uofflinetimes);
        // 提交事务（保存数据）
        editor.commit();
    }
    
    /**
     * 获取已经登陆次数
     * 
     * @param context
     * @return
     */
    public static int getUofflinetimes(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("iwifi_chinanet",
                Context.MODE_PRIVATE);
        // Returns 0 when online() has never stored a count.
        int uofflinetimes = preferences.getInt("uofflinetimes", 0);
        return uofflinetimes;
    }
    
    /**
     * 保存标识码
     * 
     * @param context
     */
    public static void saveAflagcode(Context context, String aflagcode) {
        SharedPreferences preferences = context.getSharedPreferences("iwifi_chinanet",
                Context.MODE_PRIVATE);
        // 实例化Editor对象
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("aflagcode", aflagcode);
        // 提交事务（保存数据）
        editor.commit();
    }
    
    /**
     * 获取标识码
     * 
     * @param context
     * @return
     */
    public static String getAflagcode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("iwifi_chinanet",
                Context.MODE_PRIVATE);
        // Empty when nothing was saved; offline() then sends an empty aflagcode parameter.
        String aflagcode = preferences.getString("aflagcode", "");
        return aflagcode;
    }
    
    /**
     * 上线，延迟触发登陆成功
     * 
     * @param context
     * @param aflagcode
     *            标识码
     */
    public static void online(final Activity context, final String aflagcode) {
        // With no connected network the method returns without any request, toast or self-login
        // hand-off.
        if (NetworkUtil.isNetworkAvailable(context)) {
            
            // Each call creates its own cached thread pool and runs on it rather than on
            // AsyncTask's shared serial executor, so overlapping calls can run at once.
            new AsyncTask<Object, Integer, ResponseOnlineInfo>() {
                @Override
                protected ResponseOnlineInfo doInBackground(Object... params) {
                    // Stays null when the prefix is missing, the HTTP status is not 200, the body
                    // is null or the JSON fails to parse; onPostExecute turns null into the
                    // load_error toast.
                    ResponseOnlineInfo responseOnlineInfo = null;
                    String mac = Configuration.getMac(context);
                    HttpUtil httpUtil = new HttpUtil();
                    String url = Configuration.prefix; // 从配置文件中获取前缀
                    if (url != null && url.length() >= 1) {
                        // Adds a trailing slash only when missing, so a prefix of a/b and one of
                        // a/b/ both give a/b/app/chinanet/online.api.
                        if (!url.substring(url.length() - 1, url.length()).equals("/")) {
                            url = url + "/";
                        }
                        url += "app/chinanet/online.api";
                        
                        // The values are concatenated into the query without URL encoding.
                        url += "?mac=" + mac + "&aflagcode=" + aflagcode + "&deviceid="
                                + Configuration.getDeviceId(context);
                       
                        ResponseInfo responseInfo = httpUtil.httpClientPostReturnJson(context, url);
                        
                        if (responseInfo.getResponseCode() == HttpStatus.SC_OK) { // 获取成功
                            String jsonStr = responseInfo.getResponseStr();
                            
                            if (jsonStr != null) {
                                Gson gson = GsonUtil.getGsonInstance();
                                try {
                                    responseOnlineInfo = gson.fromJson(jsonStr, ResponseOnlineInfo.class);
                                    
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return responseOnlineInfo;
                }
                
                @Override
                protected void onPostExecute(ResponseOnlineInfo result) {
                    // Only the threshold branch below clears this; every other outcome, including
                    // null results and error codes, still ends in the self-login hand-off.
                    boolean isSelfLogin = true;
                    if (result != null) {
                        if (result.getCode() == HttpStatus.SC_OK) { // 登陆成功
                            if (result.getData() != null) {
                                // The count is stored on every 200 reply that has data, even below
                                // the limit.
                                saveUofflinetimes(context, result.getData().getUofflinetimes());
                                // For example a count of 3 meets the limit of 3 and triggers the
                                // prompt and offline(); a count of 2 is only saved.
                                if (result.getData().getUofflinetimes() >= MAX_UOFFLINETIMES) {
                                    Toast.makeText(context,
                                            context.getString(R.string.uofflinetimes_prompt),
                                            Toast.LENGTH_LONG).show();
                                    // Type 1 through the short overload runs as a background
                                    // logout: no success toast, no exit and no finish.
                                    offline(context, 1);
                                    isSelfLogin = false;
                                }
                            }
                        } else if (result.getCode() == HttpStatus.SC_NOT_FOUND) {
                            Toast.makeText(context, context.getString(R.string.token_error),
                                    Toast.LENGTH_LONG).show();
                            // A 404 is treated as a bad token, so the stored user data is cleared
                            // as well.
                            UserUtil.logoutSharedPreferences(context);
                            
                        } else if (result.getCode() == HttpStatus.SC_BAD_REQUEST) {
                            Toast.makeText(context, context.getString(R.string.param_error),
                                    Toast.LENGTH_LONG).show();
                            
                        } else
                            if (result.getCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                                Toast.makeText(context, context.getString(R.string.system_error),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, String.valueOf(result.getMessage()), Toast.LENGTH_LONG)
                                        .show();
                            }
                    } else {
                        Toast.makeText(context, context.getString(R.string.load_error),
                                Toast.LENGTH_LONG).show();
                    }
                    
                    if(isSelfLogin)
                    {
                    	// If FujianLoginActivity has no live instance the hand-off is skipped
                    	// without notice.
                    	if (FujianLoginActivity.getInstance() != null) {
                            FujianLoginActivity.getInstance().selfchinanetLoginLoad(
                                    aflagcode);
                        }
                    }
                    
                    super.onPostExecute(result);
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }
    
    /**
     * 退出(下线并清空Token)，后台退出，不提示
     * 
     * @param context
     * @param type
     *            DISCONNECT_NETWORK(断开网络),OFFLINE_EXIT(下线退出)
     */
    public static void offline(final Context context, final int type) {
        // Fixes isClearToken true, isExit false, isBackgroundLogout true and isFinishCurActivity
        // false, so success is silent while error codes still toast.
        offline(context, type, true, false, true, false);
    }
    
    public static void offlineClearToken(final Context context, final int type, boolean isExit,
            boolean isBackgroundLogout, boolean isFinishCurActivity) {
        
        // Same as the full overload with isClearToken forced to true.
        offline(context, type, true, isExit, isBackgroundLogout, isFinishCurActivity);
    }
    
    /**
     * 退出(下线)，如果有退出按钮页面退出点击输入参数为true，其他为false
     * 
     * @param context
     * @param type
     *            DISCONNECT_NETWORK(断开网络),OFFLINE_EXIT(下线退出)
     * @param isClearToken
     *            是否释放Token
     * @param isExit
     *            是否退出程序
     * @param isBackgroundLogout
     *            是否后台瞬间退出,如果为true不提示
     * @param isFinishCurActivity
     *            是否finish当前Activity的状态
     */
    public static void offline(final Context context, final int type,
            final boolean isClearToken, final boolean isExit,
            final boolean isBackgroundLogout, final boolean isFinishCurActivity) {
        
        // Same network gate as online(): with no connected network no request, toast or
        // offLinePost() happens.
        if (NetworkUtil.isNetworkAvailable(context)) {
            
            new AsyncTask<Object, Integer, ResponseSimpleInfo>() {
                @Override
                protected ResponseSimpleInfo doInBackground(Object... params) {
                    ResponseSimpleInfo responseSimpleInfo = null;
                    // Uses the code saved by saveAflagcode(), not one passed in by the caller.
                    String aflagcode = LoginUtil.getAflagcode(context);
                    HttpUtil httpUtil = new HttpUtil();
                    String url = Configuration.prefix; // 从配置文件中获取前缀
                    if (url != null && url.length() >= 1) {
                        if (!url.substring(url.length() - 1, url.length()).equals("/")) {
                            url = url + "/";
                        }
                        url += "app/chinanet/offline.api";
                        
                        // type is sent as its decimal int value.
                        url += "?type=" + type + "&aflagcode=" + aflagcode;
                        ResponseInfo responseInfo = httpUtil.httpClientPostReturnJson(context, url);
                        
                        if (responseInfo.getResponseCode() == HttpStatus.SC_OK) { // 获取成功
                            String jsonStr = responseInfo.getResponseStr();
                            
                            if (jsonStr != null) {
                                Gson gson = GsonUtil.getGsonInstance();
                                try {
                                    responseSimpleInfo = gson.fromJson(jsonStr,
                                            ResponseSimpleInfo.class);
                                    
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return responseSimpleInfo;
                }
                
                @Override
                protected void onPostExecute(ResponseSimpleInfo result) {
                	// Runs before the result is examined, so offLinePost() starts with a fresh
                	// count of three attempts whatever the offline reply was, null included.
                	offlineRetryTimes = 0;
                	LoginUtil.offLinePost(context);
                    if (result != null) {
                        if (result.getCode() == HttpStatus.SC_OK) { // 下线成功
                            
                            // Needs context to be an Activity whenever isFinishCurActivity is
                            // true, since it is cast without a check.
                            if (isFinishCurActivity) {
                                ((Activity)context).finish();
                            }
                            
                            // Finish and then exit happen before any toast is shown.
                            if (isExit) {
                                ExitUtil.exit();
                            }
                            
                            // isBackgroundLogout hides only the success toasts; the error branches
                            // below still show theirs.
                            if (!isBackgroundLogout) {
                                
                                if (isExit) {
                                    Toast.makeText(context,
                                            context.getString(R.string.offline_exit_success),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // Within this method isClearToken only selects which success
                                    // text is shown; it is not sent to the server.
                                    if (isClearToken) {
                                        Toast.makeText(context,
                                                context.getString(R.string.logout_success),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(context,
                                                context.getString(R.string.disconnect_network_success),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            
                        } else if (result.getCode() == HttpStatus.SC_NOT_FOUND) {
                            // The error codes map to the same toasts, and the same 404 clearing of
                            // user data, as in online().
                            Toast.makeText(context, context.getString(R.string.token_error),
                                    Toast.LENGTH_LONG).show();
                            UserUtil.logoutSharedPreferences(context);
                            
                        } else if (result.getCode() == HttpStatus.SC_BAD_REQUEST) {
                            Toast.makeText(context, context.getString(R.string.param_error),
                                    Toast.LENGTH_LONG).show();
                            
                        } else
                            if (result.getCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                                Toast.makeText(context, context.getString(R.string.system_error),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, String.valueOf(result.getMessage()), Toast.LENGTH_LONG)
                                        .show();
                            }
                    } else {
                        Toast.makeText(context, context.getString(R.string.load_error),
                                Toast.LENGTH_LONG).show();
                    }
                    
                    super.onPostExecute(result);
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }
    
}
