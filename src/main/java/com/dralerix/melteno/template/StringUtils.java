/*
 * Holds one string test used by the template code.
 */
package com.dralerix.melteno.template;

public class StringUtils {

    /**
     * True only for a non-null string of at least one character, so null and "" both give false.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
