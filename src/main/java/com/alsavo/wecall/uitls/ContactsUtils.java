/*
 * Holds one shared copy of the phone's contacts and filters it for dial-pad input. Each search
 * clears and refills the same result list, so anyone holding getSearchContacts sees the latest
 * results.
 */
package com.alsavo.wecall.uitls;

import com.alsavo.wecall.bean.Contact;
import com.galtedex.wewe.WeweApplication;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts, loaded once on a worker thread, and the dial pad's T9 search over them. */
public class ContactsUtils {
    private static ContactsUtils instance;
    private static final String T9 = "22233344455566677778889999";
    /**
     * Volatile because the worker thread replaces the whole list; until it finishes, searches run
     * over the empty list and find nothing.
     */
    private volatile List<Contact> contacts = new ArrayList<>();
    private final List<Contact> searchContacts = new ArrayList<>();

    private ContactsUtils() {
        new Thread(() -> contacts = Util.getPhonesOfContactId(WeweApplication.getContext(),
                Util.getContactReturnName(WeweApplication.getContext(), new ArrayList<>()))).start();
    }

    public static synchronized ContactsUtils getInstance() {
        if (instance == null) instance = new ContactsUtils();
        return instance;
    }

    public List<Contact> getSearchContacts() {
        return searchContacts;
    }

    private static char t9(char c) {
        c = Character.toLowerCase(c);
        // The letter's offset picks its keypad digit, for example 'c' - 'a' = 2 gives '2' and 's'
        // = 18 gives '7'; digits and other characters pass through unchanged.
        return c >= 'a' && c <= 'z' ? T9.charAt(c - 'a') : c;
    }

    /** Contacts whose number holds the key (type 2) or whose name's initials or full pinyin spell it on the keypad (type 1). */
    public void parseT9InputSearchContacts(String key) {
        searchContacts.clear();
        if (key == null || key.isEmpty()) return;
        for (Contact c : contacts) {
            String name = c.getName() == null ? "" : c.getName();
            StringBuilder ini = new StringBuilder(), full = new StringBuilder();
            List<Integer> owner = new ArrayList<>();
            for (int i = 0; i < name.length(); i++) {
                String py = Pinyin.toPinyin(name.charAt(i));
                if (py.isEmpty()) py = String.valueOf(name.charAt(i));
                // ini gets one digit per name character, so its indexes are character positions,
                // while owner maps each digit in full back to its character.
                ini.append(t9(py.charAt(0)));
                for (int j = 0; j < py.length(); j++) {
                    full.append(t9(py.charAt(j)));
                    owner.add(i);
                }
            }
            int p = ini.indexOf(key), s = -1, e = -1;
            if (p >= 0) {
                s = p;
                e = p + key.length() - 1;
            } else if ((p = full.indexOf(key)) >= 0) {
                s = owner.get(p);
                e = owner.get(p + key.length() - 1);
            }
            if (s >= 0) searchContacts.add(hit(c, c.getNumber(), 1, s, e));
            else for (String n : c.getNumberList())
                if ((p = n.indexOf(key)) >= 0) searchContacts.add(hit(c, n, 2, p, p + key.length() - 1));
        }
    }

    private static Contact hit(Contact c, String number, int type, int s, int e) {
        Contact r = new Contact();
        r.setContactId(c.getContactId());
        r.setName(c.getName());
        r.setNumber(number);
        r.setMatch(type, s, e);
        return r;
    }
}
