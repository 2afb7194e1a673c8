/*
 * Writes into the phone's contacts provider through ContentProviderOperation lists. save builds
 * and applies its own three-operation batch at once. restoreContact, insertContact and
 * updateContact only queue operations on a BatchContactWriter, which the caller applies.
 * restoreContact chooses between insert and update by an exact display-name match, and both paths
 * map backup phone types through phoneType.
 */
package myobfuscated;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.galtedex.wewe.model.SyncContactInfo;
import com.galtedex.wewe.model.SyncPhone;

import java.util.ArrayList;

/** Writes contacts into the phone's address book. */
public class ContactSaver {

    /** Adds a contact with one mobile number unless a contact already has that number; true when added. */
    public static boolean save(String name, String phone, Context context) {
        // Empty numbers are refused before any provider work is done.
        if (phone == null || phone.isEmpty()) return false;
        // A new DatabaseHelper is built for this lookup; any id above 0 means a contact already
        // has the number, and nothing is written.
        if (new DatabaseHelper(context).getContactIdByPhone(phone, context) > 0) return false;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The raw contact gets no account type or name; the name and phone rows below point back
        // at operation 0 to take its new id.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        try {
            // The name and phone inserts read the raw contact id from the first operation's
            // result, so all three must go in this one batch.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            Logger.e("ContactSaver", "save failed: " + e);
            return false;
        }
    }

    /** The first raw contact of a contact, or 0. */
    public static int getRawContactId(Context context, int contactId) {
        // One contact can consist of several raw contacts; only the first row the query returns is
        // used.
        Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
        if (c == null) return 0;
        try { return c.moveToFirst() ? c.getInt(0) : 0; } finally { c.close(); }
    }

    /** Queues a backed-up contact, one contact a name: a contact of that name gets the numbers it lacks, else a new one is made. */
    public static void restoreContact(Context context, SyncContactInfo info, BatchContactWriter writer) {
        int contactId = 0;
        // The match is on the exact display name; when several contacts share that name, the first
        // one returned is the one updated.
        Cursor c = context.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, Contacts.DISPLAY_NAME + "=?", new String[]{info.getName()}, null);
        if (c != null) try { if (c.moveToFirst()) contactId = c.getInt(0); } finally { c.close(); }
        if (contactId > 0) updateContact(context, getRawContactId(context, contactId), info, writer);
        else insertContact(context, info, writer);
    }

    /** Queues a new contact with its name and numbers. */
    public static void insertContact(Context context, SyncContactInfo info, BatchContactWriter writer) {
        // The pending count before adding is the index the raw-contact insert takes in the
        // writer's batch. For example, with 10 operations queued it becomes index 10, and the rows
        // below read its id from there, so all of them must be applied in the same batch.
        int back = writer.getPendingCount();
        writer.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());
        writer.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, info.getName()).build());
        // A null phone list gives a contact that has a name only.
        if (info.getPhone() != null) for (SyncPhone p : info.getPhone())
            writer.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, p.getContent()).withValue(Phone.TYPE, phoneType(p.getType())).build());
    }

    /** Queues the numbers of info that the raw contact lacks. */
    public static void updateContact(Context context, int rawContactId, SyncContactInfo info, BatchContactWriter writer) {
        // With no numbers there is nothing to add, so the existing contact is left as it is.
        if (info.getPhone() == null) return;
        ArrayList<String> have = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Phone.NUMBER},
                Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), Phone.CONTENT_ITEM_TYPE}, null);
        // Existing numbers are normalised with formatPhone, so a number that differs only in
        // formatting counts as already present.
        if (c != null) try { while (c.moveToNext()) have.add(StringUtil.formatPhone(c.getString(0))); } finally { c.close(); }
        for (SyncPhone p : info.getPhone()) {
            // The list of existing numbers is not extended as new ones are queued, so a number
            // that appears twice in info is queued twice.
            if (have.contains(StringUtil.formatPhone(p.getContent()))) continue;
            // The raw contact already exists here, so its id is given directly rather than as a
            // back reference.
            writer.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, p.getContent()).withValue(Phone.TYPE, phoneType(p.getType())).build());
        }
    }

    private static int phoneType(String type) {
        // Matching is exact and case-sensitive, and anything unmatched maps to TYPE_MOBILE; for
        // example, "home" gives TYPE_HOME, while "Home", "fax" or null give TYPE_MOBILE.
        return "home".equals(type) ? Phone.TYPE_HOME : "work".equals(type) ? Phone.TYPE_WORK : "other".equals(type) ? Phone.TYPE_OTHER : Phone.TYPE_MOBILE;
    }
}
