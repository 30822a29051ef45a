/*
 * Static wrappers over android.util.Log. The public mSwitch flag silences debug, info, warning and
 * verbose output, while error output is not gated by it.
 */
package utils;

import android.util.Log;

public class LogUtil {
    public static boolean mSwitch = true;

    public static void logD(String tag, String text) {
        if (mSwitch) Log.d(tag, text);
    }

    /**
     * Logs even when mSwitch is false, so errors stay visible.
     */
    public static void logE(String tag, String text) {
        Log.e(tag, text);
    }


    public static void logI(String tag, String text) {
        if (mSwitch) Log.i(tag, text);
    }

    public static void logW(String tag, String text) {
        if (mSwitch) Log.w(tag, text);
    }

    public static void logV(String tag, String text) {
        if (mSwitch) Log.v(tag, text);
    }
}
