/*
 * Builds a paged list of recommended apps inside an inflated layout and fills it from the server
 * ten items at a time. The constructor sets up the list and requests page 1 with a loading
 * animation. Each pull for the next page advances curPage and requests again without the
 * animation. Every reply reaches onPostExecute on the UI thread, which first hands the new items
 * to loadImage, then appends them and uses the reported total to decide whether more pages remain.
 * loadImage attaches cached icons and queues missing ones by adapter index. Downloaded icons come
 * back through MixLoadQueueListener, which saves them to disk and redraws the list.
 */
package com.velmeren.iwifi.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.adapter.AppRecommendListAdapter;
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

import org.apache.http.HttpStatus;

import java.util.List;
import java.util.concurrent.Executors;

public class AppRecommendListView {
	private final static int PAGE_COUNT = 10;
	private Context mContext;
	private View appRecommendListView;
	/**
	 * One-based number of the page last requested; it is 0 until the constructor bumps it to 1.
	 * The background task reads it when building the query.
	 */
	private int curPage;
	/**
	 * Item count reported by the last successful reply, not a page count; it is 0 before any reply
	 * arrives.
	 */
	private int total;
	private LoadMoreListView mListView;
	private AppRecommendListAdapter mAdapter;
	private LoadingGifUtil gifUtil;
	/**
	 * Downloads icons in the background and reports each one through MixLoadQueueListener with the
	 * adapter index it was queued under.
	 */
	private LoadQueue queue;
	
	public AppRecommendListAdapter getAdapter() {
		return mAdapter;
	}

	public View getAppRecommendListView() {
		return appRecommendListView;
	}

