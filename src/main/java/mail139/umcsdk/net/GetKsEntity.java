/*
 * Builds the signed UAGetKs sign-in request. The constructor stores the session id, password, hex
 * key parts and auth type, then buildUrl encrypts the password and sends only the encrypted form.
 */
package mail139.umcsdk.net;

import android.content.Context;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import mail139.umcsdk.framework.net.IReceiverListener;

/**
 * Signs in: the password goes RSA-encrypted with the public key (hex modulus and exponent) the gateway handed out.
 */
public class GetKsEntity extends BaseRequest {
    private final String sessionID;
    private final String password;
    private final String modulus;
    private final String authType;
    private final String exponent;

    public GetKsEntity(Context context, String sessionID, String password, String modulus, String authType,
                       String exponent, IReceiverListener listener) {
        super(context, listener);
        this.sessionID = sessionID;
        this.password = password;
        this.modulus = modulus;
        this.authType = authType;
        this.exponent = exponent;
        buildUrl();
    }

    private String encryptedPassword() {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding limits the input to the key size minus 11 bytes (117 bytes for a
            // 1024-bit key) and makes each encryption differ. NO_WRAP keeps the Base64 on one
            // line.
            return Base64.encodeToString(cipher.doFinal(password.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt with the gateway's key", e);
        }
    }

    @Override
    protected void buildUrl() {
        // encryptedPassword runs here, so a bad key makes the constructor throw instead of
        // reaching the listener.
        build("UAGetKs", "sessionid", sessionID, "password", encryptedPassword(), "authtype", authType);
    }
}
