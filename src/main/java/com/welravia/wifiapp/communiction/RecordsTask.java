/*
 * Runs LocalRecordLoader on the background thread and hands its RecordsResult to NetworkTask. Task
 * parameters are ignored, and the handleResult override only calls the base behaviour.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;

public final class RecordsTask extends NetworkTask {
    private Context context;

    public RecordsTask(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected final void handleResult(Boolean result) {
        super.handleResult(result);
    }

    @Override
    protected final Boolean doRequest(String... params) {
        LoginResponse result;
        LocalRecordLoader loader = new LocalRecordLoader(context);

        result = loader.send();
        setResponse(result);

        return true;
    }
}
