/*
 * Small app-wide helpers over the private and default preference stores: user and app values by
 * key, a usage-event post keyed by the user's id, a tap debounce on static state, the theme colour
 * as hex, and installed-app checks.
 */
package com.alsavo.wecall.uitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.alsavo.wecall.common.ApiConstant;
import com.galtedex.wewe.WeweApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Locale;
import myobfuscated.StringUtil;

public class MyUtils {
    /**
     * Time of the previous isFastClick call, shared by every caller.
     */
    private static long lastClick;

    /** lau (ZH or EN), weweId, userPhone, pwd, version. */
    public static String getInfo(String key) {
        SharedPreferences spf = WeweApplication.getSpfModePrivate();
        switch (key) {
            case "lau":
                String l = WeweApplication.getSpfDafault().getString("language", "");
                // A saved "SL" or no value follows the device: zh_CN gives ZH, fr gives EN.
                if (l.isEmpty() || "SL".equals(l)) l = Locale.getDefault().getLanguage();
                return l.toLowerCase().startsWith("zh") ? "ZH" : "EN";
            case "weweId": return StringUtil.parseName(spf.getString("account_username", ""));
            case "userPhone": return spf.getString("local_phone", "");
            case "pwd": return spf.getString("account_password", "");
            case "version": return String.valueOf(VersionUtil.getVersionCode(WeweApplication.getContext(), MyUtils.class));
        }
        // Any other key gives an empty string.
        return "";
    }

    public static void appStatistic(String event, String page, String name, String code) {
        OkGo.<String>post(ApiConstant.appStatistic).params("userId", getInfo("weweId")).params("event", event)
                .params("page", page).params("name", name).params("code", code).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });
    }

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Taps under 800 ms apart count as fast: previous at 1000, now 1500 gives true; the time
        // is stored even then, so steady quick taps keep being refused.
        boolean fast = now - lastClick < 800;
        lastClick = now;
        return fast;
    }

    public static String getThemeColor() {
        // The saved index must lie within theme_colors, since it indexes that array.
        int c = WeweApplication.getContext().getResources().getIntArray(com.alsavo.wecall.R.array.theme_colors)[WeweApplication.getSpfDafault().getInt("colorPrimary", 0)];
        // Masking drops alpha: 0xFF2196F3 becomes "2196F3".
        return String.format("%06X", c & 0xFFFFFF);
    }

    private static boolean installed(Context c, String pkg) {
        try {
            c.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeiBoClientAvailable(Context c) { return installed(c, "com.sina.weibo"); }

    public static boolean isQQClientAvailable(Context c) { return installed(c, "com.tencent.mobileqq"); }
}
