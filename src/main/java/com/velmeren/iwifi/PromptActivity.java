/*
 * Shows the no-network prompt in the shared title-bar layout. onCreate takes the title from the
 * caller, as text or as a drawable, sets a fixed prompt string and makes the left image a back
 * button. onPause and onResume report the page to MobclickAgent.
 */
package com.velmeren.iwifi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 提示信息页面：没有网络时显示。标题为调用页面的标题文字（extra "title"），或者标题图片（extra
 * "resId"，SliderMainActivity 传入的 drawable，与其标题栏相同）。
 */
public class PromptActivity extends AbstractTemplateActivity {

	private ImageView backBtn;
	private TextView titleTV;
	private TextView promptTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt_view);

		titleTV = (TextView) findViewById(R.id.title_tv);
		String title = getIntent().getStringExtra("title");
		// 0 is the default when the extra is missing, so 0 means no title image.
		int resId = getIntent().getIntExtra("resId", 0);
		// Text wins: when both extras are present resId is ignored, and with neither the title
		// keeps what the layout gives it.
		if (title != null) {
			titleTV.setText(title);
		} else if (resId != 0) {
			titleTV.setBackgroundResource(resId);
		}

		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		promptTV = (TextView) findViewById(R.id.prompt_tv);
		promptTV.setText(R.string.no_network_promprt);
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
}
