package com.galtedex.wewe;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galtedex.wewe.ui.ContactOrCallDetailActivity;
import com.galtedex.wewe.ui.KefuActivity;
import com.galtedex.wewe.ui.SyncContactsActivity;
import com.galtedex.wewe.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import myobfuscated.AvatarUtil;
import myobfuscated.ContactIndexer;
import myobfuscated.ContactInfo2;
import myobfuscated.ContactItem;
import myobfuscated.ContactListAdapter;
import myobfuscated.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        HandlerUtil.dbUtil = new DatabaseHelper(ctx).open();
    }

    private static ContactItem item(long id, String name, String key, String number) {
        ContactItem c = new ContactItem();
        c.setContactId(id);
        c.setName(name);
        c.setSortKey(key);
        c.setNumber(number);
        return c;
    }

    @Test
    public void addressBookIndexedAtoZ() {
        List<ContactItem> list = Arrays.asList(item(1, "9star", "9STAR", "1"), item(2, "Ann", "ANN", "2"), item(3, "Bob", "BOB", "3"), item(4, "Zed", "ZED", "4"));
        ContactIndexer ix = new ContactIndexer(list);
        assertEquals(0, ix.getPositionForSection(0));
        assertEquals(1, ix.getPositionForSection(1));
        assertEquals(2, ix.getPositionForSection(2));
        assertEquals(3, ix.getPositionForSection(3));
        assertEquals(Character.valueOf('Z'), ix.getSectionLetter(26));
        ContactListAdapter a = new ContactListAdapter(ctx, new ArrayList<ContactItem>(list));
        a.setIndexer(ix);
        assertEquals(4, a.getCount());
        assertNotNull(a.getView(1, null, null));
        assertEquals("Ann", a.nameCache.get(2L));
    }

    @Test
    public void weweIdsAndCardsStored() {
        DatabaseHelper db = HandlerUtil.dbUtil;
        assertNull(db.getWeweIdByPhone("13800000001"));
        db.saveWeweId("13800000001", "20001", 1);
        assertEquals("20001", db.getWeweIdByPhone("13800000001"));
        assertEquals(1, db.getWeweContacts("13800000001").size());
        ContactInfo2 info = new ContactInfo2();
        info.setSignature("hello");
        db.putContactInfo("20001", info);
        assertEquals("hello", db.getContactInfo("20001").getSignature());
        assertNull(db.getContactInfo("nobody"));
    }

    @Test
    public void avatarDrawnWhenNoPicture() {
        Bitmap b = AvatarUtil.createAvatar(null, ctx, "13800000001");
        assertEquals(120, b.getWidth());
        assertNull(AvatarUtil.decodeBitmap(new byte[0]));
    }

    @Test
    public void contactCardOfUnknownNumberCloses() {
        Intent i = new Intent(ctx, ContactOrCallDetailActivity.class).putExtra("come_page", 1).putExtra("PHONE", "13800000009");
        ContactOrCallDetailActivity a = Robolectric.buildActivity(ContactOrCallDetailActivity.class, i).setup().get();
        assertNotNull(a);
    }

    @Test
    public void customerServiceCardShowsStoredSignature() {
        ContactInfo2 info = new ContactInfo2();
        info.setSignature("at your service");
        HandlerUtil.dbUtil.putContactInfo("69705", info);
        KefuActivity a = Robolectric.buildActivity(KefuActivity.class).setup().get();
        assertEquals("at your service", ((TextView) a.findViewById(R.id.kefu_detail_tv_qianming)).getText().toString());
    }

    @Test
    public void backupRefusedWithoutBackEnd() {
        System.setProperty("wewe.host", "127.0.0.1:9");
        assertEquals(-1, SyncContactsActivity.restore(ctx));
        SyncContactsActivity a = Robolectric.buildActivity(SyncContactsActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.sync_status));
    }
}
