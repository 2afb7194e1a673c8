/*
 * Dial-pad fragment. onCreateView inflates the number field and keypad, connects the keypad to the
 * field, registers a show/hide receiver and installs a UiHandler on the application, so messages
 * sent to that handler edit this field. Each text change broadcasts the current number to the tab
 * bar. Static flags on WeweApplication hold the keypad's visibility and whether this page is on
 * screen, and they outlive the fragment. The receiver registered in onCreateView is unregistered
 * in onDestroyView, so those two calls must stay paired.
 */
package myobfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.ui.call.AddressText;
import com.galtedex.wewe.ui.call.Numpad;

/**
 * The dial-pad page of the dial tab: number field and keys. Tells the tab bar the number to call
 * (CONCEAL_MAINTAB broadcast) and takes its delete (273) and clear (274) keys through UiHandler.
 */
public class AppConstants extends Fragment implements TextWatcher {
    /**
     * Extra key for the typed number; afterTextChanged puts null under it when the field is empty.
     */
    public static final String KEY_CONCEAL_NUMBER = "conceal_number";
    public static final String KEY_CONCEAL_LABEL = "conceal_label";

    public static class KeyboardHandler extends Handler {
    }

    /** Deletes the character before the cursor (273) or clears the number (274). */
    public static class UiHandler extends KeyboardHandler {
        private final AddressText text;

        public UiHandler(AddressText text) {
            this.text = text;
        }

        @Override
        public void handleMessage(Message msg) {
            Editable e = text.getText();
            // Clear is checked first and empties the field whatever its length; delete needs at
            // least one character.
            if (msg.what == 274) {
                e.clear();
            } else if (msg.what == 273 && e.length() > 0) {
                // getSelectionEnd is negative when the field has no cursor, so deletion falls back
                // to the end of the text; with "123" and the cursor after "2", end is 2 and "2" is
                // removed, leaving "13".
                int end = text.getSelectionEnd() >= 0 ? text.getSelectionEnd() : e.length();
                // A cursor at position 0 has nothing before it, so nothing is deleted.
                if (end > 0) {
                    e.delete(end - 1, end);
                }
            }
        }
    }

    private AddressText addressText;
    private View numpad;
    /** The dial tab pressed again: hides or shows the keys (KEYBOARD_SHOW_HIDE) and has the tab icon follow. */
    private final BroadcastReceiver showHide = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The flag is static, so onCreateView reads it and a recreated keypad keeps the hidden
            // or shown state.
            WeweApplication.keyboardHidden = !WeweApplication.keyboardHidden;
            numpad.setVisibility(WeweApplication.keyboardHidden ? View.GONE : View.VISIBLE);
            // setPackage limits the broadcast to this app's own receivers.
            context.sendBroadcast(new Intent("action_keyboard_image").setPackage(context.getPackageName()));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialpad, container, false);
        addressText = (AddressText) v.findViewById(R.id.dial_number);
        addressText.addTextChangedListener(this);
        Numpad pad = (Numpad) v.findViewById(R.id.numpad);
        pad.setVibrator((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE));
        pad.setAddressWidget(addressText);
        pad.setVisibility(WeweApplication.keyboardHidden ? View.GONE : View.VISIBLE);
        // Kept as a field so the show/hide receiver can change its visibility later.
        numpad = pad;
        getActivity().registerReceiver(showHide, new IntentFilter("com.galtedex.wewe.broadcat.KEYBOARD_SHOW_HIDE"));
        ((WeweApplication) getActivity().getApplication()).setHandler(new UiHandler(addressText));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onCreateView having run.
        getActivity().unregisterReceiver(showHide);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onHiddenChanged fires only on show/hide transactions, which is why onResume also sets
        // the flag.
        WeweApplication.callFragmentShown = !hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        WeweApplication.callFragmentShown = !isHidden();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** The tab bar shows the call button while a number is typed. */
    public void afterTextChanged(Editable s) {
        String number = s.toString();
        // True while the field holds at least one character.
        WeweApplication.keyboardBottomShown = number.length() > 0;
        Intent intent = new Intent("com.galtedex.wewe.intent.extra.CONCEAL_MAINTAB").setPackage(getActivity().getPackageName());
        // An empty field sends null rather than "", so receivers can test the extra for null.
        intent.putExtra(KEY_CONCEAL_NUMBER, number.length() > 0 ? number : null);
        getActivity().sendBroadcast(intent);
    }
}
