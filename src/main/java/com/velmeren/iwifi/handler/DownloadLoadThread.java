/*
 * Downloads one URL into a file on the calling thread and, when an offset is given, resumes at
 * that byte with an HTTP Range request. run reports to a DownLoadLoadListener: begin first, load
 * after each chunk, then one of finish, pause or failed. Another thread ends the read loop by
 * calling stopLoad, which sets a flag checked before each read. A download stopped before it
 * reaches the length reports pause.
 */
package com.velmeren.iwifi.handler;

import android.content.Context;

import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.NetworkUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadLoadThread implements Runnable {
	private static final int WAP_MAX_READ_BYTE_COUNT = 5 * 1024;
	private static final int MAX_READ_BYTE_COUNT = 50 * 1024;
	private int responseCode;

	private String url = null;

	/**
	 * Volatile because stopLoad is called from another thread while run reads this flag before
	 * every chunk.
	 */
	private volatile boolean stop = false;

	private int readFailCount = 0;

	private Context mContext;

	private DownLoadLoadListener mListener;

	/**
	 * Offset where writing starts and where the requested range begins; run resets it to 0 when
	 * the server answers 200.
	 */
	private long mSkipAmount;

	/**
	 * Expected total length. run raises it to the entity's Content-Length when that is larger, and
	 * the read loop stops once the byte count reaches it.
	 */
	private long mLength;

	private String mFileStorageAbsPath;

	public DownloadLoadThread() {

	}

	public DownloadLoadThread(Context context, DownLoadLoadListener listener,
			String url, String fileStorageAbsPath, long skipAmount, long length) {
		this.url = url;
		this.mListener = listener;
		this.mSkipAmount = skipAmount;
		this.mLength = length;
		this.mContext = context;
		this.mFileStorageAbsPath = fileStorageAbsPath;
	}

	public boolean isStop() {
		return stop;
	}

	public void stopLoad() {
		stop = true;
	}

	public void startLoad() {
		stop = false;
	}

	/**
	 * Bytes per read: 5 KB over a WAP connection, 50 KB otherwise.
	 */
	private byte[] getBuf() {
		byte[] buf = null;
		if (NetworkUtil.checkWap(mContext)) {
			buf = new byte[WAP_MAX_READ_BYTE_COUNT];
		} else {
			buf = new byte[MAX_READ_BYTE_COUNT];
		}
		return buf;
	}

	public void run() {
		if (mListener != null) {
			mListener.begin(null);
		}
		HttpUtil httpUtil = new HttpUtil();
        HttpClient httpClient = httpUtil.getHttpClient(mContext);
        HttpGet httpGet = new HttpGet(url);
        try {
	        // The range runs from the offset to mLength, e.g. an offset of 1000 and a length of
	        // 5000 send bytes=1000-5000.
	        if (mSkipAmount > 0) {
				httpGet.addHeader("Range", "bytes=" + mSkipAmount + "-"
						+ mLength);
			}
        	HttpResponse httpResponse;
			long totalReadSize = 0;
			try {
				httpResponse = httpClient.execute(httpGet);
				responseCode = httpResponse.getStatusLine().getStatusCode();
				System.out.println("url:" + url);
				System.out.println("ResponseCode:" + responseCode);
				if (responseCode == 200 || responseCode == 206) {
					// A 200 carries the whole body, whatever Range asked for, so it is written
					// from the start.
					if (responseCode == 200) {
						mSkipAmount = 0;
					}
					// Mode "rw" does not truncate, so bytes before the offset from an earlier run
					// are kept and new data lands after them.
					RandomAccessFile raf = new RandomAccessFile(mFileStorageAbsPath, "rw");
					raf.seek(mSkipAmount);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					long length = httpEntity.getContentLength();
					if (mLength < length) {
						mLength = length;
					}
					// Counting starts at the offset, so progress and final sizes are absolute file
					// positions: with offset 1000 and 4000 new bytes the loop ends at 5000.
					totalReadSize += mSkipAmount;
					int onceReadSize;
					byte[] buf = null;
					// The buffer is allocated only when there is something to read; if the
					// download is already stopped or complete, the loop exits before the null
					// buffer is used.
					if (!stop && totalReadSize < mLength) {
						buf = getBuf();
					}
					while (!stop) {
						if (totalReadSize < mLength) {
							onceReadSize = is.read(buf);
							if (onceReadSize > 0) {
								totalReadSize += onceReadSize;
								raf.write(buf, 0, onceReadSize);
								if (mListener != null) {
									mListener.load(null, totalReadSize, mLength);
								}
							} else {
								// A read returning 0 or -1 counts as a failure, and after more
								// than Configuration.MAX_READ_FAIL_COUNT of them the loop gives up
								// rather than spinning on an ended stream.
								readFailCount++;
								if (readFailCount > Configuration.MAX_READ_FAIL_COUNT) {
									break;
								}
							}
						} else {
							break;
						}
					}
					raf.close();
					is.close();
					// Reports finish when no stop was requested, or when a stop came after all
					// bytes arrived; reports pause when stopped short or after too many failed
					// reads.
					if (readFailCount <= Configuration.MAX_READ_FAIL_COUNT) {
						if (!stop) {
							if (mListener != null) {
								mListener.finish(totalReadSize, mLength);
							}
						} else {
							if (totalReadSize >= mLength){
								if (mListener != null) {
									mListener.finish(totalReadSize, mLength);
								}
							} else {
								if (mListener != null) {
									mListener.pause(totalReadSize, mLength);
								}
							}
						}
					} else {
						if (mListener != null) {
							mListener.pause(totalReadSize, mLength);
						}
					}
				} else {
					// Any other status reports failed with the fixed sizes 0 and 1 rather than the
					// real progress.
					if (mListener != null) {
						mListener.failed(0, 1);
					}
				}
			} catch (FileNotFoundException e) {
				// A path that cannot be opened, or any network or write error, reports pause with
				// the bytes counted so far.
				if (mListener != null) {
					mListener.pause(totalReadSize, mLength);
				}
				e.printStackTrace();
			} catch (IOException e) {
				if (mListener != null) {
					mListener.pause(totalReadSize, mLength);
				}
				e.printStackTrace();
			}
        } finally {
        	// Runs on every path and shuts down the client that was built for this run.
        	httpClient.getConnectionManager().shutdown();
        }
        
	}

	/**
	 * The last HTTP status that run saw; it is 0 before any response.
	 */
	public int getResponseCode() {
		return responseCode;
	}
	
}
