/*
 * Lets the user choose whether a purchase goes to themselves or to another phone number, and
 * returns that choice to the calling activity. Two option rows act as a pair of radio marks. Each
 * mark's ImageView tag holds a Boolean selected state, and its image follows that state. Tapping a
 * row toggles its own mark, clears the other and sets whether the phone field shows. OK returns
 * RESULT_OK with "isGiveSelfAddAidou" and, for another person, "othermobile". Cancel, the back
 * icon and the back key finish without setting a result.
 */
package com.velmeren.iwifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class GiveWhoAddAidouActivity extends AbstractTemplateActivity 
{
	private ImageView backBtn;
	private LinearLayout giveSelfAddAidouLL;
	private ImageView giveSelfAddAidouRB;
	
	private LinearLayout giveOtherAddAidouLL;
	private ImageView giveOtherAddAidouRB;
	
	private EditText phoneNumET;
	
	private Button okBtn;
	private Button cancelBtn;
	
	private boolean isGiveSelfAddAidou;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.give_who_add_aidou);
		// The caller's extra picks the first selection, and self is chosen when the extra is
		// absent.
		isGiveSelfAddAidou = getIntent().getBooleanExtra("isGiveSelfAddAidou", true);
		
		giveSelfAddAidouRB = (ImageView)findViewById(R.id.give_self_add_aidou_rb);
		giveOtherAddAidouRB = (ImageView)findViewById(R.id.give_other_add_aidou_rb);
		giveOtherAddAidouLL = (LinearLayout)findViewById(R.id.give_other_add_aidou_ll);
		giveSelfAddAidouLL = (LinearLayout)findViewById(R.id.give_self_add_aidou_ll);
		phoneNumET = (EditText)findViewById(R.id.mobile_phone_num_et);
		okBtn = (Button)findViewById(R.id.ok_btn);
		cancelBtn = (Button)findViewById(R.id.cancel_btn);
		
		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		TextView titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.buy_aidou_label);
		
		// Both tags are set here before any listener runs. The listeners cast the tag to Boolean,
		// so a mark without a tag would fail there.
		if(isGiveSelfAddAidou)
		{
			giveSelfAddAidouRB.setTag(true);
			giveSelfAddAidouRB.setImageResource(R.drawable.selected);
			
			giveOtherAddAidouRB.setTag(false);
			giveOtherAddAidouRB.setImageResource(R.drawable.unselected);
			
			phoneNumET.setVisibility(View.GONE);
		}
		else
		{
			giveOtherAddAidouRB.setTag(true);
			giveOtherAddAidouRB.setImageResource(R.drawable.selected);
			
			phoneNumET.setVisibility(View.VISIBLE);
			
			giveSelfAddAidouRB.setTag(false);
			giveSelfAddAidouRB.setImageResource(R.drawable.unselected);
		}
		
		giveSelfAddAidouLL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping a selected row deselects it, so both marks can end up cleared. Either
				// way the other mark is cleared and the phone field is hidden.
				if((Boolean)giveSelfAddAidouRB.getTag() == true)
				{
					giveSelfAddAidouRB.setTag(false);
					giveSelfAddAidouRB.setImageResource(R.drawable.unselected);
				}
				else
				{
					giveSelfAddAidouRB.setTag(true);
					giveSelfAddAidouRB.setImageResource(R.drawable.selected);
				}
				giveOtherAddAidouRB.setTag(false);
				giveOtherAddAidouRB.setImageResource(R.drawable.unselected);
				phoneNumET.setVisibility(View.GONE);
			}
		});
		
		giveOtherAddAidouLL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The phone field is shown only while this mark is selected.
				if((Boolean)giveOtherAddAidouRB.getTag() == true)
				{
					giveOtherAddAidouRB.setTag(false);
					giveOtherAddAidouRB.setImageResource(R.drawable.unselected);
					
					phoneNumET.setVisibility(View.GONE);
				}
				else
				{
					giveOtherAddAidouRB.setTag(true);
					giveOtherAddAidouRB.setImageResource(R.drawable.selected);
					
					phoneNumET.setVisibility(View.VISIBLE);
				}
				giveSelfAddAidouRB.setTag(false);
				giveSelfAddAidouRB.setImageResource(R.drawable.unselected);
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The self mark decides. Any other state, including neither mark selected, takes
				// the phone-number path.
				if((Boolean)giveSelfAddAidouRB.getTag() == true)
				{
					Intent data = new Intent();
					data.putExtra("isGiveSelfAddAidou", true);
					setResult(RESULT_OK, data);
					finish();
					
				}
				else
				{
					// Appending "" turns the Editable into a String. Only the length is checked,
					// with no digit test: 11 characters returns the number, while 10 characters
					// shows the toast and keeps the screen open.
					String othermobile = phoneNumET.getText() + "";
					if(othermobile.length() == 11)
					{
						Intent data = new Intent();
						data.putExtra("isGiveSelfAddAidou", false);
						data.putExtra("othermobile", othermobile);
						setResult(RESULT_OK, data);
						finish();
					}
					else
					{
						Toast.makeText(GiveWhoAddAidouActivity.this, getString(R.string.please_input_corret_phone), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	/**
	 * The back key is consumed and only finishes, as cancel does, leaving the result unset.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isDown = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			isDown = true;
			finish();
		}
		else
		{
			isDown = super.onKeyDown(keyCode, event);
		}
		
		return isDown;
	}
}
