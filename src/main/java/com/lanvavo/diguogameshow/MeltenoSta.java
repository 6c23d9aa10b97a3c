/*
 * Static bridge to native routines that receive game events: pages, levels, consumption, payments,
 * banners and ads, social actions and UI use. The few methods with Java bodies are overloads that
 * fill in defaults and forward to the native method of the same name. They pass -1 for an omitted
 * value, level or result, 1 for an omitted quantity and true for setIsPay. Java holds no state
 * here apart from the three consumption type codes.
 */
package com.lanvavo.diguogameshow;

public class MeltenoSta {
	/**
	 * Type codes for the first argument of onConsume. The no-argument overload uses GameConsumeHp.
	 * They are public and not final, so any caller can reassign them.
	 */
	public static int GameConsumeHp = 0;
	public static int GameConsumeCoins = 1;
	public static int GameConsumeVideo = 2;

	public static native String getStaAppVersion();
	
	public static native void onPage(String pageName);

	public static native void onPlayLevel(int level);

	public static native void onLevelEnd(int level, boolean result);

	public static native void start(String packageName);

	public static native void onConsume(int type, float quantity, int value);

	/**
	 * Same as onConsume(0, 1, -1) while GameConsumeHp keeps its value of 0.
	 */
	public static void onConsume() {
		onConsume(GameConsumeHp, 1, -1);
	}

	public static void onConsume(int type) {
		onConsume(type, 1, -1);
	}

	public static void onConsume(int type, float quantity) {
		onConsume(type, quantity, -1);
	}

	public static native void onPay(float consume);

	public static native void setIsPay(boolean isPay);

	public static void setIsPay() {
		setIsPay(true);
	}

	public static native boolean onShowBanner(String bannerId);

	public static native boolean onBannerLoaded(String bannerId);

	public static native void onHideBanner();

	public static native void onAdShow(String adId);

	public static native void onAdClick(String adId);

	public static native void onFBLogin();

	public static native void onFBLogout();

	public static native void onFBInvites();

	public static native void onFBSendGives();

	public static native void onFBSpread(String via);

	public static native void onClickUI(int uiId, int result);

	public static native void onShowUI(int uiId, int result);
	
	public static native String getToken(int result, int level);
	
	public static native int getAppOpenTimes();

	/**
	 * Forwards with level -1, so getToken(r) equals getToken(r, -1).
	 */
	public static String getToken(int result) {
		return getToken(result, -1);
	}

	public static void onShowUI(int uiId) {
		onShowUI(uiId, -1);
	}

	public static void onClickUI(int uiId) {
		onClickUI(uiId, -1);
	}
	
	public static native boolean shouldTrackAD();
}
