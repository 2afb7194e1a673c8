package myobfuscated;

/** Hands a rationale the means to go on with its permission request, or to give it up. */
public class PermissionRequest2 {
    private final PermissionRequest request;

    PermissionRequest2(PermissionRequest request) {
        this.request = request;
    }

    /** Asks the system for the permissions not granted yet. */
    public void execute() {
        request.request();
    }

    /** Gives the request up: the permissions not granted are reported denied. */
    public void cancel() {
        request.finish();
    }
}
