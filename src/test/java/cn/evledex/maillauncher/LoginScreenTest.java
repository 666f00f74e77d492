/*
 * Exercises MainActivity, the login screen, under Robolectric against a server holding one account
 * tied to the phone's number and IMSI. The helpers make steps as synchronous as they can: click
 * and error idle the main looper so that posted dialogs and fragments exist before they are read,
 * online swaps the active network, remember writes the stored account, and awaitMailbox waits for
 * the screen to finish into the mailbox page. The tests cover password, picture-code, SMS-code and
 * one-tap logins with their errors, the register and forgotten-password pages, form controls, the
 * back key and push binding.
 */
package cn.evledex.maillauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.api.MailLoginManager;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.maillauncher.widget.LoadingDialog;
import cn.evledex.pns.sdk.PushManager;

import java.time.Duration;
import java.util.Collections;

import mail139.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private static final String PHONE = "13800138000";
    private static final String IMSI = "460001234567890";
    private StandInServer server;
    private Application app;
    private MainActivity screen;

    /**
     * A ready SIM with the IMSI, phone-state and SMS permissions, and a connected Wi-Fi network
     * form the baseline; tests take one away to see the matching error.
     */
    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.addAccount(PHONE, "alice", "secret1", IMSI);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(IMSI);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        online(true);
        // failCount is static and carries across tests in one run; resetting it keeps
        // fiveFailuresAskForThePictureCode counting from zero.
        MailLoginManager.failCount = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * firstRun false matters: without it, opening the screen wipes the stored account, as
     * theFirstRunForgetsOldAccounts shows.
     */
    private void remember(String account, String password) {
        app.getSharedPreferences("account", 0).edit().putBoolean("firstRun", false)
                .putString("account", account).putString("password", password).apply();
    }

    private MainActivity open(Intent intent) {
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return screen;
    }

    private MainActivity open() {
        return open(new Intent(app, MainActivity.class));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) screen.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Idling the main looper runs what the click posted, so UI-thread results are visible to the
     * next line.
     */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first because showing a DialogFragment commits asynchronously. Every error is read
     * from the fragment tagged errorDialog, so successive errors come through that one tag; null
     * means no dialog.
     */
    private String error() {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("errorDialog");
        return dialog == null ? null : dialog.getArguments().getString("message");
    }

    /** Answers the session id of the mailbox that the login opened. */
    private String awaitMailbox() throws Exception {
        Await.until(() -> screen.isFinishing());
        // Taking the intent removes it, so later checks see only newer starts.
        Intent mailbox = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), mailbox.getComponent().getClassName());
        assertTrue(mailbox.getStringExtra("url").startsWith(server.url() + "/mail/box?sid="));
        // For a url of server.url() + "/mail/box?sid=" + sid, dropping the prefix's length of
        // characters leaves just the sid.
        return mailbox.getStringExtra("url").substring((server.url() + "/mail/box?sid=").length());
    }

    /**
     * A remembered account fills both fields, and the push service starts on open; the SMS panel
     * begins hidden.
     */
    @Test
    public void theScreenOpensWithTheRememberedAccount() {
        remember("alice", "secret1");
        open();
        assertEquals("139邮箱 v1.0", ((TextView) view(R.id.text_version)).getText().toString());
        assertEquals("@139.com", ((TextView) view(R.id.txt_mailType)).getText().toString());
        assertEquals("alice", ((EditText) view(R.id.edt_account)).getText().toString());
        assertEquals("secret1", ((EditText) view(R.id.edt_password)).getText().toString());
        assertTrue(PushManager.getInstance(app).isStarted());
        assertEquals(View.GONE, view(R.id.view_sms_login).getVisibility());
    }

    /**
     * With no firstRun stored, opening clears the fields and removes the stored account key, so it
     * reads back null rather than "".
     */
    @Test
    public void theFirstRunForgetsOldAccounts() {
        app.getSharedPreferences("account", 0).edit().putString("account", "alice").putString("password", "secret1").apply();
        open();
        assertEquals("", ((EditText) view(R.id.edt_account)).getText().toString());
        assertNull(app.getSharedPreferences("account", 0).getString("account", null));
    }

    @Test
    public void aPasswordLoginOpensTheMailboxAndBindsPush() throws Exception {
        open();
        type(R.id.edt_account, "alice");
        type(R.id.edt_password, "secret1");
        click(R.id.btn_login);
        // The loading dialog appears on the click itself, before the server answers.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        String sid = awaitMailbox();
        // No log line may contain the session id; passing the message as assertion text shows
        // which line held it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(sid));
        }
        assertEquals("alice", app.getSharedPreferences("account", 0).getString("account", null));
        assertEquals("alice", app.getSharedPreferences("account", 0).getString("pushUid", null));
        Await.until(() -> server.calls("automail/bind").size() == 1);
        // The bind uses the account's phone number as uid, although the login typed the name.
        assertEquals(PHONE, server.calls("automail/bind").get(0).get("uid"));
    }

    /**
     * Each step fixes the field the last error named and runs into the next check, which fixes
     * their order: account, password, number format, password equal to account, network, then the
     * server's verdict.
     */
    @Test
    public void passwordLoginErrors() throws Exception {
        open();
        click(R.id.btn_login);
        assertEquals("请输入别名或手机号码", error());
        type(R.id.edt_account, "12345");
        click(R.id.btn_login);
        assertEquals("请输入邮箱密码", error());
        type(R.id.edt_password, "secret1");
        click(R.id.btn_login);
        assertEquals("请输入正确的手机号码", error());
        type(R.id.edt_account, "alice1");
        type(R.id.edt_password, "alice1");
        click(R.id.btn_login);
        assertEquals("密码不能与账号相同", error());

        online(false);
        type(R.id.edt_password, "wrong1");
        click(R.id.btn_login);
        assertEquals("网络不可用，请检查网络设置", error());
        online(true);
        // Back online, the same wrong password reaches the server; a single failure still leaves
        // the picture-code row hidden.
        click(R.id.btn_login);
        Await.until(() -> "用户名或密码错误".equals(error()));
        assertEquals(View.GONE, view(R.id.rl_verifycode).getVisibility());
    }

    /**
     * Each click waits for failCount to reach its own number, so the five failures are counted one
     * at a time instead of racing. The fifth fetches one picture code and shows its row, and the
     * image must replace the placeholder drawable.
     */
    @Test
    public void fiveFailuresAskForThePictureCode() throws Exception {
        open();
        type(R.id.edt_account, "alice");
        type(R.id.edt_password, "wrong1");
        ImageView picture = view(R.id.img_valifycodepic);
        Drawable placeholder = picture.getDrawable();
        for (int i = 1; i <= 5; i++) {
            click(R.id.btn_login);
            final int count = i;
            Await.until(() -> MailLoginManager.failCount == count);
        }
        Await.until(() -> server.calls("mail/verifycode").size() == 1);
        assertEquals(View.VISIBLE, view(R.id.rl_verifycode).getVisibility());
        Await.until(() -> picture.getDrawable() != placeholder);

        Drawable first = picture.getDrawable();
        // Refreshing fetches a second code, so the code typed is the one for the second request's
        // agentid; the first picture no longer counts.
        click(R.id.txt_refresh_valifycodepic);
        Await.until(() -> picture.getDrawable() != first);
        type(R.id.edt_password, "secret1");
        type(R.id.edt_msgvalifycode, server.pictureCode(server.calls("mail/verifycode").get(1).get("agentid")));
        click(R.id.btn_login);
        awaitMailbox();
    }

    private String prefs(String key) {
        return app.getSharedPreferences("account", 0).getString(key, null);
    }

    /**
     * Once a code is sent, the link is disabled and counts down from 60 seconds; idling the main
     * looper for 3 seconds shows 57, so it ticks once a second on that looper. Logging in with the
     * server's code stores the phone number.
     */
    @Test
    public void anSmsCodeLogsIn() throws Exception {
        open();
        click(R.id.btn_sms_login_type);
        assertEquals(View.VISIBLE, view(R.id.view_sms_login).getVisibility());
        type(R.id.edit_phone_number, PHONE);
        click(R.id.text_get_sms_code);
        Await.until(() -> "短信验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        TextView getCode = view(R.id.text_get_sms_code);
        assertFalse(getCode.isEnabled());
        assertEquals("60秒后重试", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("57秒后重试", getCode.getText().toString());

        type(R.id.edit_sms_code, server.lastSmsCode(PHONE));
        click(R.id.btn_sms_login);
        awaitMailbox();
        assertEquals(PHONE, prefs("phoneNumber"));
    }

    /**
     * The second account is added with no name and no IMSI. Errors come in order: empty number,
     * bad format, a number with no mailbox, then a repeat request within a minute. The no-mailbox
     * request still reaches the server, so two smscode calls mark the member's code as sent.
     */
    @Test
    public void smsCodeErrors() throws Exception {
        server.addAccount("13900139000", null, "secret2", null);
        open();
        click(R.id.btn_sms_login_type);
        click(R.id.text_get_sms_code);
        assertEquals("请输入手机号码", error());
        type(R.id.edit_phone_number, "12345");
        click(R.id.text_get_sms_code);
        assertEquals("请输入正确的手机号码", error());
        type(R.id.edit_phone_number, "13700000000");
        click(R.id.text_get_sms_code);
        Await.until(() -> "该手机号码不是139邮箱用户".equals(error()));
        type(R.id.edit_phone_number, "13900139000");
        click(R.id.text_get_sms_code);
        Await.until(() -> server.calls("mail/smscode").size() == 2);
        click(R.id.text_get_sms_code);
        Await.until(() -> "获取验证码太频繁，请1分钟后再试".equals(error()));

        // Picks a code sure to differ from the one sent: "111111" if the real code is "000000",
        // else "000000".
        type(R.id.edit_sms_code, "000000".equals(server.lastSmsCode("13900139000")) ? "111111" : "000000");
        click(R.id.btn_sms_login);
        Await.until(() -> "短信验证码错误，请重新输入".equals(error()));

        click(R.id.text_login_cancle);
        assertEquals(View.GONE, view(R.id.transparent_view).getVisibility());
    }

    /**
     * The one-tap button logs in through the data SMS, and the stored umcToken equals the phone
     * number. The sent PendingIntent was created from the application context, not the activity.
     */
    @Test
    public void oneTapLoginUsesThePhonesOwnNumber() throws Exception {
        open();
        click(R.id.btn_umc_auto_login);
        awaitMailbox();
        assertEquals(PHONE, prefs("umcToken"));
        PendingIntent smsSent = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams().getSentIntent();
        assertSame(app, shadowOf(smsSent).getSavedContext());
    }

    /**
     * With the SIM absent, one-tap login ends in an error dialog and the screen stays open.
     */
    @Test
    public void aFailedOneTapLoginSaysWhy() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        open();
        click(R.id.btn_umc_auto_login);
        Await.until(() -> "自动登陆不可用".equals(error()));
        assertFalse(screen.isFinishing());
    }

    /**
     * The register and forgotten-password links open WebViewActivity with urls ending optype=2 and
     * optype=10, and the web page loads exactly the url it was passed. Offline, the register link
     * only shows the network error and starts nothing.
     */
    @Test
    public void registerAndForgottenPasswordOpenTheirPages() {
        open();
        click(R.id.text_register);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").endsWith("optype=2&_fv=66"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        click(R.id.txt_toforgetpasswordpage);
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("optype=10&_fv=66"));

        online(false);
        click(R.id.text_register);
        assertEquals("网络不可用，请检查网络设置", error());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Login is clickable only when both fields are filled, and its background switches between the
     * selector and the disabled drawable with it. The eye icon toggles the password between
     * visible and hidden text types; one click on the save-password box turns it off, so it starts
     * on.
     */
    @Test
    public void formControls() {
        open();
        Button login = view(R.id.btn_login);
        type(R.id.edt_account, "alice");
        assertFalse(login.isClickable());
        type(R.id.edt_password, "secret1");
        assertTrue(login.isClickable());
        assertEquals(R.drawable.selector_login, shadowOf(login.getBackground()).getCreatedFromResId());
        click(R.id.img_password_clear);
        assertEquals("", ((EditText) view(R.id.edt_password)).getText().toString());
        assertFalse(login.isClickable());
        assertEquals(R.drawable.cx_login_unable, shadowOf(login.getBackground()).getCreatedFromResId());
        click(R.id.img_account_clear);
        assertEquals("", ((EditText) view(R.id.edt_account)).getText().toString());

        click(R.id.img_seepassword);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) view(R.id.edt_password)).getInputType());
        click(R.id.img_seepassword);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) view(R.id.edt_password)).getInputType());
        click(R.id.img_savepassword);
        assertEquals(R.mipmap.cx_check_off, shadowOf(((ImageView) view(R.id.img_savepassword)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Calls onKeyDown directly, so only the activity's own key handling runs.
     */
    private void back() {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Three presses: the first closes the SMS panel, the second only shows the exit toast, and the
     * third finishes the screen.
     */
    @Test
    public void backClosesTheSmsPanelThenExitsOnASecondPress() {
        open();
        click(R.id.btn_sms_login_type);
        back();
        assertEquals(View.GONE, view(R.id.transparent_view).getVisibility());
        assertFalse(screen.isFinishing());
        back();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        back();
        assertTrue(screen.isFinishing());
    }

    /**
     * Opened with the cfn extra, the screen logs in again only when the stored lastLoginTime, kept
     * as a string of milliseconds, is old enough: a time of now sends no login request, while one
     * an hour back opens the mailbox.
     */
    @Test
    public void aNotificationLogsInAgainOnceTheLastLoginExpired() throws Exception {
        remember("alice", "secret1");
        app.getSharedPreferences("account", 0).edit().putString("lastLoginTime", String.valueOf(System.currentTimeMillis())).apply();
        open(new Intent(app, MainActivity.class).putExtra("cfn", true));
        Await.settle();
        assertEquals(0, server.calls("mail/login").size());

        app.getSharedPreferences("account", 0).edit().putString("lastLoginTime", String.valueOf(System.currentTimeMillis() - 3600000L)).apply();
        open(new Intent(app, MainActivity.class).putExtra("cfn", true));
        awaitMailbox();
    }

    /**
     * The previous push uid maps through account_uids to the phone number; logging in as another
     * account unbinds that number, last in the unbound list, and sets the static unbindingPush
     * flag.
     */
    @Test
    public void anotherAccountsLoginUnbindsThePreviousUid() throws Exception {
        server.addAccount("13900139000", "bobby", "secret2", null);
        remember("alice", "secret1");
        app.getSharedPreferences("account", 0).edit().putString("pushUid", "alice").apply();
        app.getSharedPreferences("account_uids", 0).edit().putString("alice", PHONE).apply();
        open();
        type(R.id.edt_account, "bobby");
        type(R.id.edt_password, "secret2");
        click(R.id.btn_login);
        awaitMailbox();
        java.util.List<String> unbound = PushManager.getInstance(app).getUnboundUids();
        assertEquals(PHONE, unbound.get(unbound.size() - 1));
        assertTrue(MailLauncherApplication.unbindingPush);
    }
}
