/*
 * Stand-in for Pgyer's crash reporting SDK, which no registry serves. Registering does nothing and
 * no report is sent.
 */
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    public static void register(Context context, String appId) {
    }
}
