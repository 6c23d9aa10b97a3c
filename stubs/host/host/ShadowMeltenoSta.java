/*
 * Stand-in for the native (C++) analytics side of MeltenoSta: each native call that the Java side
 * makes is printed with its arguments and kept, so that a test can read it back.
 */
package host;

import com.lanvavo.diguogameshow.MeltenoSta;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MeltenoSta.class)
public class ShadowMeltenoSta {

    private static final List<String> calls = new ArrayList<>();

    /** The native calls so far, each as name(arguments), for example onConsume(0, 1.0, -1). */
    public static List<String> getCalls() {
        return calls;
    }

    public static void reset() {
        calls.clear();
    }

    private static void record(String call) {
        System.out.println("MeltenoSta native: " + call);
        calls.add(call);
    }

    @Implementation
    protected static void onConsume(int type, float quantity, int value) {
        record("onConsume(" + type + ", " + quantity + ", " + value + ")");
    }

    @Implementation
    protected static void setIsPay(boolean isPay) {
        record("setIsPay(" + isPay + ")");
    }

    @Implementation
    protected static String getToken(int result, int level) {
        record("getToken(" + result + ", " + level + ")");
        return "token:" + result + ":" + level;
    }

    @Implementation
    protected static void onShowUI(int uiId, int result) {
        record("onShowUI(" + uiId + ", " + result + ")");
    }

    @Implementation
    protected static void onClickUI(int uiId, int result) {
        record("onClickUI(" + uiId + ", " + result + ")");
    }
}
