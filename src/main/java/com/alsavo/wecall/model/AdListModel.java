/*
 * Gson target for the ad-list reply: a code plus a list of entries. DialPresenter uses data only
 * when code is the string "1". A missing data field stays null, which gives an empty result.
 */
package com.alsavo.wecall.model;

import java.util.List;

public class AdListModel {
    private String code;
    private List<DataBean> data;
    public String getCode() { return code; }
    public List<DataBean> getData() { return data; }
    public static class DataBean {
        private int id;
        private String type, name, icoUrl, gotoUrl, gotoType, packgeName;
        public int getId() { return id; }
        public String getType() { return type; }
        public String getName() { return name; }
        public String getIcoUrl() { return icoUrl; }
        public String getGotoUrl() { return gotoUrl; }
        public String getGotoType() { return gotoType; }
        public String getPackgeName() { return packgeName; }
    }
}
