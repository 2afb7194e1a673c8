/*
 * Shows the phone's contacts in a sorted, letter-indexed list with a delayed search, but only once
 * the stored CONTACT_READ_CONTROL flag is true. onCreate builds the views, loads every contact
 * through HandlerUtil.dbUtil on a worker thread and posts showAllRunnable, which clears the
 * adapter caches and calls bindContacts. Typed text becomes a delayed message on the shared
 * handler; a worker filters a snapshot, and showSearchRunnable binds the results. A
 * ContentObserver reloads the list when the contacts provider changes. While the flag is false,
 * bindContacts shows readControlText instead, whose tap opens showSyncDialog, the only place here
 * that sets the flag.
 */
package com.galtedex.wewe.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import myobfuscated.ContactItem;
import myobfuscated.DialogButton;
import myobfuscated.ContactInfo2;
import myobfuscated.DialogCallback;
import myobfuscated.ExitDialog;
import myobfuscated.ContactListAdapter;
import myobfuscated.AvatarUtil;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;
import myobfuscated.ContactFetcher;
import myobfuscated.LoginChecker;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.ContactCache;
import myobfuscated.ContactIndexer;

import org.jivesoftware.smack.util.StringUtils;

public class ContactActivity extends BaseActivity {
	private final String pageName = "ContactActivity";
	// element in this layout
	private ImageButton addContactButton;
	private EditText searchBox;
	private ImageView kefuPhoto;
	private LinearLayout cloudLayout;
	private TextView readControlText;
	private LinearLayout indexerLayout;
	private ListView contactsList;
	private RelativeLayout sectionToastLayout;
	private TextView sectionToastText;
	private LinearLayout emptyLayout;
	private ImageView loadingImage, jumpTopImage;

	private Context context;// 上下文
	// 用于存储的SharedPrefrences
	private SharedPreferences prefs;
	// 字母索引器
	private ContactIndexer indexer;
	// 联系人适配器
	private ContactListAdapter adapter;
	/**
	 * Holds 27 characters, '#' then A to Z. initIndexer makes one index view per character, and
	 * the touch math splits the bar into 27 slices clamped to 0..26, so changing this string means
	 * changing that math too.
	 */
	private String letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// 当前触摸到的字母的位置
	private int touchedIndex = -1;
	/**
	 * Read from preferences in onCreate and sent as the phone parameter in shareApp; empty when
	 * the preference is absent.
	 */
	private String localPhone = "";// 本机号码
	/** 全部的总数据 */
	private List<ContactItem> allContacts = new ArrayList<ContactItem>();
	/** 联系人搜索结果的集合 */
	private List<ContactItem> searchResults = new ArrayList<ContactItem>();
	/** 来自联系人 */
	private final int comePage = 2;

