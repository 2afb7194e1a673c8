package myobfuscated;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

/** The customer-service list: the contacts list rows, with one cache (the photos) under the name its screen uses. */
public class ContactListAdapter2 extends ContactListAdapter {
    public final Map<Long, Bitmap> cache = photoCache;

    public ContactListAdapter2(Context context, List<ContactItem> contacts) {
        super(context, contacts);
    }
}
