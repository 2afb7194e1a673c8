package com.yechaoa.yutils;

import android.app.Application;
import android.view.Gravity;
import android.widget.Toast;

/** Stand-in for YUtils' ToastUtil: platform toasts on the application context. */
public class ToastUtil {
    private static Toast make(String msg) {
        try {
            Application a = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return Toast.makeText(a, msg, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void showToast(String msg) {
        make(msg).show();
    }

    public static void showCenterToast(String msg) {
        Toast t = make(msg);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
}
