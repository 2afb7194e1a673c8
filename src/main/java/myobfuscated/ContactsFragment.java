package myobfuscated;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtedex.wewe.ui.ContactActivity;

/**
 * The contacts page of the dial tab: the program's contacts screen, ContactActivity, embedded the way
 * MainTabActivity hosts its tabs' activities; the fragment's view is that activity's window.
 */
public class ContactsFragment extends Fragment {
    private LocalActivityManager activities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities = new LocalActivityManager(getActivity(), true);
        activities.dispatchCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return activities.startActivity("contacts", new Intent(getActivity(), ContactActivity.class)).getDecorView();
    }

    @Override
    public void onResume() {
        super.onResume();
        activities.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        activities.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activities.dispatchDestroy(getActivity().isFinishing());
    }
}
