/*
 * Declares configuration getters, plus one setter, as static native methods. Each value is read
 * from a native library through JNI, and no value is stored on the Java side. Calling any of them
 * before that library is loaded and bound throws UnsatisfiedLinkError.
 */
package com.dralerix.melteno.template;

public class AppConfig {

    /** Start Point A
     */
    public static native boolean getIsStartInterstitial();

    /** Start Point B
     */
    public static native boolean getIsCBVideoFirst();
    public static native boolean getIsRewardVideo();
    /**
     *
     * Chart Boost
     * 1. sceneName - 名稱
     * 2. Rate -  機率
     */
    public static native String getCBInterstitialLocation();
    /**
     * The rate is a plain float. Whether it is a fraction or a percentage is decided entirely by
     * the native side.
     */
    public static native float getCBInterstitialRate();
    public static native float getCBVideoRate();

    /**
     * Cross Promotion
     */
    public static native boolean getIsMoreGame();
    public static native boolean getIsGameWall();
    public static native boolean getIsFriendGame();
    public static native boolean getIsChargingBoost();
    public static native boolean getIsStickee();

    /**
     * Rating
     */
    public static native boolean getIsRatingPage();

    /**
     * Custom Chartboost
     */
    public static native void setCurrentJalriTiaShowed();
    /**
     * These methods together describe one record for the custom interstitial. Their values come
     * from native code, so they should be read after the native side has chosen the current
     * record.
     */
    public static native boolean getIsLocalCBInterstititial();
    public static native String getJalriTiaDataName();
    public static native String getJalriTiaDataBundleId();
    public static native String getJalriTiaDataLocalImagePath();
    public static native String getJalriTiaDataStoreURL();
    public static native int getJalriTiaDataTheId();
    /**
     * Banner
     *
     */
    public static native float getHBannerShowTime();
    /**
     * These are three lookups by string key, one for each return type. Which keys exist, and what
     * an unknown key returns, is decided in native code.
     */
    public static native boolean getGameFunctionSettingBool(String strKey);
    public static native float getGameFunctionSettingFloat(String strKey);
    public static native String getGameFunctionSettingString(String strKey);

}
