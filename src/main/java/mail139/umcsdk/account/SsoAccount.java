/*
 * Wraps a JSONObject that describes a signed-in account. fromAnswer copies the fixed user-data
 * keys from a gateway answer and adds the auth type and package name. The getters read the result
 * back with optString, which gives an empty string for a missing key.
 */
package mail139.umcsdk.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in account and the user data the gateway issued for it.
 */
public class SsoAccount {
    /**
     * These keys are copied from the answer in this order; other keys in the answer are dropped.
     */
    private static final String[] USER_DATA = {"msisdn", "sessionid", "authtoken", "sptoken", "rskey", "rstime",
            "cauthtoken", "unisdk_api2"};

    private final JSONObject data;

    SsoAccount(JSONObject data) {
        this.data = data;
    }

    /**
     * The account a sign-in answer describes, for the app that asked.
     */
    public static SsoAccount fromAnswer(JSONObject answer, String authType, String packageName) {
        try {
            JSONObject data = new JSONObject().put("authtype", authType).put("package", packageName);
            for (String key : USER_DATA) {
                // optString stores "" when the answer lacks a key, so every listed key is present
                // afterwards.
                data.put(key, answer.optString(key));
            }
            return new SsoAccount(data);
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the wrapped object itself, so changes made through it change this account.
     */
    JSONObject toJson() {
        return data;
    }

    public String getAccountId() {
        // The account id and the user name both come from "msisdn".
        return data.optString("msisdn");
    }

    public String getUserName() {
        return data.optString("msisdn");
    }

    public String getPackageName() {
        return data.optString("package");
    }

    String get(String key) {
        return data.optString(key);
    }
}
