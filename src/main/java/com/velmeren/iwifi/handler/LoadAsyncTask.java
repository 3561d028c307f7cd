/*
 * Downloads one URL on an AsyncTask background thread and passes every received chunk to a
 * DataHandler. startDown first sends a HEAD request for Content-Length, then a second one with a
 * Range header to learn whether the server answers 206. It then fetches the file either as a
 * series of ranges of about 1 MB or as one GET. Progress is published each time the whole-percent
 * figure rises. onPostExecute takes the handler's data and reports finish or failed to the
 * LoadListener, echoing a LoadItem's flags in a ResultItem when the URL came from one.
 */
package com.velmeren.iwifi.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;

public class LoadAsyncTask extends AsyncTask<Object, Long, Integer> {
	
	/**
	 * Result codes returned by both readBytes methods and doInBackground; onPostExecute treats
	 * anything but FINISH as failure.
	 */
	private static final int FAIL = 1;
	
	private static final int FINISH = 0;
	
	/**
	 * Read buffer sizes are 1 KB over WAP and 5 KB otherwise; REQUEST_MAX_READ_BYTE_COUNT is the
	 * span of each Range request.
	 */
	public static final int WAP_MAX_READ_BYTE_COUNT = 1024;

	public static final int MAX_READ_BYTE_COUNT = 5120;

	public static final int REQUEST_MAX_READ_BYTE_COUNT = 1024 * 1024;

	private LoadListener listener = null;

	/**
	 * Total size, taken from the first HEAD response's Content-Length header; it is 0 if that
	 * header was absent.
	 */
	private long totallength;
	
	/**
	 * Absolute position reached so far; the range loop starts each new request from here.
	 */
	private long curlength;

	public String mUrl;
	
	/**
	 * Set to 1 only when a request throws and to 0 on other failures; onPostExecute passes it to a
	 * URL-mode listener when it is 1.
	 */
	private int reload = 0;
	
	private int readFailCount = 0;

	private DataHandler dataHandler = null;

	private Context mContext;

	private int curProgress, lastProgress;

	/**
	 * Volatile so that setStop, called from another thread, is seen by the read loops.
	 */
	private volatile boolean isStop;

	/**
	 * Created only by the LoadItem constructor and reset; it carries the bytes and the item's two
	 * flags back to the listener.
	 */
	private ResultItem mResultItem;

	private LoadQueue.LoadItem mLoadItem;
	
	private int responseCode;
	
	/**
	 * True when the ranged HEAD got 206; this decides whether the download uses Range requests.
	 */
	private boolean acceptRanges;
	
	public static class ResultItem {
		public byte[] buf;
		public long flag1;
		public int flag2;
	}

	public LoadAsyncTask() {
	}

	public LoadAsyncTask(Context context, LoadListener listener,
			DataHandler dataHandler, LoadQueue.LoadItem loadItem) {
		super();
		this.listener = listener;
		this.mContext = context;
		this.mLoadItem = loadItem;
		this.dataHandler = dataHandler;
		mResultItem = new ResultItem();
	}

	public LoadAsyncTask(Context context, LoadListener listener,
			DataHandler dataHandler, String url) {
		super();
		this.listener = listener;
		this.mContext = context;
		this.mUrl = url;
		this.dataHandler = dataHandler;
	}

	public long getTotallength() {
		return totallength;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public void reset(Context context, LoadListener listener,
			DataHandler dataHandler, LoadQueue.LoadItem loadItem) {
		this.listener = listener;
		this.mContext = context;
		this.mLoadItem = loadItem;
		this.dataHandler = dataHandler;
		mResultItem = new ResultItem();
	}

	public void reset(Context context, LoadListener listener,
			DataHandler dataHandler, String url) {
		this.listener = listener;
		this.mContext = context;
		this.mUrl = url;
		this.dataHandler = dataHandler;
	}

	/**
	 * Runs on the UI thread before the download starts; the listener must be non-null here.
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		listener.begin(this);
	}

	/**
	 * Aborting each HEAD releases its connection before the same client sends the next request.
	 */
	private int getDownloadFileInfo(HttpClient httpClient, String url)
			throws IOException, ClientProtocolException, Exception {
		HttpHead httpHead = new HttpHead(url);
		HttpResponse httpResponse = httpClient.execute(httpHead);
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
		}
		Header[] contentLength = httpResponse.getHeaders("Content-Length");
		if (contentLength.length > 0) {
			totallength = Long.valueOf(contentLength[0].getValue());
		}
		httpHead.abort();
		httpHead = new HttpHead(url);
		// The range covers the whole file, e.g. bytes=0-9999 for 10000 bytes, so a 206 answer
		// shows the server honours ranges.
		httpHead.addHeader("Range", "bytes=" + 0 + "-" + (totallength - 1));
		httpResponse = httpClient.execute(httpHead);
		if (httpResponse.getStatusLine().getStatusCode() == 206) {
			acceptRanges = true;
		}
		httpHead.abort();
		return 0;
	}

