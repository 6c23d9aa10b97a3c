/*
 * Opens the privacy policy dialog over a started game, then uses Robolectric's dialog and web view
 * shadows to check its title text and the asset page its web view loaded last. It also checks that
 * the close button dismisses the dialog.
 */
package com.g6677.game.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import host.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SpreadPrivacyPolicyTest extends AppTestBase {

    @Test
    public void dialogShowsTheTitleAndThePolicyPageAndCloses() {
        // startGame sets activity, which is null until then and is the dialog's host.
        startGame();
        SpreadPrivacyPolicy.showPrivacyPolicy(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Privacy Policy", ((TextView) dialog.findViewById(R.id.pp_title_textview)).getText().toString());
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((WebView) dialog.findViewById(R.id.ppWebView)).getLastLoadedUrl());
        dialog.findViewById(R.id.pp_close_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
