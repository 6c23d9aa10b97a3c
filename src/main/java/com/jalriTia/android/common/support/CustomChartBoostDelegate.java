/*
 * Callbacks of the local interstitial; MainGameActivity implements all four.
 */
package com.jalriTia.android.common.support;

public interface CustomChartBoostDelegate {

	void didDisplayInterstitial(String name);

	void didClickInterstitial(String name);

	void didCloseInterstitial();

	void didDismissInterstitial();
}
