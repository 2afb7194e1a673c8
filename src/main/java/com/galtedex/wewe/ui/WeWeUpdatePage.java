/*
 * Shows details of an available update and, if the user accepts, starts UpdateService. The APK
 * name, size in bytes, path and description arrive as Intent extras, are shown as labels, and the
 * name, size and path are forwarded unchanged to UpdateService. Both buttons finish the page.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtedex.wewe.R;
import com.galtedex.wewe.services.UpdateService;

import myobfuscated.ActivityManager2;
import myobfuscated.StringUtil;

public class WeWeUpdatePage extends Activity implements View.OnClickListener {
    private TextView cancelButton, acceptButton, versionLabel, sizeLabel,
            describeLabel;

    private String apkName;
    private int fileSize;
    private String apkPath;
    /**
     * Text segments are separated by '@', which becomes a line break when displayed.
     */
    private String updateContent;// 更新介绍内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wewe_update_page);
        ActivityManager2.getInstance().addActivity(this);

        acceptButton = findViewById(R.id.acceptButton);
        cancelButton = findViewById(R.id.cancelButton);

        versionLabel = findViewById(R.id.versionLabel);// 版本号
        sizeLabel = findViewById(R.id.sizeLabel);// 大小
        describeLabel = findViewById(R.id.describeLabel);// 版本介绍

        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Intent intent = getIntent();
        // apkName and updateContent must be present, because a missing extra makes substring or
        // replaceAll below throw a NullPointerException. A missing filesize defaults to 0.
        apkName = intent.getStringExtra("apkName");
        fileSize = intent.getIntExtra("filesize", 0);
        apkPath = intent.getStringExtra("path");
        updateContent = intent.getStringExtra("updateContent");

        // The version is everything after the last "V", so "app_V2.1.apk" shows "2.1.apk". With no
        // "V", lastIndexOf gives -1 and the whole name is shown.
        versionLabel.setText(getString(R.string.update_version) + " :"
                + apkName.substring(apkName.lastIndexOf("V") + 1));
        // The byte count is divided by 1048576 to get megabytes, so 5242880 becomes 5.0 before
        // StringUtil.formatDecimal formats it.
        sizeLabel.setText(getString(R.string.update_size) + " :" + StringUtil.formatDecimal(fileSize / (1024 * 1024.0)) + " M");
        describeLabel.setText(updateContent.replaceAll("@","\n"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                finish();
                break;
            // Passes the same three extras under the same keys to UpdateService, then closes the
            // page while the service continues.
            case R.id.acceptButton:
                Intent intent = new Intent(WeWeUpdatePage.this, UpdateService.class);
                intent.putExtra("apkName", apkName);
                intent.putExtra("filesize", fileSize);
                intent.putExtra("path", apkPath);
                startService(intent);
                finish();
                break;
            default:
                break;
        }
    }

}
