/*
 * Wraps Apache HttpClient for GET and POST requests, and every request method builds a new
 * DefaultHttpClient with both timeout fields applied. The POST methods take a full URL with a
 * query string, split it at "?", and send the pairs as a UTF-8 form body to the part before the
 * "?". The JSON methods add four fixed iwifi headers and return the status and body in a
 * ResponseInfo. httpClientGet instead parses the first HTML form of a page into a PortalInfo.
 * IOExceptions are caught and printed, so callers get a default value (0, "", null or a partly
 * filled object) rather than an exception.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.velmeren.iwifi.data.PortalInfo;
import com.velmeren.iwifi.data.ResponseInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 功能：http工具类
 * 
 * @filename HttpUtil.java
 */
public class HttpUtil {

	/**
	 * Both timeouts are in milliseconds, so each limit is 60 seconds, and they are set again on
	 * every new client.
	 */
	private int timeoutConnection = 60000; // 连接超时时间
	private int timeoutSocket = 60000; // 读数据超时时间

	/**
	 * 功能：将InputStream 转换为String
	 * 
	 * @param is
	 * @return
	 */
	public String convertStreamToString(InputStream is) {
		// Reads with the platform default charset, unlike the explicit "utf-8" passed to
		// EntityUtils elsewhere.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, gets "\n", so "a\r\nb" comes back as "a\nb\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read error returns whatever text was read before it.
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here, so the caller must not read from it again.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 通过get方式访问url
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public int httpClientGetReturnResponseCode(Context context, String uri) {
 		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(uri);
		
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);
		
		// Stays 0 when the request throws, which callers can tell apart from any real HTTP status.
		int responseCode = 0;
		
		try {
			HttpResponse response = httpClient.execute(httpGet);
			responseCode = response.getStatusLine().getStatusCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseCode;
	}
	
	/**
	 * Returns the UTF-8 body of a GET request: null for any status other than 200, and "" when the
	 * request throws.
	 */
	public String httpClientGetWithoutParam(Context context, String uri) {
		String returnStr = "";
 		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(uri);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if(response.getStatusLine().getStatusCode() != 200) return null;
			HttpEntity entity = response.getEntity(); 
			returnStr = EntityUtils.toString(entity, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only on a 200 response or after an exception; the whole body is logged under the
		// URI.
		Log.e(uri + "_str", returnStr + "");
		return returnStr;
	}

	/**
	 * 通过post方式访问url
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public int httpClientPostReturnResponseCode(Context context, String uri) {
		// Stays 0 when the request fails before a status arrives.
		int retCode = 0;
 		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = null;
		// Everything after the first "?" is split on "&", and each piece is split at its first
		// "=": "a?x=1&y=b=c" posts x=1 and y=b=c to "a". A piece without "=", including an empty
		// query after "?", makes substring throw, so every piece needs one.
		int indexOfQuesMark = uri.indexOf("?");
		List<NameValuePair> values = null;
		if (indexOfQuesMark != -1) {
			String paramsPrefix = uri.substring(0, indexOfQuesMark);
			String params = uri.substring(indexOfQuesMark + 1);
			// 分割参数
			String[] paramArray = params.split("&");
			// 初始化values
			values = new ArrayList<NameValuePair>();
			if (paramArray != null && paramArray.length > 0) {
				for (int i = 0; i < paramArray.length; i++) {
					int indexOfE = paramArray[i].indexOf("=");
					String key = paramArray[i].substring(0, indexOfE);
					// Values are not decoded here, so a "%20" in the URL is form-encoded again and
					// reaches the server as the literal text "%20".
					String value = paramArray[i].substring(indexOfE + 1);
					values.add(new BasicNameValuePair(key, value));
				}
			}
			httpPost = new HttpPost(paramsPrefix);
		} else {
			httpPost = new HttpPost(uri);
		}
		
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);

		try {
			if (values != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(values, "utf-8"));
			}
			HttpResponse response = httpClient.execute(httpPost);
 
			retCode = response.getStatusLine().getStatusCode();
 
		} catch (IOException e) {
			e.printStackTrace();
		}

		return retCode;
	}

	/**
	 * 通过get方式访问url
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public ResponseInfo httpClientGetReturnJson(Context context, String uri) {
		ResponseInfo resInfo = new ResponseInfo();
 		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(uri);
		//设置访问权限
		httpGet.addHeader("iwifi-source", "app");
		httpGet.addHeader("iwifi-stype", "android");
		httpGet.addHeader("iwifi-ausername", "android_demo_user");
		httpGet.addHeader("iwifi-apassword", "YOUR_API_PASSWORD");
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);

		try {
			HttpResponse response = httpClient.execute(httpGet);
			// The status and body are stored whatever the status is, so callers check
			// getResponseCode before trusting the body.
			int retCode = response.getStatusLine().getStatusCode();
			resInfo.setResponseCode(retCode);
			String str = EntityUtils.toString(response.getEntity(), "utf-8");
			Log.e(uri + "_str", str + "");
			resInfo.setResponseStr(str);
		} catch (IOException e) {
			// On failure the returned ResponseInfo holds only what was set before the exception.
			e.printStackTrace();
		}
		return resInfo;
	}

	/**
	 * 通过get方式访问url
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public PortalInfo httpClientGet(Context context, String uri) {
		// Stays null only when the request or body read throws; any page that is read yields a
		// PortalInfo, which stays empty if no form is found.
		PortalInfo portalInfo = null;
 		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(uri);
		
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);

		try {
			HttpResponse response = httpClient.execute(httpGet);
			// Pages are parsed whatever their status is.
			response.getStatusLine().getStatusCode();

			HttpEntity entity = response.getEntity(); 
			// 转换成字符串
			String str = EntityUtils.toString(entity, "utf-8");
			// Newlines are removed before both parsing and logging.
			str = str.replace("\n", "");
			portalInfo = new PortalInfo();
			// 解析页面 form表单信息
			if (str.contains("form") && str.contains("post")
					&& str.contains("input")) {
				Document doc = Jsoup.parse(str);
				Elements formEles = doc.getElementsByTag("form");
				if (formEles.size() > 0) {
					// Only the first form counts, and its method and action are copied exactly as
					// written, so the action may be a relative path.
					Element formEle = formEles.get(0);
					portalInfo.setMethod(formEle.attr("method"));
					portalInfo.setAction(formEle.attr("action"));

					String postData = "";
					Elements inputEles = formEle.getElementsByTag("input");
					for (int i = 0; i < inputEles.size(); i++) {
						Element inputEle = inputEles.get(i);
						String key = inputEle.attr("name");
						String value = inputEle.attr("value");
						// Names and values are joined without encoding; for example, inputs user=a
						// and an empty pw give "user=a&pw=&" before trimming.
						postData += key + "=" + value + "&";
					}
					// 去掉最后一个 "&"
					if (postData.length() > 1) {
						postData = postData
								.substring(0, postData.length() - 1);
					}
					portalInfo.setPostData(postData);
				}
			}

			Log.e(uri + "_str", str + "");

		} catch (IOException e) {
			e.printStackTrace();
		}
		return portalInfo;
	}

	/**
	 * 通过post方式访问url
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public ResponseInfo httpClientPostReturnJson(Context context, String uri) {
		ResponseInfo resInfo = new ResponseInfo();
 		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = null;
		int indexOfQuesMark = uri.indexOf("?");
		List<NameValuePair> values = null;
		// The query is split the same way as in httpClientPostReturnResponseCode, with the same
		// "=" precondition. Values are percent-decoded, so a caller encodes free text (Uri.encode)
		// and an "&" or "%" in it reaches the server as typed.
		if (indexOfQuesMark != -1) {
			String paramsPrefix = uri.substring(0, indexOfQuesMark);
			String params = uri.substring(indexOfQuesMark + 1);
			// 分割参数
			String[] paramArray = params.split("&");
			// 初始化values
			values = new ArrayList<NameValuePair>();
			if (paramArray != null && paramArray.length > 0) {
				for (int i = 0; i < paramArray.length; i++) {
					int indexOfE = paramArray[i].indexOf("=");
					String key = paramArray[i].substring(0, indexOfE);
					String value = Uri.decode(paramArray[i].substring(indexOfE + 1));
					values.add(new BasicNameValuePair(key, value));
				}
			}
			httpPost = new HttpPost(paramsPrefix);
		} else {
			httpPost = new HttpPost(uri);
		}
		
		//设置访问权限
		httpPost.addHeader("iwifi-source", "app");
		httpPost.addHeader("iwifi-stype", "android");
		httpPost.addHeader("iwifi-ausername", "android_demo_user");
		httpPost.addHeader("iwifi-apassword", "YOUR_API_PASSWORD");
		
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);

		try {
			if (values != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(values, "utf-8"));
			}
			HttpResponse response = httpClient.execute(httpPost);
			// As in the GET variant, the status and body are stored for any status, and an
			// exception leaves them unset.
			int retCode = response.getStatusLine().getStatusCode();
			resInfo.setResponseCode(retCode);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity, "utf-8");
			resInfo.setResponseStr(str);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resInfo;
	}

	/**
	 * 通过post方式访问url
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public InputStream httpClientPostTest(Context context, String uri) {
		InputStream inputStream = null;
		
 		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = null;
		int indexOfQuesMark = uri.indexOf("?");
		List<NameValuePair> values = null;
		// The query is handled as in httpClientPostReturnResponseCode: values are not decoded, and
		// every piece needs an "=".
		if (indexOfQuesMark != -1) {
			String paramsPrefix = uri.substring(0, indexOfQuesMark);
			String params = uri.substring(indexOfQuesMark + 1);
			// 分割参数
			String[] paramArray = params.split("&");
			// 初始化values
			values = new ArrayList<NameValuePair>();
			if (paramArray != null && paramArray.length > 0) {
				for (int i = 0; i < paramArray.length; i++) {
					int indexOfE = paramArray[i].indexOf("=");
					String key = paramArray[i].substring(0, indexOfE);
					String value = paramArray[i].substring(indexOfE + 1);
					values.add(new BasicNameValuePair(key, value));
				}
			}
			httpPost = new HttpPost(paramsPrefix);
		} else {
			httpPost = new HttpPost(uri);
		}
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);

		try {
			if (values != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(values, "utf-8"));
			}
			HttpResponse response = httpClient.execute(httpPost);
			response.getStatusLine().getStatusCode();
			// Returns the live response stream unread and ignores the status; the caller owns the
			// stream and must close it, for example through convertStreamToString. Returns null on
			// IOException.
			inputStream = response.getEntity().getContent();
			 
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return inputStream;
	}
	
	/**
	 * 功能：判断是否为一个访问正确的url地址
	 * @param uri
	 * @return
	 */
	public static boolean isCorrectUri(String uri){
		if(uri.contains("http")){
			return true;
		}
		return false;
	}

	/**
	 * 取得http实例
	 * 
	 * @param context
	 * @return
	 */
	public HttpClient getHttpClient(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		 
		// Returns a new client with the same timeouts as the request methods; nothing is shared
		// between calls.
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);

		return httpClient;
	}
}
