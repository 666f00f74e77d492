/*
 * Checks how the activation SDK handles server messages, both pushed by broadcast and pulled from
 * the server. Each message carries a poolId, a type and a JSON body as text; the config, control,
 * clear and activity types each have their own effect, checked through the store, started
 * activities and notification 200. Ids already seen are skipped and pulls are throttled, which the
 * tests read from the count of automail/messages calls.
 */
package cn.evledex.automail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.evledex.automail.config.ConfigManager;
import cn.evledex.automail.config.LocalConfigStore;
import cn.evledex.automail.prefs.PreferenceStore;
import cn.evledex.automail.push.interfaces.MsgCallback;
import cn.evledex.automail.ui.activity.AlertActivity;
import cn.evledex.automail.ui.activity.LotteryActivity;
import cn.evledex.automail.ui.activity.NativeMailActivationGuide;
import cn.evledex.pns.receiver.MessageReceiver;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class PushHandlingTest {
    /**
     * Same IMSI as the activation tests, so the registered account matches the SIM.
     */
    private static final String IMSI = ActivationReceiverTest.IMSI;
    private StandInServer server;
    private Application app;
    private final LocalConfigStore store = LocalConfigStore.getInstance();
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.addAccount("13800138000", "alice", "secret1", IMSI);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setSubscriberId(IMSI);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The body is put in as a JSON string inside the message, not as a nested object.
     */
    private static JSONObject message(String poolId, String type, String body) throws Exception {
        return new JSONObject().put("poolId", poolId).put("type", type).put("msg", body);
    }

    /**
     * Sends every message in one config array with kind "complex" and settles, so handling is over
     * before the caller asserts.
     */
    private void push(JSONObject... messages) throws Exception {
        String content = new JSONObject().put("config", new JSONArray(java.util.Arrays.asList(messages))).toString();
        app.sendBroadcast(new Intent(MessageReceiver.ACTION).putExtra("kind", "complex").putExtra("content", content));
        Await.settle();
    }

    private Callable<Boolean> notified() {
        return () -> shadowOf(nm).getNotification(200) != null;
    }

    /**
     * The intent saved in the content PendingIntent, which is what tapping the notification would
     * start.
     */
    private Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Walks each type in turn: configType 1 starts AlertActivity, and 2 posts a notification
     * opening the guide; controlType 1 turns value "4" into a pull rate of 4; clear types 1 and 2
     * in one push drop the account and turn reminders back on; activityType 2 posts a lottery
     * notification.
     */
    @Test
    public void aPushIsDispatchedByType() throws Exception {
        push(message("1", "config", "{\"configType\":1}"));
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(AlertActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        push(message("2", "config", "{\"configType\":2}"));
        Await.until(notified());
        assertEquals(NativeMailActivationGuide.class.getName(), opens(shadowOf(nm).getNotification(200)).getComponent().getClassName());

        push(message("3", "control", "{\"controlType\":1,\"value\":\"4\"}"));
        assertEquals(4, store.getPullRate(app));

        store.saveAccount(app, "alice", "secret1", "13800138000");
        store.setNoLongerRemind(app, true);
        push(message("4", "clear", "{\"clearType\":1}"), message("5", "clear", "{\"clearType\":2}"));
        assertEquals("", app.getSharedPreferences("automail_local", 0).getString("account", null));
        assertTrue(store.isNotifyEnabled(app));

        // Notification 200 still holds the config one, so cancelling makes notified() wait for the
        // activity notification instead of passing at once.
        nm.cancelAll();
        push(message("6", "activity", "{\"activityType\":2,\"title\":\"抽奖\",\"content\":\"来抽奖\",\"url\":\"http://lottery.example/a\"}"));
        Await.until(notified());
        Notification activity = shadowOf(nm).getNotification(200);
        assertEquals("抽奖", activity.extras.getString(Notification.EXTRA_TITLE));
        Intent page = opens(activity);
        assertEquals(LotteryActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://lottery.example/a", page.getStringExtra("URL"));
        // The last handled id, "6", becomes the last message id.
        assertEquals("6", store.getLastMessageId(app));
    }

    /**
     * With last id "7", a message with that same id is ignored and the rate stays 1. In the next
     * push the later message "8" sets the rate to 9, so an empty pool id ahead of it does not stop
     * the batch.
     */
    @Test
    public void oldMessagesAreSkippedAndBadOnesRefused() throws Exception {
        store.saveLastMessageId(app, "7");
        push(message("7", "control", "{\"controlType\":1,\"value\":\"9\"}"));
        assertEquals(1, store.getPullRate(app));
        push(message("", "control", "{\"controlType\":1,\"value\":\"3\"}"), message("8", "control", "{\"controlType\":1,\"value\":\"9\"}"));
        assertEquals(9, store.getPullRate(app));

        NativeMailActivationSDK sdk = NativeMailActivationSDK.getInstance();
        // handleMessage refuses text that is not JSON, an empty config array and a missing config
        // key.
        assertFalse(sdk.handleMessage(app, "not json"));
        assertFalse(sdk.handleMessage(app, "{\"config\":[]}"));
        assertFalse(sdk.handleMessage(app, "{}"));
    }

    /**
     * Matches an exact count, so an extra fetch makes the wait fail as well.
     */
    private Callable<Boolean> fetched(final int count) {
        return () -> server.calls("automail/messages").size() == count;
    }

    /**
     * With rate 2, the first pull sends nothing; the second fetches once and applies value 5 and
     * pool id "8"; the third, right after, sends nothing. Rate 1 and last pull time 0 then allow a
     * fetch, and a callback returning true takes message "9": it sees type "control" and the rate
     * stays 1, yet the pool id still moves to "9".
     */
    @Test
    public void pullingWaitsTwoMinutesAndThePullRate() throws Exception {
        NativeMailActivationSDK sdk = NativeMailActivationSDK.getInstance();
        store.setPullRate(app, 2);
        server.queueMessage("8", "control", new JSONObject().put("controlType", 1).put("value", "5"));
        sdk.pullMessage(app, null);
        Await.settle();
        assertEquals(0, server.calls("automail/messages").size());

        sdk.pullMessage(app, null);
        Await.until(fetched(1));
        Await.until(() -> store.getPullRate(app) == 5 && "8".equals(store.getPoolId(app)));

        sdk.pullMessage(app, null);
        Await.settle();
        assertEquals(1, server.calls("automail/messages").size());

        store.setPullRate(app, 1);
        store.setLastPullTime(app, 0);
        server.queueMessage("9", "control", new JSONObject().put("controlType", 1).put("value", "7"));
        final String[] taken = new String[1];
        sdk.pullMessage(app, new MsgCallback() {
            @Override
            public boolean onHandleMessage(String type, String body) {
                taken[0] = type;
                return true;
            }
        });
        Await.until(fetched(2));
        Await.settle();
        assertEquals("control", taken[0]);
        assertEquals(1, store.getPullRate(app));
        assertEquals("9", store.getPoolId(app));
    }

    /**
     * Opening LotteryActivity records a join time, after which an activity pull with the flag true
     * sends nothing. With pool id "5", a pull with the flag false fetches messages "", "6" and "4"
     * once; the rate becomes 7 and the pool id ends at "6", the only one of the three ids above
     * the stored one.
     */
    @Test
    public void activityPullsWaitADayAfterJoiningAndTakeOnlyNewIds() throws Exception {
        NativeMailActivationSDK sdk = NativeMailActivationSDK.getInstance();
        Robolectric.buildActivity(LotteryActivity.class, LotteryActivity.createIntent(app)).setup();
        assertTrue(PreferenceStore.getInstance().getLong(app, "KEY_LOTTERY_JOIN_TIME") > 0);
        sdk.pullActivityMessage(app, null, true);
        Await.settle();
        assertEquals(0, server.calls("automail/messages").size());

        store.savePoolId(app, "5");
        server.queueMessage("", "control", new JSONObject().put("controlType", 1).put("value", "2"));
        server.queueMessage("6", "control", new JSONObject().put("controlType", 1).put("value", "7"));
        server.queueMessage("4", "control", new JSONObject().put("controlType", 1).put("value", "3"));
        sdk.pullActivityMessage(app, null, false);
        Await.until(fetched(1));
        Await.until(() -> store.getPullRate(app) == 7);
        Await.settle();
        assertEquals("6", store.getPoolId(app));
    }

    /**
     * With a stored IMSI unlike the SIM's and a saved account, init stores the current IMSI and
     * clears the account before returning. It then syncs with the server, sending that IMSI, and
     * the server's power-on switch being off reaches the config.
     */
    @Test
    public void initSavesANewSimAndSyncs() throws Exception {
        store.saveImsi(app, "460009999999999");
        store.saveAccount(app, "bob", "pw", "13900000000");
        server.powerOnSwitch = false;
        NativeMailActivationSDK.getInstance().init(app);
        assertEquals(IMSI, store.getImsi(app));
        assertEquals("", app.getSharedPreferences("automail_local", 0).getString("account", null));
        Await.until(() -> !ConfigManager.getInstance().getConfig(app).isPowerOnDialogEnabled());
        assertEquals(IMSI, server.calls("automail/sync").get(0).get("imsi"));
    }
}
