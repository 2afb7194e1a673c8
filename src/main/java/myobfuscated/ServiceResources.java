package myobfuscated;

import com.galtedex.wewe.utils.HandlerUtil;

/** Frees what the service shared with the screens when it stops: the open app database. */
public class ServiceResources {
    public static void release() {
        if (HandlerUtil.dbUtil != null && HandlerUtil.dbUtil.isOpen()) HandlerUtil.dbUtil.close();
    }
}
