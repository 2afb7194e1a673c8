package myobfuscated;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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
        "CREATE TABLE IF NOT EXISTS wewe_ids (phone TEXT PRIMARY KEY, jid TEXT, flag INTEGER)",
        "CREATE TABLE IF NOT EXISTS subscribe_msgs (id INTEGER, type_id TEXT, title TEXT, introduction TEXT, img_url TEXT, add_time TEXT, goto_url TEXT, goto_type INTEGER, PRIMARY KEY (id, type_id))",
        "CREATE TABLE IF NOT EXISTS subscribe_state (type_id TEXT PRIMARY KEY, new_id INTEGER, old_id INTEGER, unread INTEGER)",
        "CREATE TABLE IF NOT EXISTS wewe_cards (jid TEXT PRIMARY KEY, name TEXT, phone TEXT, signature TEXT, nickname TEXT, avatar BLOB)",
            "CREATE TABLE IF NOT EXISTS group_message_setting (group_id TEXT PRIMARY KEY, enabled INTEGER)",
            "CREATE TABLE IF NOT EXISTS new_user (phone TEXT PRIMARY KEY, wewe_id TEXT, is_new INTEGER)",
            "CREATE TABLE IF NOT EXISTS tb_stranger (_id INTEGER PRIMARY KEY AUTOINCREMENT, wewe_id TEXT, photo TEXT)",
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

    // --- contacts ---
    /** Remembers the WeWe id (jid name) of a phone number; flag 1 = WeWe user. */
    public void saveWeweId(String phone, String jid, int flag) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("phone", StringUtil.formatPhone(phone));
        v.put("jid", jid);
        v.put("flag", flag);
        db.insertWithOnConflict("wewe_ids", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
    public void saveContact(String phone, String jid, int flag) { saveWeweId(phone, jid, flag); }

    public String getWeweIdByPhone(String phone) {
        android.database.Cursor c = db.rawQuery("SELECT jid FROM wewe_ids WHERE phone=? AND flag=1", new String[]{StringUtil.formatPhone(phone)});
        try { return c.moveToFirst() ? c.getString(0) : null; } finally { c.close(); }
    }

    /** The WeWe id of the first number of a phone contact that has one. */
    public String getWeweId(int contactId, android.content.ContentResolver resolver) {
        for (ContactItem item : getContactItems(contactId, resolver)) {
            String jid = getWeweIdByPhone(item.getNumber());
            if (jid != null) return jid;
        }
        return null;
    }

    /** The WeWe ids stored for one number, as items (weweFlag, weweNumber). */
    public ArrayList<ContactItem> getWeweContacts(String number) {
        ArrayList<ContactItem> list = new ArrayList<ContactItem>();
        String jid = getWeweIdByPhone(number);
        if (jid != null) {
            ContactItem item = new ContactItem();
            item.setNumber(number);
            item.setWeweFlag(1);
            item.setWeweNumber(jid);
            list.add(item);
        }
        return list;
    }

    public ContactInfo2 getContactInfo(String jid) {
        android.database.Cursor c = db.rawQuery("SELECT name, phone, signature, nickname, avatar FROM wewe_cards WHERE jid=?", new String[]{jid});
        try {
            if (!c.moveToFirst()) return null;
            ContactInfo2 info = new ContactInfo2();
            info.setJid(jid);
            info.setName(c.getString(0));
            info.setPhone(c.getString(1));
            info.setSignature(c.getString(2));
            info.setNickname(c.getString(3));
            info.setAvatar(c.getBlob(4));
            return info;
        } finally { c.close(); }
    }

    public void putContactInfo(String jid, ContactInfo2 info) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("jid", jid);
        v.put("name", info.getName());
        v.put("phone", info.getPhone());
        v.put("signature", info.getSignature());
        v.put("nickname", info.getNickname());
        v.put("avatar", info.getAvatar());
        db.insertWithOnConflict("wewe_cards", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static final String[] PHONE_COLS = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.LOOKUP_KEY, Phone.STARRED, Phone.TYPE};

    private ArrayList<ContactItem> queryPhones(android.content.ContentResolver r, String where, String[] args) {
        ArrayList<ContactItem> list = new ArrayList<ContactItem>();
        android.database.Cursor c = r.query(Phone.CONTENT_URI, PHONE_COLS, where, args, Phone.SORT_KEY_PRIMARY);
        if (c == null) return list;
        java.util.HashSet<Long> seen = new java.util.HashSet<Long>();
        try {
            while (c.moveToNext()) {
                ContactItem item = new ContactItem();
                item.setContactId(c.getLong(0));
                item.setName(c.getString(1));
                item.setNumber(c.getString(2));
                String name = c.getString(1) == null ? "" : c.getString(1);
                item.setSortKey(StringUtil.toPinyin(name).toUpperCase());
                item.setLookupKey(c.getString(4));
                item.setStarred(c.getInt(5));
                item.setPhoneType(c.getInt(6));
                item.setUid(c.getString(0));
                if (where != null || seen.add(c.getLong(0))) list.add(item);
            }
        } finally { c.close(); }
        return list;
    }

    /** One item a phone contact (its first number), sorted by sort key. */
    public List<ContactItem> getAllContacts(Context context) { return queryPhones(context.getContentResolver(), null, null); }

    /** Every number of the phone's contacts, one item each. */
    public List<ContactItem> getAllContactNumbers(Context context) { return queryPhones(context.getContentResolver(), Phone.NUMBER + " IS NOT NULL", null); }

    /** The phone contacts that have a number with a WeWe id. */
    public List<ContactItem> getContacts(Context context) {
        List<ContactItem> list = new ArrayList<ContactItem>();
        for (ContactItem item : queryPhones(context.getContentResolver(), Phone.NUMBER + " IS NOT NULL", null)) {
            if (getWeweIdByPhone(item.getNumber()) != null && !containsContact(list, item)) list.add(item);
        }
        return list;
    }

    private static boolean containsContact(List<ContactItem> list, ContactItem item) {
        for (ContactItem i : list) if (i.getContactId() == item.getContactId()) return true;
        return false;
    }

    /** Every number of one phone contact, one item each. */
    public ArrayList<ContactItem> getContactItems(long contactId, android.content.ContentResolver resolver) {
        return queryPhones(resolver, Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)});
    }

    /** Ids of the contacts whose name, name initials or number holds the text. */
    public Set<Integer> searchContactIds(Context context, String text) {
        Set<Integer> ids = new java.util.LinkedHashSet<Integer>();
        String t = text.toUpperCase();
        for (ContactItem item : queryPhones(context.getContentResolver(), Phone.NUMBER + " IS NOT NULL", null)) {
            String name = item.getName() == null ? "" : item.getName();
            String number = item.getNumber() == null ? "" : item.getNumber().replaceAll("[^0-9+]", "");
            StringBuilder initials = new StringBuilder();
            for (char ch : name.toCharArray()) { String py = StringUtil.toPinyin(String.valueOf(ch)); if (py.length() > 0) initials.append(py.charAt(0)); }
            if (name.toUpperCase().contains(t) || initials.toString().toUpperCase().contains(t) || StringUtil.toPinyin(name).toUpperCase().contains(t) || number.contains(text))
                ids.add((int) item.getContactId());
        }
        return ids;
    }

    /** The phone contact with this number, or 0. */
    public long getContactIdByPhone(String phone, Context context) {
        if (phone == null || phone.isEmpty()) return 0;
        android.database.Cursor c = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (c == null) return 0;
        try { return c.moveToFirst() ? c.getLong(0) : 0; } finally { c.close(); }
    }

    /** A phone contact: name, numbers, photo, lookup key, company and note. */
    public ContactItem getContactById(Context context, String contactId) {
        android.content.ContentResolver r = context.getContentResolver();
        ArrayList<ContactItem> phones = queryPhones(r, Phone.CONTACT_ID + "=?", new String[]{contactId});
        android.database.Cursor c = r.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY},
                ContactsContract.Contacts._ID + "=?", new String[]{contactId}, null);
        if (c == null) return null;
        ContactItem item = new ContactItem();
        try {
            if (!c.moveToFirst()) return null;
            item.setContactId(Long.parseLong(contactId));
            item.setName(c.getString(0));
            item.setLookupKey(c.getString(1));
        } finally { c.close(); }
        List<ContactNumber> numbers = new ArrayList<ContactNumber>();
        for (ContactItem p : phones) { ContactNumber n = new ContactNumber(); n.setNumber(p.getNumber()); n.setType(p.getPhoneType()); numbers.add(n); }
        item.setNumbers(numbers);
        if (!phones.isEmpty()) item.setNumber(phones.get(0).getNumber());
        try (java.io.InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(r, android.content.ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)))) {
            if (in != null) { java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(); byte[] b = new byte[4096]; for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n); item.setPhoto(out.toByteArray()); }
        } catch (Exception ignored) {
        }
        c = r.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + " IN (?,?)",
                new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE}, null);
        if (c != null) try {
            while (c.moveToNext()) {
                if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(c.getString(0))) item.setNote(c.getString(1));
                else item.setCompany(c.getString(1));
            }
        } finally { c.close(); }
        return item;
    }

    // --- more ---
    /** Stores a subscription's messages; true when all were written. */
    public boolean saveMessageList(List<MsgItem> items, String typeId, int newId) {
        db.beginTransaction();
        try {
            for (MsgItem m : items) {
                android.content.ContentValues v = new android.content.ContentValues();
                v.put("id", m.getId()); v.put("type_id", typeId); v.put("title", m.getTitle()); v.put("introduction", m.getIntroduction());
                v.put("img_url", m.getImgUrl()); v.put("add_time", m.getAddTime()); v.put("goto_url", m.getGotoUrl()); v.put("goto_type", m.getGotoType());
                if (db.insertWithOnConflict("subscribe_msgs", null, v, SQLiteDatabase.CONFLICT_REPLACE) < 0) return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally { db.endTransaction(); }
    }

    /** A subscription's messages, newest first. */
    public ArrayList<MsgItem> getMessageList(String typeId) {
        ArrayList<MsgItem> list = new ArrayList<MsgItem>();
        android.database.Cursor c = db.rawQuery("SELECT id, title, introduction, img_url, add_time, goto_url, goto_type FROM subscribe_msgs WHERE type_id=? ORDER BY id DESC", new String[]{typeId});
        try {
            while (c.moveToNext()) {
                MsgItem m = new MsgItem();
                m.setId(c.getInt(0)); m.setTitle(c.getString(1)); m.setIntroduction(c.getString(2)); m.setImgUrl(c.getString(3));
                m.setAddTime(c.getString(4)); m.setGotoUrl(c.getString(5)); m.setGotoType(c.getInt(6));
                list.add(m);
            }
        } finally { c.close(); }
        return list;
    }

    public int getLastMsgId(String typeId) {
        android.database.Cursor c = db.rawQuery("SELECT MAX(id) FROM subscribe_msgs WHERE type_id=?", new String[]{typeId});
        try { return c.moveToFirst() ? c.getInt(0) : 0; } finally { c.close(); }
    }

    public boolean deleteMessage(int id, String typeId) {
        return db.delete("subscribe_msgs", "id=? AND type_id=?", new String[]{String.valueOf(id), typeId}) > 0;
    }

    public boolean deleteAllMessages(String typeId) {
        return db.delete("subscribe_msgs", "type_id=?", new String[]{typeId}) > 0;
    }

    /** Sets a subscription's newest/old message ids and unread count; -1 leaves a value as it is. */
    public boolean updateSubscribeIds(String typeId, int newId, int oldId, int unread) {
        db.execSQL("INSERT OR IGNORE INTO subscribe_state (type_id, new_id, old_id, unread) VALUES (?, 0, 0, 0)", new Object[]{typeId});
        android.content.ContentValues v = new android.content.ContentValues();
        if (newId != -1) v.put("new_id", newId);
        if (oldId != -1) v.put("old_id", oldId);
        if (unread != -1) v.put("unread", unread);
        return v.size() == 0 || db.update("subscribe_state", v, "type_id=?", new String[]{typeId}) > 0;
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
    public ArrayList<com.galtedex.wewe.model.ContactInfo> queryContactsByNumber(String number, ContentResolver r) {
        ArrayList<com.galtedex.wewe.model.ContactInfo> l = new ArrayList<com.galtedex.wewe.model.ContactInfo>();
        if (number == null || number.length() == 0) return l;
        Cursor c = null;
        try {
            c = r.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[] { ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.STARRED }, null, null, null);
            while (c != null && c.moveToNext()) l.add(new com.galtedex.wewe.model.ContactInfo(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3)));
        } catch (Exception e) {
            Logger.e("DatabaseHelper", "" + e);
        }
        if (c != null) c.close();
        return l;
    }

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
    // --- services ---
    /** Whether messages of that voice-message group are taken (a group not set is). */
    public boolean isGroupMessageEnabled(String groupId) { android.database.Cursor c = db.rawQuery("SELECT enabled FROM group_message_setting WHERE group_id=?", new String[] { groupId });
        try { return !c.moveToFirst() || c.getInt(0) != 0; } finally { c.close(); } } // isGroupMessageEnabled
    /** A user the server announced as newly joined (phone, wewe id). */
    public void addNewUser(String phone, String weweId, int isNew) { android.content.ContentValues v = new android.content.ContentValues(); v.put("phone", phone); v.put("wewe_id", weweId); v.put("is_new", isNew);
        db.insertWithOnConflict("new_user", null, v, SQLiteDatabase.CONFLICT_REPLACE); } // addNewUser
}
