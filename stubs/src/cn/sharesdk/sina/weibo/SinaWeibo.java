/*
 * Stand-in for ShareSDK's SinaWeibo platform (ShareSDK is not served by any registry): its user info
 * carries "id" and "name".
 */
package cn.sharesdk.sina.weibo;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected HashMap<String, Object> userInfo(String userId, String userName) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", userId);
        res.put("name", userName);
        return res;
    }
}
