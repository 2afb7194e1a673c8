/*
 * Base for permission-request callbacks that answers a denial with a dialog showing the given
 * rationale. Its retry button runs the supplied Runnable and its cancel button only closes the
 * dialog; the other callbacks are left to subclasses.
 */
package com.alsavo.wecall.adapter;

import android.app.Activity;
import android.app.AlertDialog;

import com.alsavo.wecall.R;
import com.alsavo.wecall.uitls.ActivityManager;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;

/** On a refusal, explains why (rationale) and offers to ask again (retry). */
public abstract class CheckPermissionWithRationaleAdapter implements CheckRequestPermissionListener {
    private final String rationale;
    private final Runnable retry;

    public CheckPermissionWithRationaleAdapter(String rationale, Runnable retry) {
        this.rationale = rationale;
        this.retry = retry;
    }

    @Override
    public void onPermissionDenied(Permission permission) {
        Activity a = ActivityManager.getInstance().getCurrentActivity();
        // With no current activity to host the dialog, the denial is dropped and nothing is shown.
        if (a == null) return;
        new AlertDialog.Builder(a).setMessage(rationale)
                .setPositiveButton(R.string.retry, (d, w) -> retry.run())
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
