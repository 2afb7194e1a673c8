/*
 * Reply with a code string and a data string, read-only.
 */
package com.alsavo.wecall.model;

public class Bean {
    private String code;
    private String data;
    public String getCode() { return code; }
    public String getData() { return data; }
}
