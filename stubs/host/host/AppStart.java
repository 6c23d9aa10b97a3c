/*
 * Plays the host that starts the app (Android and the game engine are not here): starts the spread
 * server stand-in on the manifest's port (unless one runs there already), then creates, starts and
 * resumes MainGameActivity under Robolectric and does what the game script would: asks for the
 * spread alert and, when AppConfig hands in a local interstitial, shows it and closes it. It
 * prints what the screen then holds. Options (system properties): spread.dir (the server's folder),
 * spread.bannerOnly, spread.tap (tap the banner), app.starts (how often the app is started in a
 * row, each in a new process, default 1), and the AppConfig.* values of ShadowAppConfig.
 *
 * Run: mvn -q test -Dtest=AppStart -Drobolectric.logging=stdout
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.g6677.game.spread.SpreadBanner;
import com.g6677.spread.SpreadApi;
import com.jalriTia.android.common.support.CustomChartBoost;
import com.renvirio.android.activity.MainGameActivity;

import java.io.File;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SpreadServer server = null;
        try {
            server = new SpreadServer(new File(System.getProperty("spread.dir", "stubs/spread-server")), SpreadServer.PORT);
        } catch (BindException e) {
            System.out.println("host: a spread server already runs on port " + SpreadServer.PORT);
        }
        for (int i = Integer.getInteger("app.starts", 1); i > 0; i--) {
            AppProcess.restart();
            startOnce();
        }
        if (server != null) {
            server.stop();
        }
    }

    private void startOnce() throws Exception {
        SpreadApi.getInstance().setBannerOnly(Boolean.getBoolean("spread.bannerOnly"));
        ActivityController<MainGameActivity> controller = Robolectric.buildActivity(MainGameActivity.class).setup();
        MainGameActivity activity = controller.get();
        System.out.println("host: MainGameActivity created, started and resumed");
        SpreadBanner banner = SpreadBanner.getInstance(activity);
        System.out.println("host: spread banner on the game screen: " + (banner.getParent() != null));

        SpreadApi.showNewNormalAlert(false);
        idle(3000);
        TextView name = (TextView) banner.findViewById(com.g6677.game.spread.R.id.nameText);
        System.out.println("host: banner shows \"" + name.getText() + "\"");
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("host: dialog showing: " + (dialog != null && dialog.isShowing()));
        if (Boolean.getBoolean("spread.tap")) {
            banner.findViewById(com.g6677.game.spread.R.id.submitBtn).performClick();
            idle(500);
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println("host: banner tap started " + (started == null ? "nothing" : started.getData()));
        }

        if (CustomChartBoost.hasInterstitial()) {
            CustomChartBoost.showInterstitial(activity);
            idle(100);
            Dialog interstitial = ShadowDialog.getLatestDialog();
            System.out.println("host: interstitial showing: " + interstitial.isShowing());
            View close = interstitial.findViewById(com.jalriTia.android.common.R.id.id_close);
            long now = SystemClock.uptimeMillis();
            close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            idle(100);
            System.out.println("host: interstitial showing after close: " + interstitial.isShowing());
        }

        controller.pause().stop().destroy();
    }

    /** Lets the main thread run what the app's background threads post to it, for about ms. */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }
}