	/**
	 * With totallength 1,500,000 the first request asks for 0-1,048,576 and curlength becomes
	 * 1,048,577. The next request asks from 1,048,577 up to 2,097,152, capped to 1,499,999. Each
	 * range starts where the last one actually stopped, so a partly failed range resumes rather
	 * than repeats, and result holds the last range's outcome.
	 */
	private int readBytes(HttpClient httpClient, String url) {
		int result;
		if (acceptRanges) {
			long startPosition = 0;
			long endPosition = REQUEST_MAX_READ_BYTE_COUNT;
			do {
				if (endPosition >= totallength) {
					endPosition = totallength - 1;
				}
				result = readBytes(httpClient, startPosition, endPosition, url);
				// A range that failed before its first byte ends the download instead of being
				// asked for again and again.
				if (result == FAIL && curlength == startPosition) {
					break;
				}
				startPosition = curlength;
				endPosition = startPosition + REQUEST_MAX_READ_BYTE_COUNT - 1;
			} while (!isCancelled() && !isStop()
					&& startPosition < totallength);
			dataHandler.close();
			Log.e("startPosition", startPosition + "");
			Log.e("endPosition", endPosition + "");
			Log.e("result", result + "");
		} else {
			// Without range support one plain GET is sent; the inner method adds no Range header
			// because acceptRanges is false.
			result = readBytes(httpClient, 0, totallength, url);
		}
		return result;
	}

	/**
	 * Reads one response into dataHandler until the entity's Content-Length bytes have arrived.
	 * Returns FINISH only when every byte arrived with no stop or cancel; a non-200/206 status,
	 * too many empty reads or an exception gives FAIL.
	 */
	private int readBytes(HttpClient httpClient, long startPosition,
			long endPosition, String url) {
		int result;
		HttpGet httpGet = new HttpGet(url);
		if (acceptRanges) {
			httpGet.addHeader("Range", "bytes=" + startPosition + "-"
					+ endPosition);
		}
		InputStream is = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Kept for getResponseCode, which LoadQueue checks for 404.
			responseCode = httpResponse.getStatusLine().getStatusCode();
			System.out.println("url:" + url);
			System.out.println("ResponseCode:" + responseCode);
			if (responseCode == 200 || responseCode == 206) {
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				long length = httpEntity.getContentLength();
				int onceReadSize;
				byte[] buf;
				if (NetworkUtil.checkWap(mContext)) {
					buf = new byte[WAP_MAX_READ_BYTE_COUNT];
				} else {
					buf = new byte[MAX_READ_BYTE_COUNT];
				}
				long totalReadSize = 0;
				while (!isCancelled() && !isStop()) {
					if (totalReadSize < length) {
						onceReadSize = is.read(buf);
						if (onceReadSize > 0) {
							totalReadSize += onceReadSize;
							dataHandler.dealData(buf, 0, onceReadSize);
							// Adding the range start makes curlength absolute across ranges.
							curlength = startPosition + totalReadSize;
							lastProgress = curProgress;
							// With totallength 200,000, reaching 5,120 bytes moves the percentage
							// from 0 to 2 and publishes, while 5,500 stays at 2 and does not.
							curProgress = (int) (curlength * 100 / totallength);
							if (curProgress >= (lastProgress + 1)) {
								publishProgress(curlength, totallength);
							}
						} else {
							// This counter lives on the task, so more than 100 empty reads over
							// the whole task end the loop with FAIL.
							readFailCount++;
							if (readFailCount > 100) {
								break;
							}
						}
					} else {
						break;
					}
				}
				if (readFailCount <= 100) {
					if (!isCancelled()
							&& !isStop()) {
						if (totalReadSize < length) {
							result = FAIL;
							reload = 0;
						} else {
							result = FINISH;
						}
					} else {
						result = FAIL;
						reload = 0;
					}
				} else {
					result = FAIL;
					reload = 0;
				}
			} else {
				result = FAIL;
				reload = 0;
			}
		} catch (Exception e) {
			result = FAIL;
			 reload=1;
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Returns FAIL when the HEAD requests throw, and otherwise the download result; the client's
	 * connection manager is shut down in every case.
	 */
	public int startDown(String url) {
		int httpResponseCode = FAIL;
		HttpClient httpClient = new HttpUtil().getHttpClient(mContext);
		try {
			// 请求获取文件长度，再用range请求0~length-1，根据返回206来判断是否支持range请求
			httpResponseCode = getDownloadFileInfo(httpClient, url);
			// 开始下载
			httpResponseCode = readBytes(httpClient, url);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return httpResponseCode;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		String url = null;
		if (mLoadItem != null) {
			url = mLoadItem.url;
		} else if (mUrl != null) {
			url = mUrl;
		}
		if (listener != null && url != null) {
			return startDown(url);
		}
		return LoadAsyncTask.FAIL;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Object obj = dataHandler.getDealedData();
		if (result.intValue() == LoadAsyncTask.FINISH) {
			if (mLoadItem != null) {
				if (obj != null) {
					mResultItem.buf = (byte[]) obj;
				}
				mResultItem.flag1 = mLoadItem.flag1;
				mResultItem.flag2 = mLoadItem.flag2;
				listener.finish(mResultItem);
			} else if (mUrl != null) {
				byte[] buf = null;
				if (obj != null) {
					buf = (byte[]) obj;
				}
				listener.finish(buf);
			}
		} else {
			if (mLoadItem != null) {
				mResultItem.buf = null;
				mResultItem.flag1 = mLoadItem.flag1;
				mResultItem.flag2 = mLoadItem.flag2;
				listener.failed(mResultItem);
			} else if(mUrl!=null){
				if(reload==0){
					listener.failed(null);
				}else{
					listener.failed(reload);
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		listener.load(null, values[0], values[1]);
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public DataHandler getDataHandler() {
		return dataHandler;
	}

}
