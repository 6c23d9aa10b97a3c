/*
 * Runs a process-wide singleton that asks a server which promoted apps to show, picks one by
 * weighted random choice, and tells alert observers when one is ready. startSpread stores the
 * context and calls startRequest, which sends the "start" request. Replies arrive in
 * didReceiveResponse. It tells them apart by comparing the sending NetService with the fields that
 * hold each request's service. A successful start reply first sends the first-start and
 * display-info reports, then parses the alert list. If no normal app has any weight, it switches
 * to a backfill request and the backfill alert. When an alert is picked, prepareToShowAlerts
 * notifies the shared observable on the UI thread, so the stored context must be an Activity by
 * then.
 */
package com.g6677.spread;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.BackfillAlertDO;
import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.data.UpdateDO;
import com.g6677.spread.observer.BackfillAlertObserver;
import com.g6677.spread.observer.NormalAlertObserver;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.service.PubShareService;
import com.g6677.spread.util.SpreadUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SpreadApi
 * 
 */
public class SpreadApi implements NetServiceDelegate {

	/**
	 * 全局实例
	 */
	private static SpreadApi INSTANCE = null;
	/**
	 * 全局Context
	 */
	private Context globalCtx = null;

	/**
	 * Alert picked from the latest type-1 group of a start reply; stays null until a group with
	 * positive total weight arrives.
	 */
	private NormalAlertDO normalAlertDO;
	/**
	 * Alert picked from the backfill reply; null when no backfill app has weight.
	 */
	private BackfillAlertDO backfillAlertDO;
	/**
	 * Set only when a start reply carries updateStatus 1; otherwise it keeps whatever it held
	 * before.
	 */
	private UpdateDO updateDO;
	/**
	 * Each request gets a new NetService stored in its own field, and replies are matched by
	 * identity against these fields. Once a field is replaced, replies from the service it held
	 * before are no longer handled.
	 */
	private NetService commonService;
	private NetService dlSuccessService;
	private NetService localInfoService;
	private NetService backfillRequestService;

	/**
	 * Each flag is set when a reply to its report arrives, so later start replies in this process
	 * do not send that report again.
	 */
	private boolean didReceiveDlResponse;
	private boolean didReceiveLocalInfoResponse;
	/**
	 * Set by prepareToShowAlerts; nothing in this class sets it back to false.
	 */
	private boolean preparedToShowAlert;

	/**
	 * Both are optional; with no delegate, events are dropped, and with no data source, the
	 * class's own alert and readiness are used.
	 */
	private SpreadApiDelegate mDelegate = null;
	private SpreadApiDataSource mDataSource = null;

	/**
	 * 是否是仅仅banner
	 */
	protected boolean mIsBannerOnly = false;

	/**
	 * 是否自动刷新
	 */
	protected boolean mAutoRefreshEnabled = false;

	public boolean isBannerOnly() {
		return mIsBannerOnly;
	}

	/**
	 * 设定广告是否为条幅形式
	 * 
	 * @param isBannerOnly
	 *            默认为false，即以通栏形式弹出；设定为true则以条幅形式弹出。
	 */
	public void setBannerOnly(boolean isBannerOnly) {
		// Stored for observers created later, and pushed at once to an observer that already
		// exists.
		mIsBannerOnly = isBannerOnly;
		if (normalAlertObserver != null) {
			normalAlertObserver.setBannerOnly(mIsBannerOnly);
		}
	}

	/**
	 * 是否自动刷新广告
	 * 
	 * @return
	 */
	public boolean isAutoRefreshEnabled() {
		return mAutoRefreshEnabled;
	}

	/**
	 * 设定广告是否要自动刷新，默认为false，不自动刷新。
	 * 
	 * @param isAutoRefreshEnabled
	 * 
	 */
	public void setAutorefreshEnabled(boolean isAutoRefreshEnabled) {
		mAutoRefreshEnabled = isAutoRefreshEnabled;
		if (normalAlertObserver != null) {
			normalAlertObserver.setAutorefreshEnabled(mAutoRefreshEnabled);
		}
	}

