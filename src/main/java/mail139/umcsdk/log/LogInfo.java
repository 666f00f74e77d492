/*
 * Holds one operation-log entry as a map from field name to string value. It is filled through the
 * package-private, chainable set and read through one getter per field. set stores null as "" and
 * get reads a missing key as "", so no getter ever returns null. StatReporter fills each entry and
 * hands it to the log request.
 */
package mail139.umcsdk.log;

import java.util.HashMap;
import java.util.Map;

/**
 * One operation log entry; a value never set reads as "".
 */
public class LogInfo {
    /**
     * The key strings used by the set callers must match the getters exactly; a name misspelt in
     * set is stored but never read back.
     */
    private final Map<String, String> values = new HashMap<String, String>();

    LogInfo set(String name, String value) {
        values.put(name, value == null ? "" : value);
        // Returning this lets StatReporter build a whole entry in one chained expression.
        return this;
    }

    private String get(String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    public String getOperAction() { return get("operAction"); }
    public String getOperActionType() { return get("operActionType"); }
    public String getImsi() { return get("imsi"); }
    public String getImei() { return get("imei"); }
    public String getPageType() { return get("pageType"); }
    public String getLoginType() { return get("loginType"); }
    public String getAuthType() { return get("authType"); }
    public String getNetworkType() { return get("networkType"); }
    public String getAccount() { return get("account"); }
    public String getClientId() { return get("clientId"); }
    public String getStatus() { return get("status"); }
    public String getSpeed() { return get("speed"); }
    public String getAuthStartTime() { return get("authStartTime"); }
    public String getAuthEndTime() { return get("authEndTime"); }
    public String getInitStatus() { return get("initStatus"); }
    public String getServiceId() { return get("serviceId"); }
    public String getExpertAccredit() { return get("expertAccredit"); }
    public String getServerTime() { return get("serverTime"); }
    public String getResultCode() { return get("resultCode"); }
    public String getOpDesc() { return get("opDesc"); }
    public String getSmsStatus() { return get("smsStatus"); }
    public String getSmsDesc() { return get("smsDesc"); }
}
