/*
 * Keeps the signed-in user's credentials in static fields, filled by sdkCore.userInit, and sends
 * them to account web services. Each request method builds a form parameter list and sends it
 * through post as a UTF-8 form with 5-second connect and read timeouts. validate, register,
 * checkUser and callBack treat an empty reply as "0" and return the integer before the first
 * comma. getBalance returns the raw body, or "-3" when there is no reply. The calls are
 * synchronous, so callers block until a reply or a timeout.
 */
package com.galtedex.wewesdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

final class sdkUser {
	
	private static final String validateURL = "http://api.example/service/JtGetCode.php";
	private static final String registerURL = "http://api.example/service/JtAddNo.php";
	private static final String checkUserURL = "http://api.example/service/JtGetStatus.php";
	private static final String callBackURL = "http://api.example/service/JtItfCall.php";
	private static final String getBalanceURL = "http://billing.example/sdk/getaccount.aspx";
	
	/**
	 * In milliseconds; post uses it for both the connect timeout and the socket read timeout.
	 */
	private static final int timeout = 5000;			//timeout 5s
	
	/**
	 * These start empty, so a request made before userInit sends empty values.
	 */
	private static String userName = "";
	private static String weweID = "";
	private static String caller = "";
	private static String password = "";
	

	private static String post(String url, List<NameValuePair> params, int timeout){
		HttpPost request = new HttpPost(url);
		HttpClient httpClient = null;
		try{
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			
			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = httpClient.execute(request);
			// Any status other than 200 yields an empty string, the same as a failed request.
			if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				return "";
			}
			return  EntityUtils.toString(httpResponse.getEntity());		
		}catch (ClientProtocolException e) { 
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			// Runs on every path, including the returns inside try, so each call shuts down the
			// connection manager of the client it created.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return "";
	}
	
	private static int parseCode(String strResult) {
		try {
			// Takes the text before the first comma: "1,ok" gives 1 and " 2 " gives 2. Text that
			// is not an integer, including an empty string, gives 0.
			return Integer.parseInt(strResult.split(",")[0].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	
	/*
	 * VERIFY USER
	 * return validate state
	 * */
	protected static int validate() {
		String strResult = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);
		params.add(new BasicNameValuePair("userid", sdkUser.getweweID()));
		params.add(new BasicNameValuePair("userpwd", sdkUser.getPassword()));
		params.add(new BasicNameValuePair("caller", sdkUser.getCaller()));
		params.add(new BasicNameValuePair("nokey", "1"));
		strResult = post(validateURL, params, timeout);
		// An empty reply becomes 0, so a failed request looks the same as a server code of 0.
		if (strResult == null || strResult.equals("")) {
			strResult = "0";
		}
		return parseCode(strResult);
	}
	
	
	
	
	/*
	 * REGISTER USER
	 * */
	protected static int register(String authCode) {

		String strResult = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		
		params.add(new BasicNameValuePair("userid", sdkUser.getweweID()));
		params.add(new BasicNameValuePair("userpwd", sdkUser.getPassword()));
		params.add(new BasicNameValuePair("caller", sdkUser.getCaller()));
		// authCode is the only value not taken from the stored user.
		params.add(new BasicNameValuePair("authcode", authCode));
		params.add(new BasicNameValuePair("nokey", "1"));
		strResult = post(registerURL, params, timeout);

		if (strResult == null || strResult.equals("")) {
			strResult = "0";
		}
		
		return parseCode(strResult);
	}

	/*
	 * CHECK USER STATUS
	 * */
	protected static int checkUser(){
		String strResult = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);
		
		params.add(new BasicNameValuePair("userid", sdkUser.getweweID()));
		params.add(new BasicNameValuePair("userpwd", sdkUser.getPassword()));
		params.add(new BasicNameValuePair("caller", sdkUser.getCaller()));
		// Sends calltype instead of the nokey flag the other requests carry.
		params.add(new BasicNameValuePair("calltype", "1"));
		
		strResult =post(checkUserURL, params, timeout);
		if (strResult == null || strResult.equals("")) {
			strResult = "0";
		}
		
		return parseCode(strResult);
	}
	
	protected static int callBack(String calledID, int callTime){
		String strResult = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>(6);
		// memberid carries the stored user name; tlen is callTime in decimal, so 60 gives "60".
		params.add(new BasicNameValuePair("memberid", sdkUser.getUserName()));
		params.add(new BasicNameValuePair("userid", sdkUser.getweweID())); 
		params.add(new BasicNameValuePair("userpwd", sdkUser.getPassword())); 
		params.add(new BasicNameValuePair("caller", sdkUser.getCaller()));
		params.add(new BasicNameValuePair("called", calledID)); 
		params.add(new BasicNameValuePair("tlen", String.valueOf(callTime))); 
		params.add(new BasicNameValuePair("nokey", "1"));

		strResult = post(callBackURL, params, timeout);
		if (strResult == null || strResult.equals("")) {
			strResult = "0";
		}
		
		return parseCode(strResult);
	}
	
	
	
	protected static String getBalance(String weweID){
		String strResult = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("weweid", weweID));
		params.add(new BasicNameValuePair("lau", "1"));
		// The validate value comes from native getValidate with this weweID and 0; the passed
		// weweID, not the stored one, is used throughout this request.
		params.add(new BasicNameValuePair("validate", getValidate(weweID, 0)));
			
		strResult = post(getBalanceURL, params, timeout);
		if (strResult == null || strResult.equals("")) {
			// Unlike the other requests, the body is returned unparsed, with "-3" returned when no
			// reply arrives.
			strResult = "-3";
		}
		return strResult;
	}
	
	
	
	protected static String getUserName(){
		return userName;
	}
	
	protected static String getweweID(){
		return weweID;
	}
	
	protected static String getCaller(){
		return caller;
	}

	protected static String getPassword(){
		return password;
	}
	
	/**
	 * Written by sdkCore.userInit after a successful setup; the getters supply every request above
	 * as well as sdkCore.setSIPServer.
	 */
	protected static void setUserName(String userName){
		sdkUser.userName = userName;
	}
	
	protected static void setweweID(String userid){
		sdkUser.weweID = userid;
	}
	
	protected static void setCaller(String caller){
		sdkUser.caller = caller;
	}
	
	protected static void setPassword(String password){
		sdkUser.password = password;
	}
	
	private static native String  getValidate(String weweID, int calltype);
}