	/**
	 * 获取在线通栏对象
	 * 
	 * @return
	 */
	public NormalAlertDO getNormalAlertDO() {
		// A data source, when set, decides; otherwise it is the alert that the reply picked.
		return mDataSource != null ? mDataSource.getNormalAlertDO() : normalAlertDO;
	}

	/**
	 * 获取补量通栏对象
	 * 
	 * @return
	 */
	public BackfillAlertDO getBackfillAlertDO() {
		return backfillAlertDO;
	}

	/**
	 * check if it's ready to show any alert
	 */
	public boolean isPreparedToShowAlert() {
		// With no data source set, it is ready once a reply has prepared the alerts.
		return mDataSource != null ? mDataSource.isReadyToShowAlert() : preparedToShowAlert;
	}

	public UpdateDO getUpdateDO() {
		return updateDO;
	}

	public void setUpdateDO(UpdateDO updateDO) {
		this.updateDO = updateDO;
	}

	/**
	 * alternative api
	 * 
	 * @param ctx
	 *            Context
	 */
	public static void startSpread(Context ctx) {
		// The context replaces any earlier one; every later request and every show method reads it
		// from the singleton.
		SpreadApi gsManager = SpreadApi.getInstance();
		gsManager.globalCtx = ctx;
		gsManager.startRequest();
	}

	/**
	 * startSpread
	 * 
	 * @param ctx
	 *            Context
	 */
	public static void startSpread(Context ctx, boolean _isAmazon) {
		SpreadApi gsManager = SpreadApi.getInstance();
		gsManager.globalCtx = ctx;
		// Kept so the automatic backfill alert in generateNormaAppAlert uses the same flag.
		gsManager.isAmazon = _isAmazon;
		gsManager.startRequest();
	}

	/**
	 * showNormalAlert
	 */
	public static void showNormalAlert(boolean isAmazon) {
		SpreadApi gsManager = SpreadApi.getInstance();

		// Created lazily with whatever context startSpread stored, or null if it was never called;
		// the banner and refresh settings are copied on every call.
		if (gsManager.normalAlertObserver == null) {
			gsManager.normalAlertObserver = new NormalAlertObserver(
					gsManager.globalCtx);
		}

		gsManager.normalAlertObserver.setAmazon(isAmazon);
		gsManager.normalAlertObserver.setBannerOnly(gsManager.isBannerOnly());
		gsManager.normalAlertObserver.setAutorefreshEnabled(gsManager
				.isAutoRefreshEnabled());
		gsManager.normalAlertObserver.showAlert(gsManager.globalCtx);
	}

	public static void showNewNormalAlert(boolean isAmazon) {
		SpreadApi gsManager = SpreadApi.getInstance();

		// hasBeginBackfill becomes true once a start reply had no weighted normal app, and from
		// then on every request for a normal alert shows the backfill alert instead.
		if (gsManager.hasBeginBackfill == false) {
			if (gsManager.normalAlertObserver == null) {
				gsManager.normalAlertObserver = new NormalAlertObserver(
						gsManager.globalCtx);
			}

			gsManager.normalAlertObserver.setIsNewAlert(true);
			gsManager.normalAlertObserver.setAmazon(isAmazon);
			gsManager.normalAlertObserver.setBannerOnly(gsManager
					.isBannerOnly());
			gsManager.normalAlertObserver
					.setAutorefreshEnabled(gsManager.isAutoRefreshEnabled());
			gsManager.normalAlertObserver.showAlert(gsManager.globalCtx);
		} else {
			showNewBackfillAlert(isAmazon);
		}
	}

	/**
	 * showNewBackfillAlert
	 */

