/*
 * Shows the device contacts as a list sorted by sort key, with a 27-slot letter index column and
 * an invite button. Contacts are loaded from the shared database helper on a background thread,
 * and only when the CONTACT_READ_CONTROL preference is set. refreshRunnable then runs on the main
 * thread, clears the adapter's caches and calls showContacts, which sorts the list, rebuilds the
 * ContactIndexer and wires scrolling, index touches and item clicks. Touching the index column
 * maps the finger's height to a slot, shows that letter in a toast layout and jumps the list to
 * that section. The invite button opens WebActivity with account details in a query string.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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

import myobfuscated.ActivityManager2;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ContactIndexer;
import myobfuscated.ContactItem;
import myobfuscated.ContactListAdapter;
import myobfuscated.DatabaseHelper;
import myobfuscated.Logger;
import myobfuscated.StringUtil;

import org.jivesoftware.smack.util.StringUtils;

public class ContactWeweActivity extends Activity {
	private Button returnButton;
	private TextView inviteButton;

    private Context context;
    private Handler handler;
   
    private SharedPreferences prefs;
    
    /**
     * Starts empty and is replaced as a whole by the background load.
     */
    private List<ContactItem> contacts = new ArrayList<ContactItem>();
    private ContactListAdapter contactAdapter;
    private ContactIndexer sectionIndexer;
    private LinearLayout indexerLayout,emptyView;
	private RelativeLayout sectionToastLayout;
	private TextView sectionToastText;
	/**
	 * One entry per index slot; its length of 27 matches letterMaxLength and the divisor in
	 * touchListener.
	 */
	private String letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Index slot touched last, -1 before any touch.
	 */
	private int lastLetterIndex = -1;
	/**
	 * List position saved when scrolling stops and restored by showContacts after a reload.
	 */
	public int firstVisiblePosition = 0;
	
    private String username,password;
    private String localPhone;
    
    private ListView contactsList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_wewe);
		context = this;
		handler = new Handler();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        ActivityManager2.getInstance().addActivity(this);
        
        // The database helper is a shared static field; it is created here if it was never made or
        // has been closed.
        if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
            HandlerUtil.dbUtil = new DatabaseHelper(context).open();
    	}
        
        // parseName keeps only the name part of the stored XMPP address.
        username = StringUtils.parseName(prefs.getString("account_username", null));
        password = prefs.getString("account_password", "");
        localPhone = prefs.getString("local_phone", "");
        
		returnButton = (Button)findViewById(R.id.contact_wewe_return_btn);
		returnButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
			
		});
		
		initViews();
		
		inviteButton = (TextView)findViewById(R.id.contact_wewe_invite_btn);
		inviteButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(context, "contactsharewewe");
				shareInvite();
			}
			
		});
	}
	
    /**
     * Builds the adapter and indexer before any data exists, so the list first shows the empty
     * view.
     */
    private void initViews() {
		emptyView = (LinearLayout)findViewById(R.id.contact_wewe_empty);
		
		inviteButton = (TextView)findViewById(R.id.contact_wewe_invite_btn);
		indexerLayout = (LinearLayout) this.findViewById(R.id.indexer_layout);
		contactsList = (ListView)findViewById(R.id.contacts_list);
		
		contactAdapter = new ContactListAdapter(this, contacts);
		contactsList.setAdapter(contactAdapter);
		contactsList.setEmptyView(emptyView);
		
		//初始化索引
        sectionIndexer = new ContactIndexer(contacts);
		contactAdapter.setIndexer(sectionIndexer);
        this.sectionToastLayout = (RelativeLayout)findViewById(R.id.section_toast_layout);
     	this.sectionToastText = (TextView)findViewById(R.id.section_toast_text);
     	TextView textView = null;
 		// Adds one centered TextView per character of letters; touchListener later reaches them by
 		// child index, so the order here fixes which letter each slot holds.
 		for(int i = 0; i < letters.length(); i++){
 			textView = new TextView(this);
 			textView.setText(letters.charAt(i) + "");
 			textView.setTextSize(12);
 			textView.setTextColor(Color.BLACK);
 			textView.setGravity(Gravity.CENTER);
 			textView.setPadding(2,0,0,0);
 			indexerLayout.addView(textView);
 		}
		// The load starts only if reading contacts is enabled and nothing is loaded yet.
		if(prefs.getBoolean("CONTACT_READ_CONTROL", false)){
			if(contacts.size() == 0){
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Assigns the field from the worker thread; the post hands the display
						// work to the main thread.
						contacts = HandlerUtil.dbUtil.getContacts(context);
						handler.post(refreshRunnable);
					}
			    }).start();
			}
		}
	}
    
    /**
     * Runs on the main thread after a load; with no contacts the index column is hidden.
     */
    Runnable refreshRunnable = new Runnable(){

		@Override
		public void run() {
			if(contacts.size() == 0){
				indexerLayout.setVisibility(View.GONE);
			}
			contactAdapter.numberCache.clear();
			contactAdapter.photoCache.clear();
			showContacts(contacts);
		}
    	
    };
    
	/**
	 * Does nothing unless CONTACT_READ_CONTROL is set. A non-empty list gets a fresh indexer, the
	 * scroll and index-touch listeners and the saved scroll position; an empty one only reaches
	 * the adapter, so the empty view stays visible.
	 */
	private void showContacts(List<ContactItem> _contactList){
		if(prefs.getBoolean("CONTACT_READ_CONTROL", false)){
			
			sortContacts(_contactList);
			
			if(_contactList !=null && _contactList.size()>0){
				contactAdapter.setContacts(_contactList);
				sectionIndexer = new ContactIndexer(_contactList);
    			contactAdapter.setIndexer(sectionIndexer);
    			// Clearing first leaves exactly one scroll listener attached after repeated
    			// reloads.
    			contactsList.setOnScrollListener(null);
            	contactsList.setOnScrollListener(scrollListener);
            	contactsList.setSelection(firstVisiblePosition);
            	indexerLayout.setOnTouchListener(touchListener);
			}else{
            	contactAdapter.setContacts(_contactList);
			}
			
			contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MobclickAgent.onEvent(context, "contactdetail");
	                ContactItem item = (ContactItem) parent.getItemAtPosition(position);
	                Intent intent = new Intent(ContactWeweActivity.this, ContactOrCallDetailActivity.class);
	                // The contact id is narrowed to int for the extra; come_page 2 tells the
	                // detail screen which page opened it.
	                intent.putExtra("id", (int) item.getContactId());
					intent.putExtra("name", item.getName());
					intent.putExtra("come_page", 2);
					startActivity(intent);
					Logger.d("zh", item.getName()+">>>contact_ID:"+item.getId());
	            }
	        });
		}
	}
	
	ListView.OnScrollListener scrollListener = new ListView.OnScrollListener(){
    	int lastPosition = -1;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//停止时，更新当前位置
			if(scrollState == 0){
               	// Runs only in state 0, the idle state, so the position is saved once scrolling
               	// stops; the index background is also cleared.
               	firstVisiblePosition = contactsList.getFirstVisiblePosition();
        		
            	indexerLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
               }
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
		
	};
	
	
	private View.OnTouchListener touchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float indexerHeight = indexerLayout.getHeight();
			float y = event.getY();
			int letterMaxLength = 27;
			// Dividing by about 1/27 turns the touch's fraction of the column height into one of
			// 27 slots: with a 540 px column and y = 100, 100/540 is about 0.185, times 27 gives
			// 5, the slot of E. Touches above or below the column give out-of-range values, which
			// are clamped next.
			int index = (int)(y/indexerHeight/0.037037037f);
			if(index < 0){
				index = 0;
			}else if(index > letterMaxLength - 1){
				index = letterMaxLength - 1;
			}
			//更新选中颜色
			if(lastLetterIndex != index){    				
				// Only the previous slot's background is reset, and only when the slot changes;
				// the new index is then remembered.
				if(-1 != lastLetterIndex){
					TextView t = (TextView)indexerLayout.getChildAt(lastLetterIndex);
					t.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				lastLetterIndex = index;
			}
			String group = String.valueOf(sectionIndexer.getSectionLetter(index));
			// Position of the first contact in the touched section, as reported by the indexer.
			int position = sectionIndexer.getPositionForSection(index);
	
			TextView selectedTextView = (TextView)indexerLayout.getChildAt(index);
			
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					indexerLayout.setBackgroundResource(R.drawable.letterslist_bg);
					sectionToastLayout.setVisibility(View.VISIBLE);
					sectionToastText.setText(group);
					contactsList.setSelection(position);
					break;
				// ACTION_UP clears the highlight and falls through to default, which hides the
				// toast; any other action, such as cancel, only hides it.
				case MotionEvent.ACTION_UP:
					indexerLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					sectionToastLayout.setVisibility(View.GONE);
				default:
					sectionToastLayout.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_MOVE:
					indexerLayout.setBackgroundResource(R.drawable.letterslist_bg);
					sectionToastLayout.setVisibility(View.VISIBLE);
					sectionToastText.setText(group);
					contactsList.setSelection(position);
					break;
	    		}
				// Consuming every event keeps the move and up events coming to this listener.
				return true;
		}
		
	};
	

	
	/**
	 * Sorts in place by the natural String order of the sort keys, which is case-sensitive; every
	 * item needs a non-null sort key.
	 */
	public void sortContacts(List<ContactItem> items){
        Collections.sort(items, new Comparator(){
            public int compare(Object object1, Object object2) {
                return compareContacts((ContactItem) object1, (ContactItem) object2);
            }
            public int compareContacts(ContactItem contact1, ContactItem contact2){
                String letter1 = contact1.getSortKey();
                String letter2 = contact2.getSortKey();
                return letter1.compareTo(letter2);
            }
        });
 	}
    
    /**
     * Opens the share page in WebActivity, passing the account name, the password, a digest of
     * both with a fixed suffix, the version and market codes and the local phone as a query
     * string.
     */
    private void shareInvite(){
		String param = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s",
				username,"android",VersionUtil.getVersionCode(this, getClass()),password,StringUtil.digest(username+password+"SALT_PLACEHOLDER"),VersionUtil.getMarketCode(this,getClass()),localPhone);
    	
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("key", "share_friend");
		// Uses the share URL of the first entry in the application-wide contact list when there is
		// one, otherwise the defalut_shareUrl preference.
		intent.putExtra("url", WeweApplication.contactList!=null && WeweApplication.contactList.size()>0?WeweApplication.contactList.get(0).getShareUrl():prefs.getString("defalut_shareUrl", null));
		intent.putExtra("param", param);
		intent.putExtra("web_title", getString(R.string.share_wewe));
		startActivity(intent);
    }
}
