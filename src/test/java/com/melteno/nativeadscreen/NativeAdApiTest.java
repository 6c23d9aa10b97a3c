/*
 * Exercises the ad screen the game opens by itself, the native ad layer placed at a rect, and the
 * exit dialog shown on back. The screen is started for a result after the configured interval
 * without touches, or on a resume after the screen went off or the app stayed in the background
 * over a minute. A result returned from the screen re-arms the wait. Native ads are checked for
 * position, theme colours read from a JSON string, button placement and hiding. The exit dialog is
 * checked for its buttons and for being rebuilt with each new game activity.
 */
package com.melteno.nativeadscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvirio.android.activity.MainGameActivity;
import com.tinypiece.android.common.R;

import host.AppTestBase;
import host.ShadowAppConfig;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class NativeAdApiTest extends AppTestBase {

    /**
     * Pumps the looper until a launch for a result is recorded, then checks that it targets the ad
     * screen; the one-slot array lets the lambda hand out the launch it found.
     */
    private ShadowActivity.IntentForResult waitForAdScreen() throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(NativeAdActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return started[0];
    }

    /**
     * These backgrounds are plain colour drawables, so the cast reads their ARGB colour.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void idleScreenOpensAfterTheIntervalWithoutTouchesAndItsResultReArms() throws Exception {
        // The interval of 1 is shorter than the wait below, while touches every 250 ms over two
        // seconds keep resetting it, so nothing may open yet.
        ShadowAppConfig.set(MainGameActivity.NATIVE_AD_INTERVAL_KEY, 1);
        startGame();
        for (int i = 0; i < 8; i++) {
            Thread.sleep(250);
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Once the touches stop, the screen opens with the NativeAd_Result request code.
        ShadowActivity.IntentForResult started = waitForAdScreen();
        assertEquals(NativeAdApi.NativeAd_Result, started.requestCode);
        // While the screen is up, another 1.5 seconds without touches opens nothing more.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ActivityController<NativeAdActivity> adScreen = Robolectric.buildActivity(NativeAdActivity.class, started.intent).setup();
        assertNotNull(adScreen.get().findViewById(R.id.native_title));
        // The test reaches the close control as the second child of the content root.
        RelativeLayout root = (RelativeLayout) ((ViewGroup) adScreen.get().findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        assertTrue(adScreen.get().isFinishing());
        // Closing finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(adScreen.get()).getResultCode());
        // Handing that result back to the game re-arms the idle wait, so the screen opens again
        // without further touches.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitForAdScreen();
    }

    @Test
    public void resumeAfterScreenOffOrALongBackgroundOpensTheScreenAndIntervalZeroIsOff() throws Exception {
        startGame();
        // With no interval configured, the idle task is never created.
        assertNull(NativeAdApi.getInstance().mNativeAdTask);

        // A screen-off broadcast makes the next resume open the ad screen.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        waitForAdScreen();
        shadowOf(activity).receiveResult(new Intent(activity, NativeAdActivity.class), Activity.RESULT_OK, null);

        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        controller.pause().stop().restart().resume();
        // A stop, restart and resume right after the previous result opens nothing, because the
        // time spent in the background was short.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        controller.pause().stop();
        java.lang.reflect.Field prevTime = NativeAdApi.class.getDeclaredField("prevTime");
        prevTime.setAccessible(true);
        // Setting prevTime to 61 seconds ago makes the stop look like a background stay of over
        // one minute, so the next resume opens the screen.
        prevTime.setLong(NativeAdApi.getInstance(), System.currentTimeMillis() - 61 * 1000);
        controller.restart().resume();
        waitForAdScreen();
    }

    @Test
    public void nativeAdStandsAtItsRectTakesTheThemeColoursAndHides() {
        startGame();
        NativeAdApi api = NativeAdApi.getInstance();
        // Arguments are left, top, width and height, applied as the layer's margins and size.
        api.setNativeAdRect(10, 20, 300, 150);
        RelativeLayout layer = api.getNativeAd();
        RelativeLayout.LayoutParams rect = (RelativeLayout.LayoutParams) layer.getLayoutParams();
        assertEquals(10, rect.leftMargin);
        assertEquals(20, rect.topMargin);
        assertEquals(300, rect.width);
        assertEquals(150, rect.height);

        // Colours are decimal RGB values without alpha: 16777215 is 0xFFFFFF, 255 is 0x0000FF and
        // 10870860 is 0xA5E04C. The test expects each one shown fully opaque, for example
        // 0xFFA5E04C.
        api.showNativeAd("token", "{\"color_bg\":16777215,\"color_title\":255,\"color_content\":65280,"
                + "\"color_button_bg\":10870860,\"color_button_title\":16711680,\"color_button_pos\":0}");
        View ad = layer.getChildAt(0);
        Button cta = (Button) ad.findViewById(R.id.native_cta);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(0xFFFFFFFF, color(ad));
        assertEquals(0xFF0000FF, ((TextView) ad.findViewById(R.id.native_title)).getCurrentTextColor());
        assertEquals(0xFF00FF00, ((TextView) ad.findViewById(R.id.native_text)).getCurrentTextColor());
        assertEquals(0xFFA5E04C, color(cta));
        assertEquals(0xFFFF0000, cta.getCurrentTextColor());

        // hideNativeAd sets the layer to GONE, so it takes no layout space.
        api.hideNativeAd(false);
        assertEquals(View.GONE, layer.getVisibility());
    }

    @Test
    public void buttonPositionsAndAnEmptyTheme() {
        startGame();
        NativeAdApi api = NativeAdApi.getInstance();
        // Each row holds the side rule the button should carry and its width; -1 marks position 1,
        // which stretches across the width with neither side rule.
        int[][] expected = {{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.LayoutParams.WRAP_CONTENT},
                {-1, RelativeLayout.LayoutParams.MATCH_PARENT},
                {RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.LayoutParams.WRAP_CONTENT}};
        for (int pos = 0; pos < 3; pos++) {
            api.showNativeAd("token", "{\"color_button_pos\":" + pos + "}");
            RelativeLayout.LayoutParams button = (RelativeLayout.LayoutParams)
                    api.getNativeAd().getChildAt(0).findViewById(R.id.native_cta).getLayoutParams();
            assertEquals(expected[pos][1], button.width);
            if (expected[pos][0] >= 0) {
                // A RelativeLayout rule that is set without an anchor reads as 1 in getRules.
                assertEquals(1, button.getRules()[expected[pos][0]]);
            } else {
                assertEquals(0, button.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] + button.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
            }
        }

        api.showNativeAd("token", "{}");
        // With an empty theme, the background the test expects is 0xFFECEFF1.
        assertEquals(0xFFECEFF1, color(api.getNativeAd().getChildAt(0)));
    }

    @Test
    public void backKeyShowsTheThemedExitDialogCancelDismissesAndOkFinishes() throws Exception {
        startGame();
        // Back arrives as a key-down, and the dialog appears only after the looper runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NativeAdExitDialog && dialog.isShowing());
        RelativeLayout layer = (RelativeLayout) dialog.findViewById(com.melteno.nativeadscreen.R.id.d_mopub_layer);
        // The ad in the dialog's layer has a white background.
        assertEquals(0xFFFFFFFF, color(layer.getChildAt(0)));

        // Cancel only dismisses the dialog, and the game keeps running.
        dialog.findViewById(com.melteno.nativeadscreen.R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog instance shows again on the second back press.
        assertTrue(dialog.isShowing());
        // OK finishes the game activity.
        dialog.findViewById(com.melteno.nativeadscreen.R.id.ok2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewGameScreenGetsItsOwnExitDialogAndAdLayer() throws Exception {
        startGame();
        NativeAdApi.getInstance().showNativeAd("token", "{}");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The first game's exit dialog is dismissed before that activity is destroyed.
        ShadowDialog.getLatestDialog().findViewById(com.melteno.nativeadscreen.R.id.cancel).performClick();
        controller.pause().stop().destroy();

        // No restart runs between the two starts, so the singleton persists while startGame builds
        // a new activity.
        startGame();
        NativeAdApi.getInstance().showNativeAd("token", "{}");
        // The ad layer now sits in the new activity's content root instead of the destroyed one.
        assertSame(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0),
                NativeAdApi.getInstance().getNativeAd().getParent());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's base context is the new activity, so it was built anew rather than reused
        // from the destroyed one.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }
}
