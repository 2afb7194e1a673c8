/*
 * Reads app details from PackageManager: the application label, the version name and code, and a
 * channel code taken from the UMENG_CHANNEL manifest meta-data. Lookup failures come back as null
 * or 0, and getMarketCode falls back to "205".
 */
package com.alsavo.wecall.uitls;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class VersionUtil {

    /**
     * Synchronized on the class. Any failure, including a label given as literal text so that
     * labelRes is 0, is printed and returns null.
     */
    synchronized public static String getAppName(Context context) {
        //根据AndroidManifest.xml 中 application 的 label 获取AppName
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * ComponentName takes its package from the context, so the Class argument does not change
     * which package is looked up. An unknown package returns null.
     */
    public static String getVersionName(Context context, @SuppressWarnings("rawtypes") Class activity) {
        String verName = "";
        try {
            ComponentName comp = new ComponentName(context, activity);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            verName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return verName;
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    public static int getVersionCode(Context context, @SuppressWarnings("rawtypes") Class activity) {
        int verCode = 0;
        try {
            ComponentName comp = new ComponentName(context, activity);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            verCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    /**
     * 获取友盟统计后台指定渠道号添加代码
     */
    public static String getMarketCode(Context context, @SuppressWarnings("rawtypes") Class activity) {
        // Uses the part before the underscore; a null or empty result, such as a value with no
        // meta-data or the wrong number of parts, becomes "205".
        String val = getChannel(context, 0);
        if (TextUtils.isEmpty(val)) {
            val = "205";
        }
        return val;
    }

    /**
     * 获取友盟统计后台指定渠道号添加代码
     *
     * @param context
     * @param postion 0-前面 1-后面
     */
    public static String getChannel(Context context, int postion) {
        if (context == null) {
            return null;
        }
        String channel = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    // An empty value falls back to "205_guanwang". The value is split at
                    // underscores: "360_store" gives "360" for position 0 and "store" for position
                    // 1, while "a_b_c" has three parts and gives null. Missing meta-data also
                    // returns null.
                    channel = (String) applicationInfo.metaData.get("UMENG_CHANNEL");

                    if (TextUtils.isEmpty(channel))
                        channel = "205_" + "guanwang";
                    String[] split = channel.split("_");
                    if (split.length == 2) {
                        if (postion == 1) {
                            channel = split[1];
                        } else {
                            channel = split[0];
                        }
                    } else
                        channel = null;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }
}
