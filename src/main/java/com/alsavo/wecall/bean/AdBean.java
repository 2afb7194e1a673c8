/*
 * Ad entry handed to the dial view. DialPresenter fills each field by copying from
 * AdListModel.DataBean, leaving out its id and type. All fields are strings and stay null when the
 * reply lacks them.
 */
package com.alsavo.wecall.bean;

public class AdBean {
    private String name;
    private String icoUrl;
    private String gotoUrl;
    private String gotoType;
    private String packgeName;
    public String getName() { return name; }
    public void setName(String v) { name = v; }
    public String getIcoUrl() { return icoUrl; }
    public void setIcoUrl(String v) { icoUrl = v; }
    public String getGotoUrl() { return gotoUrl; }
    public void setGotoUrl(String v) { gotoUrl = v; }
    public String getGotoType() { return gotoType; }
    public void setGotoType(String v) { gotoType = v; }
    public String getPackgeName() { return packgeName; }
    public void setPackgeName(String v) { packgeName = v; }
}
