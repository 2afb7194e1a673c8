/*
 * A plain data holder with one getter and setter per field. It does no checking and has no
 * defaults beyond Java's null strings and zero ints.
 */
package myobfuscated;

/** A banner or pop-up ad of the discover tab and the dial pad. */
public class AdItem {
    /**
     * Nothing here links imageUrl to imageLink or goToUrl to link; which of each pair a screen
     * reads depends on the caller.
     */
    private String name, imageUrl, goToUrl, imageLink, link;
    /**
     * These ints start at 0 and are stored exactly as given.
     */
    private int goToType, effective, imageRes;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getGoToUrl() { return goToUrl; }
    public void setGoToUrl(String goToUrl) { this.goToUrl = goToUrl; }
    public int getGoToType() { return goToType; }
    public void setGoToType(int goToType) { this.goToType = goToType; }
    public int getEffective() { return effective; }
    public void setEffective(int effective) { this.effective = effective; }
    public int getImageRes() { return imageRes; }
    public void setImageRes(int imageRes) { this.imageRes = imageRes; }
    public String getImageLink() { return imageLink; }
    public void setImageLink(String imageLink) { this.imageLink = imageLink; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
}
