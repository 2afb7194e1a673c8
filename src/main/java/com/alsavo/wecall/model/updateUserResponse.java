/*
 * Reads the JSON key "ErrNo" into errNo; if the key is absent, errNo stays 0.
 */
package com.alsavo.wecall.model;

public class updateUserResponse {
    @com.google.gson.annotations.SerializedName("ErrNo")
    private int errNo;
    public int getErrNo() { return errNo; }
}
