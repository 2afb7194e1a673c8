/*
 * Holds one subscription message as plain fields with getters and setters and no checks, so the
 * ints start at 0 and the strings at null until they are set.
 */
package myobfuscated;

/** A message of a subscription's list. */
public class MsgItem {
    /**
     * gotoType is stored as a bare int with no range check, so its meaning is left to whoever
     * reads it.
     */
    private int id, gotoType;
    /**
     * All five strings stay null until their setters run, and nothing is trimmed or validated.
     */
    private String title, introduction, imgUrl, addTime, gotoUrl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getAddTime() { return addTime; }
    public void setAddTime(String addTime) { this.addTime = addTime; }
    public String getGotoUrl() { return gotoUrl; }
    public void setGotoUrl(String gotoUrl) { this.gotoUrl = gotoUrl; }
    public int getGotoType() { return gotoType; }
    public void setGotoType(int gotoType) { this.gotoType = gotoType; }
}
