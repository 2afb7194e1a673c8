package myobfuscated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database (wewe.db), shared by the screens through HandlerUtil.dbUtil: open, close,
 * and the members each area uses (one section an area, below).
 */
public class DatabaseHelper {
    private static final String DB_NAME = "wewe.db";
    private static final int DB_VERSION = 1;
    /** The tables, one CREATE TABLE statement a line. */
    private static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS record_group (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
        "CREATE TABLE IF NOT EXISTS record_group_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, contact_id TEXT, contact_name TEXT, contact_phone TEXT)",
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

    // --- chat ---
    private static final String[] PHONE_COLS = { android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
            android.provider.ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY };

    /** Address-book contacts with a number, one item a contact (its first number), in sort-key order. */
    public java.util.List<ContactItem> getContacts(android.content.ContentResolver resolver) {
        return searchContacts(null, resolver);
    }

    /** getContacts narrowed to names or numbers containing text. */
    public java.util.List<ContactItem> searchContacts(String text, android.content.ContentResolver resolver) {
        java.util.List<ContactItem> list = new java.util.ArrayList<ContactItem>();
        boolean all = text == null || text.trim().isEmpty();
        String like = all ? null : "%" + text.trim() + "%";
        android.database.Cursor c = resolver.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_COLS,
                all ? null : PHONE_COLS[1] + " LIKE ? OR " + PHONE_COLS[2] + " LIKE ?", all ? null : new String[] { like, like }, PHONE_COLS[3]);
        if (c == null) return list;
        java.util.Set<String> seen = new java.util.HashSet<String>();
        while (c.moveToNext()) {
            if (!seen.add(c.getString(0))) continue;
            ContactItem item = new ContactItem();
            item.setId(c.getString(0));
            item.setContactId(c.getLong(0));
            item.setName(c.getString(1));
            String phone = c.getString(2) == null ? "" : c.getString(2).replaceAll("[ -]", "");
            item.setPhone(phone);
            item.setNumber(phone);
            item.setSortKey(c.getString(3));
            if (db != null) item.setWeweId(getWeweIdByPhone(phone));
            list.add(item);
        }
        c.close();
        return list;
    }

    /** The account (jid name) of a jid: its part before "@". */
    public String getAccountId(String jid) {
        return jid == null ? null : jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid;
    }

