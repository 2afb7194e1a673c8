/*
 * Reply with a code and an Items block of six strings. UserSignModel reuses Items for its own
 * data, so both replies share that shape.
 */
package com.alsavo.wecall.model;

public class LimitlessInfo {
    private String code;
    private Items data;
    public String getCode() { return code; }
    public Items getData() { return data; }
    public static class Items {
        private String item1, item2, item3, item4, item5, item6;
        public String getItem1() { return item1; }
        public String getItem2() { return item2; }
        public String getItem4() { return item4; }
        public String getItem5() { return item5; }
        public String getItem6() { return item6; }
    }
}
