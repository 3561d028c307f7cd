/*
 * Turns a login reply string into this object. parse reads the JSON "replycode" field, keeps the
 * raw text and sets the parsed flag. The message is only set through setReplyMsg, so getReplyMsg
 * and getMessage return null until a caller sets it.
 */
package com.welravia.wifiapp.communiction;

import com.welravia.wifiapp.util.FFCSException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：登陆响应 ---》主体
 */
public class LoginResponse  {

    private String replyCode;

    private String replyMsg;
    
    private boolean parsed = false;
    
    private String rawReply = "";

	public final String getReplyCode() {
		return replyCode;
	}

	public final void setReplyCode(String code) {
		this.replyCode = code;
	}

	public final String getReplyMsg() {
		return replyMsg;
	}

	public final String getMessage() {
		return replyMsg;
	}

	public final void setReplyMsg(String replyMsg) {
		this.replyMsg = replyMsg;
	}

	/**
	 * Null or empty input returns false and leaves every field untouched; text that is not JSON,
	 * or that lacks "replycode", throws JSONException before parsed is set.
	 */
	public boolean parse(String response) throws FFCSException, JSONException{
		if (response != null && response.length() > 0) {
			JSONObject jsonObj = new JSONObject(response);
			this.setReplyCode(jsonObj.getString("replycode"));
			this.setParsed(true);
			this.rawReply = response;
			return true;
		} else {
			return false;
		}
	}
	
	public final boolean isParsed() {
		return parsed;
	}

	public final void setParsed(boolean parsed) {
		this.parsed = parsed;
	}
	
	@Override
	public String toString() {
		return "Response [replycode=" + replyCode + ", replymsg=" + replyMsg
				+ "]";
	}
	
}
