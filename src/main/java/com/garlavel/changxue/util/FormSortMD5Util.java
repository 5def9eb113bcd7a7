/*
 * Builds a request signature: the name=value pairs are sorted, joined again with '&', and the MD5
 * of code + sorted pairs + secret is returned as lowercase hex.
 */
package com.garlavel.changxue.util;

import java.util.Arrays;

/**
 * 请求签名：表单参数按名称排序后，与功能号、密钥一起做MD5
 */
public class FormSortMD5Util {

    /**
     * @param code      功能号
     * @param param     表单参数，形如a=1&b=2
     * @param appsecret 密钥
     */
    public static String MD5(String code, String param, String appsecret) {
        String[] pairs = param.split("&");
        // Whole pair strings are sorted as text, which orders them by name: "b=2&a=1" becomes
        // "a=1&b=2", and since '=' sorts before letters, "a=1" comes before "ab=2".
        Arrays.sort(pairs);
        StringBuilder sorted = new StringBuilder();
        for (String pair : pairs) {
            if (sorted.length() > 0) {
                sorted.append('&');
            }
            sorted.append(pair);
        }
        // The three parts are joined with no separator; an empty param splits into one empty
        // string, so it adds nothing.
        return com.garlavel.changxue.util.MD5.encryption(code + sorted + appsecret);
    }
}
