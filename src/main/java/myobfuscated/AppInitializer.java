package myobfuscated;

import android.content.Context;

import com.galtedex.wewe.WeweApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Keeps the application context for the helpers that need one before any screen is up. */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();
    private static Context appContext;

    public static AppInitializer getInstance() {
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /** The emoticon set the chat's keyboard bar shows: the pictures in the emoticons folder. */
    public static List<EmoticonItem> getKeyBoardBuilder(Context context) {
        List<EmoticonItem> items = new ArrayList<EmoticonItem>();
        File[] files = StoragePaths.createDir(WeweApplication.emoticonsDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    items.add(new EmoticonItem(0, "file://" + file.getAbsolutePath(), file.getName()));
                }
            }
        }
        return items;
    }

    public static Context getContext() {
        return appContext;
    }
}
