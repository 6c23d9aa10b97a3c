package com.g6677.spread.observer;

import android.content.Context;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.service.PubShareService;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the spread alert observers. showAlert shows the alert at once when SpreadApi is ready;
 * otherwise the observer waits on PubShareService's observable and shows the alert when it
 * announces "Display".
 */
public abstract class MyAlertObserver implements Observer {

	protected Context context;
	protected boolean isNewAlert = false;
	private boolean isAmazon = false;

	public MyAlertObserver(Context ctx) {
		context = ctx;
	}

	public abstract void show(Context ctx);

	public void showAlert(Context ctx) {
		// Replaced on every call, so a deferred show uses the latest context.
		context = ctx;
		if (SpreadApi.getInstance().isPreparedToShowAlert()) {
			show(ctx);
		} else {
			// Observable ignores an observer it already holds, so calling showAlert twice before
			// "Display" still shows one alert.
			PubShareService.getInstance().getObserverable().addObserver(this);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if ("Display".equals(data)) {
			// Removed before showing, so one announcement shows the alert once; any other data is
			// ignored.
			observable.deleteObserver(this);
			show(context);
		}
	}

	public boolean isAmazon() {
		return isAmazon;
	}

	public void setAmazon(boolean amazon) {
		isAmazon = amazon;
	}

	public void setIsNewAlert(boolean newAlert) {
		isNewAlert = newAlert;
	}
}
