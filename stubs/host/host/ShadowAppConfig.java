/*
 * Stand-in for the native (C++) side of AppConfig, whose static native getters live in the game's
 * engine code. The host hands the values in: set(name, value) from a test, or the system property
 * AppConfig.<getter name>, for example -DAppConfig.getJalriTiaDataName=Puzzle. A value that is not
 * handed in reads as false, 0, -1 for getJalriTiaDataTheId (no interstitial), or null.
 */
package host;

import com.dralerix.melteno.template.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppConfig.class)
public class ShadowAppConfig {

    private static final Map<String, String> values = new HashMap<>();
    private static int jalriTiaShowedCount = 0;

    public static void set(String getter, Object value) {
        values.put(getter, String.valueOf(value));
    }

    /** How often the game was told that the current local interstitial was shown. */
    public static int getJalriTiaShowedCount() {
        return jalriTiaShowedCount;
    }

    public static void reset() {
        values.clear();
        jalriTiaShowedCount = 0;
    }

    private static String value(String getter) {
        return values.containsKey(getter) ? values.get(getter) : System.getProperty("AppConfig." + getter);
    }

    private static boolean bool(String getter) {
        return Boolean.parseBoolean(value(getter));
    }

    private static float number(String getter, float absent) {
        String v = value(getter);
        return v == null ? absent : Float.parseFloat(v);
    }

    @Implementation protected static boolean getIsStartInterstitial() { return bool("getIsStartInterstitial"); }
    @Implementation protected static boolean getIsCBVideoFirst() { return bool("getIsCBVideoFirst"); }
    @Implementation protected static boolean getIsRewardVideo() { return bool("getIsRewardVideo"); }
    @Implementation protected static String getCBInterstitialLocation() { return value("getCBInterstitialLocation"); }
    @Implementation protected static float getCBInterstitialRate() { return number("getCBInterstitialRate", 0); }
    @Implementation protected static float getCBVideoRate() { return number("getCBVideoRate", 0); }
    @Implementation protected static boolean getIsMoreGame() { return bool("getIsMoreGame"); }
    @Implementation protected static boolean getIsGameWall() { return bool("getIsGameWall"); }
    @Implementation protected static boolean getIsFriendGame() { return bool("getIsFriendGame"); }
    @Implementation protected static boolean getIsChargingBoost() { return bool("getIsChargingBoost"); }
    @Implementation protected static boolean getIsStickee() { return bool("getIsStickee"); }
    @Implementation protected static boolean getIsRatingPage() { return bool("getIsRatingPage"); }
    @Implementation protected static void setCurrentJalriTiaShowed() { jalriTiaShowedCount++; }
    @Implementation protected static boolean getIsLocalCBInterstititial() { return bool("getIsLocalCBInterstititial"); }
    @Implementation protected static String getJalriTiaDataName() { return value("getJalriTiaDataName"); }
    @Implementation protected static String getJalriTiaDataBundleId() { return value("getJalriTiaDataBundleId"); }
    @Implementation protected static String getJalriTiaDataLocalImagePath() { return value("getJalriTiaDataLocalImagePath"); }
    @Implementation protected static String getJalriTiaDataStoreURL() { return value("getJalriTiaDataStoreURL"); }
    @Implementation protected static int getJalriTiaDataTheId() { return (int) number("getJalriTiaDataTheId", -1); }
    @Implementation protected static float getHBannerShowTime() { return number("getHBannerShowTime", 0); }
    @Implementation protected static boolean getGameFunctionSettingBool(String key) { return bool(key); }
    @Implementation protected static float getGameFunctionSettingFloat(String key) { return number(key, 0); }
    @Implementation protected static String getGameFunctionSettingString(String key) { return value(key); }
}
