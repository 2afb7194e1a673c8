package com.galtedex.wewe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtedex.wewe.ui.*;
import com.galtedex.wewe.ui.call.AddressText;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import myobfuscated.ApiUrls;
import myobfuscated.ContactsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Issue 7 and 8 jobs: start-up, sign-up, log-in, account screens; the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static Intent next(Activity a) throws InterruptedException {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent() : i).setup().get();
    }

    void login(String id, String pwd) {
        prefs.edit().putString("account_username", id + "@" + WeweApplication.serverHost).putString("account_password", pwd).commit();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void firstRunAsksConsent() throws Exception {
        assertEquals(WeWePermissionActivity.class.getName(), next(open(InitActivity.class, null)).getComponent().getClassName());
    }

    @Test
    public void guidePagesEndInAutoLogin() throws Exception {
        WelcomeActivity a = open(WelcomeActivity.class, null);
        ((ViewPager) a.findViewById(R.id.welcome_pages)).setCurrentItem(3);
        assertEquals(LoginAutoActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void registerWithSmsCodeSavesAccount() throws Exception {
        RegisterActivity r = open(RegisterActivity.class, null);
        type(r, R.id.reg_et_phonenumber, "13912345678");
        r.requestVerifyCode();
        RegisterVerifyActivity v = open(RegisterVerifyActivity.class, next(r));
        int[] keys = { R.id.register_verify_number_0, R.id.register_verify_number_1, R.id.register_verify_number_2, R.id.register_verify_number_3,
                R.id.register_verify_number_4, R.id.register_verify_number_5, R.id.register_verify_number_6, R.id.register_verify_number_7,
                R.id.register_verify_number_8, R.id.register_verify_number_9 };
        for (char c : BackendServer.smsCode("13912345678").toCharArray()) v.findViewById(keys[c - '0']).performClick();
        waitFor(() -> prefs.getString("account_username", "").contains("@"));
        assertEquals("13912345678", prefs.getString("local_phone", ""));
    }

    @Test
    public void loginRefusesEmptyAndWrongPassword() throws Exception {
        BackendServer.addAccount("30001", "pw1", "13900000001");
        LoginActivity a = open(LoginActivity.class, null);
        a.findViewById(R.id.login_btn).performClick();
        TextView err = a.findViewById(R.id.login_error);
        assertEquals(a.getString(R.string.login_empty), err.getText().toString());
        type(a, R.id.login_account, "30001");
        type(a, R.id.login_password, "bad");
        a.findViewById(R.id.login_btn).performClick();
        waitFor(() -> a.getString(R.string.login_failed).equals(err.getText().toString()));
        type(a, R.id.login_password, "pw1");
        a.findViewById(R.id.login_btn).performClick();
        assertEquals(MainTabActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(prefs.getString("account_username", "").startsWith("30001@"));
    }

    @Test
    public void autoLoginUsesSavedAccount() throws Exception {
        BackendServer.addAccount("30002", "pw2", "13900000002");
        login("30002", "pw2");
        assertEquals(MainTabActivity.class.getName(), next(open(LoginAutoActivity.class, null)).getComponent().getClassName());
        login("30002", "old");
        assertEquals(LoginActivity.class.getName(), next(open(LoginAutoActivity.class, null)).getComponent().getClassName());
    }

    @Test
    public void bindPhoneAsksForCode() throws Exception {
        BindPhoneActivity a = open(BindPhoneActivity.class, null);
        type(a, R.id.bind_phone_phonenumber, "13955555555");
        a.requestVerifyCode();
        assertEquals(RegisterVerifyBindPhoneActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void changePasswordStoresNewOne() throws Exception {
        BackendServer.addAccount("30003", "pw3", "13900000003");
        login("30003", "pw3");
        MoreSetPassworkActivity a = open(MoreSetPassworkActivity.class, null);
        type(a, R.id.edit, "newpass1");
        type(a, R.id.edit2, "newpass1");
        a.findViewById(R.id.confirm).performClick();
        waitFor(() -> !"pw3".equals(prefs.getString("account_password", "")));
    }

    @Test
    public void countryCodePicked() throws Exception {
        CountryCodeActivity a = open(CountryCodeActivity.class, null);
        ListView list = a.findViewById(R.id.country_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNotNull(shadowOf(a).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void userProtocolShown() {
        UserProtocolActivity a = open(UserProtocolActivity.class, new Intent().putExtra("jumpUrl", "protocol"));
        assertEquals(ApiUrls.protocolUrl, shadowOf((WebView) a.findViewById(R.id.protocol_wv)).getLastLoadedUrl());
    }

    @Test
    public void tabsDialPadAndContacts() throws Exception {
        login("30004", "x");
        MainTabActivity m = open(MainTabActivity.class, null);
        for (String tag : new String[] { "contact", "detection", "my", "dial_key" }) {
            m.getTabHost().setCurrentTabByTag(tag);
            assertNotNull(m.getCurrentActivity());
        }
        KeyboardActivity k = (KeyboardActivity) m.getCurrentActivity();
        ShadowLooper.idleMainLooper();
        AddressText number = k.findViewById(R.id.dial_number);
        View pad = k.findViewById(R.id.numpad);
        pad.findViewWithTag("1").performClick();
        pad.findViewWithTag("2").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("12", number.getText().toString());
        assertEquals(View.VISIBLE, m.findViewById(R.id.keyboard_bottom).getVisibility());
        m.findViewById(R.id.keybord_delete_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", number.getText().toString());
        m.findViewById(R.id.keybord_delete_btn).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", number.getText().toString());
        k.findViewById(R.id.keyboard_top_right_rb).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(k.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ContactsFragment && f.isVisible()));
    }

    @Test
    public void moreTabShowsBalance() throws Exception {
        BackendServer.addAccount("30005", "pw5", "13900000005");
        login("30005", "pw5");
        Activity a = open(MoreActivity.class, null);
        TextView balance = a.findViewById(R.id.more_wewe_balance);
        waitFor(() -> balance.getText().length() > 0);
    }

    @Test
    public void discoverLoadsList() throws Exception {
        BackendServer.addAccount("30006", "pw6", "13900000006");
        login("30006", "pw6");
        Activity a = open(DetectionActivity.class, null);
        ListView list = a.findViewById(R.id.detection_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }
}
