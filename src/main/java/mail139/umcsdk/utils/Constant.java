package mail139.umcsdk.utils;

public class Constant {
    private static final String SERVER = "https://sso-gateway.example:19090";
    private static final String TEST_SERVER = "https://sso-gateway-test.example:19090";
    /** The gateway's number and port for the free-login data SMS. */
    static final String SMS_GATEWAY = "10658139";
    static final short SMS_PORT = 16999;

    private static boolean testMode;

    public static void setTestMode(boolean isTest) {
        testMode = isTest;
    }

    /** The sign-in gateway: the mail139.server setting when it is set, else the test or production one. */
    public static String getServerUrl() {
        return System.getProperty("mail139.server", testMode ? TEST_SERVER : SERVER);
    }
}
