/*
 * Shows the details screen for the phone number passed in the "PHONE" extra: contact name,
 * formatted number, region, avatar, signature, a call-log list and action buttons. onCreate opens
 * the databases shared through HandlerUtil and resolves the number to a jid. It then calls
 * loadContactByNumber, whose hasContact and favState results decide how the favourite and
 * add-contact buttons look, while the jid decides whether chat or invite is enabled. onClick
 * dispatches the buttons by view id, handing work to FavoriteTask, SMS and contact-insert intents,
 * ChattingActivity, WebActivity, CallManager or confirm dialogs. The handler is published through
 * HandlerUtil for the lifetime of the screen.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.db.CallLogDao;
import com.galtedex.wewe.model.ContactInfo;
import myobfuscated.DialogButton;
import myobfuscated.ActivityManager2;
import myobfuscated.ApiUrls;
import myobfuscated.CallManager;
import myobfuscated.ContactCache;
import myobfuscated.ContactInfo2;
import myobfuscated.DatabaseHelper;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.AvatarUtil;
import myobfuscated.DialogUtil;
import com.galtedex.wewe.utils.HandlerUtil;
import myobfuscated.LocationDbUtil;
import myobfuscated.StringUtil;
import com.galtedex.wewe.wiget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 通话详单页
 */
public class CallDetailsActivity extends Activity implements View.OnClickListener {
    
    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private final String tag = "CallDetailsActivity";
    /**
     * 返回按钮
     */
    private Button returnButton;
    /**
     * 头像
     */
    private CircleImageView photoView;
    /**
     * 显示名称
     */
    private TextView displayNameText;
    /**
     * 个性签名
     */
    private TextView signalText;
    /**
     * 通话记录按钮
     */
    private RelativeLayout callRecordButton;
    /**
     * 聊天按钮
     */
    private RelativeLayout chatButton;
    /**
     * 邀请按钮
     */
    private RelativeLayout inviteButton;
    /**
     * 收藏按钮
     */
    private RelativeLayout favButton;
    /**
     * Set by loadContactByNumber: true when the contacts query returned at least one match. It
     * drives the favourite button and the add-contact button.
     */
    private boolean hasContact = false;
    
    /**
     * 聊天图标
     */
    private ImageView chatIcon;
    /**
     * 邀请图标
     */
    private ImageView inviteIcon;
    /**
     * 收藏图标
     */
    private ImageView favIcon;
    
    private TextView chatText;
    private TextView inviteText;
    private TextView favText;
    
    /**
     * 电话号码
     */
    private TextView callNumberText;
    /**
     * 归属地
     */
    private TextView locationText;
    
    /**
     * Read from the "PHONE" intent extra in onCreate and used by every action and lookup on this
     * screen.
     */
    String phoneNumber;
    /**
     * Looked up from phoneNumber. When empty, chat is disabled and invite is enabled; when set,
     * the reverse.
     */
    private String jid;
    
    private RelativeLayout zhufuButton;
    private RelativeLayout callButton;
    
    private TextView cleanLogsButton;
    /**
     * Holds the id of the last contact matched in loadContactByNumber; stays 0 when none matched.
     */
    int contactId;
    
    CallLogAdapter callLogAdapter;
    public List contacts = new ArrayList<Object>();
    
    ListView callListView;
    
    SharedPreferences prefs;
    
    /**
     * 收藏状态 0:非收藏 1:收藏
     */
    private int favState = 0;
    /**
     * 如果号码不是联系人，显示加号
     */
    private ImageButton addContactButton;
    
    public CallLogDao callLogDao;
    
    /**
     * Stored in HandlerUtil.refreshCallDetailHandler at the end of onCreate, and cleared in
     * onDestroy only if it is still this instance.
     */
    public Handler handler = new CallDetailsHandler(this);
    
    private String accountUsername;
    
