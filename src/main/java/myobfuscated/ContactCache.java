package myobfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.services.Message;
import com.galtedex.wewe.services.XmppConnectionAdapter;
import com.galtedex.wewe.utils.HandlerUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;

/** WeWe users' cards: fetched as vCards over the signed-in XMPP connection and kept in wewe_cards. */
public class ContactCache {

    /** In the background: loads the vCard of jid (a name or a full jid) and stores it. */
    public static void refresh(final Context context, final String jid) {
        if (TextUtils.isEmpty(jid)) return;
        new Thread(new Runnable() {
            public void run() { fetch(context, jid); }
        }).start();
    }
    public static void load(Context context, String jid) { refresh(context, jid); }
    public static void loadContact(Context context, String jid) { refresh(context, jid); }
    public static void preload(Context context, String jid) { refresh(context, jid); }
    public static void update(Context context, String jid) { refresh(context, jid); }

    /** Fetches and stores the card now; null when offline or unknown. */
    public static ContactInfo2 fetch(Context context, String jid) {
        try {
            XMPPConnection conn = IMService.isInstantiated() ? ((XmppConnectionAdapter) IMService.getInstance().getConnection()).getConnection() : null;
            if (conn == null || !conn.isAuthenticated()) return null;
            String name = StringUtil.parseName(jid);
            VCard card = new VCard();
            card.load(conn, name + "@" + conn.getServiceName());
            ContactInfo2 info = new ContactInfo2();
            info.setJid(name);
            info.setAvatar(card.getAvatar());
            info.setSignature(card.getField("NOTE"));
            info.setNickname(card.getNickName());
            info.setPhone(card.getPhoneWork("VOICE"));
            db(context).putContactInfo(name, info);
            context.getContentResolver().notifyChange(AvatarContract.Avatars.CONTENT_URI, null); // an open chat shows the card
            return info;
        } catch (Exception e) {
            Logger.w("ContactCache", "vCard of " + jid + ": " + e);
            return null;
        }
    }

    /** Sets the message's phone number, the sender's, to the signed-in user's own (local_phone, which the screens hand on) when it has none. */
    public static Message fillContactInfo(Message message, Context context) {
        if (ContactMessageStore.phoneOf(message) == null && !TextUtils.isEmpty(message.getLocalPhone())) {
            message.setPhoneNumber(message.getLocalPhone());
        }
        return message;
    }

    private static DatabaseHelper db(Context context) {
        DatabaseHelper db = HandlerUtil.dbUtil;
        if (db == null) db = HandlerUtil.dbUtil = new DatabaseHelper(context);
        if (!db.isOpen()) db.open();
        return db;
    }
}
