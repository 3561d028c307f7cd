/*
 * Shows the static product introduction. onCreate inflates about_view, puts the about title in the
 * shared title bar, makes the bar's left image a back arrow that closes the screen, and fills the
 * description and each version's text from string resources. onPause and onResume report the page
 * to MobclickAgent.
 */
package com.velmeren.iwifi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 产品介绍页面，内容为静态文字。
 */
public class AboutActivity extends AbstractTemplateActivity {

	private ImageView backBtn;
	private TextView titleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.about_title);

		backBtn = (ImageView) findViewById(R.id.left_iv);
		// The title bar's left image is reused as a back arrow; tapping it only finishes this
		// activity, returning to the screen that started it.
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.about_desc_tv)).setText(R.string.about_desc);
		((TextView) findViewById(R.id.version_1_0_tv)).setText(R.string.about_version_1_0);
		((TextView) findViewById(R.id.version_1_0_desc_tv)).setText(R.string.about_version_1_0_desc);
		((TextView) findViewById(R.id.version_1_1_tv)).setText(R.string.about_version_1_1);
		((TextView) findViewById(R.id.version_1_1_desc_tv)).setText(R.string.about_version_1_1_desc);
		((TextView) findViewById(R.id.version_1_2_tv)).setText(R.string.about_version_1_2);
		((TextView) findViewById(R.id.version_1_2_desc_tv)).setText(R.string.about_version_1_2_desc);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each MobclickAgent.onResume report in onResume is matched by this onPause report, so the
		// analytics page sessions stay balanced.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
