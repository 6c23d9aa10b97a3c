package com.g6677.spread.constance;

public class Constance {

	/** Connect and read time-out of a spread request, in milliseconds. */
	public static final int HTTP_RQUEST_TIME_OUT_INTERVAL = 10000;

	/**
	 * Name of the preferences file that holds the keys below; renaming it leaves the values
	 * already stored unreachable.
	 */
	public static final String SHARED_PRENFERENCE_LOCAL_ADDRESS = "SpreadLocalPrefs";
	public static final String APP_IS_FIRST_START = "AppIsFirstStart";
	public static final String APP_STARIT_TIMES = "AppStartTimes";
	public static final String LOCAL_AD_INFO_KEY = "LocalAdInfo";

	/** Format of the server time in the replies and of the view report's begin times. */
	public static final String DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";

	/** Manifest meta-data keys of the spread server's URLs. */
	public static final String SPREAD_URL_META_DATA_KEY = "Spread_URL";
	/**
	 * NetService reads this key instead of Spread_URL once PubShareService says to use the backup
	 * server.
	 */
	public static final String SPREAD_BACKUP_URL_META_DATA_KEY = "Spread_Backup_URL";
	public static final String SPREAD_MORE_URL_META_DATA_KEY = "Spread_More_URL";
}
