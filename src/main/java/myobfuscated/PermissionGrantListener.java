package myobfuscated;

import java.util.List;

/** Told the permissions granted, or those denied, when a PermissionRequest ends. */
public interface PermissionGrantListener {
    void onAction(List<String> permissions);
}
