/*
 * Builds each row in code, a section header above a line with a photo and two texts, and fills it
 * from the contact list. The header shows only on the row that the indexer reports as first in its
 * section, so headers appear only after setIndexer is given an indexer built over the same list.
 * Names, numbers and photos are memoised per contact id, so a row keeps the first values it showed
 * until the maps are cleared.
 */
package myobfuscated;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Contacts list rows: a section letter over the first row of each section, photo, name and number. */
public class ContactListAdapter extends BaseAdapter {
    protected final Context context;
    protected List<ContactItem> contacts;
    protected ContactIndexer indexer;
    /** Caches keyed by contact id (rows with no phone contact, id 0, are not cached), emptied when the phone's contacts change. */
    public final Map<Long, String> numberCache = new HashMap<Long, String>();
    public final Map<Long, Bitmap> photoCache = new HashMap<Long, Bitmap>();
    public final Map<Long, String> nameCache = new HashMap<Long, String>();
    /** The photo cache under the name the customer-service list uses. */
    public final Map<Long, Bitmap> cache = photoCache;

    public ContactListAdapter(Context context, List<ContactItem> contacts) {
        this.context = context;
        setContacts(contacts);
    }

    public void setContacts(List<ContactItem> contacts) {
        // A null list becomes an empty one, so getCount and getView never see null.
        this.contacts = contacts == null ? new ArrayList<ContactItem>() : contacts;
        notifyDataSetChanged();
    }

    public void setIndexer(ContactIndexer indexer) {
        this.indexer = indexer;
        notifyDataSetChanged();
    }

    public int getCount() { return contacts.size(); }
    public Object getItem(int position) { return contacts.get(position); }
    /**
     * Ids are positions, not contact ids, so they change whenever the list changes.
     */
    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            h = new Holder();
            h.section = new TextView(context);
            h.section.setPadding(16, 4, 16, 4);
            h.section.setBackgroundColor(0xffeeeeee);
            LinearLayout line = new LinearLayout(context);
            h.photo = new ImageView(context);
            // Converted from dp to pixels; at density 2.0 the photo is 96 by 96 px.
            int photo = (int) (48 * context.getResources().getDisplayMetrics().density); // 48dp
            line.addView(h.photo, new LinearLayout.LayoutParams(photo, photo));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(16, 8, 16, 8);
            h.name = new TextView(context);
            h.name.setTextSize(16);
            h.number = new TextView(context);
            texts.addView(h.name);
            texts.addView(h.number);
            line.addView(texts);
            row.addView(h.section);
            row.addView(line);
            row.setTag(h);
            convertView = row;
        }
        // Read back from the tag for both new and recycled rows, so any convertView passed in must
        // carry a Holder.
        h = (Holder) convertView.getTag();
        ContactItem item = contacts.get(position);
        int s = ContactIndexer.sectionOf(item);
        // With no indexer, no header is shown. For example, with contacts Bob, Carl and Dan,
        // section C (3) maps to position 1, so only Carl's row shows C.
        boolean first = indexer != null && indexer.getPositionForSection(s) == position;
        h.section.setVisibility(first ? View.VISIBLE : View.GONE);
        h.section.setText(String.valueOf(ContactIndexer.LETTERS.charAt(s)));
        long id = item.getContactId();
        String name = id > 0 ? nameCache.get(id) : null;
        if (name == null) name = item.getName() == null ? "" : item.getName();
        String number = id > 0 ? numberCache.get(id) : null;
        if (number == null) number = item.getNumber() == null ? "" : item.getNumber();
        // The first values seen for an id are kept, so if the item's name later changes, the row
        // still shows the cached one.
        if (id > 0) { nameCache.put(id, name); numberCache.put(id, number); }
        // An unnamed contact shows its number in the name line as well.
        h.name.setText(name.length() > 0 ? name : number);
        h.number.setText(number);
        // containsKey also treats a cached null as a hit, so a contact without a photo is loaded
        // only once; a miss is loaded inside getView.
        if (!photoCache.containsKey(id)) photoCache.put(id, loadPhoto(id));
        Bitmap photo = photoCache.get(id);
        // A missing photo falls back to a generated avatar built from the name, or from the number
        // when there is no name.
        h.photo.setImageBitmap(photo != null ? photo : AvatarUtil.createAvatar(null, context, name.length() > 0 ? name : number));
        return convertView;
    }

    /** The phone contact's thumbnail, or null. */
    protected Bitmap loadPhoto(long contactId) {
        // An id of 0 or less has no phone contact to look up.
        if (contactId <= 0) return null;
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The views of one row, kept as the row's tag so a recycled row is refilled without being
     * rebuilt.
     */
    static class Holder {
        TextView section, name, number;
        ImageView photo;
    }
}
