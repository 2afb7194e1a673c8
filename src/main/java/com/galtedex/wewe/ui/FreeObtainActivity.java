/*
 * Shows a list of offers for earning more free talk time and opens the matching page when a row is
 * tapped. `onCreate` starts a background POST through `FreeObtainListTask` and `postForStream`;
 * the parsed items land in `obtainItems`, and message 1 to `uiHandler` switches the screen to the
 * list or to the empty/fail view. A second thread, `FreeObtainImageTask`, downloads each item's
 * image into the image cache directory and sends message 1 again after each item. Each send
 * rebuilds the adapter, whose rows read icons from those cached files. Tapping the empty view
 * retries the load.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.api.exception.XMLErrException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import myobfuscated.ObtainItemParser;
import myobfuscated.ObtainItemParser.ObtainItem;
import myobfuscated.ApiUrls;
import myobfuscated.HttpHelper;
import myobfuscated.NetworkProxy;
import myobfuscated.NetworkProxy.ProxySettings;
import myobfuscated.StoragePaths;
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
import org.jivesoftware.smack.util.StringUtils;

/**
 * Serves as its own click listener for the back button and the retry (empty) view, and as the item
 * listener for the offer list.
 */
public class FreeObtainActivity extends Activity implements OnClickListener,OnItemClickListener{
	private Context context;
	private SharedPreferences prefs;
    private ListView obtainListView;
    private ArrayList<ObtainItem> obtainItems;
    private String errorMessage = "";
    private View loadingView;
	private ViewGroup emptyView;
	private View failView;
	private String username, phoneNumber;
	private Bitmap lastBitmap;
	
