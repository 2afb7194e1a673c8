package myobfuscated;

/** A dialog or menu button: its text ("" keeps the layout's or the default text) and its action. */
public class DialogButton {
    private final String text;
    private final DialogCallback callback;
    private final boolean highlighted;

    public DialogButton(String text, DialogCallback callback) {
        this(text, callback, false);
    }

    public DialogButton(String text, DialogCallback callback, boolean highlighted) {
        this.text = text;
        this.callback = callback;
        this.highlighted = highlighted;
    }

    public String getText() {
        return text;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void click() {
        if (callback != null) {
            callback.onClick();
        }
    }
}
