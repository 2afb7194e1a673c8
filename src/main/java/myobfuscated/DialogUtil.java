package myobfuscated;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galtedex.wewe.R;

import java.util.List;

/**
 * The app's dialogs. One dialog at a time is kept, so that dismissLoading() closes whatever was shown
 * last. A layout handed to showConfirmDialog names its parts R.id.dialog_message (the message text),
 * R.id.dialog_ok and R.id.dialog_cancel (the first and second button).
 */
public class DialogUtil {
    private static Dialog current;

    private static Dialog keep(Dialog dialog) {
        current = dialog;
        return dialog;
    }

    /** Shows a custom view as a dialog and returns it. */
    public static Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(view);
        dialog.show();
        return keep(dialog);
    }

    public static Dialog showLoading(Context context, String message) {
        dismissLoading();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.show();
        return keep(dialog);
    }

    /** Dismisses the dialog shown last, if it is still showing. */
    public static void dismissLoading() {
        Dialog dialog = current;
        current = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.w("DialogUtil", "dismiss: " + e);
            }
        }
    }

    /** A confirm dialog with the default look: the first button confirms, the second cancels. */
    public static Dialog showConfirmDialog(Context context, DialogButton... buttons) {
        return showConfirmDialog(context, 0, null, buttons);
    }

    public static Dialog showConfirmDialog(Context context, int layoutId, DialogButton... buttons) {
        return showConfirmDialog(context, layoutId, null, buttons);
    }

    /** A confirm dialog from a layout (0 for the default look), with a message and buttons. */
    public static Dialog showConfirmDialog(Context context, int layoutId, String message, DialogButton... buttons) {
        if (layoutId == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (message != null) {
                builder.setMessage(message);
            }
            if (buttons.length > 0) {
                builder.setPositiveButton(label(context, buttons[0], android.R.string.ok), clicks(buttons[0]));
            }
            if (buttons.length > 1) {
                builder.setNegativeButton(label(context, buttons[1], android.R.string.cancel), clicks(buttons[1]));
            }
            return keep(builder.show());
        }
        View view = View.inflate(context, layoutId, null);
        final Dialog dialog = createDialog(context, view);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        if (message != null && messageView != null) {
            messageView.setText(message);
        }
        int[] ids = {R.id.dialog_ok, R.id.dialog_cancel};
        for (int i = 0; i < ids.length && i < buttons.length; i++) {
            final DialogButton button = buttons[i];
            TextView buttonView = (TextView) view.findViewById(ids[i]);
            if (buttonView == null) {
                continue;
            }
            if (!TextUtils.isEmpty(button.getText())) {
                buttonView.setText(button.getText());
            }
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    button.click();
                }
            });
        }
        return dialog;
    }

    private static String label(Context context, DialogButton button, int defaultText) {
        return TextUtils.isEmpty(button.getText()) ? context.getString(defaultText) : button.getText();
    }

    private static DialogInterface.OnClickListener clicks(final DialogButton button) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                button.click();
            }
        };
    }

    /** A list of actions under a title; a tap runs the action and closes the list. */
    public static Dialog showMenuDialog(Context context, CallMenuHeader header, final List<DialogButton> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).getText();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                items.get(which).click();
            }
        });
        if (header != null) {
            builder.setTitle(header.getTitle());
        }
        return keep(builder.show());
    }

    /** A message with one button that only closes it. */
    public static Dialog showAlert(Context context, String title, String message, String buttonText) {
        return keep(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, null).show());
    }

    /** A tip; the input view, if any, gets the keyboard back when the tip is closed. */
    public static Dialog showTipsDialog(Context context, String message, final View inputView) {
        return keep(new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (inputView != null) {
                            inputView.requestFocus();
                            InputMethodManager imm = (InputMethodManager) inputView.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(inputView, 0);
                        }
                    }
                }).show());
    }

    /** Says which permission is missing and offers the app's settings screen. */
    public static Dialog showPermissionDialog(String message, final Context context) {
        return keep(new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(buildSettingsIntent(context));
                    }
                }).setNegativeButton(android.R.string.cancel, null).show());
    }

    /** Asks for the city area code dialled before local numbers and saves it as "city_code". */
    public static Dialog showCityCodeDialog(Context context, String cityCode, final SharedPreferences.Editor editor) {
        final EditText input = new EditText(context);
        input.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        input.setText(cityCode);
        return keep(new AlertDialog.Builder(context).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putString("city_code", input.getText().toString().trim());
                        editor.commit();
                    }
                }).setNegativeButton(android.R.string.cancel, null).show());
    }

    /** The app's page in the system settings, where permissions are turned on. */
    public static Intent buildSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Opens a tel:, sms: or web address in the app that handles it. */
    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent("tel".equals(uri.getScheme()) ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
