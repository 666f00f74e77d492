package cn.evledex.pns.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK (not served anywhere): remembers that it was started and which uids were
 * unbound; the pushes themselves arrive as {@link cn.evledex.pns.receiver.MessageReceiver#ACTION} broadcasts.
 */
public class PushManager {
    private static PushManager instance;
    private boolean started;
    private boolean debugMode;
    private final List<String> unbound = new ArrayList<String>();

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void init() {
        started = true;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void unBindUid(String uid) {
        unbound.add(uid);
    }

    public boolean isStarted() {
        return started;
    }

    public List<String> getUnboundUids() {
        return unbound;
    }
}
