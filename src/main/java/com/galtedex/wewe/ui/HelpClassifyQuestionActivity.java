/*
 * Shows the help questions for one category that the caller picks. On start it reads a category id
 * from the launching intent, sets the matching title and fetches that category's question list
 * over HTTP. Tapping a row fetches that question's detail and swaps the list for a web view
 * showing its HTML, with the question's title as the header. The return button undoes that swap
 * while a detail is shown, and otherwise leaves the screen. Both fetches go through
 * requestHelpData, where the id argument -2 asks for the list and any other value asks for one
 * question.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galtedex.wewe.R;
import com.galtedex.wewe.model.HelpInfo;
import com.galtedex.wewe.model.HelpItemInfo;
import com.galtedex.wewe.wiget.ProgressWebview;

import java.util.ArrayList;
import java.util.List;

import myobfuscated.ApiUrls;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.ScreenUtil;
import myobfuscated.UrlBuilder;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.ActivityManager2;

public class HelpClassifyQuestionActivity extends Activity implements View.OnClickListener
{

	private Button returnButton;
	HelpInfoAdapter adapter;
	private ListView listView;
	private TextView titleView;
	private ProgressWebview contentWebView;
	private Context context;
	/**
	 * Holds the last parsed list, or null before it loads or when parsing fails. Item clicks index
	 * into it by row position, which lines up because the adapter is built from this same list.
	 */
	private List<HelpInfo> helpInfos = null;
	/**
	 * Rebuilt inside the background task on every request, just before the URL is sent.
	 */
	private String query = "";
	private int classifyId;
	private HelpItemInfo itemInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActivityManager2.getInstance().addActivity(this);
		context = this;
		setContentView(R.layout.more_help_classify_question_activity);

		// bindViews must come first because loadInitialData calls updateTitle, which writes to
		// titleView.
		bindViews();
		loadInitialData();
		setListeners();
	}

	private void setListeners()
	{
		returnButton.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				helpInfos.get(position).getId();
				// The detail request ignores questiontype and sends only the id, so -1 is passed
				// as the category. A question id of -2 would instead trigger a list request.
				HelpClassifyQuestionActivity.this.requestHelpData(-1, helpInfos.get(position).getId());
				Logger.info("dj", "feedListID:" + helpInfos.get(position).getId()
						+ "");
			}
		});

	}

	private void bindViews()
	{
		returnButton = (Button) findViewById(R.id.return_btn);
		listView = (ListView) findViewById(R.id.feedback_list_view);
		titleView = (TextView) findViewById(R.id.help_classify_question_title);

		contentWebView = (ProgressWebview) findViewById(R.id.help_classify_question_item_content);
	}

	private void loadInitialData()
	{
		Intent intent = getIntent();
		// The extras must hold "classify_id" as a string of a decimal integer. Without the extras
		// this dereference throws, and a missing key or non-numeric text makes parseInt throw
		// during onCreate.
		classifyId = Integer.parseInt(intent.getExtras().getString(
				"classify_id")); // 从帮助选项界面获得问题分类id(0话费套餐，1充值优惠，2通话质量，3其他问题)
		updateTitle();
		// -2 selects the question-list request for this category.
		this.requestHelpData(classifyId, -2);
	}

	/**
	 * Ids 0, 1 and 2 each get their own title, and every other value, such as 3 or 7, falls
	 * through to the "other" title.
	 */
	private void updateTitle()
	{
		if (classifyId == 0)
		{
			titleView.setText(getString(R.string.more_wewe_help_duration_and_charges));
		} else if (classifyId == 1)
		{
			titleView.setText(getString(R.string.more_wewe_help_recharge));
		} else if (classifyId == 2)
		{
			titleView.setText(getString(R.string.more_wewe_help_call));
		} else
		{
			titleView.setText(getString(R.string.more_wewe_help_other));
		}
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
			// A hidden list means a question's detail is showing. Going back restores the list and
			// the category title, which the detail had replaced with the question's title.
			if (listView.getVisibility() == View.GONE)
			{
				contentWebView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				updateTitle();
			} else
			{
				onBackPressed();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * With no network this only shows a toast and sends nothing. Otherwise the query is built from
	 * the arguments: questiontype 1 gives "questiontype=1&plat=0&resolvingpower=" plus the screen
	 * resolution, while id 25 gives "id=25".
	 */
	public void requestHelpData(final int questiontype, final int id)
	{
		if (NetworkUtil.isNetworkAvailable(this))
		{
			new BaseAsyncTask(context) {
				@Override
				protected String doInBackground(Object... params)
				{
					new ArrayList<>();
					// / 帮助详情/常见问题
					String url = "";
					if (id == -2)
					{
						url = UrlBuilder.build(ApiUrls.QUESTION_LIST);
						query = String.format("questiontype=%s&plat=%s&resolvingpower=%s",questiontype, 0,ScreenUtil.getResolution(context));

					} else
					{
						url = UrlBuilder.build(ApiUrls.QUESTION_DETAIL);
						query = String.format("id=%s", id);
					}

					String result = HttpHelper.get(url + "?" + query);
					Logger.info("dj", "Url:====" + url + "?" + query);
					Logger.info("dj", "result:====" + result);
					return result;
				}

				@Override
				protected void onPreExecute()
				{
					// progressDialog comes from BaseAsyncTask. Touches outside the dialog do not
					// dismiss it while the request runs.
					progressDialog.setMessage(getString(R.string.subscribe_progress_prompt2));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}

				@Override
				protected void onResult(String result)
				{
					// The dialog is dismissed before the result is checked, so it closes even when
					// the result is empty.
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					if (!TextUtils.isEmpty(result))
					{
						if (id == -2)
						{
							// Parsing can yield null, and the adapter counts that as zero rows, so
							// the list then shows empty.
							helpInfos = parseHelpList(result);
							adapter = new HelpInfoAdapter(context, helpInfos);
							adapter.notifyDataSetChanged();
							contentWebView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            listView.setAdapter(adapter);
						} else
						{
                            itemInfo = parseHelpItem(result);
                            // If the detail fails to parse, nothing changes on screen and the list
                            // stays visible.
                            if (itemInfo != null)
                            {
                                titleView.setText(itemInfo.getTitle());
                                listView.setVisibility(View.GONE);
                                contentWebView.setVisibility(View.VISIBLE);
                                contentWebView.setVerticalScrollBarEnabled(false);
                                contentWebView.setHorizontalScrollBarEnabled(false);
                                // The content is an HTML string rendered with no base URL, so it
                                // is read as UTF-8 text/html.
                                contentWebView.loadDataWithBaseURL(null,itemInfo.getContent(), "text/html", "utf-8", null);
                            }
                        }
                    }
					super.onResult(result);
				}
			}.execute();
        } else
        {
            Toast.makeText(HelpClassifyQuestionActivity.this, R.string.init_reg_not_net, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Expects an envelope like {"ErrNo":"0","Data":[...]} and parses Data into HelpInfo objects.
     * Any other ErrNo, a missing ErrNo, or malformed JSON (whose exception is caught and printed)
     * returns null.
     */
    public List<HelpInfo> parseHelpList(String result)
    {
        List<HelpInfo> helpInfos = null;
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            String errorCode = jsonObject.getString("ErrNo");
            if (TextUtils.equals(errorCode, "0")) {
                helpInfos = JSON.parseArray(jsonObject.getString("Data"), HelpInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return helpInfos;
    }

    /**
     * Uses the same envelope as parseHelpList, but Data is parsed as a single HelpItemInfo. It
     * returns null unless ErrNo is "0" and parsing succeeds.
     */
    public HelpItemInfo parseHelpItem(String result)
    {
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            String errorCode = jsonObject.getString("ErrNo");
            if (TextUtils.equals(errorCode, "0")) {
                return JSON.parseObject(jsonObject.getString("Data"), HelpItemInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows one row per HelpInfo containing only its title. It keeps a reference to the list it
     * was given, and each row's id is simply its position.
     */
    class HelpInfoAdapter extends BaseAdapter
    {
        private Context context;
        List<HelpInfo> helpInfos;

        public HelpInfoAdapter(Context context, List<HelpInfo> feedBackInfos)
        {
            this.context = context;
            this.helpInfos = feedBackInfos;
        }

        @Override
        public int getCount()
        {
            return helpInfos == null ? 0 : helpInfos.size();
        }

        @Override
        public Object getItem(int position)
        {
            return helpInfos.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows carry their ViewHolder as a tag, so the title view is looked up only
            // when a row is first inflated.
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.more_feedback_item, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.feedback_title);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            HelpInfo helpInfo = helpInfos.get(position);
            viewHolder.titleView.setText(helpInfo.getTitle());
            return convertView;
        }

        class ViewHolder
        {
            TextView titleView;

            private ViewHolder()
            {
            }
        }

    }
}
