/*
 * Builds a log entry for SDK start and for each operation, and uploads each one as a
 * UserOperLogRequest on a single background thread, in queue order. Both record and report go
 * through entry, which fills in the device and client fields, and then through send, which queues
 * the upload. The gateway's answer or failure is only written to the verbose log. The status given
 * to record is kept in a static field and copied into every later entry as initStatus.
 */
package mail139.umcsdk.log;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mail139.umcsdk.framework.net.IReceiverListener;
import mail139.umcsdk.net.EntitySender;
import mail139.umcsdk.utils.CommonUtils;
import mail139.umcsdk.utils.Logger;
import mail139.umcsdk.utils.NetworkUtils;
import mail139.umcsdk.utils.PreferenceUtils;
import mail139.umcsdk.utils.TelephonyUtils;

/**
 * Sends the SDK's operation log to the gateway, one UserOperLogRequest an entry, off the main thread.
 */
public class StatReporter {
    /**
     * Created lazily by init and kept for the life of the process. With one thread, entries upload
     * in the order they were queued.
     */
    private static ExecutorService sender;
    /**
     * Stays empty until record is first called, so entries made before then carry an empty
     * initStatus.
     */
    private static String initStatus = "";

    /**
     * synchronized so two threads calling at the same moment cannot create two executors.
     */
    public static synchronized void init() {
        if (sender == null) {
            sender = Executors.newSingleThreadExecutor();
        }
    }

    /** Records the SDK's start with its status. */
    public static void record(Context context, String status) {
        initStatus = status;
        send(context, entry(context, "init", "", "").set("status", status));
    }

    public static void report(Context context, String account, String startTime, String authType, String desc,
                              String operAction, String resultCode, String traceId, String serverTime, String speed) {
        // status is "0" only for result code "000" and "1" for anything else, null included,
        // because equals is called on the constant.
        send(context, entry(context, operAction, account, authType)
                .set("authStartTime", startTime).set("opDesc", desc).set("resultCode", resultCode)
                .set("status", "000".equals(resultCode) ? "0" : "1").set("serviceId", traceId)
                .set("serverTime", serverTime).set("speed", speed));
    }

    private static LogInfo entry(Context context, String operAction, String account, String authType) {
        String clientId = PreferenceUtils.getInstance().getString(context, "UMC_CLIENT_ID");
        // A stored empty value counts as no id: a random UUID is made and saved, and later entries
        // on this install reuse it.
        if ("".equals(clientId)) {
            clientId = CommonUtils.randomUuid();
            PreferenceUtils.getInstance().putString(context, "UMC_CLIENT_ID", clientId);
        }
        TelephonyUtils telephony = TelephonyUtils.getInstance(context);
        // loginType repeats authType, and authEndTime is stamped with the time the entry is built.
        return new LogInfo().set("operAction", operAction).set("operActionType", "1").set("account", account)
                .set("authType", authType).set("loginType", authType).set("imsi", telephony.getImsi())
                .set("imei", telephony.getImei()).set("pageType", "0").set("clientId", clientId)
                .set("networkType", String.valueOf(NetworkUtils.getNetworkType(context)))
                .set("authEndTime", String.valueOf(System.currentTimeMillis())).set("initStatus", initStatus)
                .set("expertAccredit", "0").set("smsStatus", CommonUtils.getImsiCacheState(context));
    }

    private static void send(final Context context, final LogInfo info) {
        // Calling init here lets send work even if nothing called init first.
        init();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // The request is built and sent inside the task, so the blocking network call in
                // sendEntity runs on the background thread, not on the caller's thread.
                new EntitySender(new UserOperLogRequest(context, new IReceiverListener() {
                    @Override
                    public void onReceive(String body) {
                        Logger.verbose("StatReporter", info.getOperAction() + " logged");
                    }

                    @Override
                    public void onError(String code, String desc) {
                        Logger.verbose("StatReporter", info.getOperAction() + " not logged: " + code);
                    }
                }, info)).sendEntity();
            }
        });
    }
}
