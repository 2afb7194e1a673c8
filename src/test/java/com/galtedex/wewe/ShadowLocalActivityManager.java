package com.galtedex.wewe;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for embedded activities (MainTabActivity's tabs, the dial tab's contacts page):
 * Robolectric runs none, so they are built here the way Robolectric builds any activity, and their
 * windows handed to the TabHost or fragment that shows them. The nested shadows put back the platform's own TabHost, TabSpec, TabActivity and
 * ActivityGroup code in place of Robolectric's simplified ones, so the tab content is those windows.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    private final Map<String, Activity> activities = new HashMap<>();
    private String current;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        Activity activity = activities.get(id);
        if (activity == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // not a window of its own, and with no action bar, as an embedded activity: its host shows its window
            activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
            if (activity.getActionBar() != null) activity.getActionBar().hide();
            activities.put(id, activity);
        }
        current = id;
        return activity.getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return activities.get(current);
    }

    @Implementation
    protected String getCurrentId() {
        return current;
    }

    @Implementation
    protected Activity getActivity(String id) {
        return activities.get(id);
    }

    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(android.app.TabActivity.class)
    public static class RealTabActivity extends org.robolectric.shadows.ShadowActivity {
    }

    @Implements(android.app.ActivityGroup.class)
    public static class RealActivityGroup extends org.robolectric.shadows.ShadowActivity {
    }
}
