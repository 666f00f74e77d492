/*
 * Delegates the emptiness check to StringUtil.
 */
package cn.evledex.maillauncher.util;

import cn.evledex.common.util.StringUtil;

public class StringChecker {
    public static boolean isEmpty(String text) {
        return StringUtil.isEmpty(text);
    }
}
