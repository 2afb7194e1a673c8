/*
 * Builds and shows an AlertDialog list from the items' texts. Tapping a row runs that row's action
 * if it has one, and the dialog closes on any tap.
 */
package myobfuscated;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/** A list dialog with a title; tapping a row runs its action and closes. */
public class ActionSheet {
    public static AlertDialog show(Context context, Object title, final List<ActionItem> items) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) texts[i] = items.get(i).text;
        // String.valueOf turns a null title into the text "null".
        return new AlertDialog.Builder(context).setTitle(String.valueOf(title)).setItems(texts, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // which is the row index, matching items because the texts were built in the same
                // order.
                if (items.get(which).action != null) items.get(which).action.onAction();
            }
        }).show();
    }
}
