/*
 * Plain holder for one promoted app in an alert. BackfillAlertDO extends it without adding fields,
 * so backfill entries travel through the same type; BackfillAlertObserver hands them out as
 * NormalAlertDO. String fields start null; the two int bounds start at 0.
 */
package com.g6677.spread.data;

public class NormalAlertDO {

	private String appID;

	private String iconUrl;

	/**
	 * Kept apart from appAddress; nothing in this class relates the two values.
	 */
	private String appLocalUrl;

	private String appName;

	private String appAddress;

	private String appDesc;

	private String appVersion;

	/**
	 * The weight is text, not a number, so any ranking by it needs parsing first.
	 */
	private String appWeight;

	/**
	 * Together with maxNumber, an int pair that defaults to 0 when the server sends nothing; no
	 * check here keeps minNumber at or below maxNumber.
	 */
	private int minNumber;

	private int maxNumber;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAppLocalUrl() {
		return appLocalUrl;
	}

	public void setAppLocalUrl(String appLocalUrl) {
		this.appLocalUrl = appLocalUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppAddress() {
		return appAddress;
	}

	public void setAppAddress(String appAddress) {
		this.appAddress = appAddress;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppWeight() {
		return appWeight;
	}

	public void setAppWeight(String appWeight) {
		this.appWeight = appWeight;
	}

	public int getMinNumber() {
		return minNumber;
	}

	public void setMinNumber(int minNumber) {
		this.minNumber = minNumber;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}
}
