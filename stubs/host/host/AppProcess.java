/*
 * Part of the host stand-in: Robolectric keeps the app's classes loaded from one start to the next,
 * so a new start of the app in a new process is modelled by clearing the app's singletons and the
 * native side's state (the stored preferences stay, as they do on a device).
 */
package host;

import com.dralerix.melteno.template.PubShareService;
import com.g6677.game.friend.FriendGameService;
import com.g6677.game.spread.SpreadBanner;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.util.SpreadUtil;
import com.jalriTia.android.common.support.CustomChartBoost;
import com.melteno.nativeadscreen.NativeAdApi;
import com.tinypiece.android.common.support.UISupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class AppProcess {

    public static void restart() throws IllegalAccessException {
        NativeAdApi.getInstance().onPause();
        ShadowAppConfig.reset();
        ShadowMeltenoSta.reset();
        for (Class<?> c : new Class<?>[] {SpreadApi.class, com.g6677.spread.service.PubShareService.class,
                PubShareService.class, SpreadBanner.class, NativeAdApi.class, FriendGameService.class,
                UISupport.class, CustomChartBoost.class, SpreadUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
