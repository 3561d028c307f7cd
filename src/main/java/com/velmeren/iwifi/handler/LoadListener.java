package com.velmeren.iwifi.handler;

/**
 * finish and failed may receive a ResultItem, a byte array, an Integer code or null.
 */
public interface LoadListener {
	
	public void begin(Object Obj);
	
	public void finish(Object obj);

	public void load(Object Obj, long arg1, long arg2);

	public void failed(Object obj);
	
}
