/*
 * Logs a device into a captive WLAN portal over HTTP and checks connectivity afterwards.
 * loginPortal probes a URL to reach the portal page and pulls the login address from its
 * <LoginURL> tag. It then posts the credentials form there and maps the portal's <ResponseCode> to
 * a short string code. A reply carrying <LogoffURL> updates the static PortalConfig.logoutUrl,
 * which checkConnectivity then requests, so calling it after a login checks against that address.
 * Each method builds its own client from createHttpClient.
 */
package com.welravia.wifiapp.communiction;

import com.welravia.wifiapp.information.PortalConfig;
import com.welravia.wifiapp.information.SslSocketFactoryProvider;
import com.welravia.wifiapp.util.AppUtils;
import com.welravia.wifiapp.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class PortalLoginClient {
	
	//whether to debug
    private boolean debug = false;
    
	private JSONObject jsonBody = new JSONObject();
	
	private X509TrustManager trustManager = new TrustAllCertificates(this);
	
	private Map extraParams = new HashMap();
	
	//字符编码
	private String charset = "UTF-8";
	
	/**
	 * Returns "5" when the probe answers 404 and "0" when the portal accepts the login. Portal
	 * code 100 gives "1", and any other status, code or exception gives "2". The posting step runs
	 * only if the first step produced "0".
	 */
	protected final String loginPortal(String userName, String password, String domainName){
		String resulttojsp = "";
		
		String ret = "";
		if(debug) Logger.debug("1:，Http get：访问internet，取得loginURL");
		String loginURL= "";  	
		
		DefaultHttpClient httpclient = null;
		try{
			// Create a new HttpClient
			httpclient = createHttpClient();
			HttpGet getRequest=new HttpGet(PortalConfig.getProbeImageUrl());
			HttpResponse response=httpclient.execute(getRequest);
			if(debug)   Logger.debug(PortalConfig.getProbeImageUrl());
			// A 404 from the probe is taken as already logged in, and the posting step is skipped.
			if(response.getStatusLine().getStatusCode()==404)
	        {
				if(debug)   Logger.debug("already login");
				ret = "5";
	           
	        }
            else{
              //访问百度
              if (response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK) 
				{	
            	  	if(debug)   Logger.debug("access baidu");
    				getRequest = new HttpGet(PortalConfig.getBaiduUrl());
    				response = httpclient.execute(getRequest);
			 	}
              
              
              if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
  			 		
				//wispr return html like LOGIN.html or redirect txt
				String html = EntityUtils.toString(response.getEntity());
				if(debug)    Logger.debug(html);
				
				// If the page already contains the gateway parameter key, it is searched as is;
				// otherwise a second page is fetched and searched for the tag instead.
				if(html.contains(PortalConfig.getGatewayParamKey())){
					// 已经取到登录地址信息了
				}
				else{
					if(debug) Logger.debug("get redirect URL from html file");
					String redirectURLkey = PortalConfig.getPortalUrl();
					if(debug)  Logger.debug(redirectURLkey);
                    // Captures what follows "url=" in a meta refresh tag up to the closing quote,
                    // ignoring case and trailing spaces. For example, content="0; URL=abc " yields
                    // "abc", and with no match the configured portal URL is fetched.
                    Pattern pattern = Pattern.compile("<meta\\s+http-equiv\\s*=\\s*\"\\s*refresh\\s*\"\\s*content\\s*=\\s*\".+?url=(.+?)\\s*\"", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(html);

                    String nonWisprURL = matcher.find() ? matcher.group(1) : redirectURLkey ;
					
                    HttpResponse response1 =httpclient.execute(new HttpGet(nonWisprURL));
					html =EntityUtils.toString(response1.getEntity());
					if(debug) Logger.debug("non-wispr:"+html);
				}
				// 根据返回的内容，找到关键字
				String keyword1 = new String("<LoginURL>") ;
				String keyword2 = new String("</LoginURL>") ;
				int p1 = html.indexOf(keyword1) ;
				int p2 = p1 + keyword1.length() ;
				// Takes the text between the tags; if the closing tag is absent, substring throws
				// and the catch below turns that into "2".
				String logURL = html.substring(p2, html.indexOf(keyword2));
				loginURL = logURL;
				if(debug) Logger.debug("login URL is: " + loginURL);	
				ret = "0";
			}
			else{
				if(debug)  Logger.debug("Baidu Error Response: "+ response.getStatusLine().toString());	
				ret ="2";
			}
           
            }
            
		}
		catch(Exception e){
			if(debug)  Logger.debug("Baidu Exception "+ e.toString());	
			e.printStackTrace();
			ret ="2"; 
		}
		//进入第二步的
		if("0".equalsIgnoreCase(ret)){ 
		try {
			if(debug) Logger.debug("step2");
			HttpPost httpPost = new HttpPost(loginURL); 
			
			
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			// Add your data
			nvps.add(new BasicNameValuePair(PortalConfig.getUserNameKey(), userName+"@"+domainName));
			//键、值对写入
			if(debug) Logger.debug("username is "+userName);
			if(debug) Logger.debug("password is ******");
			nvps.add(new BasicNameValuePair(PortalConfig.getPasswordKey(), password));
			nvps.add(new BasicNameValuePair(PortalConfig.getButtonKey(), "Login"));
			nvps.add(new BasicNameValuePair(PortalConfig.getFnameKey(), "0"));
		 	nvps.add(new BasicNameValuePair(PortalConfig.getOriginatingServerKey(), PortalConfig.getBaiduUrl()));
			if(debug) Logger.debug("set utf8");
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			if(debug) Logger.debug("send http request");
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httpPost);
	 
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK ){
				String html = EntityUtils.toString(response.getEntity());
				String keyword3 = new String("<ResponseCode>") ;
				String keyword4 = new String("</ResponseCode>") ;
				int p3 = html.indexOf(keyword3) ;
				int p4 = p3 + keyword3.length() ;
				String replycode = html.substring(p4, html.indexOf(keyword4));
				String keyword5 =new String("<LogoffURL>");
				String keyword6 = new String("</LogoffURL>");
				int p5=html.indexOf(keyword5);
	            int p6=p5+keyword5.length();
	            // A failed login usually sends no LogoffURL; the last one is kept then.
	            if(p5 != -1) PortalConfig.logoutUrl= html.substring(p6, html.indexOf(keyword6));
				// Code "50" is success and "100" maps to "1"; every other code, including an empty
				// one, becomes "2".
				if(replycode.equals("50")){
				ret ="0";
				if(debug) Logger.debug("Authentication Success");
				}
				else if(replycode.equals("100")){
					if(debug) Logger.debug("Invalid Password");
					ret = "1";
				}
				else{
					if(debug) Logger.debug("Login Fail");
					ret="2";
				}
			}
			else{
				if(debug)   Logger.debug("Portal Error Response: "+ response.getStatusLine().toString());	
				ret ="2";
			}
		} 
		catch (Exception e) {
			if(debug)   Logger.debug("Portal Exception "+ e.toString());
			ret ="2"; 
		}
		
		if(!"0".equalsIgnoreCase(ret)){
			if(debug) Logger.debug("ret!=0");
			
		}
		}
		
		resulttojsp = ret;
		return resulttojsp;
	}   
	
	/**
	 * Returns "0" when the stored logoff URL answers with a 2xx or 3xx status. Otherwise it pings
	 * the Baidu host and returns "1" only when the ping yields 0. An exception during the request
	 * or the ping also gives "0".
	 */
	protected final String checkConnectivity(){
		String isconnected = "1";//表示未连接
		DefaultHttpClient httpclient = null;
		
		httpclient = createHttpClient();
		// The request is built before the try, so a logoutUrl that HttpGet cannot parse throws to
		// the caller instead of producing a code.
		HttpGet getRequest=new HttpGet(PortalConfig.logoutUrl);
		if(debug)   Logger.debug(PortalConfig.logoutUrl);
		HttpResponse response = null;
		try {
			response = httpclient.execute(getRequest);
			int statusCode=response.getStatusLine().getStatusCode();
		    if(debug)   Logger.debug("statusCode: "+statusCode);
		    if(statusCode>199&&statusCode<400){
		    	isconnected = "0";
		    }else{
		    	int baiduStatus = AppUtils.ping(PortalConfig.baiduHost, "百度");
		    	if(baiduStatus == 0 ){
		    		isconnected = "1";
		    	}else{
		    		isconnected= "0";
		    	}
		    }
		} catch (Exception e) {
			if(debug)   Logger.debug("Portal Exception "+ e.toString());
			isconnected= "0";
		}
		
		return isconnected;
	}
	
	/**
	 * Builds a new client on each call with 60-second connect and read timeouts and redirects
	 * followed, so the probe lands on the portal page directly. http uses port 80 with plain
	 * sockets and https uses port 443 with SslSocketFactoryProvider's factory.
	 */
	private static DefaultHttpClient createHttpClient() {
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		HttpClientParams.setRedirecting(params, true);
		HttpProtocolParams.setUserAgent(params, "CDMA+WLAN");

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
				80));
		registry.register(new Scheme("https", SslSocketFactoryProvider
				.createSocketFactory(), 443));
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params,
				registry);
		
		return new DefaultHttpClient(manager, params);
	}

}
