/*
 * Per-call state: numbers and display name, call flags, a message and log text, a type, remaining
 * minutes and duration. getCallerInfo builds one from a number and resolves the display name
 * through the contacts provider. Everything else is set afterwards through setters.
 */
package com.alsavo.wecall.bean;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alsavo.wecall.uitls.DatabaseUtil;

/** The call being placed; remainMinutes -1 means "not known yet" (0 and -2 block a call). */
public class CallerInfo {
    private String phoneNumber, contactName, weweNumber, message, callLog;
    private boolean caller, callPstn, enableVideo, limitless, weweUser;
    private int type, remainMinutes = -1;
    private long duration;

    /** Name from the phone's contacts, or the number itself. */
    public static CallerInfo getCallerInfo(Context context, String number, DatabaseUtil db) {
        CallerInfo c = new CallerInfo();
        c.phoneNumber = number;
        // The name defaults to the number, so it still has a value when the lookup finds nothing
        // or fails.
        c.contactName = number;
        // Queries PhoneLookup's filter URI with the encoded number, asking only for the display
        // name; try-with-resources closes the cursor and skips closing when it is null.
        try (Cursor cur = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // When several contacts share the number, the first row returned wins.
            if (cur != null && cur.moveToFirst()) c.contactName = cur.getString(0);
        } catch (RuntimeException ignored) {
        }
        // A RuntimeException from the query, such as a SecurityException without contacts
        // permission, is swallowed above and leaves the number as the name.
        return c;
    }

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String v) { phoneNumber = v; }
    public String getContactName() { return contactName; }
    public void setContactName(String v) { contactName = v; }
    public void setWeweNumber(String v) { weweNumber = v; }
    public String getMessage() { return message; }
    public void setMessage(String v) { message = v; }
    public String getCallLog() { return callLog; }
    public void setCallLog(String v) { callLog = v; }
    public void setCaller(boolean v) { caller = v; }
    public boolean isCallPstn() { return callPstn; }
    public void setCallPstn(boolean v) { callPstn = v; }
    public void setEnableVideo(boolean v) { enableVideo = v; }
    public boolean isLimitless() { return limitless; }
    public void setLimitless(boolean v) { limitless = v; }
    public void setWeweUser(boolean v) { weweUser = v; }
    public void setType(int v) { type = v; }
    public int getRemainMinutes() { return remainMinutes; }
    public void setRemainMinutes(int v) { remainMinutes = v; }
    public long getDuration() { return duration; }
    public void setDuration(long v) { duration = v; }
}
