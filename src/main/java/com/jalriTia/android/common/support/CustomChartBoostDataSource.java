package com.jalriTia.android.common.support;

/**
 * MainGameActivity builds a new object on each call from AppConfig.
 */
public interface CustomChartBoostDataSource {

	/** The interstitial to show now. */
	CustomChartBoostData getUsingChartBoostData();
}
