/*
 * Shows the user's balance details fetched from a server. onCreate wires the views and calls
 * requestBalance, which starts a worker thread running BalanceRequestTask; that task builds form
 * parameters and calls postRequest, which posts them and hands a successful response to
 * parseResponse. Both the success and failure paths fill the shared result field and then send
 * message 0, so handler renders the data on the thread that owns the views. The two underlined
 * links reuse the username that requestBalance stored and open WebActivity with a built query
 * string.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtedex.wewe.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import myobfuscated.ApiUrls;
import myobfuscated.NetworkProxy;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;
import com.alsavo.wecall.uitls.VersionUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QueryMoneyActivity extends Activity implements OnClickListener {

	private LinearLayout dynamicLayout;

	private TextView rechargeView;
	private TextView infoView;
	private TextView typeInfoView;
	private LinearLayout shoppingLayout;
	private TextView shoppingText;

	private Button backButton;

	private Context context;

	private ProgressBar progressBar;

	private String[] typeInfoItems;

	private String username;

	/**
	 * Replaced by postRequest on each request and read by the handler once message 0 arrives.
	 */
	private QueryResult result;
	private String phone;
	private SharedPreferences prefs;
	private String localPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_money);
		context = this;
		Intent intent = getIntent();
		if (intent != null) {
			// May stay null when the extra is absent; it is still sent as the "phone" parameter
			// and placed in the web page query strings.
			phone = intent.getStringExtra("phone");
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Used only as a gate in onClick: without a stored local phone neither link opens a page.
		localPhone = prefs.getString("local_phone", null);

		backButton = (Button) findViewById(R.id.btnBack);

		dynamicLayout = (LinearLayout) findViewById(R.id.query_money_dynamic_layout);
		rechargeView = (TextView) findViewById(R.id.query_money_account_recharge);
		infoView = (TextView) findViewById(R.id.query_money_account_info);

		// Wrapping the label in <u> tags makes Html.fromHtml return underlined text, so the two
		// labels look like links.
		Spanned rechargeSpanned = Html.fromHtml("<u>" + getString(R.string.query_money_account_recharge) + "</u>");
		Spanned infoSpanned = Html.fromHtml("<u>" + getString(R.string.query_money_account_info) + "</u>");

		rechargeView.setText(rechargeSpanned);
		infoView.setText(infoSpanned);

		rechargeView.setOnClickListener(this);
		infoView.setOnClickListener(this);

		shoppingLayout = (LinearLayout) findViewById(R.id.query_money_wewe_shopping_lly);
		shoppingText = (TextView) findViewById(R.id.query_money_wewe_shopping_tv1);

		progressBar = (ProgressBar) findViewById(R.id.query_more_progressbar);
		typeInfoView = (TextView) findViewById(R.id.query_money_use_typeinfo_list);
		// Lets the summary text scroll inside its own bounds when it has more lines than fit.
		typeInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The request starts as soon as the views are ready, so every new activity instance
		// fetches fresh data.
		requestBalance();
	}

	private void requestBalance() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			progressBar.setVisibility(View.VISIBLE);
			// Language code sent to the server: "1" when the default locale's language is "zh",
			// otherwise "2"; for example an "en" locale sends "2".
			String lau = "1";
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			if ("zh".equals(language)) {
				lau = "1";
			} else {
				lau = "2";
			}
			username = prefs.getString("account_username", null);
			if (!TextUtils.isEmpty(username)) {
				// An empty or null username is left as is; only a non-empty one is encoded, and
				// this encoded value is what onClick later puts in the query strings.
				username = StringUtil.encode(username);
			}
			String url = ApiUrls.BALANCE_URL;
			// Runs the blocking HTTP call off the UI thread; the outcome comes back only through
			// handler.
			new Thread(new BalanceRequestTask(url, username, lau)).start();
		} else {
			// Offline, only a toast is shown: the progress bar stays hidden and no result ever
			// arrives.
			Toast.makeText(context, R.string.init_reg_not_net, Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is sent by this class; it means the request finished, whether or not
			// it succeeded.
			switch (msg.what) {
			case 0:
				progressBar.setVisibility(View.INVISIBLE);
				if (result == null) {
					Toast.makeText(context, R.string.query_money_error, Toast.LENGTH_SHORT).show();
				} else {
					if (!TextUtils.isEmpty(result.itemsText)) {
						// Each ";"-separated entry becomes its own row with a 1-pixel divider
						// between rows but none after the last; "a;b;c" gives three rows and two
						// dividers, and since split drops trailing empty strings, "a;b;" gives two
						// rows.
						typeInfoItems = result.itemsText.split(";");
						if (typeInfoItems != null && typeInfoItems.length > 0) {
							for (int i = 0; i < typeInfoItems.length; i++) {
								TextView textView = new TextView(context);
								textView.setTextColor(0xff000000);
								textView.setTextSize(15);
								textView.setPadding(10, 10, 10, 10);
								textView.setText(typeInfoItems[i]);

								TextView diver = new TextView(context);
								diver.setBackgroundColor(getResources().getColor(R.color.divider_bg));
								diver.setHeight(1);

								dynamicLayout.addView(textView);
								if (i != typeInfoItems.length - 1) {
									dynamicLayout.addView(diver);
								}
							}
						}
					} else {
						Toast.makeText(context, R.string.query_money_error, Toast.LENGTH_SHORT).show();
					}

					String summary = "";
					if (!TextUtils.isEmpty(result.summary)) {
						// A single trailing ";" is removed first so it does not become a blank
						// last line; "x;y;" is shown as "x" and "y" on two lines.
						if (result.summary.endsWith(";")) {
							result.summary = result.summary.substring(0, result.summary.length() - 1);
						}
						summary = result.summary.replace(";", "\n");
					} else {
						// Reached after a parse that found no msg1 text; after an HTTP failure the
						// summary already holds the error string instead.
						summary = context.getString(R.string.query_money_use_typeinfo_emptylist);
					}
					typeInfoView.setText(summary);
					// The value "no" hides the shopping section; otherwise only the text before
					// the first ";" is shown.
					if (!TextUtils.isEmpty(result.shoppingText) && !result.shoppingText.equals("no")) {
						shoppingLayout.setVisibility(View.VISIBLE);
						try {
							String[] shoppingArray = result.shoppingText.split(";");

							if (shoppingArray != null && shoppingArray.length > 0) {
								shoppingText.setText(shoppingArray[0]);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						shoppingLayout.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread. A fresh QueryResult is created before anything else, so the
	 * handler finds a result object for this request even when the call fails.
	 */
	public void postRequest(String url, List<NameValuePair> params, Context context) {
		result = new QueryResult();
		HttpPost httpRequest = new HttpPost(url);
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpParams httpParameters = new BasicHttpParams();
			// Both the connect timeout and the socket read timeout are 20 seconds (20 * 1000 ms).
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			NetworkProxy.ProxySettings proxySettings = NetworkProxy.getProxy(context);
			// The proxy is applied only when settings exist and are enabled; otherwise the client
			// connects directly.
			if ((null != proxySettings) && proxySettings.isEnabled()) {
				final HttpHost proxy = new HttpHost(proxySettings.getHost(), proxySettings.getPort());
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream inputStream = entity.getContent();
				// On HTTP 200 the message is sent by parseResponse, not here.
				parseResponse(inputStream);
			} else {
				// Any non-200 status is shown to the user as the error text in the summary view;
				// itemsText stays null, so the handler also shows the error toast.
				result.summary = getString(R.string.query_money_error);
				handler.sendEmptyMessage(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result.summary = getString(R.string.query_money_error);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Reads only the direct element children of the root: msg1 fills summary, msg2 itemsText, msg3
	 * shoppingText and date fills date, each from the node's first child; other names are ignored
	 * and a repeated name overwrites the earlier value.
	 */
	public void parseResponse(InputStream inputStream) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// refuse DOCTYPE declarations so that external entities are never resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.parse(inputStream);
			Element element = document.getDocumentElement();
			NodeList childNodes = element.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				if (childNodes.item(i).getNodeType() == Element.ELEMENT_NODE) {
					if ("msg1".equals(childNodes.item(i).getNodeName())) {
						Node firstChild = childNodes.item(i).getFirstChild();
						if (firstChild != null) {
							result.summary = firstChild.getNodeValue();
						}
					} else if ("msg2".equals(childNodes.item(i).getNodeName())) {
						Node firstChild = childNodes.item(i).getFirstChild();
						if (firstChild != null) {
							result.itemsText = firstChild.getNodeValue();
						}
					} else if ("msg3".equals(childNodes.item(i).getNodeName())) {
						Node firstChild = childNodes.item(i).getFirstChild();
						if (firstChild != null) {
							result.shoppingText = firstChild.getNodeValue();
						}
					} else if ("date".equals(childNodes.item(i).getNodeName())) {
						Node firstChild = childNodes.item(i).getFirstChild();
						if (firstChild != null) {
							result.date = firstChild.getNodeValue();
						}
					}
				}
			}
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure still sends message 0, so the progress bar is hidden and any fields
			// filled before the failure are shown.
			handler.sendEmptyMessage(0);
		} finally {
			try {
				// The stream is closed on every path, and a failure while closing is ignored.
				inputStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Holds the URL, username and language fixed when it is created, while phone and context are
	 * read from the activity when run executes.
	 */
	class BalanceRequestTask implements Runnable {
		private String url;
		private String username;
		private String language;

		public BalanceRequestTask(String url, String username, String language) {
			this.url = url;
			this.username = username;
			this.language = language;
		}

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", username));
			// The validate value is a digest of the username joined to a fixed suffix, computed
			// again for every request.
			params.add(new BasicNameValuePair("validate", StringUtil.digest(username + "SALT_PLACEHOLDER")));
			params.add(new BasicNameValuePair("lau", language));
			params.add(new BasicNameValuePair("edition", "new"));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("mark", VersionUtil.getMarketCode(context, getClass())));
			params.add(new BasicNameValuePair("version", String.valueOf(VersionUtil.getVersionCode(context, getClass()))));
			postRequest(url, params, context);
		}
	}

	/**
	 * Plain holder for the four text fields of one response; any field stays null when its element
	 * is missing or empty.
	 */
	class QueryResult {
		public String summary;
		public String itemsText;
		public String shoppingText;
		public String date;

		private QueryResult() {
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null when a check fails or another view was clicked, so null is what gets logged
		// in that case.
		String url = null;
		String param = null;
		String balance = null;

		switch (v.getId()) {
		case R.id.query_money_account_recharge:
			balance = prefs.getString("account_password", null);
			// Both links need a stored local phone and a non-empty stored password; if either is
			// missing the click does nothing.
			if (TextUtils.isEmpty(localPhone) || TextUtils.isEmpty(balance)) {
				break;
			}
			url = ApiUrls.RECHARGE_URL;
			// Only the text before the first "," of the stored password is used, both as pwd and
			// inside the digest; a stored "abc,xyz" sends pwd=abc and a digest of username + "abc"
			// + the suffix.
			param = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s", username, "android", VersionUtil.getVersionCode(
					context, getClass()), balance.split(",")[0], StringUtil.digest(username + balance.split(",")[0] + "SALT_PLACEHOLDER"), VersionUtil.getMarketCode(
					context, getClass()), phone);

			Intent rechargeIntent = new Intent(this, WebActivity.class);
			rechargeIntent.putExtra("title", "账户充值");
			rechargeIntent.putExtra("url", url);
			rechargeIntent.putExtra("param", param);
			startActivity(rechargeIntent);
			break;

		case R.id.query_money_account_info:
			balance = prefs.getString("account_password", null);
			if (TextUtils.isEmpty(localPhone) || TextUtils.isEmpty(balance)) {
				break;
			}
			url = ApiUrls.ACCOUNT_INFO_URL;
			// Same query string as the recharge link; only the target URL and page title differ.
			param = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s", username, "android", VersionUtil.getVersionCode(
					context, getClass()), balance.split(",")[0], StringUtil.digest(username + balance.split(",")[0] + "SALT_PLACEHOLDER"), VersionUtil.getMarketCode(
					context, getClass()), phone);

			Intent userCenterIntent = new Intent(this, WebActivity.class);
			userCenterIntent.putExtra("title", "个人中心");
			userCenterIntent.putExtra("url", url);
			userCenterIntent.putExtra("param", param);
			startActivity(userCenterIntent);
			break;

		default:
			break;
		}
		// the request parameters carry the password, so only the URL is logged
		Logger.log("SMACK", url);
	}

}
