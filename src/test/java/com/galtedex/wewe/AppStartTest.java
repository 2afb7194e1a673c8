/*
 * Checks a cold start under Robolectric: the runtime application must be WeweApplication, and the
 * package's launcher intent must resolve to InitActivity. That activity's first view must show the
 * app name, and after one second of main-looper time a first start must go on to
 * WeWePermissionActivity.
 */
package com.galtedex.wewe;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtedex.wewe.ui.InitActivity;
import com.galtedex.wewe.ui.WeWePermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts from its manifest's launcher, through its real Application, on InitActivity's screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsInitScreenThenConsent() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WeweApplication);
        // The intent is limited to the app's own package, so resolution returns this manifest's
        // launcher entry and no other app's.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertEquals(InitActivity.class.getName(), launcher.activityInfo.name);

        // The activity gets the same launcher intent it would get from the home screen; setup()
        // runs it through create, start, postCreate, resume and visible.
        InitActivity init = Robolectric.buildActivity(InitActivity.class, main).setup().get();
        ViewGroup content = init.findViewById(android.R.id.content);
        // Relies on the layout's root being a ViewGroup whose first child is the title TextView,
        // so reordering that layout breaks this cast.
        TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), title.getText().toString());

        // A first start (no "first_open" saved) goes on to the consent screen after the init screen.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // getNextStartedActivity returns null when nothing was started, in which case the next
        // line fails with a NullPointerException rather than an assertion message.
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(WeWePermissionActivity.class.getName(), next.getComponent().getClassName());
    }
}
