/*
 * Checks the script strings JSBSupport sends to the engine, as captured from printed output.
 */
package com.dralerix.melteno.template;

import static host.AppTestBase.printed;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSBSupportTest {

    /**
     * The engine hook prints each script with an "evalString: " prefix; stripping it leaves only
     * the expression.
     */
    private static String evaluated(Runnable code) {
        return printed(code).trim().replaceFirst("^evalString: ", "");
    }

    @Test
    public void mainHandsTheApplyExpressionToTheEngine() {
        assertEquals("dg.apply(degoodd.getDelegate(),'interstitialAdDismiss','string',123123,1.2,1223,true,false,'b')",
                evaluated(() -> JSBSupport.main(new String[0])));
    }

    @Test
    public void numbersAndBooleansStayLiteralsAndOtherValuesBecomeEscapedStrings() {
        // The int 7, the double 2.5, the long 9 and false stay literal; null becomes 'null', and
        // the quote, backslash, newline and return are escaped inside quotes.
        assertEquals("dg.apply(r,'f',7,2.5,9,false,'null','it\\'s a \\\\ \\n\\r')",
                evaluated(() -> JSBSupport.apply("r", "f", 7, 2.5d, 9L, false, null, "it's a \\ \n\r")));
    }

    @Test
    public void noArgumentsMakeACall() {
        // With no arguments, or a null array, JSBSupport emits dg.call instead of dg.apply.
        assertEquals("dg.call(degoodd.getDelegate(),'interstitialAdDismiss')", evaluated(JSBSupport::interstitialAdDismiss));
        assertEquals("dg.call(r,'f')", evaluated(() -> JSBSupport.apply("r", "f", (Object[]) null)));
    }
}
