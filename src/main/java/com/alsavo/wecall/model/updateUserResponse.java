package com.alsavo.wecall.model;

public class updateUserResponse {
    private int errNo;
    public int getErrNo() { return errNo; }
}
