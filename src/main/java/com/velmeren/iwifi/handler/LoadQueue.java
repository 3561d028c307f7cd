/*
 * Downloads a list of URLs one after another, each with its own LoadAsyncTask that caches the
 * bytes in memory. The queue registers itself as each task's listener. When an item finishes, it
 * hands the bytes and flags to the LoadQueueListener and starts the next index. When an item
 * fails, it either moves on or reports failed to the outer listener. loadItemIndex is the one
 * shared cursor that start, finish and failed read and advance.
 */
package com.velmeren.iwifi.handler;

import android.content.Context;

import com.velmeren.iwifi.util.NetworkUtil;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class LoadQueue implements LoadListener {
	
	private ArrayList<LoadItem> queue;

	private LoadAsyncTask loadAsyncTask;

	private LoadListener listener;
	
	private LoadQueueListener queuelistener;

	private Context mContext;
	
	private int loadItemIndex;

	public static class LoadItem {
		public String url;
		public long flag1;
		public int flag2;
	}

	public LoadQueue(Context context, LoadListener listener,
			LoadQueueListener queuelistener) {
		this.queue = new ArrayList<LoadItem>();
		this.loadAsyncTask = null;
		this.listener = null;
		this.loadItemIndex = 0;

		mContext = context;

		this.listener = listener;
		this.queuelistener = queuelistener;

	}

	/**
	 * True for an empty queue or when the index sits on the last item, e.g. index 2 of 3.
	 */
	public boolean isLoadEnd() {
		if (queue.size() == 0) {
			return true;
		}
		if (loadItemIndex >= queue.size() - 1) {
			return true;
		}
		return false;
	}
	
	public boolean isStop() {
		// Only valid once start has created a task.
		return loadAsyncTask.isCancelled();
	}

	public void clear() {
		stop();
		queue.clear();
		loadItemIndex = 0;
	}

	public ArrayList<LoadItem> getQueue() {
		return queue;
	}

	public void addLoadItem(String url, long flag1, int flag2) {
		LoadItem li = new LoadItem();
		li.flag1 = flag1;
		li.flag2 = flag2;
		li.url = url;
		queue.add(li);
	}

	/**
	 * Runs on the caller's thread, including the 100 ms pause; an item with a null url starts no
	 * task, and no callback follows.
	 */
	public void start() {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			// No network, an empty queue and an index past the end all call failed(this), which
			// tells listener.
			failed(this);
		} else {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (queue.size() == 0 || loadItemIndex > queue.size() - 1) {
				failed(this);
			} else {
				LoadItem li = queue.get(loadItemIndex);
				if (li.url != null) {
					loadAsyncTask = new LoadAsyncTask(mContext, this,
							new CacheDataHandler(), li);
					// Each task gets a new cached thread pool rather than a shared executor.
					loadAsyncTask.executeOnExecutor(Executors.newCachedThreadPool());
				}
			}
		}
	}

	public void stop() {
		if (loadAsyncTask != null) {
			loadAsyncTask.cancel(true);
		}
	}

	public void begin(Object obj) {
		if (listener != null) {
			listener.begin(null);
		}
	}

	/**
	 * Does nothing when no LoadQueueListener was given. With three items, finishing index 0 calls
	 * parse and starts index 1, and finishing index 2 reports finish to the listener instead.
	 */
	public void finish(Object obj) {
		if (queuelistener != null) {
			int finishIndex = loadItemIndex;
			if (finishIndex > queue.size() - 1) {
				if (listener != null) {
					listener.finish(null);
				}
			} else {
				if(obj!=null){
					LoadAsyncTask.ResultItem item = (LoadAsyncTask.ResultItem)obj;
					queuelistener.parse(item.flag1, item.flag2, item.buf);
				}
				if (loadItemIndex >= queue.size() - 1) {
					if (listener != null) {
						listener.finish(null);
					}
				} else {
					loadItemIndex++;
					start();
				}
			}
		}
	}

	public void load(Object obj, long readSize, long length) {
		if (listener != null) {
			listener.load(obj, readSize, length);
		}
	}

	public void failed(Object obj) {
		int failCode = 0;
		int responseCode = 0;
		if(obj instanceof LoadQueue){
			if (listener != null) {
				listener.failed(null);
			}
		}else{
			// The 404 check comes after the cancel check and overrides it. Both 404 and plain
			// failures skip to the next item, and only the last item's failure reaches the
			// listener, as failed(404) or failed(null).
			if(loadAsyncTask.isCancelled()){
				failCode = 1;
			}
			if(loadAsyncTask.getResponseCode()==404){
				failCode = 2;
				responseCode = 404;
			}
			if(failCode==0){
				if (loadItemIndex < queue.size() - 1) {
					loadItemIndex++;
					start();
				} else {
					if (listener != null) {
						listener.failed(null);
					}
				}
			}else if(failCode==1){
				if (listener != null) {
					listener.failed(null);
				}
			}else if(failCode==2){
				if (loadItemIndex < queue.size() - 1) {
					loadItemIndex++;
					start();
				} else {
					if (listener != null) {
						listener.failed(responseCode);
					}
				}
			}
		}

	}

}
