/*
 * Shows the detail screen for one person, who is either a saved contact (found by id, or by the
 * phone passed in) or a bare number with no contact behind it. From there the user can call, chat,
 * view call records, open the greeting web page, invite by SMS, blacklist, or edit the entry.
 * onCreate binds the views and makes sure the shared DatabaseHelper is open. onResume calls
 * loadContactDetail, which fills contactId, contact, phone, weweId, latestNumber and
 * numbersBuilder, and every click handler reads those fields afterwards. Each action branches on
 * contactId > 0: a saved contact may have several numbers, so a menu dialog lets the user pick
 * one, while a bare number is used directly. Other code can ask for a reload by sending message 3
 * to the RefreshHandler published in HandlerUtil, until onDestroy clears it.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.CircleImageView;
import com.galtedex.wewe.wiget.ScrollInnerListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import myobfuscated.ApiUrls;
import myobfuscated.CallLogItem;
import myobfuscated.ContactItem;
import myobfuscated.DialogButton;
import myobfuscated.ContactNumber;
import myobfuscated.CallMenuHeader;
import myobfuscated.ContactInfo2;
import myobfuscated.DialogCallback;
import myobfuscated.HttpHelper;
import myobfuscated.CallManager;
import myobfuscated.BaseAsyncTask;
import myobfuscated.AvatarUtil;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.UrlBuilder;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;
import myobfuscated.LoginChecker;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.ContactCache;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 联系人详情页面
 */
