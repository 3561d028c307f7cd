/*
 * Builds the About screen: a title, a back arrow that closes the screen, and six rows wired to
 * click handlers in onCreate. Four rows open other screens. The Weixin row may first copy the app
 * name to the clipboard before opening its screen. The update row starts a forced update check
 * whose result comes back through a listener held by the Umeng update agent; onDestroy clears that
 * listener.
 */
package com.velmeren.iwifi;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.velmeren.iwifi.util.StringUtil;

public class AboutSwifiMainActivity extends AbstractTemplateActivity {

	private TextView titleTV;
	private ImageView backBtn;

	private LinearLayout forceUpdateLl;
	private LinearLayout productIntroductionLl;
	private LinearLayout tutorialLl;
	private LinearLayout commonProblemLl;
	private LinearLayout feedbackSuggestLl;
	private LinearLayout weixinLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_swifi_main_view);

		titleTV = ((TextView) findViewById(R.id.title_tv));
		titleTV.setText(R.string.about_label);

		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		forceUpdateLl = (LinearLayout) findViewById(R.id.force_update_ll);
		productIntroductionLl = (LinearLayout) findViewById(R.id.product_introduction_ll);
		tutorialLl = (LinearLayout) findViewById(R.id.tutorial_ll);
		commonProblemLl = (LinearLayout) findViewById(R.id.common_problem_ll);
		feedbackSuggestLl = (LinearLayout) findViewById(R.id.feedback_suggest_ll);
		weixinLl = (LinearLayout) findViewById(R.id.weixin_ll);

		// The listener must be registered before forceUpdate is called, so that the result of this
		// check reaches this activity's handler.
		forceUpdateLl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Automatic popups are turned off so that the listener below decides what the user
				// sees.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				// The anonymous listener captures this activity. That is why onDestroy sets the
				// agent's listener back to null.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						Context mContext = AboutSwifiMainActivity.this;

						// Status 0 hands the response to the agent's own update dialog. Status 1
						// only shows a short toast. Every other status is ignored, so the user
						// gets no feedback for it.
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent
									.showUpdateDialog(mContext, updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(mContext, "当前已是最新版本",
									Toast.LENGTH_SHORT).show();
							break;

						default:
							break;
						}
					}
				});
				UmengUpdateAgent.forceUpdate(AboutSwifiMainActivity.this);
			}
		});

		productIntroductionLl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent hotIntent = new Intent(AboutSwifiMainActivity.this,
						AboutActivity.class);

				AboutSwifiMainActivity.this.overridePendingTransition(-1, -1);
				AboutSwifiMainActivity.this.startActivity(hotIntent);
			}
		});

		tutorialLl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AboutSwifiMainActivity.this,TutorialActivity.class);
				// The launch is tagged with the "enter" extra set to
				// TutorialActivity.OTHER_ENTER_TYPE, so the tutorial screen can tell this entry
				// point apart from others.
				intent.putExtra("enter", TutorialActivity.OTHER_ENTER_TYPE);
				startActivity(intent);
			}
		});

		commonProblemLl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent hotIntent = new Intent(AboutSwifiMainActivity.this,
						HelpActivity.class);

				AboutSwifiMainActivity.this.overridePendingTransition(-1, -1);
				AboutSwifiMainActivity.this.startActivity(hotIntent);
			}
		});

		feedbackSuggestLl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent hotIntent = new Intent(AboutSwifiMainActivity.this,
						FeedbackActivity.class);

				AboutSwifiMainActivity.this.overridePendingTransition(-1, -1);
				AboutSwifiMainActivity.this.startActivity(hotIntent);
			}
		});

		weixinLl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The clipboard is written only when StringUtil.isGreaterThan reports the device
				// release as above "2.1". The Weixin screen opens in either case.
				if (StringUtil.isGreaterThan(Build.VERSION.RELEASE, "2.1")) {
					ClipboardManager clip = (ClipboardManager) AboutSwifiMainActivity.this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(AboutSwifiMainActivity.this
							.getText(R.string.app_name));
				}

				Intent hotIntent = new Intent(AboutSwifiMainActivity.this,
						WeixinActivity.class);

				AboutSwifiMainActivity.this.overridePendingTransition(-1, -1);
				AboutSwifiMainActivity.this.startActivity(hotIntent);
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

	/**
	 * Clearing the listener drops the agent's reference to this destroyed activity, so a late
	 * update result does not call into it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UmengUpdateAgent.setUpdateListener(null);
	}
}
