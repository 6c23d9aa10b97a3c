/*
 * Checks the interstitial built from data the config supplies. handIn sets the id, name, bundle id
 * and image path, which is either a file copied into the temporary folder or an assets path. Each
 * test shows the dialog, reads the decoded image width and sends a touch-down to the image or the
 * close view. It then checks the started store intent, the dismissal and the dismiss call printed
 * to standard output.
 */
package com.jalriTia.android.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jalriTia.android.common.R;

import host.AppTestBase;
import host.ShadowAppConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CustomChartBoostTest extends AppTestBase {

    private static void handIn(String imagePath) {
        // The bundle id set here is what the store page opened by an image tap names.
        ShadowAppConfig.set("getJalriTiaDataTheId", 3);
        ShadowAppConfig.set("getJalriTiaDataName", "Sample");
        ShadowAppConfig.set("getJalriTiaDataBundleId", "com.example.sample");
        ShadowAppConfig.set("getJalriTiaDataLocalImagePath", imagePath);
    }

    /**
     * Sends only ACTION_DOWN at (0,0); the tests expect the views to act on this touch alone, with
     * no click.
     */
    private static void touch(Dialog dialog, int id) {
        long now = SystemClock.uptimeMillis();
        dialog.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static int imageWidth(Dialog dialog) {
        return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.id_washPet)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void interstitialFromAFileOpensTheStorePageOfItsBundleOnATap() throws Exception {
        File image = replies.newFile("cb.png");
        Files.copy(Paths.get("src/main/assets/interstitial.png"), image.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        handIn(image.getPath());
        startGame();

        assertTrue(CustomChartBoost.hasInterstitial());
        CustomChartBoost.showInterstitial(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Both the copied file and the assets path decode to the same 120-pixel-wide image, since
        // the file is a copy of that asset.
        assertEquals(120, imageWidth(dialog));
        // One show counts one display in the config.
        assertEquals(1, ShadowAppConfig.getJalriTiaShowedCount());

        // A touch on the image opens the store page for the bundle id, dismisses the dialog and
        // prints the evalString dismiss call.
        String printed = printed(() -> touch(dialog, R.id.id_washPet));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.sample", store.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(printed.contains("evalString: dg.call(degoodd.getDelegate(),'interstitialAdDismiss')"));
    }

    @Test
    public void interstitialFromAssetsClosesOnItsCloseButton() throws Exception {
        handIn("assets/interstitial.png");
        startGame();

        CustomChartBoost.showInterstitial(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(120, imageWidth(dialog));

        String printed = printed(() -> touch(dialog, R.id.id_close));
        assertFalse(dialog.isShowing());
        assertTrue(printed.contains("'interstitialAdDismiss'"));
        // The close view dismisses the dialog without starting any activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noInterstitialWithoutDataOrBeforeTheGameSetsItsDataSource() {
        // hasInterstitial is false both before the game starts and after it starts with no data
        // handed in.
        assertFalse(CustomChartBoost.hasInterstitial());
        startGame();
        assertFalse(CustomChartBoost.hasInterstitial());
    }
}
