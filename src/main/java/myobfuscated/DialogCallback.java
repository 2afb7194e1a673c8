package myobfuscated;

/** What a dialog button does when it is clicked. */
public interface DialogCallback {
    void onClick();
}
