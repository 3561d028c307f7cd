package com.velmeren.iwifi.handler;

/**
 * The long pairs carry bytes reached and total length; failed receives the fixed values 0 and 1.
 */
public interface DownLoadLoadListener {
	public void begin(Object tag);

	public void finish(long arg1, long arg2);

	public void load(Object tag, long arg1, long arg2);

	public void failed(long arg1, long arg2);
	
	public void pause(long arg1, long arg2);
	
	public void resume(Object tag);
}
