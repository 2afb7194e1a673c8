package myobfuscated;

/** The content of a dynamic-message (pubcont) reply. */
public class PubContent {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
