/*
 * Reads the device contacts through the Contacts provider and builds Contact objects with names,
 * pinyin forms and phone numbers, sorted by the initial letter of each name's pinyin. One path is
 * two passes: getContactReturnName collects only IDs and names, then getPhonesOfContactId runs one
 * phone query per contact and sets WeweApplication.FinishLoadNumber when done. The other path is
 * getContactData, which collects name, numbers and photo for each contact in one pass.
 * getPinyinList produces the pinyin fields and index letter that SortByPinyin compares. The static
 * startTime is shared by both timed methods for their log lines.
 */
package com.alsavo.wecall.uitls;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.bean.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Util {
    /**
     * Allowed index letters; a name whose pinyin starts with any other character is filed under
     * "#".
     */
    private static String indexStr = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static long startTime;

    /**
     * Appends to the caller's list without clearing it and returns that same list. Contacts with
     * an empty display name are skipped, and the sort at the end reorders the whole list,
     * including entries that were already there.
     */
    public static ArrayList<Contact> getContactReturnName(Context context, ArrayList<Contact> contactList) {
        Cursor phones = null;
        Uri uriPhone = ContactsContract.Contacts.CONTENT_URI;
        // 查询的字段
        String[] projectionPhone = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.LOOKUP_KEY};
        try {
            startTime = System.currentTimeMillis();
            // 查询 context.getContentResolver()得到ContextResolver对象
            phones = context.getContentResolver().query(uriPhone, projectionPhone, null, null, null);
            if (phones != null) {
                // 将光标移动到第一行
                phones.moveToFirst();
                // 首先判断游标在不在最后一项数据
                while (!phones.isAfterLast()) {
                    // 得到联系人ID
                    int contactid = phones.getInt(phones.getColumnIndex(ContactsContract.Contacts._ID));
                    // 取得联系人姓名
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (!TextUtils.isEmpty(name)) {
                        Contact contact = new Contact();
                        contact.setContactId(contactid);
                        contact.setName(name);
                        if (!TextUtils.isEmpty(contact.getName())) {
                            getPinyinList(contact);
                        } else {
                            contact.setPinyinFirst("#");
                        }
                        contactList.add(contact);
                    }
                    // 手动将光标往下移一位。如果直在这里设置的话，上面就别设置了，避免出现意想不到的错误
                    phones.moveToNext();
                }
            }
            // The sort is inside the try block, so if an exception stops the query loop, the
            // partly filled list comes back unsorted.
            Collections.sort(contactList, new SortByPinyin());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phones != null) {
                phones.close();
            }
            // Logs the contact count and elapsed milliseconds; it sits in the finally block, so it
            // also runs after a failure.
            Log.w("ruby", contactList.size() + "\u4e2a\u8054\u7cfb\u4eba\u67e5\u8be2\u8017\u65f6\uff1a" + (System.currentTimeMillis() - startTime) + "ms");
        }
        return contactList;
    }

    /**
     * Runs one provider query per contact, so 500 contacts means 500 queries. Numbers are appended
     * to each contact's existing list, so calling this twice on the same list duplicates every
     * number.
     */
    public static ArrayList<Contact> getPhonesOfContactId(Context context, ArrayList<Contact> contactList) {
        startTime = System.currentTimeMillis();
        for (int i = 0; i < contactList.size(); i++) {
            Contact contact = contactList.get(i);
            int contactId = contact.getContactId();
            Cursor phones = null;
            String[] projectionPhone = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            try {
                // 根据contactId查询对应手机信息
                phones = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projectionPhone,
                        "mimetype='vnd.android.cursor.item/phone_v2' and contact_id=?",
                        new String[]{String.valueOf(contactId)},
                        null);
                // 想获取多个号码必须要循环
                if (phones != null) {
                    phones.moveToFirst();
                    // 首先判断游标在不在最后一项数据
                    while (!phones.isAfterLast()) {
                        // 取得电话号码
                        String cloumName = ContactsContract.CommonDataKinds.Phone.NUMBER;
                        String phoneNumber = phones.getString(phones.getColumnIndex(cloumName));
                        // Only spaces are removed, so "138 0000 0000" becomes "13800000000", while
                        // dashes and other separators stay.
                        phoneNumber = phoneNumber.replace(" ", "");
                        contact.getNumberList().add(phoneNumber);
                        // 手动将光标往下移一位，必须写这句，否则会陷入死循环
                        phones.moveToNext();
                    }
                }
            } catch (Exception e) {
                // A failed query for one contact is printed, and the loop carries on with the next
                // contact.
                e.printStackTrace();
            } finally {
                if (phones != null) {
                    phones.close();
                }
            }
        }
        // The flag is set after the loop even if some contacts' queries failed.
        WeweApplication.FinishLoadNumber = true;
        Log.w("ruby", "\u52a0\u8f7d\u96fb\u8a71\u5b8c\u6210\u3001\u3002\u3002\u3002\u3002" + (System.currentTimeMillis() - startTime) + "ms....size=" + contactList.size());
        return contactList;
    }

    /**
     * The single-pass alternative: it has no catch, so an exception from a query propagates to the
     * caller after the outer cursor is closed. Appends to and sorts the caller's list, like
     * getContactReturnName.
     */
    public static ArrayList<Contact> getContactData(Context context, ArrayList<Contact> contactList) {
        /* 获取联系人的ID */
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                getContactById(contentResolver, contactId, name, contactList);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(contactList, new SortByPinyin());
        return contactList;
    }

    /**
     * Makes two queries for one contact: its phone rows, with the ID concatenated into the
     * selection, and its photo row, with the ID passed as an argument. The portrait is the first
     * photo blob, or null if there is none. The contact is added only when the phone cursor is
     * non-null, even if it yields no numbers.
     */
    private static void getContactById(ContentResolver contentResolver, String contactId, String name,
                                       ArrayList<Contact> contactList) {
        Contact contact = new Contact();
        if (!TextUtils.isEmpty(contactId)) {
            Cursor contactPhoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            String[] projectionPhoto = {ContactsContract.CommonDataKinds.Photo.PHOTO};
            Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projectionPhoto,
                    "mimetype='vnd.android.cursor.item/photo' and contact_id=?",
                    new String[]{contactId},
                    null);
            byte[] portrait = null;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                portrait = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
            }
            if (cursor != null) {
                cursor.close();
            }
            contact.setPortrait(portrait);
            if (contactPhoneCursor != null) {
                contact.setName(name);
                // The ID comes from the _ID column, so it parses as an int.
                contact.setContactId(Integer.parseInt(contactId));
                if (!TextUtils.isEmpty(contact.getName())) {
                    getPinyinList(contact);
                } else {
                    // Unlike getContactReturnName, empty names are kept here and sorted under "#".
                    contact.setPinyinFirst("#");
                }
                while (contactPhoneCursor.moveToNext()) {
                    String contactNumber = contactPhoneCursor
                            .getString(contactPhoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactNumber = contactNumber.replace(" ", "");
                    contact.getNumberList().add(contactNumber);
                }
                contactPhoneCursor.close();
                contactList.add(contact);
            }
        }
    }

    /**
     * Appends the contact's numbers to its existing list and returns the same object; a failed
     * query leaves the list as it was.
     */
    public static Contact getPhoneNumberByContactId(Context context, Contact contact) {
        Cursor phones = null;
        String[] projectionPhone = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        try {
            phones = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projectionPhone,
                    "mimetype='vnd.android.cursor.item/phone_v2' and contact_id=?",
                    new String[]{contact.getContactId() + ""},
                    null);
            // 想获取多个号码必须要循环
            if (phones != null) {
                phones.moveToFirst();
                // 首先判断游标在不在最后一项数据
                while (!phones.isAfterLast()) {
                    // 取得电话号码
                    String cloumName = ContactsContract.CommonDataKinds.Phone.NUMBER;
                    String phoneNumber = phones.getString(phones.getColumnIndex(cloumName));
                    phoneNumber = phoneNumber.replace(" ", "");
                    contact.getNumberList().add(phoneNumber);
                    phones.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return contact;
    }

    /**
     * Fills the per-character pinyin list, the joined pinyin, the initials and the index letter.
     * For example, "王小明" gives the list [WANG, XIAO, MING], namePinYin "WANGXIAOMING", matchPin
     * "WXM" and index letter "W". The name must be non-empty, because charAt(0) below reads the
     * joined pinyin.
     */
    private static void getPinyinList(Contact contact) {
        // 转换成拼音 汉字是多音字的话会有忽略部分
        StringBuffer namePinYin = new StringBuffer();
        StringBuffer pinMatch = new StringBuffer();
        String name = contact.getName();
        for (int i = 0; i < name.length(); i++) {
            StringBuffer downToUpPinYin = new StringBuffer();
            String character = name.charAt(i) + "";
            // character holds one char, so this loop runs once per name character.
            for (int j = 0; j < character.length(); j++) {
                String pinyin = Pinyin.toPinyin(character.charAt(j)).toUpperCase();
                downToUpPinYin.append(pinyin);
                // Takes the first letter of each character's pinyin, so matchPin holds one initial
                // per name character.
                pinMatch.append(pinyin.charAt(0));
                namePinYin.append(pinyin);
            }
            contact.getNamePinyinList().add(downToUpPinYin.toString());
        }
        contact.setNamePinYin(namePinYin.toString());
        contact.setMatchPin(pinMatch.toString());

        // If the first pinyin character is not in A–Z, the contact goes under "#".
        String nameFirst = contact.getNamePinYin().charAt(0) + "";
        if (indexStr.contains(nameFirst)) {
            contact.setPinyinFirst(nameFirst);
        } else {
            contact.setPinyinFirst("#");
        }
    }

    /**
     * Puts "#" before every letter, then orders letters alphabetically, comparing only the index
     * letter. For example, "B", "#", "A" sort to "#", "A", "B". Collections.sort is stable, so
     * contacts with the same letter keep their query order.
     */
    static class SortByPinyin implements Comparator<Contact> {
        @Override
        public int compare(Contact contact1, Contact contact2) {
            if (contact1.getPinyinFirst().equals("#")) {
                return contact2.getPinyinFirst().equals("#") ? 0 : -1;
            } else if (contact2.getPinyinFirst().equals("#")) {
                return 1;
            } else {
                return contact1.getPinyinFirst().compareTo(contact2.getPinyinFirst());
            }
        }
    }

    /**
     * Joins the upper-case pinyin of every character with no separators, so "小明" becomes
     * "XIAOMING"; an empty input returns "".
     */
    public static String transformPinYin(String oldString) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < oldString.length(); i++) {
            String pinyin = Pinyin.toPinyin(oldString.charAt(i)).toUpperCase();
            sb.append(pinyin);
        }
        return sb.toString();
    }
}
