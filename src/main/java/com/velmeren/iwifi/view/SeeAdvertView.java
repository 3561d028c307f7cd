/*
 * Shows a paged, endlessly scrolling list of adverts under a shared header view. getAdvertList
 * posts the current page request on a background thread. Before returning, it queues downloads for
 * any pictures not yet cached. Back on the UI thread it appends the page to the adapter and tells
 * the list whether another page exists. MixLoadQueueListener saves each downloaded picture under
 * the URL of the adapter item at the queued index and refreshes the list so rows can show it.
 * curpage, total and the adapter's list are shared between these paths, and pageinit resets them
 * before a fresh load.
 */
package com.velmeren.iwifi.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.AbstractTemplateActivity;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.adapter.SeeAdvertListAdapter;
import com.velmeren.iwifi.custominterface.onScrollStateIdleListener;
import com.velmeren.iwifi.data.AdvertInfo;
import com.velmeren.iwifi.data.ResponseGangedAdvertInfo;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.handler.LoadQueue;
import com.velmeren.iwifi.handler.LoadQueueListener;
import com.velmeren.iwifi.util.FileUtil;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.widget.LoadMoreListView;

import org.apache.http.HttpStatus;

import java.util.List;
import java.util.concurrent.Executors;

public class SeeAdvertView {
	private LoadingGifUtil gifUtil;
	private Context mContext;
	private AidouSquareTopView topView;
	private LoadMoreListView seeAdvertList;
	private SeeAdvertListAdapter mSeeAdvertListAdapter;
	private GVLoadMoreView moreView;
	private LoadQueue queue;
	/**
	 * Number of adverts requested per page, which is also used to turn the server's total into a
	 * page count.
	 */
	private static int PAGE_COUNT = 6;
	private int curpage;
	// 总条数
	private int total;
	private View seeAdvertView;

	public void setUserInfo() {
		topView.setUserInfo();
	}

	public LoadMoreListView getSeeAdvertList() {
		return seeAdvertList;
	}

	public View getSeeAdvertView() {
		return seeAdvertView;
	}

	@SuppressWarnings("deprecation")
	public SeeAdvertView(Context context) {
		this.mContext = context;
		gifUtil = new LoadingGifUtil((Activity) mContext);
		seeAdvertView = LayoutInflater.from(context).inflate(
				R.layout.see_advert_view, null);
		topView = new AidouSquareTopView((AbstractTemplateActivity) context,
				seeAdvertView);
		topView.setNoticeText(R.string.see_advert_notice_text);
		seeAdvertList = (LoadMoreListView) seeAdvertView
				.findViewById(R.id.see_advert_list);
		seeAdvertList.setHeaderDividersEnabled(false);
		seeAdvertList.setFooterDividersEnabled(false);
		seeAdvertList.addFooterView(mContext);
		seeAdvertList.setPageNextViewVisibility(View.GONE);
		mSeeAdvertListAdapter = new SeeAdvertListAdapter(mContext);
		seeAdvertList.setAdapter(mSeeAdvertListAdapter);
		queue = new LoadQueue(mContext, null, new MixLoadQueueListener());
		curpage = 1;
		// The page number is advanced before the check, and a request is sent only while curpage
		// does not exceed total and a user is stored.
		seeAdvertList.setOnPageNextListener(new LoadMoreListView.OnPageNextListener() {
			public void onPageNext() {
				curpage++;
				if (curpage <= total) {
					UserInfo info = UserUtil.getUserInfo(mContext);
					if (info != null) {
						getAdvertList(info, false);
					}
				}
			}
		});
		seeAdvertList.setOnScrollStateIdleListener(new onScrollStateIdleListener(){

			@Override
			public void onScrollStateIdle(AbsListView view) {
			}
			
		});
	}

	/**
	 * Returning to page 1 and clearing the adapter makes the next getAdvertList replace the list
	 * instead of appending to it.
	 */
	public void pageinit() {
		curpage = 1;
		if (mSeeAdvertListAdapter != null) {
			mSeeAdvertListAdapter.clear();
		}
	}

	public void pageadd() {
		curpage++;
	}

