/*
 * Hosts the dial and mine fragments in one container and switches between them by hiding one and
 * showing the other, so each keeps its state. Bottom bar clicks go through onViewClicked. The dial
 * tab toggles the keypad when dial is already showing, the contacts tab opens the system contacts
 * app, and back-space and call post message codes to the dial fragment's handler. A receiver is
 * registered in onCreate and removed in onDestroy. showCallBtn and hideCallBtn swap the bottom bar
 * between its normal and dialing layouts.
 */
package com.alsavo.wecall.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.wecall.R;
import com.alsavo.wecall.ui.fragments.Dial_Fragment;
import com.alsavo.wecall.ui.fragments.Mine_Fragment;
import com.alsavo.wecall.uitls.ActivityManager;
import com.alsavo.wecall.uitls.HandlerUtil;
import com.galtedex.wewe.WeweApplication;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/** Main screen: dial and mine tabs (contacts opens the phone's contacts), the call bar while a number is typed. */
public class Home_Activity extends Activity {
    FrameLayout homeContainer;
    TextView tabDialText, tabContactText, tabMineText;
    ImageView tabDialImg, tabContactImg, tabMineImg, tab_backSpace, ivGuideView;
    LinearLayout normalLayout, dialLayout, llGuideView;
    private Unbinder unbinder;
    /**
     * Created once with the activity and reused; show only hides and shows them and never
     * recreates them.
     */
    private final Dial_Fragment dial = new Dial_Fragment();
    private final Mine_Fragment mine = new Mine_Fragment();
    /**
     * The visible fragment; selectTab derives each tab's selected state from it.
     */
    private Fragment shown;

    /** CallScreen's broadcasts: a hang-up reloads the call log, a call-back request places it. */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matched by suffix. The other action in the filter, the hang-up, refreshes the call
            // log only while that handler is set.
            if (intent.getAction().endsWith("ACTION_CALLBACK")) dial.doCallBack();
            else if (HandlerUtil.refreshCallLogHandler != null) HandlerUtil.refreshCallLogHandler.sendEmptyMessage(Dial_Fragment.REFRESH_DATA);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_home);
        // The view fields are used right after this call, so binding has to precede selectTab and
        // the listeners.
        unbinder = ButterKnife.bind(this);
        // Both fragments are added up front with mine hidden. commitNow applies this at once, so
        // shown and selectTab match the screen.
        getFragmentManager().beginTransaction().add(R.id.home_container, dial).add(R.id.home_container, mine).hide(mine).commitNow();
        shown = dial;
        selectTab();
        // The lambda returns true whatever sendEmptyMessage returns, so the long press is always
        // consumed.
        tab_backSpace.setOnLongClickListener(v -> dial.handler.sendEmptyMessage(274) || true);
        // The guide overlay shows until it is tapped once; the stored flag keeps it hidden on
        // later launches.
        if (!WeweApplication.getSpfDafault().getBoolean("home_guide_shown", false)) llGuideView.setVisibility(View.VISIBLE);
        llGuideView.setOnClickListener(v -> {
            llGuideView.setVisibility(View.GONE);
            WeweApplication.getSpfDafault().edit().putBoolean("home_guide_shown", true).apply();
        });
        IntentFilter f = new IntentFilter("com.alsavo.wecall.intent.action.ACTION_HANGUP");
        f.addAction("com.alsavo.wecall.intent.action.ACTION_CALLBACK");
        // From API 33 the not-exported flag keeps other apps' broadcasts out; older versions
        // register without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(callReceiver, f, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(callReceiver, f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; leaving it out would leak the
        // receiver.
        unregisterReceiver(callReceiver);
        unbinder.unbind();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private void show(Fragment f) {
        // Runs no transaction when the tab is already showing, but still refreshes the tab state.
        if (f != shown) getFragmentManager().beginTransaction().hide(shown).show(f).commitNow();
        shown = f;
        selectTab();
    }

    private void selectTab() {
        tabDialText.setSelected(shown == dial);
        tabDialImg.setSelected(shown == dial);
        tabMineText.setSelected(shown == mine);
        tabMineImg.setSelected(shown == mine);
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.tab_dial) {
            // A second tap on the dial tab toggles the keypad, using the application's flag for
            // its current state.
            if (shown == dial) {
                if (WeweApplication.KeyPadIsShow) hideKeyboardView();
                else showKeyboardView();
            }
            show(dial);
        } else if (id == R.id.tab_contact) {
            startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
        } else if (id == R.id.tab_mine) {
            // The keypad is closed before leaving dial, so the dial tab icon shows the closed
            // state.
            hideKeyboardView();
            show(mine);
        } else if (id == R.id.tab_backSpace) {
            // Back-space and call leave the input alone here; they post codes 273 and 276 for the
            // dial fragment's handler to act on.
            dial.handler.sendEmptyMessage(273);
        } else if (id == R.id.tab_call) {
            dial.handler.sendEmptyMessage(276);
        }
    }

    public void showCallBtn() {
        normalLayout.setVisibility(View.GONE);
        dialLayout.setVisibility(View.VISIBLE);
    }

    public void hideCallBtn() {
        dialLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
    }

    public void showKeyboardView() {
        // The tab icon follows the keypad: down while it is shown, up after hideKeyboardView.
        dial.showHideKeyboard(true);
        tabDialImg.setImageResource(R.drawable.tab_keypad_down);
    }

    public void hideKeyboardView() {
        dial.showHideKeyboard(false);
        tabDialImg.setImageResource(R.drawable.tab_keypad_up);
    }
}
