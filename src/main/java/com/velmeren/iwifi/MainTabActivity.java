/*
 * Builds the main tab bar with four tabs tagged internet, aidou, around and mine, each hosting its
 * own activity and showing an icon and label inflated from one shared layout. A single change
 * listener recolors all four indicators on every switch. It gives the selected tab its colored
 * icon and tab_color text and gives the others gray versions. For internet and around it also asks
 * the hosted activity's live instance to refresh. The static instance lets other screens reach the
 * TabHost through getMainTabHost while this activity exists.
 */
package com.velmeren.iwifi;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.application.Configuration;

public class MainTabActivity extends TabActivity {

	/**
	 * Set in onCreate and cleared in onDestroy; getInstance returns null outside that window.
	 */
	private static MainTabActivity instance;
	
	private TabHost tabHost;
	private TabWidget tabWidget;
	private FrameLayout tabcontent;
	
	/**
	 * Icon and label of each indicator in tab order (1 internet, 2 aidou, 3 around, 4 mine); the
	 * change listener rewrites all of them on every switch.
	 */
	private ImageView iv1;
	private TextView tv1;
	private ImageView iv2;
	private TextView tv2;
	private ImageView iv3;
	private TextView tv3;
	private ImageView iv4;
	private TextView tv4;
	
	public static MainTabActivity getInstance(){
		return instance;
	}
	
