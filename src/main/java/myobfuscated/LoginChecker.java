package myobfuscated;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.galtedex.wewe.R;
import com.galtedex.wewe.ui.BindPhoneActivity;
import com.galtedex.wewe.ui.LoginActivity;

/** Whether an account is logged in and has a bound phone, from what the login screens save. */
public class LoginChecker {

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(TencentConfig.getWeweId(context, ""))
                && !TextUtils.isEmpty(TencentConfig.getPassword(context, ""));
    }

    public static boolean isBound(Context context) {
        return !TextUtils.isEmpty(TencentConfig.getPhone(context, ""));
    }

    /** Opens the login screen. */
    public static void goToLogin(Context context) {
        start(context, LoginActivity.class);
    }

    /** Asks the user to log in first; from outside a screen it opens the login screen at once. */
    public static void showLoginPrompt(final Context context) {
        if (!(context instanceof Activity)) {
            goToLogin(context);
            return;
        }
        new AlertDialog.Builder(context).setMessage(R.string.login_prompt_message)
                .setPositiveButton(R.string.login_prompt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToLogin(context);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Opens the screen that binds a phone to the account. */
    public static void requestBind(Context context) {
        start(context, BindPhoneActivity.class);
    }

    private static void start(Context context, Class<?> screen) {
        Intent intent = new Intent(context, screen);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
