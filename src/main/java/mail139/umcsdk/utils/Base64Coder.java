package mail139.umcsdk.utils;

import android.util.Base64;

/**
 * Base64 with android.util.Base64's flags (2 is NO_WRAP).
 */
public class Base64Coder {
    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }

    public static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }

    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
