package com.galtedex.wewe.ui;

import android.app.Activity;

/** The base of the app's tab pages and web screens. */
public class BaseActivity extends Activity {
}
