// Stand-in for the repackaged logging library used by the SDK's network code (it cannot be had).
package thirdpatry.elvishew.xlog;

import android.util.Log;

/**
 * Logs under the tag "XLog"; the message is the format string followed by the arguments,
 * separated by spaces.
 */
public final class XLog {
    private static final String TAG = "XLog";

    private XLog() {
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, message(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, message(format, args));
    }

    private static String message(String format, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(format));
        if (args != null) {
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
        }
        return sb.toString();
    }
}
