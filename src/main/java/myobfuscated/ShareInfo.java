/*
 * Holds the server's share and welfare settings as plain properties, each read and written through
 * its own getter and setter with no checks or conversion.
 */
package myobfuscated;

/** The share and welfare texts the server hands out (MainTabActivity loads them). */
public class ShareInfo {
    /**
     * Each text stays null until its setter runs, and the getters return whatever was set, null
     * included.
     */
    private String shareUrl;
    private String shareMsgTitle;
    private String shareMsgContent;
    private String shareMsgIco;
    private String shareMsgGoToUrl;
    private String welfareInfo;
    /**
     * An int, so it reads 0 until set; its meaning is left to the code that reads it.
     */
    private int liangPhoneUpdate;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareMsgTitle() {
        return shareMsgTitle;
    }

    public void setShareMsgTitle(String shareMsgTitle) {
        this.shareMsgTitle = shareMsgTitle;
    }

    public String getShareMsgContent() {
        return shareMsgContent;
    }

    public void setShareMsgContent(String shareMsgContent) {
        this.shareMsgContent = shareMsgContent;
    }

    public String getShareMsgIco() {
        return shareMsgIco;
    }

    public void setShareMsgIco(String shareMsgIco) {
        this.shareMsgIco = shareMsgIco;
    }

    public String getShareMsgGoToUrl() {
        return shareMsgGoToUrl;
    }

    public void setShareMsgGoToUrl(String shareMsgGoToUrl) {
        this.shareMsgGoToUrl = shareMsgGoToUrl;
    }

    public String getWelfareInfo() {
        return welfareInfo;
    }

    public void setWelfareInfo(String welfareInfo) {
        this.welfareInfo = welfareInfo;
    }

    public int getLiangPhoneUpdate() {
        return liangPhoneUpdate;
    }

    /**
     * Takes any int, with no range check.
     */
    public void setLiangPhoneUpdate(int liangPhoneUpdate) {
        this.liangPhoneUpdate = liangPhoneUpdate;
    }
}
