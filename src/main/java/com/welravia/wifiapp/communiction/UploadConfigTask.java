/*
 * Runs a LoginRequest in the background with the account, password and device id taken from the
 * first three task parameters, in that order. Fewer than three parameters throw
 * ArrayIndexOutOfBoundsException.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;

public final class UploadConfigTask extends NetworkTask {

    public UploadConfigTask(Context context) {
        super(context);
    }

    @Override
    protected final Boolean doRequest(String... params) {
        LoginRequest task = new LoginRequest();
        
        task.setAccount(params[0]);
        task.setPassword(params[1]);
        task.setDeviceId(params[2]);
        
        
        LoginResponse response = task.send();
        setResponse(response);
        
        return true;
    }
}
