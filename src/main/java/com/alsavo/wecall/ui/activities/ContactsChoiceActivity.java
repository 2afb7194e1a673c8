/*
 * Lists every phone number row from the system contacts provider, sorted by display name, and
 * returns the tapped row's name and number to the caller as an OK result. The list reads directly
 * from the query's cursor, which stays open until onDestroy closes it.
 */
package com.alsavo.wecall.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.alsavo.wecall.R;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.views.TitleBuilder;

/** Lists the phone's numbers; the chosen one goes back as extras name and number. */
public class ContactsChoiceActivity extends BaseActivity {
    /**
     * Kept only so onDestroy can close it; the adapter reads from it for as long as the screen
     * lives.
     */
    private Cursor mCursor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this).setTitle(getString(R.string.select_contact)).setTitleColor(R.color.text_33)
                .setImageLeftRes(R.mipmap.icon24_fh_w).setLeftListener(v -> finish());
        String name = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, num = ContactsContract.CommonDataKinds.Phone.NUMBER;
        // _ID is queried because a cursor adapter needs an _id column. Name and number follow at
        // indexes 1 and 2, which the click handler reads by position.
        Cursor c = mCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID, name, num}, null, null, name);
        ListView list = findViewById(R.id.list);
        // Flag 0 turns off automatic requery, so the list shows the provider as it was when this
        // query ran.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c, new String[]{name, num},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
        list.setOnItemClickListener((p, v, pos, id) -> {
            Cursor row = (Cursor) p.getItemAtPosition(pos);
            setResult(RESULT_OK, new Intent().putExtra("name", row.getString(1)).putExtra("number", row.getString(2)));
            finish();
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter does not close the cursor, so it is closed here; the null check covers a
        // query that returned nothing.
        if (mCursor != null) mCursor.close();
    }
}
