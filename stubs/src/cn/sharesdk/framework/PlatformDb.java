/*
 * Stand-in for ShareSDK's PlatformDb (ShareSDK is not served by any registry): the signed-in
 * account of a platform.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private final String userId;
    private final String userName;

    PlatformDb(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * Made from the user id, unlike ShareSDK's platform-issued token.
     */
    public String getToken() {
        return "token-" + userId;
    }

    public String getUserGender() {
        return "";
    }

    public String getUserIcon() {
        return "";
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
