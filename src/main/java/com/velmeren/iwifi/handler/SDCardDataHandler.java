/*
 * Streams downloaded bytes into a file created through FileUtil; getDealedData returns null, so
 * results must be read back from the file.
 */
package com.velmeren.iwifi.handler;

import android.content.Context;
import android.util.Log;

import com.velmeren.iwifi.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class SDCardDataHandler implements DataHandler {
	private OutputStream os;
	private Context context;
	private String filename;
	public SDCardDataHandler(Context context, String filename){
		this.context = context;
		this.filename = filename;
		this.os = FileUtil.createFile(context, filename);
	}

	public void clearData() {
		Log.e("clearData", "clearData");
		FileUtil.deleteDirectory(context, "iwifi" + File.separator + filename);
	}

	/**
	 * Setting os to null makes a second close do nothing, and dealData then drops any later bytes.
	 */
	public void close() {Log.e("close", "close");
		if(os!=null){
			try {
				os.close();
				os = null;
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Bytes are dropped when the file could not be created or is already closed, and write errors
	 * are only printed; the result is always 0.
	 */
	public int dealData(byte[] dealData, int dealOffset, int dealLength) {
		if(os!=null){
			try {
				os.write(dealData, dealOffset, dealLength);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public Object getDealedData() {
		return null;
	}

	/**
	 * Closes the stream before clearData runs, which deletes only this file.
	 */
	public void rollback() {
		Log.e("rollback", "rollback");
		this.close();
		this.clearData();
	}
}
