/*
 * Stores the app's local data in one SQLite file and reads the device's phone book through
 * ContactsContract, behind a single object. open() builds the OpenHelper lazily and keeps the
 * writable handle in db. Most members use db directly and so need open() first; the startup
 * members go through startDb(), which falls back to the helper's handle. Local tables map numbers
 * to app ids and hold cached contact cards, subscription messages and state, call recordings, call
 * groups, and voice-message groups with their members. Phone-book members query a ContentResolver
 * and mostly leave db alone; the app-id lookups they sometimes add do use db.
 */
package myobfuscated;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import com.galtedex.wewe.ui.GroupCallActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database (wewe.db), shared by the screens through HandlerUtil.dbUtil: open, close,
 * and the members each area uses (one section an area, below).
 */
public class DatabaseHelper {
    /**
     * The file name under the app's database directory; SQLiteOpenHelper creates the file there on
     * the first getWritableDatabase().
     */
    private static final String DB_NAME = "wewe.db";
    /**
     * Passed to SQLiteOpenHelper, which compares it with the version stored in the file to decide
     * between onCreate and onUpgrade.
     */
    private static final int DB_VERSION = 1;
    /** The tables, one CREATE TABLE statement a line. */
    private static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS wewe_ids (phone TEXT PRIMARY KEY, jid TEXT, flag INTEGER)",
        "CREATE TABLE IF NOT EXISTS subscribe_msgs (id INTEGER, type_id TEXT, title TEXT, introduction TEXT, img_url TEXT, add_time TEXT, goto_url TEXT, goto_type INTEGER, PRIMARY KEY (id, type_id))",
        "CREATE TABLE IF NOT EXISTS wewe_cards (jid TEXT PRIMARY KEY, name TEXT, phone TEXT, signature TEXT, nickname TEXT, avatar BLOB)",
        "CREATE TABLE call_records (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, duration INTEGER, date TEXT, contact_name TEXT, path TEXT)",
        "CREATE TABLE group_call (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
        "CREATE TABLE group_call_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, contact_name TEXT, contact_phone TEXT)",
        "CREATE TABLE IF NOT EXISTS subscribe_state (type_id TEXT PRIMARY KEY, new_id INTEGER, old_id INTEGER, unread INTEGER)",
        "CREATE TABLE IF NOT EXISTS detection (id INTEGER PRIMARY KEY, parent_id INTEGER, is_hot INTEGER, is_new INTEGER)",
        "CREATE TABLE IF NOT EXISTS subscribe (type_id TEXT PRIMARY KEY, name TEXT, old_id INTEGER, new_id INTEGER, issub INTEGER)",
        "CREATE TABLE IF NOT EXISTS record_group (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
        "CREATE TABLE IF NOT EXISTS record_group_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, contact_id TEXT, contact_name TEXT, contact_phone TEXT)",
            "CREATE TABLE IF NOT EXISTS tb_stranger (_id INTEGER PRIMARY KEY AUTOINCREMENT, wewe_id TEXT, photo TEXT)",
            "CREATE TABLE IF NOT EXISTS group_message_setting (group_id TEXT PRIMARY KEY, enabled INTEGER)",
            "CREATE TABLE IF NOT EXISTS new_user (phone TEXT PRIMARY KEY, wewe_id TEXT, is_new INTEGER)",
    };

    /**
     * Kept for creating the OpenHelper and for the members that reach the phone book without a
     * Context argument, such as getPhotoPath and queryContactItem(String).
     */
    private final Context context;
    /**
     * Created on first use by getOpenHelper and kept after close(), so a later open() reuses the
     * same helper object.
     */
    private OpenHelper openHelper;
    /**
     * Null until open() and again after close(); members that use it directly need open() to have
     * been called first.
     */
    protected SQLiteDatabase db;

    /**
     * Opens nothing; the database is created or opened only when open() or startDb() asks the
     * helper for it.
     */
    public DatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns this so a caller can write new DatabaseHelper(ctx).open() in one expression.
     */
    public DatabaseHelper open() {
        db = getOpenHelper().getWritableDatabase();
        return this;
    }

    /**
     * Checks both conditions because db can be null before open() and after close(), or hold a
     * handle that is no longer open.
     */
    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    /**
     * Closing the helper closes the handle it gave out; clearing db makes isOpen() false and makes
     * startDb() open a fresh handle.
     */
    public void close() {
        if (openHelper != null) {
            openHelper.close();
        }
        db = null;
    }

    /**
     * Lazy creation means constructing a DatabaseHelper costs nothing until the database is first
     * needed.
     */
    public SQLiteOpenHelper getOpenHelper() {
        if (openHelper == null) {
            openHelper = new OpenHelper(context);
        }
        return openHelper;
    }

    /**
     * Bridges SQLiteOpenHelper to the fixed name, version and SCHEMA above; it holds no state of
     * its own.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * SQLiteOpenHelper calls this only when the file does not yet exist, so SCHEMA is applied
         * to new files only, one statement at a time and in array order.
         */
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

    // --- contacts ---
    /** Remembers the WeWe id (jid name) of a phone number; flag 1 = WeWe user. */
    public void saveWeweId(String phone, String jid, int flag) {
        // The number is normalised by StringUtil.formatPhone before it becomes the key, and
        // getWeweIdByPhone normalises the same way, so both sides must keep using that function or
        // lookups will miss.
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("phone", StringUtil.formatPhone(phone));
        v.put("jid", jid);
        v.put("flag", flag);
        // CONFLICT_REPLACE on the phone primary key means a second save for the same number
        // overwrites its jid and flag instead of failing.
        db.insertWithOnConflict("wewe_ids", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
    /**
     * Same effect as saveWeweId; both names write the same row.
     */
    public void saveContact(String phone, String jid, int flag) { saveWeweId(phone, jid, flag); }

    public String getWeweIdByPhone(String phone) {
        // Only rows with flag 1 count, so a number saved with any other flag reads back as null,
        // the same as an unknown number.
        android.database.Cursor c = db.rawQuery("SELECT jid FROM wewe_ids WHERE phone=? AND flag=1", new String[]{StringUtil.formatPhone(phone)});
        // moveToFirst is false on an empty result, which gives null; the finally block closes the
        // cursor on every path.
        try { return c.moveToFirst() ? c.getString(0) : null; } finally { c.close(); }
    }

    /** The WeWe id of the first number of a phone contact that has one. */
    public String getWeweId(int contactId, android.content.ContentResolver resolver) {
        // Walks the contact's numbers in sort-key order and stops at the first number that has an
        // app id; null when none has one or the contact has no numbers.
        for (ContactItem item : getContactItems(contactId, resolver)) {
            String jid = getWeweIdByPhone(item.getNumber());
            if (jid != null) return jid;
        }
        return null;
    }

    /** The WeWe ids stored for one number, as items (weweFlag, weweNumber). */
    public ArrayList<ContactItem> getWeweContacts(String number) {
        // Gives a list of zero or one item, since wewe_ids keeps one jid per number.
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
        // Columns are read by position, so the index of each getter below must follow the order of
        // this SELECT list.
        android.database.Cursor c = db.rawQuery("SELECT name, phone, signature, nickname, avatar FROM wewe_cards WHERE jid=?", new String[]{jid});
        try {
            // No cached card for the jid gives null rather than an empty object.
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
        // The card is stored under the jid argument, not under info's own jid, so a caller can
        // re-key a card.
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("jid", jid);
        v.put("name", info.getName());
        v.put("phone", info.getPhone());
        v.put("signature", info.getSignature());
        v.put("nickname", info.getNickname());
        v.put("avatar", info.getAvatar());
        // Replaces any card already stored under the same jid, which keeps at most one card per
        // jid.
        db.insertWithOnConflict("wewe_cards", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Positions matter: queryPhones reads index 0 as the contact id, 1 as the name, 2 as the
     * number, 4 as the lookup key, 5 as starred and 6 as the type; index 3 serves only as the sort
     * order of the query.
     */
    private static final String[] CM_PHONE_COLS = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.LOOKUP_KEY, Phone.STARRED, Phone.TYPE};

    /**
     * Shared query over phone rows. With a null where, only the first row of each contact id is
     * kept; with any where, every matching row becomes an item, one per number.
     */
    private ArrayList<ContactItem> queryPhones(android.content.ContentResolver r, String where, String[] args) {
        ArrayList<ContactItem> list = new ArrayList<ContactItem>();
        android.database.Cursor c = r.query(Phone.CONTENT_URI, CM_PHONE_COLS, where, args, Phone.SORT_KEY_PRIMARY);
        // A provider can return a null cursor, and this gives an empty list instead of a crash.
        if (c == null) return list;
        java.util.HashSet<Long> seen = new java.util.HashSet<Long>();
        try {
            while (c.moveToNext()) {
                ContactItem item = new ContactItem();
                item.setContactId(c.getLong(0));
                item.setName(c.getString(1));
                item.setNumber(c.getString(2));
                // A null display name becomes "" so that toPinyin and toUpperCase have a string to
                // work on.
                String name = c.getString(1) == null ? "" : c.getString(1);
                // The item's sort key comes from the name's pinyin in upper case, not from the
                // provider's sort key, although the rows themselves arrive in the provider's
                // order.
                item.setSortKey(StringUtil.toPinyin(name).toUpperCase());
                item.setLookupKey(c.getString(4));
                item.setStarred(c.getInt(5));
                item.setPhoneType(c.getInt(6));
                item.setUid(c.getString(0));
                // Example: contact 7 with two numbers gives one item when where is null, since
                // seen.add(7) is false the second time, and two items when a filter is given.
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
        // Keeps the first number of each contact that has an app id, so the result lists contacts,
        // not numbers.
        List<ContactItem> list = new ArrayList<ContactItem>();
        // The NOT NULL filter makes queryPhones return every number, so a contact whose first
        // number has no app id can still qualify through a later number.
        for (ContactItem item : queryPhones(context.getContentResolver(), Phone.NUMBER + " IS NOT NULL", null)) {
            if (getWeweIdByPhone(item.getNumber()) != null && !containsContact(list, item)) list.add(item);
        }
        return list;
    }

    /**
     * Linear scan by contact id; the cost grows with the square of the number of matching
     * contacts.
     */
    private static boolean containsContact(List<ContactItem> list, ContactItem item) {
        for (ContactItem i : list) if (i.getContactId() == item.getContactId()) return true;
        return false;
    }

    /** Every number of one phone contact, one item each. */
    public ArrayList<ContactItem> getContactItems(long contactId, android.content.ContentResolver resolver) {
        // The id is bound as a query argument, and the non-null where keeps every one of the
        // contact's numbers.
        return queryPhones(resolver, Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)});
    }

    /** Ids of the contacts whose name, name initials or number holds the text. */
    public Set<Integer> searchContactIds(Context context, String text) {
        // Insertion order keeps the contacts in the provider's sort order, and the set drops
        // repeats when several numbers of one contact match.
        Set<Integer> ids = new java.util.LinkedHashSet<Integer>();
        // Name matching is done in upper case on both sides, so it ignores letter case.
        String t = text.toUpperCase();
        for (ContactItem item : queryPhones(context.getContentResolver(), Phone.NUMBER + " IS NOT NULL", null)) {
            String name = item.getName() == null ? "" : item.getName();
            // Spaces, dashes and brackets are stripped, leaving digits and "+"; for example "+1
            // (555) 010-2000" becomes "+15550102000", so the typed digits "5550102" match.
            String number = item.getNumber() == null ? "" : item.getNumber().replaceAll("[^0-9+]", "");
            StringBuilder initials = new StringBuilder();
            // Each character is turned into pinyin on its own, and only the first letter of a
            // non-empty result is kept, which builds the initials of the name.
            for (char ch : name.toCharArray()) { String py = StringUtil.toPinyin(String.valueOf(ch)); if (py.length() > 0) initials.append(py.charAt(0)); }
            // A hit on any of four forms is enough: the plain name, the initials, the full pinyin
            // of the name, or the stripped number. The number test uses the original text, so it
            // is not affected by case.
            if (name.toUpperCase().contains(t) || initials.toString().toUpperCase().contains(t) || StringUtil.toPinyin(name).toUpperCase().contains(t) || number.contains(text))
                ids.add((int) item.getContactId());
        }
        return ids;
    }

    /** The phone contact with this number, or 0. */
    public long getContactIdByPhone(String phone, Context context) {
        // A null or empty number returns 0 without querying; 0 is also the answer when nothing
        // matches.
        if (phone == null || phone.isEmpty()) return 0;
        // PhoneLookup matches numbers the way the phone book does, rather than by exact text, and
        // the number is URI-encoded because it becomes a path segment.
        android.database.Cursor c = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (c == null) return 0;
        // When several contacts share the number, the first row returned wins.
        try { return c.moveToFirst() ? c.getLong(0) : 0; } finally { c.close(); }
    }

    /** A phone contact: name, numbers, photo, lookup key, company and note. */
    public ContactItem getContactById(Context context, String contactId) {
        // Builds the item from three queries: the phone rows, the contact row for name and lookup
        // key, then the data rows for company and note.
        android.content.ContentResolver r = context.getContentResolver();
        // The phone rows are read before the contact row is checked, so they are fetched even when
        // the contact turns out not to exist.
        ArrayList<ContactItem> phones = queryPhones(r, Phone.CONTACT_ID + "=?", new String[]{contactId});
        android.database.Cursor c = r.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY},
                ContactsContract.Contacts._ID + "=?", new String[]{contactId}, null);
        if (c == null) return null;
        ContactItem item = new ContactItem();
        try {
            // A missing contact row gives null even when phone rows were found.
            if (!c.moveToFirst()) return null;
            // Long.parseLong throws on an id that is not numeric; nothing in this method catches
            // that.
            item.setContactId(Long.parseLong(contactId));
            item.setName(c.getString(0));
            item.setLookupKey(c.getString(1));
        } finally { c.close(); }
        List<ContactNumber> numbers = new ArrayList<ContactNumber>();
        // Each number keeps its phone type so screens can label it, in the same order as
        // queryPhones returns them.
        for (ContactItem p : phones) { ContactNumber n = new ContactNumber(); n.setNumber(p.getNumber()); n.setType(p.getPhoneType()); numbers.add(n); }
        item.setNumbers(numbers);
        // The first number in sort order becomes the item's main number; a contact with no numbers
        // keeps none.
        if (!phones.isEmpty()) item.setNumber(phones.get(0).getNumber());
        // A missing or unreadable photo is not an error; any exception leaves the photo unset and
        // the method carries on.
        try (java.io.InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(r, android.content.ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)))) {
            // Copies the stream in 4096-byte blocks until read returns no more bytes.
            if (in != null) { java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(); byte[] b = new byte[4096]; for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n); item.setPhoto(out.toByteArray()); }
        } catch (Exception ignored) {
        }
        // Only organization and note rows are requested, so each row that is not a note is an
        // organization row whose DATA1 is the company.
        c = r.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + " IN (?,?)",
                new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE}, null);
        if (c != null) try {
            while (c.moveToNext()) {
                // When a contact has several notes or companies, the last row read overwrites the
                // earlier ones.
                if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(c.getString(0))) item.setNote(c.getString(1));
                else item.setCompany(c.getString(1));
            }
        } finally { c.close(); }
        return item;
    }

    // --- more ---
    /** Stores a subscription's messages; true when all were written. */
    public boolean saveMessageList(List<MsgItem> items, String typeId, int newId) {
        // All inserts share one transaction, so the batch is written fully or not at all.
        db.beginTransaction();
        try {
            for (MsgItem m : items) {
                android.content.ContentValues v = new android.content.ContentValues();
                v.put("id", m.getId()); v.put("type_id", typeId); v.put("title", m.getTitle()); v.put("introduction", m.getIntroduction());
                v.put("img_url", m.getImgUrl()); v.put("add_time", m.getAddTime()); v.put("goto_url", m.getGotoUrl()); v.put("goto_type", m.getGotoType());
                // Returning false here skips setTransactionSuccessful, and endTransaction in
                // finally then rolls back every row already inserted in this batch.
                if (db.insertWithOnConflict("subscribe_msgs", null, v, SQLiteDatabase.CONFLICT_REPLACE) < 0) return false;
            }
            // An empty list reaches this line at once, so it commits nothing and returns true.
            db.setTransactionSuccessful();
            return true;
        } finally { db.endTransaction(); }
    }

    /** A subscription's messages, newest first. */
    public ArrayList<MsgItem> getMessageList(String typeId) {
        ArrayList<MsgItem> list = new ArrayList<MsgItem>();
        // The (id, type_id) primary key means a message saved twice appears once, and ORDER BY id
        // DESC puts the highest id first.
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
        // MAX over no rows still yields one row holding NULL, which the cursor reads back as 0, so
        // a subscription with no messages gives 0.
        android.database.Cursor c = db.rawQuery("SELECT MAX(id) FROM subscribe_msgs WHERE type_id=?", new String[]{typeId});
        try { return c.moveToFirst() ? c.getInt(0) : 0; } finally { c.close(); }
    }

    public boolean deleteMessage(int id, String typeId) {
        // True only when a row was removed; a missing id gives false.
        return db.delete("subscribe_msgs", "id=? AND type_id=?", new String[]{String.valueOf(id), typeId}) > 0;
    }

    public boolean deleteAllMessages(String typeId) {
        // False when the subscription had no stored messages.
        return db.delete("subscribe_msgs", "type_id=?", new String[]{typeId}) > 0;
    }

    // --- calls ---
    public ArrayList<com.galtedex.wewe.model.ContactInfo> queryContactsByNumber(String number, ContentResolver r) {
        // An empty or null number gives an empty list without a query.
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
        // The cursor is closed after the catch, so an exception thrown after the query still has
        // its cursor released.
        if (c != null) c.close();
        return l;
    }

    /** The card stored under a WeWe id, or under the WeWe id of a phone number (callers pass either). */
    public ContactInfo2 queryContact(String phone) {
        // First treats the argument as a jid. If no card is stored under it, treats it as a phone
        // number and looks up that number's jid. Example: "555" has no card but maps to jid "j1",
        // so the card of "j1" is returned; with no card and no mapping the result is null.
        ContactInfo2 card = getContactInfo(phone);
        String jid = card == null ? getWeweIdByPhone(phone) : null;
        return jid == null ? card : getContactInfo(jid);
    }

    public boolean insertRecord(String name, int duration, String date, String contactName, String path) {
        // Column names must match the call_records table; _id is left to AUTOINCREMENT.
        ContentValues v = new ContentValues();
        v.put("name", name); v.put("duration", duration); v.put("date", date); v.put("contact_name", contactName); v.put("path", path);
        // insert returns the new row id or -1 on failure, and row ids start at 1, so "> 0" means
        // the row was written.
        return db.insert("call_records", null, v) > 0;
    }

    public ArrayList<CallRecord> queryRecords() {
        ArrayList<CallRecord> l = new ArrayList<CallRecord>();
        // Passing null for the columns selects every column in table order, which is why the
        // indices below follow the CREATE TABLE order: _id, name, duration, date, contact_name,
        // path.
        Cursor c = db.query("call_records", null, null, null, null, null, "_id DESC");
        while (c.moveToNext()) l.add(new CallRecord(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5)));
        // The cursor is closed only after the loop finishes.
        c.close();
        return l;
    }

    public boolean updateRecordName(int id, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        // Renames one recording by _id; false when no row has that id.
        return db.update("call_records", v, "_id=?", new String[] { "" + id }) > 0;
    }

    public boolean deleteRecord(int id) {
        return db.delete("call_records", "_id=?", new String[] { "" + id }) > 0;
    }

    public List<ContactPhone> getContactPhones(String contactId, Context c) {
        List<ContactPhone> l = new ArrayList<ContactPhone>();
        // Returns every number of the contact in the provider's default order, with no type and no
        // removal of repeats.
        Cursor cur = c.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
        while (cur != null && cur.moveToNext()) l.add(new ContactPhone(cur.getString(0)));
        if (cur != null) cur.close();
        return l;
    }

    /**
     * Checks each name before inserting it, so calling this on every start adds only the names not
     * yet present. group_call.name is UNIQUE, so a duplicate insert would fail anyway.
     */
    public void insertDefaultGroups(String[] names) {
        for (String n : names) if (!isGroupNameExists(n)) insertGroup(n);
    }

    public boolean insertGroup(String name) {
        // createGroup returns -1 when the insert fails, for example on a name that is already
        // taken, so the result is false in that case.
        return createGroup(name) > 0;
    }

    public int createGroup(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        // The row id is narrowed from long to int.
        return (int) db.insert("group_call", null, v);
    }

    public boolean isGroupNameExists(String name) {
        // getGroupIdByName returns -1 for an unknown name, so "> 0" is the existence test.
        return getGroupIdByName(name) > 0;
    }

    public int getGroupIdByName(String name) {
        Cursor c = db.query("group_call", new String[] { "_id" }, "name=?", new String[] { name }, null, null, null);
        // name is UNIQUE, so there is at most one row and the first is the only one.
        int id = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return id;
    }

    public int getGroupId(String name) {
        // Same result as getGroupIdByName.
        return getGroupIdByName(name);
    }

    /** The groups, the last default one (the ad-hoc conference) left out, then the "add group" entry (id -1). */
    public ArrayList<GroupCallInfo> queryGroups() {
        ArrayList<GroupCallInfo> l = new ArrayList<GroupCallInfo>();
        // The LEFT JOIN keeps groups without members, and COUNT(m._id) ignores the NULLs of those
        // rows, giving 0. The group named by defaultGroupNames[3] has to exist: if the subquery
        // finds nothing it yields NULL, the comparison is never true, and only the add entry below
        // remains.
        Cursor c = db.rawQuery("SELECT g._id, g.name, COUNT(m._id) FROM group_call g LEFT JOIN group_call_contact m ON m.group_id = g._id"
                + " WHERE g._id <> (SELECT _id FROM group_call WHERE name = ?) GROUP BY g._id ORDER BY g._id", new String[] { GroupCallActivity.defaultGroupNames[3] });
        while (c.moveToNext()) l.add(new GroupCallInfo(c.getInt(0), c.getString(1), c.getInt(2)));
        c.close();
        // The trailing -1 entry is added after the real groups, so list positions of real groups
        // match rows in _id order.
        l.add(new GroupCallInfo(-1, "", 0));
        return l;
    }

    public boolean updateGroupName(int id, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        // false when no group has that id. The UNIQUE name makes the update fail on a name that
        // another group already uses.
        return db.update("group_call", v, "_id=?", new String[] { "" + id }) > 0;
    }

    public void deleteGroup(int id) {
        // Members are deleted before the group so that no member row is left pointing at a removed
        // group id. The two deletes run separately, not in one transaction.
        db.delete("group_call_contact", "group_id=?", new String[] { "" + id });
        db.delete("group_call", "_id=?", new String[] { "" + id });
    }

    public boolean isContactInGroup(String phone, int groupId) {
        // Compares the stored text exactly, so "555 0100" and "5550100" count as different
        // numbers.
        Cursor c = db.query("group_call_contact", new String[] { "_id" }, "contact_phone=? AND group_id=?", new String[] { phone, "" + groupId }, null, null, null);
        boolean b = c.getCount() > 0;
        c.close();
        return b;
    }

    public void saveContacts(List<ContentValues> list) {
        // Each ContentValues must use column names of group_call_contact (group_id, contact_name,
        // contact_phone); the row ids returned by insert are ignored.
        for (ContentValues v : list) db.insert("group_call_contact", null, v);
    }

    public int getGroupMemberCount(int groupId) {
        // With a null local phone the list holds the members plus the trailing add entry, so one
        // is subtracted. Example: three members give size 4 and a count of 3.
        return getGroupMembers(groupId, null).size() - 1;
    }

    public void addGroupMember(int groupId, String phone, ContentResolver r) {
        ContentValues v = new ContentValues();
        // The number also stands in as the name until refreshGroupContacts replaces it with the
        // phone-book name.
        v.put("group_id", groupId); v.put("contact_name", phone); v.put("contact_phone", phone);
        db.insert("group_call_contact", null, v);
        // Refreshes the names of every member of the group, not just the one added.
        refreshGroupContacts(groupId, r);
    }

    public void deleteGroupMember(int id) {
        db.delete("group_call_contact", "_id=?", new String[] { "" + id });
    }

    /** The local phone first when given (id 0, the screens' position 0), a group's other members, then the "add member" entry (id -1). */
    public ArrayList<ContentValues> getGroupMembers(int groupId, String localPhone) {
        ArrayList<ContentValues> l = new ArrayList<ContentValues>();
        // A null localPhone adds no self entry, so the real members start at position 0.
        if (localPhone != null) {
            ContentValues me = new ContentValues();
            me.put("group_contact_id", 0); me.put("group_contact_name", localPhone); me.put("group_contact_phone", localPhone);
            l.add(me);
        }
        // The contact_phone<>? test drops rows holding the local phone, so it is not listed twice.
        // With a null localPhone the test becomes <>"", which drops members with an empty or NULL
        // phone. Example: localPhone "111" and members "111" and "222" give self(0), "222",
        // add(-1).
        Cursor c = db.query("group_call_contact", new String[] { "_id", "contact_name", "contact_phone" }, "group_id=? AND contact_phone<>?",
                new String[] { "" + groupId, localPhone == null ? "" : localPhone }, null, null, "_id");
        while (c.moveToNext()) {
            ContentValues v = new ContentValues();
            v.put("group_contact_id", c.getInt(0)); v.put("group_contact_name", c.getString(1)); v.put("group_contact_phone", c.getString(2));
            l.add(v);
        }
        c.close();
        ContentValues add = new ContentValues();
        // The add entry has id -1 and empty strings, which callers such as getGroupMemberCount and
        // refreshGroupContacts depend on.
        add.put("group_contact_id", -1); add.put("group_contact_name", ""); add.put("group_contact_phone", "");
        l.add(add);
        return l;
    }

    /** Puts the phone book's current name on each member of the group. */
    public void refreshGroupContacts(int groupId, ContentResolver r) {
        // Walks the members returned by getGroupMembers with no local phone; the trailing add
        // entry has an empty phone and is skipped by the check below.
        for (ContentValues m : getGroupMembers(groupId, null)) {
            String phone = m.getAsString("group_contact_phone");
            if (phone == null || phone.length() == 0) continue;
            // One PhoneLookup query per member, each taking the first match's display name.
            Cursor c = r.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            // A number the phone book does not know keeps its current name.
            if (c != null && c.moveToFirst()) {
                ContentValues v = new ContentValues();
                v.put("contact_name", c.getString(0));
                // group_contact_id was stored as an Integer, and getAsString turns it into the
                // text form the where argument needs.
                db.update("group_call_contact", v, "_id=?", new String[] { m.getAsString("group_contact_id") });
            }
            if (c != null) c.close();
        }
    }

    // --- start ---
    private String currentUser;

    private SQLiteDatabase startDb() {
        // Falls back to the helper's handle without storing it in db, so these members work before
        // open() while isOpen() still reports false.
        return db != null ? db : getOpenHelper().getWritableDatabase();
    }

    /** Discover entries not seen before are kept with no hot/new mark seen. */
    public void saveEntries(java.util.List<AppEntry> entries) {
        for (AppEntry e : entries) {
            // INSERT OR IGNORE on the id key keeps the marks of entries already stored, so only
            // new ids get is_hot and is_new of 0.
            startDb().execSQL("INSERT OR IGNORE INTO detection (id, parent_id, is_hot, is_new) VALUES (?,?,0,0)", new Object[] { e.getId(), e.getParentId() });
        }
    }

    /** The hot/new marks already seen for an entry (0 when none). */
    public AppEntry findEntry(int id) {
        AppEntry e = new AppEntry();
        // An id that was never stored leaves the returned object with its id and marks unset,
        // rather than giving null.
        android.database.Cursor c = startDb().rawQuery("SELECT parent_id, is_hot, is_new FROM detection WHERE id=?", new String[] { String.valueOf(id) });
        if (c.moveToFirst()) {
            e.setId(id);
            e.setParentId(c.getInt(0));
            e.setIsHot(c.getInt(1));
            e.setIsNew(c.getInt(2));
        }
        c.close();
        return e;
    }

    /** An entry opened: its marks are seen. True when stored. */
    public boolean updateHotNew(int id, int parentId, int isHot, int isNew) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("id", id);
        v.put("parent_id", parentId);
        v.put("is_hot", isHot);
        v.put("is_new", isNew);
        // replace deletes any row with the same id before inserting, so all four columns are
        // rewritten. It returns -1 on failure.
        return startDb().replace("detection", null, v) != -1;
    }

    public boolean isInitialized() {
        // True once a subscribe row exists for the configured subscribe type, which initialize()
        // creates.
        return android.database.DatabaseUtils.queryNumEntries(startDb(), "subscribe", "type_id=?", new String[] { TencentConfig.SUBSCRIBE_TYPE }) > 0;
    }

    /** Adds the subscription feed, nothing read yet. */
    public void initialize() {
        // INSERT OR IGNORE makes repeat calls harmless; a new row starts with old_id and new_id 0
        // and issub 1.
        startDb().execSQL("INSERT OR IGNORE INTO subscribe (type_id, name, old_id, new_id, issub) VALUES (?,?,0,0,1)", new Object[] { TencentConfig.SUBSCRIBE_TYPE, "订阅" });
    }

    public void setCurrentUser(String user) {
        // Only stores the value in this object; it is not written to the database.
        currentUser = user;
    }

    public ArrayList<SubscribeItem> querySubscribes(String typeId) {
        ArrayList<SubscribeItem> list = new ArrayList<SubscribeItem>();
        // type_id is the primary key, so the list holds zero or one item.
        android.database.Cursor c = startDb().rawQuery("SELECT type_id, name, old_id, new_id FROM subscribe WHERE type_id=?", new String[] { typeId });
        while (c.moveToNext()) {
            SubscribeItem i = new SubscribeItem();
            i.setTypeId(c.getString(0));
            i.setName(c.getString(1));
            i.setOldId(c.getInt(2));
            i.setNewId(c.getInt(3));
            list.add(i);
        }
        c.close();
        return list;
    }

    /** Sets the read (old) and newest ids and the subscribed flag of a category; -1 leaves a value. True when stored. */
    public boolean updateSubscribe(String typeId, int oldId, int newId, int issub) {
        // Makes sure the row exists first, so the update below has something to change. A row
        // created here has a NULL name.
        startDb().execSQL("INSERT OR IGNORE INTO subscribe (type_id, old_id, new_id, issub) VALUES (?,0,0,1)", new Object[] { typeId });
        android.content.ContentValues v = new android.content.ContentValues();
        // -1 means leave this column alone. Example: updateSubscribe("t", 5, -1, -1) writes only
        // old_id = 5.
        if (oldId != -1) v.put("old_id", oldId);
        if (newId != -1) v.put("new_id", newId);
        if (issub != -1) v.put("issub", issub);
        // With all three arguments -1 nothing needs writing and the result is true; otherwise true
        // when the update touched the row.
        return v.size() == 0 || startDb().update("subscribe", v, "type_id=?", new String[] { typeId }) > 0;
    }

    /** The number kept for a WeWe id (wewe_ids), else the conversation's number. */
    public String getPhoneByJid(String jid) {
        android.database.Cursor c = null;
        try {
            // Any database exception is printed and gives null, the same as an unknown jid.
            c = startDb().rawQuery("SELECT phone FROM wewe_ids WHERE jid=?", new String[] { jid });
            // Several numbers can share one jid, and then the first row returned wins.
            if (c.moveToFirst()) return c.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    /**
     * Reads one column of the first PhoneLookup match for a number. A null or empty number, no
     * match, or any exception gives null, and the cursor is closed on every path.
     */
    private static String lookup(Context context, String phone, String column) {
        if (phone == null || phone.length() == 0) return null;
        android.database.Cursor c = null;
        try {
            c = context.getContentResolver().query(android.net.Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    android.net.Uri.encode(phone)), new String[] { column }, null, null, null);
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The photo id of the phone contact with this number, or 0. */
    public int getPhotoId(String phone, Context context) {
        String id = lookup(context, phone, android.provider.ContactsContract.PhoneLookup.PHOTO_ID);
        // The column is read back as text and parsed, so a contact with no photo, whose PHOTO_ID
        // is null, gives 0.
        return id == null ? 0 : Integer.parseInt(id);
    }

    /** The photo of a phone-contact photo row. */
    public byte[] getPhotoBytes(String photoId, Context context) {
        android.database.Cursor c = null;
        try {
            // photoId is the _ID of a data row, which is what PHOTO_ID holds, and the PHOTO column
            // of that row holds the image bytes.
            c = context.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI, new String[] { android.provider.ContactsContract.CommonDataKinds.Photo.PHOTO },
                    android.provider.ContactsContract.Data._ID + "=?", new String[] { photoId }, null);
            return c != null && c.moveToFirst() ? c.getBlob(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The photo of the phone contact with this number. */
    public String getPhotoPath(String phone) {
        // Gives the photo URI as a string, or null when the number has no contact or the contact
        // has no photo.
        return lookup(context, phone, android.provider.ContactsContract.PhoneLookup.PHOTO_URI);
    }

    /** Adds a phone contact with this name and number unless the number is already there. */
    public static void saveContact(Context context, String name, String phone) {
        // A number the phone book already knows is skipped, so calling this twice does not create
        // a duplicate contact.
        if (lookup(context, phone, android.provider.ContactsContract.PhoneLookup._ID) != null) return;
        try {
            ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<android.content.ContentProviderOperation>();
            // The first operation creates a raw contact with no account; the two rows after it
            // point back to it through withValueBackReference index 0, so it must stay first in
            // the list.
            ops.add(android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, null).withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
            ops.add(android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
                    .withValue("mimetype", android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue("data1", name).build());
            ops.add(android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
                    .withValue("mimetype", android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue("data1", phone).withValue("data2", 3).build());
            // Failures are only printed; the caller gets no result telling it whether the contact
            // was added.
            context.getContentResolver().applyBatch(android.provider.ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --- chat ---
    private static final String[] PHONE_COLS = { android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
            android.provider.ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY };

    /** Address-book contacts with a number, one item a contact (its first number), in sort-key order. */
    public java.util.List<ContactItem> getContacts(android.content.ContentResolver resolver) {
        // A null text selects every contact that has a phone row.
        return searchContacts(null, resolver);
    }

    /** getContacts narrowed to names or numbers containing text. */
    public java.util.List<ContactItem> searchContacts(String text, android.content.ContentResolver resolver) {
        java.util.List<ContactItem> list = new java.util.ArrayList<ContactItem>();
        // Blank or whitespace-only text counts as no filter; otherwise the trimmed text is wrapped
        // in % for LIKE.
        boolean all = text == null || text.trim().isEmpty();
        String like = all ? null : "%" + text.trim() + "%";
        // The same pattern is bound twice, once for the name and once for the number, and the rows
        // are ordered by the provider's sort key.
        android.database.Cursor c = resolver.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_COLS,
                all ? null : PHONE_COLS[1] + " LIKE ? OR " + PHONE_COLS[2] + " LIKE ?", all ? null : new String[] { like, like }, PHONE_COLS[3]);
        if (c == null) return list;
        java.util.Set<String> seen = new java.util.HashSet<String>();
        while (c.moveToNext()) {
            // Keeps only the first row of each contact id in sort order, so each contact appears
            // once with one number.
            if (!seen.add(c.getString(0))) continue;
            ContactItem item = new ContactItem();
            item.setId(c.getString(0));
            item.setContactId(c.getLong(0));
            item.setName(c.getString(1));
            // Spaces and dashes are removed before the number is stored and before its app id is
            // looked up; a null number becomes "".
            String phone = c.getString(2) == null ? "" : c.getString(2).replaceAll("[ -]", "");
            item.setPhone(phone);
            item.setNumber(phone);
            item.setSortKey(c.getString(3));
            // The app-id lookup runs only while db is set, so this works before open() and then
            // leaves the id unset.
            if (db != null) item.setWeweId(getWeweIdByPhone(phone));
            list.add(item);
        }
        c.close();
        return list;
    }

    /** The account (jid name) of a jid: its part before "@". */
    public String getAccountId(String jid) {
        // Example: "12345@server" gives "12345"; text without "@" comes back unchanged and null
        // stays null.
        return jid == null ? null : jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid;
    }

    /** The address-book contact with this number (id, name, phone); id "-1" when none has it. */
    public ContactItem queryContactItem(String phone) {
        // Uses the Context given at construction.
        return queryContactItem(context.getContentResolver(), phone);
    }

    /**
     * The "-1" id marks no match; callers such as addGroupContact test for it. A null or empty
     * number, or a null cursor, returns that marker at once.
     */
    public static ContactItem queryContactItem(android.content.ContentResolver resolver, String phone) {
        ContactItem item = new ContactItem();
        item.setId("-1");
        item.setPhone(phone);
        if (phone == null || phone.isEmpty()) return item;
        android.database.Cursor c = resolver.query(android.net.Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                android.net.Uri.encode(phone)), new String[] { android.provider.ContactsContract.PhoneLookup._ID, android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
        if (c == null) return item;
        // The first match wins; its _ID is stored both as the string id and as the numeric contact
        // id.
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
        // A non-numeric id makes parseLong throw, which the catch turns into null, as it does for
        // read errors.
        try (java.io.InputStream in = android.provider.ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
                android.content.ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)))) {
            if (in == null) return null;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies the stream in 4096-byte blocks until read returns no more bytes.
            for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** The phone number stored for a WeWe id (jid name), or null. */
    public String queryPhoneByJid(String jid) {
        android.database.Cursor c = db.rawQuery("SELECT phone FROM wewe_ids WHERE jid=?", new String[] { jid });
        // No flag filter here, unlike getWeweIdByPhone, and the first row wins when several
        // numbers share a jid.
        try { return c.moveToFirst() ? c.getString(0) : null; } finally { c.close(); }
    }

    /** New voice-message group with the given members (contact_id, contact_name, contact_phone). */
    public void createGroup(java.util.ArrayList<android.content.ContentValues> members, String name) {
        // Inserts the group row, then uses its new row id, as text, as group_id for every member.
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("name", name);
        addGroupMembers(members, String.valueOf(db.insert("record_group", null, v)));
    }

    /** Id of the newest voice-message group of that name, or null. */
    public String getRecordGroupId(String name) {
        // record_group.name is not unique, so the highest _id, which is the newest group, wins.
        android.database.Cursor c = db.rawQuery("SELECT _id FROM record_group WHERE name=? ORDER BY _id DESC", new String[] { name });
        try { return c.moveToFirst() ? c.getString(0) : null; } finally { c.close(); }
    }

    public String getGroupName(String groupId) {
        android.database.Cursor c = db.rawQuery("SELECT name FROM record_group WHERE _id=?", new String[] { groupId });
        // null when no group has that id.
        try { return c.moveToFirst() ? c.getString(0) : null; } finally { c.close(); }
    }

    /** The voice-message groups: _id, name and member count, newest first. */
    public java.util.ArrayList<android.content.ContentValues> getRecordGroups() {
        java.util.ArrayList<android.content.ContentValues> l = new java.util.ArrayList<android.content.ContentValues>();
        // COUNT(m._id) over the LEFT JOIN gives 0 for groups with no members, and the highest _id
        // comes first.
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
            // Copies each map before adding group_id, so the caller's ContentValues stay as they
            // were.
            android.content.ContentValues v = new android.content.ContentValues(m);
            v.put("group_id", groupId);
            db.insert("record_group_contact", null, v);
        }
    }

    /** Address-book contact ids of the group's members. */
    public java.util.ArrayList<String> getGroupMemberIds(String groupId) {
        java.util.ArrayList<String> l = new java.util.ArrayList<String>();
        // Members added as typed numbers with no phone-book match have no contact_id and are left
        // out.
        android.database.Cursor c = db.rawQuery("SELECT contact_id FROM record_group_contact WHERE group_id=? AND contact_id IS NOT NULL", new String[] { groupId });
        while (c.moveToNext()) l.add(c.getString(0));
        c.close();
        return l;
    }

    public int getGroupMemberCount(String groupId) {
        // Counts rows in record_group_contact; the int overload counts call-group members in
        // group_call_contact instead.
        return (int) android.database.DatabaseUtils.queryNumEntries(db, "record_group_contact", "group_id=?", new String[] { groupId });
    }

    public int getGroupContactCount(String groupId) {
        // Same count as getGroupMemberCount(String).
        return getGroupMemberCount(groupId);
    }

    /** The members' numbers joined with ",". */
    public String getGroupPhones(String groupId) {
        StringBuilder b = new StringBuilder();
        // Joins in member _id order with no separator before the first. Example: "111" and "222"
        // give "111,222", and a group with no members gives "".
        for (android.content.ContentValues v : getGroupContacts(groupId)) b.append(b.length() == 0 ? "" : ",").append(v.getAsString("group_contact_phone"));
        return b.toString();
    }

    /** Members as group_detail_id, group_contact_name, group_contact_phone. */
    public java.util.ArrayList<android.content.ContentValues> getGroupContacts(String groupId) {
        java.util.ArrayList<android.content.ContentValues> l = new java.util.ArrayList<android.content.ContentValues>();
        // Ordered by _id, so members appear in the order they were added.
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
        // Exact text match on the number within one group.
        return android.database.DatabaseUtils.queryNumEntries(db, "record_group_contact", "group_id=? AND contact_phone=?", new String[] { groupId, phone }) > 0;
    }

    /** Adds a typed number; its name is the address book's name for it, else the number. */
    public void addGroupContact(String groupId, String phone, android.content.ContentResolver resolver) {
        // Looks the number up through the constructor's Context, not through the resolver
        // argument.
        ContactItem item = queryContactItem(phone);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("group_id", groupId);
        // contact_id is set only when the phone book knows the number, which keeps
        // getGroupMemberIds limited to real contacts.
        if (!"-1".equals(item.getId())) v.put("contact_id", item.getId());
        v.put("contact_name", item.getName() != null ? item.getName() : phone);
        v.put("contact_phone", phone);
        db.insert("record_group_contact", null, v);
    }

    public void deleteGroupContact(int id) {
        // Removes one member row by its _id, the group_detail_id given by getGroupContacts.
        db.delete("record_group_contact", "_id=?", new String[] { String.valueOf(id) });
    }

    // --- services ---
    /** Whether messages of that voice-message group are taken (a group not set is). */
    public boolean isGroupMessageEnabled(String groupId) { android.database.Cursor c = db.rawQuery("SELECT enabled FROM group_message_setting WHERE group_id=?", new String[] { groupId });
        // A group with no setting row counts as enabled; a stored 0 disables it and any other
        // value enables it.
        try { return !c.moveToFirst() || c.getInt(0) != 0; } finally { c.close(); } } // isGroupMessageEnabled
    /** A user the server announced as newly joined (phone, wewe id). */
    public void addNewUser(String phone, String weweId, int isNew) { android.content.ContentValues v = new android.content.ContentValues(); v.put("phone", phone); v.put("wewe_id", weweId); v.put("is_new", isNew);
        // phone is the primary key, so a second call for the same number replaces its id and flag.
        db.insertWithOnConflict("new_user", null, v, SQLiteDatabase.CONFLICT_REPLACE); } // addNewUser
}
