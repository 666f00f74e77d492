package cn.evledex.maillauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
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

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String error() {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("errorDialog");
        return dialog == null ? null : dialog.getArguments().getString("message");
    }

    private void awaitMailbox() throws Exception {
        Await.until(() -> screen.isFinishing());
        Intent mailbox = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), mailbox.getComponent().getClassName());
        assertTrue(mailbox.getStringExtra("url").startsWith(server.url() + "/mail/box?sid="));
    }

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
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        awaitMailbox();
        assertEquals("alice", app.getSharedPreferences("account", 0).getString("account", null));
        assertEquals("alice", app.getSharedPreferences("account", 0).getString("pushUid", null));
        Await.until(() -> server.calls("automail/bind").size() == 1);
        assertEquals(PHONE, server.calls("automail/bind").get(0).get("uid"));
    }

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
        click(R.id.btn_login);
        Await.until(() -> "用户名或密码错误".equals(error()));
        assertEquals(View.GONE, view(R.id.rl_verifycode).getVisibility());
    }

    @Test
    public void fiveFailuresAskForThePictureCode() throws Exception {
        open();
        type(R.id.edt_account, "alice");
        type(R.id.edt_password, "wrong1");
        for (int i = 1; i <= 5; i++) {
            click(R.id.btn_login);
            final int count = i;
            Await.until(() -> server.calls("mail/login").size() == count && error() != null);
        }
        Await.until(() -> server.calls("mail/verifycode").size() == 1);
        assertEquals(View.VISIBLE, view(R.id.rl_verifycode).getVisibility());
        Await.until(() -> ((ImageView) view(R.id.img_valifycodepic)).getDrawable().getIntrinsicWidth() == 80);

        click(R.id.txt_refresh_valifycodepic);
        Await.until(() -> server.calls("mail/verifycode").size() == 2);
        Await.settle();
        type(R.id.edt_password, "secret1");
        type(R.id.edt_msgvalifycode, server.pictureCode(server.calls("mail/verifycode").get(1).get("agentid")));
        click(R.id.btn_login);
        awaitMailbox();
    }
}
