/*
 * Stand-in for ShareSDK's entry point (ShareSDK is not served by any registry; it is a sign-in
 * and share service that can't be had here). It hands out the three platforms the app uses.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        }
        return null;
    }
}
