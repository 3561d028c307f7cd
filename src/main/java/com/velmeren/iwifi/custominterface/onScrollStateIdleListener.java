/*
 * Callback receiving the list view whose scrolling has just become idle.
 */
package com.velmeren.iwifi.custominterface;

import android.widget.AbsListView;

public interface onScrollStateIdleListener {
	void onScrollStateIdle(AbsListView view);
}
