/*
 * Shows a paged list of recommended apps fetched from the server. onCreate builds the list and
 * requests page 1, and the list's page-next callback asks for later pages. Each request runs in an
 * AsyncTask that posts the user id, token, page and count to the recommend API and parses the JSON
 * reply with Gson. Back on the UI thread it appends the items, sets the footer's load-more state
 * or shows an error toast. Icons already stored on disk are set at once; the rest go to a
 * LoadQueue, whose listener saves the bytes and writes them into the adapter item at the queued
 * index.
 */
package com.velmeren.iwifi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.adapter.AppRecommendListAdapter;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.custominterface.onScrollStateIdleListener;
import com.velmeren.iwifi.data.AppRecommendInfo;
import com.velmeren.iwifi.data.ResponseAppRecommendInfo;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.handler.LoadQueue;
import com.velmeren.iwifi.handler.LoadQueueListener;
import com.velmeren.iwifi.util.FileUtil;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.widget.LoadMoreListView;

import java.util.List;
import java.util.concurrent.Executors;

public class AppRecommendListActivity extends AbstractTemplateActivity {
	
	private TextView titleTV;
	private ImageView backBtn;
	
	private LoadingGifUtil gifUtil;
	
	private LoadMoreListView mListView;
	private AppRecommendListAdapter mAdapter;
	private LoadQueue queue;
	/**
	 * Sent as the count parameter and used to turn the reported item total into a page count.
	 */
	private static final int PAGE_COUNT = 10;
	/**
	 * One-based number of the page last requested: raised before each request and lowered again in
	 * onPostExecute when that request fails.
	 */
	private int curPage;
	/**
	 * Item total from the last successful response; it stays 0 until one arrives.
	 */
	private int total;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once this screen is
	 * gone.
	 */
	private static AppRecommendListActivity instance;
	
	public AppRecommendListAdapter getAdapter() {
		return mAdapter;
	}