	public TabHost getMainTabHost(){
		return tabHost;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		
		instance = this;
		
		Log.e("Density",Configuration.getDensity(this)+"");
		
		tabHost = getTabHost();
		tabcontent = tabHost.getTabContentView();
		// The listener is registered before any tab exists, so every indicator view must be built
		// before the first addTab. Adding the first tab makes it current, which fires
		// onTabChanged("internet") and touches all eight iv/tv fields.
		tabHost.setOnTabChangedListener(new IWifiOnTabChangeListener());
		tabWidget = tabHost.getTabWidget();
		tabWidget.setDividerDrawable(null);
		
		Intent internetIntent = new Intent(this, SliderMainActivity.class);		
		View internetView = LayoutInflater.from(this).inflate(R.layout.tab_widget_view, null);
		iv1 = (ImageView)internetView.findViewById(R.id.tab_iv);
		iv1.setImageResource(R.drawable.tab_internet);
		tv1 = (TextView)internetView.findViewById(R.id.tab_tv);
		tv1.setText(R.string.tab_internet);		
		tv1.setTextColor(getResources().getColor(R.color.tab_color));	
		
		Intent aidouIntent = new Intent(this, EarnAidouActivity.class);		
		View aidouView = LayoutInflater.from(this).inflate(R.layout.tab_widget_view, null);
		iv2 = (ImageView)aidouView.findViewById(R.id.tab_iv);
		iv2.setImageResource(R.drawable.tab_aidou_gray);
		tv2 = (TextView)aidouView.findViewById(R.id.tab_tv);
		tv2.setText(R.string.tab_aidou);	
		
		Intent aroundIntent = new Intent(this, SideActivity.class);
		View aroundView = LayoutInflater.from(this).inflate(R.layout.tab_widget_view, null);
		iv3 = (ImageView)aroundView.findViewById(R.id.tab_iv);
		iv3.setImageResource(R.drawable.tab_around_gray);
		tv3 = (TextView)aroundView.findViewById(R.id.tab_tv);
		tv3.setText(R.string.tab_around);
		tv3.setTextColor(getResources().getColor(R.color.tab_color));	
		
		Intent mineIntent = new Intent(this, SliderPersonCenterActivity.class);
		View mineView = LayoutInflater.from(this).inflate(R.layout.tab_widget_view, null);
		iv4 = (ImageView)mineView.findViewById(R.id.tab_iv);
		iv4.setImageResource(R.drawable.tab_mine_gray);
		tv4 = (TextView)mineView.findViewById(R.id.tab_tv);
		tv4.setText(R.string.tab_mine);		
		tv4.setTextColor(getResources().getColor(R.color.tab_color));			
		
		// Tabs are added in the order matching the numbering of the iv/tv fields, and each tag
		// must equal the string compared in onTabChanged.
		TabHost.TabSpec internetSpec = tabHost.newTabSpec("internet").setContent(internetIntent).setIndicator(internetView);
		tabHost.addTab(internetSpec);
		
		TabHost.TabSpec aidouSpec = tabHost.newTabSpec("aidou").setContent(aidouIntent).setIndicator(aidouView);
		tabHost.addTab(aidouSpec);
		
		TabHost.TabSpec aroundSpec = tabHost.newTabSpec("around").setContent(aroundIntent).setIndicator(aroundView);
		tabHost.addTab(aroundSpec);
		
		TabHost.TabSpec mineSpec = tabHost.newTabSpec("mine").setContent(mineIntent).setIndicator(mineView);
		tabHost.addTab(mineSpec);
	}
	
	
	/**
	 * Maps each tag to one colored indicator and three gray ones; a tag other than the four
	 * compared strings changes nothing.
	 */
	class IWifiOnTabChangeListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			
			if(tabId.equals("internet")){
				iv1.setImageResource(R.drawable.tab_internet);
				tv1.setTextColor(getResources().getColor(R.color.tab_color));	
				
				iv2.setImageResource(R.drawable.tab_aidou_gray);
				tv2.setTextColor(getResources().getColor(R.color.tab_gray_color));	
				
				iv3.setImageResource(R.drawable.tab_around_gray);
				tv3.setTextColor(getResources().getColor(R.color.tab_gray_color));				
				
				iv4.setImageResource(R.drawable.tab_mine_gray);
				tv4.setTextColor(getResources().getColor(R.color.tab_gray_color));

				// Calls refreshHead on the slider activity's live instance, skipped when that
				// activity has not been created or has been destroyed.
				if(SliderMainActivity.getInstance()!=null){
					SliderMainActivity.getInstance().refreshHead();
				}				
			}else if(tabId.equals("aidou")){
				iv1.setImageResource(R.drawable.tab_internet_gray);
				tv1.setTextColor(getResources().getColor(R.color.tab_gray_color));	
				
				iv2.setImageResource(R.drawable.tab_aidou);
				tv2.setTextColor(getResources().getColor(R.color.tab_color));	
				
				iv3.setImageResource(R.drawable.tab_around_gray);
				tv3.setTextColor(getResources().getColor(R.color.tab_gray_color));				
				
				iv4.setImageResource(R.drawable.tab_mine_gray);
				tv4.setTextColor(getResources().getColor(R.color.tab_gray_color));	
			}else if(tabId.equals("around")){
				iv1.setImageResource(R.drawable.tab_internet_gray);
				tv1.setTextColor(getResources().getColor(R.color.tab_gray_color));	
				
				iv2.setImageResource(R.drawable.tab_aidou_gray);
				tv2.setTextColor(getResources().getColor(R.color.tab_gray_color));	
				
				iv3.setImageResource(R.drawable.tab_around);
				tv3.setTextColor(getResources().getColor(R.color.tab_color));				
				
				iv4.setImageResource(R.drawable.tab_mine_gray);
				tv4.setTextColor(getResources().getColor(R.color.tab_gray_color));
				
				// Same guard as the internet branch, here calling refresh on the side activity's
				// live instance.
				if(SideActivity.getInstance()!=null){
					SideActivity.getInstance().refresh();
				}	
			}else if(tabId.equals("mine")){
				iv1.setImageResource(R.drawable.tab_internet_gray);
				tv1.setTextColor(getResources().getColor(R.color.tab_gray_color));	
				
				iv2.setImageResource(R.drawable.tab_aidou_gray);
				tv2.setTextColor(getResources().getColor(R.color.tab_gray_color));	
				
				iv3.setImageResource(R.drawable.tab_around_gray);
				tv3.setTextColor(getResources().getColor(R.color.tab_gray_color));				
				
				iv4.setImageResource(R.drawable.tab_mine);
				tv4.setTextColor(getResources().getColor(R.color.tab_color));	
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
        // Pauses and resumes the analytics session in step with the activity lifecycle.
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The reference is dropped before the superclass teardown, so getInstance stops returning
		// this activity as destruction begins.
		instance = null;
		super.onDestroy();
	}
}
