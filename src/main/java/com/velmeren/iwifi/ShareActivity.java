/*
 * Shares a text about the hotspot or a recommended app with one of five targets and reports the
 * chosen channel to the caller. onCreate fixes type, recid and shareContent once from the optional
 * appinfo extra. Each button then calls share with a channel key and client package, or calls
 * shareBySms. share hands the text to the client and closes with the result code plus the same
 * values as extras; the SMS path closes with the bare result code.
 */
package com.velmeren.iwifi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.data.AppRecommendInfo;
import com.velmeren.iwifi.util.InstallUtil;
import com.velmeren.iwifi.util.SmsManagerUtil;

/**
 * 分享页面：分享到微信好友、微信朋友圈、新浪微博、腾讯微博或短信。
 * 分享后返回结果码 EarnAidouActivity.GET_AIDOU_BY_SHARE_RESULT_CODE，extras channel、type、recid、
 * shareContent 即 WinaidouUtil.shareAP 的参数；带 extra "appinfo" 时分享的是推荐应用。
 */
public class ShareActivity extends AbstractTemplateActivity {

	/** 分享的渠道，取值见 WinaidouUtil.shareAP */
	private static final String CHANNEL_WEIXIN = "weixin";
	/**
	 * Channel keys for moments, Sina Weibo and Tencent Weibo; they are sent back as the "channel"
	 * result extra.
	 */
	private static final String CHANNEL_FRIENDS = "friends";
	private static final String CHANNEL_WEIBO = "weibo";
	private static final String CHANNEL_QQ = "qq";
	/** 分享热点时的类型；分享推荐应用时类型为应用推荐类型 */
	private static final String SHARE_TYPE_AP = "0";

	private ImageView backBtn;
	private TextView titleTV;
	private LinearLayout weixinLL;
	private LinearLayout weixinCircleLL;
	private LinearLayout sinaWbLL;
	private LinearLayout tenentWbLL;
	private LinearLayout smsLL;

	/**
	 * Set in onCreate and copied unchanged into the result extras by share.
	 */
	private String type;
	/**
	 * -1 marks a hotspot share, which has no recommendation id.
	 */
	private int recid = -1;
	private String shareContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_view);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.share_label);
		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		AppRecommendInfo appInfo = (AppRecommendInfo) getIntent().getSerializableExtra("appinfo");
		// For an app, type is its rectype and the text is its recname placed between the prefix
		// and suffix strings; without appinfo, type is "0" and the fixed hotspot text is used.
		if (appInfo != null) {
			type = appInfo.getRectype();
			recid = appInfo.getRecid();
			shareContent = getString(R.string.app_share_content_prefix) + appInfo.getRecname()
					+ getString(R.string.app_share_content_suffix);
		} else {
			type = SHARE_TYPE_AP;
			recid = -1;
			shareContent = getString(R.string.ap_share_content);
		}

		weixinLL = (LinearLayout) findViewById(R.id.share_weixin_ll);
		weixinLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both WeChat buttons target the package com.tencent.mm; only the channel key
				// tells a friend share from a moments share.
				share(CHANNEL_WEIXIN, "com.tencent.mm", "微信客户端未安装");
			}
		});
		weixinCircleLL = (LinearLayout) findViewById(R.id.share_weixin_circle_ll);
		weixinCircleLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same client and text as the WeChat button; only the channel differs, so the
				// caller can tell the two shares apart.
				share(CHANNEL_FRIENDS, "com.tencent.mm", "微信客户端未安装");
			}
		});
		sinaWbLL = (LinearLayout) findViewById(R.id.share_sina_wb_ll);
		sinaWbLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(CHANNEL_WEIBO, "com.sina.weibo", "新浪微博客户端未安装");
			}
		});
		tenentWbLL = (LinearLayout) findViewById(R.id.share_tenent_wb_ll);
		tenentWbLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(CHANNEL_QQ, "com.tencent.WBlog", "腾讯微博客户端未安装");
			}
		});
		smsLL = (LinearLayout) findViewById(R.id.share_sms_ll);
		smsLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBySms();
			}
		});
	}

	/**
	 * 通过对应客户端分享文字。The client must be installed; otherwise only the toast is shown and
	 * the screen stays open.
	 */
	private void share(String channel, String packageName, String notInstalledPrompt) {
		if (!InstallUtil.isInstalled(this, packageName)) {
			Toast.makeText(this, notInstalledPrompt, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// setPackage limits ACTION_SEND to that one client, so no chooser lists other apps; the
		// text travels as plain EXTRA_TEXT.
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		startActivity(intent);

		// The result is set right after startActivity, so it reports that the client was opened,
		// not that the user finished sharing.
		Intent data = new Intent();
		data.putExtra("channel", channel);
		data.putExtra("type", type);
		data.putExtra("recid", recid);
		data.putExtra("shareContent", shareContent);
		// These extras carry the channel, type, recid and content the caller needs to credit the
		// share.
		setResult(EarnAidouActivity.GET_AIDOU_BY_SHARE_RESULT_CODE, data);
		finish();
	}

	/**
	 * 短信分享：输入号码后通过 SmsManagerUtil 发送。SMS is not one of the shareAP channels, so
	 * the result carries no channel and no Aidou is claimed for it.
	 */
	private void shareBySms() {
		// A phone-keypad EditText built in code is the dialog's whole body.
		final EditText phoneET = new EditText(this);
		phoneET.setInputType(InputType.TYPE_CLASS_PHONE);
		new AlertDialog.Builder(this).setTitle(R.string.share_sms).setView(phoneET)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						String recipient = phoneET.getText().toString().trim();
						// A blank entry only shows a toast; the dialog still closes, as
						// AlertDialog buttons do by default, and the screen stays open with no
						// result.
						if (recipient.equals("")) {
							Toast.makeText(ShareActivity.this, getString(R.string.please_input_corret_phone), Toast.LENGTH_LONG).show();
							return;
						}
						// The trimmed entry goes to SmsManagerUtil as it is; the screen then
						// closes with the share result code and no extras.
						new SmsManagerUtil(ShareActivity.this).sentMessage(recipient, shareContent);
						dialogInterface.dismiss();
						setResult(EarnAidouActivity.GET_AIDOU_BY_SHARE_RESULT_CODE);
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				}).show();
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
