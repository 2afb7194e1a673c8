package myobfuscated;

/** What a row of an ActionSheet does. */
public interface ClickAction {
    void onAction();
}
