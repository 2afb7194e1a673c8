/*
 * One language choice. equals and hashCode use only id, so two beans with the same id but
 * different text count as equal, for example in a HashSet or List.contains.
 */
package com.alsavo.wecall.bean;

public class LanguageBean {
    private int id;
    private String language;
    private String languageTrans;
    private String suoxie;
    public int getId() { return id; }
    public String getLanguage() { return language; }
    public String getLanguageTrans() { return languageTrans; }
    public String getSuoxie() { return suoxie; }
    public LanguageBean(int id, String language, String languageTrans, String suoxie) {
        this.id = id; this.language = language; this.languageTrans = languageTrans; this.suoxie = suoxie;
    }
    @Override
    public boolean equals(Object o) { return o instanceof LanguageBean && ((LanguageBean) o).id == id; }
    @Override
    public int hashCode() { return id; }
}
