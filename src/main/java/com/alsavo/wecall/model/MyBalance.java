/*
 * Four string fields with getters and setters and no logic. Unset fields are null. Any amount held
 * in them must be parsed before arithmetic.
 */
package com.alsavo.wecall.model;

public class MyBalance {
    private String accountbalance;
    private String timebalance;
    private String monthfree;
    private String monthfreelast;
    public String getAccountbalance() { return accountbalance; }
    public void setAccountbalance(String v) { accountbalance = v; }
    public String getTimebalance() { return timebalance; }
    public void setTimebalance(String v) { timebalance = v; }
    public String getMonthfree() { return monthfree; }
    public void setMonthfree(String v) { monthfree = v; }
    public String getMonthfreelast() { return monthfreelast; }
    public void setMonthfreelast(String v) { monthfreelast = v; }
}
