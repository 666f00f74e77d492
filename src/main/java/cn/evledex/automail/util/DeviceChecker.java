package cn.evledex.automail.util;

import android.os.Build;

public class DeviceChecker {

    /**
     * Emulators and other generic builds have no real SIM to configure a mailbox for.
     */
    public static boolean isUnsupportedDevice() {
        return "generic".equalsIgnoreCase(Build.BRAND);
    }
}
