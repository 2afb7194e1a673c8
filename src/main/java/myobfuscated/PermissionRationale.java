package myobfuscated;

import android.content.Context;

import java.util.List;

/** Shown before the system asks for permissions not granted yet; it goes on through request.execute(). */
public interface PermissionRationale {
    void showRationale(Context context, List<String> permissions, PermissionRequest2 request);
}
