/*
 * Stand-in for ShareSDK's QZone platform (ShareSDK is not served by any registry): its user info
 * carries "id" and "nickname".
 */
package cn.sharesdk.tencent.qzone;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected HashMap<String, Object> userInfo(String userId, String userName) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", userId);
        res.put("nickname", userName);
        return res;
    }
}
