/*
 * Shows msg as a short toast in context c.
 */
package com.alsavo.wecall.uitls;

import android.content.Context;
import android.widget.Toast;

public class TToast {
    public static void show(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }
}
