package com.umeng.socialize.bean;

/** Stand-in for Umeng's platform names. */
public enum SHARE_MEDIA { SINA }
