/*
 * Stand-in for Pgyer's UpdateManagerListener (Pgyer's SDK is not served by any registry).
 */
package com.pgyersdk.update;

import android.app.Activity;

public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    /** Would download the new version; the stand-in never offers one. */
    public static void startDownloadTask(Activity activity, String downloadUrl) {
    }
}
