/*
 * Shows a confirm dialog with the exit message; on the positive button it closes every screen held
 * by ActivityManager2 and then the calling screen. Cancel just dismisses the dialog.
 */
package myobfuscated;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galtedex.wewe.R;

/** Asks before leaving the app; leaving finishes every open screen. */
public class ExitDialog {
    private final Context context;

    public ExitDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context).setMessage(R.string.exit_dialog_message)
                .setPositiveButton(R.string.exit_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityManager2.getInstance().finishAll();
                        // Only an Activity context can be finished here, so an application context
                        // skips this step after finishAll.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
