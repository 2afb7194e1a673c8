/*
 * Shows and edits the call blacklist for the phone number stored under "local_phone". At creation
 * it reads that number, then fetches the list with a GET request. The response's Data array is
 * parsed into BlackItem objects held in the shared blackItems list, which the adapter shows.
 * Numbers are added by typing them into a dialog, which posts an "add" update, or by picking a
 * contact, after which a successful result triggers a refetch. Tapping a row opens a small popup
 * whose cancel action posts a "del" update for that row's caller. A successful delete removes the
 * item locally, while a successful add refetches the whole list.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.model.BlackItem;

import java.util.ArrayList;
import java.util.List;

import myobfuscated.ApiUrls;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.ScreenUtil;
import myobfuscated.DialogUtil;
import myobfuscated.UrlBuilder;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.KeyboardUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BlacklistActivity extends Activity implements View.OnClickListener {
	private LinearLayout inputFromLayout, contactFromLayout;
	private Button returnButton;
	private SharedPreferences prefs;
	private Context context;
	private SharedPreferences.Editor prefsEditor;
	private PopupWindow popupWindow;
	private ListView blacklistView;
	/**
	 * Screen size from ScreenUtil. Entry 0 sizes and positions the cancel popup.
	 */
	private int screenSize[];
	private BlackItemAdapter adapter;
	private final String TAG = "BlacklistActivity";
	/**
	 * Shared by parsing, the adapter and the popup's delete action. The adapter holds this same
	 * list object, so row positions index straight into it.
	 */
	private List<BlackItem> blackItems = null;
	/**
	 * Rebuilt on every fetch as "called=<localPhone>&type=3" and appended to the query URL.
	 */
	private String queryParams ="";
	private String localPhone;
	private String inputNumber;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist_activity);
		ActivityManager2.getInstance().addActivity(this);
		context = this;
		screenSize = ScreenUtil.getScreenSize(context);
		bindViews();
		setListeners();
		// initPrefs runs last because it starts the first fetch, which needs the views bound and
		// localPhone read.
		initPrefs();
	}

	private void initPrefs() {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		localPhone = prefs.getString("local_phone", "");
		// localPhone must be set before fetching, because the query and every update use it as the
		// "called" value.
		fetchBlacklist();
	}

	/**
	 * Checks connectivity first and shows a no-network toast instead of a request when offline. A
	 * successful parse with at least one item replaces the adapter, and an empty or failed result
	 * leaves the current adapter in place.
	 */
	private void fetchBlacklist() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			new BaseAsyncTask(context) {
				@Override
				protected Object doInBackground(Object... params) {
					return runInBackground(params);
				}

				@Override
				protected void onPostExecute(Object result) {
					onResult((String) result);
				}

				@Override
				protected String runInBackground(Object... params) {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					String url = UrlBuilder.build(ApiUrls.BLACKLIST_QUERY);
					// The type is always 3, matching the "Type" value used for updates.
					queryParams = String.format("called=%s&type=%s", localPhone, 3);
					String result = HttpHelper.get(url + "?" + queryParams);
					Logger.info("dj", "Url:====" + url + "?" + queryParams);
					Logger.info("dj", "result:====" + result);
					return result;
				}

				@Override
				protected void onResult(String result) {
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (!TextUtils.isEmpty(result)) {
						blackItems = parseBlackItems(result);
						if (blackItems != null && blackItems.size() > 0) {
							adapter = new BlackItemAdapter(context, blackItems);
							adapter.notifyDataSetChanged();
							blacklistView.setAdapter(adapter);
						}
					}
					super.onResult(result);
				}

				protected void onPreExecute() {
					progressDialog.setMessage(getString(R.string.subscribe_progress_prompt2));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}
			}.execute();
		} else {
			Toast.makeText(this, R.string.init_reg_not_net, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the blackItems field, not a local variable. When ErrNo is not "0" or parsing throws,
	 * the previous list is returned unchanged. The Data value is parsed as a JSON array of
	 * BlackItem with fastjson.
	 */
	private List<BlackItem> parseBlackItems(String result) {
		try {
			com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
			String errNo = json.getString("ErrNo");
			if (TextUtils.equals(errNo, "0")) {
				String data = json.getString("Data");
				blackItems = JSON.parseArray(data, BlackItem.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return blackItems;
	}

	private void bindViews() {
		returnButton = (Button) findViewById(R.id.return_btn_blacklist_activity);
		inputFromLayout = (LinearLayout) findViewById(R.id.blacklist_from_input_ll);
		contactFromLayout = (LinearLayout) findViewById(R.id.blacklist_from_contact_ll);
		blacklistView = (ListView) findViewById(R.id.blacklist_list_view);
	}

	private void setListeners() {
		returnButton.setOnClickListener(this);
		inputFromLayout.setOnClickListener(this);
		contactFromLayout.setOnClickListener(this);
		blacklistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// showCancelPopup must run first because it creates the popupWindow shown on the
				// next line.
				showCancelPopup(position);
				// The popup is anchored below the tapped row, shifted right by 60% of
				// screenSize[0] and up by 70 dp. With screenSize[0] at 1080, the shift is 648 px
				// right.
				popupWindow.showAsDropDown(view, (int) (screenSize[0] * 0.6), (-ScreenUtil.dpToPx(context, 70)));
			}
		});
	}

	private void showCancelPopup(final int position) {
		View popView = getLayoutInflater().inflate(R.layout.pupwindow_view_cancel_blacklist, null, false);
		popView.setFocusable(true);
		popView.setFocusableInTouchMode(true);
		// The popup is 30% by 10% of screenSize[0]; with 1080 that gives 324 by 108 px.
		popupWindow = new PopupWindow(popView, (int) (screenSize[0] * 0.3), (int) (screenSize[0] * 0.1));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Any touch on the popup view dismisses it, and returning false leaves the event
				// unconsumed.
				dismissPopup();
				return false;
			}
		});
		final TextView cancelTextView = (TextView) popView.findViewById(R.id.cancel);
		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(NetworkUtil.isNetworkAvailable(BlacklistActivity.this)){
					// The row's position indexes blackItems, the same list the adapter displays,
					// to find the caller to delete.
					updateBlacklist("del", blackItems.get(position).getCaller());
				}else{
					Toast.makeText(BlacklistActivity.this, R.string.init_reg_not_net, Toast.LENGTH_SHORT).show();
				}
				dismissPopup();
			}
		});
	}

	/**
	 * 销毁popup window
	 */
	private void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// The field is cleared so each row tap builds a fresh popup.
			popupWindow = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DialogUtil.dismissLoading();
		// The page name must match the one passed to onPageStart in onResume for the analytics
		// page to pair up.
		MobclickAgent.onPageEnd("BlacklistActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BlacklistActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the contact picker (request 101) triggers a refetch; other results
		// leave the list alone.
		if (resultCode == RESULT_OK) {
			fetchBlacklist();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn_blacklist_activity:
			MobclickAgent.onEvent(this, "blacklistback");
			onBackPressed();
			break;
		case R.id.blacklist_from_contact_ll:
			MobclickAgent.onEvent(this, "blacklistfromcontact");
			Intent contactFromIntent = new Intent(this, GroupRecordAddContactActivity.class);
			// Flag value 3 is passed to the contact screen under "jump_addcontact_flag", and the
			// result comes back in onActivityResult.
			contactFromIntent.putExtra("jump_addcontact_flag", 3);
			startActivityForResult(contactFromIntent, 101);
			break;
		case R.id.blacklist_from_input_ll:
			MobclickAgent.onEvent(this, "blacklistfrominput");
			showAddNumberDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses a generic edit dialog: it retitles it, hides the prompt and limits input to phone
	 * characters. Confirming and cancelling both dismiss it and hide the keyboard.
	 */
	private void showAddNumberDialog() {
		View customDialogView = View.inflate(context, R.layout.dialog_new_contact_backup, null);
		final Dialog customDialog = DialogUtil.createDialog(context, customDialogView);
		TextView dialogTitle = (TextView) customDialogView.findViewById(R.id.dialog_title);
		dialogTitle.setText("输入添加的号码");
		TextView dialogPrompt = (TextView) customDialogView.findViewById(R.id.dialog_content_prompt);
		dialogPrompt.setVisibility(View.GONE);

		TextView dialogButton = (TextView) customDialogView.findViewById(R.id.dialog_edit_confim_btn);
		dialogButton.setText("确定");
		final EditText numberInput = (EditText) customDialogView.findViewById(R.id.new_backup_contact_title);
		numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
		numberInput.setSelection(numberInput.getText().length());
		final TextView confirm = (TextView) customDialogView.findViewById(R.id.dialog_edit_confim_btn);
		confirm.requestFocus();
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input that is empty or only spaces shows a toast. The dialog still closes, so
				// the user has to reopen it.
				if (StringUtil.isEmpty(numberInput.getText().toString().trim())) {
					Toast.makeText(context, "号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Every space is removed, not just the ends, so "12 34 56" is sent as
					// "123456".
					inputNumber = numberInput.getText().toString().replaceAll(" ","");
					updateBlacklist("add", inputNumber);
				}
				customDialog.dismiss();
				KeyboardUtil.hideSoftInput(context);
			}
		});
		final TextView cancel = (TextView) customDialogView.findViewById(R.id.dialog_edit_cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				KeyboardUtil.hideSoftInput(context);
			}
		});
		// The soft keyboard is requested 500 ms after the dialog is built.
		numberInput.postDelayed(new Runnable() {
			public void run() {
				KeyboardUtil.showSoftInput(numberInput);
			}
		}, 500);// 定时输入
	}

	/**
	 * Produces the update form fields and a check value. The digest input is action, local phone,
	 * caller and "3", joined by "&", followed by a fixed suffix, so the field order must stay the
	 * same. Adding caller C gives "add&<localPhone>&C&3" plus the suffix.
	 */
	public List<NameValuePair> buildUpdateParams(String action, String callerNumber) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("called", localPhone));
		params.add(new BasicNameValuePair("caller", callerNumber));
		params.add(new BasicNameValuePair("Type", "3"));
		StringBuffer buffer = new StringBuffer();
		buffer.append(action);
		buffer.append("&");
		buffer.append(localPhone);
		buffer.append("&");
		buffer.append(callerNumber);
		buffer.append("&");
		buffer.append("3");
		buffer.append("vendor.example");
		String VaildCode = StringUtil.digest(buffer.toString());
		params.add(new BasicNameValuePair("VaildCode", VaildCode));
		return params;
	}

	/**
	 * Posts an "add" or "del" update in the background with a spinner. A zero ErrNo changes the
	 * shown list, and the server's ErrMsg is toasted whether or not it succeeds.
	 */
	private void updateBlacklist(final String action, final String callerNumber) {
		if (NetworkUtil.isNetworkAvailable(BlacklistActivity.this)) {
			new BaseAsyncTask(context) {
				@Override
				protected Object doInBackground(Object... params) {
					return runInBackground(params);
				}

				@Override
				protected void onPostExecute(Object result) {
					onResult((String) result);
				}

				@Override
				protected String runInBackground(Object... params) {
					String url = UrlBuilder.build(ApiUrls.BLACKLIST_UPDATE);
					String result = HttpHelper.post(url, buildUpdateParams(action, callerNumber), context);
					Logger.info("dj", "result:====" + result);
					return result;
				}

				@Override
				protected void onResult(String result) {
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (!TextUtils.isEmpty(result)) {
						com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
						String errNo = json.getString("ErrNo");
						if (TextUtils.equals(errNo, "0")) {
							if (action.equals("del")) {
								// Only the first item whose caller matches is removed. The loop is
								// guarded so a null list is skipped.
								for (int i = 0; blackItems != null && i < blackItems.size(); i++) {
									if (TextUtils.equals(blackItems.get(i).getCaller(), callerNumber)) {
										blackItems.remove(i);
										break;
									}
								}
								// A new adapter is built over the same list after removal, so the
								// deleted row disappears without a refetch.
								adapter = new BlackItemAdapter(context, blackItems);
								adapter.notifyDataSetChanged();
								blacklistView.setAdapter(adapter);
							} else {
								// An add is not applied locally; the whole list is fetched again
								// so the new entry comes from the server.
								fetchBlacklist();
							}
							Toast.makeText(context, json.getString("ErrMsg"),
									Toast.LENGTH_SHORT).show();
						} else if (!TextUtils.equals(errNo, "0")) {
							Toast.makeText(context, json.getString("ErrMsg"),
									Toast.LENGTH_SHORT).show();
						}
					}
					super.onResult(result);
				}

				protected void onPreExecute() {
					progressDialog.setMessage(getString(R.string.subscribe_progress_prompt2));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}
			}.execute();
		} else {
			Toast.makeText(this, R.string.init_reg_not_net, Toast.LENGTH_SHORT).show();
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}

	};

	/**
	 * Adapter over the list reference it is given, not a copy, so changes the activity makes to
	 * blackItems show after a rebind. The item id is simply the row position.
	 */
	class BlackItemAdapter extends BaseAdapter {
		List<BlackItem> items;
		private Context context;

		public BlackItemAdapter(Context context, List<BlackItem> blackItems) {
			this.context = context;
			this.items = blackItems;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows inflate blacklist_item and keep their caller TextView in a ViewHolder tag.
			// Recycled rows reuse that tag instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.blacklist_item, null);
				holder.callerText = (TextView) convertView.findViewById(R.id.blacklist_caller);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BlackItem item = items.get(position);
			holder.callerText.setText(item.getCaller());
			return convertView;
		}

		class ViewHolder {

			TextView callerText;
		}
	}
}
