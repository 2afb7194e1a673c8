package com.galtedex.wewe.model;

/** A key-tone music of the list (XML MusicModel: Name, Type, id, DownLoadUrl, IsNew, Size). */
public class MusicBean {
    public String name, type, id, DownLoadUrl, isNew, size;

    public MusicBean() {
    }

    public MusicBean(String name, String type, String downLoadUrl, String id) {
        this.name = name;
        this.type = type;
        this.DownLoadUrl = downLoadUrl;
        this.id = id;
    }
}
