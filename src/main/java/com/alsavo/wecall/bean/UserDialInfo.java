/*
 * Six string fields with getters and setters and no logic. Unset fields stay null. Any numeric
 * value held in one, such as timebalance, must be parsed before arithmetic.
 */
package com.alsavo.wecall.bean;

public class UserDialInfo {
    private String calledstate;
    private String iftimetip;
    private String instanceNo;
    private String msg;
    private String text;
    private String timebalance;
    public String getCalledstate() { return calledstate; }
    public void setCalledstate(String v) { calledstate = v; }
    public String getIftimetip() { return iftimetip; }
    public void setIftimetip(String v) { iftimetip = v; }
    public String getInstanceNo() { return instanceNo; }
    public void setInstanceNo(String v) { instanceNo = v; }
    public String getMsg() { return msg; }
    public void setMsg(String v) { msg = v; }
    public String getText() { return text; }
    public void setText(String v) { text = v; }
    public String getTimebalance() { return timebalance; }
    public void setTimebalance(String v) { timebalance = v; }
}
