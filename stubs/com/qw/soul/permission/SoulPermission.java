package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.qw.soul.permission.callbcak.GoAppDetailCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SoulPermission (com.qw.soul.permission): platform runtime permissions. Requests go through a
 * headless fragment on the top activity so the answer comes back to the listener.
 */
public class SoulPermission {
    private static final SoulPermission instance = new SoulPermission();
    static Application app;
    static Activity top;
    static Object pending;
    static Permission[] asked;

    public static SoulPermission getInstance() {
        if (app == null) {
            try {
                init((Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private static void init(Application a) {
        app = a;
        a.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity x, Bundle b) { top = x; }
            public void onActivityStarted(Activity x) { }
            public void onActivityResumed(Activity x) { top = x; }
            public void onActivityPaused(Activity x) { }
            public void onActivityStopped(Activity x) { }
            public void onActivitySaveInstanceState(Activity x, Bundle b) { }
            public void onActivityDestroyed(Activity x) { if (top == x) top = null; }
        });
    }

    public Permission checkSinglePermission(String name) {
        return new Permission(name, app.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED);
    }

    public void checkAndRequestPermission(String name, CheckRequestPermissionListener l) {
        Permission p = checkSinglePermission(name);
        if (p.isGranted()) l.onPermissionOk(p);
        else request(new Permission[]{p}, l);
    }

    public void checkAndRequestPermissions(Permissions ps, CheckRequestPermissionsListener l) {
        List<Permission> refused = new ArrayList<>();
        for (String n : ps.names) if (!checkSinglePermission(n).isGranted()) refused.add(new Permission(n, false));
        if (refused.isEmpty()) {
            Permission[] all = new Permission[ps.names.length];
            for (int i = 0; i < all.length; i++) all[i] = new Permission(ps.names[i], true);
            l.onAllPermissionOk(all);
        } else request(refused.toArray(new Permission[0]), l);
    }

    private void request(Permission[] ps, Object l) {
        if (top == null) {
            int[] refused = new int[ps.length];
            java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
            answer(ps, refused, l);
            return;
        }
        pending = l;
        asked = ps;
        PermissionFragment.watch(top);
    }

    static void answer(Permission[] ps, int[] grants, Object l) {
        List<Permission> refused = new ArrayList<>();
        for (int i = 0; i < ps.length; i++) {
            ps[i].granted = i < grants.length && grants[i] == PackageManager.PERMISSION_GRANTED;
            if (!ps[i].granted) refused.add(ps[i]);
        }
        if (l instanceof CheckRequestPermissionListener) {
            if (refused.isEmpty()) ((CheckRequestPermissionListener) l).onPermissionOk(ps[0]);
            else ((CheckRequestPermissionListener) l).onPermissionDenied(ps[0]);
        } else if (refused.isEmpty()) ((CheckRequestPermissionsListener) l).onAllPermissionOk(ps);
        else ((CheckRequestPermissionsListener) l).onPermissionDenied(refused.toArray(new Permission[0]));
    }

    public void goApplicationSettings(GoAppDetailCallBack cb) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(i);
        // The callback runs right after the settings screen is started and gets null, not when the
        // user comes back from it as in SoulPermission.
        if (cb != null) cb.onBackFromAppDetail(null);
    }
}
