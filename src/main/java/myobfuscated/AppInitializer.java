package myobfuscated;

import android.content.Context;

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

    public static Context getContext() {
        return appContext;
    }
}
