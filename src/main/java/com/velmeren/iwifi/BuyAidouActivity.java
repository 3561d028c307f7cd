/*
 * Screen for buying aidou. The user picks a good in GoodListActivity and a recipient in
 * GiveWhoAddAidouActivity, both opened for a result. onActivityResult stores mGoodInfo,
 * isGiveSelfAddAidou and othermobile and refreshes the labels. The confirm button passes gid and,
 * for another recipient, othermobile to AlipayActivity and then finishes. Picking a good and
 * confirming both check login first; a logged-out user is sent to FujianLoginActivity and this
 * screen closes.
 */
package com.velmeren.iwifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.data.GoodInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.UserUtil;

public class BuyAidouActivity extends AbstractTemplateActivity {
	
	private LinearLayout iWantBuyRl;
	private TextView iWantBuyTv;
	private RelativeLayout extraAwardRl;
	private LinearLayout line2;
	private TextView extraAwardTv;
	private RelativeLayout giveWhoAddRl;
	private TextView giveWhoAddAidouTV;
	
	private Button confirmBuyBtn;
	private ImageView backBtn;
	
	/**
	 * The two request codes tell onActivityResult which picker answered.
	 */
	private static final int SELECT_GOOD_REQUEST_CODE = 1;
	private static final int SELECT_GIVE_WHO_ADD_AIDOU_REQUEST_CODE = 2;
	
