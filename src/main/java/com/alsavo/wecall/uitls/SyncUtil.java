/*
 * Reads the device's contacts through ContactsContract and turns them into JSON for backup, counts
 * contacts, checks whether a name and number already exist, and parses two kinds of server reply.
 * getContactInfo walks every Data row in raw-contact-id order, opening one JSON object per raw
 * contact and filling it as that contact's rows pass by, with each multi-valued kind fetched again
 * by its own query. The constructor's context serves the counting and matching methods, while
 * getContactInfo uses the context passed to it. Both parse methods expect a reply object with Code
 * and Message fields, where Code "0" marks failure.
 */
package com.alsavo.wecall.uitls;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alsavo.wecall.model.ContactBackupListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUtil {
    /**
     * The contact object currently being filled; rows with the same raw contact id keep writing
     * into it until the id changes.
     */
    private JSONObject jsonObject;
    /**
     * allJsonArray is replaced at the start of each getContactInfo call and is the array that call
     * returns.
     */
    private JSONArray jsonArray, allJsonArray;

    /**
     * Used by getAllContacts and compareIsSameContacts; getContactInfo ignores it and uses its own
     * argument.
     */
    private Context mContext;
    public SyncUtil(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * Returns one JSON object per raw contact, for example
     * {"name":"Ann","phone":[{"type":"mobile","content":"5550100"}]}; a key appears only when the
     * contact has rows of that kind. The declared JSONException never escapes, because every
     * exception is caught below.
     */
    public JSONArray getContactInfo(Context context) throws JSONException {
        Cursor cursor = null;
        allJsonArray = new JSONArray();

        try {
            ContentResolver resolver = context.getContentResolver();
            // 按原始联系人id排序，同一联系人的数据行相邻
            cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null,
                    null, null,
                    ContactsContract.Data.RAW_CONTACT_ID);
            cursor.getCount();

            // -1 differs from any provider row id, so the first row always opens a new object.
            int lastContactId = -1;
            //不为空，得到联系人信息
            while (cursor.moveToNext()) {
                int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));    //联系人id
                // Grouping works only because the query is sorted by raw contact id; unsorted rows
                // for one contact would split it into several objects.
                if (lastContactId != contactId) {
                    // The object is added to the result before it is filled, and later puts still
                    // show up because the array holds the same reference.
                    jsonObject = new JSONObject();
                    allJsonArray.put(jsonObject);
                    if (jsonArray != null)
                        allJsonArray.put(jsonArray);

                    lastContactId = contactId;
                }

                String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

                //姓名信息
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        .equals(mimeType)) {
                    // Reads the literal column display_name, which on the Data URI is the
                    // contact's display name rather than the given or family name fields.
                    String name = cursor.getString(cursor.getColumnIndex("display_name"));    //联系人名字
                    jsonObject.put("name", name);
                }

                //公司信息
                if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                        .equals(mimeType)) {
                    int business = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
                    // Company and job title are stored only for organization rows whose type is
                    // TYPE_CUSTOM or TYPE_WORK. Other organization types add nothing.
                    if (business == ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM
                            || business == ContactsContract.CommonDataKinds.Organization.TYPE_WORK) {
                        String company = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));    //公司信息
                        jsonObject.put("company", company);
                        String jobtitle = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));    //职位信息
                        jsonObject.put("jobtitle", jobtitle);
                    }
                }

                //生日信息
                if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
                        .equals(mimeType)) {
                    // Only birthday events are kept; anniversaries and other event types add
                    // nothing.
                    if (cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE))
                            == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                        // The date is stored as the provider's text, with no parsing or
                        // reformatting.
                        String b = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.DATA));
                        jsonObject.put("birthday", b);
                        Log.d("dj", "--------" + b);
                    }
                }

                //备注信息
                if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                        .equals(mimeType)) {
                    String note = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                    jsonObject.put("note", note);
                }

                //联系人手机号码信息
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        .equals(mimeType)) {
                    // Each phone row of a contact re-runs this query for all of that contact's
                    // phones and replaces the "phone" key, so a contact with three phone rows is
                    // queried three times but ends with one array of three entries.
                    Cursor phoneCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.TYPE},
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ? ",
                            new String[]{contactId + "", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
                    JSONArray phoneArray;
                    // With no matching rows, no "phone" key is written for this contact.
                    if (phoneCursor.getCount() > 0) {
                        phoneArray = new JSONArray();
                        while (phoneCursor.moveToNext()) {
                            JSONObject phoneObj = new JSONObject();

                            int phone_type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            String phone_num = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Types other than mobile, home and work, such as fax or a custom
                            // label, are all written as "other", and the label text itself is not
                            // kept.
                            if (phone_type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                                phoneObj.put("type", "mobile");
                                phoneObj.put("content", phone_num);
                            } else if (phone_type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                                phoneObj.put("type", "home");
                                phoneObj.put("content", phone_num);
                            } else if (phone_type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                                phoneObj.put("type", "work");
                                phoneObj.put("content", phone_num);
                            } else {
                                phoneObj.put("type", "other");
                                phoneObj.put("content", phone_num);
                            }

                            phoneArray.put(phoneObj);
                        }
                        phoneCursor.close();
                        jsonObject.put("phone", phoneArray);
                    }
                }

                //邮件
                if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                        .equals(mimeType)) {
                    // The projection names Phone columns, but Phone.NUMBER and Phone.TYPE are the
                    // generic data1 and data2 columns, the same ones Email.ADDRESS and Email.TYPE
                    // read below.
                    Cursor emailCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.TYPE},
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ? ",
                            new String[]{contactId + "", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, null);
                    JSONArray mailArray;
                    if (emailCursor.getCount() > 0) {
                        mailArray = new JSONArray();
                        while (emailCursor.moveToNext()) {
                            JSONObject mailObj = new JSONObject();

                            int email_type = emailCursor.getInt(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                            String email_num = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                            // Email types map to custom, home, mobile or work; anything else
                            // becomes "other". As with phones, each email row rebuilds and
                            // replaces the whole "email" array.
                            if (email_type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                                mailObj.put("type", "custom");
                                mailObj.put("content", email_num);
                            } else if (email_type == ContactsContract.CommonDataKinds.Email.TYPE_HOME) {
                                mailObj.put("type", "home");
                                mailObj.put("content", email_num);
                            } else if (email_type == ContactsContract.CommonDataKinds.Email.TYPE_MOBILE) {
                                mailObj.put("type", "mobile");
                                mailObj.put("content", email_num);
                            } else if (email_type == ContactsContract.CommonDataKinds.Email.TYPE_WORK) {
                                mailObj.put("type", "work");
                                mailObj.put("content", email_num);
                            } else {
                                mailObj.put("type", "other");
                                mailObj.put("content", email_num);
                            }

                            mailArray.put(mailObj);
                        }
                        emailCursor.close();
                        jsonObject.put("email", mailArray);
                    }
                }

                //地址信息
                if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                        .equals(mimeType)) {
                    // Same column sharing as for email: FORMATTED_ADDRESS and
                    // StructuredPostal.TYPE are data1 and data2, matching the Phone names in the
                    // projection.
                    Cursor addressCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.TYPE},
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ? ",
                            new String[]{contactId + "", ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}, null);
                    JSONArray addressArray;
                    if (addressCursor.getCount() > 0) {
                        addressArray = new JSONArray();
                        while (addressCursor.moveToNext()) {
                            JSONObject addressObj = new JSONObject();

                            int email_type = addressCursor.getInt(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                            // Only the single formatted address string is kept, not the street,
                            // city or postcode fields.
                            String email_num = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                            if (email_type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM) {
                                addressObj.put("type", "custom");
                                addressObj.put("content", email_num);
                            } else if (email_type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME) {
                                addressObj.put("type", "home");
                                addressObj.put("content", email_num);
                            } else if (email_type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK) {
                                addressObj.put("type", "work");
                                addressObj.put("content", email_num);
                            } else {
                                addressObj.put("type", "other");
                                addressObj.put("content", email_num);
                            }

                            addressArray.put(addressObj);
                        }
                        addressCursor.close();
                        jsonObject.put("address", addressArray);
                    }
                }

                //即时通讯
                if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
                        .equals(mimeType)) {
                    // Unlike the other kinds, this projection names the Im columns directly; the
                    // label comes from the protocol column, not a type column.
                    Cursor imCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                                    ContactsContract.CommonDataKinds.Im.PROTOCOL,
                                    ContactsContract.CommonDataKinds.Im.DATA},
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ? ",
                            new String[]{contactId + "", ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE}, null);
                    JSONArray imArray;
                    if (imCursor.getCount() > 0) {
                        imArray = new JSONArray();
                        while (imCursor.moveToNext()) {
                            JSONObject imObj = new JSONObject();

                            int im_type = imCursor.getInt(imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
                            String im_num = imCursor.getString(imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                            // Only Skype and QQ get their own label; every other protocol,
                            // including a custom one, is written as "custom".
                            if (im_type == ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE) {
                                imObj.put("type", "skype");
                                imObj.put("content", im_num);
                            } else if (im_type == ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ) {
                                imObj.put("type", "qq");
                                imObj.put("content", im_num);
                            } else {
                                imObj.put("type", "custom");
                                imObj.put("content", im_num);
                            }

                            imArray.put(imObj);
                        }
                        imCursor.close();
                        // The instant messaging array is stored under the key "message".
                        jsonObject.put("message", imArray);
                    }
                }

                //网址
                if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                        .equals(mimeType)) {
                    // Website.URL and Website.TYPE are data1 and data2, the same columns the Phone
                    // names in this projection select.
                    Cursor urlCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.TYPE},
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ? ",
                            new String[]{contactId + "", ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE}, null);
                    JSONArray urlArray;
                    if (urlCursor.getCount() > 0) {
                        urlArray = new JSONArray();
                        while (urlCursor.moveToNext()) {
                            JSONObject urlObj = new JSONObject();

                            int email_type = urlCursor.getInt(urlCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
                            String email_num = urlCursor.getString(urlCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                            if (email_type == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM) {
                                urlObj.put("type", "custom");
                                urlObj.put("content", email_num);
                            } else if (email_type == ContactsContract.CommonDataKinds.Website.TYPE_HOME) {
                                urlObj.put("type", "home");
                                urlObj.put("content", email_num);
                            } else if (email_type == ContactsContract.CommonDataKinds.Website.TYPE_WORK) {
                                urlObj.put("type", "work");
                                urlObj.put("content", email_num);
                            } else if (email_type == ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE) {
                                urlObj.put("type", "homepage");
                                urlObj.put("content", email_num);
                            } else {
                                urlObj.put("type", "other");
                                urlObj.put("content", email_num);
                            }

                            urlArray.put(urlObj);
                        }
                        urlCursor.close();
                        jsonObject.put("url", urlArray);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null main cursor, stops the scan, and the method still
            // returns whatever contacts were built so far.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Only the main cursor is closed here; each sub-query cursor is closed inside its
                // own branch.
                cursor.close();
            }
        }

        Log.i("dj", allJsonArray.toString());
        return allJsonArray;
    }

    /**
     * 获取所有联系人数量
     */
    public int getAllContacts() {
        Cursor cursor = null;
        // -1 means the query failed or returned no cursor, so callers can tell that apart from a
        // real count of 0.
        int num = -1;
        try {
            // Counts aggregated contacts, not raw contacts, so this can be smaller than the number
            // of objects getContactInfo returns.
            cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID},
                    null, null, null);
            if (cursor != null) {
                // getCount is never negative, so this stores the row count, with an empty table
                // giving 0.
                num = cursor.getCount() > 0 ? cursor.getCount() : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * Returns a map with a single key: "error" when Code is "0", otherwise "success", each holding
     * Message. Any other Code value, such as "1", counts as success. A reply that is not a JSON
     * object or lacks Code or Message gives an empty map.
     */
    public HashMap<String, String> parseBackupOrDeleteReturnJson(String jsonStr) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (object.getString("Code").equals("0")) {
                map.put("error", object.getString("Message"));
            } else {
                map.put("success", object.getString("Message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Has three outcomes the caller must tell apart: null when the server reports Code "0", the
     * parsed list otherwise, and the initial empty list if the reply cannot be read as a JSON
     * object.
     */
    public List<ContactBackupListModel> parseGetListReturnJson(String jsonStr) {
        List<ContactBackupListModel> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonStr);

            // TextUtils.equals tolerates a null on either side, unlike calling equals on the
            // string.
            if (TextUtils.equals(object.getString("Code"), "0")) {
                Log.d("dj", "获取备份信息失败原因：" + object.optString("Message"));
                return null;
            } else {
                // Message here is itself JSON text for an array, parsed by fastjson into models
                // while the outer reply is read with org.json.
                String infoData = object.optString("Message");
                Log.d("dj", "infoData:" + infoData);
                list = JSON.parseArray(infoData, ContactBackupListModel.class);
                for (ContactBackupListModel model : list) {
                    Log.i("dj", "==========" + model.getTitle());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * True when some phone row has the given display name after trimming the stored name, and the
     * given number after removing spaces from the stored number. Stored "555 0100" matches phone
     * "5550100", but "555-0100" does not, since only spaces are removed. The arguments are
     * compared as given, so callers should pass them trimmed and without spaces.
     */
    public boolean compareIsSameContacts(String name, String phone) {
        Cursor cursor = null;
        try {
            /** 根据联系人的姓名和号码查询联系人 */
            String[] projection = {ContactsContract.Contacts.Data._ID};
            cursor = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    "trim(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ")=?"
                            + " and replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", ' ', '')=?",
                    new String[]{name, phone}, null);
            if (cursor != null && cursor.getCount() > 0) { // 存在
                // Returning from inside try still runs the finally block, so the cursor is closed
                // on this path too.
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the query threw; a failed lookup is reported as "not found".
        return false;
    }
}
