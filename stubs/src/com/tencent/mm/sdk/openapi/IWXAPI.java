/*
 * Stand-in for the WeChat SDK's IWXAPI (the old WeChat SDK is not served by any registry).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);
}
