/*
 * Shows a server-supplied list of merchants, grouped under section-header entries, with an explain
 * link and row images cached on storage. Each resume, or a tap on the tips area, starts a
 * MerchantFetchTask thread. That thread POSTs device ids through requestStream, parses the reply,
 * splits out header and explain entries, then starts an ImageLoadTask. Worker threads hand results
 * to the UI thread by posting to handler and then sending message 1, which binds a fresh
 * MerchantAdapter or shows the fail view. Rows read images only from the storage cache, so they
 * show a spinner until the image thread's own message 1 rebinds the list.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import myobfuscated.ApiUrls;
import myobfuscated.MerchantParser;
import myobfuscated.HttpHelper;
import myobfuscated.NetworkProxy;
import myobfuscated.StoragePaths;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.DeviceInfo;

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

public class MerchantActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Assigned only on the UI thread by the runnable the fetch task posts. It is null before the
     * first result and whenever parsing yields null.
     */
    private ArrayList<MerchantParser.Merchant> merchants;
    /**
     * The section-header subset of merchants. It is left unchanged when the parse result is null.
     */
    private ArrayList<MerchantParser.Merchant> headerItems;
    private MerchantAdapter adapter;
    private ListView merchantList;
    /**
     * Output slot of loadCachedImage, read by getView right after the call.
     */
    private Bitmap cachedBitmap;
    private View loadingView;
    private View failView;
    private ViewGroup tipsView;
    private TextView explainView;
    private Context context;
    private String errorMessage = "";
    /**
     * Filled from the explain entry and passed to WebActivity when the explain view is tapped; it
     * stays empty until such an entry arrives.
     */
    private String explainUrl = "";
    /**
     * Name part of the saved account_username, as extracted by Smack's parseName; sent as weweid
     * when a row is tapped.
     */
    private String userName;

    /**
     * First visible row, saved when scrolling stops and restored after every rebind, so the rebind
     * that follows image downloads keeps the user's place.
     */
    private int scrollPosition = 0;
    /**
     * Created on the main thread, so messages and posted runnables run on the UI thread. Posts and
     * messages share one queue in order, so a runnable posted before message 1 has already run
     * when message 1 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 ends loading whatever the outcome. A null list means the fetch
                    // produced nothing; an empty list is treated the same way.
                    loadingView.setVisibility(View.INVISIBLE);
                    if (merchants!= null) {
                        tipsView.setVisibility(View.GONE);
                        if (merchants.size() > 0) {
                            bindAdapter();
                            // bindAdapter starts a new adapter at the top, so the saved position
                            // is reapplied.
                            merchantList.setSelection(scrollPosition);
                        } else {
                            tipsView.setVisibility(View.VISIBLE);
                            failView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tipsView.setVisibility(View.VISIBLE);
                        failView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        // The custom title feature must be requested before setContentView, and its layout is set
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.merchant);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.child_atv_title);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        userName = StringUtils.parseName(prefs.getString("account_username", null));

        findViewById(R.id.btnBack).setOnClickListener(this);
        merchantList = (ListView) findViewById(R.id.merchant_listview);
        merchantList.setOnItemClickListener(this);

        tipsView = (ViewGroup) findViewById(R.id.merchant_tips_rly);
        loadingView = findViewById(R.id.merchant_loading);
        failView = findViewById(R.id.merchant_fail);
        explainView = (TextView) findViewById(R.id.merchant_explain);
        explainView.setOnClickListener(this);
        tipsView.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is refetched and rebound each time.
        loadMerchants(ApiUrls.MERCHANT_LIST_URL);
        // Opens the analytics session; onPause closes it.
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.merchant_tips_rly:
                // A tap on the tips area retries: the fail view is hidden and loading is shown
                // until message 1 arrives.
                tipsView.setVisibility(View.VISIBLE);
                failView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);

                loadMerchants(ApiUrls.MERCHANT_LIST_URL);
                break;
            case R.id.merchant_explain:
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("key", "merchant_explain");
                intent.putExtra("url", explainUrl);
                startActivity(intent);
                break;
        }
    }

    private void loadMerchants(String url) {
        // With no network no thread starts and no message comes, so the fail state is set here
        // directly.
        if (NetworkUtil.isNetworkAvailable(this))
            new Thread(new MerchantFetchTask(url)).start();
        else {
            Toast.makeText(context, R.string.init_reg_not_net, Toast.LENGTH_SHORT).show();
            tipsView.setVisibility(View.VISIBLE);
            failView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    private void bindAdapter() {
        // A new adapter over the current lists replaces the old one on each bind, and the scroll
        // listener is replaced with it.
        adapter = new MerchantAdapter(this, this.merchants, this.headerItems);
        merchantList.setAdapter(adapter);
        merchantList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Recording only when idle stores the final position once, not on every scroll
                // frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPosition = merchantList.getFirstVisiblePosition();
                    Logger.e("zh", "lPosition: " + scrollPosition);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * POSTs the pairs as a UTF-8 form and returns the body stream on HTTP 200; the caller reads
     * and closes it. On any other status or an exception it sets errorMessage, sends messageWhat
     * itself and returns null.
     */
    public InputStream requestStream(String url, List<NameValuePair> params, Context context, int messageWhat) {
        HttpPost request = new HttpPost(url);

        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpParams httpParams = new BasicHttpParams();

            // Both connecting and waiting for data are limited to 20000 ms, so a stalled server
            // ends in the exception path after about 20 seconds.
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);

            HttpClient httpClient = new DefaultHttpClient(httpParams);

            // When the device proxy settings are enabled, the request is routed through that host
            // and port.
            NetworkProxy.ProxySettings proxySettings = NetworkProxy.getProxySettings(context);

            if (null != proxySettings && proxySettings.isEnabled()) {
                HttpHost proxy = new HttpHost(proxySettings.getHost(), proxySettings.getPort());
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }

            HttpResponse response = httpClient.execute(request);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return response.getEntity().getContent();
            } else {
                errorMessage = getString(R.string.query_money_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = getString(R.string.query_money_error);
        }

        // Reached only on failure, since the success path returns above.
        handler.sendEmptyMessage(messageWhat);

        return null;
    }

    class MerchantFetchTask implements Runnable {
        /**
         * Matches the case handled by handler, so this task's completion triggers a bind or the
         * fail view.
         */
        private int messageWhat = 1;
        private String url;

        public MerchantFetchTask(String url) {
            this.url = url;
        }

        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The same device id and MAC are sent again as udid and mac when a row is tapped.
            params.add(new BasicNameValuePair("udid", DeviceInfo.getDeviceId(context)));
            params.add(new BasicNameValuePair("mac", DeviceInfo.getMac(context)));

            try {
                MerchantParser parser = new MerchantParser();
                // requestStream returns null after failures, and that null is passed straight to
                // the parser.
                final ArrayList<MerchantParser.Merchant> parsed = parser.parse(requestStream(url, params, context, messageWhat));
                final ArrayList<MerchantParser.Merchant> headers = new ArrayList<MerchantParser.Merchant>();

                if (parsed != null) {

                    // Iterate over a copy so the explain entry can be removed from the list
                    for (final MerchantParser.Merchant merchant : new ArrayList<MerchantParser.Merchant>(parsed)) {
                        // Entries with a type head are section headers
                        if (merchant.typeHead != null) {
                            headers.add(merchant);
                        }

                        // The explain entry is shown in the explain view, not in the list
                        if (merchant.explainText != null) {
                            parsed.remove(merchant);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    explainView.setText(merchant.explainText);
                                }
                            });
                            // Written on this worker thread and read only when the explain view is
                            // clicked.
                            explainUrl = merchant.explainUrl;
                        }
                    }

                    // The image thread gets the list with the explain entry already removed and
                    // runs alongside this one, ending with its own message 1.
                    new Thread(new ImageLoadTask(parsed)).start();
                }

                // Posting the assignment before sending message 1 guarantees merchants is updated
                // when the handler checks it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        merchants = parsed;
                        if (parsed != null) {
                            headerItems = headers;
                        }
                    }
                });

            } catch (XMLErrException e) {
                // The XML error's message is kept; merchants is not reassigned on this path.
                errorMessage = e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sent even after an exception. If merchants still holds an earlier result, the
            // handler rebinds that old list; otherwise it shows the fail view.
            handler.sendEmptyMessage(messageWhat);
        }
    }

    /**
     * Holds the same list objects as the activity. Rows found in headerItems render as section
     * headers; all others render as merchant details.
     */
    class MerchantAdapter extends BaseAdapter {
        private Context context;
        ArrayList<MerchantParser.Merchant> merchants;
        ArrayList<MerchantParser.Merchant> headerItems;

        public MerchantAdapter(Context context, ArrayList<MerchantParser.Merchant> merchants,
                               ArrayList<MerchantParser.Merchant> headerItems) {

            this.context = context;
            this.merchants = merchants;
            this.headerItems = headerItems;
        }

        @Override
        public int getCount() {
            return merchants.size();
        }

        @Override
        public Object getItem(int i) {
            return merchants.get(i);
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled, so the list does not deliver clicks for them to
            // onItemClick.
            if (headerItems.contains(merchants.get(position))) {
                return false;
            } else {
                return super.isEnabled(position);
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            MerchantParser.Merchant merchant = merchants.get(position);

            // A recycled row already holds its ViewHolder in the tag, so the lookups run only once
            // per inflated row.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.merchant_items, null);

                viewHolder.typeLayout = view.findViewById(R.id.merchant_items_type_rly);
                viewHolder.typeHeadText = (TextView) view.findViewById(R.id.merchant_item_type_head);
                viewHolder.typeDesText = (TextView) view.findViewById(R.id.merchant_item_type_des);

                viewHolder.titleText = (TextView) view.findViewById(R.id.merchant_item_title);
                viewHolder.descriptionText = (TextView) view.findViewById(R.id.merchant_item_description);
                viewHolder.scoreText = (TextView) view.findViewById(R.id.merchant_item_score);
                viewHolder.scoreUnitText = (TextView) view.findViewById(R.id.merchant_item_score_unit);
                // The image is shown as this TextView's background, not through an ImageView.
                viewHolder.imageView = (TextView) view.findViewById(R.id.merchant_item_image);
                viewHolder.imageLoading = (ProgressBar)view.findViewById(R.id.merchant_item_image_loading);

                viewHolder.detailLayout = view.findViewById(R.id.merchant_item_detail_rly);

                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // One layout serves both kinds of row: the header block and the detail block switch
            // visibility based on membership in headerItems.
            if (headerItems.contains(merchants.get(position))) {
                viewHolder.typeLayout.setVisibility(View.VISIBLE);
                viewHolder.detailLayout.setVisibility(View.GONE);

                viewHolder.typeHeadText.setText(merchant.typeHead);
                viewHolder.typeDesText.setText(merchant.typeDescription);
            } else {
                viewHolder.typeLayout.setVisibility(View.GONE);
                viewHolder.detailLayout.setVisibility(View.VISIBLE);

                viewHolder.titleText.setText(merchant.title);
                viewHolder.descriptionText.setText(merchant.description);
                viewHolder.scoreText.setText(merchant.score);
                viewHolder.scoreUnitText.setText(merchant.scoreUnit);

                // For example, an imageUrl ending in "/logo.png" gives "/logo.png", the same name
                // ImageLoadTask uses for the cache file.
                String name = fileNameFromUrl(merchant.imageUrl);

                if (!TextUtils.isEmpty(name)) {
                    // Cleared first so a bitmap from an earlier row is never shown when this row's
                    // file is missing.
                    cachedBitmap = null;
                    loadCachedImage(name);
                    if (cachedBitmap != null) {
                        viewHolder.imageLoading.setVisibility(View.GONE);
                        viewHolder.imageView.setBackgroundDrawable(new BitmapDrawable(cachedBitmap));
                    } else {
                        // No cached file yet: show the spinner until the download finishes and the
                        // list rebinds.
                        viewHolder.imageLoading.setVisibility(View.VISIBLE);
                        viewHolder.imageView.setBackgroundDrawable(null);
                    }
                }
            }

            return view;
        }

        class ViewHolder {
            View typeLayout;
            View detailLayout;
            TextView typeHeadText;
            TextView typeDesText;

            TextView titleText;
            TextView descriptionText;
            TextView scoreText;
            TextView scoreUnitText;
            TextView imageView;
            ProgressBar imageLoading;

            private ViewHolder() {
            }
        }
    }

    /**
     * Downloads every merchant image into the image directory, even ones already cached, then
     * sends message 1 so the list rebinds and getView finds the files.
     */
    class ImageLoadTask implements Runnable {
        private ArrayList<MerchantParser.Merchant> merchants;

        public ImageLoadTask(ArrayList<MerchantParser.Merchant> merchants) {
            this.merchants = merchants;
        }

        @Override
        public void run() {
            for (MerchantParser.Merchant merchant : merchants) {
                if (merchant.imageUrl == null) {
                    continue;
                }

                // Entries without a usable name are skipped, matching the check in getView.
                String name = fileNameFromUrl(merchant.imageUrl);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                // The cache file, whether or not it exists yet, serves as the download target.
                File file = new File(StoragePaths.getDirectory(WeweApplication.imageDir), name);

                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    Logger.log("zh", "download: " + merchant.imageUrl);
                    inputStream = HttpHelper.openStream(merchant.imageUrl);
                    // The image is decoded before the output file is opened, so a download error
                    // leaves any existing file untouched.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    outputStream = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 80 is ignored by the encoder.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);

                } catch (Exception e) {
                    // A failure affects only this image; the loop continues with the next
                    // merchant.
                    e.printStackTrace();
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }

                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Sent once after all downloads; the handler rebinds the list and the saved scroll
            // position is restored.
            handler.sendEmptyMessage(1);
        }
    }

    private String fileNameFromUrl(String url) {
        String name = url;

        if (TextUtils.isEmpty(url)) {
            name = null;
        } else {
            int index = url.lastIndexOf("/");
            if (index != -1) {
                name = url.substring(index);
            }
        }

        return name;
    }

    /**
     * Decodes the cached file into cachedBitmap instead of returning the bitmap, and leaves the
     * field untouched when the file is missing. A zero-length file counts as missing.
     */
    private File loadCachedImage(String name) {
        File file = new File(StoragePaths.getDirectory(WeweApplication.imageDir), name);
        // getView ignores the returned File and checks only the field.
        if (file.exists() && file.length() > 0) {
            InputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);
                cachedBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        return file;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position indexes merchants directly, since the adapter shows that same list in
        // order.
        MerchantParser.Merchant merchant = merchants.get(i);

        // For example, number 7 and user bob give "no=7&udid=<id>&weweid=bob&mac=<mac>", passed to
        // WebActivity with the download URL.
        String param = String.format("no=%s&udid=%s&weweid=%s&mac=%s", merchant.number,
                DeviceInfo.getDeviceId(context), userName, DeviceInfo.getMac(context));

        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("key", "merchant_download");
        intent.putExtra("url", merchant.downloadUrl);
        intent.putExtra("param", param);
        startActivity(intent);
    }
}
