/*
 * Encrypts a string with DES under a key taken from the raw bytes of a key string, and returns the
 * ciphertext as Base64 without line breaks, or an empty string when anything fails.
 */
package mail139.umcsdk.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEncryptor {
    public static String encrypt(String key, String source) {
        try {
            // Both strings are turned into bytes with the platform default charset; exceptions are
            // printed and fall through to the empty result.
            return Base64.encodeToString(doDesEncrypt(source.getBytes(), key.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static byte[] doDesEncrypt(byte[] src, byte[] keybytes)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        // DESKeySpec reads the first 8 key bytes and throws InvalidKeyException for a shorter key,
        // which encrypt turns into an empty string.
        DESKeySpec dks = new DESKeySpec(keybytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Plain "DES" leaves the mode and padding to the provider's defaults.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        return cipher.doFinal(src);
    }
}
