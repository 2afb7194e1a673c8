package myobfuscated;

import android.content.Context;
import java.util.ArrayList;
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
        "CREATE TABLE IF NOT EXISTS detection (id INTEGER PRIMARY KEY, parent_id INTEGER, is_hot INTEGER, is_new INTEGER)",
        "CREATE TABLE IF NOT EXISTS subscribe (type_id TEXT PRIMARY KEY, name TEXT, old_id INTEGER, new_id INTEGER, issub INTEGER)",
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

    // --- start ---
    private String currentUser;

    private SQLiteDatabase startDb() {
        return db != null ? db : getOpenHelper().getWritableDatabase();
    }

    /** Discover entries not seen before are kept with no hot/new mark seen. */
    public void saveEntries(java.util.List<AppEntry> entries) {
        for (AppEntry e : entries) {
            startDb().execSQL("INSERT OR IGNORE INTO detection (id, parent_id, is_hot, is_new) VALUES (?,?,0,0)", new Object[] { e.getId(), e.getParentId() });
        }
    }

    /** The hot/new marks already seen for an entry (0 when none). */
    public AppEntry findEntry(int id) {
        AppEntry e = new AppEntry();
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
        return startDb().replace("detection", null, v) != -1;
    }

    public boolean isInitialized() {
        return android.database.DatabaseUtils.queryNumEntries(startDb(), "subscribe", "type_id=?", new String[] { TencentConfig.SUBSCRIBE_TYPE }) > 0;
    }

    /** Adds the subscription feed, nothing read yet. */
    public void initialize() {
        startDb().execSQL("INSERT OR IGNORE INTO subscribe (type_id, name, old_id, new_id, issub) VALUES (?,?,0,0,1)", new Object[] { TencentConfig.SUBSCRIBE_TYPE, "订阅" });
    }

    public void setCurrentUser(String user) {
        currentUser = user;
    }

    public ArrayList<SubscribeItem> querySubscribes(String typeId) {
        ArrayList<SubscribeItem> list = new ArrayList<SubscribeItem>();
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
        startDb().execSQL("INSERT OR IGNORE INTO subscribe (type_id, old_id, new_id, issub) VALUES (?,0,0,1)", new Object[] { typeId });
        android.content.ContentValues v = new android.content.ContentValues();
        if (oldId != -1) v.put("old_id", oldId);
        if (newId != -1) v.put("new_id", newId);
        if (issub != -1) v.put("issub", issub);
        return v.size() == 0 || startDb().update("subscribe", v, "type_id=?", new String[] { typeId }) > 0;
    }

    /** The number kept for a WeWe id (wewe_ids), else the conversation's number. */
    public String getPhoneByJid(String jid) {
        android.database.Cursor c = null;
        try {
            c = startDb().rawQuery("SELECT phone FROM wewe_ids WHERE jid=?", new String[] { jid });
            if (c.moveToFirst()) return c.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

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
        return id == null ? 0 : Integer.parseInt(id);
    }

    /** The photo of a phone-contact photo row. */
    public byte[] getPhotoBytes(String photoId, Context context) {
        android.database.Cursor c = null;
        try {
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
        return lookup(context, phone, android.provider.ContactsContract.PhoneLookup.PHOTO_URI);
    }

    /** Adds a phone contact with this name and number unless the number is already there. */
    public static void saveContact(Context context, String name, String phone) {
        if (lookup(context, phone, android.provider.ContactsContract.PhoneLookup._ID) != null) return;
        try {
            ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<android.content.ContentProviderOperation>();
            ops.add(android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, null).withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
            ops.add(android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
                    .withValue("mimetype", android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue("data1", name).build());
            ops.add(android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
                    .withValue("mimetype", android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue("data1", phone).withValue("data2", 3).build());
            context.getContentResolver().applyBatch(android.provider.ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
