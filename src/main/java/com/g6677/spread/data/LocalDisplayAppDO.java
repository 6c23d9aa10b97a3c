/*
 * Plain holder for one app's local display record. Every field, counts and times included, is kept
 * as a String and stays null until its setter runs; nothing here parses or checks the values.
 */
package com.g6677.spread.data;

public class LocalDisplayAppDO {

	private String appID;

	private String appStartTimes;

	private String beginTime;

	/**
	 * A count stored as text, so it has to be parsed before any arithmetic or numeric comparison.
	 */
	private String showTimes;

	private String showType;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppStartTimes() {
		return appStartTimes;
	}

	public void setAppStartTimes(String appStartTimes) {
		this.appStartTimes = appStartTimes;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getShowTimes() {
		return showTimes;
	}

	public void setShowTimes(String showTimes) {
		this.showTimes = showTimes;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}
}