	public static void showNewBackfillAlert(boolean isAmazon) {
		SpreadApi gsManager = SpreadApi.getInstance();

		if (gsManager.backfillAlertObserver == null) {
			gsManager.backfillAlertObserver = new BackfillAlertObserver(
					gsManager.globalCtx);
		}

		gsManager.backfillAlertObserver.setIsNewAlert(true);

		gsManager.backfillAlertObserver.setAmazon(isAmazon);
		// Banner and auto-refresh settings go only to the normal observer, and only if it exists;
		// the backfill observer gets just the new-alert and Amazon flags here.
		if (gsManager.normalAlertObserver != null) {
			gsManager.normalAlertObserver.setBannerOnly(gsManager.isBannerOnly());
			gsManager.normalAlertObserver.setAutorefreshEnabled(gsManager
					.isAutoRefreshEnabled());
		}
		gsManager.backfillAlertObserver.showAlert(gsManager.globalCtx);

	}

	/**
	 * startRequest
	 */
	public void startRequest() {
		/*
		 * 1，判断当前是否替补地址 2，如果不是需要本地程序启动次数加1并立即保存
		 */
		if (PubShareService.getInstance().isShoudUseBackupUrl() == false)
			SpreadUtil.countAndSaveStartTimes(globalCtx);
		// The launch count is raised only on the primary URL, so the retry from
		// didFailToReceiveResponse, which calls this again, does not count one launch twice.
		sendEveryTimeStartRequest();
	}

	private void startAdditionalRequest() {
		// Sent only on a first start and only until a reply arrives; that reply clears the
		// first-start flag, so later launches skip this.
		if (SpreadUtil.isAppFirstStarted(globalCtx) && !didReceiveDlResponse) {
			sendDownloadSuccessRequest();
		}

		List<LocalDisplayAppDO> localInfoList = SpreadUtil
				.getLocalAppInfoList(globalCtx);
		// Sent only when stored display records exist; the reply prunes them in
		// removePreviousAppInfo.
		if (localInfoList != null && localInfoList.size() > 0
				&& !didReceiveLocalInfoResponse) {
			sendLocalDisplayInfoRequest(localInfoList);
		}
	}

	private void sendEveryTimeStartRequest() {

		commonService = new NetService();
		commonService.setDelegate(this);

		// build request params

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "start");
		// This is the count startRequest has just saved, including this launch unless the backup
		// URL is in use.
		params.put("startTimes", SpreadUtil.getStartTimes(globalCtx));

		// build request url
		String requestUrl = NetService.appendUrlWithParams(
				NetService.getCommonRequestStringComponent(globalCtx), params);

		// send request
		commonService.sendHttpRequest(requestUrl,
				Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}

	private boolean hasBeginBackfill = false;

	private void sendBackfillStartRequest() {
		// Set before the request goes out, so showNewNormalAlert switches to backfill even before
		// the backfill reply arrives.
		hasBeginBackfill = true;
		backfillRequestService = new NetService();
		backfillRequestService.setDelegate(this);
		String requestUrl = NetService.getMoreRequestUrl(globalCtx);
		backfillRequestService.sendHttpRequest(requestUrl,
				Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);

	}

