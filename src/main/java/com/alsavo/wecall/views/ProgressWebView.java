/*
 * Adds a horizontal ProgressBar as a child of the WebView; callers get it through getProgressBar
 * to set progress.
 */
package com.alsavo.wecall.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;

/** WebView with a thin progress bar along its top. */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;

    public ProgressWebView(Context c, AttributeSet a) {
        super(c, a);
        progressBar = new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
        // WebView's LayoutParams take width, height, x, y: full width, 8 px tall, at the top-left.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0));
        addView(progressBar);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
