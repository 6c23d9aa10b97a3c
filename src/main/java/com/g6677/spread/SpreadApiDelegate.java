/*
 * Callback base for alert and banner show and click events; every default does nothing.
 */
package com.g6677.spread;

/**
 * gamespread delegate
 */
public abstract class SpreadApiDelegate {

	public void normalAlertIsPresented() {

	}

	public void normalAlertIsClicked() {

	}

	public void normalBannerIsPresented() {
	}

	public void normalBannerIsClicked() {
	}
}
