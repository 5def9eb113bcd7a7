/*
 * Stand-in for ShareSDK's OnekeyShare (ShareSDK is not served by any registry): showing keeps what
 * it was asked to share, readable through lastShown(), and shares nowhere.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class OnekeyShare {

    private static Map<String, String> lastShown;

    private final Map<String, String> content = new LinkedHashMap<String, String>();

    /** What the last shown share asked for, by field name, or null when none was shown. */
    public static Map<String, String> lastShown() {
        return lastShown;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        content.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        content.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        content.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        content.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        content.put("url", url);
    }

    public void setComment(String comment) {
        content.put("comment", comment);
    }

    public void setSite(String site) {
        content.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        content.put("siteUrl", siteUrl);
    }

    /**
     * No share panel opens here, unlike OnekeyShare, which shows one.
     */
    public void show(Context context) {
        lastShown = new LinkedHashMap<String, String>(content);
    }
}
