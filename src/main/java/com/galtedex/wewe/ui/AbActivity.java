/*
 * Shows an about screen. It registers itself with ActivityManager2, sets the version label to the
 * app name plus "V" and the installed versionName, and shows the user-agreement string underlined
 * and italic, with AgreementClickListener handling taps on it.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.galtedex.wewe.R;
import myobfuscated.ActivityManager2;

public class AbActivity extends Activity{
	private TextView versionText;
	private TextView userAgreementText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);
		
		 ActivityManager2.getInstance().addActivity(this);
		
		 // version text
        versionText = (TextView) findViewById(R.id.about_version);
        userAgreementText=(TextView)findViewById(R.id.user_agreement);
        
        String version = getString(R.string.app_name) + " ";
        try {
            // Flags 0 ask for no extra package data; only versionName is read. If the lookup
            // throws, the label keeps just the app name and a trailing space.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version += "V" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(version);
        
        // The <u><i> wrapper makes Html.fromHtml render the agreement text underlined and italic,
        // so it reads as a tappable link.
        Spanned spanned=Html.fromHtml(new StringBuilder().append("<u><i>").append(getString(R.string.more_wewe_user_agreement)).append("</i></u>").toString());
        userAgreementText.setText(spanned);
        userAgreementText.setOnClickListener(new AgreementClickListener(this));
	}
	

}
