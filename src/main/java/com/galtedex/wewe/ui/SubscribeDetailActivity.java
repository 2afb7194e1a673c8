/*
 * Shows the messages of one subscription and keeps them in step with the server through a local
 * message store. onCreate reads the subscription name, type id and two message ids from the
 * intent. It then fetches from the server or shows what is already stored. A fetch posts oldId and
 * typeId, parses the XML reply into MsgItem objects, saves them, and rebuilds the list from the
 * store through loadCachedItems. Tapping a row opens the message in WebActivity. A long press can
 * delete one message, and the header action deletes every message for typeId and closes the
 * screen.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.PullToRefeshListView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import myobfuscated.ApiUrls;
import myobfuscated.DialogButton;
import myobfuscated.MsgItem;
import myobfuscated.DialogCallback;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.ImageLoader;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SubscribeDetailActivity extends Activity implements View.OnClickListener {
	private Context context;
	private Handler handler;
	private Button backButton;
	private TextView titleView;
	private TextView deleteAllView;
	private String subscribeName;
	private String typeId;
	/**
	 * Id after which the server is asked for messages. It starts from the intent extra, or 0 if
	 * that is absent, and each pull-to-refresh replaces it with the newest id stored for typeId.
	 */
	private int oldId;
	/**
	 * Latest id reported by the caller. It is compared with oldId at start and passed to the store
	 * when messages are saved and when the subscription record is updated.
	 */
	private int newId;
	private PullToRefeshListView listView;
	private SubscribeDetailAdapter adapter;
	/**
	 * Written by the loader thread and read in the runnable it posts. The adapter receives this
	 * same list reference.
	 */
	private ArrayList<MsgItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_detail);
		context = this;
		// The Handler is bound to the thread running onCreate, so runnables posted to it can touch
		// views.
		handler = new Handler();

		Intent intent = getIntent();

		subscribeName = intent.getStringExtra("subscribe_name");
		typeId = intent.getStringExtra("subscribe_type_id");
		oldId = intent.getIntExtra("subscribe_old_id", 0);
		newId = intent.getIntExtra("subscribe_new_id", 0);

		titleView = (TextView) findViewById(R.id.subscribe_detail_title);
		titleView.setText(subscribeName);

		backButton = (Button) findViewById(R.id.subscribe_detail_btnBack);
		backButton.setOnClickListener(this);

		deleteAllView = (TextView) findViewById(R.id.subscribe_detail_delete_all);
		deleteAllView.setOnClickListener(this);

		listView = (PullToRefeshListView) findViewById(R.id.subscribe_detail_list);

		adapter = new SubscribeDetailAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MsgItem item = (MsgItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, WebActivity.class);
				// The message id reaches WebActivity as a form-style param string, e.g. id 42
				// becomes "id=42", sent apart from the url.
				String param = String.format("id=%s", item.getId());
				intent.putExtra("key", "subscribe_detail");
				intent.putExtra("url", ApiUrls.subscribeDetailUrl);
				intent.putExtra("param", param);
				startActivity(intent);
			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the pull-to-refresh header
				final MsgItem item = (MsgItem) adapter.getItem(position - 1);
				View dialogView = View.inflate(context,R.layout.dialog_one_item_of_long_click, null);
				final Dialog dialog = DialogUtil.createDialog(context, dialogView);

				TextView deleteView = (TextView) dialogView.findViewById(R.id.item0_tx_dialog);
				deleteView.setText("删除");
				LinearLayout deleteLayout = (LinearLayout) dialogView.findViewById(R.id.item0_ll_dialog);

				deleteLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Only the local store is changed. The list is reloaded only when the
						// store reports success, so a failed delete leaves the view as it was.
						boolean deleted = HandlerUtil.dbUtil.deleteMessage(item.getId(), typeId);
						if (deleted) {
							loadCachedItems();
						}
					}
				});
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});

		listView.setonRefreshListener(new PullToRefeshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Logger.info("zh", "刷新成功。。。");
				// Asks only for messages newer than those already stored, by resetting oldId to
				// the last stored id for this type before fetching.
				oldId = HandlerUtil.dbUtil.getLastMsgId(typeId);
				fetchSubscribeDetail();
			}

		});

		// Fetch only when the caller reports messages newer than the last seen. With both extras
		// missing, both ids are 0 and the stored list is shown.
		if (newId > oldId) {
			fetchSubscribeDetail();
		} else {
			loadCachedItems();
		}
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

	/**
	 * Posts oldId and typeId to the message-list endpoint, then passes the reply through
	 * parseMessageList, the store and loadCachedItems. The view is rebuilt from the store, never
	 * straight from the parsed list.
	 */
	public void fetchSubscribeDetail() {
		BaseAsyncTask task = new BaseAsyncTask(context) {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Object doInBackground(Object[] params) {
				// doInBackground and onPostExecute only hand over to runInBackground and onResult.
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}

			@SuppressWarnings("deprecation")
			@Override
			protected String runInBackground(Object... params) {
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				valuePairs.add(new BasicNameValuePair("id", String
						.valueOf(oldId)));
				valuePairs.add(new BasicNameValuePair("typeid", typeId));
				String result = HttpHelper.postForm(
						ApiUrls.subscribeMsgListUrl, valuePairs, context);
				return result;
			}

			@Override
			protected void onResult(String result) {
				Logger.info("zh", "-------------------------" + result);
				if (!TextUtils.isEmpty(result)) {
					ArrayList<MsgItem> datalist = parseMessageList(result);
					// The && short-circuit skips saving when parsing returned null. A parsed but
					// empty list is still passed to saveMessageList.
					boolean mark = datalist != null && HandlerUtil.dbUtil.saveMessageList(datalist, typeId,newId);
					if (mark) {
						// The subscription record gets newId only after the messages were saved.
						boolean updated = HandlerUtil.dbUtil.updateSubscribe(typeId, newId, -1, -1);
						if (updated) {
						}
					}
					// Reloaded whether or not saving succeeded, so the list shows whatever the
					// store holds. An empty reply skips this step.
					loadCachedItems();
				}
				// Runs even for an empty reply, so the pull-to-refresh header is released after
				// every fetch.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				});
				super.onResult(result);
			}
		};
		task.execute();
	}

	/**
	 * Walks the XML with a pull parser. Each wewe_MsgCenterList element starts a new MsgItem, its
	 * child elements fill the fields, and its end tag appends it. For example,
	 * <wewe_MsgCenterList><Id>7</Id><Titile>A</Titile></wewe_MsgCenterList> gives one item with id
	 * 7 and title A. Any exception, such as a non-numeric Id or GotoType, discards the whole
	 * result and returns null.
	 */
	public ArrayList<MsgItem> parseMessageList(String xml) {
		ArrayList<MsgItem> datalist = null;
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName returns the local name, so prefixed tags still match the
			// plain names below.
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(xml));

			int eventType = xmlPullParser.getEventType();
			MsgItem msgItem = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created at document start, so well-formed XML without items
					// yields an empty list rather than null.
					datalist = new ArrayList<MsgItem>();
					break;
				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equals("wewe_MsgCenterList")) {
						msgItem = new MsgItem();
					} else if (xmlPullParser.getName().equals("AddTime")) {
						// Steps to the text inside the child element. The loop's own next() then
						// lands on the child's end tag, which is ignored.
						eventType = xmlPullParser.next();
						msgItem.setAddTime(xmlPullParser.getText());
					} else if (xmlPullParser.getName().equals("GotoType")) {
						eventType = xmlPullParser.next();
						msgItem.setGotoType(Integer.parseInt(xmlPullParser.getText()));
					} else if (xmlPullParser.getName().equals("GotoUrl")) {
						eventType = xmlPullParser.next();
						String gotoUrl = xmlPullParser.getText();
						msgItem.setGotoUrl(gotoUrl);
					} else if (xmlPullParser.getName().equals("Id")) {
						eventType = xmlPullParser.next();
						msgItem.setId(Integer.parseInt(xmlPullParser.getText()));
					} else if (xmlPullParser.getName().equals("ImgUrl")) {
						eventType = xmlPullParser.next();
						String imgUrl = xmlPullParser.getText();
						msgItem.setImgUrl(imgUrl);
					} else if (xmlPullParser.getName().equals("Introduction")) {
						eventType = xmlPullParser.next();
						msgItem.setIntroduction(xmlPullParser.getText());
					} else if (xmlPullParser.getName().equals("Titile")) {
						eventType = xmlPullParser.next();
						msgItem.setTitle(xmlPullParser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					// Only the container's end tag adds an item. Child end tags fall through.
					if (xmlPullParser.getName().equals("wewe_MsgCenterList")) {
						datalist.add(msgItem);
						msgItem = null;
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			datalist = null;
		}
		return datalist;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subscribe_detail_btnBack:
			onBackPressed();
			break;
		case R.id.subscribe_detail_delete_all:

			// Confirm dialog with two buttons. The first callback removes every stored message for
			// typeId, and the second has no callback.
			DialogUtil.showConfirmDialog(SubscribeDetailActivity.this,
					R.layout.clear_subscribe, new DialogButton("",
							new DialogCallback() {
								@Override
								public void onClick() {

									new Thread(new Runnable() {
										@Override
										public void run() {
											// Runs on a worker thread, then closes the screen
											// without reloading the list.
											HandlerUtil.dbUtil.deleteAllMessages(typeId);

											finish();
										}
									}).start();
								}
							}), new DialogButton("", null));

			break;

		default:
			break;
		}
	}

	/**
	 * Reads the stored messages for typeId on a new thread and hands them to the adapter through
	 * handler. It is called at start, after a single delete and after each fetch.
	 */
	public void loadCachedItems() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				items = HandlerUtil.dbUtil.getMessageList(typeId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The adapter is set again before its list is replaced, then notified so
						// the rows redraw.
						listView.setAdapter(adapter);
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();

	}

	/**
	 * Starts with an empty list, so getCount works before the first load. setItems swaps in the
	 * loaded list reference.
	 */
	class SubscribeDetailAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<MsgItem> items;
		public ImageLoader imageLoader;

		public SubscribeDetailAdapter(Context context) {
			this.context = context;
			this.items = new ArrayList<MsgItem>();
			imageLoader = new ImageLoader(context);
		}

		public void setItems(ArrayList<MsgItem> items) {
			this.items = items;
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
			// The row id is the position, not the message id. Clicks read the message from the
			// item itself.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and its child views are cached in a ViewHolder tag, then
			// reused for later positions.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.subscribe_detail_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.subscribe_detail_image);
				holder.timeView = (TextView) convertView.findViewById(R.id.subscribe_detail_time_tv);
				holder.titleView = (TextView) convertView.findViewById(R.id.subscribe_detail_title);
				holder.introView = (TextView) convertView.findViewById(R.id.subscribe_detail_introduce);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MsgItem item = items.get(position);
			holder.timeView.setText(item.getAddTime());
			holder.titleView.setText(item.getTitle());
			holder.introView.setText(item.getIntroduction());
			
			// Item image paths are kept relative and joined to imageBaseUrl here. Loading into the
			// view is left to imageLoader.
			String imgUrl = ApiUrls.imageBaseUrl + item.getImgUrl();
			imageLoader.display(imgUrl, holder.imageView);

			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView timeView;
			TextView titleView;
			TextView introView;
		}
	}
}
