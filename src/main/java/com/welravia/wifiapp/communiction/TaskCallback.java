/*
 * Receives the outcome of a NetworkTask: a parsed response, an unparsed response, or no response
 * at all.
 */
package com.welravia.wifiapp.communiction;

public abstract interface TaskCallback {
    abstract public void onSuccess(Object result);

    abstract public void onFailure(Object errorResponse);

    abstract public void onEmpty();
}
