/*
 * Builds a JavaScript call expression as text and evaluates it through
 * Cocos2dxJavascriptJavaBridge.evalString, returning that int result. apply assembles the text,
 * applyLanvaVo fixes the receiver to the delegate expression, and interstitialAdDismiss calls
 * applyLanvaVo.
 */
package com.dralerix.melteno.template;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JSBSupport {

    //// 常數 ////
    public static final String CALL_DD_DELEGATE    = "degoodd.getDelegate()";

    //// function ////
    public static int apply(String receiver, String function, Object... vs) {
        StringBuilder sb = new StringBuilder();
        // With arguments, this emits dg.apply(receiver,'function',...). With a null or empty
        // array, it emits dg.call(receiver,'function'). The receiver is inserted unquoted, so it
        // must already be a valid JS expression.
        if (vs != null && vs.length != 0) {
            sb.append("dg.apply(").append(receiver).append(",'").append(function).append("'");
            for (Object v : vs) {
                sb.append(",");
                // Integer, Long, Double, Float and Boolean values go in unquoted through toString.
                // Anything else, including a null element (which becomes the text null), is
                // quoted.
                if (v instanceof Integer || v instanceof Double ||
                        v instanceof Long || v instanceof Boolean ||
                        v instanceof Float) {
                    sb.append(v);
                } else {
                    // escape so the value stays inside the JS string literal
                    String escaped = String.valueOf(v).replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    sb.append("'").append(escaped).append("'");
                }
            }
            sb.append(")");
        } else {
            sb.append("dg.call(").append(receiver).append(",'").append(function).append("')");
        }

        return Cocos2dxJavascriptJavaBridge.evalString(sb.toString());
    }

    public static int applyLanvaVo(String function, Object... vs) {
        return apply(CALL_DD_DELEGATE, function, vs);
    }

    //// interstitial ////

    public static void interstitialAdDismiss() {
        applyLanvaVo("interstitialAdDismiss");
    }

    /**
     * Produces
     * dg.apply(degoodd.getDelegate(),'interstitialAdDismiss','string',123123,1.2,1223,true,false,'b').
     */
    public static void main(String args[]) {
        applyLanvaVo("interstitialAdDismiss", "string", 123123, 1.2f, 1223l, true, false, "b");
    }
}
