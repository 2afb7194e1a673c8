/*
 * Reply pairing a code with the same Items shape LimitlessInfo uses.
 */
package com.alsavo.wecall.model;

public class UserSignModel {
    private String code;
    private LimitlessInfo.Items data;
    public String getCode() { return code; }
    public LimitlessInfo.Items getData() { return data; }
}
