/*
 * Shows a full-screen flipper over four tutorial images and closes itself when the flipper signals
 * its end; taps on the flipper do nothing.
 */
package com.velmeren.iwifi;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.custominterface.OnFlipperListener;
import com.velmeren.iwifi.widget.FullScreenCustomFlipper;

public class TutorialActivity extends AbstractTemplateActivity{
	private FullScreenCustomFlipper mFlipper;
	private int[] imgs = {R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3, R.drawable.tutorial4};
	public static final int LAUNCH_ENTER_TYPE = 0;
	public static final int OTHER_ENTER_TYPE = 1;
	
	private int enter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_flipper_view);
		// The extra defaults to -1 when the starting intent omits it; the two constants above give
		// names to the values 0 and 1.
		enter = getIntent().getIntExtra("enter", -1);
		mFlipper = (FullScreenCustomFlipper) findViewById(R.id.tutorial_flipper);
		mFlipper.setImgs(imgs);
		mFlipper.setListener(new OnFlipperListener() {

			@Override
			public void onFlipperEnd() {
				// Finishing returns the user to whatever screen started this one.
				TutorialActivity.this.finish();
			}

			@Override
			public void onFlipperClick() {
				
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
