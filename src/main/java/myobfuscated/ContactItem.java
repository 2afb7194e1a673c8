/*
 * Plain holder of a contact's fields, filled by callers and read by the list and index code. The
 * list adapter shows name and number and keys its caches on contactId. The indexer sections rows
 * by sortKey, falling back to name, and ContactFetcher sends number. No field is checked, and all
 * start as null or zero except numbers.
 */
package myobfuscated;

import java.util.ArrayList;
import java.util.List;

/** A contact, or one of its phone rows, as the lists and cards show it. */
public class ContactItem {
    private String id;
    /**
     * The list adapter treats values of 0 or less as having no phone contact, so it skips the
     * photo lookup and the name and number caching for them.
     */
    private long contactId;
    private String lookupKey;
    private String name;
    private String phone;
    /**
     * The number the list row shows and that ContactFetcher formats and sends; it is kept apart
     * from phone.
     */
    private String number;
    private int phoneType;
    private int starred;
    private String uid;
    private int weweFlag;
    private String weweNumber;
    private String company;
    private String note;
    private byte[] photo;
    /**
     * ContactIndexer uses the first letter of this value for the section. When it is null or
     * empty, name is used instead, and a leading non-letter puts the contact under '#'.
     */
    private String sortKey;
    private String weweId;
    /**
     * Starts as an empty list, but setNumbers can replace it with null.
     */
    private List<ContactNumber> numbers = new ArrayList<ContactNumber>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public int getStarred() {
        return starred;
    }

    public void setStarred(int starred) {
        this.starred = starred;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getWeweFlag() {
        return weweFlag;
    }

    public void setWeweFlag(int weweFlag) {
        this.weweFlag = weweFlag;
    }

    public String getWeweNumber() {
        return weweNumber;
    }

    public void setWeweNumber(String weweNumber) {
        this.weweNumber = weweNumber;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getWeweId() {
        return weweId;
    }

    public void setWeweId(String weweId) {
        this.weweId = weweId;
    }

    public List<ContactNumber> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<ContactNumber> numbers) {
        this.numbers = numbers;
    }
}
