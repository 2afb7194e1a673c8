/*
 * Shows a list of contacts fetched from a server, with a header row and a 27-letter index bar that
 * jumps the list to a section. onCreate builds the views through initViews, which starts
 * loadContacts. Its background task posts a form to ApiUrls.CUSTOMER_SERVICE_LIST, parses the JSON
 * reply into ContactItem rows appended to the shared contacts list, and posts refreshRunnable.
 * That runnable goes through showContacts, which sorts the rows, rebuilds the ContactIndexer and
 * binds the touch and scroll listeners. Tapping a row opens ChattingActivity with that contact's
 * id, phone and name, and onResume reloads the header photo from the local contact store.
 */
package com.galtedex.wewe.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtedex.wewe.R;
import com.galtedex.wewe.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import myobfuscated.ApiUrls;
import myobfuscated.TencentConfig;
import myobfuscated.ContactItem;
import myobfuscated.ContactInfo2;
import myobfuscated.HttpHelper;
import myobfuscated.CallManager;
import myobfuscated.BaseAsyncTask;
import myobfuscated.ContactListAdapter;
import myobfuscated.AvatarUtil;
import myobfuscated.Logger;
import myobfuscated.StringUtil;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.ContactCache;
import myobfuscated.ContactIndexer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the return button, the header layout and the call
 * button, all wired in onCreate.
 */