	/**
	 * Created on the UI thread with the activity, so messages posted from the worker threads are
	 * handled on that thread. Only `what == 1` is acted on: a non-empty list is bound, while a
	 * null or empty list shows both the empty and fail views.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingView.setVisibility(View.INVISIBLE);
				if (obtainItems != null) {
					emptyView.setVisibility(View.GONE);
					if (obtainItems.size() > 0) {
						bindAdapter();
					}
					else {
						emptyView.setVisibility(View.VISIBLE);
						failView.setVisibility(View.VISIBLE);
					}
				} else {
					emptyView.setVisibility(View.VISIBLE);
					failView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_free_time);
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		username = StringUtils.parseName(prefs.getString("account_username", null));
		phoneNumber = prefs.getString("local_phone", "");
		findViewById(R.id.btnBack).setOnClickListener(this);
		obtainListView = (ListView) findViewById(R.id.list_obtain_free);
		obtainListView.setOnItemClickListener(this);
		emptyView = (ViewGroup) findViewById(R.id.category_main_empty);
		loadingView = findViewById(R.id.category_main_loading);
		failView = findViewById(R.id.category_main_fail);
		emptyView.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("获取更多免费时长");
		loadData(ApiUrls.FREE_OBTAIN_URL);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (WeweApplication.freeObtainReference != null) {
			WeweApplication.freeObtainReference = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.category_main_empty:
			emptyView.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadData(ApiUrls.FREE_OBTAIN_URL);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Without a network connection it shows a toast and the fail state instead of starting a
	 * thread. The language code sent to the server is "cn" when the default locale's language is
	 * "zh" (for example zh_CN) and "en" for anything else, such as fr_FR.
	 */
	private void loadData(String url) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			String lang = "zh".equals(Locale.getDefault().getLanguage()) ? "cn" : "en";
			(new Thread(new FreeObtainListTask(url, lang))).start();
		} else {
			Toast.makeText(context, R.string.init_reg_not_net, Toast.LENGTH_SHORT).show();
			emptyView.setVisibility(View.VISIBLE);
			failView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a new adapter over the current `obtainItems` on each call, so the rows are redrawn
	 * and pick up any newly cached icons.
	 */
	private void bindAdapter() {
		FreeObtainAdapter adapter = new FreeObtainAdapter(FreeObtainActivity.this, obtainItems);
		obtainListView.setAdapter(adapter);
	}
	
	/**
	 * Runs off the UI thread and writes `obtainItems` and `errorMessage`, which the handler and
	 * click code read afterwards.
	 */
	class FreeObtainListTask implements Runnable {
		private String url, lang;
		private int messageWhat = 1;

		public FreeObtainListTask(String url, String lang) {
			this.url = url;
			this.lang = lang;
		}

		@Override
		public void run() {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("lau", lang));
			// The app version code and market code are sent as form fields together with the
			// language.
			parameters.add(new BasicNameValuePair("version", String.valueOf(VersionUtil.getVersionCode(context, getClass()))));
			parameters.add(new BasicNameValuePair("required_mark", VersionUtil.getMarketCode(context, getClass())));
			try {
				ObtainItemParser parser = new ObtainItemParser();
				InputStream responseStream = postForStream(url, parameters, context, messageWhat);
				// The inner try/finally closes the response stream even when parsing throws. The
				// outer catch then records or prints the error.
				try {
					obtainItems = parser.parse(responseStream);
				} finally {
					if (responseStream != null) {
						responseStream.close();
					}
				}
				// Icon downloads start only after a list has been parsed, and they run on their
				// own thread so the list can show before the images arrive.
				if (obtainItems != null) {
					(new Thread(new FreeObtainImageTask(obtainItems))).start();	
				}
			} catch (XMLErrException e) {
				errorMessage = e.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent on every path, success or failure, so the loading view is always dismissed.
			uiHandler.sendEmptyMessage(messageWhat);
		}
	}

	/**
	 * POSTs the parameters as a UTF-8 form and returns the response body only for HTTP 200. The
	 * caller owns and must close that stream. On any other status or exception it sets
	 * `errorMessage`, sends `messageWhat` to the UI handler and returns null.
	 */
	public InputStream postForStream(String url, List<NameValuePair> parameters, Context context, int messageWhat) {
		HttpPost httpRequest = new HttpPost(url);
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
			httpRequest.setEntity(httpEntity);
			HttpParams httpParams = new BasicHttpParams();
			// Both the connect timeout and the socket read timeout are 20000 ms, so a stalled
			// server fails after about 20 seconds instead of hanging the worker thread.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			ProxySettings proxy = NetworkProxy.getProxySettings(context);
			// The proxy is applied only when the device's proxy settings exist and are enabled.
			if ((proxy != null) && proxy.isEnabled()) {
				HttpHost h = new HttpHost(proxy.getHost(), proxy.getPort());
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, h);
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return httpResponse.getEntity().getContent();
			} else {
				errorMessage = getString(R.string.query_money_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = getString(R.string.query_money_error);
		}
		uiHandler.sendEmptyMessage(messageWhat);
		return null;
	}
	
	private String fileNameOf(String url) {
		if (TextUtils.isEmpty(url)){
			return null;
		}
		return url.substring(url.lastIndexOf("/"));
	}
	
	/**
	 * Resolves a name from `fileNameOf` inside the application's image cache directory. The
	 * download task and the adapter use it, so both agree on the file path.
	 */
	private File cacheFileFor(String fileName) {
		return new File(StoragePaths.getDirectory(WeweApplication.imageCacheDirName), fileName);
	}
	
	/**
	 * Downloads each item's image and saves it as a PNG in the cache. A failure on one item is
	 * printed and the loop moves on to the next.
	 */
	class FreeObtainImageTask implements Runnable {
		private ArrayList<ObtainItem> items;

		public FreeObtainImageTask(ArrayList<ObtainItem> items) {
			this.items = items;
		}

		@Override
		public void run() {
			for (ObtainItem item : items) {
				String fileName = fileNameOf(item.imageUrl);
				if (TextUtils.isEmpty(fileName)) {
					continue;
				}
				File target = cacheFileFor(fileName);
				InputStream instream = null;
				OutputStream outstream = null;
				try {
					Logger.debug("zh", "download" + item.imageUrl);
					instream = HttpHelper.openStream(item.imageUrl);
					// The decoded bitmap goes into the shared `lastBitmap` field, then is
					// re-encoded into the cache file named after the URL.
					lastBitmap = BitmapFactory.decodeStream(instream);
					outstream = new FileOutputStream(target);
					lastBitmap.compress(Bitmap.CompressFormat.PNG, 80, outstream);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (outstream != null) {
						try {
							outstream.close();
						} catch (Exception e) {}
					}
					if (instream != null) {
						try {
							instream.close();
						} catch (Exception e) {}
					}
				}
				// Sent once per item after its download attempt, whether or not it succeeded. Each
				// message rebinds the adapter, so icons appear one by one as their files are
				// written.
				uiHandler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Reads `items` by position. Clicks look up the same list through `obtainItems`, which the
	 * adapter was built from.
	 */
	class FreeObtainAdapter extends BaseAdapter {
		private Context context;
		ArrayList<ObtainItem> items;

		public FreeObtainAdapter(Context context, ArrayList<ObtainItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply positions. `getItem` returns null, so item data comes from the
			// list directly.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ObtainItem item = items.get(position);
			String title = item.title;
			String description = item.description;
			String logoImageUrl = item.imageUrl;

			FreeObtainViewHolder freeObtainViewHolder = null;
			// A new row inflates the layout once and stores its child views in a holder tag.
			// Recycled rows reuse the holder and skip the lookups.
			if (convertView == null) {
				freeObtainViewHolder = new FreeObtainViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.query_more_list_item, null);
				convertView.findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
				freeObtainViewHolder.iconLayout = convertView.findViewById(R.id.rl_icon);
				freeObtainViewHolder.alipayIcon = (TextView) convertView.findViewById(R.id.tv_alipay_icon);
				freeObtainViewHolder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
				freeObtainViewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
				freeObtainViewHolder.descriptionText = (TextView) convertView.findViewById(R.id.description);
				convertView.setTag(freeObtainViewHolder);
			} else {
				freeObtainViewHolder = (FreeObtainViewHolder) convertView.getTag();
			}

			Bitmap bitmap = null;
			String fileName = FreeObtainActivity.this.fileNameOf(logoImageUrl);
			if (!TextUtils.isEmpty(fileName)) {
				File imageFile = FreeObtainActivity.this.cacheFileFor(fileName);
				// Only a cached file that exists and is non-empty is decoded. A missing or
				// zero-length file leaves `bitmap` null, so the row shows its spinner.
				if (imageFile.exists() && imageFile.length() > 0) {
					try (InputStream imageStream = new FileInputStream(imageFile)) {
						bitmap = BitmapFactory.decodeStream(imageStream);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The progress bar stands in for the icon until the download task has written the file
			// and a later rebind finds it.
			if (bitmap != null) {
				freeObtainViewHolder.loadingBar.setVisibility(View.GONE);
				freeObtainViewHolder.alipayIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				freeObtainViewHolder.loadingBar.setVisibility(View.VISIBLE);
				freeObtainViewHolder.alipayIcon.setBackgroundDrawable(null);
			}
			// Server-supplied colours are parsed with `Color.parseColor` (for example "#FF0000").
			// When a colour is empty, the black title or grey description colour from resources is
			// used instead.
			if (!TextUtils.isEmpty(item.titleColor)) {
				freeObtainViewHolder.titleText.setTextColor(Color.parseColor(item.titleColor));
			} else {
				freeObtainViewHolder.titleText.setTextColor(getResources().getColor(R.color.black));
			}
			
			freeObtainViewHolder.titleText.setText(title);
			if (!TextUtils.isEmpty(item.descriptionColor)) {
				freeObtainViewHolder.descriptionText.setTextColor(Color.parseColor(item.descriptionColor));
			}
			else {
				freeObtainViewHolder.descriptionText.setTextColor(getResources().getColor(R.color.grey_text));
			}
			freeObtainViewHolder.descriptionText.setText(description);
			return convertView;
		}

		class FreeObtainViewHolder {
			View iconLayout;
			TextView alipayIcon;
			ProgressBar loadingBar;
			TextView titleText;
			TextView descriptionText;

			private FreeObtainViewHolder() {}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ObtainItem item = obtainItems.get(pos);
		Logger.info("zh", item.type);
		if (item.type.equals("4")) {
			String pwd = prefs.getString("account_password", null);
			// A web page opens only when a username, a stored password and a target URL are all
			// non-empty; otherwise the tap does nothing.
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(item.url)) {
				// The parsed name is stored back into `username`, so it is also used for any later
				// tap.
				username = StringUtil.parseName(username);
				String url = item.url;
				// The query string carries the id, platform, version, password and market code. It
				// also carries a validation digest of the username, the password and a fixed
				// suffix, which `WebActivity` receives as "param".
				String param = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s", username, "android", VersionUtil
						.getVersionCode(context, this.getClass()), pwd, StringUtil.digest(username + pwd + "VALIDATE_SALT_PLACEHOLDER"), VersionUtil.getMarketCode(context, this
						.getClass()), phoneNumber);
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("key", "share_friend");
				intent.putExtra("url", url);
				intent.putExtra("param", param);
				intent.putExtra("web_title", item.title);
				startActivity(intent);
			}
		} else if(item.type.equals("5")){
			// For type "5", `url` holds a code rather than an address. Only the code "11" has a
			// target.
			String urlStr = item.url;
			Logger.info("zh", "url:type>>>" + urlStr);
			try {
				if (urlStr.equals(String.valueOf(11))) {
					// 跳到商户入口
					startActivity(new Intent(context, MerchantActivity.class));
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Same login checks and query string as the type "4" branch, but with a different page
			// key.
			String pwd = prefs.getString("account_password", null);
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(item.url)) {
				username = StringUtil.parseName(username);
				String url = item.url;
				String param = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s", username, "android",
						VersionUtil.getVersionCode(context, this.getClass()), pwd, StringUtil.digest(username + pwd + "VALIDATE_SALT_PLACEHOLDER"), VersionUtil.getMarketCode(
								context, this.getClass()), phoneNumber);
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("key", "get_free_time_info");
				intent.putExtra("url", url);
				intent.putExtra("param", param);
				intent.putExtra("web_title", item.title);
				// `show_jump` is always passed, while `free_obtain_show` is added only when it is
				// not blank.
				intent.putExtra("show_jump", item.showJump);
				if (!StringUtil.isBlank(item.freeObtainShow)) {
					intent.putExtra("free_obtain_show", item.freeObtainShow);
				}
				startActivity(intent);
			}
		}
	}
}