	public static AppRecommendListActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_recommend_list_view);
		
		gifUtil = new LoadingGifUtil(this);
		instance = this;
		
		mListView = (LoadMoreListView) findViewById(R.id.app_recommend_list);
		// The queue reports each downloaded icon to MixLoadQueueListener, which writes it back
		// into the adapter list.
		queue = new LoadQueue(this, null, new MixLoadQueueListener());
		
		mAdapter = new AppRecommendListAdapter(this);
		
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.addFooterView(this);
		mListView.setPageNextViewVisibility(View.GONE);
		
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.app_recommend_title);
		
		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppRecommendListActivity.this.finish();
			}
		});
		
		// curPage goes from 0 to 1, so the first query asks for page=1, and only this first load
		// shows the loading animation.
		curPage ++;
		getAppRecommendList(true);
		mListView.setOnPageNextListener(new LoadMoreListView.OnPageNextListener() {
			@Override
			public void onPageNext() {
				// The page is advanced before the request; a failed request steps it back in
				// onPostExecute.
				curPage ++;
				if (curPage <= total) {
					getAppRecommendList(false);
				}
			}
		});
		mListView.setOnScrollStateIdleListener(new onScrollStateIdleListener() {
			
			@Override
			public void onScrollStateIdle(AbsListView view) {
				
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
	}
	
	/**
	 * With no network it opens the prompt screen and finishes this activity without loading.
	 * Otherwise it hides the page-next view, starts the animation if asked and not already
	 * running, and runs the request on a new cached thread pool.
	 */
	public void getAppRecommendList(final boolean isShowDialog) {
		if (!NetworkUtil.isNetworkAvailable(AppRecommendListActivity.this)) {
			PromptUtil.startPromptActivity(this, getString(R.string.application_recommend_label));
			AppRecommendListActivity.this.finish();
		}else {
			mListView.setPageNextViewVisibility(View.GONE);
			if(isShowDialog && !gifUtil.isRunning()) {
				gifUtil.startLoading();  
			}
			new AsyncTask<Object, Integer, ResponseAppRecommendInfo>() {
				@Override
				protected ResponseAppRecommendInfo doInBackground(Object... params) {
					ResponseAppRecommendInfo rarInfo = null;
					HttpUtil util = new HttpUtil();
					String url = UserUtil.getApiUrl(AppRecommendListActivity.this);
					// A null or empty API base skips the request, so the result is null and
					// onPostExecute shows load_error and reverts curPage.
					if (url != null && url.length() >= 1) {
						// Puts exactly one slash between the base and the path: a base ending in
						// "/" gets "app/sys/recommend.api", any other base gets
						// "/app/sys/recommend.api".
						if (url.substring(url.length() - 1, url.length()).equals("/")) {
							url += "app/sys/recommend.api";
						}else {
							url += "/app/sys/recommend.api";
						}
						UserInfo userInfo = UserUtil.getUserInfo(AppRecommendListActivity.this);
						// Without stored user info no request is made and the result stays null.
						if (userInfo != null) {
							// For the second page the query ends in "&page=2&count=10".
							url += ("?uid=" + userInfo.getId() + "&token=" + userInfo.getToken() + "&page=" + curPage + "&count=" + PAGE_COUNT);
							
							ResponseInfo resInfo = util.httpClientPostReturnJson(AppRecommendListActivity.this, url);
							// Only an HTTP 200 body is parsed; any other status leaves the result
							// null.
							if (resInfo.getResponseCode() == 200) {
								String returnStr = resInfo.getResponseStr();
								if (returnStr != null) {
									Gson gson = GsonUtil.getGsonInstance();
									// A parse failure is only logged, so the null result is
									// reported as a load error.
									try {
										rarInfo = gson.fromJson(returnStr, ResponseAppRecommendInfo.class);
										
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									} catch (JsonParseException e) {
										e.printStackTrace();
									}
									
								}
							}
							
						}
					}
					return rarInfo;
				}
				
				@Override
				protected void onPostExecute(ResponseAppRecommendInfo result) {
					// The animation is stopped only by the request that was allowed to start it.
					if (isShowDialog && gifUtil.isRunning()) {
						gifUtil.stopLoading();
					}
					if (result != null) {
						if (result.getCode() == 200) {
							if (result.getData() != null && result.getData().getList() != null) {
								// Queued before the list is appended, so mAdapter.getCount()
								// inside loadImage is still the old size and queued indexes match
								// the future positions; no icon arrives before its row exists.
								loadImage(result.getData().getList());
								mAdapter.addAppRecommendList(result.getData().getList());
								mAdapter.notifyDataSetChanged();
								total = result.getData().getTotal();
								// Rounds up: total 23 gives 23 % 10 = 3, so totalPage is 2 + 1 =
								// 3. When curPage is 3, curPage >= totalPage and the footer stops
								// offering more; total 20 gives exactly 2 pages.
								int totalPage = 0;
								if (total % PAGE_COUNT == 0) {
									totalPage = total / PAGE_COUNT;
								}else {
									totalPage = total / PAGE_COUNT + 1;
								}
								if (curPage >= totalPage) {
									mListView.onPageNextComplete(false);
								}else {
									mListView.onPageNextComplete(true);
								}
							}else {
								// A 200 reply without a list is treated as the end of the list.
								mListView.onPageNextComplete(false);
							}
						}else if (result.getCode() == 404) {
							// Code 404 in the body means the token was rejected, so the stored
							// login is cleared as well as the toast shown.
							Toast.makeText(AppRecommendListActivity.this, getString(R.string.token_error), Toast.LENGTH_LONG).show();
							UserUtil.logoutSharedPreferences(AppRecommendListActivity.this);
						}else if (result.getCode() == 400) {
							Toast.makeText(AppRecommendListActivity.this, getString(R.string.param_error), Toast.LENGTH_LONG).show();
						}else if (result.getCode() == 500)  {
							Toast.makeText(AppRecommendListActivity.this, getString(R.string.system_error), Toast.LENGTH_LONG).show();
						}else {
							// Appending "" makes a null message show as the text "null" rather
							// than failing.
							Toast.makeText(AppRecommendListActivity.this, result.getMessage() + "", Toast.LENGTH_LONG).show();	
						}
						
					}else {
						Toast.makeText(AppRecommendListActivity.this, getString(R.string.load_error) + "", Toast.LENGTH_LONG).show();
					}
					// A failed page is not counted, and the footer lets the next pull ask for it
					// again.
					if (result == null || result.getCode() != 200) {
						curPage --;
						mListView.onPageNextComplete(true);
					}
					
					super.onPostExecute(result);
				}
			}.executeOnExecutor(Executors.newCachedThreadPool());
			
		}
	}
	
	/**
	 * Without network nothing is queued or read, and the new items keep no icon.
	 */
	private void loadImage(List<AppRecommendInfo> appList) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// The queue is stopped before the new entries are added and started again after the
			// loop.
			queue.stop();
			for (int i = 0; i < appList.size(); i++) {
				String picUrl = appList.get(i).getPicurl();
				int count = mAdapter.getCount();
				boolean isExisted = FileUtil.isExistedByUrl(this, picUrl);
				if (!isExisted) {
					// queue position is the item's future index in the adapter list
					queue.addLoadItem(picUrl, appList.get(i).getRecid(), count + i);
				}else {
					// A cached icon is set on the item before the item reaches the adapter, so it
					// shows as soon as the rows are drawn.
					appList.get(i).setAppRecommendIcon(FileUtil.readLocalImageBytesByUrl(this, picUrl));
				}
			}
			queue.start();
		}
	}
	
	/**
	 * Callback from LoadQueue; index is the adapter position chosen in loadImage, and a null
	 * result is ignored.
	 */
	class MixLoadQueueListener implements LoadQueueListener {
		@Override
		public void parse(long recId, int index, Object obj) { 
			if (obj != null) {
				byte[] pic = (byte[]) obj;
				String url = mAdapter.getAppRecommendList().get(index).getPicurl();
				// Saved under its URL so that isExistedByUrl finds it on a later load and no
				// download is queued.
				FileUtil.savePicture(AppRecommendListActivity.this, url, pic);
				mAdapter.getAppRecommendList().get(index).setAppRecommendIcon(pic);
				mAdapter.notifyDataSetChanged();
			}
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
		// Cancels the download task held in the shared Configuration field and clears it, so it
		// does not outlive this screen.
		if (Configuration.curDownAsyncTask != null) {
			Configuration.curDownAsyncTask.cancel(true);
			Configuration.curDownAsyncTask = null;
		}
		// Stopping the queue keeps the listener from touching the adapter after the activity is
		// destroyed.
		queue.stop();
		instance = null;
	}

}