public class CustomerServiceActivity extends BaseActivity implements
		View.OnClickListener {
	private Handler handler;
	/**
	 * Shared by the adapter, the indexer and the task's onResult, which appends parsed rows to it;
	 * showContacts sorts it in place.
	 */
	private List<ContactItem> contacts = new ArrayList();
	private ListView contactsList;
	private ContactIndexer indexer;
	/**
	 * -1 means no letter has been touched yet; the touch listener compares against it to notice a
	 * move onto a new letter.
	 */
	private int lastSectionIndex = -1;
	/**
	 * 27 characters; initViews adds one TextView per character in order, so child i of
	 * indexerLayout is letter i, and the touch listener's clamp to 0..26 relies on this length.
	 */
	private String sectionLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private LinearLayout indexerLayout;
	private RelativeLayout sectionToastLayout;
	private TextView sectionToastText;
	private Context context;
	private ContactListAdapter adapter;
	/**
	 * Saved when scrolling stops and restored by showContacts after each refresh, so a reload
	 * keeps the list where the user left it.
	 */
	public int firstVisiblePosition = 0;  

	/**
	 * 触摸事件处理
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float height = indexerLayout.getHeight();
			float y = event.getY();
			// each of the 27 index letters takes 1/27 of the bar's height
			int section = (int) (y / height / 0.037037037F);
			// Clamp to the bar: e.g. height 270 and y 55 give 55/270*27 = 5.5, so section 5, the
			// letter E. A touch at 1.1 times the height gives 29, clamped to 26, the letter Z. A
			// touch above the bar gives a negative value, clamped to 0.
			if (section < 0) {
				section = 0;
			} else if (section > 26) {
				section = 26;
			}
			// Only when the finger reaches a new letter is the previous letter's TextView reset to
			// a transparent background.
			if (CustomerServiceActivity.this.lastSectionIndex != section) {
				if (-1 != CustomerServiceActivity.this.lastSectionIndex) {
					TextView lastSelectedView = (TextView) indexerLayout
							.getChildAt(lastSectionIndex);
					lastSelectedView.setBackgroundColor(getResources()
							.getColor(android.R.color.transparent));
				}
				CustomerServiceActivity.this.lastSectionIndex = section;
			}
			Character c = indexer.getSectionLetter(section);
			String character = String.valueOf(c);
			int selectItem = indexer.getPositionForSection(section);
			TextView selectedTextView = (TextView) indexerLayout
					.getChildAt(section);
			// DOWN and MOVE show the bar background and the large letter toast and jump the list.
			// UP clears the bar background and hides the toast, and any other action only hides
			// the toast.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				indexerLayout.setBackgroundResource(R.drawable.letterslist_bg);
				sectionToastLayout.setVisibility(View.VISIBLE);
				sectionToastText.setText(character);
				// The header count is added because position 0 of the ListView is the header
				// inflated in initViews, while the indexer counts contacts only.
				contactsList.setSelection(selectItem + contactsList.getHeaderViewsCount());
				break;
			case MotionEvent.ACTION_UP:
				indexerLayout.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				sectionToastLayout.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:
				indexerLayout.setBackgroundResource(R.drawable.letterslist_bg);
				sectionToastLayout.setVisibility(View.VISIBLE);
				sectionToastText.setText(character);
				contactsList.setSelection(selectItem + contactsList.getHeaderViewsCount());
				break;
			default:
				sectionToastLayout.setVisibility(View.GONE);
				break;
			}
			// Returning true consumes the event, so MOVE and UP keep coming to this listener.
			return true;
		}
	};
	/**
	 * ListView滑动处理
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int lastScrollIndex = -1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The position is recorded only once scrolling settles, so the value showContacts
				// restores is where the list came to rest.
				firstVisiblePosition = contactsList.getFirstVisiblePosition(); 
				indexerLayout.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager2.getInstance().addActivity(this);
        setContentView(R.layout.customer_service);
		context = this;
		handler = new Handler();
        // initViews looks up views in the layout, so it must run after setContentView; it also
        // starts the network load.
        initViews();
        returnButton = (Button) findViewById(R.id.return_btn);
		returnButton.setOnClickListener(this);
		contactKefuLayout = (RelativeLayout) findViewById(R.id.contact_kefu_rl);
		contactKefuLayout.setOnClickListener(this);
		
		weweKefuCallButton = (ImageButton)findViewById(R.id.wewe_kefu_call);
		weweKefuCallButton.setOnClickListener(this);
	}

	/**
	 * Binds the list to an adapter and indexer over the contacts list, which is still empty here,
	 * builds the letter bar, then starts loadContacts. No touch listener is attached here, so the
	 * bar does nothing until showContacts runs with a non-empty list.
	 */
	private void initViews() {
		indexerLayout = (LinearLayout) findViewById(R.id.indexer_layout);
		contactsList = (ListView) findViewById(R.id.contacts_list);  
		
		//adds a Wewe header
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.customer_service_wewe,
				null);  
		// The header is added before setAdapter, and the list's positions then count the header
		// first, which the touch listener corrects for.
		contactsList.addHeaderView(header); 
		adapter = new ContactListAdapter(this, contacts);
		contactsList.setAdapter(adapter);

		indexer = new ContactIndexer(contacts);
		adapter.setIndexer(indexer);
		sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		sectionToastText = (TextView) findViewById(R.id.section_toast_text);
		for (int index = 0; index < sectionLetters.length(); index++) {
			TextView textView = new TextView(this);
			textView.setText("" + sectionLetters.charAt(index));
			textView.setTextSize(12);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(2, 0, 0, 0);
			indexerLayout.addView(textView);
		}
		loadContacts();
	}

	/**
	 * Sorts in place, then hands the list to the adapter. With at least one contact it also
	 * rebuilds the indexer over the sorted order, rebinds the scroll listener, restores
	 * firstVisiblePosition and enables the letter bar. The item click listener is set again on
	 * every call, replacing the previous one.
	 */
	private void showContacts(List<ContactItem> contacts) {
		sortContacts(contacts);
		if (contacts != null && contacts.size() > 0) {//联系人不为空
			adapter.setContacts(contacts);
			indexer = new ContactIndexer(contacts);
			adapter.setIndexer(indexer);
			contactsList.setOnScrollListener(null);
			contactsList.setOnScrollListener(scrollListener);
			contactsList.setSelection(firstVisiblePosition);
			indexerLayout.setOnTouchListener(touchListener);
		}
		else {
			adapter.setContacts(contacts);
		}
		
		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// With a header present the ListView wraps the adapter so header positions are
				// counted, so position maps straight to the contact row.
				ContactItem contact = (ContactItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, ChattingActivity.class);
				intent.putExtra("key_jid", contact.getWeweId());
				intent.putExtra("key_phone_number", contact.getPhone());
				// The phone number is used as the display name when the name is empty.
				intent.putExtra("key_kefu_name",
						TextUtils.isEmpty(contact.getName()) ? contact.getPhone()
								: contact.getName());
				intent.putExtra("jump_customer_service_flag", "yes");
				CustomerServiceActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * 排序
	 * 
	 * @param contacts
	 */
	public void sortContacts(List<ContactItem> contacts) {
		Collections.sort(contacts, new Comparator<ContactItem>() {
			public int compare(ContactItem lhs, ContactItem rhs) {
				return compareItems(lhs, rhs);
			}

			public int compareItems(ContactItem lhs, ContactItem rhs) {
				return lhs.getSortKey().compareTo(rhs.getSortKey());
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the header photo reflects any change made while another screen
		// was in front.
		refreshKefuPhoto();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private Button returnButton;
	private ImageView contactKefuPhoto;
	private RelativeLayout contactKefuLayout;
	private ImageButton weweKefuCallButton;
	/**
	 * Loads the fixed contact id into ContactCache, then reads it back from HandlerUtil.dbUtil and
	 * shows the avatar AvatarUtil builds for it.
	 */
	private void refreshKefuPhoto() {
		ContactCache.loadContact(context, "69705");
		ContactInfo2 kefu = HandlerUtil.dbUtil
				.getContactInfo("69705");
		
		contactKefuPhoto = (ImageView) findViewById(R.id.contact_kefu_photo);
		contactKefuPhoto.setImageBitmap(AvatarUtil.getAvatar(kefu, context, "10000000000"));
	}
	
	/**
	 * 获取联系人
	 */
	public void loadContacts() {	
		new BaseAsyncTask(context) {
			@Override
			protected Object doInBackground(Object[] params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}

			@Override
			protected String runInBackground(Object... args) {
				// The stored id, password and phone are read, each falling back to an empty
				// string.
				String weweId = TencentConfig.getWeweId(
						CustomerServiceActivity.this.context, "");
				String pwd = TencentConfig.getPassword(
						CustomerServiceActivity.this.context, "");
				String phone = TencentConfig.getPhone(
						CustomerServiceActivity.this.context, "");
				List<NameValuePair> params = new ArrayList();
				params.add(new BasicNameValuePair("weweid", StringUtil
						.encode(weweId)));
				params.add(new BasicNameValuePair("plat", "android"));
				params.add(new BasicNameValuePair("version", String.valueOf(
						VersionUtil.getVersionCode(
								CustomerServiceActivity.this.context,
								getClass()))));
				params.add(new BasicNameValuePair("pwd", pwd));
				// The validate field digests the encoded id concatenated with the password and a
				// fixed suffix; the weweid field carries the same encoded id.
				params.add(new BasicNameValuePair("validate", StringUtil
						.digest(StringUtil.encode(weweId) + pwd
								+ "<VALIDATE_SALT>")));
				params.add(new BasicNameValuePair("from", VersionUtil
						.getMarketCode(
								CustomerServiceActivity.this.context,
								getClass())));
				params.add(new BasicNameValuePair("phone", phone));
				// The reply body goes back as the task's result, and onResult treats a null or
				// empty body as failure.
				String result = HttpHelper.post(ApiUrls.CUSTOMER_SERVICE_LIST,
						params, CustomerServiceActivity.this.context);
				return result;
			}

			@Override
			protected void onResult(String result) {
				Logger.log("zh", "result:" + result);
				try {
					// The spinner shown in onPreExecute is dismissed before parsing, whatever the
					// reply.
					if ((this.progressDialog != null)
							&& (this.progressDialog.isShowing())) {
						this.progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonResult = new JSONObject(result);
						// ErrNo 0 means success. Any other value shows ErrMsg. A missing key
						// throws JSONException, which shows a failure message; rows added before
						// it stay in the list and a refresh is posted.
						int errNo = jsonResult.getInt("ErrNo");
						if (errNo == 0) {
							JSONArray contacts = jsonResult
									.getJSONArray("Data");
							int contactsLength = contacts.length();
							for (int i = 0; i < contactsLength; i++) {
								JSONObject contact = contacts
										.getJSONObject(i);
								ContactItem contactEntity = new ContactItem();
								contactEntity.setWeweId(contact
										.getString("weweid"));
								contactEntity.setName(contact
										.getString("name"));
								contactEntity.setPhone(contact
										.getString("phone"));
								// The key comes from toPinyin and then toSortKey over the name,
								// and it drives both sortContacts and the letter index.
								contactEntity.setSortKey(StringUtil.toSortKey(StringUtil
										.toPinyin(contact
												.getString("name"))));
								CustomerServiceActivity.this.contacts
										.add(contactEntity);
							}
							// The refresh is posted rather than run inline; refreshRunnable then
							// sorts and shows the whole accumulated list.
							CustomerServiceActivity.this.handler
									.post(CustomerServiceActivity.this.refreshRunnable);
						} else {
							String errMessage = jsonResult
									.getString("ErrMsg");
							Toast.makeText(
									CustomerServiceActivity.this.context,
									errMessage, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(
								CustomerServiceActivity.this.context,
								R.string.init_reg_failture,
								Toast.LENGTH_SHORT).show();
						CustomerServiceActivity.this.handler
								.post(CustomerServiceActivity.this.refreshRunnable);
					}
				} else {
					// A null or empty body only shows a toast and posts no refresh, so the list
					// stays as it was.
					Toast.makeText(
							CustomerServiceActivity.this.context,
							R.string.init_reg_failture,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				// Configured and shown before the request starts; onResult dismisses it.
				this.progressDialog
						.setMessage(CustomerServiceActivity.this.context
								.getString(R.string.forein_reg_loading));
				this.progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.progressDialog.show();
			}
		}.execute(new Object());
	}

	/**
	 * Hides the letter bar when no contacts are held and otherwise leaves its visibility as it is.
	 * It then clears adapter.cache and re-sorts and rebinds the list through showContacts.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (CustomerServiceActivity.this.contacts.size() == 0) {
				CustomerServiceActivity.this.indexerLayout
						.setVisibility(View.GONE);
			}

			adapter.cache.clear();
			CustomerServiceActivity.this
					.showContacts(CustomerServiceActivity.this.contacts);
		}
	};

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.return_btn:
			onBackPressed();
			break;
		case R.id.contact_kefu_rl:
			intent = new Intent(this, KefuActivity.class);
			startActivity(intent);
			break;
		case R.id.wewe_kefu_call:
			CallManager.getInstance().call("10000000000",
					context, false);
			break;
		default:
			break;
		}

	}
}
