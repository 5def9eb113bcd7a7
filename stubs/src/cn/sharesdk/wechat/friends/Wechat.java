/*
 * Stand-in for ShareSDK's Wechat platform (ShareSDK is not served by any registry): its user info
 * carries "unionid" and "nickname".
 */
package cn.sharesdk.wechat.friends;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected HashMap<String, Object> userInfo(String userId, String userName) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("unionid", userId);
        res.put("nickname", userName);
        return res;
    }
}
