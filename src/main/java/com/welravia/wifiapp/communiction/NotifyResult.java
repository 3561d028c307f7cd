/*
 * Parses the online-notification reply, a JSON object whose "data" field holds JSON text
 * containing "replycode". A missing or empty part throws FFCSException and malformed JSON throws
 * JSONException. Only a reply code of "0" marks the response parsed.
 */
package com.welravia.wifiapp.communiction;

import com.welravia.wifiapp.util.FFCSException;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotifyResult extends LoginResponse {

    @Override
    public final boolean parse(String jsonString) throws FFCSException, JSONException {
        if (jsonString == null || jsonString.length() <= 0) {
            throw new FFCSException("通知平台上线接口返回值为空！");
        }

        JSONObject resultObj = new JSONObject(jsonString);
        
        if (!resultObj.has("data")) {
            throw new FFCSException("通知平台上线接口返回值无data属性！");
        }
        
        // data is read as text and parsed a second time. For example,
        // {"data":"{\"replycode\":\"0\"}"} yields reply code "0".
        String data = resultObj.getString("data");
        
        if (data != null && data.length() > 0) {
            JSONObject dataObj = new JSONObject(data);
            
            if (dataObj.has("replycode")) {
                setReplyCode(dataObj.getString("replycode"));
            } else {
                throw new FFCSException("通知平台上线接口返回值无replycode属性！");
            }
        } else {
            throw new FFCSException("通知平台上线接口返回值data为空！");
        }

        if ("0".equalsIgnoreCase(getReplyCode())) {
            this.setParsed(true);

            return true;
        } else {
            return false;
        }
    }
}
