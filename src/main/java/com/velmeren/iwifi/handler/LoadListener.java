/*
 * Callbacks for a whole-file load: start, progress, and a result or failure object.
 */
package com.velmeren.iwifi.handler;

public interface LoadListener {
	
	public void begin(Object obj);
	
	public void finish(Object obj);

	public void load(Object obj, long readSize, long length);

	public void failed(Object obj);
	
}
