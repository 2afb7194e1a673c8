/*
 * Opens the terms page or the privacy policy page in a WebView with JavaScript on, chosen by the
 * jumpUrl extra being "protocol" or "privacyPolicy".
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.galtedex.wewe.R;

import myobfuscated.ApiUrls;
import myobfuscated.ActivityManager2;

public class UserProtocolActivity extends Activity {
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_protocol);
		ActivityManager2.getInstance().addActivity(this);
		webView = (WebView) findViewById(R.id.protocol_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		
		Intent intent = getIntent();
		String jumpUrl = intent.getExtras().getString("jumpUrl"); 
		try {
			// Any other jumpUrl value leaves the view blank.
			if ("protocol".equals(jumpUrl)) {
				webView.loadUrl(ApiUrls.protocolUrl);
			} else if ("privacyPolicy".equals(jumpUrl)) {
				webView.loadUrl(ApiUrls.privacyPolicyUrl);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