	private void sendDownloadSuccessRequest() {
		dlSuccessService = new NetService();
		dlSuccessService.setDelegate(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "startApp");

		String requestUrl = NetService.appendUrlWithParams(
				NetService.getCommonRequestStringComponent(globalCtx), params);
		dlSuccessService.sendHttpRequest(requestUrl,
				Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}

	private void sendLocalDisplayInfoRequest(
			List<LocalDisplayAppDO> localInfoList) {
		localInfoService = new NetService();
		localInfoService.setDelegate(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "adsView");

		// Builds four comma-joined lists in the same record order, so position i in each refers to
		// the same record. For example, records with ids a and b give viewAppId "a,b". Only the
		// first record is appended without a leading comma.
		StringBuffer appIds = new StringBuffer("");
		StringBuffer beginTimes = new StringBuffer("");
		StringBuffer showTimes = new StringBuffer("");
		StringBuffer showType = new StringBuffer("");

		for (int i = 0; i < localInfoList.size(); i++) {
			LocalDisplayAppDO appDO = localInfoList.get(i);
			if (i == 0) {
				appIds.append(appDO.getAppID());
				beginTimes.append(appDO.getBeginTime());
				showTimes.append(appDO.getShowTimes());
				showType.append(appDO.getShowType());

			} else {
				appIds.append(",");
				appIds.append(appDO.getAppID());

				beginTimes.append(",");
				beginTimes.append(appDO.getBeginTime());

				showTimes.append(",");
				showTimes.append(appDO.getShowTimes());

				showType.append(",");
				showType.append(appDO.getShowType());
			}
		}

		params.put("viewAppId", appIds.toString());
		params.put("viewBeginTime", beginTimes.toString());
		params.put("viewShowTimes", showTimes.toString());
		params.put("viewShowTypes", showType.toString());

		String requestUrl = NetService.appendUrlWithParams(
				NetService.getCommonRequestStringComponent(globalCtx), params);
		localInfoService.sendHttpRequest(requestUrl,
				Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}

	/**
	 * Handler() binds to the Looper of the thread that first calls getInstance, so that thread
	 * must have one.
	 */
	public Handler mHandler = new Handler();

	/**
	 * Prepare to show alerts
	 */
	public void prepareToShowAlerts() {
		// The flag is set even with no context. The cast to Activity requires the stored context
		// to be one, and the notification runs on the UI thread.
		preparedToShowAlert = true;
		if (globalCtx != null)
			((Activity) globalCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PubShareService.getInstance().getObserverable()
							.setHasChanged();
					PubShareService.getInstance().getObserverable()
							.notifyObservers("Display");
				}
			});
	}

