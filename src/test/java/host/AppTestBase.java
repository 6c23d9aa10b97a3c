/*
 * Gives each test a fresh start of the game, with cleared app state and a server answering from
 * the temporary replies folder. AppProcess.restart runs before and after each test. The server is
 * created on that folder before the test and stopped after it. serve writes the reply files, and
 * startGame builds and shows the game activity. idleUntil pumps the main looper while waiting,
 * installApp fakes an installed package, and printed captures standard output.
 */
package host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.g6677.game.spread.R;
import com.g6677.game.spread.SpreadBanner;
import com.renvirio.android.activity.MainGameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each test is a new start of the app, with the spread server stand-in answering from a folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * JUnit creates and deletes this folder around each test, so reply files never carry over from
     * one test to the next.
     */
    @Rule
    public TemporaryFolder replies = new TemporaryFolder();

    protected SpreadServer server;
    protected ActivityController<MainGameActivity> controller;
    protected MainGameActivity activity;

    @Before
    public void newProcess() throws Exception {
        // Robolectric keeps classes loaded between tests, so the statics are cleared first to drop
        // state left by an earlier test.
        AppProcess.restart();
        server = new SpreadServer(replies.getRoot(), SpreadServer.PORT);
    }

    @After
    public void stopServer() throws Exception {
        // The restart after the test also calls the native ad API's onPause before its statics are
        // cleared.
        AppProcess.restart();
        server.stop();
    }

    protected void serve(String path, String content) throws Exception {
        // The path may contain folders, as in spread/start.json, and these are created first; an
        // existing file is overwritten.
        File file = new File(replies.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    protected MainGameActivity startGame() {
        // setup runs create, start, post-create, resume and visible, so the activity is fully
        // shown when this returns.
        controller = Robolectric.buildActivity(MainGameActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected String bannerName() {
        return ((TextView) SpreadBanner.getInstance(activity).findViewById(R.id.nameText)).getText().toString();
    }

    /** Runs the main thread's posted work until done holds; fails after five seconds. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Checks once after each idle pass, 20 ms apart, so work posted from other threads between
        // passes gets run; there is no final check after the five-second deadline.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Installs a package with a launcher activity named packageName + ".Main". */
    protected static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registering the package makes it count as installed, and the resolve info below lets a
        // launcher intent for it be resolved.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, launcher);
    }

    /** What the code prints to standard output while it runs. */
    public static String printed(Runnable code) {
        // System.out is restored in finally, so it comes back even when the runnable throws and
        // the exception propagates.
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            code.run();
        } finally {
            System.setOut(original);
        }
        // The captured bytes are decoded with the platform default charset.
        return out.toString();
    }
}
