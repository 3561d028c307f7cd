/*
 * Collects every chunk passed to dealData in an in-memory byte stream, and getDealedData returns
 * everything gathered so far as a new array; dealData always reports 0.
 */
package com.velmeren.iwifi.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CacheDataHandler implements DataHandler {
	
	private ByteArrayOutputStream cache;
	
	public CacheDataHandler(){
		cache = new ByteArrayOutputStream();
	}

	public int dealData(byte[] dealData, int dealOffset, int dealLength) {
		cache.write(dealData, dealOffset, dealLength);
		return 0;
	}

	public void clearData() {
	}

	public void close() {
		try {
			cache.close();
		} catch (IOException e) {
		}
	}

	public void rollback() {
		close();
	}

	public Object getDealedData() {
		byte[] buffer = cache.toByteArray();
		return buffer;
	}

}