    /** The address-book contact with this number (id, name, phone); id "-1" when none has it. */
    public ContactItem queryContactItem(String phone) {
        ContactItem item = new ContactItem();
        item.setId("-1");
        item.setPhone(phone);
        if (phone == null || phone.isEmpty()) return item;
        android.database.Cursor c = context.getContentResolver().query(android.net.Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                android.net.Uri.encode(phone)), new String[] { android.provider.ContactsContract.PhoneLookup._ID, android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
        if (c == null) return item;
        if (c.moveToFirst()) {
            item.setId(c.getString(0));
            item.setContactId(c.getLong(0));
            item.setName(c.getString(1));
        }
        c.close();
        return item;
    }

    /** The address-book photo of a contact id, or null. */
    public byte[] queryPhoto(String contactId, Context ctx) {
        try (java.io.InputStream in = android.provider.ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
                android.content.ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)))) {
            if (in == null) return null;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** The phone number stored for a WeWe id (jid name), or null. */
    public String queryPhoneByJid(String jid) {
        android.database.Cursor c = db.rawQuery("SELECT phone FROM wewe_ids WHERE jid=?", new String[] { jid });
        try { return c.moveToFirst() ? c.getString(0) : null; } finally { c.close(); }
    }

    /** New voice-message group with the given members (contact_id, contact_name, contact_phone). */
    public void createGroup(java.util.ArrayList<android.content.ContentValues> members, String name) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("name", name);
        addGroupMembers(members, String.valueOf(db.insert("record_group", null, v)));
    }

    /** Id of the newest voice-message group of that name, or null. */
    public String getRecordGroupId(String name) {
        android.database.Cursor c = db.rawQuery("SELECT _id FROM record_group WHERE name=? ORDER BY _id DESC", new String[] { name });
        try { return c.moveToFirst() ? c.getString(0) : null; } finally { c.close(); }
    }

    public String getGroupName(String groupId) {
        android.database.Cursor c = db.rawQuery("SELECT name FROM record_group WHERE _id=?", new String[] { groupId });
        try { return c.moveToFirst() ? c.getString(0) : null; } finally { c.close(); }
    }

    /** The voice-message groups: _id, name and member count, newest first. */
    public java.util.ArrayList<android.content.ContentValues> getRecordGroups() {
        java.util.ArrayList<android.content.ContentValues> l = new java.util.ArrayList<android.content.ContentValues>();
        android.database.Cursor c = db.rawQuery("SELECT g._id, g.name, COUNT(m._id) FROM record_group g LEFT JOIN record_group_contact m ON m.group_id=g._id GROUP BY g._id ORDER BY g._id DESC", null);
        while (c.moveToNext()) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put("group_id", c.getString(0));
            v.put("group_name", c.getString(1));
            v.put("group_count", c.getInt(2));
            l.add(v);
        }
        c.close();
        return l;
    }

    public void addGroupMembers(java.util.ArrayList<android.content.ContentValues> members, String groupId) {
        for (android.content.ContentValues m : members) {
            android.content.ContentValues v = new android.content.ContentValues(m);
            v.put("group_id", groupId);
            db.insert("record_group_contact", null, v);
        }
    }

    /** Address-book contact ids of the group's members. */
    public java.util.ArrayList<String> getGroupMemberIds(String groupId) {
        java.util.ArrayList<String> l = new java.util.ArrayList<String>();
        android.database.Cursor c = db.rawQuery("SELECT contact_id FROM record_group_contact WHERE group_id=? AND contact_id IS NOT NULL", new String[] { groupId });
        while (c.moveToNext()) l.add(c.getString(0));
        c.close();
        return l;
    }

    public int getGroupMemberCount(String groupId) {
        return (int) android.database.DatabaseUtils.queryNumEntries(db, "record_group_contact", "group_id=?", new String[] { groupId });
    }

    public int getGroupContactCount(String groupId) {
        return getGroupMemberCount(groupId);
    }

    /** The members' numbers joined with ",". */
    public String getGroupPhones(String groupId) {
        StringBuilder b = new StringBuilder();
        for (android.content.ContentValues v : getGroupContacts(groupId)) b.append(b.length() == 0 ? "" : ",").append(v.getAsString("group_contact_phone"));
        return b.toString();
    }

    /** Members as group_detail_id, group_contact_name, group_contact_phone. */
    public java.util.ArrayList<android.content.ContentValues> getGroupContacts(String groupId) {
        java.util.ArrayList<android.content.ContentValues> l = new java.util.ArrayList<android.content.ContentValues>();
        android.database.Cursor c = db.rawQuery("SELECT _id, contact_name, contact_phone FROM record_group_contact WHERE group_id=? ORDER BY _id", new String[] { groupId });
        while (c.moveToNext()) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put("group_detail_id", c.getInt(0));
            v.put("group_contact_name", c.getString(1));
            v.put("group_contact_phone", c.getString(2));
            l.add(v);
        }
        c.close();
        return l;
    }

    public boolean containsGroupContact(String phone, String groupId) {
        return android.database.DatabaseUtils.queryNumEntries(db, "record_group_contact", "group_id=? AND contact_phone=?", new String[] { groupId, phone }) > 0;
    }

    /** Adds a typed number; its name is the address book's name for it, else the number. */
    public void addGroupContact(String groupId, String phone, android.content.ContentResolver resolver) {
        ContactItem item = queryContactItem(phone);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("group_id", groupId);
        if (!"-1".equals(item.getId())) v.put("contact_id", item.getId());
        v.put("contact_name", item.getName() != null ? item.getName() : phone);
        v.put("contact_phone", phone);
        db.insert("record_group_contact", null, v);
    }

    public void deleteGroupContact(int id) {
        db.delete("record_group_contact", "_id=?", new String[] { String.valueOf(id) });
    }
}
