package myobfuscated;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/** The contacts page of the dial tab: the phone's contacts with their numbers, by name. */
public class ContactsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        Cursor c = null;
        try {
            c = getActivity().getContentResolver().query(Phone.CONTENT_URI,
                    new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        list.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, c,
                new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
        return list;
    }
}
