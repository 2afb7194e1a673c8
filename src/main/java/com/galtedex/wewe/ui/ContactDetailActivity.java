/*
 * Shows one device contact's detail screen, listing each distinct phone number with its location
 * and row buttons for calling or opening a song-request web page, plus header actions for call
 * history, chat, SMS invite, favorite and delete. onCreate resolves the contact id and wewe id
 * from the intent, then loadContacts reads the contact's numbers from the shared HandlerUtil
 * databases. It splits them into all, wewe-linked and non-wewe lists, which the click handlers
 * later read. Reloads are posted through the handler field, either after an SMS invite returns
 * (request code 1) or when another component sends message 3 to the RefreshHandler registered in
 * HandlerUtil.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myobfuscated.Base64Helper;
import myobfuscated.ApiUrls;
import myobfuscated.ContactItem;
import myobfuscated.LocationDbUtil;
import myobfuscated.DialogButton;
import myobfuscated.CallMenuHeader;
import myobfuscated.ContactInfo2;
import myobfuscated.DialogCallback;
import myobfuscated.CallManager;
import myobfuscated.BaseAsyncTask;
import myobfuscated.AvatarUtil;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;
import myobfuscated.StringUtil;
import myobfuscated.ContactFetcher;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.ContactCache;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The static instance field points at the last created screen and is cleared in onDestroy only if
 * it still refers to this one.
 */
public class ContactDetailActivity extends Activity {

	private Context context;
	private ListView contactListView;
	/**
	 * Every ContentValues in these lists carries the keys number, phone_type and location.
	 * Wewe-linked entries also carry weweflag and wewenumber.
	 */
	private List<ContentValues> allContactValues; // 包含所有的联系人信息
	/**
	 * Holds one copy per wewe link, so a number linked to two wewe accounts appears twice with the
	 * same number.
	 */
	private List<ContentValues> weweContactValues; // 用以维护唯帷用户手机号的联系人
	private List<ContentValues> nonWeweContactValues; //用以维护非唯帷用户手机号的联系人
	private ContactAdapter adapter;
	private ImageView photoView;
	private TextView signalView, photoNameView;
	private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
	private String phoneNumber;
	private String weweId;
	private String contactUid;
	private TextView disNameView;
	/**
	 * Static, so it is shared by all instances; loadContacts resets it to "" and then sets it to
	 * the name of the last item read.
	 */
	private static String contactName;
	private Button returnButton;
	private RelativeLayout callRecordButton, chatButton, inviteButton,
			favButton;
	private ImageView chatIcon, inviteIcon, favIcon;
	private TextView chatText, inviteText, favText, deleteView;
	/**
	 * Taken from the starred value of the last item read. 0 means not a favorite, 1 means
	 * favorite, and the click handler treats any non-zero value as a favorite.
	 */
	private int favoriteState;
	private int contactId;
	private final String tag = "ContactDetailActivity";
	private static ContactDetailActivity instance;
	/**
	 * Starts true and is only recomputed inside loadContacts, so a contact with no numbers keeps
	 * whatever value it already had.
	 */
	private boolean isWeweUser = true; // 用以维护当前联系人是否为唯帷用户的标识
	private boolean hasWeweNumber = false; // 用以维护是否有唯帷号码的标识
	/**
	 * Limits the number lookup triggered from the chat button to one per screen instance.
	 */
	private boolean batchInviteSent = false;
	/**
	 * The account username run through StringUtil.encode; the multi-number invite later
	 * Base64-encodes its bytes into the SMS body.
	 */
	private String encodedUsername;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		ActivityManager2.getInstance().addActivity(this);
		context = this;
		instance = this;
		
		// The database helper is a static field shared with other screens, so it is reopened only
		// when missing or closed.
		if(HandlerUtil.dbUtil==null||!HandlerUtil.dbUtil.isOpen()) {
        	HandlerUtil.dbUtil = new DatabaseHelper(this).open();
        }
		
