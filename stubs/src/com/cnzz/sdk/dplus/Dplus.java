/*
 * Stand-in for the cnzz Dplus analytics SDK, which no registry serves. It lets the app's calls
 * run and sends nothing.
 */
package com.cnzz.sdk.dplus;

import android.content.Context;

import java.util.Map;

public class Dplus {

    public static void track(String eventName, Map<String, Object> properties) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
