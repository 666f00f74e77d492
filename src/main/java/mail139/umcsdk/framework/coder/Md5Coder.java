/*
 * Hashes strings with MD5 and returns 32 hex digits, used here for request signing.
 */
package mail139.umcsdk.framework.coder;

import java.security.MessageDigest;

public class Md5Coder {

    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns byte -1 into 255 so it prints as "ff", and %02x pads 10
                // to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5Upper(String text) {
        return md5(text).toUpperCase();
    }
}
