/*
 * Keeps the activity passed at construction and, on every click, starts WebActivity from it; which
 * view was clicked makes no difference.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Opens the user agreement page (WebActivity key "user_agreement"). */
public class AgreementClickListener implements View.OnClickListener {
    private final Activity activity;

    public AgreementClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.startActivity(new Intent(activity, WebActivity.class).putExtra("key", "user_agreement"));
    }
}
