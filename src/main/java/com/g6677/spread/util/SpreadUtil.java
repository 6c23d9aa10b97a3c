/*
 * Static helpers for the spread module: device and app identifiers, launch counts and flags kept
 * in SharedPreferences, and a per-launch display log stored as JSON. They also keep server-time
 * bookkeeping and a shared loading dialog, launch installed apps, and fetch an image over HTTP.
 * Launch state and the display log live in the Constance preference file, while the generated UUID
 * lives in a separate file used through getStringForKey and setStringForKey.
 * saveDisplayInfoWithAppIDAndAlertType ties these together: it reads the display list, matches
 * entries against the current start count, and stamps new entries with the estimated server time,
 * which relies on saveServerTime having stored both times.
 */
package com.g6677.spread.util;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.service.PubShareService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadUtil {
	/**
	 * Preference file for getStringForKey and setStringForKey, separate from the Constance file
	 * used by the launch and display helpers.
	 */
	private static final String PREFS_NAME = "SpreadPrefsFile";
	/**
	 * Caches the install UUID after the first getUUID call, so later calls skip the preferences.
	 */
	static String sUUID = null;
	
	/**
	 * apply() writes asynchronously; any exception is logged under the cocos2d-x tag and otherwise
	 * ignored.
	 */
	public static void setIsAppFirstStart(boolean isFirstStart,Context ctx){
		try{
			Log.d("cocos2d-x", "setIsAppFirstStart");
			SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(Constance.APP_IS_FIRST_START, isFirstStart);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("cocos2d-x", e.getMessage());
		}

	}


	
	/**
	 * Returns false when the flag was never set or reading it throws.
	 */
	public static boolean isAppFirstStarted(Context ctx){
        boolean isFirstStarted = false;
        try{
            SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
            isFirstStarted = sp.getBoolean(Constance.APP_IS_FIRST_START, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFirstStarted;
	}
	
	public static String getAppID(Context ctx) {
		return ctx.getPackageName();
	}

	/**
	 * Falls back to 1.0.0 if the package can't be found.
	 */
	public static String getAppVersion(Context ctx) {
		PackageManager mngr = ctx.getPackageManager();
		String version;
		try {
			version = mngr.getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "1.0.0";
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Start count as text, 0 when never counted; display entries are matched against this string.
	 */
	public static String getStartTimes(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		int startTimes = sp.getInt(Constance.APP_STARIT_TIMES, 0);
		return String.valueOf(startTimes);
	}
	
	public static String getWifiMac(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Returns defaultString when the key is absent. If reading the value as a string throws, such
	 * as when it was stored with another type, the stored value's toString is returned instead.
	 */
	public static String getStringForKey(Context ctx, String key, String defaultString) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String value;
		try {
			value = settings.getString(key, defaultString);
		} catch (Exception ex) {
			ex.printStackTrace();
			value = settings.getAll().get(key).toString();
		}
		return value;
	}

	public static void setStringForKey(Context ctx, String key, String value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit() writes synchronously and returns only after the write.
		editor.commit();
	}

	/**
	 * Generated once per install: a missing or empty stored value makes a random UUID, which is
	 * saved and cached.
	 */
	public static String getUUID(Context ctx) {
		if (sUUID == null) {
			sUUID = getStringForKey(ctx, "SpreadUtilUUID", "");

			if (sUUID.equals("")) {
				UUID uuid = UUID.randomUUID();
				sUUID = uuid.toString();
				setStringForKey(ctx, "SpreadUtilUUID", sUUID);
			}
		}

		return sUUID;
	}

	/**
	 * Uses the telephony device ID only when READ_PHONE_STATE is granted and the ID is non-empty;
	 * in every other case it falls back to the install UUID.
	 */
	public static String getDeviceID(Context ctx) {
		String deviceID;

		if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			deviceID = getUUID(ctx);
		} else {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = tm.getDeviceId();
			if (deviceID == null || deviceID.equals("")) {
				deviceID = getUUID(ctx);
			}
		}

		return deviceID;
	}
	
	public static String getDeviceType(){
		return "2";
	}
	
	public static String getSystemLanguage(){
		return Locale.getDefault().getLanguage();
	}

	public static String getSystemCountry(){
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * Increments the launch counter; the first launch also sets the first-start flag. Example:
	 * stored 0 becomes 1, so the flag is set; stored 1 becomes 2 and the flag is left as it was.
	 */
	public static void countAndSaveStartTimes(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(
                	Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
    	int startTimes = sp.getInt(Constance.APP_STARIT_TIMES, 0);
    	startTimes++;
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt(Constance.APP_STARIT_TIMES, startTimes);
    	editor.apply();
        if(startTimes <= 1)
            SpreadUtil.setIsAppFirstStart(true, ctx);
	}
	
	/**
	 * Parses what saveLocalAppInfoList writes: an object whose array key holds one object per
	 * entry. An empty stored string gives an empty list; malformed JSON or a missing field gives
	 * null.
	 */
	public static ArrayList<LocalDisplayAppDO> getLocalAppInfoList(Context ctx) {
		ArrayList<LocalDisplayAppDO> resultList = new ArrayList<LocalDisplayAppDO>();
		SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		String jsonString = sp.getString(Constance.LOCAL_AD_INFO_KEY, "");
		if(jsonString.length() > 0){
			JSONArray jsonList;
			try {
				jsonList = new JSONObject(jsonString).getJSONArray("array");
				for (int i = 0; i < jsonList.length(); i++) {
			        JSONObject jsonDO = (JSONObject)jsonList.get(i);
			        
			        LocalDisplayAppDO appDO = new LocalDisplayAppDO();
			        appDO.setAppID(jsonDO.getString("appID"));
			        appDO.setAppStartTimes(jsonDO.getString("startTimes"));
			        appDO.setBeginTime(jsonDO.getString("beginTime"));
			        appDO.setShowTimes(jsonDO.getString("showTimes"));
			        appDO.setShowType(jsonDO.getString("showType"));
			        
			        resultList.add(appDO);
			    }
			} catch (JSONException e) {
				e.printStackTrace();
				resultList = null;
			}
			 
		}
		
		return resultList;
	}
	
	/**
	 * Replaces the whole stored list; on a JSON error nothing is written.
	 */
	public static void saveLocalAppInfoList(List<LocalDisplayAppDO> list, Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		
		JSONArray jsArray = new JSONArray();
		try {
			for (LocalDisplayAppDO appDO : list) {  
				JSONObject jsObject = new JSONObject();
				jsObject.put("appID", appDO.getAppID());
				jsObject.put("startTimes", appDO.getAppStartTimes());
				jsObject.put("beginTime", appDO.getBeginTime());
				jsObject.put("showTimes", appDO.getShowTimes());
				jsObject.put("showType", appDO.getShowType());
				jsArray.put(jsObject);
			}  
			JSONObject resultObj = new JSONObject();
			resultObj.put("array", jsArray);
			
	    	SharedPreferences.Editor editor = sp.edit();
	    	editor.putString(Constance.LOCAL_AD_INFO_KEY, resultObj.toString());
	    	editor.apply();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call makes a new dialog and replaces the one held by PubShareService, so
	 * dismissLoadingIndicatorFromView reaches only the most recent one.
	 */
	public static void showLoadingIndicatorInView(Context ctx, String title, String message) {
		ProgressDialog loadingDialog = new ProgressDialog(ctx);
		loadingDialog.setTitle(title);
		loadingDialog.setMessage(message);
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();
		PubShareService.getInstance().setPubLoadingView(loadingDialog);
	}
	
	/**
	 * ctx is not used; the dialog held by PubShareService, if any, is dismissed but stays held.
	 */
	public static void dismissLoadingIndicatorFromView(Context ctx) {
		if (PubShareService.getInstance().getPubLoadingView() != null) {
			PubShareService.getInstance().getPubLoadingView().dismiss();
		}
	}
	
	/**
	 * Uses Android's DateFormat, whose pattern letters follow the platform's rules.
	 */
	public static String getTextFromDateAndFormate(Date date, String formateString){
        return DateFormat.format(formateString, date).toString();
    }
	
	/**
	 * Parses with the default locale and throws ParseException when the text doesn't match the
	 * pattern.
	 */
	public static Date getDateFromTextAndFormate(String text,String formateString)
            throws ParseException {
		SimpleDateFormat dateFormate = new SimpleDateFormat(formateString);
        return dateFormate.parse(text);
    }
	
	/**
	 * Stores the parsed server time together with the local time it was received, so
	 * calccalculateCurrentServerTime can add the local time elapsed since. Text that fails to
	 * parse throws out of this method.
	 */
	public static void saveServerTime(String serverTime) throws ParseException {
        Date serverDate = getDateFromTextAndFormate(serverTime,
        		Constance.DATE_FORMAT_STRING);
        Date currentDate = new Date();
        if(serverDate == null)
        	serverDate = currentDate;
        PubShareService.getInstance().setServerTime(serverDate);
        PubShareService.getInstance().setLocalTime(currentDate);
    }
	
	/**
	 * Estimates server time as the saved server time plus the local time elapsed since saving.
	 * Example: saved server 10:00:00, saved local 09:58:00 and now 09:59:30 local give 90 seconds
	 * elapsed, so the result is 10:01:30, formatted with DATE_FORMAT_STRING.
	 */
	public static String calccalculateCurrentServerTime(){
        Date currentDate = new Date();
        Date savedLocalTime = PubShareService.getInstance().getLocalTime();
        long timeInterval = currentDate.getTime() - savedLocalTime.getTime();
        Date savedServerTime = PubShareService.getInstance().getServerTime();
        long currentServerTimeMillis = savedServerTime.getTime() + timeInterval;
        Date currentServerTime = new Date(currentServerTimeMillis);

        return getTextFromDateAndFormate(currentServerTime, Constance.DATE_FORMAT_STRING);
    }

	/**
	 * Null or empty names give false; GET_UNINSTALLED_PACKAGES also matches apps that were
	 * uninstalled but kept their data.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))  
			return false;  
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);  
			return true;  
		} catch (PackageManager.NameNotFoundException e) {  
			return false;  
		}  
	}
	
	/**
	 * Starts the first launcher activity the package manager lists for the package; does nothing
	 * if the package is missing or has no launcher activity.
	 */
	public static void openApp(String packageName,Context ctx) {
		if (checkApkExist(ctx, packageName)) {
            PackageInfo pi;
            try {
                pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);  
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
            resolveIntent.setPackage(pi.packageName);  
            PackageManager pm = ctx.getPackageManager();  
            List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
            ResolveInfo ri = apps.isEmpty() ? null : apps.get(0);
            if (ri != null) {   
                  String pkgName = ri.activityInfo.packageName;   
                  String className = ri.activityInfo.name;  
                  Intent intent = new Intent(Intent.ACTION_MAIN);   
                  intent.addCategory(Intent.CATEGORY_LAUNCHER);  
                  ComponentName cn = new ComponentName(pkgName, className);
                  intent.setComponent(cn); 
                  ctx.startActivity(intent);
            }  
        }
	}

	/**
	 * Adds 1 to showTimes of every entry matching the app ID, alert type and current start count;
	 * with no match it appends one entry with showTimes 1, stamped with the current server time.
	 * Then it saves the whole list. Example: a match with showTimes 2 becomes 3, and displays in a
	 * new launch start a new entry.
	 */
	public static void saveDisplayInfoWithAppIDAndAlertType(String appID ,String alertType,Context ctx) {
		List<LocalDisplayAppDO> infoList = getLocalAppInfoList(ctx);
		boolean containsApp = false;
		for (LocalDisplayAppDO infoDO : infoList) {
			if(infoDO.getAppStartTimes().equals(SpreadUtil.getStartTimes(ctx)) &&
					infoDO.getAppID().equals(appID) && infoDO.getShowType().equals(alertType)){
				infoDO.setShowTimes(String.valueOf(Integer.parseInt(infoDO.getShowTimes()) + 1));
				containsApp = true;
			}
		}
		if(containsApp == false){
			LocalDisplayAppDO infoDO = new LocalDisplayAppDO();
			infoDO.setAppID(appID);
			infoDO.setAppStartTimes(SpreadUtil.getStartTimes(ctx));
			infoDO.setShowTimes("1");
			infoDO.setBeginTime(SpreadUtil.calccalculateCurrentServerTime());
			infoDO.setShowType(alertType);
			infoList.add(infoDO);
		}
		SpreadUtil.saveLocalAppInfoList(infoList, ctx);
	}
	
	/**
	 * Blocking network call, so on Android it must run off the main thread. Returns null on any
	 * failure or undecodable data; the connect timeout is 5 seconds.
	 */
	public static Bitmap getHttpBitmap(String url){
        URL  myFileUrl = null;
        Bitmap bitmap  = null;
        InputStream  is = null;
        try{
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);

        } catch  (Exception e) {
            e.printStackTrace();
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }	
}
