/*
 * Stand-in for Pgyer's PgyUpdateManager (Pgyer's SDK is not served by any registry): it answers
 * that no update is available.
 */
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {

    public static void register(Activity activity, String appId, UpdateManagerListener listener) {
        listener.onNoUpdateAvailable();
    }
}