	private NormalAlertDO getNormalAppAlertByPercentFromList(
			ArrayList<NormalAlertDO> list, int totalCount) {
		NormalAlertDO nado = null;

		if (totalCount > 0) {
			Random random = new Random();
			// nextInt() % totalCount lies in -(t-1)..t-1, so abs plus 1 gives a draw from 1 to
			// totalCount. Each entry owns the range min < r <= max. With weights 3 and 5, the
			// ranges are (0,3] and (3,8]; a draw of 4 picks the second entry. So each weight w is
			// chosen with chance w/total, and a weight of 0 is never chosen. The method returns
			// null only when no range holds the draw.
			int randomNumber = Math.abs(random.nextInt() % totalCount) + 1;
			for (Iterator<NormalAlertDO> iterator = list.iterator(); iterator
					.hasNext();) {
				nado = iterator.next();
				int min = nado.getMinNumber();
				int max = nado.getMaxNumber();

				if (randomNumber > min && randomNumber < (max + 1)) {
					return nado;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	private BackfillAlertDO getBackfillAppAlertByPercentFromList(
			ArrayList<BackfillAlertDO> list, int totalCount) {
		BackfillAlertDO bado = null;
		if (totalCount > 0) {
			Random random = new Random();
			// Same draw and range test as the normal list above.
			int randomNumber = Math.abs(random.nextInt() % totalCount) + 1;
			for (Iterator<BackfillAlertDO> itr = list.iterator(); itr.hasNext();) {
				bado = itr.next();
				int min = bado.getMinNumber();
				int max = bado.getMaxNumber();
				if (randomNumber > min && randomNumber < (max + 1)) {
					return bado;
				}
			}
		}
		return null;
	}

	/*
	 * @NormalAlertList
	 * 
	 * @return: the total weight of normal app list
	 */
	private int generateNormaAppAlert(JSONArray list) throws JSONException {
		int totalWeight = 0;
		ArrayList<NormalAlertDO> normalList = new ArrayList<NormalAlertDO>();
		for (int i = 0; i < list.length(); i++) {

			JSONObject jsDO = list.getJSONObject(i);
			NormalAlertDO alertDO = new NormalAlertDO();

			// Only entries that carry an appID can be filtered. An app that is installed already,
			// or that is this app itself, is skipped before its weight counts, so it gets no
			// range.
			if (!jsDO.isNull("appID")) {
				alertDO.setAppID(jsDO.getString("appID"));

				if (SpreadUtil.checkApkExist(globalCtx, alertDO.getAppID())) {
					continue;
				}

				/*
				 * do not display your self
				 */
				if (alertDO.getAppID().equals(SpreadUtil.getAppID(globalCtx))) {
					continue;
				}
			}

			if (!jsDO.isNull("appMoreIconUrl")) {
				alertDO.setIconUrl(jsDO.getString("appMoreIconUrl"));
			}

			if (!jsDO.isNull("appLocalUrl")) {
				alertDO.setAppLocalUrl(jsDO.getString("appLocalUrl"));
			}

			if (!jsDO.isNull("appName")) {
				alertDO.setAppName(jsDO.getString("appName"));
			}

			if (!jsDO.isNull("appAddress")) {
				alertDO.setAppAddress(jsDO.getString("appAddress"));
			}

			if (!jsDO.isNull("appDesc")) {
				alertDO.setAppDesc(jsDO.getString("appDesc"));
			}

			if (!jsDO.isNull("appVersion")) {
				alertDO.setAppVersion(jsDO.getString("appVersion"));
			}

			if (!jsDO.isNull("appWeight")) {
				alertDO.setAppWeight(jsDO.getString("appWeight"));
			}

			// The ranges are contiguous. Weights 2 then 5 give [0,2] and [2,7], with a total of 7.
			// A weight that is not numeric makes Integer.parseInt throw NumberFormatException,
			// which the catch blocks in didReceiveResponse do not list.
			alertDO.setMinNumber(totalWeight);
			totalWeight += Integer.parseInt(alertDO.getAppWeight());
			alertDO.setMaxNumber(totalWeight);

			normalList.add(alertDO);
		}

		// A total of zero covers an empty list, entries that were all filtered out, or weights
		// that were all zero. In that case normalAlertDO keeps its earlier value and 0 is
		// returned, so the start handler does not call prepareToShowAlerts.
		if (totalWeight > 0) {
			normalAlertDO = getNormalAppAlertByPercentFromList(normalList,
					totalWeight);
		} else {
			/*
			 * send backfill start request here
			 */
			sendBackfillStartRequest();
			// The backfill alert is shown right away, before the backfill reply has been parsed.
			showNewBackfillAlert(isAmazon);
		}

		return totalWeight;
	}

	/**
	 * Applies the same filtering and weight ranges as the normal list, but reads the icon from
	 * moreIconUrl. With a total of zero, backfillAlertDO becomes null and nothing else happens.
	 */
	private int generateBackfillAppAlert(JSONArray list) throws JSONException {
		int totalWeight = 0;
		ArrayList<BackfillAlertDO> backfillList = new ArrayList<BackfillAlertDO>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject jsDO = list.getJSONObject(i);

			BackfillAlertDO alertDO = new BackfillAlertDO();
			if (!jsDO.isNull("appID")) {
				alertDO.setAppID(jsDO.getString("appID"));

				if (SpreadUtil.checkApkExist(globalCtx, alertDO.getAppID())) {
					continue;
				}

				/*
				 * do not display your self
				 */
				if (alertDO.getAppID().equals(SpreadUtil.getAppID(globalCtx))) {
					continue;
				}
			}

			if (!jsDO.isNull("moreIconUrl")) {
				alertDO.setIconUrl(jsDO.getString("moreIconUrl"));
			}
			if (!jsDO.isNull("appLocalUrl")) {
				alertDO.setAppLocalUrl(jsDO.getString("appLocalUrl"));
			}
			if (!jsDO.isNull("appName")) {
				alertDO.setAppName(jsDO.getString("appName"));
			}

			if (!jsDO.isNull("appAddress")) {
				alertDO.setAppAddress(jsDO.getString("appAddress"));
			}
			if (!jsDO.isNull("appDesc")) {
				alertDO.setAppDesc(jsDO.getString("appDesc"));
			}
			if (!jsDO.isNull("appVersion")) {
				alertDO.setAppVersion(jsDO.getString("appVersion"));
			}

			if (!jsDO.isNull("appWeight")) {
				alertDO.setAppWeight(jsDO.getString("appWeight"));
			}

			alertDO.setMinNumber(totalWeight);
			totalWeight += Integer.parseInt(alertDO.getAppWeight());
			alertDO.setMaxNumber(totalWeight);

			backfillList.add(alertDO);
		}

		backfillAlertDO = getBackfillAppAlertByPercentFromList(backfillList,
				totalWeight);
		return totalWeight;
	}

	private void handleCommonServiceWithResponse(NetService netService,
			String responseContent) throws JSONException, ParseException {

		JSONObject rootObj = new JSONObject(responseContent);

		// app update status
		boolean needUpdate = false;
		// The org.json getString throws JSONException when the key is absent, which ends handling
		// in didReceiveResponse. The update fields below are required whenever the status is 1.
		String versionStatus = rootObj.getString("updateStatus");
		if (versionStatus != null) {
			if (Integer.parseInt(versionStatus) == 1) {
				needUpdate = true;
			} else {
				needUpdate = false;
			}
		}

		if (needUpdate) {
			UpdateDO upDO = new UpdateDO();
			upDO.setUpdateVersion(rootObj.getString("updateVersion"));
			upDO.setUpdateDesc(rootObj.getString("updateVerDesc"));
			upDO.setUpdateAddress(rootObj.getString("updateAppUrl"));
			setUpdateDO(upDO);
		}

		// 保存服务器时间
		String timeStr = rootObj.getString("serverTime");
		// The server time is saved before the alert list is read, so it is kept even if parsing
		// the list fails.
		SpreadUtil.saveServerTime(timeStr);

		int normalResult = 0;
		JSONArray alertArray = rootObj.getJSONArray("alertList");
		// Only groups of alertType 1 are handled and others are ignored. With several type-1
		// groups, normalResult holds the last group's total, and each group with positive weight
		// overwrites normalAlertDO.
		for (int i = 0; i < alertArray.length(); i++) {
			JSONObject alertJSDO = alertArray.getJSONObject(i);

			String alertTypeStr = alertJSDO.getString("alertType");
			int alertType = -1;
			if (alertTypeStr != null) {
				alertType = Integer.parseInt(alertTypeStr);
			}
			JSONArray alertList = alertJSDO.getJSONArray("appList");

			switch (alertType) {
			case 1:
				normalResult = generateNormaAppAlert(alertList);
				break;
			}
		}
		// A positive total means a normal alert was picked; zero already went down the backfill
		// route.
		if (normalResult > 0) {
			prepareToShowAlerts();
		}
	}

	private void handleBackfillServiceWithResponse(NetService netService,
			String responseContent) throws JSONException, ParseException {
		JSONObject rootObj = new JSONObject(responseContent);

		// 保存服务器时间
		String timeStr = rootObj.getString("serverTime");
		SpreadUtil.saveServerTime(timeStr);

		// A backfill reply carries appList at the top level, not inside an alertList group.
		JSONArray alertList = rootObj.getJSONArray("appList");

		int backfillResult = generateBackfillAppAlert(alertList);

		if (backfillResult > 0) {
			prepareToShowAlerts();
		}

	}

	private void handleDlServiceWithResponse(NetService netService,
			String responseContent) {
		// Clearing the stored first-start flag stops later launches from sending the download
		// report again.
		didReceiveDlResponse = true;
		/*
		 * 设定收到响应后，自动变为否
		 */
		SpreadUtil.setIsAppFirstStart(false, globalCtx);
	}

	/**
	 * Keeps only the records tagged with the current launch count and saves the rest back.
	 * Removals are collected first because removing inside the for-each over infoList would throw
	 * ConcurrentModificationException.
	 */
	private void removePreviousAppInfo() {
		List<LocalDisplayAppDO> infoList = SpreadUtil
				.getLocalAppInfoList(globalCtx);
		List<LocalDisplayAppDO> removeList = new ArrayList<LocalDisplayAppDO>();
		for (LocalDisplayAppDO infoDO : infoList) {
			if (!infoDO.getAppStartTimes().equals(
					SpreadUtil.getStartTimes(globalCtx))) {
				removeList.add(infoDO);
			}
		}

		for (LocalDisplayAppDO infoDO : removeList) {
			if (infoList.contains(infoDO)) {
				infoList.remove(infoDO);
			}
		}

		SpreadUtil.saveLocalAppInfoList(infoList, globalCtx);
	}

	private void handleLocalInfoServiceWithResponse(NetService netService,
			String responseContent) {
		didReceiveLocalInfoResponse = true;

		// remove previous app infos from local
		removePreviousAppInfo();
	}

	// 是否是Amazon版本
	private boolean isAmazon = false;

	@Override
	public void didReceiveResponse(String responseContent, NetService netService) {

		// check status
		try {
			// Only a status of "1" is handled; any other status is ignored, and JSON or parse
			// errors are only printed.
			JSONObject jsonObj = new JSONObject(responseContent);

			// total status
			boolean status = false;
			String statusStr = jsonObj.getString("status");
			if (statusStr != null) {
				if (Integer.parseInt(statusStr) == 1) {
					status = true;
				} else {
					status = false;
				}
			}

			if (status) {
				if (netService == commonService) {

					// The follow-up reports are sent before the start reply is parsed, so a parse
					// error in the alert list does not stop them.
					startAdditionalRequest();
					handleCommonServiceWithResponse(netService, responseContent);

				} else if (netService == dlSuccessService) {

					handleDlServiceWithResponse(netService, responseContent);

				} else if (netService == localInfoService) {

					handleLocalInfoServiceWithResponse(netService,
							responseContent);

				} else if (netService == backfillRequestService) {

					handleBackfillServiceWithResponse(netService,
							responseContent);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didFailToReceiveResponse(String errorMessage,
			NetService netService) {

		// Only a failed start request is retried, and only once. The backup flag stays true, so a
		// second failure does nothing, and the retry skips the launch count.
		if (netService == commonService) {
			if (PubShareService.getInstance().isShoudUseBackupUrl() == false) {
				PubShareService.getInstance().setShoudUseBackupUrl(true);
				startRequest();
			}
		}
	}

	@Override
	public void didCancelUrlConnectiong(NetService netService) {
	}

	/**
	 * 设置回调
	 */
	public void setDelegate(SpreadApiDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * 设置数据源
	 * 
	 * @param dataSource
	 */
	public void setDataSource(SpreadApiDataSource dataSource) {
		mDataSource = dataSource;
	}

	/**
	 * Each event method forwards to the delegate when one is set and drops the event otherwise.
	 */
	public void normalAlertIsPresented() {
		if (mDelegate != null)
			mDelegate.normalAlertIsPresented();
	}

	public void normalAlertIsClicked() {
		if (mDelegate != null)
			mDelegate.normalAlertIsClicked();
	}

	public void normalBannerIsPresented() {
		if (mDelegate != null)
			mDelegate.normalBannerIsPresented();
	}

	public void normalBannerIsClicked() {
		if (mDelegate != null)
			mDelegate.normalBannerIsClicked();
	}

	private NormalAlertObserver normalAlertObserver = null;
	private BackfillAlertObserver backfillAlertObserver = null;

	/**
	 * private constructor
	 */
	private SpreadApi() {
	}

	/**
	 * caching instance
	 * 
	 * @return SpreadApi
	 */
	public static synchronized SpreadApi getInstance() {
		// synchronized makes concurrent first calls create a single instance.
		if (INSTANCE == null) {
			INSTANCE = new SpreadApi();
		}
		return INSTANCE;
	}
}
