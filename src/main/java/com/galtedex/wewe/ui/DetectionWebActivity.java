/*
 * Shows a web page in an embedded WebView and lets its links and JavaScript start native actions.
 * The page address comes from the intent extras "url" and "param". onCreate wires the toolbar
 * buttons, turns on JavaScript, geolocation and DOM storage, and registers PageClient,
 * ChromeClient and a JsBridge exposed as "demo". PageClient takes over tel:, sms: and payment
 * links: phone numbers become an action sheet, and payment links go to WeChat, to UnionPay, or to
 * a background order request whose reply comes back to handler as message 1. PageClient sets the
 * shared needsReload flag after each page load and onPause reads it, while onDestroy prunes the
 * cache directory.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.R;
import com.galtedex.wewe.wiget.ProgressWebview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myobfuscated.ActionItem;
import myobfuscated.ByteCodec;
import myobfuscated.PhoneInfo;
import myobfuscated.PhoneNumber;
import myobfuscated.ClickAction;
import myobfuscated.ContactSaver;
import myobfuscated.ActionSheet;
import myobfuscated.Logger;
import myobfuscated.StringUtil;
import myobfuscated.ServerRequest;
import myobfuscated.PaymentLauncher;

public class DetectionWebActivity extends Activity implements OnClickListener{
	private ProgressWebview webView;
	
	private Button backButton;
	private TextView titleView;
	private Button webBackButton;
	private Button forwardButton;
	private Button reloadButton;
	private Context context;
	/**
	 * Created along with the activity, so work posted from JsBridge and replies sent from
	 * requestAlipayOrder's worker thread both run on the UI thread. Only message code 1, a server
	 * reply string, is handled, and it is only logged.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				Logger.info("zh", result);
				break;
			}
		};
	};
	/**
	 * Set by onPageFinished only when the finished URL contains the zhufuHost "/Blessing" path,
	 * and read by onPause to decide whether to reload.
	 */
	private boolean needsReload=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detection_webview);
		context = this;
		webView = (ProgressWebview) findViewById(R.id.detection_webview);
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.detection_webview_title);
		webBackButton = (Button) findViewById(R.id.web_back);
		webBackButton.setOnClickListener(this);
		forwardButton = (Button) findViewById(R.id.web_forward);
		forwardButton.setOnClickListener(this);
		reloadButton = (Button) findViewById(R.id.web_reload);
		reloadButton.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());
		// Page scripts reach the bridge as window.demo, and only its @JavascriptInterface methods
		// can be called from there.
		webView.addJavascriptInterface(new JsBridge(), "demo");
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		String param = getIntent().getStringExtra("param");
		titleView.setText(title);
		Logger.debug("zh", "web url:"+url+(url.contains("?")?"":"?")+param);
		webView.loadUrl(url+(url.contains("?")?"":"?")+param);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		deleteExpiredFiles(getCacheDir(),System.currentTimeMillis());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (needsReload) {
			webView.reload();
		}
	}

	/**
	 * Page scripts call clickondzcity on a WebView background thread, so the work is posted to
	 * handler. On the UI thread it stores the city under "detection_city" in the default shared
	 * preferences, using commit so the write completes before finish closes the activity.
	 */
	final class JsBridge {
		@android.webkit.JavascriptInterface
		public void clickondzcity(final String city) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Logger.debug("zh", "choose city:"+city);
					SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("detection_city", city);
					editor.commit();
					finish();
				}
			});
		}
	}
	
	class ChromeClient extends WebChromeClient {
		private ChromeClient() {}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
			Logger.debug("zh", "origin:"+origin);
			callback.invoke(origin, true, false);
		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				webView.getProgressBar().setVisibility(View.GONE);
				if(webView.canGoForward()){
					forwardButton.setBackgroundResource(R.drawable.webview_forward);
				}else{
					forwardButton.setBackgroundResource(R.drawable.webview_no_forward);
				}
			}else {
				if(webView.getProgressBar().getVisibility() == View.GONE){
					webView.getProgressBar().setVisibility(View.VISIBLE);
				}
				webView.getProgressBar().setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	class PageClient extends WebViewClient{
		private PageClient() {}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			Logger.debug("zh", "url:"+url);
            if(url.startsWith("tel:")){
            	// Drops the scheme and cuts at the first space, so "tel:123 456" yields "123".
            	String tel = url.replace("tel:", "");
            	if (tel.contains(" ")) {
            		tel = tel.substring(0, tel.indexOf(" "));
            	}
            	// Rebuilt for each tel: link with three entries: call through CallBackActivity,
            	// call through the system, and cancel, which has a null action.
            	actionItems = new ArrayList<ActionItem>();
            	final String number = tel;
            	actionItems.add(new ActionItem(context.getString(R.string.detection_call_wewe), new ClickAction() {
        			@Override
        			public void onAction() {
        				// The contact save is posted to handler, and CallBackActivity starts with
        				// this phone's number as caller and the formatted link number as called.
        				handler.post(new Runnable() {
        					@Override
        					public void run() {
        						ContactSaver.save(StringUtil.formatPhone(number), StringUtil.formatPhone(number), context);
        					}
        				});
    					Intent intent = new Intent(context, CallBackActivity.class);
    					intent.putExtra("callback_caller", PhoneInfo.getLocalNumber(context, ""));
    					intent.putExtra("callback_called", StringUtil.formatPhone(number));
    					intent.putExtra("callback_phone", StringUtil.formatPhone(number));
    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					context.startActivity(intent);
        			}
        		},true));
            	actionItems.add(new ActionItem(context.getString(R.string.detection_call_system), new ClickAction() {
        			@Override
        			public void onAction() {
        				// ACTION_CALL dials at once without the dialer's confirmation, which
        				// requires the CALL_PHONE permission.
        				Intent intent = new Intent(Intent.ACTION_CALL);
        				intent.setData(Uri.parse("tel:" + StringUtil.formatPhone(number)));
        				startActivity(intent);
        			}
        		}));
            	actionItems.add(new ActionItem(context.getString(R.string.cancle), null));
            	PhoneNumber phone = new PhoneNumber(tel);
            	ActionSheet.show(context, phone, actionItems);
            	result = true;
            }else if(url.startsWith("sms:")){
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				result = true;
			}else if (url.contains("value=weixinpay")) {
            	startWeChatPay(url);
            	result = true;
			}else if (url.contains("value=unionpay")) {
				// The lookbehind takes the word characters after "prepayid=", so
				// "prepayid=ab12&x=1" gives "ab12". Each match starts one UnionPay launch, and a
				// URL with no match is still consumed.
				Pattern pattern = Pattern.compile("(?<=prepayid\\=)(\\w*)");
				Matcher matcher = pattern.matcher(url);
				while (matcher.find()) {
					String value = matcher.group();
					startUnionPay(value);
				}
				result = true;
			}else if (url.contains("value=alipay_app")) {
				// "(.*)" takes everything after "prepayid=" up to the end, later parameters
				// included, so "prepayid=AbC&x=1" passes "AbC&x=1" to requestAlipayOrder.
				Pattern pattern = Pattern.compile("(?<=prepayid\\=)(.*)");
				Matcher matcher = pattern.matcher(url);
				while (matcher.find()) {
					String value = matcher.group();
					requestAlipayOrder(value);
				}
				result = true;
			}
			return result;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Cleared on every finished page so the flag reflects only the latest one.
			needsReload = false;
			if (url.contains(WeweApplication.zhufuHost + "/Blessing")) {
				needsReload = true;
			}
			super.onPageFinished(view, url);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the WebView history first, and the activity closes only when no
		// history remains.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.web_back:
			if(webView.canGoBack()){
				webView.goBack();
			}else {
				finish();
			}
			break;
		case R.id.web_forward:
			if(webView.canGoForward()){
				webView.goForward();
			}
			break;
		case R.id.web_reload:
			webView.reload();
			break;
		}
	}
	
	/**
	 * Empties subdirectories before testing the directory itself, because a directory can be
	 * deleted only once it is empty. Returns how many entries were deleted, directories included.
	 * An exception, such as listFiles returning null, ends the walk and returns the count so far.
	 * onDestroy passes the current time, so any entry modified before the call qualifies.
	 */
	public int deleteExpiredFiles(File dir,long maxExpirationDate){
		int count=0;
		if(dir==null || !dir.isDirectory())return count;
		try{
			for(File f:dir.listFiles()){
				if(f.isDirectory()){
					count += deleteExpiredFiles(f,maxExpirationDate);
				}
				if(f.lastModified()<maxExpirationDate){
					if(f.delete())count++;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Replaced for each tel: link and handed to ActionSheet.show.
	 */
	List<ActionItem> actionItems;
	
	/**
	 * Builds a PayReq from constant app and partner IDs and the "Sign=WXPay" package, then adds
	 * prepayid, noncestr, timestamp and sign read from url by extractParam. Any field missing from
	 * url becomes "".
	 */
	public void startWeChatPay(String url) {  
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
		PayReq request = new PayReq();
		request.appId = "YOUR_WECHAT_APP_ID";
		request.partnerId = "YOUR_WECHAT_PARTNER_ID"; 
		request.prepayId = extractParam(url, "prepayid");
		request.packageValue = "Sign=WXPay";
		request.nonceStr = extractParam(url, "noncestr");
		request.timeStamp = extractParam(url, "timestamp");
		request.sign = extractParam(url, "sign");
		Logger.info("zh", "reg value:"+request.toString());
		api.sendReq(request);
	}
	
	// Returns the first value of the given query parameter, or "" if absent.
	public String extractParam(String target,String param){
		Pattern pattern = Pattern.compile("");
		Matcher matcher = null;
		String value = "";
		if ("prepayid".equals(param)) {
			pattern = Pattern.compile("(?<=&prepayid\\=)(\\w*)");
		}else if("noncestr".equals(param)){
			pattern = Pattern.compile("(?<=&noncestr\\=)(\\w*)");
		}else if("timestamp".equals(param)){
			pattern = Pattern.compile("(?<=&timestamp\\=)(\\w*)");
		}else if("sign".equals(param)){
			pattern = Pattern.compile("(?<=&sign\\=)(\\w*)");
		}
		matcher = pattern.matcher(target);
		if (matcher.find()) {
			value = matcher.group();
		}
		return value;
	}
	
	
	/**
	 * shouldOverrideUrlLoading calls this once per prepayid match, and each call starts its own
	 * launch.
	 */
	public void startUnionPay(String value){
		PaymentLauncher.launch(this, PayActivity.class, null, null, value, "00");
	}
	
	/**
	 * Starts a new thread on every call so the network work stays off the UI thread.
	 * ByteCodec.decode turns order into bytes, which become a string in the platform charset.
	 * ServerRequest executes that string, and its result is sent to handler as message 1.
	 */
	public void requestAlipayOrder(String order){
		final String url = order;
		Runnable load = new Runnable() {
			@Override
			public void run() {
				ServerRequest request = new ServerRequest(DetectionWebActivity.this);
				String result = request.execute(new String(ByteCodec.decode(url)));
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		new Thread(load).start();
	}
}
