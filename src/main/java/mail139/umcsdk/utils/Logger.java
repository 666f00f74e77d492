/*
 * Static wrappers over android.util.Log that log only while the shared enabled flag is on; the
 * flag starts true in the static initializer.
 */
package mail139.umcsdk.utils;

import android.util.Log;

public class Logger {

    public static final Logger instance;

    public static boolean enabled;

    /**
     * Return the singleton Logger instance.
     *
     * @return the Logger instance.
     */
    public static Logger getInstance() {
        return instance;
    }

    public static final void error(final String tag, final String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static final void debug(final String tag, final String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static final void info(final String tag, final String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static final void verbose(final String tag, final String msg) {
        if (enabled) {
            // Verbose output always goes under the fixed tag UMCDEBUG, with the caller's tag in
            // brackets inside the message.
            Log.v("UMCDEBUG", "[" + tag + "] : " + msg);
        }
    }

    /**
     * An instance method that sets the static flag, so calling it on any instance changes logging
     * for all callers.
     */
    public void setEnabled(final boolean enabled) {
        Logger.enabled = enabled;
    }

    static {
        instance = new Logger();
        Logger.enabled = true;
    }

}
