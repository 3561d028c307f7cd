package com.velmeren.iwifi.handler;

public interface LoadQueueListener {
	/**
	 * Called with the item's flag1, flag2 and its downloaded bytes, once per successfully loaded
	 * item.
	 */
	public void parse(long flag1, int flag2, Object obj);
}
