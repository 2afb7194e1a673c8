/*
 * An activity that declares no members and adds nothing to the platform Activity.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;

public class CreateDialogActivity extends Activity {

}
