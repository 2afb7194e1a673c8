package myobfuscated;

/** The title line of a menu dialog. */
public class CallMenuHeader {
	public String title;
	public CallMenuHeader(String title) { this.title = title; }
	public String getTitle() { return title; }
}