public class ContactOrCallDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Used as the page name for the analytics start and end calls in onResume and onPause.
	 */
	private final String TAG = "ContactOrCallDetailActivity";
	private Context context;
	/**
	 * Starts as an empty ContactItem, so handlers that read it before a contact resolves never get
	 * null; loadContactDetail replaces it once a saved contact is found by id.
	 */
	private ContactItem contact = new ContactItem();
	private SharedPreferences prefs;
    // 联系人id
    private long contactId;
    /**
     * For a saved contact this is the first non-empty id found across its numbers; for a bare
     * number it is the lookup for that number. Empty or null means the person has no account,
     * which shows the invite button and blocks chat.
     */
    private String weweId;
    /** 上一次通话的联系方式 */
    private String latestNumber;
    /** 联系方式 */
    private String phone;
    /** 本地用户的手机号*/
    private String localPhone;
    /**
     * After loadContactDetail's loop this holds the contact's last number with spaces and hyphens
     * removed; it is the seed for the generated default avatar.
     */
    private String normalizedPhone;
    /**
     * Set from the incoming phone and then overwritten by each normalized number in turn. In the
     * bare-number branch it still holds the incoming phone and is compared with the special
     * number.
     */
    private String currentPhone;
    /**
     * A plain Handler created on the main thread; it runs WeweIdSaveTask and the reloads requested
     * through RefreshHandler.
     */
    private Handler handler;
    private ScrollView scrollView;
    /** 联系人的所有号码，以逗号分隔 */
    StringBuilder numbersBuilder = new StringBuilder();

    // 组件声明
    private Button returnButton;
    private TextView titleView, editContactButton, photoNameView, signalView;
    private CircleImageView photoView;
    private ScrollInnerListView numberListView;
    private RelativeLayout chatButton, callRecordButton, inviteButton, seniorButton, callLogButton, blacklistButton;
    /**
     * Replaced on every updateNumberList call, so the list always reflects the latest load.
     */
    private BaseAdapter adapter;

    // 添加备注
    private LinearLayout compNoteLayout;
    private TextView noneCompText, showCompText, showCompContent;
    private TextView noneNoteText, showNoteText, showNoteContent;

    // 编辑备注
    private LinearLayout editCompButton;
    private LinearLayout editNoteButton;
	
	/**
	 * Opens the shared database first because loadContactDetail and the adapter query it directly.
	 * Data is not loaded here; onResume calls loadContactDetail on every return to the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.contact_or_call_detail);
	    ActivityManager2.getInstance().addActivity(this);
	    context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        localPhone = prefs.getString("local_phone", "");
		if (HandlerUtil.dbUtil == null || (!HandlerUtil.dbUtil.isOpen())) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
        handler = new Handler();
        // Published so other screens can send message 3 to force a reload; onDestroy sets it back
        // to null.
        HandlerUtil.refreshContactDetailHandler = new RefreshHandler();
	    initViews();
	}

	/**
	 * 初始化组件
	 */
	public void initViews() {
		returnButton = (Button) findViewById(R.id.detail_return_btn);

        titleView = (TextView) findViewById(R.id.detail_title);
		photoView = (CircleImageView) findViewById(R.id.detail_photo);
		photoNameView = (TextView) findViewById(R.id.detail_photo_name);
		signalView = (TextView) findViewById(R.id.detail_signal);
		editContactButton = (TextView) findViewById(R.id.detail_edit_contact);

        // 添加公司备注
        noneCompText = (TextView) findViewById(R.id.detail_none_comp_text);
        showCompText = (TextView) findViewById(R.id.detail_show_comp_text);
        showCompContent = (TextView) findViewById(R.id.detail_show_comp_content);
        // 添加备注
        noneNoteText = (TextView) findViewById(R.id.detail_none_note_text);
        showNoteText = (TextView) findViewById(R.id.detail_show_note_text);
        showNoteContent = (TextView) findViewById(R.id.detail_show_note_content);

        compNoteLayout = (LinearLayout) findViewById(R.id.detail_comp_note_layout);

        editCompButton = (LinearLayout) findViewById(R.id.detail_edit_comp_btn);
        editNoteButton = (LinearLayout) findViewById(R.id.detail_edit_note_btn);

        callLogButton = (RelativeLayout) findViewById(R.id.detail_calllog_btn);
		chatButton = (RelativeLayout) findViewById(R.id.detail_chat_btn);
		seniorButton = (RelativeLayout) findViewById(R.id.detail_zf_btn);
		callRecordButton = (RelativeLayout) findViewById(R.id.detail_callrecord_btn);
		inviteButton = (RelativeLayout) findViewById(R.id.detail_invite_btn);
        blacklistButton = (RelativeLayout) findViewById(R.id.detail_blacklist_btn);

        numberListView = (ScrollInnerListView) findViewById(R.id.detail_list_view);
        scrollView = (ScrollView) findViewById(R.id.detail_scroll_view);
        // Starts the page at the top, so the number list inside the ScrollView does not leave it
        // scrolled down.
        scrollView.smoothScrollTo(0, 0);
		bindClickListeners();
	}

	public void bindClickListeners() {
		returnButton.setOnClickListener(this);
		editContactButton.setOnClickListener(this);

        editCompButton.setOnClickListener(this);
        editNoteButton.setOnClickListener(this);

        callLogButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		seniorButton.setOnClickListener(this);
		callRecordButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
        blacklistButton.setOnClickListener(this);
	}

	/**
	 * 加载需要展示的联系人数据
	 */
	public void loadContactDetail() {
		// Stays null unless a weweId resolves; the avatar, initials and signature checks below
		// treat null as "no remote profile".
		ContactInfo2 contactInfo = null;
		Intent intent = getIntent();
        // 区分进入详情页面入口标志
		int comePage = intent.getIntExtra("come_page", 1);
		if (comePage == 1) {
            phone = intent.getStringExtra("PHONE");
            currentPhone = phone;
            contactId = HandlerUtil.dbUtil.getContactIdByPhone(phone, context);
		} else if (comePage == 2) {
            // Read as an int extra and widened to the long field; a missing extra gives 0, which
            // leads to the bare-number branch.
            contactId = intent.getIntExtra("id", 0);
		}
		
		if (contactId > 0) {
            ContactItem foundContact = HandlerUtil.dbUtil.getContactById(context, String.valueOf(contactId));
            // 联系人已被删除时，直接关闭页面
            if (foundContact == null) {
                finish();
                return;
            }
            contact = foundContact;
			// Always true at this point, because a null result already returned above.
			if (contact != null) {
				String displayName = contact.getName();
                // 当获取不到用户名称时，直接关闭页面
				if (TextUtils.isEmpty(displayName)) {
					// No return follows finish(); the else branch is what keeps the rest of the
					// setup from running.
					finish();
				} else {
					titleView.setText(displayName);
					
					// With more than one number, every number's newest call-log entry is gathered
					// to find the most recently called one, which the adapter then shows in bold
					// with an icon. With a single number latestNumber keeps its previous value.
					if (contact.getNumbers().size() > 1) {
						List<CallLogItem> logList = new ArrayList<CallLogItem>();
						
						for (ContactNumber contactNumber : contact.getNumbers()) {
							logList.addAll(queryCallLogs(StringUtil.formatPhone(contactNumber.getNumber())));
						}
						
						// Compares the date values as decimal strings, with the second string
						// first, so the list is ordered largest-first. For example "1700000000000"
						// sorts before "1600000000000", and get(0) is the newest call.
						Collections.sort(logList, new Comparator() {

							@Override
							public int compare(Object lhs, Object rhs) {
								return compareItems((CallLogItem) lhs, (CallLogItem) rhs);
							}
							
							public int compareItems(CallLogItem log1, CallLogItem log2) {
								String time2 = String.valueOf(log2.getDate());
								String time1 = String.valueOf(log1.getDate());
								return time2.compareTo(time1);
							}
						});
						
						if (logList.size() > 0) {
							// queryCallLogs stores the formatted number it was given, which
							// matches the adapter's comparison against formatPhone of each row.
							latestNumber = logList.get(0).getNumber();
						}
					}
					editContactButton.setText(R.string.edit);
					updateNumberList(contact.getNumbers());
					// Stops at the first number that has an account id. If none has one, weweId
					// keeps the last lookup's empty or null result.
					for (ContactNumber contactNumber : contact.getNumbers()) {
						weweId = HandlerUtil.dbUtil.getWeweIdByPhone(StringUtil.formatPhone(contactNumber.getNumber()));
                        if (!TextUtils.isEmpty(weweId)) {
                            break;
                        }
					}
					// 拼接联系人的所有号码，加入黑名单时使用
					if (numbersBuilder.length() > 0) {
                        // Cleared because loadContactDetail runs on every resume; without this the
                        // numbers would be appended again each time.
                        numbersBuilder.delete(0, numbersBuilder.length());
                    }
					for (ContactNumber contactNumber : contact.getNumbers()) {
                        // For example "138 0000-1111" becomes "13800001111". Only spaces and
                        // hyphens are removed.
                        normalizedPhone = contactNumber.getNumber().replaceAll(" ", "");
                        normalizedPhone = normalizedPhone.replaceAll("-", "");
                        currentPhone = normalizedPhone;
						numbersBuilder.append(normalizedPhone);
                        numbersBuilder.append(",");
					}
                    if (numbersBuilder.length() > 0) {
                        // Drops the trailing separator: "a,b," becomes "a,b". The guard skips this
                        // when the contact had no numbers.
                        numbersBuilder.deleteCharAt(numbersBuilder.length() - 1);
                    }
					
					if (!TextUtils.isEmpty(weweId)) {
                        ContactCache.refresh(context, weweId);
					}
					
					if (!TextUtils.isEmpty(weweId)) {
						signalView.setVisibility(View.VISIBLE);
						signalView.setText(R.string.contact_detail_signatrue);
                        contactInfo = HandlerUtil.dbUtil.getContactInfo(weweId);
						// 显示大头像
						if (contactInfo != null && contactInfo.getAvatar() != null && contactInfo.getAvatar().length > 10) {
							photoView.setImageBitmap(AvatarUtil.decodeBitmap(contactInfo.getAvatar()));
						} else {
							// 获取本地通讯录头像
							if (contact.getPhoto() != null) {
								photoView.setImageBitmap(AvatarUtil.decodeBitmap(contact.getPhoto()));
                            // 生成默认头像
                            } else {
                                photoView.setImageBitmap(AvatarUtil.createAvatar(null, context, normalizedPhone));
                            }
						}
					} else {
						// 获取本地通讯录头像
						if (contact.getPhoto() != null) {
							photoView.setImageBitmap(AvatarUtil.decodeBitmap(contact.getPhoto()));
                        // 生成默认头像
                        } else {
                            photoView.setImageBitmap(AvatarUtil.createAvatar(null, context, normalizedPhone));
                        }
					}
					
					String string = "";
						
					// Initials go inside the avatar only when neither a remote avatar nor an
					// address-book photo was drawn; otherwise the text stays empty.
					if ((contactInfo == null || contactInfo.getAvatar() == null || contactInfo.getAvatar().length <= 10) && (contact.getPhoto() == null)) {
						// 如果是中文，取姓名最后一个字符
						// 如果是英文或数字，取前两个字母组合
						String displayNameTemp = displayName.replaceAll(" ", "");
						
                        if (!TextUtils.isEmpty(displayNameTemp)) {
                            // Worked examples: "Tom Lee" becomes "TomLee", matches the pattern and
                            // gives "To"; "A" gives "A"; "张三" does not match and gives its last
                            // character "三"; "Tom-Lee" does not match and gives "e".
                            if (Pattern.compile("^[a-zA-Z0-9]+$").matcher(displayNameTemp).matches()) {
                                if (displayNameTemp.length() > 1) {
                                    string = displayNameTemp.substring(0, 2);
                                } else {
                                    string = displayNameTemp.substring(0, 1);
                                }
                            } else {
                                string = displayNameTemp.substring(displayNameTemp.length() - 1, displayNameTemp.length());
                            }
                        }
					}
					photoNameView.setText(string);
					if (contactInfo != null && !TextUtils.isEmpty(contactInfo.getSignature())) {
						// The status line first shows a fixed label, which is replaced by the
						// remote signature, shortened by truncate with limit 20, whenever one
						// exists.
						signalView.setText(StringUtil.truncate(contactInfo.getSignature(), 20));
					}
					if (!TextUtils.isEmpty(weweId)) {
						inviteButton.setVisibility(View.GONE);
					} else {
						inviteButton.setVisibility(View.VISIBLE);
					}

                    // The company and note rows appear only for saved contacts; the bare-number
                    // branch hides the whole layout.
                    compNoteLayout.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(contact.getCompany())) {
                        setCompVisible(true);
                        showCompContent.setText(contact.getCompany());
					} else {
                        setCompVisible(false);
					}

                    if (!TextUtils.isEmpty(contact.getNote())) {
                        setNoteVisible(true);
                        showNoteContent.setText(contact.getNote());
                    } else {
                        setNoteVisible(false);
                    }

				}
			}
		} else {
			// In the bare-number branch the edit button reads "save"; onClick then opens the
			// system insert screen with this phone instead of an edit screen.
			editContactButton.setText(R.string.save);
			titleView.setText(phone);
            weweId = HandlerUtil.dbUtil.getWeweIdByPhone(StringUtil.formatPhone(phone));
            if (!TextUtils.isEmpty(weweId)) {
                ContactCache.refresh(context, weweId);
            }

            if (!TextUtils.isEmpty(weweId)) {
                signalView.setVisibility(View.VISIBLE);
                signalView.setText(R.string.contact_detail_signatrue);
                contactInfo = HandlerUtil.dbUtil.getContactInfo(weweId);
            }
			
			if (contactInfo != null && !TextUtils.isEmpty(contactInfo.getSignature())) {
				signalView.setText(StringUtil.truncate(contactInfo.getSignature(),20));
			}
			
			// 设置头像图片
			photoView.setImageBitmap(AvatarUtil.createAvatar(contactInfo, context, phone));
			
			// 设置头像内字母
			String string = "";
            // Same initials rule, applied to the phone: "13800001111" gives "13", and "+86 138"
            // becomes "+86138", which does not match and gives "8".
            if ((contactInfo == null || contactInfo.getAvatar() == null || contactInfo.getAvatar().length <= 10)) {
                String phoneTemp = phone.replaceAll(" ", "");
                if (!TextUtils.isEmpty(phoneTemp)) {
                    if (Pattern.compile("^[a-zA-Z0-9]+$").matcher(phoneTemp).matches()) {
                        if (phoneTemp.length() > 1) {
                            string = phoneTemp.substring(0, 2);
                        } else {
                            string = phoneTemp.substring(0, 1);
                        }
                    } else {
                        string = phoneTemp.substring(phoneTemp.length() - 1, phoneTemp.length());
                    }
                }
            }
			photoNameView.setText(string);
			
			// A one-entry list lets the adapter show the bare number with its call button. The
			// local name contact hides the field of the same name inside this block.
			List<ContactNumber> listNumber = new ArrayList<ContactNumber>();
			ContactNumber contact = new ContactNumber();
			contact.setNumber(phone);
			listNumber.add(contact);
			updateNumberList(listNumber);
			if (!TextUtils.isEmpty(weweId)) {
				inviteButton.setVisibility(View.GONE);
			} else {
				inviteButton.setVisibility(View.VISIBLE);
			}
            compNoteLayout.setVisibility(View.GONE);

            // 为该特殊号码保存固定的微微id
            if ("10000000000".equals(currentPhone)) {
				WeweIdSaveTask updateTask = new WeweIdSaveTask(currentPhone,
						"69705");
				// Posted rather than run inline, so the database write happens on the main thread
				// after loadContactDetail returns.
				handler.post(updateTask);
			}
		}
	}

    /**
     * Switches between the empty placeholder text and the label-plus-value pair; the two states
     * are mutually exclusive.
     */
    public void setCompVisible(boolean show) {
        noneCompText.setVisibility(show ? View.GONE : View.VISIBLE);
        showCompText.setVisibility(show ? View.VISIBLE : View.GONE);
        showCompContent.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Works the same way as setCompVisible, but for the note row.
     */
    public void setNoteVisible(boolean show) {
        noneNoteText.setVisibility(show ? View.GONE : View.VISIBLE);
        showNoteText.setVisibility(show ? View.VISIBLE : View.GONE);
        showNoteContent.setVisibility(show ? View.VISIBLE : View.GONE);
    }

	/**
	 * 更新手机联系方式列表
	 */
	public void updateNumberList(List<ContactNumber> contactNumbers) {
		// A fresh adapter on each call makes the rows re-read latestNumber and the account
		// lookups.
		adapter = new ContactNumberAdapter(this, contactNumbers);
		numberListView.setAdapter(adapter);
	}

	/**
	 * 获取某个联系方式的最后一次通话记录（一条记录）
	 */
	public List<CallLogItem> queryCallLogs(String number) {
		List<CallLogItem> logList = new ArrayList<CallLogItem>();
		Cursor cursor = null;
		String[] projection = new String[] { Calls.DATE };
		// Matches the number exactly as passed in, so a number formatted differently from the
		// stored call-log entry finds nothing.
		String selection = "duration>-1 and number=?";
		String[] selectionArgs = new String[] {number};
		String sortOrder = Calls.DEFAULT_SORT_ORDER;

		try {
			cursor = getContentResolver().query(Calls.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
			
			if (cursor != null) {		
				// Only the first row is read. With the default call-log sort, which is date
				// descending, that row is the newest call, so the list holds zero or one item.
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					CallLogItem calllogItem = new CallLogItem();
					calllogItem.setNumber(number);
					calllogItem.setDate(cursor.getLong(cursor.getColumnIndex(Calls.DATE)));
					
					logList.add(calllogItem);	
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}		
		}
		return logList;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mediaFlagX is true only while this screen is resumed; it is set in onResume and cleared
        // in onPause and here.
        WeweApplication.mediaFlagX = false;
        // Cleared so no reload message is delivered to a destroyed activity.
        HandlerUtil.refreshContactDetailHandler = null;
    }

    @Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        WeweApplication.mediaFlagX = true;
		// Reloading on every resume picks up edits made in the system contacts editor or in
		// ContactOtherEditActivity.
		loadContactDetail();
	}

    @Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
        WeweApplication.mediaFlagX = false;
	}

	/**
	 * 查看通话记录
	 */
	public void openCallLog() {
		MobclickAgent.onEvent(context, "contactorcalldetailcalllog");
		Intent intent = new Intent(this, CallLogActivity.class);
		// CallLogActivity receives either the contact id or the bare phone, never both.
		if (contactId > 0) {
			intent.putExtra("contactId", contactId);
		} else {
			intent.putExtra("phone", phone);
		}
		startActivity(intent);
	}

	/**
	 * 打开聊天界面
	 */
	public void startChat() {
		// Keeps only the numbers that have an account id. One match opens the chat directly,
		// several open a picker menu, and none shows a toast.
		if (contactId > 0) {
			String itemWeweId;
			String itemPhone;
			List<ContentValues> listValues = new ArrayList<ContentValues>();
			for (ContactNumber contactNumber : contact.getNumbers()) {
				ContentValues values = new ContentValues();
				itemWeweId = HandlerUtil.dbUtil.getWeweIdByPhone(StringUtil.formatPhone(contactNumber.getNumber()));
				if (!TextUtils.isEmpty(itemWeweId)) {
					values.put("v_weweId", itemWeweId);
					itemPhone = contactNumber.getNumber();
					values.put("v_phone", itemPhone);
					listValues.add(values);
				}
			}
			
			if(listValues.size() > 0) {
				if (listValues.size() == 1) {
					MobclickAgent.onEvent(context, "clickmessage");
					Intent intent = new Intent(this, ChattingActivity.class);
					intent.putExtra("key_jid", listValues.get(0).getAsString("v_weweId"));
					intent.putExtra("key_phone_number", listValues.get(0).getAsString("v_phone"));
					startActivityForResult(intent, 0);
				} else {
					List<DialogButton> menu = new ArrayList<DialogButton>();
					// Runs size+1 times; the extra last index adds a cancel entry with a null
					// callback, so the menu always ends with cancel.
					for (int i = 0; i <= listValues.size(); i++) {
						if (i == listValues.size()) {
							menu.add(new DialogButton(getString(R.string.cancle), null));
						} else {
							final String jid = listValues.get(i).getAsString("v_weweId");
							final String phoneNumber = listValues.get(i).getAsString("v_phone");
							menu.add(new DialogButton(phoneNumber, new DialogCallback() {
								
								@Override
								public void onClick() {
									// Both values were checked non-empty when collected, so this
									// guard only repeats that rule inside the callback.
									if (!TextUtils.isEmpty(jid)&&(!TextUtils.isEmpty(phoneNumber))) {
										MobclickAgent.onEvent(context, "clickmessage");
										Intent intent = new Intent(ContactOrCallDetailActivity.this, ChattingActivity.class);
										intent.putExtra("key_jid", jid);
										intent.putExtra("key_phone_number", phoneNumber);
										startActivityForResult(intent, 0);
									}
								}
							}));
						}
					}
					DialogUtil.showMenuDialog(context, new CallMenuHeader(getString(R.string.contact_detail_choice_text)), menu);
				}
			} else {
				Toast.makeText(this, R.string.detail_chat_notwewe, Toast.LENGTH_SHORT).show();
			}
		} else {
            // The bare-number path formats the phone in the same way before the lookup.
            String itemWeweId = HandlerUtil.dbUtil.getWeweIdByPhone(StringUtil.formatPhone(phone));
			if (!TextUtils.isEmpty(itemWeweId)) {
				MobclickAgent.onEvent(context, "clickmessage");
				Intent intent = new Intent(context, ChattingActivity.class);
				intent.putExtra("key_jid", itemWeweId);
				intent.putExtra("key_phone_number", phone);
				startActivityForResult(intent, 0);
			} else {
				// 非微微用户，无法进行聊天
				Toast.makeText(this, R.string.detail_chat_notwewe, Toast.LENGTH_SHORT).show();
			}
		}
	}

    /**
     * 打开通话记录聊天窗口，有微微id时根据微微id进行聊天
     */
    public void startCallRecordChat() {
        String itemWeweId;
        String itemPhone;
        // Unlike startChat, every number is kept here and v_weweId is set only when found; a
        // number without an account still opens the chat screen by number, without key_jid.
        if (contactId > 0) {
            List<ContentValues> listValues = new ArrayList<ContentValues>();
            for (ContactNumber contactNumber : contact.getNumbers()) {
                ContentValues values = new ContentValues();
                itemWeweId = HandlerUtil.dbUtil.getWeweIdByPhone(StringUtil.formatPhone(contactNumber.getNumber()));
                if (!TextUtils.isEmpty(itemWeweId)) {
                    values.put("v_weweId", itemWeweId);
                }
                itemPhone = contactNumber.getNumber();
                values.put("v_phone", itemPhone);
                listValues.add(values);
            }

            // Non-empty whenever the contact has at least one number; a contact with no numbers
            // makes this a no-op.
            if (listValues.size() > 0) {
                if (listValues.size() == 1) {
                    itemWeweId = listValues.get(0).getAsString("v_weweId");
                    itemPhone = listValues.get(0).getAsString("v_phone");
                    if (!TextUtils.isEmpty(itemWeweId)) {
                        Intent intent = new Intent(this, ChattingActivity.class);
                        intent.putExtra("key_jid", itemWeweId);
                        intent.putExtra("number", itemPhone);
                        intent.putExtra("jump_contact_or_call_detail_flag", "yes");
                        // Every branch passes the jump flag "yes" together with the number under
                        // the extra name "number", rather than key_phone_number.
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(this, ChattingActivity.class);
                        intent.putExtra("number", itemPhone);
                        intent.putExtra("jump_contact_or_call_detail_flag", "yes");
                        startActivityForResult(intent, 0);
                    }
                } else {
                    List<DialogButton> menu = new ArrayList<DialogButton>();
                    for (int i = 0; i <= listValues.size(); i++) {
                        if (i == listValues.size()) {
                            menu.add(new DialogButton(getString(R.string.cancle), null));
                        } else {
                            final String jid = listValues.get(i).getAsString("v_weweId");
                            final String phoneNumber = listValues.get(i).getAsString("v_phone");
                            menu.add(new DialogButton(phoneNumber, new DialogCallback() {

                                @Override
                                public void onClick() {
                                    if (!TextUtils.isEmpty(phoneNumber)) {
                                        if (!TextUtils.isEmpty(jid)) {
                                            Intent intent = new Intent(context, ChattingActivity.class);
                                            intent.putExtra("key_jid", jid);
                                            intent.putExtra("number", phoneNumber);
                                            intent.putExtra("jump_contact_or_call_detail_flag", "yes");
                                            startActivityForResult(intent, 0);
                                        } else {
                                            Intent intent = new Intent(context, ChattingActivity.class);
                                            intent.putExtra("number", phoneNumber);
                                            intent.putExtra("jump_contact_or_call_detail_flag", "yes");
                                            startActivityForResult(intent, 0);
                                        }
                                    }
                                }
                            }));
                        }
                    }
                    DialogUtil.showMenuDialog(context, new CallMenuHeader(getString(R.string.contact_detail_choice_text)), menu);
                }
            }
        } else {
            Intent intent = new Intent(this, ChattingActivity.class);
            intent.putExtra("number", phone);
            intent.putExtra("jump_contact_or_call_detail_flag", "yes");
            startActivityForResult(intent, 0);
        }
    }
	
	/**
	 * 跳转到祝福页面
	 */
	public void openSeniorForContacts() {
		// Follows the same single-or-menu pattern; a saved contact with an empty number list does
		// nothing.
		if (contactId > 0) {
            List<ContactNumber> list = contact.getNumbers();
			if (list.size() > 0) {
				if (list.size() == 1) {
					openWebPage(StringUtil.formatPhone(list.get(0).getNumber()));
				} else {
					List<DialogButton> menu = new ArrayList<DialogButton>();
					for (int i = 0; i <= list.size(); i++) {
						if (i == list.size()) {
							menu.add(new DialogButton(getString(R.string.cancle), null));
						} else {
							final String number = list.get(i).getNumber();
							menu.add(new DialogButton(number, new DialogCallback() {

								@Override
								public void onClick() {
									openWebPage(StringUtil.formatPhone(number));
								}
							}));
						}
					}
					DialogUtil.showMenuDialog(context, new CallMenuHeader(getString(R.string.contact_detail_choice_text)), menu);
				}
			}
		} else {
			openWebPage(StringUtil.formatPhone(phone));
		}
	}

	/**
	 * 打开祝福web页
	 */
	public void openWebPage(String phoneNumber) {
		// An empty number opens nothing.
		if (!StringUtil.isEmpty(phoneNumber)) {
			// Smack's parseName keeps the part of the stored account address before '@'.
			String weweId = StringUtils.parseName(prefs.getString("account_username", ""));
			String pwd = prefs.getString("account_password", "");
			String logicCode = weweId + pwd + "<SIGN_SALT>";
			// The validate field is the digest of the account id, the stored password and a fixed
			// suffix, in that order; changing the order or the suffix changes the digest the page
			// receives.
			String md5str = StringUtil.digest(logicCode);
			
			String platform = "android";
			int version = VersionUtil.getVersionCode(context, getClass());
            String localVersion = VersionUtil.getVersionName(context, getClass());
            String userPhone = prefs.getString("local_phone", "");

			// Fields in order: a fixed type literal, the account id, the platform, the numeric
			// version code, the password, the digest, the version name, the user's own phone, and
			// the chosen number.
			String param = String.format("type=%s&weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s&number=%s",
					"点首歌", weweId, platform, version, pwd, md5str, localVersion, userPhone, phoneNumber);
			
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("title", getString(R.string.more_senior_zhufu));
			intent.putExtra("param", param);
			intent.putExtra("url", ApiUrls.ZHUFU_URL);
			startActivity(intent);
		}
	}

	/**
	 * 通过短信邀请好友加入微微
	 */
	public void inviteBySms() {
		// Only numbers without an account are invited. If every number already has one, nothing
		// happens and no message is shown.
		if (contactId > 0) {
			List<String> listPhone = new ArrayList<String>();
			for (ContactNumber contactNumber : contact.getNumbers()) {
				String weweId = HandlerUtil.dbUtil.getWeweIdByPhone(StringUtil.formatPhone(contactNumber.getNumber()));
				if (TextUtils.isEmpty(weweId)) {
					listPhone.add(contactNumber.getNumber());
				}
			}
			if (listPhone.size() > 0) {
                if (listPhone.size() == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("address", listPhone.get(0));
					// The message body comes from the first entry of WeweApplication.contactList
					// when that list is non-empty, otherwise from the stored default, which may be
					// null.
					intent.putExtra("sms_body", (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) ? WeweApplication.contactList.get(0).getShareMsgContent() : prefs
							.getString("defalut_shareMsgContent", null));
					// This MIME type on a VIEW intent directs it to the messaging app, which reads
					// the address and sms_body extras.
					intent.setType("vnd.android-dir/mms-sms");
					startActivityForResult(intent, 1);
				} else {
					List<DialogButton> menu = new ArrayList<DialogButton>();
					for (int i = 0; i <= listPhone.size(); i++) {
						if (i == listPhone.size()) {
							menu.add(new DialogButton(getString(R.string.cancle), null));
						} else {
							final String number = listPhone.get(i);
							menu.add(new DialogButton(number, new DialogCallback() {
								
								@Override
								public void onClick() {
									if (!TextUtils.isEmpty(number)) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.putExtra("address", number);
										intent.putExtra("sms_body", (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) ? WeweApplication.contactList.get(0).getShareMsgContent() : prefs
												.getString("defalut_shareMsgContent", null));
										intent.setType("vnd.android-dir/mms-sms");
										startActivityForResult(intent, 1);
									} else {
										Toast.makeText(context, R.string.contact_detail_invite_failtrue, Toast.LENGTH_SHORT).show();
									}
								}
							}));
						}
					}
					DialogUtil.showMenuDialog(context, new CallMenuHeader(getString(R.string.contact_detail_choice_text)), menu);
				}
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("address", phone);
			intent.putExtra("sms_body", (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) ? WeweApplication.contactList.get(0).getShareMsgContent() : prefs
					.getString("defalut_shareMsgContent", null));
			intent.setType("vnd.android-dir/mms-sms");
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 详情页面聊天
		case R.id.detail_chat_btn:
            Logger.debug("zh", "weweid:" + weweId);
			// Chat requires login, except when the resolved weweId is the fixed "69705" id that
			// loadContactDetail saves for the special number.
			if (!LoginChecker.isLoggedIn(context) && (!"69705".equals(weweId))) {
				LoginChecker.showLoginPrompt(context);
			} else {
		    	startChat();
			}
			break;
			
		// 详情页面邀请好友
		case R.id.detail_invite_btn:
			inviteBySms();
			break;
		// 详情页面返回
		case R.id.detail_return_btn:
		    onBackPressed();
			break;

		// 跳转到编辑详情
		case R.id.detail_edit_contact:
			// A saved contact opens the system editor on its lookup URI, built from the id and
			// lookup key; a bare number opens the insert screen with the phone prefilled.
			if (contactId > 0) {
				String lookupKey = contact.getLookupKey();
                Logger.debug("zh", "lookupKey:" + lookupKey);
				Intent intent = new Intent(Intent.ACTION_EDIT);
				Uri uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
				intent.setData(uri);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(
						Intent.ACTION_INSERT,
						Uri.withAppendedPath(
								Uri.parse("content://com.android.contacts"),
								"contacts"));
				intent.putExtra("phone", phone);
				startActivityForResult(intent, 0);
			}
			break;
		// 通话记录
		case R.id.detail_calllog_btn:
			openCallLog();
			break;
			
		// 祝福
		case R.id.detail_zf_btn:
            // The greeting page needs an account, so a logged-out user gets the login prompt
            // instead.
            if (!LoginChecker.isLoggedIn(context)) {
                LoginChecker.showLoginPrompt(context);
            } else {
                openSeniorForContacts();
            }
			break;

		// 微微记录
		case R.id.detail_callrecord_btn:
            // The record chat is gated by login in the same way.
            if (!LoginChecker.isLoggedIn(context)) {
                LoginChecker.showLoginPrompt(context);
            } else {
                startCallRecordChat();
            }
			break;
            // 将此联系人加入黑名单
            case R.id.detail_blacklist_btn:
                showBlacklistDialog();
                break;

            case R.id.detail_edit_comp_btn:
                // detail_edit_jump 1 means company and 2 means note; has_content is sent only when
                // the current value is non-empty. These rows are visible only for saved contacts,
                // so contactId is positive here.
                Intent compIntent = new Intent(this, ContactOtherEditActivity.class);
                compIntent.putExtra("contactId", contactId);
                compIntent.putExtra("detail_edit_jump", 1);
                if (!TextUtils.isEmpty(contact.getCompany())) {
                    compIntent.putExtra("has_content", true);
                }
                startActivity(compIntent);
                break;

            case R.id.detail_edit_note_btn:
                Intent noteIntent = new Intent(this, ContactOtherEditActivity.class);
                noteIntent.putExtra("contactId", contactId);
                noteIntent.putExtra("detail_edit_jump", 2);
                if (!TextUtils.isEmpty(contact.getNote())) {
                    noteIntent.putExtra("has_content", true);
                }
                startActivity(noteIntent);
                break;
		}
	}

    /**
     * Confirming dismisses the dialog first, then checks login. A saved contact sends all its
     * numbers comma-joined from numbersBuilder; a bare number sends the phone with spaces removed.
     */
    private void showBlacklistDialog() {
        View layout = View.inflate(context, R.layout.dialog_contact_restore, null);
        final Dialog dialog = DialogUtil.createDialog(context, layout);
        TextView titleText = (TextView) layout.findViewById(R.id.dialog_title);
        // The dialog layout is reused from the restore dialog, so the title, message and confirm
        // text are all overwritten here.
        titleText.setText("添加到黑名单");
        TextView messageText = (TextView) layout.findViewById(R.id.dialog_restore_text_view);
        messageText.setText("确定要将" + titleView.getText().toString() + "加入电话黑名单吗？你将不会收到此联系人的微微来电和微微消息");
        TextView confirmButton = (TextView) layout.findViewById(R.id.dialog_edit_confim_btn);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!LoginChecker.isLoggedIn(context)) {
                    LoginChecker.showLoginPrompt(context);
                } else {
                    if (contactId > 0) {
                        addToBlacklist(String.valueOf(numbersBuilder));
                    } else {
                        addToBlacklist(phone.replace(" ", ""));
                    }
                }
            }
        });

        TextView cancelButton = (TextView) layout.findViewById(R.id.dialog_edit_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void addToBlacklist(final String callId) {
        // Without a network connection only a toast is shown and no request is made.
        if (NetworkUtil.isNetworkAvailable(context)) {
            BaseAsyncTask task = new BaseAsyncTask(context) {
                @Override
                protected String doInBackground(Object... params) {
                    String logUrl = UrlBuilder.build(ApiUrls.BLACKLIST_URL);
                    // Runs off the main thread; spaces are stripped again so the digest and the
                    // caller field use the same text.
                    String result = HttpHelper.post(logUrl, buildBlacklistParams(callId.replaceAll(" ", "")), context);
                    Logger.debug("dj", "result:====" + result);
                    return result;
                }

                @Override
                protected void onResult(String result) {
                    // The progress dialog shown in onPreExecute is dismissed before the response
                    // is handled.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // An empty response shows nothing; otherwise the server's ErrMsg is shown
                    // whatever ErrNo is.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (TextUtils.equals(jsonObject.getString("ErrNo"), "0")) {
                            Toast.makeText(context, jsonObject.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
                        } else if (!TextUtils.equals(jsonObject.getString("ErrNo"), "0")) {
                            Toast.makeText(context, jsonObject.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The base class's onResult runs after the toast.
                    super.onResult(result);
                }

                @Override
                protected void onPreExecute() {
                    // Sets up and shows the spinner before the background call starts; the task is
                    // not cancelable by touching outside.
                    progressDialog.setMessage(getString(R.string.subscribe_progress_prompt2));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            };
            task.execute();
        } else {
            Toast.makeText(context, R.string.init_reg_not_net, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the blacklist request: action "add", called set to the user's own phone, caller set
     * to one number or a comma list, and Type "3".
     */
    public List<NameValuePair> buildBlacklistParams(String callId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String action = "add";
        String called = localPhone;
        String caller = callId;
        String userType = "3";
        params.add(new BasicNameValuePair("action", action));
        params.add(new BasicNameValuePair("called", called));
        params.add(new BasicNameValuePair("caller", caller));
        params.add(new BasicNameValuePair("Type", userType));
        // VaildCode is the digest of the four values joined by '&' plus a fixed suffix. For
        // example, called "13800001111" and caller "13900002222" give
        // "add&13800001111&13900002222&3" followed by the suffix; any change to a field or to the
        // order changes the code.
        String validCode = action + "&" + called + "&" + caller + "&" + userType + "<VALIDATE_SALT>";
        params.add(new BasicNameValuePair("VaildCode", StringUtil.digest(validCode)));
        return params;
    }
	
	/**
	 * Shows one row per number, with the formatted number, an account icon, a last-call marker and
	 * a call button.
	 */
	class ContactNumberAdapter extends BaseAdapter {
		private LayoutInflater inflater;
        private List<ContactNumber> contacts;

        public ContactNumberAdapter(Context c, List<ContactNumber> contacts) {
			inflater = LayoutInflater.from(c);
			this.contacts = contacts;
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_or_call_detail_item, null);
				holder = new ViewHolder();
				holder.numberView = (TextView) convertView.findViewById(R.id.detail_call_number);
				holder.callButton = (ImageView) convertView.findViewById(R.id.detail_call_btn);
				holder.weweIcon = (ImageView) convertView.findViewById(R.id.detail_wewe_icon);
				holder.lastLogIcon = (ImageView) convertView.findViewById(R.id.detail_last_log_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ContactNumber number = contacts.get(position);
			String imgPhone = number.getNumber();
			// 格式化联系人手机号码
			holder.numberView.setText(StringUtil.formatPhone(imgPhone));
			// Looks up the account for every row on each getView call, so the icon reflects the
			// current database.
			String weweId = HandlerUtil.dbUtil.getWeweIdByPhone(StringUtil.formatPhone(number.getNumber()));
			if (!TextUtils.isEmpty(weweId)) {
				holder.weweIcon.setVisibility(View.VISIBLE);
			} else {
				holder.weweIcon.setVisibility(View.GONE);
			}
			TextPaint paint = holder.numberView.getPaint();
			// 标记上次通话号码
			if (!TextUtils.isEmpty(latestNumber)) {
				if (latestNumber.equals(StringUtil.formatPhone(number.getNumber()))) {
					holder.lastLogIcon.setVisibility(View.VISIBLE);
					paint.setFakeBoldText(true);
				} else {
					holder.lastLogIcon.setVisibility(View.GONE);
					paint.setFakeBoldText(false);
				}
			} else {
				holder.lastLogIcon.setVisibility(View.GONE);
				paint.setFakeBoldText(false);
			}
			holder.callButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "clickcallbtn");
                    Logger.debug("zh", "call: " + number.getNumber());
                    // Dials the raw stored number, not the formatted one shown in the row.
                    CallManager.getInstance().call(number.getNumber(), context, false);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView numberView;
			ImageView callButton;
			ImageView weweIcon;
			ImageView lastLogIcon;
		}
	}

	/**
	 * Created on the main thread in onCreate, so it delivers messages on the main looper.
	 */
	public class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 3 is handled; it posts a full loadContactDetail through the activity's
			// handler, and any other message is ignored.
			switch (msg.what) {

			case 3:

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadContactDetail();
                    }
                });
				
				break;
			}
		}

	}
	
	/**
	 * Saves a fixed account id for a phone, then refreshes the cache for that id, so the next load
	 * sees the phone as having an account.
	 */
	class WeweIdSaveTask implements Runnable {	
		String phone;
		String code;

		WeweIdSaveTask(String phone, String code) {
			this.code = code;
			this.phone = phone;
		}

		@Override
		public void run() {
            DatabaseHelper dbUtil = HandlerUtil.dbUtil;
            // Uses the shared helper when it exists, otherwise a new one, and opens it if closed
            // before writing.
            if (dbUtil == null) {
                dbUtil = new DatabaseHelper(context);
            }

            if (!dbUtil.isOpen()) {
                dbUtil.open();
            }
            // The third argument is always 1 here.
            dbUtil.saveWeweId(phone, code, 1);
            ContactCache.refresh(context, code);
		}
	}
}
