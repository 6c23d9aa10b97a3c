package com.tinypiece.android.common.support;

import android.app.Activity;
import android.view.View;

import com.dralerix.melteno.template.PubShareService;

/**
 * UI helpers for the game screen, the Activity registered as the game handler.
 */
public class UISupport {

    private static UISupport INSTANCE = null;

    public static synchronized UISupport getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UISupport();
        }
        return INSTANCE;
    }

    /**
     * Puts the game screen back into immersive full screen; does nothing without a game screen.
     */
    public void hideSystemUI() {
        Object handler = PubShareService.getInstance().getGameHandler();
        // instanceof is false for null, so nothing happens before the game screen registers; call
        // this on the UI thread.
        if (handler instanceof Activity) {
            ((Activity) handler).getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
