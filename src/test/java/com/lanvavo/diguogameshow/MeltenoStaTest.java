/*
 * Calls each overload of the static API and expects the recorded native calls in order. The short
 * forms fill in a consume type of 0 and an amount of 1.0 when these are omitted, and true for
 * setIsPay. Every call except setIsPay carries -1 as its last argument.
 */
package com.lanvavo.diguogameshow;

import static org.junit.Assert.assertEquals;

import host.ShadowMeltenoSta;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeltenoStaTest {

    @Test
    public void overloadsReachTheNativeSideWithTheirDefaults() {
        MeltenoSta.onConsume();
        MeltenoSta.onConsume(MeltenoSta.GameConsumeVideo);
        MeltenoSta.onConsume(MeltenoSta.GameConsumeCoins, 3.5f);
        MeltenoSta.setIsPay();
        MeltenoSta.getToken(5);
        MeltenoSta.onShowUI(7);
        MeltenoSta.onClickUI(8);

        assertEquals(List.of("onConsume(0, 1.0, -1)", "onConsume(2, 1.0, -1)", "onConsume(1, 3.5, -1)",
                "setIsPay(true)", "getToken(5, -1)", "onShowUI(7, -1)", "onClickUI(8, -1)"),
                ShadowMeltenoSta.getCalls());
    }
}
