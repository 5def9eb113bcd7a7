/*
 * Stand-in for Baidu's mobstat analytics SDK, which no registry serves. It lets the app's calls
 * run and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
