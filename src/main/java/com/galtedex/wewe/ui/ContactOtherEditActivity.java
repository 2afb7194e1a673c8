/*
 * Edits one free-text field of a device contact, either the company (organization) or the note,
 * chosen by the launching intent. onCreate reads the contact id, the edit type and a flag saying
 * whether a value already exists. onResume resolves the raw contact id and loads the current text
 * through the contacts provider. The finish button writes the text back, updating the existing
 * data row when the flag is set and inserting a new one otherwise, then closes the screen.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtedex.wewe.R;

import myobfuscated.ActivityManager2;

public class ContactOtherEditActivity extends Activity implements View.OnClickListener{

	private Button returnButton;
	private TextView finishButton,titleView;
	private EditText contentEdit;
	
	/**
	 * Contact id from the intent, 0 when absent; used to look up both the raw contact and the
	 * current value.
	 */
	private long contactId;
	/**
	 * Raw contact id resolved in onResume; saveContent relies on it, so saving assumes onResume
	 * has already run.
	 */
	private int rawContactId;
	/**
	 * 1 selects the organization row and 2 the note row; any other value builds no MIME type
	 * filter.
	 */
	private int editType;
	private boolean hasContent;
	/**
	 * Set after the first onResume so that later resumes don't overwrite text the user has typed.
	 */
	private boolean contentLoaded;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_comp_note_edit);
		
		ActivityManager2.getInstance().addActivity(this);
		returnButton = (Button)findViewById(R.id.comp_note_return_btn);
		returnButton.setOnClickListener(this);
		finishButton = (TextView)findViewById(R.id.comp_note_finish_btn);
		finishButton.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.comp_note_title);
		
		contentEdit = (EditText) findViewById(R.id.comp_note_content);
		
		Intent _intent = getIntent();
		contactId = _intent.getLongExtra("contactId", 0);
		editType = _intent.getIntExtra("detail_edit_jump", 1);//编辑类型
		hasContent = _intent.getBooleanExtra("has_content", false);//判断之前是否有值的标志位
		
	}
	
    /**
     * Returns the raw contact id of the first Data row belonging to the contact, or 0 when there
     * is no row or the query throws.
     */
    public int queryRawContactId(String contactId) {
        // 根据contactId从data表中查询出相应的rawContactId
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
                    new String[] { ContactsContract.Data.RAW_CONTACT_ID }, 
                    ContactsContract.Data.CONTACT_ID + "=?",
                    new String[] { contactId }, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
 
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }
	
    /**
     * Returns DATA1 of the first Data row of the contact whose MIME type matches editType, e.g.
     * the company name when editType is 1; returns an empty string when nothing matches or the
     * query fails.
     */
    public String queryContactData(String contactId){
    	Cursor contactCursor = null;
		String[] columns = new String[] { ContactsContract.Data.DATA1 };
		String where;
		if(editType == 1){
			where = ContactsContract.CommonDataKinds.Organization.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'" ;
		}else if(editType == 2){
			where = ContactsContract.CommonDataKinds.Note.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'";
		}else{
			where = null;
		}
		where = where +" and " + ContactsContract.Data.CONTACT_ID + "=?";
		// The MIME type filter is joined with the contact id, which is bound as a selection
		// argument rather than concatenated.
		try {
			contactCursor = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					columns,
					where,
					new String[] { contactId }, null);
			if (contactCursor != null && contactCursor.getCount() > 0) {
				contactCursor.moveToFirst();
				
				return contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.DATA1));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(contactCursor !=null)
				contactCursor.close();
		}
		
		return "";
    }
    
    /**
     * Writes the edited text to the contacts provider; empty text is stored as an empty string
     * rather than null.
     */
    public void saveContent(){
    	ContentValues _values = new ContentValues();
    	if(hasContent){
    		String mimeWhere = null;
	    	if(editType == 1){
	    		_values.put(ContactsContract.CommonDataKinds.Organization.DATA1, TextUtils.isEmpty(contentEdit.getText().toString())?"":contentEdit.getText().toString());
	    		mimeWhere = ContactsContract.CommonDataKinds.Organization.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'";
	    	}else if(editType == 2){
	    		_values.put(ContactsContract.CommonDataKinds.Note.DATA1, TextUtils.isEmpty(contentEdit.getText().toString())?"":contentEdit.getText().toString());
	    		mimeWhere = ContactsContract.CommonDataKinds.Note.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'";
	    	}
	    	// Limits the update to rows of this raw contact with the chosen MIME type, so other
	    	// data kinds are untouched.
	    	String where = mimeWhere + " and " + ContactsContract.Data.RAW_CONTACT_ID + "=?";
			
			int flag = getContentResolver().update(ContactsContract.Data.CONTENT_URI, _values, where, 
					new String[] { String.valueOf(rawContactId) });
			// flag is the number of rows the provider updated, 0 when no matching row existed.
			Log.d("zh", "flag:"+flag);
    	}else{
	    	if(editType == 1){
	    		_values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
	    		_values.put(ContactsContract.CommonDataKinds.Organization.DATA1, TextUtils.isEmpty(contentEdit.getText().toString())?"":contentEdit.getText().toString());
	    	}else if(editType == 2){
	    		_values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
	    		_values.put(ContactsContract.CommonDataKinds.Note.DATA1, TextUtils.isEmpty(contentEdit.getText().toString())?"":contentEdit.getText().toString());
	    	}
    	
	    	// An inserted Data row needs both its raw contact id and its MIME type to be attached
	    	// to the right contact as the right kind.
	    	_values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
	    	getContentResolver().insert(ContactsContract.Data.CONTENT_URI, _values);
    	}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(editType == 1){
			titleView.setText(R.string.detail_company_none);
		}else if(editType == 2){
			titleView.setText(R.string.detail_note_none);
		}
		// Both lookups run on the main thread at every resume.
		rawContactId = queryRawContactId(String.valueOf(contactId));
		String _temp = queryContactData(String.valueOf(contactId));
		// Fills the field only on the first resume and only when a stored value exists; otherwise
		// the layout's own text stays.
		if(!contentLoaded && !TextUtils.isEmpty(_temp)){
			contentEdit.setText(_temp);
		}
		contentLoaded = true;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.comp_note_return_btn:
				onBackPressed();
				break;
			case R.id.comp_note_finish_btn:
				// The finish button saves before closing; the return button leaves without saving.
				saveContent();
				finish();
				break;
		}
	}

}
