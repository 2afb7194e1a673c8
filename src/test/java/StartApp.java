/*
 * Launches the app inside Robolectric and walks the chain of activities it starts. start()
 * resolves the first activity, either named or the launcher. It then idles the main looper after
 * each launch and follows the next started activity, for at most ten hops. It prints the view
 * tree's visible texts and draws the decor view into a PNG. When -Dchat is given, chat() makes
 * sure an XMPP server answers, saves the account, runs the app's start-up and keeps creating the
 * services the app asks for until the IM connection is authenticated or the wait runs out.
 */
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (mvn -q test -Dtest=StartApp [-Dactivity=CLASS]): the host's part. It starts the
 * back-end stand-in, lets Robolectric create the Application from the manifest, launches the launcher
 * activity (or the one named), follows the activities it starts to the screen it reaches, prints that
 * screen's activity and visible texts, and writes a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The local back end has to be listening before the Application and the first activity
        // make their requests.
        backend.BackendServer.ensureStarted();
        // The host's media players prepare a one-second medium, as on a device, so a screen that plays a sound opens.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent;
        String named = System.getProperty("activity");
        // A named activity is used as given, bypassing the launcher lookup.
        if (named != null && named.length() > 0) {
            intent = new Intent().setComponent(new ComponentName(app, named));
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Resolves the launcher entry of this package from the manifest; with no launcher
            // activity the lookup has nothing to return and the next line fails.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            intent.setComponent(new ComponentName(app, info.activityInfo.name));
        }
        Activity screen = launch(intent);
        // At most ten hops guards against screens that keep starting each other; each hop first
        // gives posted work up to three seconds of main looper time.
        for (int hops = 0; hops < 10; hops++) {
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            // Only the most recent screen's started activities are followed; activities started
            // through the application context are not seen here.
            Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println(screen.getClass().getName() + " started " + next.getComponent().getClassName());
            screen = launch(next);
        }
        System.out.println("Screen reached: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        View decor = screen.getWindow().getDecorView();
        // Clamping to at least 1×1 keeps createBitmap from rejecting a zero size when the decor
        // view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
        // The chat step runs only after the screen has been captured, so a failure in it does not
        // lose the PNG.
        if (System.getProperty("chat") != null) chat(app, System.getProperty("chat"));
    }

    /** -Dchat=USER:PASSWORD: prosody on wewe.xmpp's port (started when none answers), the account saved, the app's XMPP service started as the signed-in app starts it. */
    @SuppressWarnings("unchecked")
    private static void chat(Application app, String account) throws Exception {
        // Needs wewe.xmpp as HOST:PORT and the account as USER:PASSWORD; a colon inside the
        // password cuts it at that colon.
        String[] hp = System.getProperty("wewe.xmpp").split(":"), up = account.split(":");
        boolean started = false;
        try {
            // A connection that succeeds means a server already answers, so none is started and
            // none is stopped afterwards.
            new java.net.Socket(hp[0], Integer.parseInt(hp[1])).close();
        } catch (java.io.IOException e) {
            // started is true only when the script exits 0; that is the only case where the server
            // is killed at the end.
            started = new ProcessBuilder("bash", "stubs/prosody/run.sh", hp[1], account).inheritIO().start().waitFor() == 0;
        }
        // commit() writes synchronously, so the start-up code that runs next reads the saved
        // account.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account_username", up[0]).putString("account_password", up[1]).commit();
        myobfuscated.StartupHelper.run();
        // Up to 150 rounds, each with 100 ms of looper time and 100 ms of real sleep, so the wait
        // ends after roughly 30 seconds of wall time or as soon as the login succeeds.
        for (int i = 0; i < 150 && !loggedIn(); i++) {
            Intent s = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
            // Robolectric records started services without running them, so each one is built,
            // created and handed its start command here.
            if (s != null) Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(s.getComponent().getClassName()), s).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        System.out.println("XMPP: " + (loggedIn() ? "logged in as " + up[0] : "not logged in"));
        // The pid file is written by the run script; the server is only stopped if this run
        // started it.
        if (started) new ProcessBuilder("bash", "-c", "kill $(cat target/prosody/prosody.pid)").start().waitFor();
    }

    private static boolean loggedIn() {
        try {
            // Any exception, such as no service instance or no connection yet, counts as not
            // logged in.
            return com.galtedex.wewe.services.IMService.getInstance().getConnection().isAuthenticated();
        } catch (Exception e) {
            return false;
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        try {
            // setup() takes the activity through create, start and resume, so layout and start-up
            // work has run when it returns.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (RuntimeException e) {
            // Names the activity that failed before rethrowing, so the run shows where the walk
            // stopped.
            System.out.println("Stopped at " + type.getName() + ": " + e);
            throw e;
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, in child order, so texts print in layout order.
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
