/*
 * Stand-in for the ad SDK wrapper (the ad networks are not part of this project): "loading" a
 * native ad puts a placeholder native ad view (stubs/res/layout/native_ad_view.xml, with the ids
 * native_icon_image, native_title, native_text, native_cta and native_main_image) into the layout.
 */
package com.tinypiece.android.common.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tinypiece.android.common.R;

public class ADSupport {

    private static ADSupport INSTANCE = null;

    public static synchronized ADSupport getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new ADSupport();
        }
        return INSTANCE;
    }

    /** The ad fills the width of the layout. */
    public void loadMopubNativeAd(RelativeLayout layout) {
        loadMopubNativeAd(layout, 0, 0, 0, 0);
    }

    /**
     * The layout already stands at (x, y); the ad replaces its content and takes width x height
     * (the width of the layout when no size is given).
     */
    public void loadMopubNativeAd(RelativeLayout layout, float x, float y, float width, float height) {
        View ad = LayoutInflater.from(layout.getContext()).inflate(R.layout.native_ad_view, layout, false);
        RelativeLayout.LayoutParams params = width > 0 && height > 0
                ? new RelativeLayout.LayoutParams((int) width, (int) height)
                : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.removeAllViews();
        layout.addView(ad, params);
    }
}
