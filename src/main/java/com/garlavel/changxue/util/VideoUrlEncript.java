/*
 * Signs a video URL by hashing a secret, its path and an expiry, then appending both as query
 * parameters.
 */
package com.garlavel.changxue.util;

public class VideoUrlEncript {
    public static String UrlEncription(String url){
        /**
         * 为视频链接追加鉴权参数：k 为签名，t 为两小时后的过期时间（秒）
         */
        long expireTime = System.currentTimeMillis() / 1000 + 2 * 3600;
        String expireTimeStr = "" + expireTime;

        String result = url;
        StringBuilder pathBuilder = new StringBuilder();
        String splits[] = result.split("/");
        // 跳过协议和主机部分，只取路径
        for (int i = 3; i < splits.length; i++) {
            System.out.println(splits[i]);
            pathBuilder.append("/" + splits[i]);
        }
        System.out.println(pathBuilder);

        String tempMd5Str = "YOUR_SIGNING_KEY";
        tempMd5Str += pathBuilder + expireTimeStr;

        // Keeps digest characters 8 to 23 as k.
        String key = MD5.encryption(tempMd5Str).substring(8, 24);
        result +="?k=";
        result +=  key;
        result += "&t=";
        result += expireTimeStr;
        return result;
    }

}
