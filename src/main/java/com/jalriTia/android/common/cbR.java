package com.jalriTia.android.common;

/**
 * The local interstitial's resource names, mapped onto the R that aapt generates (resource file
 * names must be lower case there).
 */
public final class cbR {

	/**
	 * Renaming a resource file, style or id means changing the R reference here; the field names
	 * callers use can stay.
	 */
	public static final class style {
		public static final int cb_Dialog = R.style.cb_Dialog;
		public static final int cb_ani = R.style.cb_ani;
	}

	public static final class layout {
		/**
		 * The layout file is custom_chart_boost; the field keeps the camel-case name.
		 */
		public static final int customChartBoost = R.layout.custom_chart_boost;
	}

	public static final class id {
		public static final int id_cbbox1 = R.id.id_cbbox1;
		public static final int id_cbbox2 = R.id.id_cbbox2;
		public static final int id_cbbox3 = R.id.id_cbbox3;
		public static final int id_cbbox4 = R.id.id_cbbox4;
		public static final int id_washPet = R.id.id_washPet;
		public static final int id_close = R.id.id_close;
	}
}
