package com.g6677.spread.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.util.SpreadUtil;
import com.tinypiece.android.common.app.FAppUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP GET to the spread server. The request runs on its own thread; the reply or the failure
 * reaches the delegate on the main thread.
 */
public class NetService {

	/**
	 * Read when the reply is delivered, not when the request starts.
	 */
	private NetServiceDelegate delegate;
	/**
	 * Bound to the main looper, so the delegate is called on the main thread whatever thread
	 * starts the request.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void setDelegate(NetServiceDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * timeout is in milliseconds and used for both connect and read: 10000 gives 10 s to connect
	 * and 10 s for each read.
	 */
	public void sendHttpRequest(final String url, final int timeout) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = null;
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					int code = conn.getResponseCode();
					// Only 200 counts as success; any other code becomes the error "HTTP <code>".
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						// read returns -1 at the end of the stream, which ends the loop.
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
						in.close();
						// The body is decoded as UTF-8 whatever charset the reply names.
						content = out.toString("UTF-8");
					} else {
						error = "HTTP " + code;
					}
					conn.disconnect();
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				final String response = content;
				final String errorMessage = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Clearing the delegate before the reply arrives drops the result without
						// a call.
						if (delegate == null)
							return;
						if (response != null) {
							delegate.didReceiveResponse(response, NetService.this);
						} else {
							delegate.didFailToReceiveResponse(errorMessage, NetService.this);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Adds the params to the url as an encoded query, after "?" or, when the url has a query
	 * already, after "&".
	 */
	public static String appendUrlWithParams(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		// A HashMap has no fixed order, so the order of the query's parameters can vary.
		for (Map.Entry<String, String> param : params.entrySet()) {
			sb.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
			separator = '&';
		}
		return sb.toString();
	}

	/**
	 * The spread server's URL (the backup one once PubShareService says so) with the app and
	 * device fields that every request carries.
	 */
	public static String getCommonRequestStringComponent(Context ctx) {
		// Checked on every call, so switching to the backup server affects only requests built
		// afterwards.
		String key = PubShareService.getInstance().isShoudUseBackupUrl()
				? Constance.SPREAD_BACKUP_URL_META_DATA_KEY : Constance.SPREAD_URL_META_DATA_KEY;
		return appendUrlWithParams(FAppUtil.getMetaData(ctx, key), getCommonParams(ctx));
	}

	/** The backfill ("more games") URL with the same app and device fields. */
	public static String getMoreRequestUrl(Context ctx) {
		return appendUrlWithParams(FAppUtil.getMetaData(ctx, Constance.SPREAD_MORE_URL_META_DATA_KEY),
				getCommonParams(ctx));
	}

	private static Map<String, String> getCommonParams(Context ctx) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appID", SpreadUtil.getAppID(ctx));
		params.put("appVersion", SpreadUtil.getAppVersion(ctx));
		params.put("deviceID", SpreadUtil.getDeviceID(ctx));
		params.put("deviceType", SpreadUtil.getDeviceType());
		params.put("language", SpreadUtil.getSystemLanguage());
		params.put("country", SpreadUtil.getSystemCountry());
		return params;
	}

	private static String encode(String value) {
		try {
			// String.valueOf turns a null value into the text "null" instead of failing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
