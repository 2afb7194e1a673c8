/*
 * Crash logger. init replaces the default uncaught-exception handler with one that writes the
 * thread name, channel and stack trace to a timestamped file, then hands the crash to the handler
 * that was installed before.
 */
package myobfuscated;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Start-up work: a crash is written to wewe/log (the folder WeweApplication makes) before the process ends. */
public class AppStartup {

    public static void init(Application application) {
        // Captured before the replacement so the earlier handler can still run afterwards.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                // The name has one-second resolution, so two crashes in the same second share a
                // file and FileWriter overwrites the first.
                String name = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".txt";
                File file = new File(StoragePaths.createDir("wewe" + File.separator + "log"), name);
                try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
                    out.println("thread " + thread.getName() + ", channel " + Logger.getChannel());
                    error.printStackTrace(out);
                } catch (Exception e) {
                    Logger.e("AppStartup", "crash log: " + e);
                }
                // Without an earlier handler, the crash stops here once the log is written.
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
