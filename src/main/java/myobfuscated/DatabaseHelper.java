package myobfuscated;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtedex.wewe.ui.GroupCallActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database (wewe.db), shared by the screens through HandlerUtil.dbUtil: open, close,
 * and the members each area uses (one section an area, below).
 */
public class DatabaseHelper {
    private static final String DB_NAME = "wewe.db";
    private static final int DB_VERSION = 1;
    /** The tables, one CREATE TABLE statement a line. */
    private static final String[] SCHEMA = {
        "CREATE TABLE call_records (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, duration INTEGER, date TEXT, contact_name TEXT, path TEXT)",
        "CREATE TABLE group_call (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
        "CREATE TABLE group_call_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, contact_name TEXT, contact_phone TEXT)",
    };

    private final Context context;
    private OpenHelper openHelper;
    protected SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    public DatabaseHelper open() {
        db = getOpenHelper().getWritableDatabase();
        return this;
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void close() {
        if (openHelper != null) {
            openHelper.close();
        }
        db = null;
    }

    public SQLiteOpenHelper getOpenHelper() {
        if (openHelper == null) {
            openHelper = new OpenHelper(context);
        }
        return openHelper;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // --- calls ---
    public ContactInfo2 queryContact(String phone) {
        String jid = getWeweIdByPhone(phone);
        return jid == null ? null : getContactInfo(jid);
    }

    public boolean insertRecord(String name, int duration, String date, String contactName, String path) {
        ContentValues v = new ContentValues();
        v.put("name", name); v.put("duration", duration); v.put("date", date); v.put("contact_name", contactName); v.put("path", path);
        return db.insert("call_records", null, v) > 0;
    }

    public ArrayList<CallRecord> queryRecords() {
        ArrayList<CallRecord> l = new ArrayList<CallRecord>();
        Cursor c = db.query("call_records", null, null, null, null, null, "_id DESC");
        while (c.moveToNext()) l.add(new CallRecord(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5)));
        c.close();
        return l;
    }

    public boolean updateRecordName(int id, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        return db.update("call_records", v, "_id=?", new String[] { "" + id }) > 0;
    }

    public boolean deleteRecord(int id) {
        return db.delete("call_records", "_id=?", new String[] { "" + id }) > 0;
    }

    public List<ContactPhone> getContactPhones(String contactId, Context c) {
        List<ContactPhone> l = new ArrayList<ContactPhone>();
        Cursor cur = c.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
        while (cur != null && cur.moveToNext()) l.add(new ContactPhone(cur.getString(0)));
        if (cur != null) cur.close();
        return l;
    }

    public void insertDefaultGroups(String[] names) {
        for (String n : names) if (!isGroupNameExists(n)) insertGroup(n);
    }

    public boolean insertGroup(String name) {
        return createGroup(name) > 0;
    }

    public int createGroup(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        return (int) db.insert("group_call", null, v);
    }

    public boolean isGroupNameExists(String name) {
        return getGroupIdByName(name) > 0;
    }

    public int getGroupIdByName(String name) {
        Cursor c = db.query("group_call", new String[] { "_id" }, "name=?", new String[] { name }, null, null, null);
        int id = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return id;
    }

    public int getGroupId(String name) {
        return getGroupIdByName(name);
    }

    /** The groups, the last default one (the ad-hoc conference) left out, then the "add group" entry (id -1). */
    public ArrayList<GroupCallInfo> queryGroups() {
        ArrayList<GroupCallInfo> l = new ArrayList<GroupCallInfo>();
        Cursor c = db.rawQuery("SELECT g._id, g.name, COUNT(m._id) FROM group_call g LEFT JOIN group_call_contact m ON m.group_id = g._id"
                + " WHERE g._id <> (SELECT _id FROM group_call WHERE name = ?) GROUP BY g._id ORDER BY g._id", new String[] { GroupCallActivity.defaultGroupNames[3] });
        while (c.moveToNext()) l.add(new GroupCallInfo(c.getInt(0), c.getString(1), c.getInt(2)));
        c.close();
        l.add(new GroupCallInfo(-1, "", 0));
        return l;
    }

    public boolean updateGroupName(int id, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        return db.update("group_call", v, "_id=?", new String[] { "" + id }) > 0;
    }

    public void deleteGroup(int id) {
        db.delete("group_call_contact", "group_id=?", new String[] { "" + id });
        db.delete("group_call", "_id=?", new String[] { "" + id });
    }

    public boolean isContactInGroup(String phone, int groupId) {
        Cursor c = db.query("group_call_contact", new String[] { "_id" }, "contact_phone=? AND group_id=?", new String[] { phone, "" + groupId }, null, null, null);
        boolean b = c.getCount() > 0;
        c.close();
        return b;
    }

    public void saveContacts(List<ContentValues> list) {
        for (ContentValues v : list) db.insert("group_call_contact", null, v);
    }

    public int getGroupMemberCount(int groupId) {
        return getGroupMembers(groupId, null).size() - 1;
    }

    public void addGroupMember(int groupId, String phone, ContentResolver r) {
        ContentValues v = new ContentValues();
        v.put("group_id", groupId); v.put("contact_name", phone); v.put("contact_phone", phone);
        db.insert("group_call_contact", null, v);
        refreshGroupContacts(groupId, r);
    }

    public void deleteGroupMember(int id) {
        db.delete("group_call_contact", "_id=?", new String[] { "" + id });
    }

    /** A group's members (not the local phone), then the "add member" entry (id -1). */
    public ArrayList<ContentValues> getGroupMembers(int groupId, String localPhone) {
        ArrayList<ContentValues> l = new ArrayList<ContentValues>();
        Cursor c = db.query("group_call_contact", new String[] { "_id", "contact_name", "contact_phone" }, "group_id=? AND contact_phone<>?",
                new String[] { "" + groupId, localPhone == null ? "" : localPhone }, null, null, "_id");
        while (c.moveToNext()) {
            ContentValues v = new ContentValues();
            v.put("group_contact_id", c.getInt(0)); v.put("group_contact_name", c.getString(1)); v.put("group_contact_phone", c.getString(2));
            l.add(v);
        }
        c.close();
        ContentValues add = new ContentValues();
        add.put("group_contact_id", -1); add.put("group_contact_name", ""); add.put("group_contact_phone", "");
        l.add(add);
        return l;
    }

    /** Puts the phone book's current name on each member of the group. */
    public void refreshGroupContacts(int groupId, ContentResolver r) {
        for (ContentValues m : getGroupMembers(groupId, null)) {
            String phone = m.getAsString("group_contact_phone");
            if (phone == null || phone.length() == 0) continue;
            Cursor c = r.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (c != null && c.moveToFirst()) {
                ContentValues v = new ContentValues();
                v.put("contact_name", c.getString(0));
                db.update("group_call_contact", v, "_id=?", new String[] { m.getAsString("group_contact_id") });
            }
            if (c != null) c.close();
        }
    }
}
