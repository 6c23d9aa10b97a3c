package com.g6677.spread.observer;

import android.content.Context;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.data.NormalAlertDO;

/**
 * Shows the backfill alert the way NormalAlertObserver shows the normal one.
 */
public class BackfillAlertObserver extends NormalAlertObserver {

	public BackfillAlertObserver(Context ctx) {
		super(ctx);
	}

	@Override
	protected NormalAlertDO getAlertDO() {
		// Read from SpreadApi each time it is asked for, not once when the observer is made.
		return SpreadApi.getInstance().getBackfillAlertDO();
	}

	/**
	 * The fixed alert type of the backfill alert.
	 */
	@Override
	protected String getAlertType() {
		return "2";
	}
}
