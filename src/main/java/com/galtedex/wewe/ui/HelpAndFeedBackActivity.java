/*
 * Help screen that loads a list of help topics from a server, shows their titles in a ListView,
 * and when one is tapped fetches that topic's HTML and shows it in a ProgressWebview in place of
 * the list. Every request goes through fetchHelp, whose two arguments pick the endpoint: helpId -2
 * asks for a list (all topics when classifyId is -1, otherwise one category), and any other helpId
 * asks for one topic's detail. A response counts only when its JSON "ErrNo" is "0", after which
 * "Data" is parsed with fastjson. The four category buttons open HelpClassifyQuestionActivity
 * instead, and the return button switches from a detail back to the list before it leaves the
 * screen.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.HelpInfo;
import com.galtedex.wewe.model.HelpItemInfo;
import com.galtedex.wewe.wiget.ProgressWebview;

import java.util.List;

import myobfuscated.ApiUrls;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.ScreenUtil;
import myobfuscated.UrlBuilder;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;
import myobfuscated.ActivityManager2;

public class HelpAndFeedBackActivity extends Activity implements View.OnClickListener
{
    private Button returnButton; // 返回按钮
    private Button durationButton; // 通话时长及费用
    private Button rechargeButton; // 充值
    private Button callButton; // 通话
    private Button otherQuestionButton;
    private TextView titleView;
    private ProgressWebview contentWebView;
    private LinearLayout infoLayout;
    private Context context;
    private SharedPreferences prefs;
    private WeweApplication app;
    private String username;
    private String password;
    private String localPhone;
    private ListView listView;
    /**
     * Null until a list response arrives; replaced by each one, and read by position when a row is
     * tapped.
     */
    private List<HelpInfo> helpList = null;
    /**
     * Detail of the last topic fetched; null if that response failed the ErrNo check or could not
     * be parsed.
     */
    private HelpItemInfo currentItem;
    private String pendingText = "";
    
    /**
     * Rewritten by every request with its query string, without the leading "?".
     */
    private String queryParams = "";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityManager2.getInstance().addActivity(this);
        context = this;
        // Needs context, which the previous line sets.
        loadPreferences();
        setContentView(R.layout.more_help_and_feedback);
        findViews();
        // -1 and -2 request the full topic list, with no category filter.
        fetchHelp(-1, -2);
        bindListeners();
    }

    private void bindListeners()
    {
        returnButton.setOnClickListener(this);
        durationButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        otherQuestionButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                helpList.get(position).getId();
                // Position maps straight into helpList because the adapter is built on that same
                // list; the topic id becomes helpId, so the detail endpoint is used.
                fetchHelp(-1, helpList.get(position).getId());
                Logger.log("dj", "feedListID:"+helpList.get(position).getId());
            }
        });
    }

    private void findViews()
    {
        returnButton = (Button) findViewById(R.id.return_btn);
        listView=(ListView)findViewById(R.id.feedback_list_view);
        durationButton = (Button) findViewById(R.id.help_duration_and_charges_btn);
        rechargeButton = (Button) findViewById(R.id.help_recharge_btn);
        callButton = (Button) findViewById(R.id.help_call_btn);
        otherQuestionButton = (Button) findViewById(R.id.help_other_question_btn);
        titleView = (TextView) findViewById(R.id.help_and_feedback_question_title);
        contentWebView = (ProgressWebview) findViewById(R.id.help_item_content);
        infoLayout=(LinearLayout)findViewById(R.id.all_help_and_feedback_info_ll);
    }

    private void loadPreferences()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        app = (WeweApplication) getApplication();
        username = StringUtil.parseName(prefs.getString("account_username", null));
        // Falls back to a string resource when no local_phone preference is stored.
        localPhone = prefs.getString("local_phone", getString(R.string.more_wewe_integral));
        password = prefs.getString("account_password", "");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.return_btn:
                // The list layout is GONE only while a detail is shown: the first press restores
                // the list and its title, a press from the list leaves the screen.
                if (infoLayout.getVisibility() == View.GONE) {
                    contentWebView.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    titleView.setText("常见问题");
                }else{
                    onBackPressed();
                }
            break;
        case R.id.help_duration_and_charges_btn:
            // Category ids 0 to 3 are passed on as the string extra "classify_id"; the list on
            // this screen is not changed.
            openClassify(0);
            break;
        case R.id.help_recharge_btn:
            openClassify(1);
            break;
        case R.id.help_call_btn:
            openClassify(2);
            break;
        case R.id.help_other_question_btn:
            openClassify(3);
            break;

        default:
            break;
        }

    }
    public void openClassify(int classifyId) {
        Intent intent = new Intent(context, HelpClassifyQuestionActivity.class);
        Logger.log("dj", "flag" + classifyId);
        // Appending "" makes the extra a String, so the receiver has to read it as a string extra.
        intent.putExtra("classify_id", classifyId + "");
        startActivity(intent);
    }
    public void fetchHelp(final int classifyId, final int helpId) {
        // Without a network only a toast is shown; no request is made and the current view stays
        // as it is.
        if (NetworkUtil.isNetworkAvailable(context)) {
            new BaseAsyncTask(context) {
                @Override
                protected void onPreExecute() {
                    // progressDialog comes from BaseAsyncTask; it cannot be dismissed by touching
                    // outside, so it stays until onResult.
                    progressDialog.setMessage(getString(R.string.subscribe_progress_prompt2));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }

                @Override
                protected Object doInBackground(Object... params) {
                    return runInBackground(params);
                }

                @Override
                protected String runInBackground(Object... params) {
                    String url;
                    // Examples: (-1, -2) gives HELP_LIST with plat=0&resolvingpower=...; (2, -2)
                    // gives HELP_CLASSIFY_LIST with questiontype=2; (-1, 57) gives HELP_DETAIL
                    // with id=57. classifyId is ignored whenever helpId is not -2.
                    if (helpId == -2) {
                        if (classifyId == -1) {
                            url = UrlBuilder.build(ApiUrls.HELP_LIST);
                            // plat is fixed at 0; resolvingpower is whatever
                            // ScreenUtil.getResolution returns for this context.
                            queryParams = String.format("plat=%s&resolvingpower=%s",
                                    0, ScreenUtil.getResolution(context));
                        } else {
                            url = UrlBuilder.build(ApiUrls.HELP_CLASSIFY_LIST);
                            queryParams = String.format(
                                    "questiontype=%s&plat=%s&resolvingpower=%s",
                                    classifyId, 0,
                                    ScreenUtil.getResolution(context));
                        }
                    }else{
                        url = UrlBuilder.build(ApiUrls.HELP_DETAIL);
                        queryParams = String.format("id=%s", helpId);
                    }
                    // The query string is appended after "?" to build a GET request; the raw
                    // response text is returned as is.
                    String result = HttpHelper.get(url
                            + "?" + queryParams);
                    Logger.log("dj", "Url:====" + url + "?" + queryParams);
                    Logger.log("dj", "result:====" + result);
                    return result;
                }

                @Override
                protected void onPostExecute(Object result) {
                    onResult((String) result);
                }

                @Override
                protected void onResult(String result) {
                    // An empty or null response leaves the views unchanged, but the dialog is
                    // still dismissed and super.onResult still runs.
                    if (!TextUtils.isEmpty(result)) {
                        Logger.log("dj", result);
                        if (helpId == -2) {
                            // parseHelpList can return null; the adapter then reports zero rows,
                            // so the list shows empty instead of failing.
                            helpList = parseHelpList(result);
                            helpAdapter = new HelpInfoAdapter(HelpAndFeedBackActivity.this, helpList);
                            helpAdapter.notifyDataSetChanged();
                            contentWebView.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.VISIBLE);
                            
                            listView.setAdapter(helpAdapter);
                        }else{
                            
                            // A null item, from a failed ErrNo check or a parse error, keeps the
                            // list visible and the title unchanged.
                            currentItem=parseHelpItem(result);
                            if (currentItem != null) {
                                titleView.setText(currentItem.getTitle());
                                infoLayout.setVisibility(View.GONE);
                                contentWebView.setVisibility(View.VISIBLE);
                                contentWebView.setVerticalScrollBarEnabled(false);
                                contentWebView.setHorizontalScrollBarEnabled(false);
                                // With a null base URL the HTML string from the item's content is
                                // rendered directly as UTF-8 text.
                                contentWebView.loadDataWithBaseURL(null, currentItem.getContent(), "text/html", "utf-8", null);
                            }
                        }
                    }
                    // Dismissed only while showing, so a dialog already closed is left alone.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    super.onResult(result);
                }
            }.execute();
        } else {
            Toast.makeText(HelpAndFeedBackActivity.this,
                    R.string.init_reg_not_net, Toast.LENGTH_SHORT).show();
        }
    }
    // 将json字符串解析成对象
    public List<HelpInfo> parseHelpList(String json) {
        // Returns null when ErrNo is not "0" or parsing throws; exceptions are printed, not passed
        // on. Example: {"ErrNo":"0","Data":[...]} yields one HelpInfo per element of the Data
        // array.
        List<HelpInfo> helpList = null;
        try {
            JSONObject mapData = JSON.parseObject(json);
            if (TextUtils.equals(mapData.getString("ErrNo"), "0")) {
                helpList = JSON.parseArray(mapData.getString("Data"), HelpInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return helpList;
    }
    /**
     * Same ErrNo envelope as parseHelpList, but Data is read as a single HelpItemInfo object.
     */
    public HelpItemInfo parseHelpItem(String json) {
        HelpItemInfo helpItemInfo = null;
        try {
            JSONObject mapData = JSON.parseObject(json);
            if (TextUtils.equals(mapData.getString("ErrNo"), "0")) {
                helpItemInfo = JSON.parseObject(mapData.getString("Data"), HelpItemInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return helpItemInfo;
    }
    /**
     * Replaced with a new adapter by every list response rather than refilled.
     */
    HelpInfoAdapter helpAdapter;
    class HelpInfoAdapter extends BaseAdapter {

        private Context context;
        List<HelpInfo> helpInfos;

        public HelpInfoAdapter(Context context, List<HelpInfo> helpInfos) {
            this.context = context;
            this.helpInfos = helpInfos;
        }

        @Override
        public int getCount() {
            // Guards the null list that parseHelpList returns on failure.
            return helpInfos == null ? 0 : helpInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return helpInfos.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder holder;
            // Inflates a row and caches its title view only when no recycled view is offered.
            if (view == null) {
                holder = new ItemViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.more_feedback_item, null);
                holder.titleView = (TextView) view.findViewById(R.id.feedback_title);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            HelpInfo helpInfo = helpInfos.get(i);
            holder.titleView.setText(helpInfo.getTitle());
            return view;
        }
        class ItemViewHolder {
            TextView titleView = null;
        }
    }

    
}
