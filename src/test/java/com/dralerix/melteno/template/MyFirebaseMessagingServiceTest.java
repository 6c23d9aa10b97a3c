/*
 * Drives the push message service through Robolectric by starting it with an intent whose extras
 * stand in for a message, then checks the SpreadDialog that appears on the game screen. The
 * "store" action shows the dialog with the message's title and body, its icon fetched from the
 * given URL; OK opens the message URL and closes the dialog, while cancel only closes it. Other
 * actions show nothing. One case lays out real text to check that the button labels do not wrap.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.g6677.game.spread.R;
import com.g6677.game.spread.SpreadDialog;

import host.AppTestBase;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    private void deliver(String action) throws InterruptedException {
        // The default title and body are what the first test expects in the name and description
        // fields.
        deliver(action, "New game", "Try it");
    }

    private void deliver(String action, String title, String body) throws InterruptedException {
        // The URL is what OK must open; the icon URL points at the local port that the first test
        // gives an icon.png to serve.
        Intent message = new Intent(activity, MyFirebaseMessagingService.class)
                .putExtra("from", "sender").putExtra("action", action)
                .putExtra("url", "market://details?id=com.example.pushed")
                .putExtra("icon", "http://127.0.0.1:18089/icon.png")
                .putExtra("notification_title", title).putExtra("notification_body", body);
        send(message);
    }

    private static void send(Intent message) throws InterruptedException {
        // The message arrives as the intent passed to startCommand, just after create().
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        idleUntil(() -> true);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void storeMessageShowsTheDialogOnTheGameScreenAndOkOpensTheUrl() throws Exception {
        // Copies the app's own icon into the reply folder so that the icon URL returns a real
        // image.
        Files.write(replies.getRoot().toPath().resolve("icon.png"), Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        startGame();
        deliver("store");

        SpreadDialog dialog = (SpreadDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New game", text(dialog, R.id.spread_dialog_name));
        assertEquals("Try it", text(dialog, R.id.spread_dialog_desc));
        // The icon loads on its own thread and is posted back, so the test waits until the view
        // holds a BitmapDrawable rather than the placeholder.
        idleUntil(() -> ((ImageView) dialog.findViewById(R.id.spread_dialog_icon)).getDrawable() instanceof BitmapDrawable);

        dialog.findViewById(R.id.spread_dialog_ok).performClick();
        // OK must start an ACTION_VIEW intent for exactly the message's URL, and then close the
        // dialog.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.pushed", opened.getDataString());
        assertFalse(dialog.isShowing());
    }

    /**
     * Native graphics mode measures real text, so getLineCount reports true wrapping; for example,
     * with "Quiz Night" and "Forty new levels" each button label must take one line.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shortTitleAndBodyKeepEachButtonWordOnOneLine() throws Exception {
        startGame();
        deliver("store", "Quiz Night", "Forty new levels");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, ((TextView) dialog.findViewById(R.id.spread_dialog_cancel)).getLineCount());
        assertEquals(1, ((TextView) dialog.findViewById(R.id.spread_dialog_ok)).getLineCount());
    }

    @Test
    public void dataOnlyStoreMessageWithoutUrlShowsTheDialogAndOkOpensNothing() throws Exception {
        startGame();
        // With activity checks on, startActivity fails for an intent nothing resolves, so this
        // also proves that OK without a URL starts no activity.
        shadowOf(activity.getApplication()).checkActivities(true);
        send(new Intent(activity, MyFirebaseMessagingService.class).putExtra("action", "store"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A message with no title shows an empty name, not "null".
        assertEquals("", text(dialog, R.id.spread_dialog_name));
        dialog.findViewById(R.id.spread_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelDismissesAndOtherActionsShowNothing() throws Exception {
        startGame();
        // Neither "message" nor "download" makes a dialog, so no dialog exists until "store"
        // arrives.
        deliver("message");
        deliver("download");
        assertNull(ShadowDialog.getLatestDialog());

        deliver("store");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.spread_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
