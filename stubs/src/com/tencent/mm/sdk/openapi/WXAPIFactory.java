/*
 * Stand-in for the WeChat SDK's WXAPIFactory (the old WeChat SDK is not served by any registry).
 * Registering keeps the app id, readable through registeredAppId(); nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private static String registeredAppId;

    public static String registeredAppId() {
        return registeredAppId;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }
        };
    }
}
