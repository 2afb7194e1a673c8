package com.galtedex.wewe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galtedex.wewe.model.CallerInfo;
import com.galtedex.wewe.model.FixedDialingNumber;
import com.galtedex.wewe.ui.*;
import com.galtedex.wewe.utils.HandlerUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import myobfuscated.CallManager;
import myobfuscated.DatabaseHelper;
import myobfuscated.FixedDialingStore;
import myobfuscated.GroupCallInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Issue 9 jobs: dialling in each style, in-call and incoming screens, call-back, conference, logs, settings. */
@RunWith(RobolectricTestRunner.class)
public class CallsJobsTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("local_phone", "13900000001").commit();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource d) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        HandlerUtil.dbUtil = new DatabaseHelper(app).open();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    void login(String id, String pwd) {
        BackendServer.addAccount(id, pwd, "13900000001");
        prefs.edit().putString("account_username", id + "@" + WeweApplication.serverHost).putString("account_password", pwd).commit();
    }

    Intent dialWithStyle(int style, String number) {
        prefs.edit().putInt("call_set_flag", style).commit();
        CallManager.getInstance(app).dial(number, app, false);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Created and resumed but not made visible: the call screen's pulse animations never end, and a visible window would be drawn frame after frame. */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).create().start().postCreate(null).resume().get();
    }

    @Test
    public void directCallGoesThroughInCallScreen() {
        Intent i = dialWithStyle(1, "13800000002");
        assertEquals(CallScreen.class.getName(), i.getComponent().getClassName());
        CallerInfo info = CallManager.getInstance().getCallerInfo();
        assertTrue(info.isPstn());
        assertEquals("13800000002", info.getPhone());
    }

    @Test
    public void callBackStyleOpensCallBackScreen() {
        Intent i = dialWithStyle(2, "13800000003");
        assertEquals(CallBackActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("13800000003", i.getStringExtra("callback_called"));
    }

    @Test
    public void askStyleOpensChooser() {
        Intent i = dialWithStyle(0, "13800000004");
        assertEquals(CallIndexActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("13800000004", ((CallerInfo) i.getParcelableExtra("callerInfoValue")).getPhone());
    }

    @Test
    public void weweCallWithoutJingleFallsBackToDirect() {
        CallerInfo info = new CallerInfo();
        info.setPhone("13800000005");
        CallManager.getInstance(app).startCall(3, info, app);
        assertTrue(CallManager.getInstance().getCallerInfo().isPstn());
    }

    @Test
    public void callStyleSavedAndUsedByNextCall() {
        CallStyleSettingActivity a = open(CallStyleSettingActivity.class, new Intent());
        ListView l = (ListView) a.findViewById(R.id.call_set_list_view);
        l.performItemClick(l.getChildAt(2), 2, 2);
        assertEquals(2, prefs.getInt("call_set_flag", -1));
        CallManager.getInstance(app).dial("13800000006", app, false);
        assertEquals(CallBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incomingCallRefusedAndOnlyWifi() {
        for (int id : new int[] { R.id.refuse, R.id.only_wifi_incoming }) {
            CallerInfo info = new CallerInfo();
            info.setPstn(false);
            info.setCaller(false);
            info.setCalleeNumber("13800000007");
            info.setCalleeName("13800000007");
            CallManager.getInstance(app).setCallerInfo(info);
            InCallActivity a = open(InCallActivity.class, new Intent());
            (id == R.id.refuse ? a.findViewById(R.id.audio_incoming).findViewById(id) : a.findViewById(id)).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void callBackPlacedThroughBackEnd() throws Exception {
        login("81001", "pw1");
        Intent i = new Intent(app, CallBackActivity.class).putExtra("callback_caller", "13900000001")
                .putExtra("callback_called", "13800000008").putExtra("callback_phone", "13800000008");
        open(CallBackActivity.class, i);
        waitFor(() -> BackendServer.log().contains("13800000008"));
    }

    @Test
    public void callBackRefusedForEmptyNumber() throws Exception {
        login("81002", "pw2");
        open(CallBackActivity.class, new Intent(app, CallBackActivity.class).putExtra("callback_called", ""));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void conferenceGroupGetsPickedMember() {
        open(GroupCallActivity.class, new Intent());
        List<GroupCallInfo> groups = HandlerUtil.dbUtil.queryGroups();
        assertEquals(-1, groups.get(groups.size() - 1).getId());
        int gid = groups.get(0).getId();
        GroupCallAddContactActivity p = open(GroupCallAddContactActivity.class,
                new Intent().putExtra("jump_addcontact_flag", 1).putExtra("group_id", gid));
        ((EditText) p.findViewById(R.id.group_call_add_input)).setText("13800000009");
        p.findViewById(R.id.group_call_add_btn).performClick();
        p.findViewById(R.id.group_call_add_confirm).performClick();
        assertTrue(HandlerUtil.dbUtil.isContactInGroup("13800000009", gid));
        assertEquals(1, HandlerUtil.dbUtil.getGroupMemberCount(gid));
    }

    @Test
    public void speedDialSlotsSetAndCleared() {
        FixedDialingNumbersActivity a = open(FixedDialingNumbersActivity.class, new Intent());
        FixedDialingStore store = new FixedDialingStore(app, "fdn_list");
        List<FixedDialingNumber> l = store.getList("fdn_list");
        assertEquals(9, l.size());
        l.get(0).setContactPhone("13800000010");
        store.saveList("fdn_list", l);
        assertEquals("13800000010", store.getList("fdn_list").get(0).getContactPhone());
        assertEquals(9, ((GridView) a.findViewById(R.id.fixed_dialing_num_gridview)).getAdapter().getCount());
    }

    @Test
    public void recordedCallListed() {
        HandlerUtil.dbUtil.insertRecord("rec1", 12, "2026-01-01", "13800000011", "/nonexistent/rec1.mp3");
        assertEquals(1, HandlerUtil.dbUtil.queryRecords().size());
        assertTrue(HandlerUtil.dbUtil.updateRecordName(HandlerUtil.dbUtil.queryRecords().get(0).getId(), "renamed"));
        assertTrue(HandlerUtil.dbUtil.deleteRecord(HandlerUtil.dbUtil.queryRecords().get(0).getId()));
    }

    @Test
    public void blacklistAddedThroughBackEnd() throws Exception {
        login("81003", "pw3");
        BlacklistActivity a = open(BlacklistActivity.class, new Intent());
        a.findViewById(R.id.blacklist_from_input_ll).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.new_backup_contact_title)).setText("13800000012");
        d.findViewById(R.id.dialog_edit_confim_btn).performClick();
        ListView l = (ListView) a.findViewById(R.id.blacklist_list_view);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
    }

    @Test
    public void missedCallScreenOpens() {
        MissedCallActivity a = open(MissedCallActivity.class, new Intent());
        assertNotNull(((ListView) a.findViewById(R.id.missed_call_listview)).getAdapter());
    }
}
