package com.galtedex.wewe;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galtedex.wewe.api.exception.XMLErrException;
import com.galtedex.wewe.model.MusicBean;
import com.galtedex.wewe.model.SignAfterInfo;
import com.galtedex.wewe.ui.WebActivity;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.gestureView.GestureContentView;
import com.galtedex.wewe.wiget.gestureView.GestureDrawline;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import myobfuscated.DatabaseHelper;
import myobfuscated.MerchantParser;
import myobfuscated.MsgItem;
import myobfuscated.MusicXmlWriter;
import myobfuscated.ObtainItemParser;
import myobfuscated.PaymentLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static ByteArrayInputStream in(String s) { return new ByteArrayInputStream(s.getBytes()); }

    @Test
    public void offersAndMerchantsParsed() throws Exception {
        ArrayList<ObtainItemParser.ObtainItem> items = new ObtainItemParser().parse(in("<items><item><title>Sign</title><type>1</type></item><item><title>Invite</title></item></items>"));
        assertEquals(2, items.size());
        assertEquals("1", items.get(0).type);
        assertEquals("Flowers", new MerchantParser().parse(in("<merchants><merchant><title>Flowers</title></merchant></merchants>")).get(0).title);
    }

    @Test
    public void refusedListThrows() {
        try {
            new ObtainItemParser().parse(in("<root><error>bad sign</error></root>"));
            fail();
        } catch (XMLErrException e) {
            assertEquals("bad sign", e.getMessage());
        }
        try {
            new MerchantParser().parse(null);
            fail();
        } catch (XMLErrException expected) {
        }
    }

    @Test
    public void webPageGetsParamsAndTitle() {
        Intent i = new Intent(ctx, WebActivity.class).putExtra("url", "http://127.0.0.1/page.html?a=1").putExtra("param", "b=2").putExtra("title", "Tutorial");
        WebActivity a = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/page.html?a=1&b=2", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("Tutorial", ((TextView) a.findViewById(R.id.webview_title)).getText().toString());
    }

    @Test
    public void payAnswersUnpaid() {
        assertEquals(PaymentLauncher.RESULT_UNPAID, PaymentLauncher.launch(null, Object.class, null, null, "tn", "00"));
    }

    @Test
    public void gestureCheckedAgainstCode() {
        final String[] got = new String[2];
        GestureContentView v = new GestureContentView(ctx, true, "138", "123", new GestureDrawline.Callback() {
            public void onGestureInput(String code) { got[0] = code; }
            public void onCheckPassed() { got[1] = "ok"; }
            public void onCheckFailed() { got[1] = "fail"; }
        });
        FrameLayout parent = new FrameLayout(ctx);
        v.setParentView(parent);
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 300, 300);
        GestureDrawline d = v.getDrawline();
        d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        d.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 150, 50, 0));
        d.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 250, 50, 0));
        assertEquals("123", got[0]);
        assertEquals("ok", got[1]);
        d.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_DOWN, 50, 150, 0));
        d.dispatchTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_UP, 150, 150, 0));
        assertEquals("fail", got[1]);
        v.lockInput();
        d.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_DOWN, 50, 50, 0));
        d.dispatchTouchEvent(MotionEvent.obtain(0, 6, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals("45", got[0]);
    }

    @Test
    public void subscriptionMessagesKept() {
        DatabaseHelper db = HandlerUtil.dbUtil = new DatabaseHelper(ctx).open();
        MsgItem m = new MsgItem();
        m.setId(7);
        m.setTitle("News");
        assertTrue(db.saveMessageList(Arrays.asList(m), "1", 7));
        assertEquals(7, db.getLastMsgId("1"));
        assertEquals("News", db.getMessageList("1").get(0).getTitle());
        assertTrue(db.deleteMessage(7, "1"));
        assertTrue(db.getMessageList("1").isEmpty());
    }

    @Test
    public void musicListWrittenAndSignPageParcelled() throws Exception {
        File f = new File(ctx.getCacheDir(), "music.xml");
        assertTrue(MusicXmlWriter.write(Arrays.asList(new MusicBean("Piano", "1", "", "04")), f));
        String xml = new String(java.nio.file.Files.readAllBytes(f.toPath()));
        assertTrue(xml, xml.contains("<Name>Piano</Name>") && xml.contains("<id>04</id>"));
        SignAfterInfo s = new SignAfterInfo();
        s.setTitle("Thanks");
        Parcel p = Parcel.obtain();
        s.writeToParcel(p, 0);
        p.setDataPosition(0);
        assertEquals("Thanks", SignAfterInfo.CREATOR.createFromParcel(p).getTitle());
    }
}
