/*
 * Drives the UMCSDK instance returned by getInstance against a StandInServer, under Robolectric
 * with shadowed telephony, connectivity, permissions and SMS. A new server is started for each
 * test. Each test makes SDK calls, waits for the callback through an Answer, and checks the
 * callback arguments, the requests the server recorded by path, and the stored accounts. setUp
 * rebuilds the server account and device state, and tearDown unregisters the SDK's receivers from
 * the application before stopping the server.
 */
package mail139.umcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.evledex.automail.config.LocalConfigStore;
import cn.evledex.automail.ui.activity.AlertActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.broadcastreceiver.SmsSendReceiver;
import mail139.umcsdk.interfaces.*;
import mail139.umcsdk.utils.Logger;
import mail139.umcsdk.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;
import testsupport.Answer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class UmcSdkTest {
    private static final String PHONE = "13800138000";
    private static final String IMSI = "460001234567890";
    private final UMCSDK sdk = UMCSDK.getInstance();
    private StandInServer server;
    private StandInServer.Account user;
    private Application app;
    private TelephonyManager tm;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The account's IMSI is the same value that the shadowed TelephonyManager reports as its
        // subscriber id below.
        user = server.addAccount(PHONE, "alice", "secret1", IMSI);
        app = RuntimeEnvironment.getApplication();
        // Reading phone state and sending SMS are granted by default; some tests deny them to
        // reach their error codes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(IMSI);
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // The default network is Wi-Fi with no APN.
        network(ConnectivityManager.TYPE_WIFI, null);
    }

    @After
    public void tearDown() {
        sdk.unRegisterReceiver(app);
        server.stop();
    }

    /**
     * Sets the active network. A negative type leaves no active network; any other type gives a
     * connected network of that type whose extra info carries the APN name, such as cmwap or
     * cmnet.
     */
    private void network(int type, String apn) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        if (info != null) {
            shadowOf(info).setExtraInfo(apn);
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Starts a login and blocks on the callback, returning its arguments in order. In these tests
     * index 0 is the success flag, index 1 the result code and index 3 the account's phone number.
     */
    private Object[] login(String account, String password, String type) throws Exception {
        Answer<CallbackGetAuthToken> answer = Answer.of(CallbackGetAuthToken.class);
        sdk.login(app, account, password, type, answer.callback);
        return answer.await();
    }

    /** Signs in and answers the session id. */
    private String signIn() throws Exception {
        // The session id is read from index 4 of the callback arguments.
        return (String) login(PHONE, "secret1", UMCSDK.LOGIN_TYPE_PASSWORD)[4];
    }

    private Object[] autoLogin() throws Exception {
        Answer<CallbackGetAuthToken> answer = Answer.of(CallbackGetAuthToken.class);
        sdk.autoLogin(app, answer.callback);
        return answer.await();
    }

    /**
     * Lists the authtype parameter of every UAGetKs request the server received, in order, so a
     * test can see which login routes were tried.
     */
    private List<String> authTypes() {
        List<String> types = new ArrayList<String>();
        for (Map<String, String> call : server.calls("umc/UAGetKs")) {
            types.add(call.get("authtype"));
        }
        return types;
    }

    @Test
    public void initRecordsTheStartAndStartsTheActivationSdk() throws Exception {
        sdk.init(app);
        assertEquals(IMSI, LocalConfigStore.getInstance().getImsi(app));
        // The operation log arrives asynchronously, so the test polls until the server has
        // received an entry.
        Await.until(() -> !server.calls("umc/UAUserOperLogNotify").isEmpty());
        assertEquals("init", server.calls("umc/UAUserOperLogNotify").get(0).get("operaction"));
        try {
            sdk.init(null);
            throw new AssertionError("init without a context");
        } catch (RuntimeException expected) {
            assertEquals("you must call getInstance method first", expected.getMessage());
        }
        sdk.setDebugMode(false);
        assertFalse(Logger.enabled);
        sdk.setDebugMode(true);
        // The server property is removed while isTest(true) is checked, so the expected test URL
        // comes from isTest alone. The property is put back afterwards, along with isTest(false).
        String server = System.clearProperty("mail139.server");
        sdk.isTest(true);
        assertTrue(mail139.umcsdk.utils.Constant.getServerUrl().contains("test"));
        sdk.isTest(false);
        System.setProperty("mail139.server", server);
    }

    @Test
    public void loginStoresTheAccountAndAnswersItsTokens() throws Exception {
        // Signing in by user name still reports the phone number at index 3, and stores one
        // account under that number.
        Object[] ok = login("alice", "secret1", UMCSDK.LOGIN_TYPE_PASSWORD);
        assertEquals(true, ok[0]);
        assertEquals(PHONE, ok[3]);
        assertNotNull(ok[5]);
        assertEquals(1, sdk.getAccountNumber(app));
        assertEquals(PHONE, sdk.getLastAccount(app).getAccountId());

        // A wrong password gives result code 103 and an empty account name gives 807. normalLogin
        // reports through CallbackLogin instead.
        assertEquals("103", login(PHONE, "wrong", UMCSDK.LOGIN_TYPE_PASSWORD)[1]);
        Answer<CallbackLogin> normal = Answer.of(CallbackLogin.class);
        sdk.normalLogin(app, "alice", "secret1", normal.callback);
        assertEquals(true, normal.await()[0]);
        assertEquals("807", login("", "secret1", UMCSDK.LOGIN_TYPE_PASSWORD)[1]);
    }

    @Test
    public void aBusyGatewayIsAskedAgainAtMostTwice() throws Exception {
        // Three busy answers cover the first request and both retries. The login therefore gives
        // up with 212 after exactly three UAGetPubKey requests.
        server.busyAnswers = 3;
        assertEquals("212", login(PHONE, "secret1", UMCSDK.LOGIN_TYPE_PASSWORD)[1]);
        assertEquals(3, server.calls("umc/UAGetPubKey").size());
    }

    @Test
    public void autoLoginUsesTheStoredAccountWhileItsTokenHolds() throws Exception {
        signIn();
        Object[] ok = autoLogin();
        assertEquals(true, ok[0]);
        assertEquals("autoLoginFromAccount success", ok[2]);
        assertEquals(PHONE, ok[3]);
        // Exactly one UAVerifyToken request shows that the stored token was checked with the
        // server once.
        assertEquals(1, server.calls("umc/UAVerifyToken").size());
    }

    @Test
    public void aRejectedTokenFallsBackByNetwork() throws Exception {
        signIn();
        // With the session ended on the server and no SIM, the test expects code 888 and no stored
        // account left.
        server.endSessions();
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("888", autoLogin()[1]);
        assertEquals(0, sdk.getAccountNumber(app));

        // On a cmwap mobile network with the gateway enabled, the fallback succeeds. The authtype
        // list holds the sign-in's request, 1, then the WAP one, 3.
        network(ConnectivityManager.TYPE_MOBILE, "cmwap");
        server.wapGateway = true;
        assertEquals(true, autoLogin()[0]);
        assertEquals("[1, 3]", authTypes().toString());

        network(ConnectivityManager.TYPE_MOBILE, "cmnet");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // On cmnet the stored accounts are cleared first. The next route gives 808 without
        // SEND_SMS and 809 without a subscriber id; with both present it succeeds and adds
        // authtype 4.
        sdk.clear(app);
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        assertEquals("808", autoLogin()[1]);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        shadowOf(tm).setSubscriberId(null);
        assertEquals("809", autoLogin()[1]);
        shadowOf(tm).setSubscriberId(IMSI);
        assertEquals(true, autoLogin()[0]);
        assertEquals("[1, 3, 4]", authTypes().toString());

        // With no active network at all, the result is 801.
        network(-1, null);
        assertEquals("801", autoLogin()[1]);
    }

    @Test
    public void aWapLoginAnswered113IsRetriedBySms() throws Exception {
        // Without wapGateway set, the WAP attempt (authtype 3) is expected to get 113 and be
        // retried by SMS (authtype 4), which succeeds.
        Answer<CallbackGetAuthToken> answer = Answer.of(CallbackGetAuthToken.class);
        sdk.autoLoginByType(app, UMCSDK.LOGIN_TYPE_WAP, answer.callback);
        assertEquals(true, answer.await()[0]);
        assertEquals("[3, 4]", authTypes().toString());
    }

    private Answer<CallbackFreeLogin> freeLogin() {
        Answer<CallbackFreeLogin> answer = Answer.of(CallbackFreeLogin.class);
        sdk.freeLogin(app, answer.callback);
        return answer;
    }

    @Test
    public void freeLoginSendsTheSmsAndCachesItsToken() throws Exception {
        Answer<CallbackFreeLogin> sent = freeLogin();
        SmsManager sms = SmsManager.getDefault();
        assertNotNull(shadowOf(sms).getLastSentDataMessageParams());
        // The token is read from the extras of the sent-intent that the SDK attached to the data
        // SMS. Broadcasting sent_sms_action with RESULT_OK and that token reports the SMS as sent.
        String token = shadowOf(shadowOf(sms).getLastSentDataMessageParams().getSentIntent()).getSavedIntent().getStringExtra("token");
        app.sendOrderedBroadcast(new Intent("sent_sms_action").putExtra("token", token), null, null, null, Activity.RESULT_OK, null, null);
        Object[] ok = sent.await();
        assertEquals("onSuccess", sent.method());
        assertEquals(IMSI, ok[3]);
        // The token is cached in preferences under KEY_IMSI followed by the IMSI.
        assertEquals(token, PreferenceUtils.getInstance().getString(app, "KEY_IMSI" + IMSI));

        // With the SIM absent, a second free login still succeeds, with code 000 from the cache.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Answer<CallbackFreeLogin> cached = freeLogin();
        assertEquals("onSuccess", cached.method());
        assertEquals("000", cached.await()[1]);

        // After unRegisterReceiver, no SmsSendReceiver may remain among the application's
        // registered receivers.
        sdk.unRegisterReceiver(app);
        for (Object receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(((org.robolectric.shadows.ShadowApplication.Wrapper) receiver).broadcastReceiver instanceof SmsSendReceiver);
        }
    }

    @Test
    public void freeLoginErrors() throws Exception {
        shadowOf(tm).setSubscriberId(null);
        // For CallbackFreeLogin the result code is at index 0: "error" without a subscriber id,
        // 805 with no SIM and 808 without SEND_SMS.
        assertEquals("error", freeLogin().await()[0]);
        shadowOf(tm).setSubscriberId(IMSI);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("805", freeLogin().await()[0]);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        assertEquals("808", freeLogin().await()[0]);
    }

    @Test
    public void smsCodesAreSentAndChecked() throws Exception {
        Answer<CallbackSMSCode> sent = Answer.of(CallbackSMSCode.class);
        // The right code is the one the server recorded as last sent to the number; any other
        // code, such as x, gives 106.
        sdk.getSmsCode(app, PHONE, 1, sent.callback);
        assertEquals(true, sent.await()[0]);
        Answer<CallbackCheckSMSCode> wrong = Answer.of(CallbackCheckSMSCode.class);
        sdk.checkSmsCode(app, PHONE, "x", wrong.callback);
        assertEquals("106", wrong.await()[1]);
        Answer<CallbackCheckSMSCode> right = Answer.of(CallbackCheckSMSCode.class);
        sdk.checkSmsCode(app, PHONE, server.lastSmsCode(PHONE), right.callback);
        assertEquals(true, right.await()[0]);
    }

    @Test
    public void sessionCallsNeedALiveSession() throws Exception {
        String sid = signIn();
        Answer<CallbackRegister> register = Answer.of(CallbackRegister.class);
        sdk.register(app, sid, "1", PHONE, register.callback);
        assertEquals(true, register.await()[0]);
        Answer<CallbackRegister> open = Answer.of(CallbackRegister.class);
        // An unknown session id gives 103, the same code as a wrong password.
        sdk.openBusiness(app, "no-such-session", PHONE, open.callback);
        assertEquals("103", open.await()[1]);

        Answer<CallbackModifyPassword> modify = Answer.of(CallbackModifyPassword.class);
        sdk.modifyPassword(app, sid, PHONE, "secret2", modify.callback);
        assertEquals(true, modify.await()[0]);
        // The change is checked on the server's own account record.
        assertEquals("secret2", user.password);

        Answer<CallbackUserInfo> info = Answer.of(CallbackUserInfo.class);
        sdk.queryUserInfo(app, sid, info.callback);
        // This local array hides the user field for the rest of the method. Its indexes 3 to 5
        // hold the phone number, user name and mail address.
        Object[] user = info.await();
        assertEquals(PHONE, user[3]);
        assertEquals("alice", user[4]);
        assertEquals(PHONE + "@139.com", user[5]);
    }

    @Test
    public void artifactsOpenTheBrowser() throws Exception {
        String sid = signIn();
        Answer<CallbackGetArtifact> artifact = Answer.of(CallbackGetArtifact.class);
        sdk.getArtifact(app, sid, PHONE, artifact.callback);
        Object[] got = artifact.await();
        assertEquals(true, got[0]);
        assertEquals(PHONE, got[1]);

        final List<Object> results = new ArrayList<Object>();
        // toBrowser reports through a Handler on the main looper, with msg.obj set to success or
        // error. The results are therefore collected in handleMessage and polled for.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.obj);
            }
        };
        sdk.toBrowser(app, sid, PHONE, handler);
        Await.until(() -> results.size() == 1);
        assertEquals("success", results.get(0));
        String url = shadowOf(app).getNextStartedActivity().getDataString();
        // The browser URL must carry the session id as passid, plus artifact and check parameters.
        assertTrue(url.startsWith(server.url() + "/SSOInterface/PassIDSSOLogin?optype=3&sourceid=10&passid=" + sid));
        assertTrue(url.contains("&artifact=") && url.contains("&check="));
        sdk.toBrowser(app, "no-such-session", PHONE, handler);
        Await.until(() -> results.size() == 2);
        assertEquals("error", results.get(1));
    }

    @Test
    public void qrCodesAreVerifiedThenConfirmed() throws Exception {
        String sid = signIn();
        String code = server.newQrCode();
        Answer<CallbackQrCodeVertify> verify = Answer.of(CallbackQrCodeVertify.class);
        sdk.qrCodeVertify(app, sid, PHONE, code, verify.callback);
        assertEquals(true, verify.await()[0]);
        Answer<CallbackQrCodeConfirm> confirm = Answer.of(CallbackQrCodeConfirm.class);
        sdk.qrCodeConfirm(app, sid, PHONE, code, true, confirm.callback);
        assertEquals(true, confirm.await()[0]);
        // Confirming with true leaves the code in the allowed state for this phone. Verifying the
        // same code again then gives 108.
        assertEquals("allowed:" + PHONE, server.qrCodeState(code));
        Answer<CallbackQrCodeVertify> again = Answer.of(CallbackQrCodeVertify.class);
        sdk.qrCodeVertify(app, sid, PHONE, code, again.callback);
        assertEquals("108", again.await()[1]);
    }

    @Test
    public void storedAccounts() throws Exception {
        // The second account has no user name or IMSI. After it signs in, the last account's user
        // name reads as its number.
        server.addAccount("13900139000", null, "secret2", null);
        signIn();
        login("13900139000", "secret2", UMCSDK.LOGIN_TYPE_PASSWORD);
        assertEquals(2, sdk.getAccountNumber(app));
        assertEquals(2, sdk.getAllAccounts(app).size());
        assertEquals(2, sdk.getAccountsByPackageName(app, app.getPackageName()).size());
        assertEquals(0, sdk.getAccountsByPackageName(app, "other.app").size());
        assertEquals("13900139000", sdk.getLastAccount(app).getUserName());
        // Logging out one number leaves the other as the first stored account; logOut without a
        // number leaves no last account.
        sdk.logOut(app, "13900139000");
        assertEquals(PHONE, ((SsoAccount) sdk.getAllAccounts(app).get(0)).getAccountId());
        sdk.logOut(app);
        assertNull(sdk.getLastAccount(app));
        signIn();
        sdk.clear(app);
        assertEquals(0, sdk.getAccountNumber(app));
    }

    @Test
    public void appInfo() {
        assertEquals("launcher", sdk.getChannel(app));
        assertEquals("10", sdk.getSourceId(app));
        assertEquals("1.0", sdk.getVersionName(app));
        assertEquals(1, sdk.getPkgVersionNo(app));
        assertEquals("2.0", sdk.getVersionNo());
    }

    @Test
    public void nativeMailCallsReachTheActivationSdk() throws Exception {
        // Each native-mail call acts asynchronously, so every step polls. The message pull must
        // reach automail/messages, the dialog must start AlertActivity, and the notify call must
        // post notification 200.
        sdk.nativeMailPullMessage(app, null);
        Await.until(() -> server.calls("automail/messages").size() == 1);
        sdk.nativeMailShowConfigDialog(app, UMCSDK.DIALOG_POWER_ON);
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(AlertActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        sdk.nativeMailShowConfigNotify(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until(() -> shadowOf(nm).getNotification(200) != null);
    }

    @Test
    public void theCallbacksReportToTheOperationLog() throws Exception {
        signIn();
        // The log entries arrive asynchronously, so at least three are awaited. Each must carry a
        // 32-character code.
        Await.until(() -> server.calls("umc/UAUserOperLogNotify").size() >= 3);
        List<String> actions = new ArrayList<String>();
        for (Map<String, String> call : server.calls("umc/UAUserOperLogNotify")) {
            actions.add(call.get("operaction"));
            assertEquals(32, call.get("code").length());
        }
        assertTrue(actions.containsAll(java.util.Arrays.asList("UAGetPubKey", "UAGetKs", "CallbackGetAuthToken")));
    }
}
