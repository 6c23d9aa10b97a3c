package com.g6677.spread.service;

import android.app.ProgressDialog;

import java.util.Date;
import java.util.Observable;

/**
 * State the spread SDK shares: which server URL to use, the server and local times of the last
 * reply, the loading indicator, and the observable that alert observers wait on.
 */
public class PubShareService {

	/**
	 * An Observable whose changed mark can be set from outside, so that notifyObservers reaches
	 * the observers.
	 */
	public static class SpreadObservable extends Observable {
		/**
		 * setChanged is protected in Observable, and without it notifyObservers reaches no
		 * observer, so call this first.
		 */
		public void setHasChanged() {
			setChanged();
		}
	}

	private static PubShareService INSTANCE = null;

	private boolean shoudUseBackupUrl = false;
	/**
	 * Final, so the observers that MyAlertObserver adds stay with this one instance.
	 */
	private final SpreadObservable observerable = new SpreadObservable();
	/**
	 * Nothing here creates it; null until a caller sets it.
	 */
	private ProgressDialog pubLoadingView;
	private Date serverTime;
	private Date localTime;

	/**
	 * Synchronized, so two threads that ask first still share one instance.
	 */
	public static synchronized PubShareService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PubShareService();
		}
		return INSTANCE;
	}

	public boolean isShoudUseBackupUrl() {
		return shoudUseBackupUrl;
	}

	public void setShoudUseBackupUrl(boolean useBackupUrl) {
		shoudUseBackupUrl = useBackupUrl;
	}

	public SpreadObservable getObserverable() {
		return observerable;
	}

	public ProgressDialog getPubLoadingView() {
		return pubLoadingView;
	}

	public void setPubLoadingView(ProgressDialog loadingView) {
		pubLoadingView = loadingView;
	}

	public Date getServerTime() {
		return serverTime;
	}

	public void setServerTime(Date time) {
		serverTime = time;
	}

	public Date getLocalTime() {
		return localTime;
	}

	public void setLocalTime(Date time) {
		localTime = time;
	}
}
