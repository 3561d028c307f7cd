/*
 * Shows the static FAQ text. onCreate inflates help_view, sets the help title, turns the title
 * bar's left image into a back button that finishes the screen, and fills help_tv from
 * help_content. onPause and onResume report the page to MobclickAgent.
 */
package com.velmeren.iwifi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 常见问题页面，内容为静态文字。
 */
public class HelpActivity extends AbstractTemplateActivity {

	private ImageView backBtn;
	private TextView titleTV;
	private TextView helpTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.help_title);

		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		// Finishing is the only action, so the caller receives no result.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		helpTV = (TextView) findViewById(R.id.help_tv);
		helpTV.setText(R.string.help_content);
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
