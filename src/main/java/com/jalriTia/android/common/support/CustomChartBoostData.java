package com.jalriTia.android.common.support;

/**
 * One local interstitial: its name, the bundle id its store page opens, the image path ("assets/..."
 * or a file) and its id (-1 when there is none).
 */
public class CustomChartBoostData {
	public String name;
	public String bundleId;
	public String localImagePath;
	/**
	 * -1 means no id, so check for it before using theId.
	 */
	public int theId = -1;
}
