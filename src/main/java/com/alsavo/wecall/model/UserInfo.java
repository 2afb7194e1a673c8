/*
 * Reply with a code and a data block; the upper-case field names are what Gson matches against
 * JSON keys by default.
 */
package com.alsavo.wecall.model;

public class UserInfo {
    private String code;
    private Data data;
    public String getCode() { return code; }
    public Data getData() { return data; }
    public static class Data {
        private String HEAD_IMAGE, PET_NAME;
        public String getHEAD_IMAGE() { return HEAD_IMAGE; }
        public String getPET_NAME() { return PET_NAME; }
    }
}
