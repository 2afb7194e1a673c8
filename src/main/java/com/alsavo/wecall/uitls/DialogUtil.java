/*
 * Builds the app's AlertDialogs: one tracked status dialog, a tappable item list, layout-based
 * two-button dialogs passed on to showConfirmDialog, and plain message dialogs, one of which can
 * open a web page.
 */
package com.alsavo.wecall.uitls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsavo.wecall.R;
import com.alsavo.wecall.bean.DialogItem;
import com.alsavo.wecall.bean.TitleItem;
import com.alsavo.wecall.ui.activities.WebActivity;

import myobfuscated.DialogButton;

import java.util.List;

/** The app's dialogs; one status dialog (0 error, 1 working, 2 success, 3 failed) is open at a time. */
public class DialogUtil {
    /**
     * The open status dialog, or null; it is shared by every caller, so a new status dialog
     * replaces the old one.
     */
    private static Dialog status;

    public static void createStatusDialog(Context c, int type, String text) {
        // Closing the previous dialog first keeps only one on screen and drops the reference to
        // it.
        destroy();
        // type must be 0 to 3 because it indexes this array; e.g. 2 picks R.string.success.
        int[] titles = {R.string.request_error, R.string.loading, R.string.success, R.string.failed};
        // Only the working dialog (1) ignores back and outside taps, so it stays until destroy()
        // or the next status dialog.
        status = new AlertDialog.Builder(c).setTitle(titles[type]).setMessage(text).setCancelable(type != 1).create();
        status.show();
    }

    public static void destroy() {
        // It is dismissed only when showing, but the field is cleared either way, so a second call
        // does nothing.
        if (status != null && status.isShowing()) status.dismiss();
        status = null;
    }

    public static Dialog createCustomDialog(Context c, TitleItem title, List<DialogItem> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = items.get(i).getText();
        Dialog d = new AlertDialog.Builder(c).setTitle(title.getTitle())
                .setItems(names, (x, i) -> items.get(i).getCommand().excute()).create();
        d.show();
        return d;
    }

    /** A dialog from its layout: the text in R.id.dialog_message; R.id.dialog_ok and R.id.dialog_cancel, with the layout's words, run ok and cancel (no cancel: it only closes). */
    private static void twoButtons(Context c, int layout, String text, DialogItem ok, DialogItem cancel) {
        myobfuscated.DialogUtil.showConfirmDialog(c, layout, text, button(ok), button(cancel));
    }

    private static DialogButton button(DialogItem item) {
        // A null item maps to a DialogButton with empty text and a null action.
        return item == null ? new DialogButton("", null) : new DialogButton(item.getText(), () -> item.getCommand().excute());
    }

    public static void showCallDialog(Context c, int layout, DialogItem ok, DialogItem cancel, String phone) {
        twoButtons(c, layout, phone, ok, cancel);
    }

    public static void showBalanceDialog(Context c, int layout, DialogItem ok, DialogItem cancel, String content) {
        twoButtons(c, layout, content, ok, cancel);
    }

    public static void showCannotcallDialog(Context c, int layout, DialogItem ok, String content) {
        twoButtons(c, layout, content, ok, null);
    }

    public static void createCallBackTipsDialog(Context c, int layout, DialogItem ok) {
        twoButtons(c, layout, c.getString(R.string.callback_tips), ok, null);
    }

    public static void createNotPhoneRuleDialog(Context c, String number) {
        // number fills the not_phone_rule format; the OK button has no listener, so it only closes
        // the dialog.
        new AlertDialog.Builder(c).setMessage(c.getString(R.string.not_phone_rule, number)).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Sign-in result: tip, description and top text, with the linked page (gotoType 1 or 2) one tap away. */
    public static void createSignedDialog(Activity a, Context c, String icoUrl, String gotoUrl, String gotoType, String tip, String desc, String top, int type) {
        AlertDialog.Builder b = new AlertDialog.Builder(a).setTitle(top).setMessage(TextUtils.isEmpty(tip) ? desc : tip + "\n" + desc)
                .setNegativeButton(android.R.string.ok, null);
        // An empty gotoUrl or any other gotoType leaves OK as the only button.
        if (!TextUtils.isEmpty(gotoUrl) && ("1".equals(gotoType) || "2".equals(gotoType)))
            b.setPositiveButton(R.string.look, (x, i) -> a.startActivity(new Intent(a, WebActivity.class).putExtra("URL", gotoUrl).putExtra("TITLE", " ")));
        b.show();
    }
}
