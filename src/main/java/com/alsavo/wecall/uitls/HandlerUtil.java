package com.alsavo.wecall.uitls;

import android.os.Handler;

/** Shared call-log refresher and databases (galtedex's HandlerUtil holds other types under these names). */
public class HandlerUtil {
    public static Handler refreshCallLogHandler;
    public static DatabaseUtil dbUtil;
    public static CopyAndZipFileFromRaw locationDbUtil;
}
