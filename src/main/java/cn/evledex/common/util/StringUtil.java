/*
 * Tests a string for null or zero length; whitespace counts as text.
 */
package cn.evledex.common.util;

public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
