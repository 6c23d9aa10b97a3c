/*
 * Wires the game screen to the services around it. onCreate registers the screen as the game
 * handler, adds the shared spread banner at the bottom, starts the spread SDK, sets this screen as
 * the local interstitial's data source and delegate, and starts NativeAdApi with the idle interval
 * from the game settings. After that, every lifecycle step, touch, activity result and back key
 * press is forwarded to NativeAdApi, which drives the idle timer and the exit dialog. Interstitial
 * callbacks go back to AppConfig and the game script.
 */
package com.renvirio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dralerix.melteno.template.AppConfig;
import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.JSBSupport;
import com.dralerix.melteno.template.PubShareService;
import com.g6677.game.spread.SpreadBanner;
import com.g6677.spread.SpreadApi;
import com.jalriTia.android.common.support.CustomChartBoost;
import com.jalriTia.android.common.support.CustomChartBoostData;
import com.jalriTia.android.common.support.CustomChartBoostDataSource;
import com.jalriTia.android.common.support.CustomChartBoostDelegate;
import com.melteno.nativeadscreen.NativeAdApi;

/**
 * The game screen: registers itself as the game handler, shows the spread banner, starts the
 * spread SDK, feeds the local interstitial from AppConfig and hands its lifecycle, touches and
 * back key to NativeAdApi.
 */
public class MainGameActivity extends Activity
        implements GameHandlerInterface, CustomChartBoostDataSource, CustomChartBoostDelegate {

    /** Game setting with the idle seconds before the native ad screen opens (0: never). */
    public static final String NATIVE_AD_INTERVAL_KEY = "nativeAdInterval";

    /**
     * Built while the activity is constructed on the main thread, so loadHandlerPostMethod always
     * runs its tasks on the UI thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);

        // From here on, code that looks up the game handler, such as UISupport.hideSystemUI, finds
        // this activity.
        PubShareService.getInstance().setGameHandler(this);

        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The banner is a single shared view, and a view can have only one parent, so it is
        // detached from any earlier screen before being added.
        SpreadBanner banner = SpreadBanner.getInstance(this);
        if (banner.getParent() != null) {
            // the banner is shared; a game screen made again takes it from the one before
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        layout.addView(banner, bannerParams);

        SpreadApi.startSpread(this);

        // Static registration: the interstitial reads its data from, and reports back to,
        // whichever game screen was created last.
        CustomChartBoost.setDataSource(this);
        CustomChartBoost.setDelegate(this);

        // The interval is read as a float from the game settings; the ad screen is attached to
        // this root layout.
        NativeAdApi.getInstance().init(this,
                AppConfig.getGameFunctionSettingFloat(NATIVE_AD_INTERVAL_KEY), layout);
    }

    @Override
    public void loadHandlerPostMethod(Runnable r) {
        mHandler.post(r);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NativeAdApi resumes after the activity is back in front, and pauses and stops before the
        // activity does.
        NativeAdApi.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        NativeAdApi.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        NativeAdApi.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // NativeAdApi is torn down before the activity, so it does not outlive the screen it was
        // given.
        NativeAdApi.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch, even one a child view consumes, restarts the idle countdown before normal
        // dispatch.
        NativeAdApi.getInstance().resetTouchTime();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the native ad screen's result on, which is how the idle timer gets re-armed after
        // that screen closes.
        NativeAdApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and shows the exit dialog instead, so the screen is never closed
        // straight from the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NativeAdApi.getInstance().showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public CustomChartBoostData getUsingChartBoostData() {
        // A fresh object is built on every call, so it always carries AppConfig's current
        // interstitial.
        CustomChartBoostData data = new CustomChartBoostData();
        data.name = AppConfig.getJalriTiaDataName();
        data.bundleId = AppConfig.getJalriTiaDataBundleId();
        data.localImagePath = AppConfig.getJalriTiaDataLocalImagePath();
        data.theId = AppConfig.getJalriTiaDataTheId();
        return data;
    }

    @Override
    public void didDisplayInterstitial(String name) {
        // Marks the current interstitial as shown in AppConfig; the name argument is not used.
        AppConfig.setCurrentJalriTiaShowed();
    }

    /**
     * Clicks and closes need no handling on the game side.
     */
    @Override
    public void didClickInterstitial(String name) {
    }

    @Override
    public void didCloseInterstitial() {
    }

    @Override
    public void didDismissInterstitial() {
        // Tells the game script; as JSBSupportTest shows, this evaluates
        // dg.call(degoodd.getDelegate(),'interstitialAdDismiss').
        JSBSupport.interstitialAdDismiss();
    }
}
