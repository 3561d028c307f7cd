/*
 * Shows a server-provided list of goods a page at a time and returns the one the user picks to the
 * caller. onCreate moves curPage to 1 and calls getGoodList. Each later page comes from the list's
 * page-next callback, which advances curPage first. getGoodList builds a request from the stored
 * API base, user id, token, curPage and PAGE_COUNT and runs it on a worker thread. Back on the UI
 * thread, it appends the parsed goods to the adapter and tells the list whether another page
 * exists. OK hands mAdapter.getGoodInfo() back under the "goodinfo" extra with RESULT_OK; cancel,
 * the back image and the back key just finish.
 */
package com.velmeren.iwifi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.adapter.GoodListAdapter;
import com.velmeren.iwifi.custominterface.onScrollStateIdleListener;
import com.velmeren.iwifi.data.GoodInfo;
import com.velmeren.iwifi.data.ResponseGoodInfo;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class GoodListActivity extends AbstractTemplateActivity {

	private LoadingGifUtil gifUtil;
	private static final int PAGE_COUNT = 10;
	/**
	 * Page number of the last request; starts at 0 and is raised before every fetch, so the first
	 * request asks for page 1.
	 */
	private int curPage;
	/**
	 * Item count from the last successful response; the page count is derived from it.
	 */
	private int total;
	/**
	 * Taken from the launching intent's "id" extra, -1 when absent, and passed to the adapter with
	 * each page of goods.
	 */
	private long curSelectId;
	private Button okBtn;
	private Button cancelBtn;	
	private ImageView backBtn;	
	private LoadMoreListView mListView;
	private GoodListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_list_view);
		
		gifUtil = new LoadingGifUtil(this);
		curSelectId = getIntent().getLongExtra("id", -1);
		mListView = (LoadMoreListView) findViewById(R.id.good_list);
		cancelBtn = (Button)findViewById(R.id.cancel_btn);
		okBtn = (Button)findViewById(R.id.ok_btn);
		
		backBtn = (ImageView)findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		
		((TextView)findViewById(R.id.title_tv)).setText(R.string.buy_aidou_label);
		
		mAdapter = new GoodListAdapter(this);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.addFooterView(this);
		mListView.setPageNextViewVisibility(View.GONE);
		curPage++;
		// Only the first load passes true, which shows the loading animation and hides the list
		// and buttons if the server returns no goods.
		getGoodList(true);
		
		mListView.setOnPageNextListener(new LoadMoreListView.OnPageNextListener() {

			@Override
			public void onPageNext() {
				// curPage is advanced before the check, so it still moves on when the request is
				// skipped for exceeding total.
				curPage++;
				if(curPage>total){
					return;
				}
				getGoodList(false);

			}

		});
		
		mListView.setOnScrollStateIdleListener(new onScrollStateIdleListener(){

			@Override
			public void onScrollStateIdle(AbsListView view) {

			}
			
		});
		
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}

		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Whatever the adapter reports as chosen is returned; the caller reads it from the
				// "goodinfo" extra.
				intent.putExtra("goodinfo", mAdapter.getGoodInfo());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});			
	}
	
	/**
	 * Fills the adapter with five fixed goods instead of calling the server and applies the same
	 * page bookkeeping as onPostExecute. Total 4 gives 4 % 10 = 4, so totalPage is 0 + 1 = 1, and
	 * with curPage at 1 the list is told there is no next page.
	 */
	public void setTestGoodList(){
		List<GoodInfo> list = new ArrayList<GoodInfo>();
		
		GoodInfo ginfo1 = new GoodInfo();
		ginfo1.setId(10);
		ginfo1.setMoney("5");
		ginfo1.setAidou(100);
		ginfo1.setExtra(0);		
		list.add(ginfo1);
		
		GoodInfo ginfo2 = new GoodInfo();
		ginfo2.setId(20);
		ginfo2.setMoney("10");
		ginfo2.setAidou(200);
		ginfo2.setExtra(20);		
		list.add(ginfo2);		
		
		GoodInfo ginfo3 = new GoodInfo();
		ginfo3.setId(30);
		ginfo3.setMoney("20");
		ginfo3.setAidou(400);
		ginfo3.setExtra(60);			
		list.add(ginfo3);
		
		GoodInfo ginfo4 = new GoodInfo();
		ginfo4.setId(40);
		ginfo4.setMoney("50");
		ginfo4.setAidou(1000);
		ginfo4.setExtra(200);			
		list.add(ginfo4);
		
		GoodInfo ginfo5 = new GoodInfo();
		ginfo5.setId(50);
		ginfo5.setMoney("100");
		ginfo5.setAidou(1000);
		ginfo5.setExtra(200);			
		list.add(ginfo5);		
		
		mAdapter.addGoodList(list,curSelectId);
		mAdapter.notifyDataSetChanged();
		total = 4;
		int totalPage = 0;
		if(total%PAGE_COUNT == 0){
			totalPage = total/PAGE_COUNT;
		}else{
			totalPage = total/PAGE_COUNT+1;
		}
	    if(curPage>=totalPage){
	    	mListView.onPageNextComplete(false);
	    }else{
	    	mListView.onPageNextComplete(true);
	    }
	}

	public void getGoodList(boolean isShowDialog)
	{
		Log.e("getGoodList", "getGoodList");
		// Without a network the screen prompts and closes itself before any view change or
		// request.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			PromptUtil.startPromptActivity(this, getString(R.string.buy_aidou_label));
			finish();
			return;
		}

			// Views are shown again because a first load that returned no goods hides the list and
			// both buttons.
			mListView.setVisibility(View.VISIBLE);
			okBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
		    mListView.setPageNextViewVisibility(View.GONE);

			// The animation starts only for the initial load and only if it is not already
			// running.
			if(isShowDialog && !gifUtil.isRunning()){
				gifUtil.startLoading();
			}

			AsyncTask<Object, Integer, ResponseGoodInfo> task = new AsyncTask<Object, Integer, ResponseGoodInfo>() {
				@Override
				protected ResponseGoodInfo doInBackground(Object... params) {	

					ResponseGoodInfo info = null;
					
					HttpUtil httpUtil = new HttpUtil();
					String url = UserUtil.getApiUrl(GoodListActivity.this);
					// A missing or empty API base, or missing user info, returns null, which
					// onPostExecute reports with the load_error toast.
					if(url==null || url.length()<1){
						return info;
					}
					
					// Joins base and path with exactly one slash, whether or not the stored base
					// already ends in '/'.
					if(!url.substring(url.length()-1, url.length()).equals("/")){
						url +="/app/user/goodInfo.api";
					}else{
						url +="app/user/goodInfo.api";
					}	
					
					UserInfo uinfo = UserUtil.getUserInfo(GoodListActivity.this);
					if(uinfo==null){
						return info;
					}
					
					// curPage is read here on the worker thread when the task runs, not when
					// getGoodList was called.
					url+="?uid="+uinfo.getId()+"&token="+uinfo.getToken()+"&page="+curPage+"&count="+PAGE_COUNT;
					
					ResponseInfo responseInfo = httpUtil.httpClientPostReturnJson(
							GoodListActivity.this, url);
					// Only an HTTP 200 body is parsed; a malformed body is logged and leaves info
					// null.
					if(responseInfo.getResponseCode()==200){
						String json = responseInfo.getResponseStr();
						if(json!=null)
						{
							Gson gson = GsonUtil.getGsonInstance();
							try 
							{
								info =  gson.fromJson(json, ResponseGoodInfo.class);
							}
							catch (JsonSyntaxException sy) 
							{
								sy.printStackTrace();
							} 
							catch (JsonParseException je) 
							{
								je.printStackTrace();
							}
							
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}		
						}
					}

					return info;
				}

				@Override
				protected void onPostExecute(ResponseGoodInfo result) {
					
					if(result !=null){
						if(result.getCode()==200){
							
							// Example: total 25 with PAGE_COUNT 10 leaves 25 % 10 = 5, so
							// totalPage is 2 + 1 = 3. On page 3, curPage >= totalPage and the list
							// gets false, meaning no further page.
							if(result.getData()!=null && result.getData().getList()!=null){
								mAdapter.addGoodList(result.getData().getList(),curSelectId);
								mAdapter.notifyDataSetChanged();
								total = result.getData().getTotal();
								
								int totalPage = 0;
								if(total%PAGE_COUNT == 0){
									totalPage = total/PAGE_COUNT;
								}else{
									totalPage = total/PAGE_COUNT+1;
								}
							    if(curPage>=totalPage){
							    	mListView.onPageNextComplete(false);
							    }else{
							    	mListView.onPageNextComplete(true);
							    }			
							    
							}else{
								// An empty result ends paging; on the first load it also hides the
								// list and buttons, which the next getGoodList call shows again.
								mListView.onPageNextComplete(false);
								
								if(isShowDialog){
								    mListView.setVisibility(View.GONE);
									okBtn.setVisibility(View.GONE);
									cancelBtn.setVisibility(View.GONE);
								}
							}
							
						}else if(result.getCode()==404){
							// Server code 404 shows token_error and clears the stored login
							// through UserUtil.logoutSharedPreferences.
							Toast.makeText(GoodListActivity.this, getString(R.string.token_error), Toast.LENGTH_LONG).show();
							UserUtil.logoutSharedPreferences(GoodListActivity.this);
						}else if(result.getCode()==400){
							Toast.makeText(GoodListActivity.this, getString(R.string.param_error), Toast.LENGTH_LONG).show();
						}else if(result.getCode()==500){
							Toast.makeText(GoodListActivity.this, getString(R.string.system_error), Toast.LENGTH_LONG).show();
						}else{
							// Any other code shows the server message; the +"" turns a null
							// message into the text "null".
							Toast.makeText(GoodListActivity.this, result.getMessage()+"", Toast.LENGTH_LONG).show();
						}
						
					}else{
						Toast.makeText(GoodListActivity.this, getString(R.string.load_error)+"", Toast.LENGTH_LONG).show();
					}
					
					// Only initial loads stop the animation, matching the condition under which it
					// was started.
					if(isShowDialog){
						if(gifUtil.isRunning()){
							gifUtil.stopLoading();
						}
	
						Log.e("gifUtil.isLoadingVisibility()", gifUtil.isLoadingVisibility()+"");
					}
					
					super.onPostExecute(result);
				}
			};
			
			// Each call runs its task on a newly created cached thread pool rather than the
			// default serial executor.
			task.executeOnExecutor(Executors.newCachedThreadPool());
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes without setting a result and consumes the key, so the caller receives
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
}
