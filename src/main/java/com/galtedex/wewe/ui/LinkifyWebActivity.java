package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.galtedex.wewe.R;

import java.io.File;

import myobfuscated.NetworkProxy;
import myobfuscated.Logger;
import myobfuscated.ActivityManager2;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class LinkifyWebActivity extends Activity implements View.OnClickListener {

	private Context context;

	private WebView webView;

	private Button backButton;

	private ProgressDialog progressDialog;

	/**
	 * Only the scheme of this URI is compared against the incoming data.
	 */
	private static final Uri privateMessageUri = Uri
			.parse("com.galtedex.wewe://message_private_url");

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.linkify_web);
		context = this;
		ActivityManager2.getInstance().addActivity(this);
		resolveUrl();

		backButton = (Button) findViewById(R.id.webview_btnBack);
		backButton.setOnClickListener(this);
		progressDialog = new ProgressDialog(context);

		webView = (WebView) findViewById(R.id.webview);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setDownloadListener(new DownloadIntentListener());
		webView.setWebViewClient(new PageLoadClient());
		NetworkProxy.ProxySettings proxySettings = NetworkProxy.getProxy(context);
		if (proxySettings != null && proxySettings.isEnabled()) {
			HttpHost proxyHttpHost = new HttpHost(proxySettings.getHost(),
					proxySettings.getPort());
			BasicHttpParams params = new BasicHttpParams();
			DefaultHttpClient mClient = new DefaultHttpClient(params);
			mClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxyHttpHost);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	private void resolveUrl() {
		Uri uri = getIntent().getData();
		// Only the scheme is compared; the host and path of the incoming URI are not checked.
		if (uri != null && privateMessageUri.getScheme().equals(uri.getScheme())) {
			url = uri.getQueryParameter("uid");
		}
		Logger.info("zh", "web url:" + url);
		if (url.indexOf("www") == 0) {
			url = "http://" + url;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Recursively deletes entries modified before thresholdMs and returns how many deletes
	 * succeeded. A child directory is emptied first, so its own delete can succeed. Null or
	 * non-directory input returns 0, and an exception stops the scan and returns the count so far.
	 */
	public int deleteOldFiles(File fileOrDirectory, long thresholdMs) {
		int tally = 0;
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
			try {
				for (File child : fileOrDirectory.listFiles()) {
					if (child.isDirectory()) {
						tally += deleteOldFiles(child, thresholdMs);
					}

					if (child.lastModified() < thresholdMs) {
						if (child.delete())
							tally++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return tally;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the current time as threshold, almost any cached file counts as older, so the cache
		// is emptied each time this screen closes.
		deleteOldFiles(context.getCacheDir(), System.currentTimeMillis());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and closes the screen only when there is nothing to
		// go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	class DownloadIntentListener implements DownloadListener {
		private DownloadIntentListener() {
		}

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download is not handled in the WebView; its URL goes to whatever activity
			// handles ACTION_VIEW.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	class PageLoadClient extends WebViewClient {
		private PageLoadClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// The dialog is shown only if not already showing, so several load starts do
					// not stack dialogs.
					if (null != progressDialog
							&& !progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
			});
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			new Handler().post(new Runnable() {

				@Override
				public void run() {
					if (null != progressDialog
							&& progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			Logger.error("zh", "Received SSL error" + error.toString());
			// The SSL error is logged and the load is cancelled.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The dismiss is wrapped in try, so a failure here does not escape the callback.
			try {
				if (null != progressDialog
						&& progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