	public AppRecommendListView(Context context) {
		mContext = context;
		// The context is cast without a check, so it must be an Activity.
		gifUtil = new LoadingGifUtil((Activity) mContext);
		
		appRecommendListView = LayoutInflater.from(context).inflate(R.layout.app_recommend_list_view, null);
		
		mListView = (LoadMoreListView) appRecommendListView.findViewById(R.id.app_recommend_list);
		
		queue = new LoadQueue(mContext, null, new MixLoadQueueListener());
		
		mAdapter = new AppRecommendListAdapter(mContext);
		
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.addFooterView(mContext);
		mListView.setPageNextViewVisibility(View.GONE);
		
		curPage++;
		getAppRecommendList(true);
		
		mListView.setOnPageNextListener(new LoadMoreListView.OnPageNextListener() {
			
			@Override
			public void onPageNext() {
				// curPage advances before the request so doInBackground sends the new number; if
				// the request fails, onPostExecute steps it back.
				curPage++;
				if(curPage<=total){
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
	
	public void getAppRecommendList(boolean isShowDialog) {
		// Without a network the prompt screen is started and the host activity is finished, so no
		// request is made.
		if(!NetworkUtil.isNetworkAvailable(mContext)){
			PromptUtil.startPromptActivity((Activity)mContext, mContext.getString(R.string.application_recommend_label));
			if(mContext instanceof Activity){
				((Activity) mContext).finish();
			}
			
			return ;
		}
		
		mListView.setPageNextViewVisibility(View.GONE);
		
		// Only the first page passes true, so later pages load without the animation; the running
		// check keeps it from starting twice.
		if(isShowDialog&&!gifUtil.isRunning()){
			gifUtil.startLoading();
		}

		// Each call runs on a new cached thread pool, so requests for different pages can overlap.
		new AsyncTask<Object, Integer, ResponseAppRecommendInfo>(){

			// Returns null when the API base URL is empty, no user is stored, the HTTP status is
			// not 200, the body is null or the JSON does not parse. onPostExecute treats all of
			// these alike as a load error.
			@Override
			protected ResponseAppRecommendInfo doInBackground(Object... params) {
				ResponseAppRecommendInfo rarInfo = null;
				
				HttpUtil util = new HttpUtil();

				String url = UserUtil.getApiUrl(mContext);

				if (url == null || url.length() < 1) {
					
					return rarInfo;
				}
				
				// Puts exactly one slash between base and path: a base ending in '/' gets
				// 'app/sys/recommend.api', and any other base gets '/app/sys/recommend.api'.
				if (url.substring(url.length() - 1, url.length()).equals("/")) {
					url += "app/sys/recommend.api";
				} else {
					url += "/app/sys/recommend.api";
				}
				
				UserInfo info = UserUtil.getUserInfo(mContext);
				if(info!=null){
					url+="?uid="+info.getId()+"&token="+info.getToken()
							+"&page="+curPage+"&count="+PAGE_COUNT;
					
					ResponseInfo resInfo = util.httpClientPostReturnJson(mContext, url);
					
					if (resInfo.getResponseCode() == HttpStatus.SC_OK) {
						String returnStr = resInfo.getResponseStr();
						if (returnStr != null) {
							Gson gson = GsonUtil.getGsonInstance();	
							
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
				
				return rarInfo;
			}

			// Runs on the UI thread, so it touches the adapter and list directly. getCode is the
			// code carried in the JSON body, compared here with HTTP status values.
			@Override
			protected void onPostExecute(ResponseAppRecommendInfo result) {
				if(isShowDialog){
					if(gifUtil.isRunning()){
						gifUtil.stopLoading();
					}
				}
				
				if(result!=null){
					if(result.getCode()==HttpStatus.SC_OK){
						if(result.getData()!=null&&result.getData().getList()!=null){
							// loadImage must run before addAppRecommendList, because it reads the
							// adapter count to work out each new item's future index.
							loadImage(result.getData().getList());
							mAdapter.addAppRecommendList(result.getData().getList());
							mAdapter.notifyDataSetChanged();
							
							total = result.getData().getTotal();
							// Rounds up. A total of 23 gives 23/10 + 1 = 3 pages, and a total of
							// 20 gives exactly 2; on page 3 of 3 the footer reports that no pages
							// remain.
							int totalPage = total %PAGE_COUNT==0? total/PAGE_COUNT:total/PAGE_COUNT+1;
							if(curPage>=totalPage){
								mListView.onPageNextComplete(false);
							}else {
								mListView.onPageNextComplete(true);
							}
							
						}else {
							// A successful reply without a list is taken as the end of the data.
							mListView.onPageNextComplete(false);
						}
					}else if(result.getCode()==HttpStatus.SC_NOT_FOUND){
						// A 404 code in the body means the token was rejected, and the stored
						// login data is cleared.
						Toast.makeText(mContext, mContext.getString(R.string.token_error), Toast.LENGTH_LONG).show();
						UserUtil.logoutSharedPreferences(mContext);
					}else if(result.getCode()==HttpStatus.SC_BAD_REQUEST){
						Toast.makeText(mContext, mContext.getString(R.string.param_error), Toast.LENGTH_LONG).show();
					}else if(result.getCode()==HttpStatus.SC_INTERNAL_SERVER_ERROR){
						Toast.makeText(mContext, mContext.getString(R.string.system_error), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(mContext, result.getMessage()+"", Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(mContext, mContext.getString(R.string.load_error)+"", Toast.LENGTH_LONG).show();
				}
				// A failed page is not counted, and the footer lets the next pull ask for it again.
				if(result==null||result.getCode()!=HttpStatus.SC_OK){
					curPage--;
					mListView.onPageNextComplete(true);
				}
				
				super.onPostExecute(result);
			}
			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	private void loadImage(List<AppRecommendInfo> appList) {
		// Without a network even cached icons stay unset, because the method returns before
		// reading the disk.
		if(!NetworkUtil.isNetworkAvailable(mContext)){
			return ;
		}
		
		queue.stop();
		// This runs in onPostExecute just before the page is appended. So count is the number of
		// items already in the adapter, and item i of this page lands at count + i.
		// MixLoadQueueListener.parse indexes the adapter list with that value.
		int count = mAdapter.getCount();
        for (int i = 0; i < appList.size(); i++) {
        	String picUrl = appList.get(i).getPicurl();
        	boolean isExisted = FileUtil.isExistedByUrl(mContext, picUrl);
        	if(!isExisted){
        		// Only icons not yet on disk are downloaded; each is tagged with its recid and
        		// with its position in the adapter.
        		queue.addLoadItem(picUrl, appList.get(i).getRecid(), count + i);
        	}else {
        		// Cached icons are attached now, before the item reaches the adapter, so they show
        		// on the first redraw.
        		byte[] bs = FileUtil.readLocalImageBytesByUrl(mContext, picUrl);
        		appList.get(i).setAppRecommendIcon(bs);
        	}
		}
        queue.start();
	}
	
	/**
	 * Receives each downloaded icon from the queue on the UI side of the list.
	 */
	class MixLoadQueueListener implements LoadQueueListener {

		@Override
		public void parse(long tag, int index, Object obj) {
			// obj holds the raw image bytes, and a null result is skipped. index is valid only
			// while the adapter list keeps the order it had when the item was queued.
			if(obj!=null){
				byte[] pic = (byte[]) obj;
				
				String url = mAdapter.getAppRecommendList().get(index).getPicurl();
				
				// Saved under its URL, so a later page load finds it through
				// FileUtil.isExistedByUrl and reads it locally.
				FileUtil.savePicture(mContext, url, pic);
				
				mAdapter.getAppRecommendList().get(index).setAppRecommendIcon(pic);
				
				mAdapter.notifyDataSetChanged();
			}
		}

	}
}