	/**
	 * 自定义Handler
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 2 is the search message queued by the search watcher. This Handler is created
			// with the activity on the main thread, so handleMessage and every post below run
			// there.
			switch (msg.what) {
				case 2:

					final String condition = msg.getData().getString("condition");
					// Copies the list before handing it to the worker because bindContacts sorts
					// allContacts in place on the main thread, which could otherwise change the
					// list mid-iteration.
					final List<ContactItem> contactsSnapshot = new ArrayList<ContactItem>(allContacts);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// For each matching id the whole snapshot is scanned and every contact
							// with that id is kept, in the set's order, so cost is ids times
							// contacts: 3 ids over 500 contacts is 1500 comparisons.
							Set<Integer> set = HandlerUtil.dbUtil.searchContactIds(context, condition);
							final List<ContactItem> results = new ArrayList<ContactItem>();
							long timee = System.currentTimeMillis();
							for (Integer setitem : set) {
								int id_int = setitem;
								for (ContactItem gt : contactsSnapshot) {
									if (id_int == gt.getContactId()) {
										results.add(gt);
									}
								}
							}
							Logger.verbose("zh", "处理搜索数据耗时：" + (System.currentTimeMillis() - timee));

							// Hands the results back to the main thread so searchResults and the
							// adapter are only touched there.
							handler.post(new Runnable() {
								@Override
								public void run() {
									searchResults = results;
									showSearchRunnable.run();
								}
							});
						}
					}).start();

					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);

		ActivityManager2.getInstance().addActivity(this);
		context = ContactActivity.this;
		// Every load and search below goes through this shared helper, so it is reopened when
		// missing or closed.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(context).open();
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// parseName keeps the part of the stored address before '@', e.g. "123@host/res" gives
		// "123"; the result is used as weweId in shareApp.
		weweId = StringUtils.parseName(prefs.getString("account_username", null));
		localPhone = prefs.getString("local_phone", "");

		cloudLayout = (LinearLayout) findViewById(R.id.contact_cloud_ll);
		cloudLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactActivity.this, SyncContactsActivity.class);
				startActivity(intent);
			}
		});
		readControlText = (TextView) findViewById(R.id.contact_read_control);
		addContactButton = (ImageButton) findViewById(R.id.ib_edit_add);
		addContactButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With read permission granted, adding opens the system insert screen; a saved
				// contact reaches this list through the contacts observer. Without it, the user is
				// first asked to grant access.
				if (prefs.getBoolean("CONTACT_READ_CONTROL", false)) {
					// 直接添加到系统联系人
					Intent it = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
							Uri.parse("content://com.android.contacts"), "contacts"));
					startActivityForResult(it, 0);
				} else {
					showSyncDialog();
				}
			}
		});
		emptyLayout = (LinearLayout) findViewById(R.id.empty_ll);
		loadingImage = (ImageView) findViewById(R.id.anim_loading_iv);

		// Must run before the loader thread starts, because it creates the adapter that
		// showAllRunnable clears and binds.
		initIndexer();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// allContacts is empty on first creation, so the loading animation is started on
				// the UI thread and the full list is read on this worker. The bind is posted
				// whether or not anything was loaded.
				if (allContacts.size() == 0) {
					runOnUiThread(new Runnable() { public void run() {
					emptyLayout.setVisibility(View.VISIBLE);
					loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
					loadingAnimation.start();
					} });
					// 获取全部的联系人，不筛选
					allContacts = HandlerUtil.dbUtil.getAllContacts(context);
				}

				handler.post(showAllRunnable);
			}
		}).start();

		// 联系人搜索
		searchBox = (EditText) findViewById(R.id.contact_search_box);
		final TextWatcher searchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Apostrophes are stripped and the text trimmed before searching, e.g. " O'Neil "
				// becomes "ONeil"; text that is only spaces counts as empty.
				String queryString = searchBox.getText().toString().replace("\'", "").trim();

				// 如果搜索条件为空字符串，就显示原联系人列表
				try {
					// Cancelling the pending search first means only the last change within 400 ms
					// reaches the database: typing "abc" quickly runs one search for "abc". An
					// empty query instead rebinds the full list at once.
					handler.removeMessages(2);
					if ("".equals(queryString)) {
						adapter.numberCache.clear();
						adapter.photoCache.clear();
						adapter.nameCache.clear();

						bindContacts(allContacts);
					} else {
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putString("condition", queryString);
						msg.setData(data);
						msg.what = 2;
						// 延迟400ms搜索
						handler.sendMessageDelayed(msg, 400);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		searchBox.addTextChangedListener(searchWatcher);

		// The phone's contacts changed (a contact deleted here, one saved through 添加 or 修改联系人): load them as above, show them as the search box asks
		contactsObserver = new ContentObserver(handler) {
			// Built on the main handler, so onChange arrives on the main thread. The reload moves
			// to a worker, and replaying onTextChanged with the current text either rebinds
			// everything or queues a fresh search.
			@Override
			public void onChange(boolean selfChange) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						allContacts = HandlerUtil.dbUtil.getAllContacts(context);
						handler.post(new Runnable() {
							@Override
							public void run() {
								searchWatcher.onTextChanged(searchBox.getText(), 0, 0, 0);
							}
						});
					}
				}).start();
			}
		};
		// Registered with descendants true, so any change under the contacts authority triggers a
		// reload, including deletions made by deleteContact; onDestroy unregisters it.
		getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, contactsObserver);

		RelativeLayout item = (RelativeLayout) findViewById(R.id.contact_kefu_rl);
		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CustomerServiceActivity.class);
				startActivity(intent);
			}
		});

		// 分享好友
		RelativeLayout share = (RelativeLayout) findViewById(R.id.contact_share);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing, the contact_wewe entry and group calling all require a login; without
				// one only the login prompt is shown.
				if (!LoginChecker.isLoggedIn(context)) {
					LoginChecker.showLoginPrompt(context);
				} else {
					MobclickAgent.onEvent(context, "contactsharewewe");
					shareApp();
				}
			}
		});

		RelativeLayout wewe = (RelativeLayout) findViewById(R.id.contact_wewe);
		wewe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!LoginChecker.isLoggedIn(context)) {
					LoginChecker.showLoginPrompt(context);
				} else {
					Intent intent = new Intent(context, ContactWeweActivity.class);
					startActivity(intent);
				}
			}
		});

		// Wewe群呼
		RelativeLayout groupcall = (RelativeLayout) findViewById(R.id.contact_groupcall);
		groupcall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!LoginChecker.isLoggedIn(context)) {
					LoginChecker.showLoginPrompt(context);
				} else {
					Intent intent = new Intent(context, GroupCallActivity.class);
					startActivity(intent);
				}
			}
		});

		jumpTopImage = (ImageView) findViewById(R.id.contact_jump_top_image);
		jumpTopImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position 0 is the header view added in initIndexer, so this scrolls to the very
				// top.
				contactsList.setSelectionFromTop(0, 0);
			}
		});
	}

	/**
	 * Attaches the header before setAdapter, the order ListView required on older platform
	 * releases. The adapter and indexer first wrap the still-empty allContacts and are replaced by
	 * bindContacts. Each letter view gets height 1 and weight 1, so all 27 share the bar's height
	 * equally, matching the touch math.
	 */
	private void initIndexer() {
		indexerLayout = (LinearLayout) findViewById(R.id.indexer_layout);
		contactsList = (ListView) findViewById(R.id.contacts_list);

		if (!prefs.getBoolean("CONTACT_READ_CONTROL", false)) {
			readControlText.setVisibility(View.VISIBLE);
			readControlText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSyncDialog();
				}
			});
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View wewe_kefu = inflater.inflate(R.layout.contact_wewe_kefu, null);
		contactsList.addHeaderView(wewe_kefu);

		adapter = new ContactListAdapter(this, allContacts);

		emptyLayout.setVisibility(View.GONE);

		contactsList.setAdapter(adapter);
		indexer = new ContactIndexer(allContacts);
		adapter.setIndexer(indexer);
		sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		sectionToastText = (TextView) findViewById(R.id.section_toast_text);
		// 添加索引栏标题
		for (int i = 0; i < letters.length(); i++) {
			TextView tv = new TextView(this);
			tv.setText(letters.charAt(i) + "");
			tv.setTextSize(13);
			tv.setTextColor(getResources().getColor(R.color.blue_sky));
			tv.setGravity(Gravity.CENTER);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 1, 1);
			tv.setLayoutParams(lp);
			indexerLayout.addView(tv);
		}
	}

	/**
	 * Sorts the given list in place, so passing allContacts reorders it. It then rebuilds the
	 * indexer from the same sorted list so section positions match rows, resets the scroll
	 * listener and restores firstVisiblePosition. It also re-registers the tap and long-press
	 * handlers on every call. Both the empty and the non-empty branch hide emptyLayout.
	 */
	private void bindContacts(final List<ContactItem> contlist) {
		// 权限控制
		if (prefs.getBoolean("CONTACT_READ_CONTROL", false)) {
			readControlText.setVisibility(View.GONE);
			sortContacts(contlist);

			if (contlist != null && contlist.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				adapter.setContacts(contlist);
				indexer = new ContactIndexer(contlist);
				adapter.setIndexer(indexer);
				contactsList.setOnScrollListener(null);
				contactsList.setOnScrollListener(scrollListener);
				contactsList.setSelection(firstVisiblePosition);
				indexerLayout.setOnTouchListener(indexerTouchListener);
			} else {
				// 无联系人数据
				emptyLayout.setVisibility(View.GONE);
				adapter.setContacts(contlist);

			}
			// 单击
			contactsList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MobclickAgent.onEvent(context, "contactdetail");
					// getItemAtPosition on the ListView already accounts for the header row.
					ContactItem item = (ContactItem) parent.getItemAtPosition(position);

					// 跳转联系人详细界面
					Intent intent = new Intent(ContactActivity.this, ContactOrCallDetailActivity.class);
					intent.putExtra("id", (int) item.getContactId());
					intent.putExtra("name", item.getName());
					intent.putExtra("come_page", comePage);
					startActivity(intent);
					Logger.debug("zh", item.getName() + ">>>contact_ID:" + item.getContactId());
				}
			});

			// 长按事件
			contactsList.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter knows nothing of the one header row, so the list position is
					// shifted by one: list position 1 is adapter item 0.
					final ContactItem item = (ContactItem) adapter.getItem(position - 1);
					View dialogV = View.inflate(context, R.layout.dialog_two_item_of_long_click, null);
					final Dialog dialog = DialogUtil.createDialog(context, dialogV);
					TextView modifyContact = (TextView) dialogV.findViewById(R.id.item0_tx_dialog);
					modifyContact.setText("修改联系人");
					TextView deleteContact = (TextView) dialogV.findViewById(R.id.item1_tx_dialog);
					deleteContact.setText("删除联系人");
					// 修改联系人
					LinearLayout item0 = (LinearLayout) dialogV.findViewById(R.id.item0_ll_dialog);
					item0.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							long contactId = item.getContactId();
							String lookupKey = item.getLookupKey();
							Intent it = new Intent(Intent.ACTION_EDIT);
							Logger.info("zh", "lookupKey:" + lookupKey);
							// Combines the id and lookup key into one URI for the system edit
							// screen; request code 1 marks edits, 0 marks additions.
							Uri uri = Contacts.getLookupUri(contactId, lookupKey);
							it.setData(uri);
							startActivityForResult(it, 1);
						}
					});
					// 删除联系人
					LinearLayout item1 = (LinearLayout) dialogV.findViewById(R.id.item1_ll_dialog);
					item1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Deletion runs on a worker; the list refreshes afterwards through the
							// contacts observer, not here.
							new Thread(new Runnable() {
								@Override
								public void run() {
									deleteContact(item.getContactId());
								}
							}).start();
						}
					});
					return true;
				}
			});
		} else {
			emptyLayout.setVisibility(View.GONE);
			readControlText.setVisibility(View.VISIBLE);
			readControlText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSyncDialog();
				}
			});
		}
	}

	/**
	 * 对联系人进行排序
	 */
	public void sortContacts(List<ContactItem> contactList) {
		// Orders by sort key with String.compareTo, which compares UTF-16 code units, so uppercase
		// keys come before lowercase ("Zhang" before "an"). A null sort key throws
		// NullPointerException.
		Collections.sort(contactList, new Comparator<ContactItem>() {
			@Override
			public int compare(final ContactItem o1, final ContactItem o2) {
				return compareContacts(o1, o2);
			}

			public int compareContacts(final ContactItem o1, final ContactItem o2) {
				String firstPinyinSection = o1.getSortKey();
				String secondPinyinSection = o2.getSortKey();
				return firstPinyinSection.compareTo(secondPinyinSection);
			}
		});
	}

	/**
	 * 滑动的时候获取第一个可见的Item的位置
	 */
	public int firstVisiblePosition = 0;
	/**
	 * Started while the first load runs.
	 */
	private AnimationDrawable loadingAnimation;
	private ContentObserver contactsObserver;
	private String weweId;
	/**
	 * Filled from preferences only when shareApp runs.
	 */
	private String password;
	/**
	 * When scrolling stops, saves the first visible position, counted with the header, for
	 * bindContacts to restore, and clears the indexer background. onScroll does nothing.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				firstVisiblePosition = contactsList.getFirstVisiblePosition();
				indexerLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			return;
		}
	};

	/**
	 * 字母索引栏的触摸事件
	 */
	private OnTouchListener indexerTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 像素
			float pixels = indexerLayout.getHeight();
			// index范围:0~26
			int index = (int) ((event.getY() / pixels) / (float) (1.0f / 27f));
			if (index < 0) {
				index = 0;
			} else if (index > 26) {
				index = 26;
			}
			// touchedIndex remembers the previous slice so that letter's background is cleared
			// when the finger moves to another.
			if (touchedIndex != index) {
				if (-1 != touchedIndex) {
					((TextView) indexerLayout.getChildAt(touchedIndex)).setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				touchedIndex = index;
			}
			String text = String.valueOf(indexer.getSectionLetter(index));
			// Gets the first row of the section from the indexer, built from the currently bound
			// list. The header count is added so the jump lands on that contact and not one row
			// above.
			int position = indexer.getPositionForSection(index);
			TextView textView = (TextView) indexerLayout.getChildAt(index);

			switch (event.getAction()) {
				// 按下事件
				case MotionEvent.ACTION_DOWN:
					indexerLayout.setBackgroundResource(R.drawable.letterslist_bg);
					sectionToastLayout.setVisibility(View.VISIBLE);
					sectionToastText.setText(text);
					contactsList.setSelection(position + contactsList.getHeaderViewsCount());

					break;
				// 滑动事件
				case MotionEvent.ACTION_MOVE:
					indexerLayout.setBackgroundResource(R.drawable.letterslist_bg);
					sectionToastLayout.setVisibility(View.VISIBLE);
					sectionToastText.setText(text);
					contactsList.setSelection(position + contactsList.getHeaderViewsCount());

					break;
				// 放开事件
				case MotionEvent.ACTION_UP:
					indexerLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					sectionToastLayout.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				default:
					sectionToastLayout.setVisibility(View.GONE);

			}
			// Consumes every event so MOVE and UP keep arriving after DOWN.
			return true;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		// 统计sdk
		MobclickAgent.onResume(this);

		refreshKefuPhoto();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads on the main thread, only when the isrefresh preference is true.
		if (Boolean.valueOf(prefs.getBoolean("isrefresh", false))) {
			allContacts = HandlerUtil.dbUtil.getAllContacts(context);
			// 判断读取权限情况
			bindContacts(allContacts);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Looper.myLooper();

	}

	@Override
	protected void onPause() {
		super.onPause();
		DialogUtil.dismissLoading();
		// Clearing the search box fires the watcher, so the full list is rebound when the user
		// leaves the screen.
		searchBox.getText().clear();
		// 统计sdk
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);

	}

	/**
	 * 自定义Runnable
	 */
	Runnable showAllRunnable = new Runnable() {
		@Override
		public void run() {
			// Clears the adapter's number, photo and name caches before binding so rows are
			// rebuilt for the new list. showSearchRunnable does the same for search results.
			adapter.numberCache.clear();
			adapter.photoCache.clear();
			adapter.nameCache.clear();

			bindContacts(allContacts);
		}
	};

	Runnable showSearchRunnable = new Runnable() {
		@Override
		public void run() {
			adapter.numberCache.clear();
			adapter.photoCache.clear();
			adapter.nameCache.clear();

			bindContacts(searchResults);

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the observer no longer reloads into a
		// destroyed activity.
		getContentResolver().unregisterContentObserver(contactsObserver);
		if (adapter != null) {
			adapter.photoCache.clear();
		}
		contactsList.setAdapter(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens an exit dialog instead of finishing the activity and consumes the key; other
		// keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new ExitDialog(context).show();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void showSyncDialog() {
		// On confirm, contacts are fetched only when the network is available. The permission flag
		// is saved either way, and showAllRunnable binds whatever allContacts already holds.
		DialogUtil.showConfirmDialog(this, new DialogButton("", new DialogCallback() {

			@Override
			public void onClick() {
				// do okButtonClick
				if (NetworkUtil.isNetworkAvailable(context)) {
					new ContactFetcher(context).fetch();
				} else {
					Logger.warn("zh", "网络异常，获取失败");
				}

				readControlText.setVisibility(View.GONE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("CONTACT_READ_CONTROL", true);
				editor.commit();
				handler.post(showAllRunnable);
			}
		}), new DialogButton("", null));
	}

	/**
	 * 删除系统联系人
	 */
	public void deleteContact(long contactId) {
		// Runs on a worker from the long-press dialog. It reads the first raw contact of the
		// contact, deletes every raw contact with that contact id, then deletes data rows for that
		// first raw contact only. Nothing happens when no raw contact matches. Errors are printed,
		// and the cursor is always closed.
		Cursor rawContact = null;
		Logger.debug("zh", "contactId:" + contactId);
		try {
			rawContact = getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
					RawContacts.CONTACT_ID + "=" + contactId, null, null);
			if (rawContact != null) {
				if (rawContact.getCount() > 0) {
					rawContact.moveToFirst();
					long rid = rawContact.getLong(rawContact.getColumnIndex(RawContacts._ID));
					Logger.debug("zh", "RAW_CONTACT_ID:" + rid);
					getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?",
							new String[] { String.valueOf(contactId) });
					getContentResolver().delete(ContactsContract.Data.CONTENT_URI,
							ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rid) });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rawContact != null) {
				rawContact.close();
			}
		}
	}

	/**
	 * Runs on every onResume: refreshes the cache entry for the fixed id, reads it back through
	 * dbUtil and sets the resulting avatar on kefuPhoto.
	 */
	private void refreshKefuPhoto() {
		// 更新“Wewe客服”至联系人
		ContactCache.refresh(context, "69705");
		ContactInfo2 contactInfo2 = HandlerUtil.dbUtil.getContactInfo("69705");
		// 头像图片设置
		kefuPhoto = (ImageView) findViewById(R.id.contact_kefu_photo);
		Bitmap bmp = AvatarUtil.getAvatar(contactInfo2, context, "10000000000");
		kefuPhoto.setImageBitmap(bmp);
	}

	private void shareApp() {
		password = prefs.getString("account_password", "");
		// The validate value is a digest of weweId, the password and a fixed suffix, sent
		// alongside the raw fields in the query string built next.
		String validate = weweId + password + "SHARE_SALT_PLACEHOLDER";
		String params = String.format(
				"weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s",
				weweId, "android", VersionUtil.getVersionCode(this, getClass()), password,
				StringUtil.digest(validate), VersionUtil.getMarketCode(this, getClass()),
				localPhone);
		Intent intent = new Intent(ContactActivity.this, WebActivity.class);
		intent.putExtra("key", "share_friend");
		// Uses the share URL of the first entry in WeweApplication.contactList when that list is
		// non-empty, otherwise the stored defalut_shareUrl, which is null when absent.
		String defaultShareUrl = (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) ? WeweApplication.contactList.get(0)
				.getShareUrl() : prefs.getString("defalut_shareUrl", null);
		intent.putExtra("url", defaultShareUrl);
		intent.putExtra("param", params);
		intent.putExtra("web_title", getString(R.string.share_wewe));
		startActivity(intent);
	}
}
