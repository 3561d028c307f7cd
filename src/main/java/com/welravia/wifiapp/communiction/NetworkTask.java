/*
 * Base AsyncTask for portal calls. Subclasses override doRequest, which runs on the background
 * thread, store a LoginResponse with setResponse and return true. On completion, handleResult
 * routes the outcome to the TaskCallback. A parsed response saves the current session cookie to
 * default shared preferences and calls onSuccess, an unparsed one calls onFailure, and a missing
 * one calls onEmpty. Cancellation also calls onEmpty.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;

import com.welravia.wifiapp.OnLineCallBack;
import com.welravia.wifiapp.OnLineCommand;
import com.welravia.wifiapp.util.PrefsStore;
import com.welravia.wifiapp.util.WifiWebServiceClient;

import java.util.Arrays;

public class NetworkTask extends AsyncTask {
    private LoginResponse response;
    protected TaskCallback callback;
    CountDownTimer timer;
    
    private OnLineCallBack callBack = null;
    
    private Context context = null;

    @Override
    protected Object doInBackground(Object... params) {
        // The untyped varargs are copied into a String[] so doRequest receives String parameters.
        // A non-String argument makes the copy throw ArrayStoreException.
        return doRequest(Arrays.copyOf(params, params.length, String[].class));
    }
    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }

    public NetworkTask(Context context) {
        this.context = context;
        
        callBack = OnLineCommand.getInstance().getCallback();
        
        // When the in-memory cookie is empty, the stored one is loaded before any request runs, so
        // the first request of a fresh process reuses the saved session.
        String cookie = WifiWebServiceClient.getSessionCookie();
        
        if (cookie == null || cookie.length() == 0) {
            WifiWebServiceClient.setSessionCookie(PrefsStore.getCookie(context));
        }
    }

    public final void setResponse(LoginResponse response) {
        this.response = response;
       
    }
    

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Boolean doRequest(String... params) {
        return true;
    }

    protected void handleResult(Boolean result) {
        // Nothing is reported when no callback is set or doRequest returned false. The timer below
        // is cancelled either way.
        if (this.callback != null && result) {

            if (this.response != null) {
                if (this.response.isParsed()) {
                    String cookie = WifiWebServiceClient.getSessionCookie();
                    
                    if (cookie != null && cookie.length() != 0) {
                        SharedPreferences settings = PreferenceManager
                            .getDefaultSharedPreferences(this.context);
                        SharedPreferences.Editor prop = settings.edit();

                        prop.putString("cookie", cookie);

                        // commit writes synchronously, and here it runs on the UI thread that
                        // delivers onPostExecute.
                        prop.commit();
                    }

                    this.callback.onSuccess(this.response);
                } else {
                    this.callback.onFailure(this.response);
                }
            } else {
                this.callback.onEmpty();
            }
        }

        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onCancelled() {
        if (this.callback != null) {
            this.callback.onEmpty();
        }
    }

    public final void setCallback(TaskCallback callback) {
        this.callback = callback;
    }
}
