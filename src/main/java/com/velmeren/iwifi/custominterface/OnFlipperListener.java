/*
 * Callbacks for a flipper view's click and each completed image cycle.
 */
package com.velmeren.iwifi.custominterface;

public interface OnFlipperListener {

    /**
     * ViewFlipper被点击
     */
    void onFlipperClick();

    /**
     * ViewFlipper 上图片的循环滚动一次的结束
     */
    void onFlipperEnd();
}
