/*
 * Callbacks for a resumable file download; finish, failed and pause carry the bytes done and the
 * total length.
 */
package com.velmeren.iwifi.handler;

public interface DownLoadLoadListener {
	public void begin(Object tag);

	public void finish(long readSize, long length);

	public void load(Object tag, long readSize, long length);

	public void failed(long readSize, long length);
	
	public void pause(long readSize, long length);
	
	public void resume(Object tag);
}