	/**
	 * Null until a good comes back from the list; while it is null, confirm shows
	 * select_good_prompt instead of paying.
	 */
	private GoodInfo mGoodInfo;
	/**
	 * Read only while isGiveSelfAddAidou is false.
	 */
	private String othermobile;
	private boolean isGiveSelfAddAidou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_aidou_view);
		
		iWantBuyRl = (LinearLayout) findViewById(R.id.i_want_buy_ll);
		iWantBuyTv = (TextView) findViewById(R.id.i_want_buy_tv);
		extraAwardRl = (RelativeLayout) findViewById(R.id.extra_award_rl);
		line2 = (LinearLayout) findViewById(R.id.line_ll_2);
		extraAwardTv = (TextView) findViewById(R.id.extra_award_tv);
		giveWhoAddRl = (RelativeLayout) findViewById(R.id.give_who_add_rl);
		giveWhoAddAidouTV = (TextView) findViewById(R.id.give_who_add_tv);
		
		confirmBuyBtn = (Button) findViewById(R.id.confirm_buy_btn);
		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		
		TextView titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.buy_aidou_label);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				BuyAidouActivity.this.finish();
			}
		});
		
		iWantBuyRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserUtil.getLoginState(BuyAidouActivity.this) == UserUtil.LOGIN) {
					Intent intent = new Intent(BuyAidouActivity.this, GoodListActivity.class);
					if (mGoodInfo != null) {
						// On the first visit no id is sent; after a choice the current good's id
						// goes to the list screen.
						intent.putExtra("id", mGoodInfo.getId());
					}
					startActivityForResult(intent, SELECT_GOOD_REQUEST_CODE);
				}else {
					Intent intent = new Intent(BuyAidouActivity.this, FujianLoginActivity.class);
					startActivity(intent);
					BuyAidouActivity.this.finish();
				}
			}
		});
		
		giveWhoAddRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuyAidouActivity.this, GiveWhoAddAidouActivity.class);
				// The current recipient choice is handed over so the picker starts from it.
				intent.putExtra("isGiveSelfAddAidou", isGiveSelfAddAidou);
				startActivityForResult(intent, SELECT_GIVE_WHO_ADD_AIDOU_REQUEST_CODE);
				
			}
		});
		
		confirmBuyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UserUtil.getLoginState(BuyAidouActivity.this) == UserUtil.LOGIN) {
					Intent intent = new Intent(BuyAidouActivity.this, AlipayActivity.class);
					if (mGoodInfo != null) {
						// When the recipient is the user, or no other number came back,
						// AlipayActivity receives only gid.
						if (!isGiveSelfAddAidou && othermobile != null) {
							intent.putExtra("othermobile", othermobile);
						}
						intent.putExtra("gid", mGoodInfo.getId());
						startActivity(intent);
						BuyAidouActivity.this.finish();
					}else {
						Toast.makeText(BuyAidouActivity.this, getString(R.string.select_good_prompt), Toast.LENGTH_LONG).show();
					}
				}else {
					Intent intent = new Intent(BuyAidouActivity.this, FujianLoginActivity.class);
					startActivity(intent);
					BuyAidouActivity.this.finish();
				}
			}
		});
		
		// Runs after the listeners are set: recipient defaults to self and the extra-award row
		// starts hidden.
		setDefault();
	}
	
	private void setDefault() {
		isGiveSelfAddAidou = true;
		iWantBuyTv.setText(getString(R.string.select_good_prompt));
		extraAwardRl.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		UserInfo userInfo = UserUtil.getUserInfo(BuyAidouActivity.this);
		if (userInfo != null) {
			// The label reads the self string followed by the stored mobile in parentheses; with
			// no stored user it shows the select prompt instead.
			giveWhoAddAidouTV.setText(getString(R.string.self) + "(" + userInfo.getMobile() + ")");
		}else {
			giveWhoAddAidouTV.setText(getString(R.string.select_who_add_prompt));	
		}
	}
	
	/**
	 * A null good is still stored, which makes mGoodInfo null again, but the labels keep their
	 * previous text.
	 */
	private void setGoodInfo(GoodInfo goodInfo) {
		this.mGoodInfo = goodInfo;
		if (mGoodInfo != null) {
			iWantBuyTv.setText(mGoodInfo.getMoney() + getString(R.string.money_suffix) + mGoodInfo.getAidou() + getString(R.string.aidou_num_suffix));
			// The extra-award row and its divider are shown only when extra is above 0, and hidden
			// again for a good without extra.
			if (mGoodInfo.getExtra() > 0) {
				extraAwardRl.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				extraAwardTv.setText(mGoodInfo.getExtra() + getString(R.string.aidou_num_suffix)); 
			}else {
				extraAwardRl.setVisibility(View.GONE);
				line2.setVisibility(View.GONE); 
			}
		}
	}
	
	private void setGiveWhoAddAidou() {
		if (isGiveSelfAddAidou) {
			UserInfo userInfo = UserUtil.getUserInfo(BuyAidouActivity.this);
			if (userInfo != null) {
				giveWhoAddAidouTV.setText(getString(R.string.self) + "(" + userInfo.getMobile() + ")");
			}else {
				giveWhoAddAidouTV.setText(getString(R.string.select_who_add_prompt));	
			}
		}else {
			giveWhoAddAidouTV.setText(getString(R.string.other) + "(" + othermobile + ")");
		}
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
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == SELECT_GOOD_REQUEST_CODE) {
    		// A null result intent, for example when the picker closes without setting one, keeps
    		// the current good.
    		if (data != null) {
    			if (data.getSerializableExtra("goodinfo") != null) {
    				GoodInfo goodInfo = (GoodInfo) data.getSerializableExtra("goodinfo");
    				setGoodInfo(goodInfo);
    			}
    		}
		}else if(requestCode == SELECT_GIVE_WHO_ADD_AIDOU_REQUEST_CODE) {
			if (data != null) {
				// The default of true means a reply without this extra is treated as self.
				isGiveSelfAddAidou = data.getBooleanExtra("isGiveSelfAddAidou", true);
	    		if (!isGiveSelfAddAidou) {
					// When self is chosen othermobile keeps its old value, which confirm then
					// ignores because the flag is true.
					othermobile = data.getStringExtra("othermobile");
	    		}
	    		setGiveWhoAddAidou();
			}
		}
    }

}