	/**
	 * isShow controls only the loading animation. The page sent is whatever curpage holds when the
	 * background task builds the URL.
	 */
	public void getAdvertList(final UserInfo info, final boolean isShow) {
		// 检查网络是否可用
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.network_unavailable),
					Toast.LENGTH_LONG).show();
			return;
		}

		// 显示加载等待
		if (isShow && !gifUtil.isRunning()) {
			gifUtil.startLoading();
		}

		// The next-page footer stays hidden while the request runs and is shown again only through
		// onPageNextComplete.
		seeAdvertList.setPageNextViewVisibility(View.GONE);

		new AsyncTask<Object, Integer, ResponseGangedAdvertInfo>() {
			@Override
			protected ResponseGangedAdvertInfo doInBackground(Object... params) {
				ResponseGangedAdvertInfo result = null;
				// 请求
				HttpUtil hu = new HttpUtil();

				// 请求路径
				String url = UserUtil.getApiUrl(mContext);
				if (url != null && url.length() >= 1) {
					if (url.substring(url.length() - 1, url.length()).equals(
							"/")) {
						url += "app/sys/advertise.api";
					} else {
						url += "/app/sys/advertise.api";
					}
					url += "?uid=" + info.getId() + "&token="
							+ info.getToken() + "&page=" + curpage
							+ "&count=" + PAGE_COUNT;

					ResponseInfo ri = hu.httpClientPostReturnJson(mContext,
							url);
					if (ri.getResponseCode() == HttpStatus.SC_OK) {// 如果成功
						String returnStr = ri.getResponseStr();
						if (returnStr != null) {
							Gson gson = GsonUtil.getGsonInstance();
							try {
								result = gson.fromJson(returnStr,
										ResponseGangedAdvertInfo.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
							// Downloads are queued here, on the worker thread, before
							// onPostExecute appends the page to the adapter.
							if(result != null && result.getCode() == 200){
								// 下载广告
								if(result.getData() != null && result.getData().getList() != null){
									loadImage(result.getData().getList());
								}
							}
						}
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResponseGangedAdvertInfo result) {
				// 取消进度条显示
				if (isShow && gifUtil.isRunning()) {
					gifUtil.stopLoading();
				}
				if (result != null) {
					if (result.getCode() == 200) {// 请求成功
						// 如果返回正确的数据
						if (result != null && result.getData() != null
								&& result.getData().getList() != null) {
							mSeeAdvertListAdapter.addAdvertList(result.getData()
									.getList());
							mSeeAdvertListAdapter.notifyDataSetChanged();
							total = result.getData().getTotal();
							int totalPage;
							// This is ceiling division. For example, total = 13 gives 13/6 + 1 = 3
							// pages, and total = 12 gives exactly 2.
							if(total % PAGE_COUNT == 0){
								totalPage = total/PAGE_COUNT;
							}else{
								totalPage = total/PAGE_COUNT+1;
							}
							// Passing false when the last page is reached tells the list to stop
							// offering further pages.
							if (curpage >= totalPage) {
								seeAdvertList.onPageNextComplete(false);
							} else {
								seeAdvertList.onPageNextComplete(true);
							}
						} else {
							seeAdvertList.onPageNextComplete(false);
						}
					} else if (result.getCode() == 404) {// Token失效
						Toast.makeText(mContext,
								mContext.getString(R.string.token_error),
								Toast.LENGTH_LONG).show();
						// A 404 code means the token is invalid, so the stored login is cleared.
						UserUtil.logoutSharedPreferences(mContext);
					} else if (result.getCode() == 400) {// 参数异常
						Toast.makeText(mContext,
								mContext.getString(R.string.param_error),
								Toast.LENGTH_LONG).show();
					} else if (result.getCode() == 500) {// 系统异常
						Toast.makeText(mContext,
								mContext.getString(R.string.system_error),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, result.getMessage() + "",
								Toast.LENGTH_LONG).show();
					}
				} else {
					// A null result covers an empty API URL, a non-OK HTTP status, a null body or
					// JSON that could not be parsed.
					Toast.makeText(mContext,
							mContext.getString(R.string.load_error),
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	private void loadImage(List<AdvertInfo> advertList) {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			return;
		}
		// The queue is stopped before new items are added and started again afterwards.
		queue.stop();
		// The adapter does not yet hold the new page, so its size is the index the first new item
		// will get. With 6 adverts already listed, the new page occupies indexes 6 to 11.
		int start = mSeeAdvertListAdapter.getAdvertList().size();
		for (int i = 0; i < advertList.size(); i++) {
			String coverPic = advertList.get(i).getPicurl();
			// 本地是否已经存在该文件
			boolean isExisted = FileUtil
					.isExistedByUrl(mContext, coverPic);
			// Only pictures missing from local storage are queued, each tagged with its advert id
			// and future adapter index.
			if (!isExisted) {
				queue.addLoadItem(coverPic, advertList.get(i).getAdid(), start + i);
			}
		}
		queue.start();
	}

	class MixLoadQueueListener implements LoadQueueListener {
		/**
		 * index is the adapter index queued in loadImage. A null obj saves nothing.
		 */
		public void parse(long objid, int index, Object obj) {

			if (obj != null) {
				byte[] bs = (byte[]) obj;
				// 图集下标
				String path = mSeeAdvertListAdapter.getAdvertList().get(index).getPicurl();
				FileUtil.savePicture(mContext, path, bs);
				// The refresh lets rows rebind, and setAdvert now finds the saved file on disk.
				mSeeAdvertListAdapter.notifyDataSetChanged();
			}
		}
	}
}
