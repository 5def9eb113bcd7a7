/*
 * Stand-in for the cnzz Dplus analytics SDK's settings, which no registry serves. It takes the
 * app's settings and sends nothing.
 */
package com.cnzz.sdk.dplus;

import android.content.Context;

public class DplusConfig {

    public static void setToken(Context context, String token) {
    }

    public static void setChannel(String channel) {
    }

    public static void setSendModel(int sendModel) {
    }

    public static void setSession_timeout(long seconds) {
    }
}
