package cn.evledex.automail.login.callback;

public interface LoginStatusCallback {
    /**
     * @param isUseAw  the SIM's user is signed in to 139 mail
     * @param isConfig the SIM's user has already configured the mailbox
     */
    void onLoginStatus(boolean requestSucc, String resultStr, String errorMsg, boolean isUseAw, boolean isConfig);
}
