/*
 * Stand-in for xUtils' LogUtils (xUtils is not served by any registry): writes to Android's log
 * under the caller's class name.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static String tag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName();
    }

    public static void i(String content) {
        Log.i(tag(), content == null ? "null" : content);
    }

    public static void e(String content) {
        Log.e(tag(), content == null ? "null" : content);
    }

    public static void e(String content, Throwable tr) {
        Log.e(tag(), content == null ? "null" : content, tr);
    }
}