    /**
     * 根据号码，显示号码，联系人名称，收藏按钮状况
     */
    private void loadContactByNumber(String number) {
        // When several contacts share the number, the loop below overwrites the fields on each
        // pass, so the last match wins for the name, number, id and favState.
        ArrayList<ContactInfo> contactInfos = 
                HandlerUtil.dbUtil.queryContactsByNumber(number, getContentResolver());
        // No match: the raw number is shown as the name. favState keeps its earlier value.
        if (contactInfos.size() == 0) {
            displayNameText.setText(number);
            callNumberText.setText(StringUtil.formatPhone(number));
            hasContact = false;
        }
        for (ContactInfo contactInfo : contactInfos) {
            displayNameText.setText(contactInfo.getName());
            callNumberText.setText(StringUtil.formatPhone(contactInfo.getNumber()));
            contactId = contactInfo.getId();
            favState = contactInfo.getFavState();
            hasContact = true;
        }
        // Region lookup works on the formatted number and needs more than 7 characters; otherwise
        // the chat_user_isnull placeholder string is shown.
        String lc=StringUtil.formatPhone(number);
        String locationName;
        if(!TextUtils.isEmpty(lc)&&lc.length()>7){
        	// A leading 0 is read as an area code. For "02012345678" it first tries "20" and, if
        	// the lookup returns the placeholder string, retries with "201".
        	if(lc.startsWith("0")){
        		locationName = HandlerUtil.locationDbUtil.getLocationByAreaCode(lc.substring(1, 3));
           		if(getString(R.string.chat_user_isnull).equals(locationName))
           			locationName=HandlerUtil.locationDbUtil.getLocationByAreaCode(lc.substring(1, 4));
           	}else{
        		// Other numbers use their first 7 digits as a mobile prefix, e.g. "13812345678"
        		// gives "1381234".
        		locationName=HandlerUtil.locationDbUtil.getLocationByNumberPrefix(lc.substring(0, 7));
        	}
       		
       	}else{
       		locationName=getString(R.string.chat_user_isnull);
       	}
       	locationText.setText(locationName);
    }
    
