package myobfuscated;

/** A row of an ActionSheet: its text and action (null: just closes). */
public class ActionItem {
    public final String text;
    public final ClickAction action;

    public ActionItem(String text, ClickAction action) {
        this.text = text;
        this.action = action;
    }
}
