/*
 * Thin wrappers over android.util.Log that log a null message as the text "null" instead of
 * passing null to Log.
 */
package com.garlavel.changxue.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
