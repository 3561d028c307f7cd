/*
 * Writes messages to Android's Log and also buffers them as LogDto entries, which saveLog writes
 * to the "log" table through DbAdapter. debug and warn run only when debugEnabled is true and the
 * message is non-empty, while error runs for any non-empty message. Entries are buffered only
 * after setContext has supplied a Context. callerLocation reads the stack, so it has to be called
 * directly from a logging method.
 */
package com.welravia.wifiapp.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.welravia.wifiapp.db.DbAdapter;
import com.welravia.wifiapp.information.LogDto;
import com.welravia.wifiapp.information.LogLevel;

import java.util.ArrayList;
import java.util.List;

public final class Logger {
	public static boolean debugEnabled = true;
	public static Context appContext = null;
	/**
	 * Raw list holding LogDto entries that have not yet been written.
	 */
	private static List logBuffer = new ArrayList();
	// Set while the buffer is written, so that an error logged meanwhile (as FFCSException does)
	// is only buffered and does not start another write.
	private static boolean flushing = false;

	public static void setContext(Context context) {
		appContext = context;
	}

	// Buffers log entries and writes them to the database after 150 entries or on an error
	public static void saveLog(String tag, String msg, LogLevel lvl) {
		// With no context, the entry is dropped rather than buffered.
		if (appContext == null) return;
		LogDto logDto = new LogDto();
		logDto.setLevel(lvl.getValue());
		logDto.setMsg(msg);
		logDto.setTag(tag);
		logDto.setTime(DateUtil.now());
		logBuffer.add(logDto);
		// Example: 149 DEBUG entries stay buffered, and the 150th entry, or any single ERROR
		// entry, starts a write.
		if (!flushing && (logBuffer.size() >= 150 || lvl.getValue() == LogLevel.ERROR.getValue())) {
            flushing = true;
            try {
            	if(logBuffer != null && logBuffer.size() > 0) {
            		DbAdapter dbAdapter = DbAdapter.getInstance(appContext);
            		dbAdapter.open();
					String mac = NetworkUtils.getMacAddress(appContext);
					String model = Build.MODEL;
					String ip = NetworkUtils.getIpAddress(appContext);
					// Every flushed entry gets this flush time in place of the time it was
					// buffered with, plus the device's current MAC, IP, model and API key.
					String time = DateUtil.now();
					String app = "";
					try {
						app = NetworkUtils.getApiKey(appContext);
					} catch (FFCSException e) {
						e.printStackTrace();
						error(e.getMessage());
					}
					
            		for (int i = 0, len = logBuffer.size(); i < len; i++) {
            			LogDto buffered = (LogDto)logBuffer.get(i);
            			buffered.setMac(mac);
            			buffered.setIp(ip);
            			buffered.setModel(model);
            			buffered.setTime(time);
            			buffered.setApp(app);
            			dbAdapter.insert("log", buffered);
            		}
            		
            		// The buffer is cleared only after every insert has succeeded. If an insert
            		// throws, the entries stay buffered and are written again at the next flush.
            		logBuffer.clear();
            		dbAdapter.close();
            	}
			} catch (Exception e) {
				error("Log："+e.getMessage());
			} finally {
				// Resetting in finally keeps a failed write from blocking later flushes.
				flushing = false;
			}
		}
	}

	public static void debug(String msg) {
		if (debugEnabled && (msg != null && msg.length() > 0)) {
			String callerLocation = callerLocation();
			Log.d(callerLocation, msg);
			saveLog(callerLocation, msg, LogLevel.DEBUG);
		}
	}

	public static void warn(String msg) {
		if (debugEnabled && (msg != null && msg.length() > 0)) {
			String callerLocation = callerLocation();
			Log.w(callerLocation(), msg);
			saveLog(callerLocation, msg, LogLevel.WARN);
		}
	}

	public static void error(final String msg) {
		if (msg != null && msg.length() > 0) {
			String callerLocation = callerLocation();
			Log.e(callerLocation, msg);
			saveLog(callerLocation, msg, LogLevel.ERROR);
		}
	}

	// Returns "class.method(): line" of the method that called the logging method
	public static String callerLocation() {
		// Stack index 0 is this method, 1 is the logging method (debug, warn, error or an
		// FFCSException constructor), and 2 is its caller. Adding another helper layer in between
		// would shift the result.
		StackTraceElement caller = new Throwable().fillInStackTrace()
				.getStackTrace()[2];
		return caller.getClassName()+"."+caller.getMethodName() +"(): "+caller.getLineNumber();
	}

}
