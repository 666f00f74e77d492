/*
 * Drives the activation side with system and app broadcasts under Robolectric, then checks what
 * follows: started activities, server calls, the stored IMSI and account, notifications and a
 * floating window. Each test starts a server with one account tied to the IMSI, and a SIM that
 * reports it. Work set off by a broadcast can finish later, so positive checks poll with
 * Await.until and negative ones run Await.settle before looking.
 */
package cn.evledex.automail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import cn.evledex.automail.api.ActionTracker;
import cn.evledex.automail.config.ConfigManager;
import cn.evledex.automail.config.LocalConfigStore;
import cn.evledex.automail.ui.activity.AlertActivity;
import cn.evledex.automail.ui.activity.LotteryActivity;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class ActivationReceiverTest {
    /**
     * Package-visible so PushHandlingTest registers its account against the same SIM.
     */
    static final String IMSI = "460001234567890";
    private StandInServer server;
    private StandInServer.Account user;
    private Application app;
    private ShadowApplication shadowApp;
    private TelephonyManager tm;

    /**
     * The granted permission lets the subscriber id be read; tests that need no SIM or another
     * operator change the shadow after this.
     */
    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        user = server.addAccount("13800138000", "alice", "secret1", IMSI);
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setSubscriberId(IMSI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Peeks rather than takes the next started activity, so polling leaves the intent in place for
     * a later getNextStartedActivity to read its flags.
     */
    private Callable<Boolean> started(final Class<?> activity) {
        return () -> {
            Intent next = shadowApp.peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(activity.getName());
        };
    }

    private Callable<Boolean> calls(final String name, final int count) {
        return () -> server.calls(name).size() >= count;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
    }

    /**
     * Settles first because a start issued after the broadcast returns would otherwise be missed;
     * taking the intent also consumes it.
     */
    private void assertNothingStarted() throws Exception {
        Await.settle();
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void bootOpensTheConfigurationDialog() throws Exception {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        Await.until(started(AlertActivity.class));
        // The mask tests only the new-task bit, which a start from a receiver's context needs;
        // other flags may be set too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowApp.getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(IMSI, LocalConfigStore.getInstance().getImsi(app));
    }

    /**
     * No IMSI is stored, so the first boot treats the SIM as new: with the change-card switch off
     * it opens nothing and clears the saved account. The second boot finds the IMSI known and
     * opens the dialog.
     */
    @Test
    public void aNewSimUsesTheChangeCardSwitchAndAKnownOneThePowerOnSwitch() throws Exception {
        LocalConfigStore.getInstance().saveAccount(app, "alice", "secret1", "13800138000");
        server.changeCardSwitch = false;
        ActionTracker.getInstance().syncState(app);
        // Waits until the synced config shows the switch off; booting earlier would be judged
        // against the old config.
        Await.until(() -> !ConfigManager.getInstance().getConfig(app).isChangeCardDialogEnabled());
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNothingStarted();
        // A null default tells a stored empty string apart from a removed key; clearing leaves the
        // key holding "".
        assertEquals("", app.getSharedPreferences("automail_local", 0).getString("account", null));

        broadcast(Intent.ACTION_BOOT_COMPLETED);
        Await.until(started(AlertActivity.class));
    }

    /**
     * The stored IMSI matches, so only the SIM's absence at boot holds the dialog back; the next
     * SIM event opens it once, and a repeated event opens nothing.
     */
    @Test
    public void bootWithoutASimLeavesTheDialogToTheNextSimEvent() throws Exception {
        LocalConfigStore.getInstance().saveImsi(app, IMSI);
        shadowOf(tm).setSubscriberId(null);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNothingStarted();

        shadowOf(tm).setSubscriberId(IMSI);
        broadcast("android.intent.action.SIM_STATE_CHANGED");
        Await.until(started(AlertActivity.class));
        // Takes the intent so the next check sees only new starts.
        shadowApp.getNextStartedActivity();

        broadcast("android.intent.action.SIM_STATE_CHANGED");
        assertNothingStarted();
    }

    /**
     * Three cases, each undone before the next: configured both locally and on the server, a
     * different operator code, and source id "24" in the manifest meta-data.
     */
    @Test
    public void noDialogForSourceId24AConfiguredUserOrAnotherOperator() throws Exception {
        LocalConfigStore.getInstance().setConfigured(app, true);
        user.configured = true;
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNothingStarted();
        LocalConfigStore.getInstance().setConfigured(app, false);
        user.configured = false;

        shadowOf(tm).setSimOperator("46001");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNothingStarted();
        shadowOf(tm).setSimOperator("46000");

        // Edits the meta-data in the package info that Robolectric's package manager serves, so
        // later lookups by the app see it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMC_SOURCE_ID", "24");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        broadcast("android.intent.action.SIM_STATE_CHANGED");
        assertNothingStarted();
    }

    /**
     * A stored IMSI that differs from the SIM's counts as a change: the dialog opens and the store
     * takes the current IMSI.
     */
    @Test
    public void aChangedSimOpensTheDialog() throws Exception {
        LocalConfigStore.getInstance().saveImsi(app, "460009999999999");
        broadcast("android.intent.action.SIM_STATE_CHANGED");
        Await.until(started(AlertActivity.class));
        assertEquals(IMSI, LocalConfigStore.getInstance().getImsi(app));
    }

    /**
     * Each action sends one report, so the call count goes from 1 to 2: clearing reports "8" and
     * drops the notified flag, and no-remind reports "12" and cancels notification 200, which
     * showConfigNotification posted.
     */
    @Test
    public void notificationActionsReportAndClear() throws Exception {
        LocalConfigStore.getInstance().markNotified(app);
        broadcast("auto_fill.intent.action.NOTIFICATION_CLEAR");
        Await.until(calls("automail/report", 1));
        assertEquals("8", server.calls("automail/report").get(0).get("value"));
        assertFalse(LocalConfigStore.getInstance().isNotified(app));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NativeMailActivationSDK.getInstance().showConfigNotification(app);
        assertNotNull(shadowOf(nm).getNotification(200));
        broadcast("auto_fill.intent.action.NOTIFICATION_NO_REMIND");
        Await.until(calls("automail/report", 2));
        assertEquals("12", server.calls("automail/report").get(1).get("value"));
        assertNull(shadowOf(nm).getNotification(200));
    }

    /**
     * A ringing call state plus the phone-state broadcast starts FloatWindowService; running that
     * intent through startCommand must add exactly one view to the window manager.
     */
    @Test
    public void anIncomingCallShowsTheFloatingPrompt() throws Exception {
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        Await.settle();
        Intent service = shadowApp.getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(FloatWindowService.class, service).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
    }

    /**
     * Both the clear-task and new-task bits must be set.
     */
    @Test
    public void theLotteryActionOpensTheLotteryPage() throws Exception {
        broadcast("cn.evledex.atuomail.action.LOTTERY");
        Await.until(started(LotteryActivity.class));
        int flags = shadowApp.getNextStartedActivity().getFlags();
        assertTrue((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * An empty number must not bind; settling first lets a late call show up before the zero count
     * is checked. A real number binds with itself as uid.
     */
    @Test
    public void aLoginBindsThePhoneNumber() throws Exception {
        app.sendBroadcast(new Intent("com.mail139.launcher.USER_LOGIN").putExtra("phoneNumber", ""));
        Await.settle();
        assertEquals(0, server.calls("automail/bind").size());

        app.sendBroadcast(new Intent("com.mail139.launcher.USER_LOGIN").putExtra("phoneNumber", "13800138000"));
        Await.until(calls("automail/bind", 1));
        assertEquals("13800138000", server.calls("automail/bind").get(0).get("uid"));
    }
}
