/*
 * Checks the back end for a newer app version on a background thread and reports the outcome as a
 * Handler message. The message's what is 1 when the server's version is above the installed
 * versionCode, 0 when it is not, and -1 when the lookup, the parse or the ErrNo check fails. The
 * Activity overload wraps the Handler overload with a handler that opens the update page, so both
 * depend on the same order of the info array: version, apkName, size, content, url.
 */
package myobfuscated;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

/**
 * Asks the back end for a newer version. The answer goes to the handler: 1 with obj = {version, apkName,
 * size, content, url}, 0 when up to date, -1 on failure.
 */
public class WeweUpdate {
    /**
     * Built once when the class loads; each check appends the installed versionCode as the version
     * query parameter.
     */
    public static final String CHECK_URL = UrlBuilder.url("wwwHost", "/update/check.aspx");
    private final Context context;

    public WeweUpdate(Context context) {
        this.context = context;
    }

    /** Checks quietly; a newer version opens the update page (the start-up check). */
    public void checkUpdate(final android.app.Activity activity) {
        checkUpdate(new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only a newer version opens the page, and only while the activity is not closing
                // by the time the message arrives; size (info[2]) must be a decimal integer
                // because it is parsed here on the main thread.
                if (msg.what == 1 && !activity.isFinishing()) {
                    String[] info = (String[]) msg.obj;
                    activity.startActivity(new android.content.Intent(activity, com.galtedex.wewe.ui.WeWeUpdatePage.class)
                            .putExtra("apkName", info[1]).putExtra("filesize", Integer.parseInt(info[2]))
                            .putExtra("updateContent", info[3]).putExtra("path", info[4]));
                }
            }
        });
    }

    public void checkUpdate(final Handler handler) {
        new Thread(new Runnable() {
            public void run() {
                // Starting at -1 with no info means any exception, or a reply whose ErrNo is not
                // 0, reaches the handler as -1 with a null obj.
                int code = -1;
                String[] info = null;
                try {
                    int mine = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    JSONObject json = new JSONObject(HttpHelper.get(CHECK_URL + "?version=" + mine));
                    if (json.getInt("ErrNo") == 0) {
                        JSONObject d = json.getJSONObject("Data");
                        // Example: server 12 and installed 11 gives 1, while 11 against 11 gives
                        // 0; info is filled in both cases, so obj is non-null whenever what is 0
                        // or 1.
                        code = d.getInt("version") > mine ? 1 : 0;
                        info = new String[]{d.getString("version"), d.getString("apkName"), d.getString("size"), d.getString("content"), d.getString("url")};
                    }
                } catch (Exception e) {
                    Logger.w("WeweUpdate", "check failed: " + e);
                }
                // Sent from the worker thread; the Handler delivers it on the looper of the thread
                // that created it.
                handler.sendMessage(handler.obtainMessage(code, info));
            }
        }).start();
    }
}