    /**
     * 是否聊天按钮可以点击
     */
    private void setChatButtonEnabled(boolean isEnabled) {
        // Only clickability, icon and text colour change; onClick does not check this state
        // itself. The listener must already be set, because setOnClickListener makes a view
        // clickable again.
        if (isEnabled) {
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
     * isFav only matters when enabled. The disabled branch greys the button but leaves the label
     * text as it was.
     */
    private void setFavButtonState(boolean isEnabled, boolean isFav) {
        if (isEnabled) {
            favButton.setClickable(true);
            favText.setTextColor(getResources().getColor(R.color.text_skyblue));
            if (isFav) {
                favIcon.setImageResource(R.drawable.detail_fav_had_selected);
                favText.setText(getString(R.string.detail_cancel_fav_text));
            } else {
                favIcon.setImageResource(R.drawable.detail_fav_valid);
                favText.setText(getString(R.string.detail_fav_text));
            }
        } else {
            favButton.setClickable(false);
            favIcon.setImageResource(R.drawable.detail_fav_invalid);
            favText.setTextColor(getResources().getColor(R.color.grey));
        }
    }
    
    /**
     * 是否邀请按钮可以点击
     */
    private void setInviteButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            inviteButton.setClickable(true);
            inviteIcon.setImageResource(R.drawable.detail_invite_valid);
            inviteText.setTextColor(getResources().getColor(R.color.text_skyblue));
        } else {
            inviteButton.setClickable(false);
            inviteIcon.setImageResource(R.drawable.detail_invite_invalid);
            inviteText.setTextColor(getResources().getColor(R.color.grey));
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is used by both the contact-insert and invite intents. On return the
        // contact is reloaded, and the add button is hidden once the number belongs to a contact.
        // The result code is not checked.
        if (requestCode==1) {
            loadContactByNumber(phoneNumber);
            if(hasContact){
                addContactButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.call_detail_return_btn:
            onBackPressed();
            break;
        case R.id.call_detail_addcontact:
        	// With the CONTACT_READ_CONTROL preference false, a confirm dialog is shown instead,
        	// and AddContactListener handles the confirm button.
        	if(prefs.getBoolean("CONTACT_READ_CONTROL", false)){
	            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
	            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
	            // The insert screen opens only when the number is not already a contact; otherwise
	            // the tap does nothing.
	            if(!hasContact){
	                startActivityForResult(intent, 1);
	            }
        	}else{
        	 DialogUtil.showConfirmDialog(CallDetailsActivity.this,new DialogButton("", new AddContactListener(CallDetailsActivity.this)),
        			 new DialogButton("", null));
        	}
            break;
            
        case R.id.detail_call_record_btn:
            // Both branches open ChattingActivity with the number and the jump flag. The jid extra
            // is added only when one is known.
            if (!TextUtils.isEmpty(jid)) {
                Intent goChattingIntent = new Intent(this, ChattingActivity.class);
                goChattingIntent.putExtra("key_jid", jid);
                goChattingIntent.putExtra("number", phoneNumber);
                goChattingIntent.putExtra("jump_contact_or_call_detail_flag", "yes");
                startActivityForResult(goChattingIntent, 0);
            } else {
                Intent goChattingIntent = new Intent(this, ChattingActivity.class);
                goChattingIntent.putExtra("number", phoneNumber);
                goChattingIntent.putExtra("jump_contact_or_call_detail_flag", "yes");
                startActivityForResult(goChattingIntent, 0);
            }
            break;
        case R.id.detail_chat_btn:
            // Chat needs both a jid and a number; if either is missing, a failure toast is shown
            // instead.
            if (TextUtils.isEmpty(jid) || TextUtils.isEmpty(phoneNumber)) {
                Toast.makeText(this, R.string.contact_detail_failtrue, Toast.LENGTH_SHORT).show();
            } else {
                Intent goChattingIntent = new Intent(this, ChattingActivity.class);
                goChattingIntent.putExtra("key_jid", jid);
                goChattingIntent.putExtra("key_phone_number", phoneNumber);
                startActivityForResult(goChattingIntent, 0);
            }
            break;
        case R.id.detail_invite_btn:
           	// An empty number shows a toast and leaves the switch early.
           	if(TextUtils.isEmpty(phoneNumber)){
           		Toast.makeText(this, R.string.contact_detail_invite_failtrue, Toast.LENGTH_SHORT).show();
           		break;
           	}
            Intent inviteIntent = new Intent(Intent.ACTION_VIEW);  
            inviteIntent.putExtra("address", phoneNumber);
            String smg;
            // The SMS body comes from the first entry of WeweApplication.contactList when that
            // list has items. Otherwise it comes from the "defalut_shareMsgContent" preference,
            // which is null if unset.
            smg=(WeweApplication.contactList != null && WeweApplication.contactList.size() > 0)?WeweApplication.contactList.get(0).getShareMsgContent():prefs.getString("defalut_shareMsgContent", null);
            inviteIntent.putExtra("sms_body", smg);
            inviteIntent.setType("vnd.android-dir/mms-sms");
            // Request code 1 makes onActivityResult reload the contact after the SMS screen
            // closes.
            startActivityForResult(inviteIntent, 1);
            break;
        case R.id.detail_fav_btn:
        // 判断是否收藏
            if (favState == 0) {//没有收藏
                setFavButtonState(true, true);
                new FavoriteTask(CallDetailsActivity.this, this, 1).execute(new Object());
                favState = 1;
            } else {
                setFavButtonState(true, false);
                new FavoriteTask(CallDetailsActivity.this, this, 0).execute(new Object());
                favState = 0;
            }
            break;
            
        case R.id.detail_zhufu_btn:
            String number = StringUtil.formatPhone(phoneNumber);
            // Runs only when the formatted number is non-blank; otherwise the tap does nothing.
            if (null != number && !"".equals(number.trim())) {
                String url = ApiUrls.SONG_REQUEST_URL;
                
                String username = StringUtils.parseName(prefs.getString("account_username", ""));
                String password = prefs.getString("account_password", "");
                final String phone = prefs.getString("local_phone", "");
                // The query string carries the account name, platform, version code, password, a
                // digest of the username, password and a fixed suffix, the market code, the local
                // phone and the target number. WebActivity receives it together with
                // SONG_REQUEST_URL.
                String params = String
                        .format(
                                "type=%s&weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s&number=%s",
                                "点首歌", username,
                                "android", VersionUtil
                                        .getVersionCode(CallDetailsActivity.this,getClass()),
                                password, StringUtil.digest(username
                                        + password + "wewe^_^"), VersionUtil.getMarketCode(CallDetailsActivity.this, getClass()), phone,
                                number);
                
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", getString(R.string.more_senior_zhufu));
                intent.putExtra("param", params);
                intent.putExtra("url", url);
                startActivity(intent);
            }
            break;
            
        case R.id.detail_call_btn:
            CallManager.getInstance().dial(phoneNumber, this,false);
            
            break;
        case R.id.detail_clean_calllogs:
            // Shows a confirm dialog using the clear_calllog layout; ClearCallLogListener handles
            // the confirm button.
            DialogUtil.showConfirmDialog(CallDetailsActivity.this,R.layout.clear_calllog,new DialogButton("", new ClearCallLogListener(CallDetailsActivity.this)),new DialogButton("", null));
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.call_details);
        MainTabActivity.notifySubPageOpened();
        ActivityManager2.getInstance().addActivity(this);
        // The database helpers are static and shared through HandlerUtil. They are reused while
        // open and reopened otherwise, and they must be ready before the jid, contact and region
        // lookups below.
        if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
            HandlerUtil.dbUtil = new DatabaseHelper(this).open();
        }
        
        if (HandlerUtil.locationDbUtil == null || !HandlerUtil.locationDbUtil.isOpen()) {
            (HandlerUtil.locationDbUtil = new LocationDbUtil(this)).open();
        }
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // accountUsername is stored but not read later in this class.
        accountUsername = StringUtil.parseName(prefs.getString("account_username", ""));
        
        returnButton = (Button) findViewById(R.id.call_detail_return_btn);
        returnButton.setOnClickListener(this);
        photoView = (CircleImageView) findViewById(R.id.detail_photo);
        displayNameText = (TextView) findViewById(R.id.detail_disname);
        signalText = (TextView) findViewById(R.id.detail_signal);
        
        callRecordButton = (RelativeLayout) findViewById(R.id.detail_call_record_btn);
        callRecordButton.setOnClickListener(this);
        chatButton = (RelativeLayout) findViewById(R.id.detail_chat_btn);
        chatButton.setOnClickListener(this);
        inviteButton = (RelativeLayout) findViewById(R.id.detail_invite_btn);
        inviteButton.setOnClickListener(this);
        favButton = (RelativeLayout) findViewById(R.id.detail_fav_btn);
        favButton.setOnClickListener(this);
        
        chatIcon = (ImageView) findViewById(R.id.detail_chat_icon);
        chatText = (TextView) findViewById(R.id.detail_chat_text);
        inviteIcon = (ImageView) findViewById(R.id.detail_invite_icon);
        inviteText = (TextView) findViewById(R.id.detail_invite_text);
        favIcon = (ImageView) findViewById(R.id.detail_fav_icon);
        favText = (TextView) findViewById(R.id.detail_fav_text);
        callNumberText = (TextView) findViewById(R.id.call_detail_call_number);
        locationText = (TextView) findViewById(R.id.call_detail_location);
        
        zhufuButton = (RelativeLayout) findViewById(R.id.detail_zhufu_btn);
        zhufuButton.setOnClickListener(this);
        callButton = (RelativeLayout) findViewById(R.id.detail_call_btn);
        callButton.setOnClickListener(this);
        
        cleanLogsButton = (TextView) findViewById(R.id.detail_clean_calllogs);
        cleanLogsButton.setOnClickListener(this);
        addContactButton = (ImageButton) findViewById(R.id.call_detail_addcontact);
        addContactButton.setOnClickListener(this);
        callLogDao = new CallLogDao(this);
        
        // The number comes only from the intent, so every later lookup depends on the caller
        // setting "PHONE".
        phoneNumber = this.getIntent().getStringExtra("PHONE");
        jid = HandlerUtil.dbUtil.getWeweIdByPhone(phoneNumber);
        // This one number is mapped to a fixed jid, overriding the database lookup, so it always
        // gets the chat-enabled layout.
        if("10000000000".equals(phoneNumber)){
        	jid="69705";
        }
        if (!TextUtils.isEmpty(jid)) {
            ContactCache.refresh(this, jid);
        }
        
        // userInfo stays null when there is no jid or no stored record. AvatarUtil also receives
        // the number, so it has something to work from either way.
        ContactInfo2 userInfo = null;
        if (!TextUtils.isEmpty(jid)) {
            userInfo = HandlerUtil.dbUtil.getContactInfo(jid);
            if (userInfo != null) signalText.setText(userInfo.getSignature());
            setChatButtonEnabled(true);
            setInviteButtonEnabled(false);
        } else {
            setChatButtonEnabled(false);
            setInviteButtonEnabled(true);
        }
        
        photoView.setImageBitmap(AvatarUtil.getAvatar(userInfo, this, phoneNumber));
        
        // Must run before the favourite block below, because it sets hasContact and favState.
        loadContactByNumber(phoneNumber);
        
        callListView = (ListView) findViewById(R.id.call_detail_list);
        callLogAdapter = new CallLogAdapter(this, callLogDao, phoneNumber, callListView);
        // The call-log rows come from the adapter, which is built for this number and list view
        // before being attached.
        callLogDao.updateCallLogs(callLogAdapter.getCallLogs(), phoneNumber);
        callListView.setAdapter(callLogAdapter);
        
        // A non-contact gets a disabled favourite button and the visible add-contact button. A
        // favState other than 0 or 1 leaves the button as the layout defined it.
        if(!hasContact){
            setFavButtonState(false, false);
            addContactButton.setVisibility(View.VISIBLE);
        }else{
            if (favState == 0) {//没有收藏
                setFavButtonState(true, false);
            } else if(favState == 1){
                setFavButtonState(true, true);
            }        
        }

        // Set last, once all views and the adapter exist.
        HandlerUtil.refreshCallDetailHandler = handler;
    }
    
    @Override
    protected void onDestroy() {
        // Closes the adapter's cursor so it does not outlive the screen.
        if (callLogAdapter!=null && callLogAdapter.getCursor()!=null) {
            callLogAdapter.getCursor().close();
        }
        // Another details screen may have replaced the handler since, so it is cleared only if it
        // is still this one.
        if (HandlerUtil.refreshCallDetailHandler == handler) {
            HandlerUtil.refreshCallDetailHandler = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any loading dialog while the screen is hidden, then ends the analytics page
        // and session started in onResume.
        DialogUtil.dismissLoading();
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }
}
