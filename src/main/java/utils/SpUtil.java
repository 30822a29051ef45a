/*
 * Each call opens the named file in private mode and reads or writes a single key.
 */
package utils;

import android.content.Context;

/**
 * Strings kept in a named SharedPreferences file.
 */
public class SpUtil {

    public static String getStringValue(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setStringValue(Context context, String file, String key, String value) {
        // apply writes to disk in the background, but a read made right after this call already
        // sees the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
