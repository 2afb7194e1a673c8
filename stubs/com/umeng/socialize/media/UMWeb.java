package com.umeng.socialize.media;

/** Stand-in for Umeng's web media. */
public class UMWeb {
    public final String url;
    public String title, description;
    public UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String t) { title = t; }
    public void setDescription(String d) { description = d; }
    public void setThumb(UMImage i) { thumb = i; }
}
