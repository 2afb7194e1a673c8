package myobfuscated;

/** A row of an ActionSheet: its text, action (null: just closes) and whether it is the highlighted choice. */
public class ActionItem {
    public final String text;
    public final ClickAction action;
    public final boolean highlighted;

    public ActionItem(String text, ClickAction action) {
        this(text, action, false);
    }

    public ActionItem(String text, ClickAction action, boolean highlighted) {
        this.text = text;
        this.action = action;
        this.highlighted = highlighted;
    }
}
