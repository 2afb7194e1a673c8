package myobfuscated;

/** The title line of a menu dialog (DialogUtil.showMenuDialog). */
public class CallMenuHeader {
    private final String title;

    public CallMenuHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
