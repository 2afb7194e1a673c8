/*
 * Robolectric tests that drive the app's activities, services, receivers and XML parsers against
 * the local BackendServer. Each test seeds the default shared preferences (account, phone, flags),
 * opens screens with an intent, taps views or calls WebView clients and JavaScript bridges, then
 * checks the intents started, the preferences written, the views shown or what the server
 * recorded. Background work is awaited through waitFor, which idles the main looper between
 * checks. Accounts must be registered with login, and HandlerUtil.dbUtil must be opened, before
 * any screen that needs them is built.
 */
package com.galtedex.wewe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.os.Environment;
import android.media.ToneGenerator;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galtedex.wewe.services.InitValidateService;
import com.galtedex.wewe.services.UpdateService;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.services.ScreenLockReceiver;
import com.galtedex.wewe.ui.call.Digit;
import com.galtedex.wewe.ui.*;
import com.galtedex.wewe.utils.WeweBroadcastReceiver;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import myobfuscated.ApiUrls;
import myobfuscated.UrlConstants;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galtedex.wewe.api.exception.XMLErrException;
import com.galtedex.wewe.model.SignAfterInfo;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.gestureView.GestureContentView;
import com.galtedex.wewe.wiget.gestureView.GestureDrawline;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import myobfuscated.DatabaseHelper;
import myobfuscated.MerchantParser;
import myobfuscated.ObtainItemParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    /**
     * The Robolectric application context; every activity and service built here shares it, and so
     * shares the same default preferences.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The same default preferences the app code reads, so values committed here are what the
     * screens and receivers see next.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    @Before
    public void setUp() {
        // Runs before each test, so any test that talks to the network finds the backend already
        // listening.
        BackendServer.ensureStarted();
    }

    /**
     * Polls a condition, and between checks advances the main looper by 100 ms of virtual time and
     * sleeps 50 ms of real time so background threads can post their results. If the condition is
     * already true, it returns without idling at all. The assertion fails on the 201st check,
     * about ten seconds of real time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Checked before each round of idling, so at most 200 rounds run before the test
            // fails.
            assertTrue(i < 200);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * A null intent becomes an empty one. setup() takes the activity through create, start and
     * resume, so its views are inflated and its listeners attached before the caller taps
     * anything.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent() : i).setup().get();
    }

    /**
     * The one-element array lets the lambda hand the intent out. getNextStartedActivity removes
     * the intent from the queue, so successive calls return successive launches.
     */
    static Intent next(Activity a) throws InterruptedException {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    void login(String id, String pwd, String phone) {
        // The account must exist on the server before any screen queries it, so it is registered
        // first.
        BackendServer.addAccount(id, pwd, phone);
        // The username is stored with the server host appended, as the app expects. commit()
        // writes synchronously, so the next screen opened sees all three values.
        prefs.edit().putString("account_username", id + "@" + WeweApplication.serverHost).putString("account_password", pwd).putString("local_phone", phone).commit();
    }

    /**
     * Casts to TextView, so it throws if the id names another kind of view or is absent from the
     * layout.
     */
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Builds a connected network of the given type with subtype 0. Its type name is set by
     * reflection because the factory takes no name.
     */
    static NetworkInfo net(int type, String name) {
        NetworkInfo n = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(n, "mTypeName", name);
        return n;
    }

    @Test
    public void autoStartSwitchReadByNetworkReceiver() {
        // boot_flag is set to true and an account is present before the switch is first tapped.
        prefs.edit().putString("account_username", "10001@x").putBoolean("boot_flag", true).commit();
        // The first tap turns auto start off, as the next assertion shows, starting from the
        // default of true.
        Tap.tap(open(MoreSettingActivity.class, null).findViewById(R.id.more_auto_start_check_btn));
        assertFalse(prefs.getBoolean("auto_start_flag", true));
        ShadowApplication app = shadowOf((Application) ctx);
        WeweBroadcastReceiver r = new WeweBroadcastReceiver();
        r.onReceive(ctx, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With auto start off, a connectivity change starts no service.
        assertNull(app.getNextStartedService());
        Tap.tap(open(MoreSettingActivity.class, null).findViewById(R.id.more_auto_start_check_btn));
        assertTrue(prefs.getBoolean("auto_start_flag", false));
        ShadowConnectivityManager cm = shadowOf(ctx.getSystemService(ConnectivityManager.class));
        // A connected Wi-Fi network with auto start on starts InitValidateService with
        // allowValidate set.
        cm.setActiveNetworkInfo(net(ConnectivityManager.TYPE_WIFI, "WIFI"));
        r.onReceive(ctx, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent s = app.getNextStartedService();
        assertEquals(InitValidateService.class.getName(), s.getComponent().getClassName());
        assertTrue(s.getBooleanExtra("allowValidate", false));
        cm.setActiveNetworkInfo(net(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        r.onReceive(ctx, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // On a mobile network, two services are queued in order: first the DISCONNECT action, then
        // InitValidateService.
        assertEquals("com.galtedex.wewe.intent.action.DISCONNECT", app.getNextStartedService().getAction());
        assertEquals(InitValidateService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // With no active network, only the DISCONNECT action is started.
        cm.setActiveNetworkInfo(null);
        r.onReceive(ctx, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("com.galtedex.wewe.intent.action.DISCONNECT", app.getNextStartedService().getAction());
    }

    @Test
    public void noteEditedAndSent() {
        MoreEditNoteActivity a = open(MoreEditNoteActivity.class, new Intent().putExtra("noteContent", "old"));
        // With the note "old", the counter shows 147, which fits a limit of 150 (150 − 3 = 147).
        assertEquals("147", text(a, R.id.tv_text_limit));
        ((EditText) a.findViewById(R.id.etEdit)).setText(new String(new char[151]).replace('\0', 'x'));
        // The text set above is 151 'x' characters, built by replacing the NULs of a 151-char
        // array. That is over the limit, so sending starts no service.
        Tap.tap(a.findViewById(R.id.btnSend));
        assertNull(shadowOf(a).getNextStartedService());
        ((EditText) a.findViewById(R.id.etEdit)).setText("hello");
        Tap.tap(a.findViewById(R.id.btnSend));
        // A valid note goes out as a SEND_PACKET service start carrying the text as "signature",
        // and the editor then finishes.
        Intent s = shadowOf(a).getNextStartedService();
        assertEquals("com.galtedex.wewe.intent.action.SEND_PACKET", s.getAction());
        assertEquals("hello", s.getStringExtra("signature"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void noteEditedShowsOnMoreTab() throws Exception {
        // MoreActivity and IMService read HandlerUtil.dbUtil, so it is opened before either is
        // built.
        HandlerUtil.dbUtil = new DatabaseHelper(ctx).open();
        prefs.edit().putString("account_username", "10001").putString("account_password", "pass1").commit();
        // Robolectric only records services that a service starts. The IMService start that
        // InitValidateService requests is awaited here and then built by hand with that intent.
        Robolectric.buildService(InitValidateService.class).create().startCommand(0, 1);
        Intent[] start = new Intent[1];
        waitFor(() -> (start[0] = shadowOf((Application) ctx).getNextStartedService()) != null);
        ServiceController<IMService> im = Robolectric.buildService(IMService.class, start[0]).create().startCommand(0, 1);
        // getConnection may be missing or may throw before connecting, so any exception counts as
        // not authenticated yet.
        waitFor(() -> { try { return im.get().getConnection().isAuthenticated(); } catch (Exception e) { return false; } });
        MoreActivity more = open(MoreActivity.class, null);
        Tap.tap(more.findViewById(R.id.more_text_note));
        MoreEditNoteActivity a = open(MoreEditNoteActivity.class, next(more));
        // nanoTime makes the note unique, so the wait below cannot be satisfied by a note left
        // from earlier.
        String note = "note " + System.nanoTime();
        ((EditText) a.findViewById(R.id.etEdit)).setText(note);
        Tap.tap(a.findViewById(R.id.btnSend));
        // The SEND_PACKET intent from the editor is delivered to the running IMService by hand,
        // with the next start id.
        im.get().onStartCommand(shadowOf(a).getNextStartedService(), 0, 2);
        // The More tab shows the note only after the round trip through IMService has completed.
        waitFor(() -> note.equals(text(more, R.id.more_text_note)));
        im.destroy();
    }

    @Test
    public void updateCheckedDownloadedAndInstallOffered() throws Exception {
        // The update is downloaded to external storage, so storage must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity a = open(AboutActivity.class, null);
        Tap.tap(a.findViewById(R.id.about_wewe_update_online));
        Intent page = next(a);
        assertEquals(WeWeUpdatePage.class.getName(), page.getComponent().getClassName());
        WeWeUpdatePage p = open(WeWeUpdatePage.class, page);
        // The update page shows the version offered by the server.
        assertTrue(text(p, R.id.versionLabel).endsWith(":1.1"));
        Tap.tap(p.findViewById(R.id.acceptButton));
        Intent s = shadowOf(p).getNextStartedService();
        assertTrue(s.getStringExtra("path").endsWith("/update/WeWeV1.1.apk"));
        // UpdateService is built with the editor's intent and started; it downloads the file and
        // then launches the installer.
        Robolectric.buildService(UpdateService.class, s).create().startCommand(0, 1);
        Intent install = next(p);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must be exactly as long as the filesize extra that AboutActivity
        // gave the update page.
        assertEquals(page.getIntExtra("filesize", 0), new File(ctx.getExternalFilesDir(null), "wewedownload/WeWeV1.1.apk").length());
        // A second download, of a file the server does not have, with its own apkName and start id
        // 2.
        Robolectric.buildService(UpdateService.class, new Intent(s).putExtra("apkName", "WeWeV9").putExtra("path", "http://" + System.getProperty("wewe.host") + "/update/none.apk")).create().startCommand(0, 2);
        // A fixed number of rounds is used, not waitFor, because what is expected is that no
        // installer appears.
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(50); }
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void versionShownAndHelpBrowsed() throws Exception {
        // AbActivity's version label includes a "V".
        assertTrue(text(open(AbActivity.class, null), R.id.about_version).contains("V"));
        HelpAndFeedBackActivity h = open(HelpAndFeedBackActivity.class, null);
        ListView list = h.findViewById(R.id.feedback_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The intent from the call button is taken right away, before the item click below.
        Tap.tap(h.findViewById(R.id.help_call_btn));
        Intent i = next(h);
        // Clicking the first question expands its content in place, and the title becomes the
        // expected question.
        shadowOf(list).performItemClick(0);
        waitFor(() -> h.findViewById(R.id.help_item_content).getVisibility() == View.VISIBLE);
        assertEquals("如何注册账号", text(h, R.id.help_and_feedback_question_title));
        // The help call button opens the classify screen for classify_id "2".
        assertEquals("2", i.getStringExtra("classify_id"));
        HelpClassifyQuestionActivity c = open(HelpClassifyQuestionActivity.class, i);
        ListView cl = c.findViewById(R.id.feedback_list_view);
        waitFor(() -> cl.getAdapter() != null && cl.getAdapter().getCount() > 0);
        // The server returns exactly two questions for that classification, and the second one is
        // clicked.
        assertEquals(2, cl.getAdapter().getCount());
        shadowOf(cl).performItemClick(1);
        waitFor(() -> "通话分钟如何计算".equals(text(c, R.id.help_classify_question_title)));
    }

    @Test
    public void webLinksDialTextAndPay() throws Exception {
        WebActivity a = open(WebActivity.class, new Intent().putExtra("url", "http://" + System.getProperty("wewe.host") + "/welfare.html"));
        WebView web = a.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An sms: link is consumed, returning true, and opened as ACTION_VIEW with the same data
        // string.
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:10086"));
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:10086", sms.getDataString());
        // A tel: link is consumed and shows a dialog instead of navigating.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:13800000009 x"));
        assertNotNull(ShadowDialog.getLatestDialog());
        // Both payment links are consumed, and the check at the end of this group shows neither
        // starts an activity here.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://h/pay?value=unionpay&prepayid=tn1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://h/pay?value=weixinpay&prepayid=p1&noncestr=n&timestamp=1&sign=s"));
        // The sms intent was already taken at 237, so the queue must now be empty.
        assertNull(shadowOf(a).getNextStartedActivity());
        // A plain page link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://h/page.html"));
        // the page's bridge, called on the page's thread: the offer wall's app, downloaded to the app's files, goes to the installer
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test has its own files folder here, while the file provider keeps the first one it saw
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        // The bridge registered under "android"; its method is looked up reflectively and called
        // off the main thread, as page script would call it.
        Object share = shadowOf(web).getJavascriptInterface("android");
        java.lang.reflect.Method install = share.getClass().getMethod("InstallAPP", String.class);
        install.setAccessible(true);
        // The FutureTask lets get() block until InstallAPP returns and rethrow, wrapped, anything
        // it throws.
        java.util.concurrent.FutureTask<Object> asked = new java.util.concurrent.FutureTask<>(() -> install.invoke(share, "http://" + System.getProperty("wewe.host") + "/update/WeWeV1.1.apk"));
        new Thread(asked).start();
        asked.get();
        // The installer may be started only after the download result reaches the main looper, so
        // it is awaited.
        Intent installer = next(a);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        // The APK is handed over as a content URI from the file provider, not as a file path.
        assertEquals("content", installer.getData().getScheme());
        // a shopping page asked for by a visitor with no stored password opens without it
        prefs.edit().remove("account_password").commit();
        Object action = shadowOf(web).getJavascriptInterface("demo");
        java.lang.reflect.Method shop = action.getClass().getMethod("clickOnGoShopping", String.class, String.class);
        shop.setAccessible(true);
        // The call is made with no account_password stored; the page still opens in a new screen
        // carrying the given url.
        shop.invoke(action, "Shop", "http://h/shop.html");
        assertEquals("http://h/shop.html", next(a).getStringExtra("url"));
        // the page's file input: a cancelled chooser answers it with nothing; a picked image that cannot be copied goes as it is
        android.webkit.WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        // answers::add serves as the file-path callback; FileChooserParams are passed as null.
        chrome.onShowFileChooser(web, answers::add, null);
        // next(a) is the chooser intent the WebChromeClient launched; the cancelled result is then
        // delivered to the activity.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        // The && requires temp to exist already and to be deletable, meaning a file or an empty
        // folder, before a plain file replaces it.
        File temp = new File(Environment.getExternalStorageDirectory(), "wewe/temp");
        assertTrue(temp.delete() && temp.createNewFile()); // a file where the copies' folder goes: storage that cannot be written
        File picked = new File(a.getCacheDir(), "pic.jpg");
        // A one-byte file stands in for the picked image.
        java.nio.file.Files.write(picked.toPath(), new byte[] { 1 });
        chrome.onShowFileChooser(web, answers::add, null);
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Because the copy cannot be made, the callback receives the picked file's own URI.
        assertEquals(Uri.fromFile(picked), answers.get(1)[0]);
        LinkifyWebActivity l = open(LinkifyWebActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("com.galtedex.wewe://message_private_url?uid=www.wewe.local/a.html")));
        assertEquals("http://www.wewe.local/a.html", shadowOf((WebView) l.findViewById(R.id.webview)).getLastLoadedUrl());
        DetectionWebActivity d = open(DetectionWebActivity.class, new Intent().putExtra("title", "City").putExtra("url", "http://127.0.0.1/city.html").putExtra("param", "a=1"));
        WebView dw = d.findViewById(R.id.detection_webview);
        // A URL with no query gets the param appended after "?".
        assertEquals("http://127.0.0.1/city.html?a=1", shadowOf(dw).getLastLoadedUrl());
        Object bridge = shadowOf(dw).getJavascriptInterface("demo");
        java.lang.reflect.Method m = bridge.getClass().getMethod("clickondzcity", String.class);
        // Page script can only reach methods that carry the JavascriptInterface annotation, so the
        // test checks for it.
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        m.setAccessible(true);
        m.invoke(bridge, "Shanghai");
        // The bridge posts its work to the main looper, so the looper is idled before the city and
        // the finish are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("Shanghai", prefs.getString("detection_city", ""));
        assertTrue(d.isFinishing());
    }

    @Test
    public void offersAndMerchantsOpenTheirPages() throws Exception {
        login("40001", "pw1", "13900000041");
        FreeObtainActivity f = open(FreeObtainActivity.class, null);
        ListView list = f.findViewById(R.id.list_obtain_free);
        // The free-offer list holds exactly the server's two rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        Intent w = next(f);
        assertEquals("每日签到", w.getStringExtra("web_title"));
        // The offer page's param starts with the signed-in id followed by further parameters.
        assertTrue(w.getStringExtra("param").startsWith("weweid=40001&"));
        MerchantActivity m = open(MerchantActivity.class, null);
        ListView ml = m.findViewById(R.id.merchant_listview);
        waitFor(() -> ml.getAdapter() != null && ml.getAdapter().getCount() > 0);
        shadowOf(ml).performItemClick(1);
        Intent d = next(m);
        assertEquals("merchant_download", d.getStringExtra("key"));
        // The second merchant row opens the download page keyed "merchant_download", with the
        // merchant number first in param.
        assertTrue(d.getStringExtra("param").startsWith("no=4000000012&"));
        // The extra here is named "parm"; its value is appended to WELFARE after "?".
        MyWelfareActivity w2 = open(MyWelfareActivity.class, new Intent().putExtra("parm", "weweid=40001"));
        assertEquals(ApiUrls.WELFARE + "?weweid=40001", shadowOf((WebView) w2.findViewById(R.id.webview)).getLastLoadedUrl());
        // WELFARE points at the test host, so the page loads from the local server.
        assertTrue(ApiUrls.WELFARE.startsWith("http://" + System.getProperty("wewe.host")));
    }

    @Test
    public void balanceQueried() throws Exception {
        login("40002", "pw2", "13900000042");
        QueryMoneyActivity q = open(QueryMoneyActivity.class, null);
        LinearLayout rows = q.findViewById(R.id.query_money_dynamic_layout);
        // Rows are added to the layout only after the balance query returns, so the test waits for
        // them.
        waitFor(() -> rows.getChildCount() > 0);
        assertFalse(text(q, R.id.query_money_use_typeinfo_list).isEmpty());
    }

    @Test
    public void softReminderSwitchedOnServer() throws Exception {
        login("40003", "pw3", "13900000043");
        SoftRemindActivity a = open(SoftRemindActivity.class, new Intent().putExtra("soft_remind_jump_flag", "soft_remind"));
        // Tapping the check button asks the server to switch the reminder off; the stored value
        // becomes "2" once it answers.
        Tap.tap(a.findViewById(R.id.soft_remind_check_btn));
        waitFor(() -> "2".equals(prefs.getString("soft_remind_set", "1")));
        // Tapping the row switches the reminder back, and the stored value becomes "1".
        Tap.tap(a.findViewById(R.id.soft_remind_rly));
        waitFor(() -> "1".equals(prefs.getString("soft_remind_set", "")));
        assertTrue(BackendServer.log().contains("/user/softremind.aspx"));
        // An account the server does not know; its request fails.
        prefs.edit().putString("account_username", "nobody@x").commit();
        SoftRemindActivity b = open(SoftRemindActivity.class, null);
        Tap.tap(b.findViewById(R.id.soft_remind_check_btn));
        // The failure shows the expected toast and leaves the stored value at "1" from the step
        // above.
        waitFor(() -> "设置失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", prefs.getString("soft_remind_set", ""));
    }

    @Test
    public void weChatMessageShown() {
        // The title and message extras end up as the title and message of an alert dialog.
        open(ShowFromWXActivity.class, new Intent().putExtra("showmsg_title", "From WeChat").putExtra("showmsg_message", "Hi there"));
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("From WeChat", d.getTitle().toString());
        assertEquals("Hi there", d.getMessage().toString());
    }

    /**
     * Draws a gesture on the 3×3 pad. The pad's last child is the GestureContentView whose
     * drawline takes the touches. An unmeasured pad is laid out at 300×300 first.
     */
    static void draw(Activity a, String code) {
        View pad = a.findViewById(R.id.gesture_container);
        GestureDrawline d = ((GestureContentView) ((ViewGroup) pad).getChildAt(((ViewGroup) pad).getChildCount() - 1)).getDrawline();
        if (d.getWidth() == 0) { pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)); pad.layout(0, 0, 300, 300); }
        for (int k = 0; k < code.length(); k++) {
            // Digits '1' to '9' number the cells row by row; i is the cell index, with column i %
            // 3 and row i / 3.
            int i = code.charAt(k) - '1';
            int act = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // The touch lands at the centre of the cell: x = width × (2·col + 1) / 6. For '5', i =
            // 4 gives col 1 and row 1, so on 300 px x = 300 × 3 / 6 = 150 and y = 150. The first
            // point is DOWN and the rest are MOVE.
            d.dispatchTouchEvent(MotionEvent.obtain(0, k, act, d.getWidth() * (i % 3 * 2 + 1) / 6f, d.getHeight() * (i / 3 * 2 + 1) / 6f, 0));
        }
        // UP ends the gesture; its coordinates are not used.
        d.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void gestureSetVerifiedAndLockedAfterFiveWrong() throws Exception {
        prefs.edit().putString("local_phone", "13900000044").commit();
        GestureSetActivity s = open(GestureSetActivity.class, new Intent().putExtra("WHERETOSET", "reSet"));
        // A two-point gesture is too short, so nothing is saved.
        draw(s, "12");
        assertFalse(prefs.getBoolean("gesture_flag", false));
        draw(s, "1235");
        // The confirmation does not match, so setting the gesture continues.
        draw(s, "1236");
        assertFalse(s.isFinishing());
        // This matches the first drawing, which was kept, so the gesture is saved and the screen
        // closes.
        draw(s, "1235");
        assertTrue(s.isFinishing());
        assertTrue(prefs.getBoolean("gesture_flag", false));
        Intent v = new Intent().putExtra("WHERETOVERIFY", "web").putExtra("url", "http://127.0.0.1/money.html").putExtra("web_title", "Money").putExtra("ISBACKGROUNDORSCREENOFF", "No");
        GestureVerifyActivity ok = open(GestureVerifyActivity.class, v);
        draw(ok, "1235");
        // A correct gesture continues to the page in the url extra.
        assertEquals("http://127.0.0.1/money.html", next(ok).getStringExtra("url"));
        GestureVerifyActivity bad = open(GestureVerifyActivity.class, v);
        for (int i = 0; i < 4; i++) draw(bad, "9876");
        // After four wrong gestures, the tip says one try is left.
        assertEquals("密码错误，还可尝试1次", text(bad, R.id.text_tip));
        draw(bad, "9876");
        assertTrue(bad.isFinishing());
        // The fifth wrong gesture closes the screen and opens the gesture-check page.
        assertTrue(next(bad).getStringExtra("url").endsWith("/Home/checkGesturePwd"));
        // A new verify screen with the same intent starts locked, so the lock outlives the screen
        // that set it. A correct gesture then opens nothing.
        GestureVerifyActivity locked = open(GestureVerifyActivity.class, v);
        assertEquals("多次输入错误，点击忘记手势重新设定", text(locked, R.id.text_tip));
        draw(locked, "1235");
        assertNull(shadowOf(locked).getNextStartedActivity());
    }

    @Test
    public void dailySignInOnceAndRewardPageShown() throws Exception {
        login("40005", "pw5", "13900000045");
        KeyboardActivity k = open(KeyboardActivity.class, null);
        Tap.tap(k.findViewById(R.id.sign));
        SignActivity s = open(SignActivity.class, next(k));
        // The first sign-in today is allowed and awards 5.
        assertTrue(s.findViewById(R.id.sign_allowed).isShown());
        assertEquals("5", text(s, R.id.sign_gettime));
        Tap.tap(k.findViewById(R.id.sign));
        SignActivity again = open(SignActivity.class, next(k));
        // A second sign-in the same day is refused.
        assertFalse(again.findViewById(R.id.sign_allowed).isShown());
        assertEquals("今天已签到", text(again, R.id.sign_not_allowed));
        // The server credited the minutes only once.
        assertEquals(5, BackendServer.minutes("40005"));
        SignAfterInfo info = new SignAfterInfo();
        info.setTitle("Thanks");
        info.setContent("5 minutes added");
        info.setImgUrl("http://" + System.getProperty("wewe.host") + "/img/sign.png");
        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        // Reading must start from the beginning of the parcel, so the position is reset after
        // writing.
        p.setDataPosition(0);
        SignAfterActivity a = open(SignAfterActivity.class, new Intent().putExtra("signAfterInfo", SignAfterInfo.CREATOR.createFromParcel(p)));
        assertEquals("5 minutes added", text(a, R.id.sign_text2));
        // The image becomes visible only after it has loaded from the test host.
        waitFor(() -> a.findViewById(R.id.sign_after_image).getVisibility() == View.VISIBLE);
    }

    /**
     * Uses the platform's default charset; the test strings are plain ASCII.
     */
    private static ByteArrayInputStream in(String s) { return new ByteArrayInputStream(s.getBytes()); }

    @Test
    public void refusedListThrows() {
        try {
            // A root holding an error element is turned into XMLErrException carrying that
            // element's text.
            new ObtainItemParser().parse(in("<root><error>bad sign</error></root>"));
            fail();
        } catch (XMLErrException e) {
            assertEquals("bad sign", e.getMessage());
        }
        try {
            // A null stream is also reported as XMLErrException.
            new MerchantParser().parse(null);
            fail();
        } catch (XMLErrException expected) {
        }
    }

    static String loaded(Activity w) { return shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl(); }

    @Test
    public void webPagesGetTheirCallersUrlTitleAndParams() throws Exception {
        MoreSettingActivity s = open(MoreSettingActivity.class, null);
        // With no account stored, changing the password sends the user to LoginActivity first.
        Tap.tap(s.findViewById(R.id.more_setting_pwd));
        assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
        login("40007", "pw7", "13900000047");
        Tap.tap(s.findViewById(R.id.more_setting_pwd));
        // The account is stored only now, and the second tap reads it, opening the change page
        // with the user id and a validate value.
        WebActivity w = open(WebActivity.class, next(s));
        assertEquals(ctx.getString(R.string.more_wewe_edit_password), text(w, R.id.webview_title));
        assertTrue(loaded(w).startsWith(ApiUrls.CHANGE_PWD + "?weweid=") && loaded(w).contains("&validate="));
        AboutActivity a = open(AboutActivity.class, null);
        Tap.tap(a.findViewById(R.id.about_wewe_tutorail));
        w = open(WebActivity.class, next(a));
        assertEquals(ctx.getString(R.string.wewe_tutorail), text(w, R.id.webview_title));
        // The tutorial page gets a brand parameter, and the team page a required_ver parameter.
        assertTrue(loaded(w).startsWith(UrlConstants.TUTORIAL_URL + "?brand="));
        Tap.tap(a.findViewById(R.id.about_wewe_team));
        assertTrue(loaded(open(WebActivity.class, next(a))).startsWith(ApiUrls.aboutUrl + "?required_ver="));
        w = open(WebActivity.class, new Intent().putExtra("url", ApiUrls.CHANGE_PWD + "?a=1").putExtra("param", "b=2"));
        // A URL that already has a query gets param appended after "&".
        assertEquals(ApiUrls.CHANGE_PWD + "?a=1&b=2", loaded(w));
    }

    @Test
    public void subscriptionListedOpenedAndKept() throws Exception {
        HandlerUtil.dbUtil = new DatabaseHelper(ctx).open();
        Intent i = new Intent().putExtra("subscribe_name", "News").putExtra("subscribe_type_id", "1").putExtra("subscribe_new_id", 2);
        SubscribeDetailActivity a = open(SubscribeDetailActivity.class, i);
        ListView list = a.findViewById(R.id.subscribe_detail_list);
        // Header views take list positions too, so they are subtracted to count the message rows.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        // Loading the messages records the newest id for subscription type "1".
        assertEquals(2, HandlerUtil.dbUtil.getLastMsgId("1"));
        // The first position after the headers is the first message row.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent w = next(a);
        assertEquals(ApiUrls.subscribeDetailUrl, w.getStringExtra("url"));
        assertTrue(w.getStringExtra("param").matches("id=[12]"));
        // putExtra changes i itself, so the reopened screen also gets every earlier extra plus
        // subscribe_old_id 2.
        ListView cached = open(SubscribeDetailActivity.class, i.putExtra("subscribe_old_id", 2)).findViewById(R.id.subscribe_detail_list);
        waitFor(() -> cached.getAdapter().getCount() - cached.getHeaderViewsCount() == 2);
    }

    static void press(String digit, List<View> found) {
        // Taps the first view whose tag equals the digit; fails with the digit's name if none has
        // it.
        for (View v : found) if (digit.equals(v.getTag())) { Tap.tap(v); return; }
        fail(digit);
    }

    static List<View> digits(View v, List<View> out) {
        // Collects Digit views depth first and does not look inside a Digit.
        if (v instanceof Digit) out.add(v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) digits(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The list's shown row at a position, scrolled to first. */
    static View row(ListView l, int i) throws InterruptedException {
        // setSelection only asks for a scroll, so the row is waited for until it is visible.
        l.setSelection(i);
        waitFor(() -> l.getFirstVisiblePosition() <= i && i <= l.getLastVisiblePosition());
        // Child views are indexed from the first visible position: with rows 2 to 6 shown, i = 4
        // gives child 2.
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    @Test
    public void keyToneMusicPickedAndPlayedOnDialPad() throws Exception {
        login("40006", "pw6", "13900000046");
        LoadMusicActivity m = open(LoadMusicActivity.class, null);
        ListView list = m.findViewById(R.id.music_listview);
        // The music list holds six rows; the fifth is picked.
        waitFor(() -> list.getAdapter().getCount() == 6);
        Tap.tap(row(list, 4));
        waitFor(() -> "2".equals(prefs.getString("musicNowId", "")));
        // The chosen tune is stored as digits that may contain spaces, which are removed here.
        String tune = prefs.getString("musicNowNum", "").replace(" ", "");
        assertTrue(tune, tune.matches("[0-9]{4,}"));
        KeyboardActivity k = open(KeyboardActivity.class, null);
        List<View> keys = digits(k.getWindow().getDecorView(), new ArrayList<View>());
        press("1", keys);
        press("7", keys);
        List<ShadowToneGenerator.Tone> played = ShadowToneGenerator.getPlayedTones();
        assertEquals(2, played.size());
        // The first press plays the tune's digit at index 1 and the second the digit at index 2;
        // for tune "40123" that would be types 0 and 1.
        assertEquals(tune.charAt(1) - '0', played.get(0).type());
        assertEquals(tune.charAt(2) - '0', played.get(1).type());
        // The second row, tapped on the music list still open, switches to the system setting.
        Tap.tap(row(list, 1));
        assertEquals("系统", prefs.getString("musicNowNum", ""));
        k = open(KeyboardActivity.class, null);
        press("5", digits(k.getWindow().getDecorView(), new ArrayList<View>()));
        // With the system setting, a key plays its standard DTMF tone. Played tones build up
        // across this test, so this is the third.
        assertEquals(ToneGenerator.TONE_DTMF_5, ShadowToneGenerator.getPlayedTones().get(2).type());
    }

    @Test
    public void screenOnHoldsWifiLockAndOffReleasesIt() {
        ShadowWifiManager wifi = shadowOf(ctx.getSystemService(WifiManager.class));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Wi-Fi counts as connected once the supplicant state is COMPLETED.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        wifi.setConnectionInfo(info);
        new ScreenLockReceiver().onReceive(ctx, new Intent(Intent.ACTION_SCREEN_ON));
        // Calling the receiver with no IMService running takes no lock.
        assertEquals(0, wifi.getActiveLockCount());
        // Once IMService is created, screen-on broadcasts take a Wi-Fi lock and screen-off
        // broadcasts release it.
        ServiceController<IMService> s = Robolectric.buildService(IMService.class).create();
        ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(1, wifi.getActiveLockCount());
        ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(0, wifi.getActiveLockCount());
        s.destroy();
    }

    @Test
    public void financePageLocksOnResume() {
        prefs.edit().putString("local_phone", "13900000066").commit();
        // The gesture saved under the local phone number, so the finance page has a lock to ask
        // for.
        ctx.getSharedPreferences("gesturePs", Context.MODE_PRIVATE).edit().putString("13900000066", "1235").commit();
        String url = WeweApplication.licaiUrl + "/Home/index";
        org.robolectric.android.controller.ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup();
        WebView web = c.get().findViewById(R.id.webview);
        // a page of the stand-in's own (recharge) takes no lock; the finance page does
        for (String page : new String[]{"http://" + System.getProperty("wewe.host") + "/pay/recharge.html", url}) {
            shadowOf(web).getWebViewClient().onPageFinished(web, page);
            ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowLooper.idleMainLooper();
            c.pause().resume();
        }
        // Exactly one gesture check is started, after the finance page; the recharge page causes
        // none.
        assertEquals(GestureVerifyActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void passwordChangedOnSettingsPageSignsIn() throws Exception {
        // The stored password is StringUtil.digest of the prefixed old password, not the plain
        // text.
        login("40008", myobfuscated.StringUtil.digest("PASSWORD_SALT_PLACEHOLDER" + "old123"), "13900000048");
        MoreSettingActivity s = open(MoreSettingActivity.class, null);
        Tap.tap(s.findViewById(R.id.more_setting_pwd));
        WebActivity w = open(WebActivity.class, next(s));
        // The change page's HTML is fetched directly and must hold the second new-password field.
        assertTrue(new String(new java.net.URL(loaded(w)).openStream().readAllBytes(), "UTF-8").contains("<input type=\"password\" name=\"npwd2\""));
        // the WebView's part: the page's form posted (new password twice) to the page, then the answer's call of demo.changepwd
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(loaded(w)).openConnection();
        post.setDoOutput(true);
        // Posts the form to the same URL as the page would, with the new password given twice.
        post.getOutputStream().write("npwd=new456&npwd2=new456".getBytes("UTF-8"));
        String answer = new String(post.getInputStream().readAllBytes(), "UTF-8");
        // (?s) lets .* cross line breaks; this pulls out the hex argument of demo.changepwd. If
        // there is no match, replaceAll leaves the whole answer, and the assertions below fail.
        String pwd = answer.replaceAll("(?s).*demo\\.changepwd\\('([0-9a-f]+)'\\).*", "$1");
        Object bridge = shadowOf((WebView) w.findViewById(R.id.webview)).getJavascriptInterface("demo");
        java.lang.reflect.Method m = bridge.getClass().getMethod("changepwd", String.class);
        m.setAccessible(true);
        m.invoke(bridge, pwd);
        // The bridge posts its work to the main looper, which must run before the finish and the
        // stored password can be seen.
        ShadowLooper.idleMainLooper();
        assertTrue(w.isFinishing());
        assertEquals(pwd, prefs.getString("account_password", ""));
        LoginActivity in = open(LoginActivity.class, null);
        ((TextView) in.findViewById(R.id.login_account)).setText("40008");
        ((TextView) in.findViewById(R.id.login_password)).setText("new456");
        Tap.tap(in.findViewById(R.id.login_btn));
        // LoginActivity finishing shows that the new plain password now signs in.
        waitFor(in::isFinishing);
    }
}
