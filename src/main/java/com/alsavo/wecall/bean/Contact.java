/*
 * One contact as used in search: id, name, one or more numbers, the name spellings namePinYin,
 * pinyinFirst and matchPin, a portrait, and where the last match fell. setMatch writes type, start
 * and end together.
 */
package com.alsavo.wecall.bean;

import java.util.ArrayList;
import java.util.List;

/** A phone contact; type/start/end mark a T9 match (1 in the name, 2 in the number). */
public class Contact {
    private int contactId, type, startPostion, endPostion;
    private String name, number, namePinYin, pinyinFirst, matchPin;
    private byte[] portrait;
    /**
     * Both lists are final and start empty; callers fill them through the getters, which return
     * the lists themselves.
     */
    private final List<String> numberList = new ArrayList<>();
    private final List<String> namePinyinList = new ArrayList<>();

    public int getContactId() { return contactId; }
    public void setContactId(int v) { contactId = v; }
    public String getName() { return name; }
    public void setName(String v) { name = v; }
    /**
     * Prefers the explicitly set number, then the first of numberList, then an empty string, so it
     * never returns null; with number unset and list ["123","456"] it gives "123".
     */
    public String getNumber() { return number != null ? number : numberList.isEmpty() ? "" : numberList.get(0); }
    public void setNumber(String v) { number = v; }
    public List<String> getNumberList() { return numberList; }
    public List<String> getNamePinyinList() { return namePinyinList; }
    public String getNamePinYin() { return namePinYin; }
    public void setNamePinYin(String v) { namePinYin = v; }
    public String getPinyinFirst() { return pinyinFirst; }
    public void setPinyinFirst(String v) { pinyinFirst = v; }
    public String getMatchPin() { return matchPin; }
    public void setMatchPin(String v) { matchPin = v; }
    public byte[] getPortrait() { return portrait; }
    public void setPortrait(byte[] v) { portrait = v; }
    public int getType() { return type; }
    public int getStartPostion() { return startPostion; }
    public int getEndPostion() { return endPostion; }

    public void setMatch(int type, int start, int end) {
        this.type = type;
        startPostion = start;
        endPostion = end;
    }
}
