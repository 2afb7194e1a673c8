/*
 * Builds a runtime permission request fluently and runs it in a fixed order. start checks which
 * permissions are missing, then either reports at once, hands the missing ones to a rationale, or
 * calls request. request stores the request in the static pending field and opens RequestActivity,
 * which asks the system. When the system answers, RequestActivity takes pending back and calls
 * finish. finish checks the permissions again and calls the granted or denied listener.
 */
package myobfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A runtime permission request over the platform's calls: with(context).permission(..).rationale(..)
 * .onGranted(..).onDenied(..).start(). The system dialog is asked for from RequestActivity, a
 * see-through screen, so callers need no onRequestPermissionsResult of their own.
 */
public class PermissionRequest {
    /**
     * This holds the request whose system dialog is showing. It is set by request() and cleared
     * when the result arrives, so only the most recent request is reported.
     */
    private static PermissionRequest pending;
    private final Context context;
    /**
     * It is empty by default, so start() without permission() reports granted with an empty list.
     */
    private String[] permissions = new String[0];
    private PermissionRationale rationale;
    private PermissionGrantListener grantedListener;
    private PermissionGrantListener deniedListener;

    private PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest rationale(PermissionRationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(PermissionGrantListener listener) {
        this.grantedListener = listener;
        return this;
    }

    public PermissionRequest onDenied(PermissionGrantListener listener) {
        this.deniedListener = listener;
        return this;
    }

    public void start() {
        // Only the missing permissions go to the rationale; the system request below still passes
        // the full array.
        List<String> denied = getDeniedPermissions(context, permissions);
        // If everything is already granted, no screen opens and the granted listener runs right
        // away.
        if (denied.isEmpty()) {
            finish();
        } else if (rationale != null) {
            rationale.showRationale(context, denied, new PermissionRequest2(this));
        } else {
            request();
        }
    }

    void request() {
        pending = this;
        // The full requested array is sent, not only the denied ones.
        Intent intent = new Intent(context, RequestActivity.class).putExtra("permissions", permissions);
        if (!(context instanceof Activity)) {
            // A non-Activity context needs NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Reports the outcome: all granted, or the list of those still denied. */
    void finish() {
        // This checks the permissions again instead of reading result arrays, so cancel() and the
        // system result both end the same way.
        List<String> denied = getDeniedPermissions(context, permissions);
        if (denied.isEmpty()) {
            if (grantedListener != null) {
                // On success the listener gets the whole requested list.
                grantedListener.onAction(Arrays.asList(permissions));
            }
        } else if (deniedListener != null) {
            deniedListener.onAction(denied);
        }
    }

    /**
     * checkSelfPermission exists from API 23 on. For example, with CAMERA granted and RECORD_AUDIO
     * not, the result is [RECORD_AUDIO].
     */
    public static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return getDeniedPermissions(context, permissions).isEmpty();
    }

    /** True when one of the denied permissions was refused for good ("don't ask again"). */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> denied) {
        // Only an Activity can be asked, so any other context reports false.
        if (!(context instanceof Activity)) {
            return false;
        }
        for (String permission : denied) {
            // shouldShowRequestPermissionRationale is false after "don't ask again", and it is
            // also false for a permission never asked yet.
            if (!((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** The see-through screen that asks the system for the permissions and reports back. */
    public static class RequestActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Request code 1 is fixed, and the result handler does not check it.
            requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The screen closes before the listeners run.
            finish();
            PermissionRequest request = pending;
            // pending is cleared before reporting, so a listener that starts a new request sets
            // its own pending.
            pending = null;
            if (request != null) {
                request.finish();
            }
        }
    }
}