		// 注册联系人详情刷新的handler
        HandlerUtil.refreshContactDetailHandler=new RefreshHandler();
        
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        // Read once here, so a later change to account_username does not reach invites sent from
        // this screen.
        encodedUsername = StringUtil.encode(prefs.getString("account_username", ""));
		contactListView = (ListView) findViewById(R.id.contact_detail_list_view);
		Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; the wewe id lookup just below runs with that
        // value.
        contactId = intent.getIntExtra("id", 0);
        phoneNumber = intent.getStringExtra("number");
        Logger.debug("zh", "detail___phone::::::::::::"+phoneNumber);
		weweId = HandlerUtil.dbUtil.getWeweId(contactId, getContentResolver());
		// When opened from a chat, both the contact id and the wewe id from the chat extras
		// replace the ones resolved above.
		if (intent.getIntExtra("extra_from_chat_contactid", 0) != 0) {
			contactId = intent.getIntExtra("extra_from_chat_contactid", 0);
			weweId = intent.getStringExtra("extra_from_chat_weweid");
		}
		if (!TextUtils.isEmpty(weweId)) {
			ContactCache.load(context, weweId);
		}
        // Must run before the widgets below are configured, because it fills isWeweUser,
        // favoriteState and contactName, which are read further down. contactListView is already
        // found above, so showContacts can attach its adapter.
        loadContacts();
        //  加载布局元素
        signalView = (TextView) findViewById(R.id.detail_signal);
        photoView = (ImageView) findViewById(R.id.detail_photo);
        photoNameView = (TextView) findViewById(R.id.detail_photo_name);
        returnButton = (Button) findViewById(R.id.contact_detail_return_btn);
        returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        disNameView = (TextView) findViewById(R.id.detail_disname);
        disNameView.setText(contactName);
        callRecordButton = (RelativeLayout) findViewById(R.id.detail_call_record_btn);
        chatButton = (RelativeLayout) findViewById(R.id.detail_chat_btn);
        inviteButton = (RelativeLayout) findViewById(R.id.detail_invite_btn);
        favButton = (RelativeLayout) findViewById(R.id.detail_fav_btn);
        chatIcon = (ImageView) findViewById(R.id.detail_chat_icon);
        chatText = (TextView) findViewById(R.id.detail_chat_text);
        inviteIcon = (ImageView) findViewById(R.id.detail_invite_icon);
        inviteText = (TextView) findViewById(R.id.detail_invite_text);
        favIcon = (ImageView) findViewById(R.id.detail_fav_icon);
        favText = (TextView) findViewById(R.id.detail_fav_text);
        deleteView = (TextView) findViewById(R.id.contact_detail_del);
        // The invite button gets a listener only in the non-wewe state; in the wewe state it is
        // just greyed out and has no action.
        if (!isWeweUser) {
        	setChatEnabled(false);
            setInviteEnabled(true);
            signalView.setVisibility(View.GONE);
            inviteButton.setOnClickListener(new View.OnClickListener() {

            	@Override
            	public void onClick(View v) {
            		if (nonWeweContactValues != null) {
	            		// With one number, the SMS is sent directly. Its body is the share text of
	            		// the first entry in WeweApplication.contactList, or the stored default
	            		// share text when that list is empty or null.
	            		if (nonWeweContactValues.size() == 1) {
	            			String number = nonWeweContactValues.get(0).getAsString("number");
	        				if(number==null||number.equals("")) {
	        					Toast.makeText(context, R.string.contact_detail_invite_failtrue, Toast.LENGTH_SHORT).show();
	        				}else {
		        				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		        				intent.putExtra("address", number);
		        				intent.putExtra("sms_body", WeweApplication.contactList != null && WeweApplication.contactList.size() > 0 ? WeweApplication.contactList.get(0).getShareMsgContent() : prefs.getString("defalut_shareMsgContent", null));
		        				intent.setType("vnd.android-dir/mms-sms");
		        				startActivityForResult(intent, 1);
	        				}
	            		} else  {
	            			List<DialogButton> buttons = new ArrayList<DialogButton>();
	            			// Runs one step past the end so the last button is a cancel entry with
	            			// no callback. For example, two numbers give three buttons.
	            			for(int i = 0; i <= nonWeweContactValues.size(); i++) {
	            				if(i == nonWeweContactValues.size()) {
	            					DialogButton button = new DialogButton(getString(R.string.cancle),null);
		            				buttons.add(button);
	            				}else {
		            				final String number  = nonWeweContactValues.get(i).getAsString("number");
		            				DialogButton button = new DialogButton(number,new DialogCallback() {
		            					
		            					@Override
		            					public void onClick() {
		            						if(number==null||number.equals("")) {
		            	    					Toast.makeText(context, R.string.contact_detail_invite_failtrue, Toast.LENGTH_SHORT).show();
		            	    				}else {
		            		    				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		            		    				intent.putExtra("address", number);
		            		    				// The multi-number path builds its body differently
		            		    				// from the single-number path: it appends the Base64
		            		    				// form of encodedUsername to the invite text.
		            		    				intent.putExtra("sms_body", getString(R.string.wewe_invite_message)+Base64Helper.encode(encodedUsername.getBytes()));
		            		    				intent.setType("vnd.android-dir/mms-sms");
		            		    				// Request code 1 makes onActivityResult reload the
		            		    				// contact when the SMS screen returns.
		            		    				startActivityForResult(intent, 1);
		            	    				}
		            					}
		            				});
		            				buttons.add(button);
	            				}
	            			}
	            			DialogUtil.showMenuDialog(context,new CallMenuHeader(getString(R.string.contact_detail_choice_text)),buttons);
	            		}
            		}
            	}
            });
        } else {
            setChatEnabled(true);
            setInviteEnabled(false);
        }
        //  点击“通话记录”
        callRecordButton.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				if (allContactValues != null && allContactValues.size() > 0) {
					// For a single entry the number is passed through StringUtil.formatPhone
					// first. The multi-entry dialog below passes the raw stored number.
					if (allContactValues.size() == 1) {
						final String weweNumber = allContactValues.get(0).getAsString("wewenumber");
						final String number = StringUtil.formatPhone(allContactValues.get(0).getAsString("number"));
						if (!TextUtils.isEmpty(number)) {
							// The jid extra is added only when this number has a wewe link, so
							// ChattingActivity receives either both number and jid, or the number
							// alone.
							if (!TextUtils.isEmpty(weweNumber)) {
								Intent intent = new Intent(ContactDetailActivity.this, ChattingActivity.class);
								intent.putExtra("key_jid", weweNumber);
								intent.putExtra("number", number);
								intent.putExtra("jump_contact_or_call_detail_flag", "yes");
								startActivityForResult(intent, 0);
							} else {
								Intent intent = new Intent(ContactDetailActivity.this, ChattingActivity.class);
								intent.putExtra("number", number);
								intent.putExtra("jump_contact_or_call_detail_flag", "yes");
								startActivityForResult(intent, 0);
							}
							// Closes this screen right after starting the chat screen, so its
							// result is never delivered back here.
							finish();
						} else {
							Toast.makeText(context, "电话号码不能为空！", Toast.LENGTH_SHORT).show();
						}
					} else {
						List<DialogButton> buttons = new ArrayList<DialogButton>();
						for(int i = 0; i <= allContactValues.size(); i++) {
							if(i == allContactValues.size()) {
								DialogButton button = new DialogButton(getString(R.string.cancle),null);
								buttons.add(button);
							} else {
								final String weweNumber = allContactValues.get(i).getAsString("wewenumber");
	        					final String number  = allContactValues.get(i).getAsString("number");
	        					DialogButton button = new DialogButton(number,new DialogCallback() {
	        						
	        						@Override
	        						public void onClick() {
										if (!TextUtils.isEmpty(number)) {
											if (!TextUtils.isEmpty(weweNumber)) {
												Intent intent = new Intent(ContactDetailActivity.this, ChattingActivity.class);
												intent.putExtra("key_jid", weweNumber);
												intent.putExtra("number", number);
												intent.putExtra("jump_contact_or_call_detail_flag", "yes");
												startActivityForResult(intent, 0);
											} else {
												Intent intent = new Intent(ContactDetailActivity.this, ChattingActivity.class);
												intent.putExtra("number", number);
												intent.putExtra("jump_contact_or_call_detail_flag", "yes");
												startActivityForResult(intent, 0);
											}
											finish();
										} else {
											Toast.makeText(context, "电话号码不能为空！", Toast.LENGTH_SHORT).show();
										}
	        						}
	        					});
	        					buttons.add(button);
							}
						}
	        			DialogUtil.showMenuDialog(context,new CallMenuHeader(getString(R.string.contact_detail_choice_text)),buttons);
					}
				} else {
					Toast.makeText(context, "无联系人信息，无法使用此功能！", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        //  点击“聊天”
        chatButton.setOnClickListener(new View.OnClickListener() {
        	
			@Override
        	public void onClick(View v) {
				MobclickAgent.onEvent(context, "clickmessage");
				// The wewe path opens a chat only when both the wewe number and the phone number
				// are non-empty; otherwise the tap silently does nothing.
				if (hasWeweNumber) {
					if (weweContactValues != null) {
						if (weweContactValues.size() == 1) {
							final String weweNumber = weweContactValues.get(0).getAsString("wewenumber");
							final String number = weweContactValues.get(0).getAsString("number");
							if (!TextUtils.isEmpty(weweNumber) && !TextUtils.isEmpty(number)) {
								Intent intent = new Intent(ContactDetailActivity.this, ChattingActivity.class);
								intent.putExtra("key_jid", weweNumber);
								intent.putExtra("key_phone_number", number);
								startActivityForResult(intent, 0);
							}
						} else {
							List<DialogButton> buttons = new ArrayList<DialogButton>();
							for(int i = 0; i <= weweContactValues.size(); i++) {
								if(i == weweContactValues.size()) {
									DialogButton button = new DialogButton(getString(R.string.cancle),null);
									buttons.add(button);
								} else {
									final String weweNumber = weweContactValues.get(i).getAsString("wewenumber");
									final String number  = weweContactValues.get(i).getAsString("number");
									DialogButton button = new DialogButton(number,new DialogCallback() {
										
										@Override
										public void onClick() {
											if (!TextUtils.isEmpty(weweNumber) && !TextUtils.isEmpty(number)) {
												Intent intent = new Intent(ContactDetailActivity.this, ChattingActivity.class);
												intent.putExtra("key_jid", weweNumber);
												intent.putExtra("key_phone_number", number);
												startActivityForResult(intent, 0);
											}
										}
									});
									buttons.add(button);
								}
							}
							DialogUtil.showMenuDialog(context,new CallMenuHeader(getString(R.string.contact_detail_choice_text)),buttons);
						}
					}
				} else {
					// Without a wewe link, the formatted non-wewe numbers are handed to
					// ContactFetcher.queryNumbers. The flag set afterwards limits this to once per
					// screen even when the list is empty.
					if (!batchInviteSent) {
						ArrayList<String> numList = new ArrayList<String>();//WEWE号码集合
						int size = nonWeweContactValues.size();
						for(int i=0;i<size;i++){
							numList.add(StringUtil.formatPhone(nonWeweContactValues.get(i).getAsString("number")));
						}
						if(numList.size()>0){
							ContactFetcher fetcher = new ContactFetcher(context);
							fetcher.queryNumbers(numList);
						}
						batchInviteSent = true;
					}
				}
			}
		});
        //  点击“收藏”
        if (favoriteState == 0) {
        	updateFavView(false);
        } else if (favoriteState == 1) {
        	updateFavView(true);
        }
        favButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view is updated before the asynchronous write in setFavorite finishes, so
				// the button reflects the new state at once.
				int previousState=favoriteState;
				if (favoriteState == 0) {
					updateFavView(true);
					setFavorite(1);
	        		favoriteState = 1;
				} else {
					updateFavView(false);
					setFavorite(0);
					favoriteState = 0;
				}
				// The toggle maps 0 to 1 and every other value to 0. The flag written here sits in
				// the default shared preferences, where other screens can read it.
				if(previousState!=favoriteState) {
					prefsEditor.putBoolean("isrefresh", true);
					prefsEditor.commit();
				}
			}
		});
        deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogButton confirmBtn = new DialogButton("", new DialogCallback() {
					
					@Override
					public void onClick() {
						// The deletion runs on a new thread. finish is called before the delete
						// starts, so this screen closes without waiting for the result.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								finish();
								deleteContact(contactId);
							}
						}).start();
					}
				});
				// Passing null as the callback gives a button that only closes the dialog, the
				// same convention the menu dialogs use for cancel.
				DialogButton cancelBtn = new DialogButton("",null);
				DialogUtil.showConfirmDialog(context,R.layout.contact_detail_delete,confirmBtn,cancelBtn);
			}
		});
	}
	
	/**
	 * 设置“聊天”的状态
	 * @param enabled 可用与不可用
	 */
	public void setChatEnabled(boolean enabled) {
		// Besides the colours, this toggles clickability, which decides whether the chat listener
		// can fire.
		if (enabled) {
			chatButton.setClickable(true);
        	chatIcon.setImageResource(R.drawable.detail_chat_valid);
        	chatText.setTextColor(getResources().getColor(R.color.text_skyblue));
		} else {
			chatButton.setClickable(false);
        	chatIcon.setImageResource(R.drawable.detail_chat_invalid);
        	chatText.setTextColor(getResources().getColor(R.color.grey));
		}
		
	}
	
	/**
	 * 设置“邀请”的状态
	 * @param enabled 可用与不可用
	 */
	public void setInviteEnabled(boolean enabled) {
		if (enabled) {
			inviteButton.setClickable(true);
        	inviteIcon.setImageResource(R.drawable.detail_invite_valid);
        	inviteText.setTextColor(getResources().getColor(R.color.text_skyblue));
		} else {
			inviteButton.setClickable(false);
        	inviteIcon.setImageResource(R.drawable.detail_invite_invalid);
        	inviteText.setTextColor(getResources().getColor(R.color.grey));
		}
		
	}
	
	/**
	 * 更新收藏按钮状态
	 * @param isFavorite 是收藏还是非收藏
	 */
	public void updateFavView(boolean isFavorite) {
		if (isFavorite) {
			favIcon.setImageResource(R.drawable.detail_fav_had_selected);
			favText.setText(getString(R.string.detail_cancel_fav_text));
		} else {
			favIcon.setImageResource(R.drawable.detail_fav_valid);
			favText.setText(getString(R.string.detail_fav_text));
		}
	}
	
	/**
	 * Rebuilds all three lists from scratch on each call and rebinds the list view. It also
	 * recomputes contactName, favoriteState, contactUid, isWeweUser and hasWeweNumber. Any
	 * exception is printed and leaves the lists as far as they were filled.
	 */
	private void loadContacts(){
		// The location database is opened from the raw phoneland resource on first use and shared
		// through HandlerUtil.
		if (HandlerUtil.locationDbUtil == null || !HandlerUtil.locationDbUtil.isOpen()) {
			HandlerUtil.locationDbUtil = new LocationDbUtil(context, R.raw.phoneland).open();
		}
		contactName = "";
		allContactValues = new ArrayList<ContentValues>();
		weweContactValues = new ArrayList<ContentValues>();
		nonWeweContactValues = new ArrayList<ContentValues>();
		try {
			// Items with the same number string are reduced to the first occurrence before any
			// values are built.
			ArrayList<ContactItem> contactList = removeDuplicateNumbers(
					HandlerUtil.dbUtil.getContactItems((long) contactId,
							context.getContentResolver()));
			for (ContactItem c : contactList) {
				ContentValues values = new ContentValues();
				contactName = c.getName();
				favoriteState = c.getStarred();
				contactUid = c.getUid();
				values.put("number", c.getNumber());
				values.put("phone_type", c.getPhoneType());
				String tempNumber = StringUtil.formatPhone(c.getNumber());
				String location = "";
				// 根据号码前缀查询归属地
				if(TextUtils.isEmpty(tempNumber)||tempNumber.length()<=7){
					location = getString(R.string.chat_user_isnull);
				}else{
					// An international number is tried against area-code names for its first 3,
					// then 4, 5 and 6 characters, stopping at the first non-empty name. For
					// "008613800000000", "008" is tried first, then "0086".
					if (tempNumber.startsWith("00")) {
						location = StringUtil.getAreaCodeName(tempNumber.substring(0, 3), context);
						if (TextUtils.isEmpty(location)) {
							location = StringUtil.getAreaCodeName(tempNumber.substring(0, 4), context);
							if (TextUtils.isEmpty(location)) {
								location = StringUtil.getAreaCodeName(tempNumber.substring(0, 5), context);
								if (TextUtils.isEmpty(location)) {
									location = StringUtil.getAreaCodeName(tempNumber.substring(0, 6), context);
								}
							}
						}
					} else if (tempNumber.startsWith("0")) {
						// For a domestic trunk prefix, the two digits after the 0 are tried first.
						// The three-digit code is tried only when the first lookup returns the
						// chat_user_isnull text, so that text serves as the not-found marker.
						location = HandlerUtil.locationDbUtil.getLocationByAreaCode(tempNumber.substring(1, 3));
						if(getString(R.string.chat_user_isnull).equals(location)){
							location = HandlerUtil.locationDbUtil.getLocationByAreaCode(tempNumber.substring(1, 4));
						}
					} else {
						// Mobile-style numbers are looked up by their first seven digits, for
						// example "1381234" from "13812345678".
						location = HandlerUtil.locationDbUtil.getLocationByNumberPrefix(tempNumber.substring(0, 7));
					}
				}
				values.put("location", location);
				ArrayList<ContactItem> weweContactList = HandlerUtil.dbUtil.getWeweContacts(c.getNumber());//获取跟这个号码相关的wewe号码
				for (ContactItem w : weweContactList) {
					// The same values object is overwritten for each wewe link and copied into
					// weweContactValues. The entry added to allContactValues therefore keeps only
					// the last link's weweflag and wewenumber.
					values.put("weweflag", w.getWeweFlag());
					values.put("wewenumber", w.getWeweNumber());
					weweContactValues.add(new ContentValues(values));
					hasWeweNumber = true;
					isWeweUser = true;
				}
				// isWeweUser stays true once any earlier number had a link: a non-wewe number only
				// copies hasWeweNumber, which is never reset to false here.
				if (weweContactList.size() == 0) {
					isWeweUser = hasWeweNumber;
					nonWeweContactValues.add(values);
				}
				allContactValues.add(values);
			}
			
			showContacts(allContactValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 填充变量到ListView中
	 * @param value 包含电话号码，归属地的对象
	 */
	private void showContacts(List<ContentValues> value){
    	// A new adapter is built on each load, wrapping the list passed in without copying it.
    	adapter = new ContactAdapter(this, value);
    	contactListView.setAdapter(adapter);
	}
	
	//	Adapter
	class ContactAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<ContentValues> values;

		public ContactAdapter(Context context, List<ContentValues> v) {
			inflater = LayoutInflater.from(context);
			values = v;
		}
		
		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int position) {
			return values.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {
			TextView numberView, locationView;
			RelativeLayout zhufuButton,callButton;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard view recycling: the holder is created once per inflated row and reused
			// through the row's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_detail_item,
						null);
				holder = new ViewHolder();
				holder.numberView = (TextView) convertView.findViewById(R.id.contact_detail_call_number);
				holder.locationView = (TextView) convertView.findViewById(R.id.contact_detail_location);
				holder.zhufuButton = (RelativeLayout) convertView.findViewById(R.id.detail_zhufu_btn);
				holder.callButton = (RelativeLayout)convertView.findViewById(R.id.detail_call_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ContentValues value = values.get(position);
			holder.numberView.setText(StringUtil.formatPhone(value.getAsString("number")));
			holder.locationView.setText(value.getAsString("location"));
			// Listeners are replaced on every bind, so a recycled row always acts on the number of
			// its current position.
			holder.zhufuButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openSongRequestPage(value.getAsString("number"));
				}
			});
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "clickcallbtn");
					Logger.debug("zh", "call: " + value.getAsString("number"));
					// The raw stored number is dialled, not the formatted one shown in the row.
					CallManager.getInstance().call(value.getAsString("number"), context,false);
				}
			};
			holder.callButton.setOnClickListener(listener);
			return convertView;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// WeweApplication.mediaFlagX is true only while this screen is between onResume and
		// onPause.
		WeweApplication.mediaFlagX = false;
		DialogUtil.dismissLoading();
		MobclickAgent.onPageEnd("ContactDetailActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		WeweApplication.mediaFlagX = true;
		ContactInfo2 contactInfo = null;
		if (!TextUtils.isEmpty(weweId)) {
			contactInfo = HandlerUtil.dbUtil.getContactInfo(weweId);
		}
		// The avatar is redrawn on each resume; with no wewe id, contactInfo stays null and only
		// the phone number is given to AvatarUtil.
		photoView.setImageBitmap(AvatarUtil.createAvatar(contactInfo, context, phoneNumber));
		String dn = "";
		// When the stored avatar is longer than 10 bytes, the initials text stays empty. Otherwise
		// initials are derived from contactName.
		if(contactInfo!=null&&contactInfo.getAvatar()!=null&&contactInfo.getAvatar().length>10){
		}else {
			dn = contactName.replaceAll(" ", "");
			if(!TextUtils.isEmpty(dn)){
				// A letters-and-digits name gives its first two characters ("Tom Lee" becomes
				// "TomLee", then "To"), or its only character. Any other name gives its last
				// character, for example the last Han character of a Chinese name.
				Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
				Matcher isNum = pattern.matcher(dn);
				if( isNum.matches() ){
					if(dn.length()>1){
						dn = dn.substring(0,2);
					}else {
						dn = dn.substring(0,1);
					}
				}else {
					dn = dn.substring(dn.length()-1, dn.length());
				}
			}
		}
		photoNameView.setText(dn);
		if (contactInfo != null && contactInfo.getSignature() != null) {
			signalView.setText(contactInfo.getSignature());
		}
		MobclickAgent.onPageStart("ContactDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WeweApplication.mediaFlagX = false;
		//取消注册handler
		  HandlerUtil.refreshContactDetailHandler=null;
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * 设置联系人收藏状态
	 * @param favorite 0为取消收藏，其他为收藏
	 */
	public void setFavorite(final int favorite){
		// The contact row is updated off the UI thread. Any non-zero argument is written as
		// starred = 1, and the empty onResult means completion is not reported back.
		new BaseAsyncTask(this){
			@Override
			protected Object doInBackground(Object[] params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}

			@Override
			protected String runInBackground(Object... params) {
				ContentValues values = new ContentValues(1);
				if (favorite == 0) {
					values.put(ContactsContract.CommonDataKinds.Phone.STARRED, 0);
					
					getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), values, null,null);
				} else {
					values.put(ContactsContract.CommonDataKinds.Phone.STARRED, 1);
					getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), values, null,null);
				}
				return null;
			}

			@Override
			protected void onResult(String result) {
			}
		}.execute(new Object());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Only request code 1, the SMS invite, triggers a reload; chat screens are started with
		// code 0 and ignored here.
		if (requestCode == 1) {
              handler.sendEmptyMessage(0);
        }
	}
	
	/**
	 * Both reload paths post a Runnable to this handler, so loadContacts and the view updates run
	 * on the main thread.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						loadContacts();
						disNameView.setText(contactName);
					}
				});
				break;
			}
		}
	};
	/**
	 * 
	* @Description: 去除重复的号码 
	* @param list
	* @return ArrayList<ContactItem>
	 */
	public ArrayList<ContactItem> removeDuplicateNumbers(ArrayList<ContactItem> list){
		// Compares exact number strings, so "13800000000" and "138 0000 0000" both survive. The
		// input list is cleared and refilled, and the same list object is returned.
		Set<String> set = new HashSet<String>();
		List<ContactItem> newList = new ArrayList<ContactItem>();
		for (ContactItem cur : list) {
			if (set.add(cur.getNumber())) {
				newList.add(cur);
			}
		}
		list.clear();
		list.addAll(newList);
		return list;
	}
	/**
	 * 删除联系人
	 */
	public void deleteContact(long contactID) {
		Logger.info("zh", "contactID:" + contactID);
		// Reads every data row of the contact and takes its raw contact id, so a raw contact with
		// several rows yields repeated ids.
		Cursor cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] { "raw_contact_id" }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactID, null, null);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        try {
        if (cur.moveToFirst()) {
            do {
            	long RAW_CONTACT_ID = cur.getLong(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
            	Logger.info("zh", "RAW_CONTACT_ID:" + RAW_CONTACT_ID);
                // ops grows across iterations, and each pass applies the whole list built so far.
                // Failures of applyBatch are swallowed and the loop continues.
                ops.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, RAW_CONTACT_ID)).build());
                try {
                	context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops); // Apply the changes
                } catch (Exception ex) {
                    
                }
            } while (cur.moveToNext());
        }
        } finally {
            // The cursor is closed even when the loop throws.
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
	}
	/**
	 * Registered in HandlerUtil by onCreate. Message 3 reloads the contact and then updates the
	 * header through refreshDetailView.
	 */
	public class RefreshHandler extends Handler
	  {
	    @Override
	    public void handleMessage(Message msg)
	    {
	      switch (msg.what)
	      {
	      case 3:
	    	  handler.post(new Runnable() {
					
	  				@Override
	  				public void run() {
	  					loadContacts();
	  					refreshDetailView();
					}
				});
	        break;
	      }
	    }
	  }
	/**
	 * 更新联系人信息
	 */
	public void refreshDetailView() {
		// Only switches the buttons toward the wewe state; a contact that is not a wewe user keeps
		// its current button state.
		if (isWeweUser) {
            setInviteEnabled(false);
            setChatEnabled(true);
            signalView.setVisibility(View.VISIBLE);
        }
		if (weweContactValues.size() > 0) {
			// Uses the first wewe link only; this local value shadows the weweId field, which
			// stays unchanged.
			String weweId = weweContactValues.get(0).getAsString("wewenumber");
			ContactInfo2 contactInfo = null;
			if (!TextUtils.isEmpty(weweId)) {
				contactInfo = HandlerUtil.dbUtil.getContactInfo(weweId);
			}
			if(contactInfo!=null&&contactInfo.getAvatar()!=null&&contactInfo.getAvatar().length>10){
				photoNameView.setText("");
			}
			photoView.setImageBitmap(AvatarUtil.createAvatar(contactInfo, context, phoneNumber));
			if (contactInfo != null && contactInfo.getSignature() != null) {
				signalView.setText(contactInfo.getSignature());
			}
		}
	}
	
	/**
	 * 打开加为点首歌的页面 
	 * @param number 被点歌者手机号码
	 */
	public void openSongRequestPage(String number) {
		// Blank numbers open nothing.
		if(StringUtil.isBlank(number)){
			return;
		}
		String weweid = StringUtils.parseName(prefs.getString("account_username", ""));
		String pwd = prefs.getString("account_password", "");
		String plat = "android";
		String ver = String.valueOf(VersionUtil.getVersionCode(context, getClass()));
		// The validate value is StringUtil.digest of the wewe id, the stored password and a fixed
		// suffix. The page receives the password both in plain form and inside this digest.
		String validate = StringUtil.digest(weweid+pwd + "wewe^_^");
		String mode = "点首歌";
		String channel = VersionUtil.getMarketCode(context, getClass());
		String fromNumber = prefs.getString("local_phone","");
		// Values are inserted as is by String.format with no URL encoding, so characters such as &
		// inside a value would split the query.
		String param = String.format("type=%s&weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s&number=%s", mode,weweid,plat,ver,pwd,validate,channel,fromNumber,number);
		Intent intent = new Intent(context,WebActivity.class);
		intent.putExtra("title", getString(R.string.more_senior_zhufu));
		intent.putExtra("param", param);
		intent.putExtra("url", ApiUrls.SONG_REQUEST_URL);
		startActivity(intent);
	}
}
