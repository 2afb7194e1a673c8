/*
 * Shows the progress of an app update download that runs elsewhere and talks to it only through
 * broadcasts. The receiver is registered in onCreate and removed in onDestroy. On update_progress
 * it moves the bar. On update_finished it hides the bar, turns the button from cancel into
 * install, and starts installing at once. Cancel broadcasts update_cancel and closes the screen.
 * Version, total size and starting progress come from the launching intent.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;

import java.io.File;

import myobfuscated.ActivityManager2;

public class UpdateControlActivity extends Activity {
    private ProgressBar progressBar;
    private TextView versionView;
    private TextView sizeView;
    private Button cancelButton;
    private Context context;
    private CancelClickListener cancelListener;
    private InstallClickListener installListener;

    private String version;
    /**
     * Used as the bar maximum, so progress values must be in the same unit. Defaults to 100 when
     * the extra is missing.
     */
    private int totalSize;
    private int rate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager2.getInstance().addActivity(this);
        setContentView(R.layout.update_control);
        context = this;

        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction("update_progress");
        progressFilter.addAction("update_finished");
        // Broadcasts to a receiver registered this way arrive on the main thread, and so only
        // after onCreate returns, by which point the views below are found.
        registerReceiver(updateReceiver, progressFilter);

        progressBar = (ProgressBar) findViewById(R.id.update_control_progress);
        versionView = (TextView) findViewById(R.id.update_control_version);
        sizeView = (TextView) findViewById(R.id.update_control_size);
        cancelButton = (Button) findViewById(R.id.update_control_cancel);
        cancelListener = new CancelClickListener();
        installListener = new InstallClickListener();

        cancelButton.setOnClickListener(cancelListener);

        Intent intent = getIntent();
        version = intent.getStringExtra("update_control_version");
        totalSize = intent.getIntExtra("update_control_size", 100);
        rate = intent.getIntExtra("update_control_rate", 0);
        // Shows only what follows the last V, e.g. "app_V2.3" shows "2.3". Without any V,
        // lastIndexOf gives -1 and the whole string is shown.
        versionView.setText(getString(R.string.update_version) + ": " + version.substring(version.lastIndexOf("V") + 1));
        // Integer division truncates, e.g. 5,000,000 gives 4882 and then 4, shown as 4M. Any size
        // under 1,048,576 shows 0M.
        sizeView.setText(getString(R.string.update_size) + ": " + totalSize / 1024 / 1024 + "M");

        progressBar.setMax(totalSize);
        progressBar.setProgress(rate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Created as a field initializer, so it exists before onCreate registers it.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("update_progress".equals(action)) {
                rate = intent.getIntExtra("update_rate", 0);
                progressBar.setProgress(rate);
            } else if ("update_finished".equals(action)) {
                progressBar.setVisibility(View.INVISIBLE);
                cancelButton.setText(R.string.update_install);
                cancelButton.setOnClickListener(installListener);
                // Installing starts as soon as the download ends. The install button builds the
                // same path, so both must match where the download was saved.
                installApk(getString(R.string.more_wewedownload) + version + ".apk");
            }
        }
    };

    private void sendAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    private void installApk(String apkFile) {
        // Hands the file to the system installer as a file URI, through a view intent with the
        // package-archive MIME type.
        Uri uri = Uri.fromFile(new File(apkFile));
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setAction(Intent.ACTION_VIEW);
        it.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(it);
    }

    // Cancel the download process
    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tells the downloader to stop through a broadcast, then closes. Nothing here waits
            // for the download to stop.
            sendAction("update_cancel");
            finish();
        }
    }

    /**
     * Swapped in when the download finishes, so the button can reopen the installer.
     */
    class InstallClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            installApk(getString(R.string.more_wewedownload) + version + ".apk");
        }
    }

}
